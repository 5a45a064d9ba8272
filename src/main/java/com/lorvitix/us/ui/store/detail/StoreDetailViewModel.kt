/*
 * Fetches one store's detail by shop id and posts it to a LiveData that observers look up with
 * requestStoreDetailKey.
 */
package com.lorvitix.us.ui.store.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.store.StoreDetailBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class StoreDetailViewModel(state: SavedStateHandle):BaseViewModel(state) {
    val requestStoreDetailKey="requestStoreDetailKey"
    private var checkInStateKey="checkInStateKey"
    fun requestStoreDetail(shopId:String){
        requestLifeScope {
            // The shop id fills the %1$s slot, so id 42 requests api/shop/get/42.
            val storeDetailBean=RxHttp.get("api/shop/get/%1\$s",shopId).await(StoreDetailBeanParser())
            // postValue is callable from any thread.
            getMutableLiveData<StoreDetailBean>(requestStoreDetailKey).postValue(storeDetailBean)
        }
    }
}
