package com.quameza.bass.musicplayergold.equalizer.listener;

/**
 * Implemented by a row that shows when it is picked up and put down.
 */
public interface ItemStateListener {
    void onItemSelected();

    void onItemCleared();
}
