/*
 * Mp3Service.play calls it after every track change, even one that failed to open.
 */
package com.prirefen.fitnesschair.musicServer;

/**
 * Told which play-list position the music player has moved to.
 */
public interface Mp3PlayListener {
	void musicPosition(int position);
}
