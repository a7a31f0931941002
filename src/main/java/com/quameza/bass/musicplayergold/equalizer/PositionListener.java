package com.quameza.bass.musicplayergold.equalizer;

/**
 * Callback that receives a volume key press as a position: 1 for up, 2 for down.
 */
public interface PositionListener {

	public void onPosition(int position);

}
