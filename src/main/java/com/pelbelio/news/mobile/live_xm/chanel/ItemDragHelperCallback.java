/*
 * Lets ItemTouchHelper drag cells: in four directions in a grid, only up and down in a list, and
 * never swipe them. onMove refuses a target of another view type, so a cell stays among cells of
 * its own type. It passes both adapter positions to the adapter when the adapter implements
 * OnItemMoveListener.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags a channel cell within its own list; the adapter (OnItemMoveListener) moves the item.
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags turn swiping off, so onSwiped is never called.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returns true even when the adapter does not implement the listener, so the helper treats
        // the move as done.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /** Dragging starts from a long press on the adapter's cells, not from anywhere. */
    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, a drag starts only when startDrag is called on the helper.
        return false;
    }

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }
}
