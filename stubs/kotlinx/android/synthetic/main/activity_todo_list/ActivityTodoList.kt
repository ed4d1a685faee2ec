// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout activity_todo_list.
package kotlinx.android.synthetic.main.activity_todo_list

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout
import android.widget.ImageView
import com.dalranix.blocklist.R
import com.github.clans.fab.FloatingActionButton
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read repeats findViewById, unlike Kotlin Android Extensions, which caches found views.
 */
val Activity.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)

val Activity.rootLayout get() = SyntheticViews.find<FrameLayout>(this, R.id.rootLayout)

val Activity.bgIV get() = SyntheticViews.find<ImageView>(this, R.id.bgIV)

val Activity.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)

val Activity.fab get() = SyntheticViews.find<FloatingActionButton>(this, R.id.fab)

