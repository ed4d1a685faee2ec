package com.dalranix.blocklist.module.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.mikepenz.materialdrawer.a_2
import com.mikepenz.materialdrawer.b_2
import com.mikepenz.materialdrawer.c
import com.mikepenz.materialdrawer.model.a.a
import com.mikepenz.materialdrawer.model.h
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.base.BaseActivity
import com.dalranix.blocklist.common.util2.SharedPrefs
import com.dalranix.blocklist.common.util.replaceFragment
import com.dalranix.blocklist.module.history.HistoryActivity
import com.dalranix.blocklist.module.main.category.CategoryFragment
import com.dalranix.blocklist.module.main.todo.TodoFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private var drawer: c? = null
    private var headerResult: a_2? = null
    private var listFragment: CategoryFragment? = null
    private var blockFragment: TodoFragment? = null

    fun getDrawer(): c? = drawer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        openDrawer.setOnClickListener {
            // Opens the drawer only when it exists and is not already open.
            if (drawer != null && !drawer!!.d()) {
                drawer!!.b()
            }
        }

        headerResult = b_2()
                .a(this)
                .a(true)
                .a(R.drawable.header)
                .a(savedInstanceState)
                .a()

        drawer = com.mikepenz.materialdrawer.d().
                a(this).a(true).a(com.mikepenz.b.a())
                .a(headerResult!!)
                .a(
                        h().b(R.string.history).a(R.drawable.history).a(1L).c(R.color.Color_Black).d(false)
                )
                .a(object : c.a {
                    override fun a(view: View?, position: Int, drawerItem: a<*, *>?): Boolean {
                        if (drawerItem != null) {
                            var intent: Intent? = null
                            // Identifier 1 is the one given to the history item below.
                            if (drawerItem.d() == 1L) {
                                intent = Intent(this@MainActivity, HistoryActivity::class.java)
                            }
                            if (intent != null) {
                                // The launch is delayed 300 ms, presumably so the drawer can start
                                // closing first; returning false leaves the drawer to its default
                                // click handling.
                                Handler().postDelayed({ startActivity(intent) }, 300)
                            }
                        }
                        return false
                    }
                })
                .a(-1L).a(savedInstanceState).b(false).e()

        if (SharedPrefs.getInt("home_switch_fragment", 0) == 0) {
            if (listFragment == null) {
                listFragment = CategoryFragment.newInstance()
            }
            replaceFragment(this, R.id.container, listFragment)
            switchFragment.setImageResource(R.drawable.switch_list)
        } else {
            if (blockFragment == null) {
                blockFragment = TodoFragment.newInstance()
            }
            replaceFragment(this, R.id.container, blockFragment)
            switchFragment.setImageResource(R.drawable.switch_block)

        }

        switchFragment.setOnClickListener { toggleFragment() }

        loadBackground(bgIV)
    }

    // Flips between the two pages and stores the new choice, so the next launch opens on the page
    // last shown.
    fun toggleFragment() {
        if (SharedPrefs.getInt("home_switch_fragment", 0) == 0) {
            // Each fragment is created once and reused on later toggles within this activity
            // instance.
            if (blockFragment == null) {
                blockFragment = TodoFragment.newInstance()
            }
            replaceFragment(this, R.id.container, blockFragment)
            switchFragment.setImageResource(R.drawable.switch_block)
            SharedPrefs.putInt("home_switch_fragment", 1)
        } else {
            if (listFragment == null) {
                listFragment = CategoryFragment.newInstance()
            }
            replaceFragment(this, R.id.container, listFragment)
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
            outState = drawer!!.a(outState)
            outState = headerResult!!.a(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        //close the drawer first and if the drawer is closed close the activity
        if (drawer != null && drawer!!.d()) {
            drawer!!.c()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cached view lookups so they do not outlive this activity.
        clearFindViewByIdCache()
    }
}
