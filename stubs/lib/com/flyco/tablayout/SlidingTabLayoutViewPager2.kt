// Stand-in for the ViewPager2 member of flyco's SlidingTabLayout that the served
// io.github.h07000223:flycoTabLayout:3.0.0 lacks (it takes a ViewPager only): only the member this app calls.
package com.flyco.tablayout

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import java.util.WeakHashMap

private val boundCallbacks = WeakHashMap<ViewPager2, ViewPager2.OnPageChangeCallback>()

/**
 * Shows [fragments] in [viewPager2] (pages owned by [fragment]) with [titles] as tabs. The tab layout
 * only drives a ViewPager, so an unattached one with a page per title stands between the two:
 * a tab tap selects the page, a swipe moves the indicator. Calling it again replaces the pages.
 */
fun SlidingTabLayout.setViewPagerWithFragment(
    fragment: Fragment,
    viewPager2: ViewPager2,
    titles: Array<String>,
    fragments: ArrayList<Fragment>,
) {
    viewPager2.adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount() = fragments.size
        override fun createFragment(position: Int) = fragments[position]
    }
    val bridge = ViewPager(context)
    bridge.adapter = object : PagerAdapter() {
        override fun getCount() = titles.size
        override fun isViewFromObject(view: View, item: Any) = view === item
    }
    bridge.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (viewPager2.currentItem != position) viewPager2.currentItem = position
        }
    })
    setViewPager(bridge, titles)
    val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
            this@setViewPagerWithFragment.onPageScrolled(position, positionOffset, positionOffsetPixels)

        override fun onPageSelected(position: Int) {
            if (bridge.currentItem != position) bridge.currentItem = position
        }
    }
    boundCallbacks.put(viewPager2, callback)?.let { viewPager2.unregisterOnPageChangeCallback(it) }
    viewPager2.registerOnPageChangeCallback(callback)
}
