/*
 * Pairs a track's title with the content Uri it is played from; both are fixed at construction.
 */
package com.prirefen.fitnesschair.musicServer;

import android.net.Uri;

/**
 * One music track found on the device.
 */
public class Mp3 {
	private String name;
	private Uri uri;

	public Mp3(String name, Uri uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public Uri getUri() {
		return uri;
	}
}
