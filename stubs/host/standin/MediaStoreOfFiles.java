package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the system's media store ({@link MediaStore#AUTHORITY}), which Robolectric doesn't
 * provide: each file in the device's music folder is a track named after it, and the media player
 * plays any track (three minutes long).
 */
public class MediaStoreOfFiles extends ContentProvider {

	/** Registers the store and makes the device's music folder. */
	public static void attach() {
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).mkdirs();
		Robolectric.buildContentProvider(MediaStoreOfFiles.class).create(MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	public boolean onCreate() {
		return true;
	}

	/**
	 * The uri, selection, arguments and order are ignored, where the real media store applies
	 * them; each file is a row of its 1-based number and its name without .mp3.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor tracks = new MatrixCursor(projection);
		String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
			tracks.addRow(new Object[] { i + 1, files[i].replaceAll("\\.mp3$", "") });
		return tracks;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
