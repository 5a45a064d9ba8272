/*
 * Page responses from NewsListViewModel arrive on one LiveData under requestNewsListKey. Page 1
 * replaces the adapter data and ends a pull-to-refresh, later pages are appended, and the
 * load-more footer closes with the no-more-data flag once page reaches totalPageNo. Refresh and
 * lazyInitData call requestNewsList(true), while load-more calls it with no argument.
 */
package com.lorvitix.us.ui.news

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.ui.news.list.NewsListAdapter
import com.lorvitix.us.ui.news.list.NewsListViewModel
import com.lorvitix.us.utils.extension.putExtras

/**
 * News tab: the paged news list (api/information/pager); pull to refresh, load more, and a tap
 * opens the news detail.
 */
class NewsFragment : BaseFragment<NewsListViewModel>(R.layout.fragment_news, NewsListViewModel::class.java) {

    private val adapter by lazy { NewsListAdapter() }

    /**
     * A getter, not a cached field, so each use looks the view up again through requireView, which
     * throws if read before the view exists.
     */
    private val refreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).observe(viewLifecycleOwner) {
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    refreshLayout.finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
                // For example, with page 2 of 2 the footer finishes with the no-more-data state
                // and stops offering load-more.
                refreshLayout.finishLoadMore(0, true, it.page >= it.totalPageNo)
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        refreshLayout.setOnRefreshListener { viewModel?.requestNewsList(true) }
        refreshLayout.setOnLoadMoreListener { viewModel?.requestNewsList() }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(requireContext(), NewsDetailExcellentCommentActivity::class.java)
                .putExtras("id" to adapter.data[position].id.toString()))
        }
    }

    override fun lazyInitData() {
        viewModel?.requestNewsList(true)
    }
}
