// Stands in for AndroidSwipeLayout's SwipeItemRecyclerMangerImpl: keeps which rows of a RecyclerView adapter are swiped open (at most one in Mode.Single) and lets a row open only when canSwipe(position).
package com.daimajia.swipe.implments

import android.view.View
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.interfaces.SwipeAdapterInterface
import com.daimajia.swipe.util.Attributes

class SwipeItemRecyclerMangerImpl(private val adapter: SwipeAdapterInterface) {

    private var mode = Attributes.Mode.Multiple
    private val openPositions = mutableSetOf<Int>()
    // every SwipeLayout bound so far, with the position it shows now
    private val positions = mutableMapOf<SwipeLayout, Int>()

    /** Called from the adapter's bind: ties the row's SwipeLayout to [position] and restores its open state. */
    fun bind(itemView: View, position: Int) {
        val swipeLayout = itemView.findViewById<SwipeLayout>(adapter.getSwipeLayoutResourceId(position))
        val canSwipe = adapter.canSwipe(position)
        positions[swipeLayout] = position
        swipeLayout.swipeEnabled = canSwipe
        swipeLayout.onOpenChanged = { layout, open -> onOpenChanged(layout, open) }
        if (canSwipe && position in openPositions) swipeLayout.open() else swipeLayout.close()
    }

    private fun onOpenChanged(layout: SwipeLayout, open: Boolean) {
        val position = positions[layout] ?: return
        if (!open) {
            openPositions.remove(position)
            return
        }
        if (mode == Attributes.Mode.Single) {
            openPositions.clear()
            positions.keys.filter { it !== layout }.forEach { it.close() }
        }
        openPositions.add(position)
    }

    fun closeAllItems() {
        openPositions.clear()
        positions.keys.forEach { it.close() }
    }

    fun setMode(mode: Attributes.Mode) {
        this.mode = mode
    }
}
