/*
 * Shows the user's favourited news as a paged list backed by MyFavoriteViewMode. Every page
 * response arrives on one LiveData: page 1 replaces the adapter data and ends the pull-to-refresh,
 * and later pages are appended. Cancelling a favourite posts back the news id, and the row is
 * removed by matching that id rather than by the tapped position, so a list reloaded in the
 * meantime still loses the right row. The list is reloaded from the start in every onResume.
 */
package com.lorvitix.us.ui.mine.favorite

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.utils.extension.putExtras

/**
 * 我的收藏：分页列表，取消收藏
 */
class MyFavoriteActivity :
    BaseActivity<MyFavoriteViewMode>(R.layout.activity_my_favorite, MyFavoriteViewMode::class.java) {

    private val adapter = MyFavoriteAdapter()

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).setText(R.string.mine_favorite)
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<NewsDataBean>>(requestMyCollectListKey).observe(this@MyFavoriteActivity) {
                val refresh = findViewById<SmartRefreshLayout>(R.id.favoriteRefresh)
                // The third argument is the no-more-data flag; on page 3 of 3 the footer stops
                // offering load-more.
                refresh.finishLoadMore(0, true, it.page >= it.totalPageNo)
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    refresh.finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
            }
            // indexOfFirst gives -1 when the id is already gone, and takeIf drops that, so
            // removeAt is skipped.
            getMutableLiveData<String>(requestCancelCollectNewsKey).observe(this@MyFavoriteActivity) { id ->
                adapter.data.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { adapter.removeAt(it) }
            }
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.favoriteRecyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, NewsDetailExcellentCommentActivity::class.java).putExtras("id" to adapter.data[position].id))
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            viewModel?.requestCancelCollectNews(adapter.data[position].id)
        }
        findViewById<SmartRefreshLayout>(R.id.favoriteRefresh).setOnRefreshListener {
            viewModel?.requestNewsList(true)
        }.setOnLoadMoreListener {
            viewModel?.requestNewsList()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.requestNewsList(true)
    }
}
