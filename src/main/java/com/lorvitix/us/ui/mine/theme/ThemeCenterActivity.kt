/*
 * Theme center screen with two tabs over a ViewPager2: a recommended-themes page at position 0 and
 * a my-themes page at position 1. Swiping is turned off, so pages change only through the two
 * header TextViews, which set currentItem. Both tab clicks and page changes call
 * changeConstrainSet. That method marks the chosen tab as selected and re-anchors a small
 * indicator view under it inside the container's ConstraintLayout. Page index and tab id are
 * paired by hand: 0 goes with commendThemeTv, and any other index goes with myThemeTv.
 */
package com.lorvitix.us.ui.mine.theme

import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.ui.mine.theme.my_theme.MyThemeFragment
import com.lorvitix.us.ui.mine.theme.recommend_theme.RecommendThemeFragment
import com.lorvitix.us.utils.extension.getDimen

class ThemeCenterActivity : BaseActivity<ThemeCenterViewModel>(
    R.layout.activity_theme_center,
    ThemeCenterViewModel::class.java
) {

    /**
     * Created lazily once. The list order fixes the page positions, and the adapter returns these
     * same instances.
     */
    val fragmentList: List<BaseFragment<out BaseViewModel>> by lazy {
        listOf(
            RecommendThemeFragment.newInstance(),
            MyThemeFragment.newInstance()
        )
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)

        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_theme_center)
    }

    override fun initView() {
        findViewById<ViewPager2>(R.id.contentViewPager).apply {
            // With two pages, a limit of 2 keeps the page that is not shown alive next to the
            // current one.
            offscreenPageLimit = fragmentList.size
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // The user cannot swipe between pages; only the tab clicks move the pager.
            isUserInputEnabled = false
            adapter = object : FragmentStateAdapter(this@ThemeCenterActivity) {
                override fun getItemCount(): Int {
                    return fragmentList.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragmentList[position]
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Index 0 maps to the recommended tab; every other index maps to the my-themes
                    // tab.
                    if (position == 0) {
                        changeConstrainSet(R.id.commendThemeTv)
                    } else {
                        changeConstrainSet(R.id.myThemeTv)
                    }
                }
            })
        }

        // Setting currentItem to a different page also fires onPageSelected, which calls
        // changeConstrainSet again with the same tab.
        findViewById<TextView>(R.id.commendThemeTv).onClick {
            changeConstrainSet(R.id.commendThemeTv)
            findViewById<ViewPager2>(R.id.contentViewPager).currentItem = 0
        }

        findViewById<TextView>(R.id.myThemeTv).onClick {
            changeConstrainSet(R.id.myThemeTv)
            findViewById<ViewPager2>(R.id.contentViewPager).currentItem = 1
        }
    }

    private fun changeConstrainSet(@IdRes idRes: Int) {
        ConstraintSet().apply {
            // Cloning the container's current constraints leaves every other view where it is;
            // only the indicator gets new constraints.
            clone(findViewById<ConstraintLayout>(R.id.theme_content_container))
            // clear drops all of the indicator's constraints, including its size, so width and
            // height must be set again below.
            clear(R.id.themeIndicator)
            findViewById<TextView>(R.id.commendThemeTv).isSelected = idRes == R.id.commendThemeTv
            findViewById<TextView>(R.id.myThemeTv).isSelected = idRes == R.id.myThemeTv
            // The indicator is 13dp wide and 3dp tall.
            constrainWidth(
                R.id.themeIndicator,
                getDimen(R.dimen.dp_13).toInt()
            )
            constrainHeight(
                R.id.themeIndicator,
                getDimen(R.dimen.dp_3).toInt()
            )
            // Top to the tab's bottom and bottom to the divider's top hold it between the tab and
            // the line. Left and right to the tab's edges center it under that tab.
            connect(R.id.themeIndicator, ConstraintSet.TOP, idRes, ConstraintSet.BOTTOM)
            connect(R.id.themeIndicator, ConstraintSet.LEFT, idRes, ConstraintSet.LEFT)
            connect(R.id.themeIndicator, ConstraintSet.RIGHT, idRes, ConstraintSet.RIGHT)
            connect(
                R.id.themeIndicator,
                ConstraintSet.BOTTOM,
                R.id.divide_line,
                ConstraintSet.TOP
            )
            applyTo(findViewById<ConstraintLayout>(R.id.theme_content_container))
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.theme_content_container))
        }
    }
}
