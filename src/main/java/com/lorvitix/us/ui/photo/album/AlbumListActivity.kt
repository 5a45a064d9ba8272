/*
 * Shows one area's doll albums as vertical full-screen pages, fed page by page from the view
 * model. The id and areaName intent extras drive the title and every request. onResume and
 * pull-to-refresh call requestDollAlbumPageList with true, and load-more calls it without. The
 * observer in initObservable sorts each album's dolls, then either replaces or appends adapter
 * data based on the page number. Tapping a doll opens one of two mood screens.
 */
package com.lorvitix.us.ui.photo.album

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.photo.DollAlbumBean
import com.lorvitix.us.ui.photo.generate_cart.GenerateCartActivity
import com.lorvitix.us.ui.photo.mood.PostMoodActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDrawableForId
import com.lorvitix.us.utils.extension.putExtras
import kotlinx.android.synthetic.main.activity_ablum_list.*
import java.util.Collections

class AlbumListActivity : BaseActivity<AlbumListViewModel>(R.layout.activity_ablum_list,
        AlbumListViewModel::class.java) {

    /**
     * A missing extra becomes an empty string, which is still sent with every request.
     */
    private val id: String by lazy {
        intent.get<String>("id") ?: ""
    }
    private val areaName: String by lazy {
        intent.get<String>("areaName") ?: ""
    }

    val adapter: AlbumListAdapter by lazy {
        AlbumListAdapter().apply {
            // These sixteen doll slot views are registered as child click targets, so taps on them
            // reach the adapter's click handling.
            val dollIds = arrayListOf(
                    R.id.doll1, R.id.doll2, R.id.doll3, R.id.doll4, R.id.doll5, R.id.doll6, R.id.doll7, R.id.doll8,
                    R.id.doll9, R.id.doll10, R.id.doll11, R.id.doll12, R.id.doll13, R.id.doll14, R.id.doll15, R.id.doll16
            )
            dollIds.forEach {
                addChildClickViewIds(it)
            }
            itemClickCallBack = { data, position ->
                if (data.hasMoodCard) {
                    this@AlbumListActivity.startActivity(
                            Intent(this@AlbumListActivity, GenerateCartActivity::class.java).putExtras(
                                    "viewType" to GenerateCartActivity.ViewType.EDIT, "dollId" to data.id,
                                    "fromPhoto" to true))
                } else {
                    this@AlbumListActivity.startActivity(
                            Intent(this@AlbumListActivity, PostMoodActivity::class.java).putExtras("dollId" to data.id))
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<DollAlbumBean>>(requestDollAlbumListKey).observe(this@AlbumListActivity, Observer {
                it.array.forEach {
                    // Concealed dolls are moved to the end of the list
                    Collections.sort(it.dollRspList) { o1, o2 ->
                        when {
                            o1.ifConceal -> 1
                            o2.ifConceal -> -1
                            else -> 0
                        }
                    }
                }

                // Page 1 replaces the data and clears the no-more-data state. Later pages are
                // appended, and once page reaches totalPageNo (for example page 3 of 3) the
                // load-more footer is marked as having no more data.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    albumRefresh.resetNoMoreData()
                    albumRefresh.finishRefresh()
                } else {
                    adapter.addData(it.array)
                    albumRefresh.finishLoadMore(0, true, it.page >= it.totalPageNo)
                }
            })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the argument is, so the title bar is always shown.
        super.initTitleBarLayout(true)
        setTopBarColorRes(R.color.color_FF8EA2, false)
        activityTabBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
        activityTabBar.findViewById<TextView>(R.id.centerTitle).apply {
            setTextColor(getColorForId(R.color.color_FFFFFF))
            text = areaName
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.apply {
            // Runs on every resume, so returning from either mood screen reloads the list.
            requestDollAlbumPageList(id, true)
        }
    }

    override fun initView() {
        albumViewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        albumViewPager.isUserInputEnabled = true
        albumViewPager.adapter = adapter

        albumViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Hides the next-page button only on the last page. On an empty list lastIndex is
                // -1, so the button stays visible.
                nextPageActionGroup.isVisible = albumViewPager.currentItem != adapter.data.lastIndex
            }
        })
        albumRefresh.setOnRefreshListener {
            viewModel?.apply {
                requestDollAlbumPageList(id, true)
            }
        }.setOnLoadMoreListener {
            viewModel?.requestDollAlbumPageList(id)
        }
        nextPageAction.onClick {
            // Moves one page down. ViewPager2 smooth-scrolls by default.
            albumViewPager.setCurrentItem(albumViewPager.currentItem + 1)
        }

    }
}
