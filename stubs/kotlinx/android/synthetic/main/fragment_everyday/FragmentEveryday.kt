// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout fragment_everyday.
package kotlinx.android.synthetic.main.fragment_everyday

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalranix.blocklist.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read repeats findViewById on the fragment's view, unlike Kotlin Android Extensions, which
 * caches found views per fragment.
 */
val Fragment.rootView get() = SyntheticViews.find<FrameLayout>(this, R.id.rootView)

val Fragment.backIV get() = SyntheticViews.find<ImageView>(this, R.id.backIV)

val Fragment.yearTV get() = SyntheticViews.find<TextView>(this, R.id.yearTV)

val Fragment.monthTV get() = SyntheticViews.find<TextView>(this, R.id.monthTV)

val Fragment.dayTV get() = SyntheticViews.find<TextView>(this, R.id.dayTV)

val Fragment.useTimeTV get() = SyntheticViews.find<TextView>(this, R.id.useTimeTV)

val Fragment.signatureTV get() = SyntheticViews.find<TextView>(this, R.id.signatureTV)

val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)

val Fragment.emptyTV get() = SyntheticViews.find<TextView>(this, R.id.emptyTV)

