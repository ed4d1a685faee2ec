/*
 * Turns a list of categories into pages for a BaseAdapter-backed view. The pages are an optional
 * splash page, then pages of up to four categories each laid out as a two-by-two grid, then one
 * settings page at the end. setItems builds the FlipData list and notifies observers. getView then
 * inflates or reuses one of three layouts chosen by each page's type, and bindCategoryColumn fills
 * the four grid cells. Each row view keeps its holder in its tag, so a recycled view is rebound
 * without repeating findViewById lookups.
 */
package com.dalranix.blocklist.module.main.category

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.clans.fab.FloatingActionButton
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.constant.TransitionKeys
import com.dalranix.blocklist.common.db.repository.ImageCacheRepository
import com.dalranix.blocklist.common.db.repository.impl.ImageCacheRepositoryImpl
import com.dalranix.blocklist.common.base.BaseActivity
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.category.TodoListActivity
import com.dalranix.blocklist.module.editcategory.EditCategoryActivity
import com.dalranix.blocklist.module.edittodo.EditTodoActivity
import com.dalranix.blocklist.module.history.HistoryActivity

class FlipCategoryListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Built once from the constructor context and used for all three page layouts.
     */
    private val inflater = LayoutInflater.from(context)

    private val imageCacheRepository: ImageCacheRepository = ImageCacheRepositoryImpl()

    /**
     * Replaced wholesale by setItems rather than cleared. Callers can read the list but can only
     * change it through setItems or removeFirstItem.
     */
    var items = mutableListOf<FlipData>()
        private set

    /**
     * Both colours are resolved once at construction. bindCategoryColumn reuses them for the cell
     * backgrounds, text and icon tints.
     */
    private val whiteColor = ContextCompat.getColor(context, R.color.colorWhite)
    private val blackColor = ContextCompat.getColor(context, R.color.colorBlack)

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Returns the position itself, not the FlipData at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Uses an image URL only when the context is a BaseActivity and getImageUrl returns a
     * non-empty string. Otherwise, or for a non-BaseActivity context, the bundled drawable is
     * loaded directly at immediate priority. In the URL case, the same drawable is the placeholder
     * while the remote image loads.
     */
    private fun loadBackground(view: ImageView) {
        val baseActivity = context as? BaseActivity
        val imageUrl = baseActivity?.getImageUrl()
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(imageUrl)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.bg_history_2)
                .into(view)
        } else {
            Glide.with(context)
                .load(R.drawable.bg_history_2)
                .crossFade()
                .priority(Priority.IMMEDIATE)
                .into(view)
        }
    }

    /**
     * Uses the raw position, while getView indexes with position modulo size. The two agree for
     * any position below getCount.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Must cover every FlipData type value. The three constants are 0, 1 and 2, so each fits below
     * this count as the adapter contract requires.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // For an in-range position the modulo leaves the index unchanged. For example, position 2
        // of 5 items stays 2.
        val item = items[position % items.size]
        val type = getItemViewType(position)
        var view = convertView
        if (type == FlipData.normalType) {
            val holder: NormalViewHolder
            if (view == null) {
                // Holders are created only when no convertView is supplied. A recycled view of
                // this type already carries its NormalViewHolder in its tag.
                view = inflater.inflate(R.layout.item_flip_normal, null)

                val topLeft = ViewHolderCategory(rootView = view.findViewById(R.id.topLeft))
                val topRight = ViewHolderCategory(rootView = view.findViewById(R.id.topRight))
                val bottomLeft = ViewHolderCategory(rootView = view.findViewById(R.id.bottomLeft))
                val bottomRight = ViewHolderCategory(rootView = view.findViewById(R.id.bottomRight))

                val fab = view.findViewById<FloatingActionButton>(R.id.fab)

                val bgIV = view.findViewById<ImageView>(R.id.bgIV)

                holder = NormalViewHolder(
                    fab = fab,
                    bgIV = bgIV,
                    viewHolderTopLeft = topLeft,
                    viewHolderTopRight = topRight,
                    viewHolderBottomLeft = bottomLeft,
                    viewHolderBottomRight = bottomRight
                )
                // The listener does not depend on position, so setting it once at creation is
                // enough for every later rebind of this view.
                holder.fab.setOnClickListener { EditTodoActivity.start(context) }
                view.tag = holder
            } else {
                holder = view.tag as NormalViewHolder
            }

            loadBackground(holder.bgIV)

            // The hint animation plays only once while the stored flag stays false. It needs a
            // normal page at position 0, which happens when setItems ran without a splash page or
            // after removeFirstItem dropped the splash.
            if (position == 0 && SharedPrefs.getBoolean("first_open_flip_normal", true)) {
                holder.fab.postDelayed(
                    {
                        YoYo.with(Techniques.RubberBand)
                            .duration(1000)
                            .playOn(holder.fab)
                    },
                    500
                )
                SharedPrefs.putBoolean("first_open_flip_normal", false)
            }

            // Every page has four cells. getOrNull passes null for missing entries, so a last page
            // holding one category gets three null cells.
            val list = item.list
            bindCategoryColumn(holder.viewHolderTopLeft, list?.getOrNull(0), 0)
            bindCategoryColumn(holder.viewHolderTopRight, list?.getOrNull(1), 1)
            bindCategoryColumn(holder.viewHolderBottomLeft, list?.getOrNull(2), 2)
            bindCategoryColumn(holder.viewHolderBottomRight, list?.getOrNull(3), 3)
        } else if (type == FlipData.splashType) {
            val holder: SplashViewHolder
            if (view == null) {
                view = inflater.inflate(R.layout.item_flip_splash, null)

                val topLeftIV = view.findViewById<ImageView>(R.id.topLeftIV)
                val topRightIV = view.findViewById<ImageView>(R.id.topRightIV)
                val bottomLeftIV = view.findViewById<ImageView>(R.id.bottomLeftIV)
                val bottomRightIV = view.findViewById<ImageView>(R.id.bottomRightIV)

                holder = SplashViewHolder(
                    appNameTV = view.findViewById<ShimmerTextView>(R.id.appNameTV),
                    topLeft = topLeftIV,
                    topRight = topRightIV,
                    bottomLeft = bottomLeftIV,
                    bottomRight = bottomRightIV
                )
                view.tag = holder
            } else {
                holder = view.tag as SplashViewHolder
            }
            //开屏动画
            holder.appNameTV.visibility = View.GONE
            holder.topLeft.visibility = View.GONE
            holder.topRight.visibility = View.GONE
            holder.bottomLeft.visibility = View.GONE
            holder.bottomRight.visibility = View.GONE
            // Each step starts in the previous step's onEnd. Tracing the chain from the 500 ms
            // delay through the durations 400, 800, 300, 800, 300, 800, 300, 800 and 500, the app
            // name finishes fading in at 5500 ms. Its shimmer then runs until it is cancelled 2000
            // ms later, at 7500 ms.
            holder.topLeft.postDelayed(
                {
                    holder.topLeft.visibility = View.VISIBLE
                    YoYo.with(Techniques.FadeIn).duration(400).onEnd {
                        YoYo.with(Techniques.Shake).duration(800).onEnd {
                            holder.topRight.visibility = View.VISIBLE
                            YoYo.with(Techniques.FadeIn)
                                .duration(300).onEnd {
                                    YoYo.with(Techniques.Bounce).duration(800).onEnd {
                                        holder.bottomLeft.visibility = View.VISIBLE
                                        YoYo.with(Techniques.FadeIn).duration(300).onEnd {
                                            YoYo.with(Techniques.Swing).duration(800).onEnd {
                                                holder.bottomRight.visibility = View.VISIBLE
                                                YoYo.with(Techniques.FadeIn).duration(300).onEnd {
                                                    YoYo.with(Techniques.RubberBand).duration(800).onEnd {
                                                        holder.appNameTV.visibility = View.VISIBLE
                                                        YoYo.with(Techniques.FadeIn).duration(500).onEnd {
                                                            val shimmer = Shimmer()
                                                            shimmer.start(holder.appNameTV)
                                                            holder.appNameTV.postDelayed({ shimmer.cancel() }, 2000)
                                                        }.playOn(holder.appNameTV)
                                                    }.playOn(holder.bottomRight)
                                                }.playOn(holder.bottomRight)
                                            }.playOn(holder.bottomLeft)
                                        }.playOn(holder.bottomLeft)
                                    }.playOn(holder.topRight)
                                }.playOn(holder.topRight)
                        }.playOn(holder.topLeft)
                    }.playOn(holder.topLeft)
                },
                500
            )
        } else if (type == FlipData.settingsType) {
            val holder: SettingsViewHolder
            if (view == null) {
                view = inflater.inflate(R.layout.item_flip_settings, null)

                val historyTV = view.findViewById<TextView>(R.id.historyTV)
                val bgIV = view.findViewById<ImageView>(R.id.bgIV)

                holder = SettingsViewHolder(
                    historyTV = historyTV,
                    bgIV = bgIV
                )
                view.tag = holder
            } else {
                holder = view.tag as SettingsViewHolder
            }

            // Settings pages use the same background source as normal pages.
            loadBackground(holder.bgIV)

            // Set on every bind. This replaces any earlier listener on the same TextView, so a
            // recycled view never opens more than one screen per click.
            holder.historyTV.setOnClickListener { HistoryActivity.start(context) }
        }

        // Each of the three type branches assigns view when convertView is null. The assertion
        // therefore holds for the declared types.
        return view!!
    }

    private fun bindCategoryColumn(holder: ViewHolderCategory, category: Category?, column: Int) {
        when (column) {
            0, 3 -> {
                holder.rootView.setBackgroundColor(blackColor)
                // mutate() keeps the alpha change on this view's own drawable instead of on
                // drawable state it might share.
                holder.rootView.background.mutate().alpha = 128

                holder.contentTV.setTextColor(whiteColor)
                holder.nameTV.setTextColor(whiteColor)
                holder.addIV.setColorFilter(whiteColor, PorterDuff.Mode.SRC_ATOP)

                category?.currentTheme = TransitionKeys.modeNone
            }
            1, 2 -> {
                holder.rootView.setBackgroundColor(whiteColor)
                holder.rootView.background.mutate().alpha = 128

                holder.contentTV.setTextColor(blackColor)
                holder.nameTV.setTextColor(blackColor)
                holder.addIV.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP)

                category?.currentTheme = TransitionKeys.modeReveal
            }
        }
        // A null category is an empty slot on a partial last page. Both the add icon and the
        // content are hidden, leaving only the tinted background, and a recycled cell's listener
        // is dropped.
        if (category == null) {
            holder.addIV.visibility = View.GONE
            holder.categoryLL.visibility = View.GONE
            holder.rootView.setOnClickListener(null)
        } else {
            when (category.itemType) {
                // a category with its todos
                0 -> {
                    holder.addIV.visibility = View.GONE
                    holder.categoryLL.visibility = View.VISIBLE
                    holder.contentTV.text = category.todoList.joinToString(separator = "\n\n") { it.content.trim() }
                    holder.nameTV.text = category.name
                    holder.rootView.setOnClickListener {
                        TodoListActivity.start(category, context as Activity)
                    }
                }
                // the "add category" cell
                1 -> {
                    holder.addIV.visibility = View.VISIBLE
                    holder.categoryLL.visibility = View.GONE
                    // Passes the clicked cell's centre in its parent's coordinates. For example,
                    // left 100 and right 300 give x = 200. The centre is computed at click time,
                    // so it reflects the laid-out position.
                    holder.rootView.setOnClickListener {
                        EditCategoryActivity.start(
                            context as Activity,
                            (it.left + it.right) / 2,
                            (it.top + it.bottom) / 2,
                            navigateToNew = true
                        )
                    }
                }
            }
        }
    }

    /**
     * 每四个填充成一页
     */
    fun setItems(list: List<Category>, showSplash: Boolean = false) {
        // A new list is assigned rather than the old one being cleared. Any list obtained earlier
        // from items keeps its old contents.
        items = mutableListOf()
        if (showSplash) {
            items.add(FlipData(null, FlipData.splashType))
        }
        // groupBy keeps keys in first-seen order, so pages stay in category order. For example, 9
        // categories give the groups [0-3], [4-7] and [8], which become three normal pages. An
        // empty list adds no normal pages, leaving only the splash page (if requested) and the
        // settings page.
        items.addAll(list.withIndex()
            .groupBy { it.index / 4 }
            .map { entry -> entry.value.map { it.value } }
            .map { FlipData(it, FlipData.normalType) })
        // The settings page is always last, after all category pages.
        items.add(FlipData(null, FlipData.settingsType))
        notifyDataSetChanged()
    }

    /**
     * Always removes index 0, whatever position is passed. When setItems ran with showSplash, that
     * index holds the splash page. On an empty list removeAt throws.
     */
    fun removeFirstItem(position: Int) {
        items.removeAt(0)
        notifyDataSetChanged()
    }

    /**
     * list is null for splash and settings pages. For normal pages it holds one to four categories
     * in grid order.
     */
    data class FlipData(
        val list: List<Category>?,
        val type: Int
    ) {
        /**
         * The public getters expose the private type constants. getItemViewType and
         * getViewTypeCount rely on these values staying within 0 to 2.
         */
        companion object {
            private const val TYPE_SPLASH = 0
            private const val TYPE_NORMAL = 1
            private const val TYPE_SETTINGS = 2

            val splashType: Int get() = TYPE_SPLASH

            val normalType: Int get() = TYPE_NORMAL

            val settingsType: Int get() = TYPE_SETTINGS
        }
    }

    /**
     * The four corner holders map to bindCategoryColumn's column indices 0 to 3 in reading order.
     */
    data class NormalViewHolder(
        val fab: FloatingActionButton,
        val bgIV: ImageView,
        val viewHolderTopLeft: ViewHolderCategory,
        val viewHolderTopRight: ViewHolderCategory,
        val viewHolderBottomLeft: ViewHolderCategory,
        val viewHolderBottomRight: ViewHolderCategory
    )

    data class SplashViewHolder(
        val appNameTV: ShimmerTextView,
        val topLeft: ImageView,
        val topRight: ImageView,
        val bottomLeft: ImageView,
        val bottomRight: ImageView
    )

    data class SettingsViewHolder(
        val historyTV: TextView,
        val bgIV: ImageView
    )

    /**
     * The four child views are looked up once when the holder is built. Each corner container in
     * item_flip_normal must contain all four ids, or the non-null view properties fail at
     * construction.
     */
    data class ViewHolderCategory(
        val rootView: ViewGroup
    ) {
        val contentTV: TextView = rootView.findViewById(R.id.categoryTodoContentTV)
        val nameTV: TextView = rootView.findViewById(R.id.categoryNameTV)
        val addIV: ImageView = rootView.findViewById(R.id.addIV)
        val categoryLL: ViewGroup = rootView.findViewById(R.id.categoryLL)
    }
}
