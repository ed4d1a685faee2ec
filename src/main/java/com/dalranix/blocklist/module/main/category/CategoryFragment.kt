/*
 * Shows categories as pages in a flip view, with one extra add page after them. The fragment keeps
 * its presenter, asks it to load in initViews, and the presenter calls back into showCategories,
 * which builds a fresh adapter on each call. A shared preference flag picks a first-launch path
 * that sets up the intro behaviour only once.
 */
package com.dalranix.blocklist.module.main.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.common.mvp.BaseFragment
import kotlinx.android.synthetic.main.fragment_flip_category_list.*
import se.emilsjolander.flipview.FlipView
import se.emilsjolander.flipview.OverFlipMode

class CategoryFragment : BaseFragment<CategoryContract.View, CategoryContract.Presenter>(), CategoryContract.View {
    private var adapter: FlipCategoryListAdapter? = null
    /**
     * Created with the fragment, so the same presenter instance outlives view recreation.
     */
    val mPresenter: CategoryContract.Presenter = CategoryPresenter()

    override fun createPresenter() = mPresenter

    companion object {
        fun newInstance() = CategoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_flip_category_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {

        mPresenter.loadCategories()

    }

    override fun showCategories(list: List<Category>) {
        // Copied into a mutable list so the add page can be appended without changing the caller's
        // list.
        val data = list.toMutableList()
        data.add(Category.generateAddItem())

        adapter = FlipCategoryListAdapter(context)
        flipView.overFlipMode = OverFlipMode.RUBBER_BAND
        flipView.adapter = adapter

        // The flag defaults to true and is cleared right after this branch, so only the first call
        // ever takes it.
        if (SharedPrefs.getBoolean("first_open_flip", true)) {
            // first launch: drop the intro page once the user flips past it
            flipView.setOnFlipListener(object : FlipView.OnFlipListener {
                override fun onFlippedToPage(view: FlipView?, position: Int, id: Long) {
                    if (adapter!!.items[position].type != FlipCategoryListAdapter.FlipData.splashType) {
                        adapter!!.removeFirstItem(0)
                        flipView.flipTo(0)
                        flipView.setOnFlipListener(null)
                    }
                }
            })
            adapter!!.setItems(data, true)
            // After 8.5 seconds the view hints at the next page; the safe call skips this if the
            // view is gone by then.
            flipView.postDelayed(
                    {
                        flipView?.peekNext(true)
                    },
                    8500)
            SharedPrefs.putBoolean("first_open_flip", false)
        } else {
            adapter!!.setItems(data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
