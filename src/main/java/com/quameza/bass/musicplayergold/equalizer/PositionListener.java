package com.quameza.bass.musicplayergold.equalizer;

/**
 * Callback that receives a playback position in milliseconds.
 */
public interface PositionListener {

	public void onPosition(int msec);

}
