/*
 * Requests pages of score detail entries, ten at a time, and keeps the number of the next page to
 * ask for in a LiveData held under a private key.
 */
package com.lorvitix.us.ui.mine.sa_integral.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.integral.IntegralDetailBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class IntegralDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    private val requestScoreDetailListPageKey = "requestScoreDetailListPageKey"

    /**
     *   请求积分列表页
     * */
    val requestScoreDetailListKey = "requestScoreDetailListKey"
    fun requestScoreDetailPage(isRefresh: Boolean = false) {
        val pageSize = 10
        // With no stored page yet, the first request asks for page 1, and a refresh always
        // restarts at 1.
        var page = getMutableLiveData<Int>(requestScoreDetailListPageKey).value ?: 1
        if (isRefresh) {
            page = 1
        }
        requestLifeScope {
            val requestIntegralListBean =
                RxHttp.postJson("api/score/scoreDetail?page=$page&count=$pageSize")
                    .await(object : ResponseParser<IntegralDetailBean>() {})
            // The next page comes from the page the server reports, not the one requested, so a
            // reply for page 2 makes the next load-more ask for page 3.
            getMutableLiveData<Int>(requestScoreDetailListPageKey).value =
                requestIntegralListBean.pagerRsp.page + 1
            getMutableLiveData<IntegralDetailBean>(requestScoreDetailListKey).postValue(
                requestIntegralListBean
            )
        }
    }
}
