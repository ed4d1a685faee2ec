/*
 * Runs the history screen: a pager with one EverydayFragment page per day, plus an image the user
 * can cycle through or replace from the gallery. On create it starts ImagePreloader, wires the
 * toolbar buttons and asks the presenter for days and image URLs. The presenter replies through
 * showDays and showImages. A refresh tap advances currentUri and preloads it through Glide with
 * GlideListener, which clears the loading flag. On success GlideListener posts an ImageLoadEvent
 * on the EventBus, and on failure it asks the presenter to delete the URL. A gallery pick sets
 * currentUri and posts the same event directly.
 */
package com.dalranix.blocklist.module.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.ybq.android.spinkit.SpinKitView
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.util.ImagePreloader
import com.dalranix.blocklist.common.util.ShowAllTodoToggle
import com.dalranix.blocklist.common.mvp.BaseMvpActivity
import com.dalranix.blocklist.common.ui.pager.ScalePageTransformer
import com.dalranix.blocklist.module.history.everyday.EverydayFragment
import com.dalranix.blocklist.module.history.event.ImageLoadEvent
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/**
 * 历史记录Activity
 */
class HistoryActivity : BaseMvpActivity<HistoryContract.View, HistoryContract.Presenter>(), HistoryContract.View {

  companion object {
    /**
     * Opens the screen with an explicit intent that carries no extras.
     */
    fun start(context: Context) {
      val intent = Intent(context, HistoryActivity::class.java)
      context.startActivity(intent)
    }
  }

  /**
   * Built with the activity, before onCreate, so setupListeners and GlideListener can call it
   * directly; createPresenter returns this same instance.
   */
  protected val historyPresenter: HistoryContract.Presenter = HistoryPresenter()
  /**
   * Null until showDays runs, so the share button does nothing before then.
   */
  private var pagerAdapter: FragmentPagerItemAdapter? = null
  /**
   * True while a refresh-triggered preload is in flight; the refresh handler sets it, either Glide
   * callback clears it, and the handler checks it to refuse a second tap.
   */
  var loading: Boolean = false
  /**
   * Set to the first URL on reset, advanced by refresh, or replaced by a picked image; imageUri
   * reads it back.
   */
  var currentUri: Uri? = null
  private var glideListener: GlideListener = GlideListener()
  /**
   * Holds the latest list passed to showImages; it can be read from outside but is written only
   * there.
   */
  var urls: List<String>? = null
    private set

  /**
   * Both callbacks return false, so Glide still goes on to its own handling of the result.
   */
  private inner class GlideListener : RequestListener<Uri, GlideDrawable> {
    override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
      Log.e("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model.toString(), target, isFromMemoryCache, isFirstResource))
      // Clearing the flag first lets the next refresh tap through once the image is ready.
      loading = false
      model?.let {
        EventBus.getDefault().post(ImageLoadEvent(it))
      }
      return false
    }

    override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
      Log.e("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model.toString(), target, isFirstResource), e)
      loading = false
      // The URL passed is currentUri, which the refresh handler set just before starting this
      // load.
      historyPresenter.deleteImage(currentUri.toString())
      return false
    }
  }

  override fun createPresenter(): HistoryContract.Presenter {
    return historyPresenter
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Uses the same pair as onPause, so entering and leaving both use the bottom swap animations.
    overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom)
    setContentView(R.layout.activity_history)
    ImagePreloader.startPreload(true)
    // Must follow setContentView, because setupListeners looks up views and also starts the
    // presenter loads whose results fill them.
    setupListeners()
  }

  override fun onPause() {
    super.onPause()
    overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom)
  }

  private fun setupListeners() {
    findViewById<ImageView>(R.id.closeIV).setOnClickListener { _ -> onBackPressed() }
    findViewById<ImageView>(R.id.moreIV).setOnClickListener { view ->
      val popupMenu = PopupMenu(this, findViewById<ImageView>(R.id.moreIV))
      popupMenu.menuInflater.inflate(R.menu.menu_activity_history, popupMenu.menu)
      popupMenu.menu.findItem(R.id.todo_show_mode).setTitle(if (ShowAllTodoToggle.isShowAllTodo()) getString(R.string.show_done_todo) else getString(R.string.show_all_todo))
      popupMenu.setOnMenuItemClickListener { item: MenuItem ->
        when (item.itemId) {

          R.id.todo_show_mode -> {
            ShowAllTodoToggle.toggle()
          }
        }
        // Every item is reported as handled, even one with no branch above.
        return@setOnMenuItemClickListener true
      }
      popupMenu.show()
    }

    findViewById<ImageView>(R.id.userPhotoIV).setOnClickListener { view ->
      openImagePicker()
    }

    findViewById<ImageView>(R.id.shareIV).setOnClickListener { view ->
      pagerAdapter?.let {
        // Fetches the fragment for the visible page; only an EverydayFragment can share.
        val item = it.getPage(findViewById<ViewPager>(R.id.viewPager).currentItem)
        if (item is EverydayFragment) {
          // The spinner stays visible until the fragment reports completion, then the callback
          // hides it with an auto transition on the root layout.
          findViewById<SpinKitView>(R.id.spinKit).visibility = View.VISIBLE
          item.shareImage(object : EverydayFragment.ShareCallback {
            override fun onComplete() {
              TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.rootView), AutoTransition())
              findViewById<SpinKitView>(R.id.spinKit).visibility = View.GONE
            }
          })
        }
      }
    }

    // Initial data: showDays builds the pager, and showImages with reset true selects the first
    // URL.
    historyPresenter.loadDays()
    historyPresenter.loadImages()
  }

  fun imageUri(): Uri? {
    return currentUri
  }

  /**
   * Only a reset picks the first URL; a plain reload just swaps the list and keeps the current
   * selection. Either binds the refresh button.
   */
  override fun showImages(urls: List<String>?, reset: Boolean) {
    this.urls = urls
    if (urls != null && urls.isNotEmpty()) {
      if (reset) currentUri = Uri.parse(urls[0])
      // Rebound on every non-empty result; a null or empty list leaves the button as it was.
      findViewById<ImageView>(R.id.refreshIV).setOnClickListener { _ ->
        if (loading) {
          toast(R.string.loading)
        } else {
          this.urls!!.let {
            // 手动点击后换下一张
            if (it.size > 1) {
              loading = true
              // Example: for 3 URLs with currentUri at index 2, nextIndex is (2+1)%3 = 0, wrapping
              // to the start; a URI not in the list gives -1, so the next index is 0.
              val currentIndex = it.indexOf(currentUri.toString())
              val nextIndex = (currentIndex + 1) % it.size
              currentUri = Uri.parse(it[nextIndex])
              // Only fetches into the cache, keeping source data on disk; GlideListener then
              // clears loading and posts the event.
              Glide.with(this).load(currentUri)
                      .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                      .listener(glideListener)
                      .preload()
            }
          }
        }
      }
    }
  }

  override fun showDays(days: List<Long>) {
    val adapterBuilder = FragmentPagerItems.with(this)
    for (day in days) {
      // Each page gets an empty title and its day's millis under dayTime for EverydayFragment to
      // read.
      adapterBuilder.add("", EverydayFragment::class.java,
              Bundle().apply {
                putLong("dayTime", day)
              })
    }
    pagerAdapter = FragmentPagerItemAdapter(supportFragmentManager, adapterBuilder.create())
    findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
    // Opens on the last page, the latest day, since the presenter lists days oldest first.
    findViewById<ViewPager>(R.id.viewPager).currentItem = days.size - 1
    findViewById<ViewPager>(R.id.viewPager).setPageTransformer(true, ScalePageTransformer())
  }

  fun openImagePicker() {
    val openPhotoIntent = Intent(Intent.ACTION_GET_CONTENT)
    openPhotoIntent.type = "image/*"
    // Reuses the fragment's request code, which onActivityResult matches against.
    startActivityForResult(openPhotoIntent, EverydayFragment.pickImageRequestCode)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a successful pick that returns data changes the image.
    if (requestCode == EverydayFragment.pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
      toast(data.data.toString()) // 将选中的图片路径吐个司
      currentUri = data.data
      // The picked URI is posted as is, with no Glide preload and no cache entry.
      EventBus.getDefault().post(ImageLoadEvent(data.data))
    }
  }

}
