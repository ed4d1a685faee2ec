// Stands in for AndroidSwipeLayout's SwipeItemMangerInterface: what an adapter with swipe rows offers.
package com.daimajia.swipe.interfaces

import com.daimajia.swipe.util.Attributes

interface SwipeItemMangerInterface {
    fun closeAllItems()

    fun setMode(mode: Attributes.Mode)
}
