/*
 * Connects an ItemTouchHelper to a list's adapter. The helper asks getMovementFlags which gestures
 * a row allows, calls onMove for each step of a drag and onSwiped once a row is flung away, and
 * each call is passed on to the ItemTouchListener. A row that implements ItemStateListener hears
 * when it is picked up and when it is put down.
 */
package com.quameza.bass.musicplayergold.equalizer.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags rows up and down on a long press and hands each move to the listener; swiping away is
 * on only when asked for.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener listener;
    private final boolean swipeEnabled;

    public SwipeDragCallback(ItemTouchListener listener, boolean swipeEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drags are always allowed; with swipeEnabled false the swipe flags are 0, so no
        // row can be swiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // The helper moves the row only when the listener returns true, so the adapter must update
        // its data and report the move itself.
        return listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(viewHolder.getAdapterPosition(), viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active gesture, drag or swipe, counts as picking the row up; the idle state passes
        // no row here, which is why only the non-idle case is handled.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class first resets the row's translation and elevation; onItemCleared runs
        // afterwards, so its restyling is not undone by that reset.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemCleared();
        }
    }
}
