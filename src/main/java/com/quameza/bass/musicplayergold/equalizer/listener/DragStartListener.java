/*
 * Lets a row's drag handle ask its list to start dragging that row.
 */
package com.quameza.bass.musicplayergold.equalizer.listener;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
