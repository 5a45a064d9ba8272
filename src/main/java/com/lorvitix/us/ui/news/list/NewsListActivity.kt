/*
 * Shows a paged news list. initView asks the view model for page 1, binds the adapter and wires
 * pull-to-refresh and load-more back to the view model. initObservable receives each loaded page.
 * Page 1 replaces the list and ends the refresh, and later pages are appended. Tapping a row opens
 * the detail activity with the item id.
 */
package com.lorvitix.us.ui.news.list

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.mine.inventory.LinearDecoration
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras

class NewsListActivity :
    BaseActivity<NewsListViewModel>(R.layout.activity_news_list_acitivty, NewsListViewModel::class.java) {

    val adapter by lazy { NewsListAdapter() }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The isVisible argument is ignored, and true is always passed, so the title bar is shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).run {
            text = getString(R.string.tab_news)
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).observe(this@NewsListActivity) {
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
                // The last argument is the no-more-data flag; with page 3 and totalPageNo 3 it is
                // true, and load-more stops.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500, true, it.page >= it.totalPageNo)
            }
        }
    }

    override fun initView() {
        viewModel?.requestNewsList(true)
        findViewById<RecyclerView>(R.id.newsListRecyclerView).apply {
            addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_24).toInt()))
            adapter = this@NewsListActivity.adapter
        }
        // Refresh passes true so the view model restarts at page 1, while load-more uses the
        // stored next page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { viewModel?.requestNewsList(true) }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { viewModel?.requestNewsList() }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // The id is passed as a string extra under "id".
            startActivity(Intent(this, NewsDetailExcellentCommentActivity::class.java).putExtras("id" to item.id.toString()))
        }
    }
}
