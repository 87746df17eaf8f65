/*
 * Wraps android.widget.Toast. makeText only records the application context, text and duration.
 * show() moves to the main thread when needed, then updates, or on first use creates, the single
 * toast kept in MyConstant.toast.
 */
package com.prirefen.fitnesschair.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirefen.fitnesschair.Globle.MyConstant;

/**
 * Shows texts through one reused toast (MyConstant.toast), so a new text replaces the one on
 * screen instead of queueing behind it. show() runs on the main thread.
 */
public class Toast {
	/**
	 * Bound to the main looper, so it can post from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final CharSequence text;
	private final int duration;

	private Toast(Context context, CharSequence text, int duration) {
		this.context = context.getApplicationContext();
		this.text = text;
		this.duration = duration;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return new Toast(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		// The resource text is read at once, on the caller's thread.
		return new Toast(context, context.getText(resId), duration);
	}

	public void show() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showNow();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showNow();
				}
			});
		}
	}

	private void showNow() {
		if (MyConstant.toast == null) {
			// The first toast ever shown is built with that call's context, and every later call
			// reuses it.
			MyConstant.toast = android.widget.Toast.makeText(context, text, duration);
		} else {
			MyConstant.toast.setText(text);
			MyConstant.toast.setDuration(duration);
		}
		MyConstant.toast.show();
	}
}
