/*
 * Base activity that leaves the BTConnectionListener callbacks to its subclasses.
 */
package com.velrotro.dz.bt;

import android.app.Activity;

import com.velrotro.dz.bt.listener.BTConnectionListener;

public abstract class BlueFrameBaseActivity extends Activity implements
		BTConnectionListener {

}
