package com.dalranix.blocklist.module.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.base.BaseActivity
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.common.extension.replaceFragment
import com.dalranix.blocklist.module.history.HistoryActivity
import com.dalranix.blocklist.module.main.category.CategoryFragment
import com.dalranix.blocklist.module.main.todo.TodoFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Null until onCreate builds it; every use in this class checks for null first.
    private var drawer: Drawer? = null
    private var headerResult: AccountHeader? = null
    // Both fragments are created lazily on first display and kept, so toggling back reuses the
    // same instance.
    private var categoryFragment: CategoryFragment? = null
    private var todoFragment: TodoFragment? = null

    fun getDrawer(): Drawer? = drawer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        openDrawer.setOnClickListener {
            // Opens the drawer only when it exists and is not already open.
            if (drawer != null && !drawer!!.isDrawerOpen) {
                drawer!!.openDrawer()
            }
        }

        // withSavedInstance lets the header, and below the drawer, restore the state written in
        // onSaveInstanceState.
        headerResult = AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.drawable.header)
                .withSavedInstance(savedInstanceState)
                .build()

        // A single History item with identifier 1 that is not selectable; -1 as the selected item
        // leaves nothing highlighted at start.
        drawer = DrawerBuilder().
                withActivity(this).withHasStableIds(true).withItemAnimator(AlphaCrossFadeAnimator())
                .withAccountHeader(headerResult!!)
                .addDrawerItems(
                        PrimaryDrawerItem().withName(R.string.history).withIcon(R.drawable.history).withIdentifier(1L).withTextColorRes(R.color.Color_Black).withSelectable(false)
                )
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>?): Boolean {
                        if (drawerItem != null) {
                            var intent: Intent? = null
                            // Only identifier 1 maps to a screen; any other item leaves intent
                            // null and nothing is started.
                            if (drawerItem.identifier == 1L) {
                                intent = Intent(this@MainActivity, HistoryActivity::class.java)
                            }
                            if (intent != null) {
                                // History is started 300 ms after the click instead of at once.
                                Handler().postDelayed({ startActivity(intent) }, 300)
                            }
                        }
                        // Returning false leaves the click unconsumed, so the drawer library's own
                        // default handling still runs.
                        return false
                    }
                })
                .withSelectedItem(-1L).withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(false).build()

        if (SharedPrefs.getInt("home_switch_fragment", 0) == 0) {
            if (categoryFragment == null) {
                categoryFragment = CategoryFragment.newInstance()
            }
            replaceFragment(R.id.container, categoryFragment)
            switchFragment.setImageResource(R.drawable.switch_list)
        } else {
            if (todoFragment == null) {
                todoFragment = TodoFragment.newInstance()
            }
            replaceFragment(R.id.container, todoFragment)
            switchFragment.setImageResource(R.drawable.switch_block)

        }

        switchFragment.setOnClickListener { toggleFragment() }

        loadBackground(bgIV)
    }

    fun toggleFragment() {
        if (SharedPrefs.getInt("home_switch_fragment", 0) == 0) {
            if (todoFragment == null) {
                todoFragment = TodoFragment.newInstance()
            }
            replaceFragment(R.id.container, todoFragment)
            switchFragment.setImageResource(R.drawable.switch_block)
            SharedPrefs.putInt("home_switch_fragment", 1)
        } else {
            if (categoryFragment == null) {
                categoryFragment = CategoryFragment.newInstance()
            }
            replaceFragment(R.id.container, categoryFragment)
            switchFragment.setImageResource(R.drawable.switch_list)
            SharedPrefs.putInt("home_switch_fragment", 0)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        var outState = outState
        //add the values which need to be saved from the drawer to the bundle
        if (drawer != null && headerResult != null) {
            // Each saveInstanceState adds its state to the bundle and returns it, and the result
            // is passed to super so it is kept for the next onCreate.
            outState = drawer!!.saveInstanceState(outState)
            outState = headerResult!!.saveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        //close the drawer first and if the drawer is closed close the activity
        if (drawer != null && drawer!!.isDrawerOpen) {
            drawer!!.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cached synthetic view lookups held for this activity.
        clearFindViewByIdCache()
    }
}
