/*
 * Builds the photo tab's pager from the doll category list. lazyInitData asks the view model for
 * the categories, and the observer in initObservable turns each category into a tab title and a
 * PhotoListFragment page for its id. Titles and pages are mapped from the same list in the same
 * order, so tab i always shows category i.
 */
package com.lorvitix.us.ui.photo

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.setViewPagerWithFragment
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.photo.DollCategoryBean
import com.lorvitix.us.ui.photo.photo_list.PhotoListFragment

/**
 * Photo tab: one page of doll zones (PhotoListFragment) per doll category, under a tab strip.
 */
class PhotoFragment : BaseFragment<PhotoViewModel>(R.layout.fragment_photo, PhotoViewModel::class.java) {

    override fun initObservable() {
        viewModel?.run {
            // This is observed with viewLifecycleOwner, so a new view still receives the last
            // posted list, and every delivery rebuilds all tabs and pages.
            getMutableLiveData<MutableList<DollCategoryBean>>(requestDollCategoryKey).observe(viewLifecycleOwner) { list ->
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPagerWithFragment(
                    this@PhotoFragment,
                    requireView().findViewById<ViewPager2>(R.id.viewPager),
                    list.map { it.name }.toTypedArray(),
                    list.mapTo(ArrayList<Fragment>()) { PhotoListFragment.newInstance(it.id) }
                )
            }
        }
    }

    override fun lazyInitData() {
        viewModel?.requestDollCategory()
    }
}
