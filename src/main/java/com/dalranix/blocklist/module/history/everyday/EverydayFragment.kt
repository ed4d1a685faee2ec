package com.dalranix.blocklist.module.history.everyday

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.BaseFragment
import com.dalranix.blocklist.common.util.AppInstallInfo
import com.dalranix.blocklist.module.history.HistoryActivity
import com.dalranix.blocklist.module.history.editsignature.EditSignatureActivity
import com.dalranix.blocklist.module.history.event.ImageLoadEvent
import kotlinx.android.synthetic.main.fragment_everyday.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EverydayFragment : BaseFragment<EverydayContract.View, EverydayContract.Presenter>(), EverydayContract.View {
    /**
     * Lateinit and set in onCreate, so createPresenter can only succeed after onCreate has run.
     */
    lateinit var mPresenter: EverydayContract.Presenter
    override fun createPresenter() = mPresenter
    /**
     * Epoch millis of the shown day, read in onCreate; Bundle.getLong gives 0 when the key is
     * missing.
     */
    private var dayMillis: Long = -1
    var adapter: TimelineAdapter? = null
    /**
     * Height of the list in pixels, measured at the first layout in showTodos; the header and each
     * row split it to size themselves.
     */
    var listHeight = 0
    /**
     * Last background Uri passed to loadBackgroundImage; the next load uses it as a thumbnail.
     */
    private var imageUri: Uri? = null

    companion object {
        val pickImageRequestCode
            get() = sPickImageRequestCode
        /**
         * Never changed here, so pickImageRequestCode always reads 1.
         */
        private var sPickImageRequestCode = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dayMillis = arguments.getLong("dayTime")
        mPresenter = EverydayPresenter(dayMillis)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_everyday, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val time = DateTime(dayMillis)
        yearTV.text = time.toString(DateTimeFormat.forPattern("yyyy"))
        monthTV.text = time.toString(DateTimeFormat.forPattern("MMMM"))
        dayTV.text = time.toString(DateTimeFormat.forPattern("dd"))
        // toLocalDate drops the time of day, so only calendar days count, and the +1 makes the
        // install day day 1: a page two calendar days after install shows 3.
        useTimeTV.text = String.format(getString(R.string.use_time_str),
                Days.daysBetween(DateTime(AppInstallInfo.getFirstInstallTime()).toLocalDate(), time.toLocalDate()).days + 1)
        // Other hosts show no background until an ImageLoadEvent arrives.
        if (activity is HistoryActivity) {
            loadBackgroundImage((activity as HistoryActivity).imageUri())
        }
        signatureTV.setOnClickListener {
            val location = IntArray(2)
            signatureTV.getLocationOnScreen(location)
            // Passes the on-screen centre of the signature text, for example left 100 and width
            // 200 give x = 200.
            EditSignatureActivity.start(activity, location[0] + signatureTV.width / 2, location[1] + signatureTV.height / 2)
        }
        // shareImage reads rootView.drawingCache, which needs this flag.
        rootView.isDrawingCacheEnabled = true
        mPresenter.loadTodos()
        mPresenter.loadSignature()
    }

    fun shareImage(callback: ShareCallback?) {
        // A solid background keeps the captured PNG from being transparent; it is cleared again on
        // the UI thread. The view is drawn here, on the UI thread; only the file is written in the
        // background.
        rootView.setBackgroundResource(R.color.grey_hex_f5)
        val bitmap = rootView.drawingCache
        doAsync {
            try {
                val myDir = File(context.cacheDir, "images")
                myDir.mkdirs()
                FileOutputStream(myDir.absolutePath + "/image.png").use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                // Rebuilds the path just written so FileProvider can turn it into a content Uri;
                // the same image.png is overwritten on every share.
                val imagePath = File(context.cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                // A content Uri lets the receiving app read the file through the provider rather
                // than by file path.
                val contentUri = FileProvider.getUriForFile(context, "com.dalranix.blocklist.fileprovider", newFile)
                uiThread {
                    rootView.background = null
                    callback?.onComplete()
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // Temp permission for receiving app to read this file
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // FileProvider works out the type from the file extension, so a .png gives
                        // image/png.
                        shareIntent.setDataAndType(contentUri, context.contentResolver.getType(contentUri))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                    }
                }
            } catch (e: IOException) {
                // On IOException nothing is shared, but the background is cleared and the caller told.
                Log.e("shareimage", "", e)
                uiThread {
                    rootView.background = null
                    callback?.onComplete()
                }
            }
        }
    }

    /**
     * onComplete is called on the UI thread after the background is cleared, whether sharing went
     * ahead or an IOException stopped it.
     */
    interface ShareCallback {
        fun onComplete()
    }

    /**
     * A null or empty list shows the empty text, hides the list and returns before any adapter is
     * built.
     */
    override fun showTodos(todos: List<Todo>?) {
        if (todos != null && todos.isNotEmpty()) {
            emptyTV.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            emptyTV.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            return
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is built only after the first layout, so that recyclerView.height is known;
        // the listener removes itself so it runs once for each showTodos call.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listHeight = recyclerView.height
                adapter = TimelineAdapter(R.layout.item_todo_timeline)
                recyclerView.adapter = adapter
                val header = LayoutInflater.from(activity).inflate(R.layout.item_todo_timeline_header, recyclerView, false)
                val footer = LayoutInflater.from(activity).inflate(R.layout.item_todo_timeline_bottom, recyclerView, false)
                adapter!!.addHeaderView(header)
                adapter!!.addFooterView(footer)
                adapter!!.setNewData(todos)
                header.minimumHeight = (listHeight - activity.dip(40)) / (adapter!!.itemCount - 1)
            }
        })
    }

    /**
     * A null signature leaves the current text in place.
     */
    override fun showSignature(signature: String?) {
        if (signature != null) {
            signatureTV.text = signature
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ImageLoadEvent) {
        loadBackgroundImage(event.image)
    }

    /**
     * On the first load a null uri shows the default drawable, and a non-null uri uses that
     * drawable as its placeholder. Later loads show the previous image as a thumbnail instead.
     * DiskCacheStrategy.SOURCE caches the original image data.
     */
    fun loadBackgroundImage(uri: Uri?) {
        if (imageUri == null) {
            if (uri == null) {
                Glide.with(this).load(R.drawable.bg_history_2).into(backIV)
            } else {
                Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.bg_history_2).into(backIV)
            }
        } else {
            // the previous image serves as thumbnail while the new one loads
            Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(Glide.with(this).load(imageUri).centerCrop()).centerCrop().into(backIV)
        }
        // Remembered even when null, so the next call decides between a placeholder and a
        // thumbnail from this value.
        imageUri = uri
    }

    inner class TimelineAdapter(layoutResId: Int) : BaseQuickAdapter<Todo, BaseViewHolder>(layoutResId, null) {
        override fun convert(helper: BaseViewHolder, item: Todo) {
            // Uses the same formula as the header, so the header and the rows share the list
            // height equally.
            helper.itemView.minimumHeight = (listHeight - activity.dip(40)) / (adapter!!.itemCount - 1)
            val contentTV = helper.getView<TextView>(R.id.contentTV)
            val timeLineIV = helper.getView<ImageView>(R.id.timeLineIV)
            contentTV.text = item.content.trim()
            // A status of 0 shows a dimmed entry with the normal timeline icon; any other value
            // shows it at full opacity with the done icon.
            if (item.status == 0) {
                contentTV.alpha = 0.7f
                timeLineIV.setImageResource(R.drawable.timeline_normal)
            } else {
                contentTV.alpha = 1f
                timeLineIV.setImageResource(R.drawable.timeline_done)
            }
        }

    }
}
