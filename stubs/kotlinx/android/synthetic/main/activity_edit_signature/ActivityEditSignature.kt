// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout activity_edit_signature.
package kotlinx.android.synthetic.main.activity_edit_signature

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import com.dalranix.blocklist.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.rootView get() = SyntheticViews.find<FrameLayout>(this, R.id.rootView)

val Activity.editText get() = SyntheticViews.find<EditText>(this, R.id.editText)

