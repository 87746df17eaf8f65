// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sign-in and share through one platform):
// every action succeeds and is reported to the PlatformActionListener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The stand-in has no platform client to sign in through, so this changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void authorize() {
		db.signIn();
		report(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** Signs in when needed and reports the user's id and nickname. */
	public void showUser(String account) {
		// The account is ignored; the reply is always the signed-in user's own.
		db.signIn();
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		user.put("nickname", db.getUserName());
		report(ACTION_USER_INFOR, user);
	}

	public void share(ShareParams params) {
		// The params are ignored: nothing is posted, yet success is reported as if the text and
		// image were shared.
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void report(final int action, final HashMap<String, Object> res) {
		UIHandler.sendEmptyMessage(action, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
				return false;
			}
		});
	}

	public static class ShareParams {
		private String text;
		private String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
