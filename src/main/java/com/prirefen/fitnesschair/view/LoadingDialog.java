/*
 * Wraps a spinner ProgressDialog so that at most one is open, since each show first dismisses the
 * previous one. The six-argument show adds an optional cancel button and cancel listener, and
 * schedules message 0 for 50 s later. When that message arrives it shows a timeout toast and
 * closes the dialog. dismiss removes the pending timeout.
 */
package com.prirefen.fitnesschair.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirefen.fitnesschair.R;

public class LoadingDialog {
	ProgressDialog mypDialog;
	Context context;
	/**
	 * Tracks whether this wrapper opened a dialog; isShowing instead asks the dialog itself.
	 */
	public boolean isShow;

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isShowing(){
		return mypDialog==null?false:mypDialog.isShowing();
	}
	/**
	 * Same as the six-argument form with no cancel listener, so it also schedules the timeout.
	 */
	public void show(Context context, String msg, boolean isCancel, boolean isFirst, DialogInterface.OnClickListener fListener) {
		show(context, msg, isCancel, isFirst, fListener, null);
	}
	
	public void show(final Context context, String msg, boolean isCancel) {
		dismiss();
		this.context=context;
		try {
			mypDialog  = null;
			mypDialog = new ProgressDialog(context);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage(msg);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(isCancel);
			isShow = true;
			mypDialog.show();
		} catch (Exception e) {
		}
	}

	public void show(final Context context, String msg, boolean isCancel, boolean isFirst, DialogInterface.OnClickListener fListener, DialogInterface.OnCancelListener cancleListener) {
		dismiss();
		this.context=context;
		try {
			mypDialog  = null;
			mypDialog = new ProgressDialog(context);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage(msg);
			mypDialog.setIndeterminate(false);
			// This overload is always cancelable; isFirst decides only whether a cancel button is
			// added, and fListener handles that button's click.
			mypDialog.setCancelable(true);
			mypDialog.setOnCancelListener(cancleListener);
			String cancel = "取消";
			if (isFirst)
				mypDialog.setButton(cancel, fListener);
			mypDialog.show();
			isShow = true;
			
		} catch (Exception e) {
		}
		// 50 * 1000 ms is 50 seconds.
		handler.sendEmptyMessageDelayed(0, 50 * 1000);
	}

	public void dismiss() {
		if (mypDialog != null) {
			mypDialog.dismiss(); 
			// Removing the pending timeout stops it from closing a dialog opened later.
			handler.removeMessages(0);
			mypDialog = null;
			isShow = false;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Uses the context saved by the most recent show.
				Toast.makeText(context, context.getString(R.string.timeout), 1000).show();
				if (mypDialog != null) {
					mypDialog.dismiss();
					mypDialog= null;
					isShow = false;
				}
				break;
			}
		}
	};
}
