/*
 * Shows theme categories as tabs, each backed by its own item fragment in a ViewPager2. initView
 * asks the view model to load the categories. initObservable listens on the LiveData stored under
 * requestThemeCategoryKey. Each posted list is assigned to themeCategory, whose private setter
 * builds one fragment per category, binds the tab layout and only then stores the list.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.flyco.tablayout.setViewPagerWithFragment
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.theme.ThemeCategoryBean
import com.lorvitix.us.ui.mine.theme.recommend_theme.item_fragment.RecommendThemeItemFragment
import kotlinx.android.synthetic.main.fragment_recommend_theme.*

class RecommendThemeFragment : BaseFragment<RecommendThemeViewModel>(R.layout.fragment_recommend_theme, RecommendThemeViewModel::class.java) {
    private var themeCategory: MutableList<ThemeCategoryBean>? = null
        // Assigning null does nothing because of the safe call, so the old list and the current
        // tabs stay in place.
        private set(value) {
            value?.run {
                val fragmentList = arrayListOf<Fragment>()

                val allCategory = getString(R.string.inventory_all)
                val allData = ThemeCategoryBean(0, allCategory)
                // The observer hands over a copy, so the posted LiveData value keeps no "all" entry.
                // The entry with id 0 becomes the first tab.
                value.add(0, allData)

                // Fragments are created in list order, so the "all" entry gets category id "0" and
                // the server categories follow with their own ids.
                value.forEach {
                    fragmentList.add(
                        RecommendThemeItemFragment.newInstance(it.id.toString())
                    )
                }

                // Titles and fragments come from the same ordered list, so tab i always opens
                // fragment i.
                slidingClassicTabLayout.setViewPagerWithFragment(
                    this@RecommendThemeFragment, recommendThemeViewPager2, value.map { it.name }.toTypedArray(), fragmentList
                )

                // The field is written only after the pager is bound, so it holds the list
                // including the prepended "all" entry.
                field = value
            }
        }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<MutableList<ThemeCategoryBean>>(
                requestThemeCategoryKey
            ).observe(
                this@RecommendThemeFragment, Observer {
                    // Each value runs the setter on a copy, which prepends "all" once and rebinds
                    // the whole pager.
                    themeCategory = it.toMutableList()
                }
            )
        }
    }

    override fun initView() {
        viewModel?.requestThemeCategory()
    }

    companion object {
        fun newInstance() = RecommendThemeFragment()
    }
}
