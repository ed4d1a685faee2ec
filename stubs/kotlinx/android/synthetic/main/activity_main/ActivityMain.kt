// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dalranix.blocklist.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.openDrawer get() = SyntheticViews.find<TextView>(this, R.id.openDrawer)

val Activity.switchFragment get() = SyntheticViews.find<ImageView>(this, R.id.switchFragment)

val Activity.bgIV get() = SyntheticViews.find<ImageView>(this, R.id.bgIV)

/** These properties keep no cache of the views they find, so there is nothing to clear. */
fun Activity.clearFindViewByIdCache() {
}
