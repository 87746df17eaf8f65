/*
 * Gallery calls getChildStaticTransformation and drawChild for each child. Both use getEffect,
 * which measures the child's centre against the centre of the padded area in action distances,
 * clamped to -1..1. The transformation scales alpha, Y-axis rotation and size by that amount.
 * drawChild draws off-centre children through a layer whose colour matrix lowers saturation. The
 * camera, colour matrix and paint are reused across children.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery shown as a cover flow. The further a cover is from the centre, the more it takes on
 * the unselected alpha, saturation and scale and turns by up to maxRotation degrees; at the
 * action distance (by default half the width) it has them in full. Covers shrink towards the
 * scale-down gravity (0 top, 0.5 middle, 1 bottom).
 */
public class FancyCoverFlow extends Gallery {

	/** Action distance meaning half the width of the cover flow. */
	private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	/**
	 * The unselected values default to 1 and rotation to 0, so with nothing set the covers are
	 * drawn unchanged.
	 */
	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	private Camera camera = new Camera();
	private ColorMatrix colorMatrix = new ColorMatrix();
	private Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// Gallery keeps its own copy as well; the field is what the transformation below uses.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** The covers are drawn without a mirror image, so the gap and ratio of one are not kept. */
	public void setReflectionGap(int reflectionGap) {
	}

	public void setReflectionRatio(float reflectionRatio) {
	}

	/** From -1 (left) to 1 (right): the child's distance from the centre in action distances. */
	private float getEffect(View child) {
		float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float distance = actionDistance == ACTION_DISTANCE_AUTO ? getWidth() / 2f : actionDistance;
		// For a 400 px wide flow without padding and the auto distance, the centre and distance
		// are both 200, so a child centred at 300 gives 0.5. Math.max(1f, …) avoids dividing by
		// zero before layout.
		float effect = (child.getLeft() + child.getWidth() / 2f - centre) / Math.max(1f, distance);
		return Math.max(-1f, Math.min(1f, effect));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = getEffect(child);
		float amount = Math.abs(effect);
		// The Transformation is reused between children, so it is cleared first. TYPE_BOTH makes
		// both its alpha and its matrix apply.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// E.g. an unselected alpha of 0.5 at effect 0.5 gives 0.75.
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		Matrix matrix = t.getMatrix();
		float halfWidth = child.getWidth() / 2f;
		float halfHeight = child.getHeight() / 2f;
		if (maxRotation != 0) {
			camera.save();
			// The angle takes the sign of effect, so covers on either side of the centre turn
			// opposite ways.
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera rotates about the origin. Shifting by half the child's size before and
			// back after makes the cover turn about its own centre.
			matrix.preTranslate(-halfWidth, -halfHeight);
			matrix.postTranslate(halfWidth, halfHeight);
		}
		float scale = 1f - amount * (1f - unselectedScale);
		// The pivot is at the child's horizontal centre and at scaleDownGravity of its height.
		// E.g. an unselected scale of 0.8 at full effect gives 0.8.
		matrix.postScale(scale, scale, halfWidth, child.getHeight() * scaleDownGravity);
		return true;
	}

	/** Draws a child through a desaturating layer when it is off the centre. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(getEffect(child)) * (1f - unselectedSaturation);
		// Saturation 1 needs no layer, so the centred child is drawn directly, and so is every
		// child when the unselected saturation is 1.
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The layer covers the child's bounds, and the paint's colour filter is applied when the
		// layer is restored onto the canvas.
		int save = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
				child.getBottom(), saturationPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		return more;
	}

	/** Layout params of a cover. */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
