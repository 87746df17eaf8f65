/*
 * Declares an empty screen that adds nothing to BaseActivity's behaviour.
 */
package com.prirefen.fitnesschair.activity.massage;

import com.prirefen.fitnesschair.activity.BaseActivity;

public class MassageEndActivity extends BaseActivity{

}
