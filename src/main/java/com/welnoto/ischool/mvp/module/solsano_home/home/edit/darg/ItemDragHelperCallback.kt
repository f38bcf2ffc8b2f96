/*
 * Tells ItemTouchHelper which rows may move and passes each accepted move on to the adapter. Only
 * TYPE_FAVOR_APP rows get drag flags: all four directions in a grid, vertical only otherwise, and
 * never any swipe. A move onto a row of a different type is refused. Long-press dragging is turned
 * off.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home.edit.darg

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.AppAdapter

/**
 * Drags only the favourite apps, within their own rows; the adapter starts the drag itself.
 */
class ItemDragHelperCallback : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder.itemViewType != AppAdapter.TYPE_FAVOR_APP) {
            // No drag and no swipe flags, so every other row type stays put.
            return makeMovementFlags(0, 0)
        }
        // Grid cells also have left and right neighbours, so a grid needs sideways moves as well.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Only onto another favourite
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        (recyclerView.adapter as OnItemMoveListener).onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * With no swipe flags, swiping never happens, so there is nothing to handle.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Off, so a long press alone never starts a drag.
     */
    override fun isLongPressDragEnabled(): Boolean = false
}
