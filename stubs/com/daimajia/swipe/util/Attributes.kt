// Stands in for AndroidSwipeLayout's Attributes.Mode: Single keeps at most one row open, Multiple lets any number open.
package com.daimajia.swipe.util

object Attributes {
    enum class Mode { Single, Multiple }
}
