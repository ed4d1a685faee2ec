// Stands in for android-flipview's OverFlipMode: how FlipView answers a swipe past its first or last page.
package se.emilsjolander.flipview

enum class OverFlipMode {
    /** The page stays still (this stand-in draws no glow). */
    GLOW,

    /** The page follows the finger at a third of its pace and springs back. */
    RUBBER_BAND
}
