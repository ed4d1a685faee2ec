package com.dalranix.blocklist.base

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.module.category.TodoListActivity
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** On a seeded category's list, analytics hears resume and pause; the toolbar takes the screen's colour. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseActivityTest {

    // Umeng 6.1.4's page tracker (MobclickAgent.getAgent().d, class pro.bd): onResume puts the
    // screen's class name in its map, onPause takes it out and records {page_name, duration}.
    private fun field(owner: Any, cls: Class<*>, name: String): Any? =
            cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun reportsResumeAndPauseAndTintsToolbar() {
        val app = RuntimeEnvironment.getApplication()
        val category = CategoryRepositoryImpl().getAll().single { it.name == app.getString(R.string.work) }
        category.currentTheme = 1 // the light look, whose toolbar text is not black by itself
        val controller = Robolectric.buildActivity(TodoListActivity::class.java,
                Intent(app, TodoListActivity::class.java).putExtra("category", category)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val name = TodoListActivity::class.java.name
        val tracker = field(MobclickAgent.getAgent(), MobclickAgent.getAgent().javaClass, "d")!!
        assertTrue((field(tracker, tracker.javaClass, "a") as Map<*, *>).containsKey(name))

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val title = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                .filterIsInstance<TextView>().single { it.text == category.name }
        assertEquals(0xFF000000.toInt(), title.currentTextColor)
        // the overflow (menu) icon is drawn fully opaque black, not the theme's grey
        val icon = toolbar.overflowIcon!!
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        assertEquals(0xFF000000.toInt(), pixels.maxByOrNull { it ushr 24 })

        controller.pause()
        assertFalse((field(tracker, tracker.javaClass, "a") as Map<*, *>).containsKey(name))
        assertEquals(name, (field(tracker, tracker.javaClass, "b") as JSONObject).getString("page_name"))
    }
}
