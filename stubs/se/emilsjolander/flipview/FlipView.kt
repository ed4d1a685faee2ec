// Stands in for android-flipview's FlipView: shows one page of a ListAdapter at a time and flips to the next or previous page on a vertical swipe.
package se.emilsjolander.flipview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ListAdapter

/**
 * Shows one adapter page at a time, with at most one neighbour page as a child beneath it, and on
 * a vertical drag it moves the current page with translationY so the neighbour shows through,
 * keeping the flip past a quarter of the height or on a fling. Unlike the library's FlipView,
 * which folds the page over in a 3D flip animation, this stub only slides the page up or down.
 */
class FlipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnFlipListener {
        fun onFlippedToPage(view: FlipView?, position: Int, id: Long)
    }

    var overFlipMode = OverFlipMode.GLOW

    /** A new adapter starts at its first page. */
    var adapter: ListAdapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            currentPage = 0
            showPage()
        }

    private var currentPage = 0
    private var listener: OnFlipListener? = null
    private var pageView: View? = null
    // the page under the one being dragged or peeked
    private var neighbourView: View? = null
    private var neighbourPage = -1
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var peekAnimator: ValueAnimator? = null
    private val velocityTracker = VelocityTracker.obtain()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

    private val observer = object : DataSetObserver() {
        override fun onChanged() = showPage()

        override fun onInvalidated() = showPage()
    }

    /** Null clears the listener. */
    fun setOnFlipListener(listener: OnFlipListener?) {
        this.listener = listener
    }

    /** Shows [page] at once, without telling the listener. */
    fun flipTo(page: Int) {
        currentPage = page
        showPage()
    }

    /** Lifts the page a little to show the next one under it and lets it fall back, once or until touched. */
    fun peekNext(once: Boolean) {
        val count = adapter?.count ?: 0
        if (dragging || currentPage + 1 >= count) {
            return
        }
        stopPeek()
        showNeighbour(currentPage + 1)
        peekAnimator = ValueAnimator.ofFloat(0f, -height / 4f, 0f).apply {
            duration = 1000
            if (!once) {
                repeatCount = ValueAnimator.INFINITE
            }
            addUpdateListener { pageView?.translationY = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pageView?.translationY = 0f
                    removeNeighbour()
                }
            })
            start()
        }
    }

    private fun stopPeek() {
        peekAnimator?.cancel()
        peekAnimator = null
    }

    /** Rebuilds the current page from the adapter, keeping the page number within its count. */
    private fun showPage() {
        stopPeek()
        dragging = false
        removeAllViews()
        pageView = null
        neighbourView = null
        neighbourPage = -1
        val adapter = adapter ?: return
        if (adapter.count == 0) {
            return
        }
        currentPage = currentPage.coerceIn(0, adapter.count - 1)
        pageView = adapter.getView(currentPage, null, this).also { addView(it) }
    }

    private fun showNeighbour(page: Int) {
        if (neighbourPage == page) {
            return
        }
        removeNeighbour()
        neighbourPage = page
        neighbourView = adapter!!.getView(page, null, this).also { addView(it, 0) }
    }

    private fun removeNeighbour() {
        neighbourView?.let { removeView(it) }
        neighbourView = null
        neighbourPage = -1
    }

    private fun isVerticalDrag(event: MotionEvent): Boolean {
        val dy = Math.abs(event.y - downY)
        return dy > touchSlop && dy > Math.abs(event.x - downX)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear()
            downX = event.x
            downY = event.y
            stopPeek()
        }
        velocityTracker.addMovement(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !dragging && pageView != null && isVerticalDrag(event)) {
            dragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && pageView != null && isVerticalDrag(event)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    drag(event.y - downY)
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                velocityTracker.computeCurrentVelocity(1000)
                endDrag(event.y - downY, velocityTracker.yVelocity)
            }
            MotionEvent.ACTION_CANCEL -> if (dragging) endDrag(0f, 0f)
        }
        return true
    }

    /** An upward swipe ([dy] < 0) uncovers the next page, a downward one the previous. */
    private fun drag(dy: Float) {
        val target = if (dy < 0) currentPage + 1 else currentPage - 1
        if (target < 0 || target >= adapter!!.count) {
            removeNeighbour()
            pageView?.translationY = if (overFlipMode == OverFlipMode.RUBBER_BAND) dy / 3 else 0f
        } else {
            showNeighbour(target)
            pageView?.translationY = dy
        }
    }

    /** Flips when the page was dragged over a quarter of the height or flung the same way. */
    private fun endDrag(dy: Float, velocity: Float) {
        dragging = false
        val target = if (dy < 0) currentPage + 1 else currentPage - 1
        val flung = Math.abs(velocity) > minFlingVelocity && (velocity < 0) == (dy < 0)
        val flip = dy != 0f && target in 0 until adapter!!.count && neighbourPage == target && (Math.abs(dy) > height / 4 || flung)
        if (!flip) {
            removeNeighbour()
            pageView?.translationY = 0f
            return
        }
        pageView?.let { removeView(it) }
        pageView = neighbourView
        neighbourView = null
        neighbourPage = -1
        currentPage = target
        listener?.onFlippedToPage(this, currentPage, adapter!!.getItemId(currentPage))
    }
}
