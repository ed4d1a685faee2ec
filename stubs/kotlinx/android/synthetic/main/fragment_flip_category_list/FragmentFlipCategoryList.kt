// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout fragment_flip_category_list.
package kotlinx.android.synthetic.main.fragment_flip_category_list

import android.support.v4.app.Fragment
import com.dalranix.blocklist.R
import kotlinx.android.synthetic.SyntheticViews
import se.emilsjolander.flipview.FlipView

val Fragment.flipView get() = SyntheticViews.find<FlipView>(this, R.id.flipView)

