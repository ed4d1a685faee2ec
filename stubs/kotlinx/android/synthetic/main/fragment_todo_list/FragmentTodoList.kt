// Stands in for the Kotlin Android Extensions plugin: the view properties it generates for layout fragment_todo_list.
package kotlinx.android.synthetic.main.fragment_todo_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.dalranix.blocklist.R
import com.github.clans.fab.FloatingActionButton
import kotlinx.android.synthetic.SyntheticViews

val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)

val Fragment.fab get() = SyntheticViews.find<FloatingActionButton>(this, R.id.fab)

