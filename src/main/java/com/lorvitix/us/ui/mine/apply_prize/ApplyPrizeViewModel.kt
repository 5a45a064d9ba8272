/*
 * Loads the prize list for a grade id and posts it to the LiveData under requestPrizeListKey,
 * which ApplyPrizeActivity observes.
 */
package com.lorvitix.us.ui.mine.apply_prize

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.integral.PrizeListBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * [ApplyPrizeActivity] ViewModel
 */
class ApplyPrizeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestPrizeListKey = "requestPrizeListKey"

    /**
     * 奖品列表
     */
    fun requestPrizeList(id: String) {
        requestLifeScope {
            val dataBean = RxHttp.get("api/prize/listPrize")
                .add("id", id)
                .await(PrizeListResponseParser())
            // The list is copied into a MutableList to match the LiveData type the activity reads.
            getMutableLiveData<MutableList<PrizeListBean>>(requestPrizeListKey).postValue(dataBean.toMutableList())
        }
    }
}
