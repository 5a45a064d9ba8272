/*
 * Shows one category's themes in a two-column grid, with pull-to-refresh and load-more paging.
 * initView triggers the first load and wires the refresh. The observer on requestThemeListKey
 * either replaces the list for page 1 or appends later pages, and it sets the load-more state.
 * Tapping a card opens the detail screen. The list is rebound whenever a theme-change event
 * arrives or the page becomes visible, so the current-theme badge stays accurate.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme.item_fragment

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.theme.ThemeBean
import com.lorvitix.us.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.item_decoration.GridSplitItemDecoration
import kotlinx.android.synthetic.main.recommend_theme_item_fragment.*

class RecommendThemeItemFragment : BaseFragment<RecommendThemeItemViewModel>(R.layout.recommend_theme_item_fragment, RecommendThemeItemViewModel::class.java) {

    // Category id written by newInstance. It falls back to an empty string if there are no
    // arguments, and "0" stands for the "all" tab.
    val id: String by lazy { arguments?.getString("id") ?: "" }

    private val recommendAdapter: RecommendThemeAdapter by lazy {
        RecommendThemeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                activity?.run {
                    // Passes the tapped theme's id as "themeId", read from the adapter's data at
                    // the clicked position.
                    startActivity(Intent(this, ThemeDetailActivity::class.java).putExtras("themeId" to data[position].id))
                }

            }

            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            loadMoreModule?.setOnLoadMoreListener {
                // Load-more passes only the id, while the first load and pull-to-refresh also pass
                // true.
                viewModel?.requestThemeList(id)
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<ThemeBean>>(
                requestThemeListKey
            ).observe(
                this@RecommendThemeItemFragment, Observer {
                    // A null page stops the refresh as unsuccessful, marks load-more as failed and
                    // skips the list update.
                    it ?: run {
                        refreshThemeLayout.finishRefresh(false)
                        recommendAdapter.loadMoreModule?.loadMoreFail()
                        return@Observer
                    }

                    // Page 1 replaces the data and ends the refresh. Later pages append, and
                    // load-more ends once page reaches totalPageNo. For example, page 3 of 3 calls
                    // loadMoreEnd, while page 2 of 3 calls loadMoreComplete.
                    if (it.page == 1) {
                        recommendAdapter.setNewData(it.array)
                        refreshThemeLayout.finishRefresh()
                    } else {
                        recommendAdapter.addData(it.array)
                        if (it.page >= it.totalPageNo) {
                            recommendAdapter.loadMoreModule?.loadMoreEnd()
                        } else {
                            recommendAdapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                }
            )
        }

        // A theme-change event rebinds every row so that the adapter reads the stored
        // current-theme id again.
        LiveEventBus.get("modifyThemeKey", String::class.java).observe(this, Observer {
            recommendAdapter.notifyDataSetChanged()
        })
    }

    override fun initView() {
        // The first load uses the same call as pull-to-refresh, so page 1 goes through the replace
        // branch of the observer.
        viewModel?.requestThemeList(id, true)

        refreshThemeLayout.setOnRefreshListener {
            viewModel?.requestThemeList(id, true)
        }
        // The adapter is created lazily at this point, together with its click and load-more
        // listeners.
        recommendThemeRecyclerView.adapter = this.recommendAdapter
        recommendThemeRecyclerView.addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(), getDimen(R.dimen.dp_24).toInt(), 2,
                getDimen(R.dimen.dp_32).toInt(), getDimen(R.dimen.dp_37).toInt(),
                getDimen(R.dimen.dp_24).toInt(), getDimen(R.dimen.dp_24).toInt()
            )
        )
    }



    // Rebinding when the tab becomes visible refreshes the current-theme badge after a change made
    // on another screen.
    override fun isUserVisible() {
        recommendAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Stops any running refresh and load-more indicators so they are not left spinning while
        // the fragment is paused.
        refreshThemeLayout.finishRefresh()
        recommendAdapter.loadMoreModule?.loadMoreComplete()
    }

    companion object {
        /**
         * Stores the category id under "id", which is the key the lazy id property reads.
         */
        fun newInstance(id: String) = RecommendThemeItemFragment().apply {
            val bundle = Bundle()
            bundle.putString("id", id)
            this.arguments = bundle
        }
    }
}
