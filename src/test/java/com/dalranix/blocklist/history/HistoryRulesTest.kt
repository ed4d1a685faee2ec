package com.dalranix.blocklist.history

import android.content.pm.PackageInfo
import android.net.*
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.dalranix.blocklist.common.data.*
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.util.*
import com.dalranix.blocklist.module.history.*
import com.dalranix.blocklist.module.history.everyday.*
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.awt.image.BufferedImage
import java.io.*
import java.net.*
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/** Background preload and Glide setup (a 127.0.0.1 server redirects to a new image each time), then the day rules. */
@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counts the redirects served. Each redirect points at /img/ with the new count, so the first
     * is /img/1, and the tests read the count to tell how many images were fetched.
     */
    private val redirects = AtomicInteger()
    /**
     * The test thread sets this and the server's handler thread reads it, hence volatile. While it
     * is true, /collection/ answers 503 with no body.
     */
    @Volatile private var unavailable = false
    /**
     * A 4×4 RGB image encoded as PNG in memory, served as every /img/ response.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Port 0 lets the system pick a free port, so URLs are built from address.port at run time.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/collection/") {
            if (unavailable) { it.sendResponseHeaders(503, -1); it.close(); return@createContext }
            it.responseHeaders.add("Location", "http://127.0.0.1:${address.port}/img/${redirects.incrementAndGet()}")
            it.sendResponseHeaders(302, -1)
            it.close()
        }
        // The length is sent before the body, so exactly png.size bytes must follow.
        createContext("/img/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Runs up to 100 rounds: advance the main looper by 200 ms of fake time, check, then sleep 50
     * ms of real time so worker threads can progress. It fails with an AssertionError after at
     * least five real seconds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); if (check()) return; Thread.sleep(50) }
        throw AssertionError("condition not met")
    }

    /**
     * Reads a field by reflection, private ones included, walking up from the runtime class to the
     * first class that declares name.
     */
    private fun Any.read(name: String): Any {
        var type: Class<*> = javaClass
        while (type.declaredFields.none { it.name == name }) type = type.superclass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(this)
    }

    /**
     * Saves first, then sets modifiedTime and calls update, so the stored row carries the given
     * time. Status 1 is what these tests treat as done.
     */
    private fun todo(time: DateTime, status: Int, content: String) = TodoRepositoryImpl().run {
        Todo(null, null, null, 1L, status, content).let { save(it); it.modifiedTime = time.millis; update(it) }
    }

    @Test
    fun redirectResolverReturnsLocationOrNull() {
        val base = "http://127.0.0.1:${server.address.port}"
        // The counter starts at 0, so this first redirect answers /img/1. The server does not look
        // at the path segment after /collection/.
        assertEquals("$base/img/1", RedirectResolver.resolveRedirect("$base/collection/1065412"))
        // An /img/ address answers 200 with no Location header, which the resolver reports as
        // null.
        assertNull(RedirectResolver.resolveRedirect("$base/img/1"))
    }

    @Test
    fun preloadsFiveThenOneOnWifiOnceMoreThanTwentyStored() {
        // COLLECTION_URL is a fixed https address: its requests go to the server here instead
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                // Keeps the path and query (url.file) but swaps scheme, host and port for the
                // local server. Other protocols get null from the factory and keep their default
                // handlers.
                override fun openConnection(url: URL) = URL("http", "127.0.0.1", server.address.port, url.file).openConnection()
            }
        }
        val store = ImagePreloader.imageCacheRepository
        assertEquals(0, redirects.get()) // the launch on mobile data preloads nothing
        unavailable = true // a failed redirect ends the batch, so the next preload runs
        // With the server failing, this batch stores nothing and the counter stays at 0.
        ImagePreloader.startPreload(true)
        waitFor { !ImagePreloader.preloading }
        unavailable = false
        ImagePreloader.startPreload(true) // as History does on opening
        waitFor { !ImagePreloader.preloading }
        // The second batch resolved five redirects, counts 1 to 5. The result is sorted because
        // the store's order is not what this checks.
        assertEquals((1..5).map { "http://127.0.0.1:${server.address.port}/img/$it" }, store.getAll().map { it.url }.sorted())

        (1..16).forEach { store.save(ImageCache().apply { url = "stored$it" }) }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // On Wi-Fi with 21 stored, one more image is fetched: the store reaches 5 + 16 + 1 = 22
        // and the counter reaches 6.
        ImagePreloader.startPreload(false)
        waitFor { !ImagePreloader.preloading }
        assertEquals(22L, store.count())
        assertEquals(6, redirects.get())
    }

    @Test
    fun glideUsesModuleLoaderAndDiskCache() {
        // The loader comes from the app's Glide setup. Its OkHttpClient and the disk cache factory
        // sit in private fields, so read walks into them by field name.
        val loader = Glide.buildStreamModelLoader(GlideUrl::class.java, app)
        assertTrue(loader is OkHttpUrlLoader)
        val client = loader.read("client") as OkHttpClient
        assertEquals(listOf(90_000, 90_000, 90_000), listOf(client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis()))
        // 500 × 1024 × 1024 = 524,288,000 bytes.
        assertEquals(500 * 1024 * 1024, Glide.get(app).read("engine").read("diskCacheProvider").read("factory").read("diskCacheSize"))
    }

    @Test
    fun loadDaysRunsFromTheStartToToday() {
        var shownDays = emptyList<Long>()
        // The stub view keeps only the last list passed to showDays.
        val presenter = HistoryPresenter()
        presenter.attachView(object : HistoryContract.View {
            override fun showImages(urls: List<String>?, reset: Boolean) {}
            override fun showDays(days: List<Long>) { shownDays = days }
        })
        val today = DateTime().withTimeAtStartOfDay()
        shadowOf(app.packageManager).removePackage(app.packageName) // no install time, no done todo
        presenter.loadDays()
        assertEquals(today, DateTime(shownDays.single()).withTimeAtStartOfDay())
        todo(DateTime().minusDays(3), 1, "old") // the earliest done todo stands in for the install time
        presenter.loadDays()
        // Start-of-day millis from three days back to today, oldest first: four entries.
        assertEquals((3 downTo 0).map { today.minusDays(it).millis }, shownDays)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = app.packageName
            firstInstallTime = DateTime().plusDays(2).millis
        })
        presenter.loadDays()
        assertEquals(1, shownDays.size) // a future install time
        presenter.detachView()
    }

    @Test
    fun toggleSwitchesTheDaysRangeToDoneTodos() {
        val day = DateTime(2024, 3, 10, 15, 30)
        todo(day.withTimeAtStartOfDay(), 0, "first")
        todo(day.withTime(23, 59, 59, 999), 1, "last")
        // One millisecond before the day starts and one millisecond after the next day starts both
        // fall outside the range.
        todo(day.withTimeAtStartOfDay().minusMillis(1), 1, "day before")
        todo(day.plusDays(1).withTime(0, 0, 0, 1), 1, "day after")
        var shown: List<String>? = null
        val presenter = EverydayPresenter(day.millis)
        presenter.attachView(object : EverydayContract.View {
            override fun showTodos(todos: List<Todo>?) { shown = todos?.map { it.content } }
            override fun showSignature(signature: String?) {}
        })
        presenter.loadTodos()
        assertEquals(listOf("last", "first"), shown) // done first
        ShowAllTodoToggle.toggle() // the refresh it posts reloads the day
        assertEquals(listOf("last"), shown)
        presenter.detachView()
    }
}
