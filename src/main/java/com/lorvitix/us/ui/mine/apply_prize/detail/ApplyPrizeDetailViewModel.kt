/*
 * Loads what the prize application screen needs and submits the application. Each call runs
 * through RxHttp in requestLifeScope, and its result is posted to LiveData under one of the four
 * keys. requestPrizeDetail chains two calls in one coroutine: styles are fetched only after the
 * detail has been posted, so if the detail call throws, nothing is posted for styles either.
 * Inventory is fetched per style id. Applying posts the server's String result only once the call
 * returns.
 */
package com.lorvitix.us.ui.mine.apply_prize.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.integral.PrizeListBean
import com.lorvitix.us.model.integral.PrizeStyleListBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * [ApplyPrizeDetailActivity] ViewModel
 */
class ApplyPrizeDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestPrizeDetailKey = "requestPrizeDetailKey"
    val requestPrizeStyleKey = "requestPrizeStyleKey"
    val requestPrizeStyleInventoryKey = "requestPrizeStyleInventoryKey"
    val requestApplyPrizeSuccessKey = "requestApplyPrizeSuccessKey"

    /**
     * 奖品详情及其款式
     */
    fun requestPrizeDetail(id: String) {
        requestLifeScope {
            val detail = RxHttp.get("api/prize/getPrize")
                .add("id", id)
                .await(object : ResponseParser<PrizeListBean>() {})
            getMutableLiveData<PrizeListBean>(requestPrizeDetailKey).postValue(detail)
            val style = RxHttp.get("api/prize/getPrizeStyle")
                .add("id", id)
                .await(object : ResponseParser<PrizeStyleListBean>() {})
            getMutableLiveData<PrizeStyleListBean>(requestPrizeStyleKey).postValue(style)
        }
    }

    /**
     * 款式库存
     */
    fun requestPrizeInventory(styleId: String) {
        requestLifeScope {
            val inventory = RxHttp.get("api/prize/prizeStyleInventory")
                .add("id", styleId)
                .await(object : ResponseParser<Int>() {})
            getMutableLiveData<Int>(requestPrizeStyleInventoryKey).postValue(inventory)
        }
    }

    /**
     * 申请奖品
     */
    fun requestApplyPrize(styleId: String, integralGradeId: String) {
        requestLifeScope {
            // postJson sends both ids in a JSON body rather than as query parameters.
            val result = RxHttp.postJson("api/prize/applyPrize")
                .add("prizeStyleId", styleId)
                .add("integralGradeId", integralGradeId)
                .await(object : ResponseParser<String>() {})
            getMutableLiveData<String>(requestApplyPrizeSuccessKey).postValue(result)
        }
    }
}
