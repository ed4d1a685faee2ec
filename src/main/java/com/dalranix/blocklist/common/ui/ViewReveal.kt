/*
 * Runs a circular reveal or hide animation on a view. revealOnLayout waits for the next global
 * layout, when width and height are known, then calls circularReveal once with a growing circle
 * and removes its own listener so later layouts don't replay it.
 */
package com.dalranix.blocklist.common.ui

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver

// 布局完成后执行圆形展开动画
fun View.revealOnLayout(x: Int, y: Int, listener: (Animator.AnimatorListener)? = null, duration: Long = 500) {
    if (this.viewTreeObserver.isAlive) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                circularReveal(x, y, true, listener, duration)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }
}

// 圆形展开或收起动画，x 或 y 为负时以 View 中心为圆心
fun View.circularReveal(x: Int, y: Int, originRevealed: Boolean, listener: (Animator.AnimatorListener)?, duration: Long = 500) {
    var realRevealX = x
    var realRevealY = y
    // If either coordinate is negative, both move to the centre; a 200x100 view reveals from (100,
    // 50).
    if (x < 0 || y < 0) {
        realRevealX = width / 2
        realRevealY = height / 2
    }
    // The radius runs between 0 and the longer side, 200 in that example.
    val finalRadius = Math.max(this.width, this.height)
    val anim: Animator
    if (originRevealed) {
        anim = ViewAnimationUtils.createCircularReveal(this, realRevealX, realRevealY, 0f, finalRadius.toFloat())
    } else {
        anim = ViewAnimationUtils.createCircularReveal(this, realRevealX, realRevealY, finalRadius.toFloat(), 0f)
    }
    listener?.let {
        anim.addListener(listener)
    }
    anim.duration = duration
    anim.start()
}
