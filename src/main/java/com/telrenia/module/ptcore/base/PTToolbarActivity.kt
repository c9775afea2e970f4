/*
 * Gives activities an optional slide-in navigation list and a custom action bar title. addSideNav
 * sets a hamburger icon and hands off to addDrawer, which fills the given FrameLayout with a
 * ListView and parks it off the left edge of the screen. The home button then slides the container
 * in and out through onOptionsItemSelected. Picking a row reports its index to
 * sideNavOptionSelected and slides the list away. drawerContainer and drawerOpen are the state
 * these paths share, and addDrawer needs the layout with resContainer already set, since it uses
 * findViewById.
 */
package com.telrenia.module.ptcore.base

import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.telrenia.module.ptcore.R
import java.util.Collections

open class PTToolbarActivity : PTBaseActivity() {
    /**
     * Set by addDrawer and null until then; while it is null the home button falls back to
     * onBackPressed.
     */
    private var drawerContainer: FrameLayout? = null
    /**
     * True while the list is slid in; it decides which way the next home tap animates and which
     * icon shows.
     */
    private var drawerOpen = false

    /** will add a list of the given items as a navigation side drawer
     *
     * @param [resContainer] - the id of the FrameLayout the ListView is being added to
     * @param [values] - the list of items to be used
     * @param [bgColor] - the background color for the list
     * @param [fgColor] - not used
     * @param [drawerType] - not used
     */
    fun addDrawer(resContainer: Int, values: Array<String>, bgColor: Int,
                                fgColor: Int, drawerType: Int) {
        drawerContainer = findViewById(resContainer)
        val listView = ListView(this)
        listView.setBackgroundColor(bgColor)
        val items = ArrayList<String>()
        Collections.addAll(items, *values)
        val arrayAdapter = ArrayAdapter(this,
                android.R.layout.simple_list_item_1, items)
        listView.adapter = arrayAdapter
        listView.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Subclasses get the tapped row's index, then the drawer always closes with a 300
                // ms slide from 0 to minus its own width, and the closed hamburger icon comes
                // back.
                sideNavOptionSelected(position)
                drawerOpen = false
                val actionBar = supportActionBar
                actionBar!!.setHomeAsUpIndicator(R.drawable.hamburger)
                val animator = ObjectAnimator.ofFloat(drawerContainer, View.TRANSLATION_X, 0f,
                        -drawerContainer!!.width.toFloat())
                animator.duration = 300
                animator.start()
            }
        }
        drawerContainer!!.addView(listView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // A 1 ms animation of X to minus the screen width moves the container off screen at once,
        // so the drawer starts closed; on a 1080-pixel-wide display it lands at x = -1080.
        val animator = ObjectAnimator.ofFloat(drawerContainer, View.X, (-width).toFloat())
        animator.duration = 1
        animator.start()
    }

    fun addSideNav(contentViewID: Int, values: Array<String>, bgColor: Int,
                                 fgColor: Int) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.hamburger)
        }
        addDrawer(contentViewID, values, bgColor, fgColor, 1)
    }

    /**
     * Receives the zero-based row index after a tap; it is empty here, so subclasses override it
     * to react.
     */
    open fun sideNavOptionSelected(position: Int) {
    }

    fun configureNavBar(title: String, bgColor: Int) {
        val actionBar = supportActionBar
        val actionBarLayout: View = layoutInflater.inflate(R.layout.actionbarlayout,
                null)
        val layout = ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)
        actionBar!!.setBackgroundDrawable(ColorDrawable(bgColor))
        actionBarLayout.setBackgroundColor(bgColor)

        //set the text to the actionbarLayout
        val textView = actionBarLayout.findViewById<View>(R.id.actionbar_textview) as TextView
        textView.text = title

        //set the view and layout to the actionBar
        actionBar.setCustomView(actionBarLayout, layout)
        actionBar.setDisplayShowCustomEnabled(true)
        // The custom view replaces the built-in title, and home-as-up shows the home button that
        // onOptionsItemSelected handles.
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.show()
    }

    fun configureNoNavBar() {
        val actionBar = supportActionBar
        // Does nothing when the theme gives no action bar.
        actionBar?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home button is handled here; every other item goes to the superclass.
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        if (drawerContainer == null) {
            onBackPressed()
        } else {
            val actionBar = supportActionBar
            // A closed drawer slides in from minus the container width to 0 and shows the open
            // icon; an open one slides back out. With a 300-pixel-wide container, opening animates
            // translationX from -300 to 0.
            if (!drawerOpen) {
                val animator = ObjectAnimator.ofFloat(drawerContainer,View.TRANSLATION_X,
                                -drawerContainer!!.width.toFloat(), 0f)
                animator.duration = 300
                animator.start()
                actionBar!!.setHomeAsUpIndicator(R.drawable.openhamburger)
                drawerOpen = true
            } else {
                val animator = ObjectAnimator.ofFloat(drawerContainer, View.TRANSLATION_X, 0f,
                        -drawerContainer!!.width.toFloat())
                animator.duration = 300
                animator.start()
                actionBar!!.setHomeAsUpIndicator(R.drawable.hamburger)
                drawerOpen = false
            }
        }
        // Home is reported as consumed whether it went back or toggled the drawer.
        return true
    }
}
