/*
 * Pages through the offline store list, filtered by area or position, and through the online store
 * list, and fetches the unread message count. Each result is posted to the LiveData under its key.
 * Each list keeps its own next-page counter, advanced from the page number in the server's answer,
 * and a failed page posts null so observers can end their loading state. The last area and
 * position are kept so that a load-more call repeats the same query.
 */
package com.lorvitix.us.ui.store.tab

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.store.StoreBean
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.net.parser.ResponseParser
import kotlinx.coroutines.Job
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class StoreViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestStorePageListKey = "requestStorePageListKey"
    val requestOnlineStoreListKey = "requestOnlineStoreListKey"
    val requestStoreNotReadTotalMessageNumberKey = "requestStoreNotReadTotalMessageNumberKey"

    // 上次查询的区域和经纬度, 加载更多时沿用
    private var areaId: String? = null
    private var longitude: String? = null
    private var latitude: String? = null
    /**
     * This is the next page of the offline list, set to the answered page plus 1 after each
     * success.
     */
    private var nextPage = 1
    private var onlineNextPage = 1
    /**
     * This holds the job of the last list request from either method, kept so that a refresh can
     * cancel it.
     */
    private var storeJob: Job? = null

    /**
     * With an area or a position it starts a new query from page 1; with neither (load more), the
     * next page of the last query. isShowToast marks a first load or refresh: page 1 again.
     */
    fun requestStorePageList(areaId: String? = null, longitude: String? = null, latitude: String? = null, isShowToast: Boolean = false) {
        // Only an area or a longitude starts a new query, and then all three values are replaced.
        // A call with just areaId = "5" also clears an earlier position, and a latitude alone is
        // ignored.
        if (areaId != null || longitude != null) {
            this.areaId = areaId
            this.longitude = longitude
            this.latitude = latitude
        }
        if (isShowToast) {
            nextPage = 1
            // A newer query replaces one still under way, so its answer can't overwrite the list.
            storeJob?.cancel()
        }
        // The page is read now, so the request asks for the page that was current at call time.
        val page = nextPage
        // The error block posts null to the same key, so the observer hears of a failure and can
        // stop its loading view.
        storeJob = requestLifeScope(error = {
            getMutableLiveData<PageBean<StoreBean>>(requestStorePageListKey).postValue(null)
        }) {
            val bean = RxHttp.get("api/shop/list")
                .add("page", page)
                .add("count", 10)
                .apply {
                    // Filters that are null are not sent, so a query with no stored area or
                    // position lists stores unfiltered.
                    this@StoreViewModel.areaId?.let { add("areaId", it) }
                    this@StoreViewModel.longitude?.let { add("longitude", it) }
                    this@StoreViewModel.latitude?.let { add("latitude", it) }
                }
                .await(object : ResponsePageListParser<StoreBean>() {})!!
            // Example: an answer with page 3 makes the next load ask for page 4.
            nextPage = bean.page + 1
            getMutableLiveData<PageBean<StoreBean>>(requestStorePageListKey).postValue(bean)
        }
    }

    /**
     * Uses the same paging as requestStorePageList, with its own counter and no filters. refresh
     * goes back to page 1 and cancels the pending list request.
     */
    fun requestOnlineStorePageList(refresh: Boolean = false) {
        if (refresh) {
            onlineNextPage = 1
            storeJob?.cancel()
        }
        val page = onlineNextPage
        storeJob = requestLifeScope(error = {
            getMutableLiveData<PageBean<StoreBean>>(requestOnlineStoreListKey).postValue(null)
        }) {
            val bean = RxHttp.get("api/onlineShop/pager")
                .add("page", page)
                .add("count", 10)
                .await(object : ResponsePageListParser<StoreBean>() {})!!
            onlineNextPage = bean.page + 1
            getMutableLiveData<PageBean<StoreBean>>(requestOnlineStoreListKey).postValue(bean)
        }
    }

    /**
     * Posts the unread message total under requestStoreNotReadTotalMessageNumberKey.
     */
    fun requestNotReadMessage() {
        requestLifeScope {
            val bean = RxHttp.get("api/message/getNotReadMessageNum")
                .await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestStoreNotReadTotalMessageNumberKey).postValue(bean)
        }
    }
}
