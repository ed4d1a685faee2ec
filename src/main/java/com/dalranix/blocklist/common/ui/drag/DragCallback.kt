package com.dalranix.blocklist.common.ui.drag

import android.graphics.Canvas
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import com.dalranix.blocklist.R

// 列表条目上下拖拽排序
open class DragCallback(private val mAdapter: DragAdapter) : ItemTouchHelper.Callback() {

    private var fromPosition: Int = -1
    private var toPosition: Int = -1

    /**
     * Only vertical drag is allowed, and swipe flags are 0, so onSwiped is never triggered.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && null != viewHolder) {
            // While an item is dragged, make its background half transparent
            mAdapter.onDragStart(viewHolder)
            // mutate() keeps the alpha change off a background drawable shared with other rows.
            // 128 is about half of 255.
            viewHolder.itemView.background.mutate().alpha = 128
            // This tag tells clearView that the drag started here, so onDragEnd pairs with
            // onDragStart.
            viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    /**
     * Called by the [android.support.v7.widget.helper.ItemTouchHelper] when the user interaction with an element is over
     * and it also completed its animation.
     * This is a good place to clear all changes on the [View] that was done in
     * [.onSelectedChanged], [.onChildDraw] or
     * [.onChildDrawOver].
     *
     * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
     * @param viewHolder   The View that was interacted by the user.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Change the background color back to normal
        viewHolder.itemView.background.mutate().alpha = 0
        // The null check is needed because the cast to Boolean would throw on a view that was
        // never dragged.
        if (viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support) != null && viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support) as Boolean) {
            mAdapter.onDragEnd(viewHolder)
            viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, false)
        }
    }

    /**
     * Called when ItemTouchHelper wants to move the dragged item from its old position to
     * the new position.
     *
     *
     * If this method returns true, ItemTouchHelper assumes [source] has been moved
     * to the adapter position of [target] ViewHolder
     * ([source]'s position
     * is unchanged until [android.support.v7.widget.RecyclerView.Adapter.notifyItemMoved] is called.
     * If you don't support drag & drop, this method will never be called.
     *
     * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
     * @param source       The ViewHolder which is being dragged by the user.
     * @param target       The ViewHolder over which the currently active item is being
     * dragged.
     * @return True if the `source` has been moved to the adapter position of
     * `target`.
     * @see .onMoved
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter is updated before positions are read back. The recorded values are the
        // positions after onItemMove.
        mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
        fromPosition = source.adapterPosition
        toPosition = target.adapterPosition
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // no-op
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val itemView: View = viewHolder.itemView
        if (isCurrentlyActive) {
            // The previous elevation is saved only on the first active frame. Later frames find
            // the tag and keep the raised value of 10.
            var originalElevation: Any? = itemView.getTag(R.id.item_touch_helper_previous_elevation)
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(itemView)
                val newElevation = 10f
                ViewCompat.setElevation(itemView, newElevation)
                itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
            }
        }
        // The translation is applied on every frame, including inactive ones, so the view follows
        // the recovery animation.
        itemView.translationX = dX
        itemView.translationY = dY
    }
}
