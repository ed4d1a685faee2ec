/*
 * Animates ViewPager page changes. Pages at or left of centre stay fully shown, while a page on
 * the right fades, shrinks and is held in place as it enters or leaves.
 */
package com.dalranix.blocklist.common.ui.pager

import android.support.v4.view.ViewPager
import android.view.View

// ViewPager切页动画
class ScalePageTransformer : ViewPager.PageTransformer {

    companion object {
        private val minScale = 0.75f
    }

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        when {
            // 滑动到最左侧
            position < -1 -> view.alpha = 0.0f
            // 页面处于居中状态
            position <= 0 -> { // [-1,0]
                view.alpha = 1F
                view.translationX = 0F
                view.scaleX = 1F
                view.scaleY = 1F
            }
            // 页面位于右侧，正在进入或离开
            position <= 1 -> { // (0,1]
                // 向左滑前进到下一个页面
                view.alpha = 1 - position

                // 抵消默认滑动的x平移值
                view.translationX = pageWidth * -position

                // 缩小
                val scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position))
                // At position 0.5 the factor is 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5; at 1
                // the scale reaches 0.75.
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

            }
            // 页面完全位于右侧屏幕外
            else -> view.alpha = 0.0f
        }
    }

}
