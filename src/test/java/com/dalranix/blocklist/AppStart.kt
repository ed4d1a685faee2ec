/*
 * Runs the app in Robolectric from its launch intent to a resumed activity, then captures the
 * decor view before and after one simulated upward swipe. show lets the main looper run ten
 * seconds of queued and delayed work, prints every visible non-blank text in view order, and draws
 * the window into a PNG. swipeUp feeds a down event, ten moves and an up event to the root view.
 */
package com.dalranix.blocklist

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (README: the start command): App, then the launcher activity, as Android runs
 * them. Prints the texts on the screen and saves the window as target/start-1.png; then swipes up
 * once, as a user flips past the first page, and does the same as target/start-2.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity: Activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        val root = activity.window.decorView
        show(root, 1)
        swipeUp(root)
        show(root, 2)
    }

    private fun show(root: View, number: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        println("== screen $number")
        texts(root).forEach { println(it) }
        // The root must already have a non-zero size, because a bitmap with a width or height of 0
        // cannot be created.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if the target folder is
        // missing.
        val file = File("target/start-$number.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved as ${file.absolutePath}")
    }

    private fun swipeUp(root: View) {
        val time = SystemClock.uptimeMillis()
        val x = root.width / 2f
        // Eleven y positions run from 80 to 20 per cent of the height, 6 per cent apart. On a
        // 1000-pixel root they are 800, 740 and so on down to 200.
        val steps = (0..10).map { root.height * (0.8f - 0.06f * it) }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, steps[0], 0))
        // The ten moves are 20 ms apart, from 20 to 200 ms after the down. The up follows 40 ms
        // after the last move, at the same y.
        steps.drop(1).forEachIndexed { i, y ->
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x, steps.last(), 0))
    }

    /**
     * Walks the tree depth first in child order. An invisible or gone view hides its whole
     * subtree. Any TextView subclass, such as a button, is taken as text before the ViewGroup case
     * is tried.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
