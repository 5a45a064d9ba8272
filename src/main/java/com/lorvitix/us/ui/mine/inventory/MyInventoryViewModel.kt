/*
 * Loads one page of inventory entries for a given status with a paged GET request. The next page
 * number is kept in a keyed LiveData, and each parsed page is posted under requestInventoryListKey
 * for observers.
 */
package com.lorvitix.us.ui.mine.inventory

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.inventory.InventoryBean
import com.lorvitix.us.net.parser.ResponsePageListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MyInventoryViewModel(state: SavedStateHandle) : BaseViewModel(state = state){

    private val requestInventoryListPageKey = "requestInventoryListPageKey"
    val requestInventoryListKey = "requestInventoryListKey"

    fun requestInventoryList(status : Int, refresh : Boolean = false){
        // Falls back to page 1 when no page has been stored yet. This value is read before the
        // coroutine starts.
        val page = getMutableLiveData<Int>(requestInventoryListPageKey).value ?: 1
        requestLifeScope {
            val response = RxHttp.get("api/storehouse/paginate")
                .add("status", status)
                .add("page", if (refresh) 1 else page)
                .add("count", 10)
                .await(object : ResponsePageListParser<InventoryBean>() {})
            // Stores the next page to ask for, taken from the page the server reports: a response
            // with page 2 makes the next call request page 3. A refresh ignores the stored value
            // and asks for page 1.
            getMutableLiveData<Int>(requestInventoryListPageKey).value = response.page + 1
            getMutableLiveData<Any>(requestInventoryListKey).postValue(response)
        }
    }
}
