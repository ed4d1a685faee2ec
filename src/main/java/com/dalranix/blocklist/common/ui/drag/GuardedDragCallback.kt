/*
 * Restricts drag reordering so that a move is refused when either the dragged item or the item it
 * passes over is pinned, which keeps pinned rows in place.
 */
package com.dalranix.blocklist.common.ui.drag

import android.support.v7.widget.RecyclerView

class GuardedDragCallback(private val mAdapter: DragAdapter) : DragCallback(mAdapter) {

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Unlike the parent, it doesn't record the from and to positions.
        return if (mAdapter.isPinned(source.adapterPosition) || mAdapter.isPinned(target.adapterPosition)) {
            false
        } else {
            mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)

            true
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }
}
