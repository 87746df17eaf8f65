// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the entry point of the sign-in and share
// service); the stand-in needs no set-up, so initSDK and stopSDK do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		// Always a new base Platform, not the named subclass.
		return new Platform(context, name);
	}
}
