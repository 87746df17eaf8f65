/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.prirefen.fitnesschair.view;

public class AbilityView4SurfaceView {
}
