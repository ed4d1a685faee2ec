package com.dalranix.blocklist.history

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.*
import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.impl.*
import com.dalranix.blocklist.common.util.ImagePreloader
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.history.HistoryActivity
import com.dalranix.blocklist.module.history.editsignature.EditSignatureActivity
import com.dalranix.blocklist.module.history.everyday.EverydayFragment
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.sun.net.httpserver.HttpServer
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.awt.image.BufferedImage
import java.io.*
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

/** History, the day pages and the signature, installed three days back; a 127.0.0.1 server gives a red PNG, or 404 for "missing". */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open(). close() destroys it, so every test must call open().
     */
    private lateinit var controller: ActivityController<HistoryActivity>
    private val red = ByteArrayOutputStream().also {
        // All 64 pixels are set to 0xFF0000, so every pixel of the decoded image is opaque red.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 8, 8, IntArray(64) { 0xFF0000 }, 0, 8) }, "png", it)
    }.toByteArray()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            // Every request path reaches this one handler.
            if ("missing" in it.requestURI.path) it.sendResponseHeaders(404, -1)
            else { it.sendResponseHeaders(200, red.size.toLong()); it.responseBody.write(red) }
            it.close()
        }
        start()
    }

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * Advances one second of fake main-looper time per call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun waitFor(check: () -> Boolean) {
        // Each round runs one fake second, checks, then sleeps 50 ms so image loads off the main
        // thread can finish. It fails after at least five real seconds.
        repeat(100) { idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("condition not met")
    }

    private fun open(): HistoryActivity {
        // Three days back gives four pages: the three past days and today.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = DateTime().minusDays(3).millis
        ImagePreloader.preloading = true // keeps History's preload off the network
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what it posted.
        controller = Robolectric.buildActivity(HistoryActivity::class.java).setup()
        idle()
        return controller.get()
    }

    @After
    fun close() {
        controller.destroy()
        server.stop(0)
    }

    private fun HistoryActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Index 0 is the oldest day and index 3 is today.
     */
    private fun HistoryActivity.page(index: Int) =
            (findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerItemAdapter).getPage(index) as EverydayFragment

    /**
     * view!! needs the page's view to exist, and pages away from the current one may not have one.
     */
    private fun EverydayFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    private fun EverydayFragment.showsColor(color: Int): Boolean {
        val backIV = view!!.findViewById<View>(R.id.backIV)
        // createBitmap needs the view laid out with a non-zero size. Only the centre pixel is
        // compared.
        val bitmap = Bitmap.createBitmap(backIV.width, backIV.height, Bitmap.Config.ARGB_8888)
        backIV.draw(Canvas(bitmap))
        return bitmap.getPixel(backIV.width / 2, backIV.height / 2) == color
    }

    @Test
    fun opensOnTodayAndSwitchesToDoneOnly() {
        // Saved through the repository, so it is stamped with today's time.
        TodoRepositoryImpl().save(Todo(null, null, null, 1L, 1, "finished"))
        val yesterday = DateTime().minusDays(1).millis
        // Inserted straight into the DAO with yesterday's times and a fixed id, so the repository
        // does not stamp it.
        val late = Todo(300L, yesterday, yesterday, 1L, 0, "late").also { DbCore.daoSession.todoDao.insert(it) }
        TodoRepositoryImpl().save(late.apply { status = 1 }) // made yesterday and done today
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        // The last page, today, is the current one.
        assertEquals(3, pager.currentItem)
        val today = activity.page(3)
        // The day of the month, as two digits.
        assertEquals(DateTime().toString("dd"), today.text(R.id.dayTV))
        // Today plus the three days since install.
        assertEquals("Days used: 4", today.text(R.id.useTimeTV))
        assertEquals(6, today.adapter!!.data.size) // four seeded tips and the two done todos
        // Yesterday's page is empty: "late" was created yesterday but is placed by the day it was
        // last modified.
        assertEquals(View.VISIBLE, activity.page(2).view!!.findViewById<View>(R.id.emptyTV).visibility)
        pager.setCurrentItem(0, false) // today's view is dropped, then made again
        idle()
        pager.setCurrentItem(3, false)
        idle()

        // The popup's item is titled with the mode it switches to.
        activity.click(R.id.moreIV)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals("Show done todos only", menu.findItem(R.id.todo_show_mode).title)
        menu.performIdentifierAction(R.id.todo_show_mode, 0)
        idle()
        assertEquals(listOf("finished", "late"), today.adapter!!.data.map { it.content })
        activity.click(R.id.moreIV)
        // The title now offers the way back.
        assertEquals("Show all todos", ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.todo_show_mode).title)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the pages and the shared PNG
    fun pickedPhotoReachesEveryPageAndShareOffersPng() {
        val activity = open()
        // The photo button asks for content with ACTION_GET_CONTENT.
        activity.click(R.id.userPhotoIV)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The result points at the local server, so the image is fetched over HTTP.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse(url("picked.png"))))
        // Pages 3 and 2 exist at pick time, and both must show the red picture.
        waitFor { activity.page(3).showsColor(Color.RED) && activity.page(2).showsColor(Color.RED) }
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1 // a page made after the pick
        waitFor { activity.page(1).showsColor(Color.RED) }

        activity.click(R.id.shareIV)
        // The chooser starts only after the image is written, so the test waits for it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. That intent's EXTRA_STREAM is a FileProvider URI for
        // the PNG written under the cache directory.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals("content://com.dalranix.blocklist.fileprovider/images/image.png", stream.toString())
        // The file behind that URI exists and is not empty.
        assertTrue(File(app.cacheDir, "images/image.png").length() > 0)
    }

    @Test
    fun refreshStepsThroughCachedUrlsAndDropsFailedOne() {
        val store = ImageCacheRepositoryImpl()
        val urls = listOf(url("a.png"), url("missing.png"), url("c.png"))
        // The 5 ms gaps give each entry a distinct time, so the store lists c, missing, a, newest
        // first. c is the background shown on opening.
        urls.forEach { store.save(ImageCache().apply { url = it }); Thread.sleep(5) } // newest, c, comes first
        val activity = open()
        // currentUri is read right after the tap, before the load ends, so each entry is the
        // address being loaded.
        val shown = (0..2).map {
            activity.click(R.id.refreshIV)
            val uri = activity.currentUri.toString()
            if (it == 0) { // a tap while loading only answers with a toast
                activity.click(R.id.refreshIV)
                assertEquals("Loading, please wait…", ShadowToast.getTextOfLatestToast())
            }
            // The next tap must wait for this load to finish.
            waitFor { !activity.loading }
            uri
        }
        // Trace: from c to missing, which fails and is removed; then a; then round again to c.
        assertEquals(listOf(urls[1], urls[0], urls[2]), shown)
        // Only the failed entry is gone; the other two keep their newest-first order.
        assertEquals(listOf(urls[2], urls[0]), store.getAll().map { it.url })
    }

    @Test
    fun refreshWorksOnceImagesArriveAfterOpening() {
        val activity = open() // with no cached background
        val store = ImageCacheRepositoryImpl()
        store.save(ImageCache().apply { url = url("a.png") })
        activity.click(R.id.refreshIV) // one background: nothing to step to, and nothing left loading
        assertFalse(activity.loading)
        // The later timestamp makes b the newest entry.
        Thread.sleep(5)
        store.save(ImageCache().apply { url = url("b.png") })
        activity.click(R.id.refreshIV)
        // The tap sets currentUri at once, before loading finishes.
        assertEquals(url("b.png"), activity.currentUri.toString())
        waitFor { !activity.loading }
    }

    @Test
    fun signatureSavedOnDoneShowsOnPages() {
        val activity = open()
        // Tapping today's signature opens EditSignatureActivity.
        activity.page(3).view!!.findViewById<View>(R.id.signatureTV).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(EditSignatureActivity::class.java.name, intent.component!!.className)
        // Built from the very intent that History started.
        val edit = Robolectric.buildActivity(EditSignatureActivity::class.java, intent).setup().get()
        val editText = edit.findViewById<EditText>(R.id.editText)
        // Done with empty text stores nothing.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertNull(SharedPrefs.getString("signature"))
        editText.setText("Carpe diem")
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Both open pages update, not only the one that was tapped.
        assertEquals("Carpe diem", activity.page(3).text(R.id.signatureTV))
        assertEquals("Carpe diem", activity.page(2).text(R.id.signatureTV))
        idle()
        // The screen finishes once queued work has run.
        assertTrue(edit.isFinishing)
    }
}
