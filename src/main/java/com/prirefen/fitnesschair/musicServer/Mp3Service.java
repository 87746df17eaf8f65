/*
 * Plays the device's music from a play list with one lazily created MediaPlayer. MusicAllList
 * fills the lists; play resets the player, opens the chosen track and records it in current; the
 * other controls work out a position and go through play. On completion, the listener set in play
 * chooses between repeating the track, stopping and moving on, from the single and finish flags.
 */
package com.prirefen.fitnesschair.musicServer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's music player: finds the device's music, plays the play list in order and tells its
 * listener each new track. When a track ends it is played again (single), playing stops (finish)
 * or the next track starts.
 */
public class Mp3Service {
	private Context context;
	private List<Mp3> alls = new ArrayList<Mp3>();
	private List<Mp3> playList = new ArrayList<Mp3>();
	private MediaPlayer mediaPlayer;
	/**
	 * −1 means nothing has played; play sets it before opening the track.
	 */
	private int current = -1;
	private boolean single;
	private boolean finish;
	private Mp3PlayListener mp3PlayListener;

	public Mp3Service(Context context) {
		this.context = context;
	}

	/**
	 * Reads every music track from the media store into the full list and the play list. Slow:
	 * call it off the UI thread.
	 */
	public void MusicAllList() {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.TITLE },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null,
				MediaStore.Audio.Media.TITLE);
		// A failed query leaves both lists as they were.
		if (cursor == null) {
			return;
		}
		List<Mp3> found = new ArrayList<Mp3>();
		while (cursor.moveToNext()) {
			// Column 0 is _ID and column 1 is TITLE, in projection order; the id is appended to
			// build the track's Uri.
			found.add(new Mp3(cursor.getString(1), ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					cursor.getLong(0))));
		}
		cursor.close();
		alls = found;
		// The play list is a separate list, so changing it leaves alls as it was.
		playList = new ArrayList<Mp3>(found);
	}

	public List<Mp3> getAlls() {
		return alls;
	}

	public List<Mp3> getPlayList() {
		return playList;
	}

	/** The name of the track played last, "" before any. */
	public String getCurrentName() {
		return current < 0 ? "" : playList.get(current).getName();
	}

	public boolean isPlay() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/** Pauses the music, or plays it (from the first track if none has played yet). */
	public void pausePlay() {
		if (isPlay()) {
			mediaPlayer.pause();
		} else if (current >= 0) {
			// current ≥ 0 only after play, which creates mediaPlayer, so the player exists here.
			mediaPlayer.start();
		} else if (playList.size() > 0) {
			play(0);
		}
	}

	public void nextMusic() {
		if (playList.size() > 0) {
			// Wraps around: with 5 tracks, 4 goes to 0, and from −1 it starts at 0.
			play((current + 1) % playList.size());
		}
	}

	/** Plays the track before the current one. */
	public void FrontMusic() {
		if (playList.size() > 0) {
			// Adding the size keeps the index from going negative: with 5 tracks, 0 goes back to
			// 4.
			play((current - 1 + playList.size()) % playList.size());
		}
	}

	/** Plays the same track again when it ends. */
	public void setSingle(boolean single) {
		this.single = single;
	}

	/** Stops playing when the current track ends. */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public void setMp3PlayListener(Mp3PlayListener mp3PlayListener) {
		this.mp3PlayListener = mp3PlayListener;
	}

	public void play(int position) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// single is checked first and wins over finish; with neither set, play goes on
					// through the list with nextMusic.
					if (single) {
						mp.start();
					} else if (!finish) {
						nextMusic();
					}
				}
			});
		}
		// reset returns the player to idle, which setDataSource needs on a player that has been
		// used.
		mediaPlayer.reset();
		current = position;
		try {
			mediaPlayer.setDataSource(context, playList.get(position).getUri());
			// prepare is synchronous, so play blocks until the track is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("Mp3Service", "cannot play " + playList.get(position).getName(), e);
		}
		// Called even when the track failed to open, so listeners see the new position either way.
		if (mp3PlayListener != null) {
			mp3PlayListener.musicPosition(position);
		}
	}
}
