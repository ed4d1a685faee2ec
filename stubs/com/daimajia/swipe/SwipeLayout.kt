// Stands in for AndroidSwipeLayout's SwipeLayout: its surface (the last child) slides aside on a horizontal swipe to show the bottom view added for that edge.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import java.util.EnumMap

class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** PullOut: the bottom view slides in with the surface. LayDown: it lies still under the surface. */
    enum class ShowMode { LayDown, PullOut }

    enum class DragEdge { Left, Right }

    var showMode = ShowMode.PullOut
        set(value) {
            field = value
            applyOffset()
        }

    /** Set by SwipeItemRecyclerMangerImpl from the adapter's canSwipe. */
    internal var swipeEnabled = true

    /** Told when a swipe by the user leaves this layout open (true) or closed (false). */
    internal var onOpenChanged: ((SwipeLayout, Boolean) -> Unit)? = null

    private val bottomViews = EnumMap<DragEdge, View>(DragEdge::class.java)
    private var openEdge: DragEdge? = null
    private var dragOffset: Float? = null
    private var downX = 0f
    private var downY = 0f
    private var startOffset = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val surface: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null

    /** Shows [child] when the surface is swiped away from [edge]; it is added under the surface if it is no child yet. */
    fun addDrag(edge: DragEdge, child: View) {
        if (child.parent == null) {
            addView(child, 0)
        }
        bottomViews[edge] = child
        requestLayout()
    }

    internal val isOpen: Boolean
        get() = openEdge != null

    /** Opens at the right edge if it has a bottom view, else at the left. */
    internal fun open() {
        openEdge = if (bottomViews.containsKey(DragEdge.Right)) DragEdge.Right else bottomViews.keys.firstOrNull()
        applyOffset()
    }

    internal fun close() {
        openEdge = null
        applyOffset()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // each bottom view sits against its own edge
        for ((edge, view) in bottomViews) {
            val viewLeft = if (edge == DragEdge.Right) width - view.measuredWidth else 0
            view.layout(viewLeft, view.top, viewLeft + view.measuredWidth, view.bottom)
        }
        applyOffset()
    }

    private fun edgeOffset(edge: DragEdge): Float {
        val width = bottomViews[edge]?.width ?: 0
        return if (edge == DragEdge.Right) -width.toFloat() else width.toFloat()
    }

    private fun applyOffset() {
        val offset = dragOffset ?: openEdge?.let { edgeOffset(it) } ?: 0f
        surface?.translationX = offset
        for ((edge, view) in bottomViews) {
            val shown = if (edge == DragEdge.Right) offset < 0 else offset > 0
            view.visibility = if (shown) View.VISIBLE else View.INVISIBLE
            view.translationX = if (showMode == ShowMode.LayDown) 0f else offset - edgeOffset(edge)
        }
    }

    private fun isHorizontalDrag(event: MotionEvent): Boolean {
        val dx = Math.abs(event.x - downX)
        return dx > touchSlop && dx > Math.abs(event.y - downY)
    }

    private fun touchDown(event: MotionEvent) {
        downX = event.x
        downY = event.y
        startOffset = openEdge?.let { edgeOffset(it) } ?: 0f
        dragOffset = null
    }

    private fun startDrag() {
        dragOffset = startOffset
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchDown(event)
            MotionEvent.ACTION_MOVE -> if (dragOffset == null && isHorizontalDrag(event)) startDrag()
        }
        return dragOffset != null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchDown(event)
            MotionEvent.ACTION_MOVE -> {
                if (dragOffset == null && isHorizontalDrag(event)) startDrag()
                if (dragOffset != null) {
                    val min = bottomViews[DragEdge.Right]?.let { edgeOffset(DragEdge.Right) } ?: 0f
                    val max = bottomViews[DragEdge.Left]?.let { edgeOffset(DragEdge.Left) } ?: 0f
                    dragOffset = (startOffset + event.x - downX).coerceIn(min, max)
                    applyOffset()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragOffset?.let { offset -> endDrag(offset) }
        }
        return true
    }

    /** Settles open at the edge whose bottom view is more than half shown, else closed. */
    private fun endDrag(offset: Float) {
        val wasOpen = isOpen
        dragOffset = null
        openEdge = when {
            bottomViews.containsKey(DragEdge.Right) && offset < edgeOffset(DragEdge.Right) / 2 -> DragEdge.Right
            bottomViews.containsKey(DragEdge.Left) && offset > edgeOffset(DragEdge.Left) / 2 -> DragEdge.Left
            else -> null
        }
        applyOffset()
        if (isOpen != wasOpen) {
            onOpenChanged?.invoke(this, isOpen)
        }
    }
}
