/*
 * Turns the Uri returned by the album picker into a file path. File Uris give their path directly.
 * Document Uris are split on the colons of their document id and resolved either against the
 * external storage root or through the images table of the media store by _id. Any other Uri is
 * queried for its data column. Cropping is handed to InputInfoActivity.
 */
package com.prirefen.fitnesschair.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.prirefen.fitnesschair.activity.loginflow.InputInfoActivity;

/**
 * Helpers for the head photo picked from the album.
 */
public class PhotoUtils {
	private static PhotoUtils instance;

	public static PhotoUtils getInstance() {
		if (instance == null) {
			instance = new PhotoUtils();
		}
		return instance;
	}

	/**
	 * The file path of a picked image: a file Uri, a document of the external storage or of the
	 * media store, or a content Uri of the media store.
	 */
	public String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A media document id has the form "type:id", so split[1] is the id, e.g. "image:42"
			// gives 42.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// Every document from another authority is looked up in the images table by that id.
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
					new String[] { split[1] });
		}
		return queryData(context, uri, null, null);
	}

	private String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// Returns null when the query gives no cursor or no rows; the cursor is closed once
			// the value is read.
			cursor.close();
		}
		return path;
	}

	/** Crops the photo square; the result comes back to the screen under request code 0xa2. */
	public void cropPicture(InputInfoActivity activity, Uri uri) {
		activity.cropRawPhoto(uri);
	}
}
