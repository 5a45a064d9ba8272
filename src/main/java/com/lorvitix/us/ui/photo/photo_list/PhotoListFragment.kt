/*
 * Shows one zone's figurine pages in a grid with pull-to-refresh and scroll-to-load paging, and
 * opens the album list for a tapped entry. The first load and each pull-to-refresh request data
 * with the true flag and switch load-more off, while load-more requests omit the flag. A single
 * LiveData observer handles every response: it replaces the list on page 1, appends later pages,
 * and then either ends paging or turns it back on by comparing page with totalPageNo.
 */
package com.lorvitix.us.ui.photo.photo_list

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.photo.FigurineZonePageBean
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.ui.photo.album.AlbumListActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.item_decoration.GridSplitItemDecoration

class PhotoListFragment :
    BaseFragment<PhotoListViewModel>(
        R.layout.fragment_photo_list,
        PhotoListViewModel::class.java
    ) {
    /**
     * Read once from the arguments that newInstance puts in, and falls back to an empty string if
     * they are missing.
     */
    private val id by lazy { arguments?.getString("id") ?: "" }

    /**
     * The first access must come after the view exists, because the empty view is found through
     * view!!; initView is where that first access happens.
     */
    val adapter by lazy() {
        PhotoListAdapter().apply {
            setEmptyView(view!!.findViewById<RecyclerView>(R.id.photoRecyclerView).emptyView(getString(
                R.string.empty_zone_tips
            )))
            // Uses activity?, so a tap does nothing once the fragment is detached; the tapped
            // row's prefectureName is passed as "areaName".
            setOnItemClickListener { _, _, position ->
                activity?.startActivity(
                    Intent(activity, AlbumListActivity::class.java).putExtras(
                        "id" to data[position].id,
                        "areaName" to data[position].prefectureName
                    )
                )
            }
            // 列表不满一页时关闭加载更多
            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Asks for the next page without the true flag, so the response's page number is above
            // 1 and gets appended.
            loadMoreModule?.setOnLoadMoreListener {
                viewModel?.requestFigurineZonePageData(id)
            }
        }

    }

    companion object {
        /**
         * The id goes into the arguments bundle instead of a field, so it survives when the
         * fragment is recreated.
         */
        fun newInstance(id: String): PhotoListFragment {
            var fragment: PhotoListFragment = PhotoListFragment()
            fragment.arguments = Bundle().apply { putString("id", id) }
            return fragment
        }
    }

    override fun lazyInitData() {
        viewModel?.requestFigurineZonePageData(id, true)
        // Turned off while page 1 is pending so that reaching the list end cannot fire a next-page
        // request at the same time; the observer turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.photoRecyclerView).apply {
            adapter = this@PhotoListFragment.adapter
        }
        // Spacing values are dimension resources, cut to whole pixels for the decoration.
        view!!.findViewById<RecyclerView>(R.id.photoRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_20).toInt(),
                getDimen(R.dimen.dp_23).toInt(),
                2,
                getDimen(R.dimen.dp_22).toInt(),
                getDimen(R.dimen.dp_27).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
            )
        )
        view!!.findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    viewModel?.requestFigurineZonePageData(id, true)
                    // Same order as the first load: request page 1, then block load-more until the
                    // response arrives.
                    adapter.loadMoreModule?.isEnableLoadMore = false
                }

            })
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<FigurineZonePageBean>?>(requestFigurineZonePageDataKey)
                .observe(this@PhotoListFragment, Observer<PageBean<FigurineZonePageBean>?> {
                    // A null value is treated as a failed request. It stops the refresh spinner in
                    // its failed state and marks load-more as failed so the footer can retry.
                    if (it == null) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout)
                            .finishRefresh(false)
                        // 加载失败
                        adapter.loadMoreModule?.loadMoreFail()
                        return@Observer
                    }
                    // 下拉刷新
                    if (it.page == 1) {
                        // Page 1 replaces the data, so a refresh drops everything appended before.
                        adapter.setNewData(it.array)
                        view!!.findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout)
                            .finishRefresh()
                    } else {
                        adapter.addData(it.array)
                    }
                    // For example, page 2 of 3 keeps paging on, while page 3 of 3 ends it so no
                    // further requests fire.
                    if (it.page >= it.totalPageNo) {
                        // 全部加载完成
                        adapter.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        // 设置加载状态为完成：此时将隐藏加载更多
                        adapter.loadMoreModule?.loadMoreComplete()
                        // 启用加载更多
                        adapter.loadMoreModule?.isEnableLoadMore = true
                        // 列表不满一页时关闭加载更多
                        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
                        // 加载更多
                        adapter.loadMoreModule?.setOnLoadMoreListener {
                            viewModel?.requestFigurineZonePageData(id)
                        }
                    }
                })
        }
    }

    /**
     * Logs once and then leaves all cleanup to the base class.
     */
    override fun onDestroy() {
        Log.i("onDestroy","onDestroy")
        super.onDestroy()
    }
}
