/*
 * Shows the user's current score and a paged list of score entries, with pull-to-refresh and
 * load-more. initView attaches the adapter, asks the view model for the first page, and wires the
 * refresh and load-more gestures to fresh or next-page requests. initObservable reacts to each
 * posted page by updating the score and replacing or appending rows. It also closes the matching
 * refresh or load-more animation.
 */
package com.lorvitix.us.ui.mine.sa_integral.detail

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.integral.IntegralDetailBean
import com.lorvitix.us.ui.list_empty_view.emptyView

class IntegralDetailActivity :
    BaseActivity<IntegralDetailViewModel>(R.layout.activity_integral_detail, IntegralDetailViewModel::class.java) {

    /**
     * Created on first access; the empty-state view it shows is attached to the recycler view and
     * uses the empty-detail tip text.
     */
    val adapter by lazy {
        IntegralIncomeDetailAdapter(R.layout.integral_income_detail_item_layout).apply {
            setEmptyView(
                emptyView(
                    findViewById(R.id.integralIncomeDetailRecycleView),
                    getString(R.string.empty_integral_detail_tips)
                )
            )
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<IntegralDetailBean>(requestScoreDetailListKey).observe(
                this@IntegralDetailActivity, object : Observer<IntegralDetailBean> {
                    override fun onChanged(t: IntegralDetailBean) {
                        findViewById<TextView>(R.id.currentIntegralNumber).text =
                            t.userIntegral.toString()
                        // Page 1 means a refresh, so the rows are replaced, and load-more stays
                        // enabled only when that first page had entries.
                        if (t.pagerRsp.page == 1) {
                            adapter.setNewData(t.pagerRsp.array)
                            findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh).setEnableLoadMore(
                                t.pagerRsp.array.size > 0
                            )
                        } else {
                            adapter.addData(t.pagerRsp.array)
                        }
                        // Ends any load-more at once as successful, and marks that no more data
                        // exists once the page reaches the last one, for example page 3 of 3.
                        findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh).finishLoadMore(
                            0,
                            true,
                            t.pagerRsp.page >= t.pagerRsp.totalPageNo
                        )
                    }

                })
        }
    }

    override fun initTitleBarLayout(isShowBackBtn: Boolean) {
        // The back button is always shown, whatever value the caller passes.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.sa_integral_detail_title)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.integralIncomeDetailRecycleView).adapter = adapter
        viewModel?.run {
            // Loads page 1 right away, before any gesture.
            requestScoreDetailPage(true)
            findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh).setOnRefreshListener {
                requestScoreDetailPage(true)
            }
            findViewById<SmartRefreshLayout>(R.id.integralDetailRefresh).setOnLoadMoreListener {
                requestScoreDetailPage(false)
            }
        }
    }
}
