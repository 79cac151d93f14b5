/*
 * ItemTouchHelper callback for vertical drags only. It reports each step of a drag to its listener
 * as a pair of adapter positions and leaves moving the data to the listener.
 */
package com.ixvodex.media.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags the playing queue's rows up and down; a drag starts from the row's handle (the adapter's
 * onStartDrag), not from a long press. Rows are not swiped.
 */
public class PlaylingListItemTouchHelper extends ItemTouchHelper.Callback {
    public interface PlaylingListItemTouchHelperListener {
        void onMove(int adapterPosition, int targetPosition);

        void onDelete(int position);
    }

    private final PlaylingListItemTouchHelperListener listener;

    public PlaylingListItemTouchHelper(PlaylingListItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only when startDrag is called on the ItemTouchHelper
        // built with this callback.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Called once per row passed, so a drag from 2 to 5 reports 2 to 3, 3 to 4, then 4 to 5.
        // Returning true tells the helper the move was made.
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onDelete(viewHolder.getAdapterPosition());
    }
}
