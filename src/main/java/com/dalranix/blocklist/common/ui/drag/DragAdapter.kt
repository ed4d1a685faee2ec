package com.dalranix.blocklist.common.ui.drag

import android.support.v7.widget.RecyclerView

// The list adapter that DragCallback and GuardedDragCallback report drags to
interface DragAdapter {

    fun onItemMove(from: Int, to: Int)

    fun onDragStart(viewHolder: RecyclerView.ViewHolder)

    fun onDragEnd(viewHolder: RecyclerView.ViewHolder)

    /**
     * Only GuardedDragCallback asks this; a pinned row neither moves nor lets another pass it.
     */
    fun isPinned(position: Int): Boolean = false
}
