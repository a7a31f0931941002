package com.quameza.bass.musicplayergold.equalizer;

/**
 * Lets screens other than the player start the current song and refresh the player's views.
 */
public interface PlayerController {

    /**
     * Plays the song at MusicService.currentIndex.
     */
    void playCurrent();

    /**
     * Brings the title, artist, art, play button, time text and notification up to date.
     */
    void refreshViews();
}
