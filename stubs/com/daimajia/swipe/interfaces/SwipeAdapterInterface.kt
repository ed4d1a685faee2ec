// Stands in for AndroidSwipeLayout's SwipeAdapterInterface: where a row's SwipeLayout is and whether it may open.
package com.daimajia.swipe.interfaces

interface SwipeAdapterInterface {
    fun getSwipeLayoutResourceId(position: Int): Int

    fun canSwipe(position: Int): Boolean
}
