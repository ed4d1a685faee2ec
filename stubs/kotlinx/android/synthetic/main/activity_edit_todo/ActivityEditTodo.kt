// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout activity_edit_todo.
package kotlinx.android.synthetic.main.activity_edit_todo

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dalranix.blocklist.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById anew, unlike the Kotlin Android Extensions plugin, which caches the
 * views it finds.
 */
val Activity.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)

val Activity.rootView get() = SyntheticViews.find<FrameLayout>(this, R.id.rootView)

val Activity.bgIV get() = SyntheticViews.find<ImageView>(this, R.id.bgIV)

val Activity.editTodoET get() = SyntheticViews.find<EditText>(this, R.id.editTodoET)

val Activity.operCategoryLL get() = SyntheticViews.find<LinearLayout>(this, R.id.operCategoryLL)

val Activity.spinnerNav get() = SyntheticViews.find<Spinner>(this, R.id.spinnerNav)

val Activity.newCategoryLL get() = SyntheticViews.find<LinearLayout>(this, R.id.newCategoryLL)

