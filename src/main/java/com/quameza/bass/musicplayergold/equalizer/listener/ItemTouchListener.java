package com.quameza.bass.musicplayergold.equalizer.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Takes the moves and dismissals of a list's rows.
 */
public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismissed(int position, RecyclerView.ViewHolder viewHolder);
}
