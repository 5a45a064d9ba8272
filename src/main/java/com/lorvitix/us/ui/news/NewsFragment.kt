package com.lorvitix.us.ui.news

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.ui.news.list.NewsListActivity
import com.lorvitix.us.ui.news.list.NewsListAdapter
import com.lorvitix.us.ui.news.list.NewsListViewModel
import com.lorvitix.us.utils.extension.putExtras

/**
 * News tab: the first page of news (api/information/pager), pull to refresh; tapping a row opens
 * its detail, "more" at the end opens the full news list.
 */
class NewsFragment : BaseFragment<NewsListViewModel>(R.layout.fragment_news, NewsListViewModel::class.java) {

    private val adapter by lazy { NewsListAdapter() }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).observe(viewLifecycleOwner) {
                adapter.setNewData(it.array)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.newsListRecyclerView).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { viewModel?.requestNewsList(true) }
        requireView().findViewById<View>(R.id.moreNewsAction).setOnClickListener {
            startActivity(Intent(requireContext(), NewsListActivity::class.java))
        }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(requireContext(), NewsDetailExcellentCommentActivity::class.java)
                .putExtras("id" to adapter.data[position].id.toString()))
        }
    }

    override fun lazyInitData() {
        viewModel?.requestNewsList(true)
    }
}
