/*
 * Sends picture shares through ShareSDK with a fixed text. One instance holds the application
 * context and initialises the SDK once. The public methods pick a platform by name. share()
 * attaches the class's own listener, which only toasts success or failure. For Sina Weibo and
 * QZone, a platform without authorisation gets the caller's listener and an authorise call instead
 * of a share.
 */
package com.prirefen.fitnesschair.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

/**
 * Shares a picture through ShareSDK. Sina Weibo and QZone must be authorised first: the caller's
 * listener then hears of the authorisation and calls the share again. The share itself reports to
 * this class's own listener, so a finished share does not start another one.
 */
public class ShareUtil {
	private static ShareUtil instance;
	private Context context;

	/**
	 * A cancelled share shows nothing.
	 */
	private final PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Toast.makeText(context, "分享成功", 0).show();
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Toast.makeText(context, "分享失败", 0).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	private ShareUtil(Context context) {
		// Keeps the application context, so the lasting singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		ShareSDK.initSDK(this.context);
	}

	public static ShareUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtil(context);
		}
		return instance;
	}

	public void shareToSina(String imagePath, PlatformActionListener listener) {
		shareAuthorised(SinaWeibo.NAME, imagePath, listener);
	}

	public void shareToQQzone(String imagePath, PlatformActionListener listener) {
		shareAuthorised(QZone.NAME, imagePath, listener);
	}

	/** WeChat needs no authorisation here, so the listener is not used. */
	public void shareToWeChatFriends(String imagePath, PlatformActionListener listener) {
		share(ShareSDK.getPlatform(context, "WechatMoments"), imagePath);
	}

	public void shareToWeChat(Context context, String imagePath) {
		// The given context is used only to look up the platform; the result toasts still use the
		// stored application context.
		share(ShareSDK.getPlatform(context, "Wechat"), imagePath);
	}

	private void shareAuthorised(String name, String imagePath, PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(context, name);
		// isValid tells whether the platform already holds an authorisation; only then is the
		// share sent.
		if (platform.isValid()) {
			share(platform, imagePath);
		} else {
			// No share is made in this branch, so the caller must call the share method again once
			// the authorisation comes back.
			platform.setPlatformActionListener(listener);
			platform.authorize();
		}
	}

	private void share(Platform platform, String imagePath) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText("分享图片");
		params.setImagePath(imagePath);
		// Replaces any listener set during authorisation, so the caller's listener never hears the
		// share result.
		platform.setPlatformActionListener(shareListener);
		platform.share(params);
	}
}
