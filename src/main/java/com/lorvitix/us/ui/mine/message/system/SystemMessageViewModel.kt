/*
 * Loads system messages page by page and deletes or marks single messages as read over HTTP,
 * publishing each result to a LiveData fetched by key. The next page number is kept in its own
 * keyed LiveData, so calls without refresh continue from where the last response left off.
 */
package com.lorvitix.us.ui.mine.message.system

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class SystemMessageViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    private val requestSystemMessagePageKey = "requestSystemMessagePageKey"
    val requestSystemMessageKey = "requestSystemMessageKey"
    val deleteSystemMessageKey = "deleteSystemMessageKey"
    val readSystemMessageKey = "readSystemMessageKey"

    fun requestSystemMessage(refresh: Boolean = false) {
        // Uses page 1 when no page is stored yet, and refresh forces page 1: if the stored value
        // is 3, a refresh requests page 1 and then stores 2.
        var requestPage = getMutableLiveData<Int>(requestSystemMessagePageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            RxHttp.get("api/message/pager")
                .add("type", 1)
                .add("page", requestPage)
                .add("count", 10)
                .await(object : ResponsePageListParser<MessageBean>() {}).let {
                    // Remember the next page to load
                    getMutableLiveData<Int>(requestSystemMessagePageKey).value = it.page + 1
                    getMutableLiveData<PageBean<MessageBean>>(requestSystemMessageKey).postValue(it)
                }
        }
    }

    fun deleteSystemMessage(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/message/delete")
                .add("id", id)
                .await(object : ResponseParser<String>() {})

            // Posted only after await returns, so a failed request never reaches observers.
            getMutableLiveData<String>(deleteSystemMessageKey).postValue(id)
        }
    }

    fun readSystemMessage(id : String){
        requestLifeScope {
            RxHttp.postJson("api/message/setRead")
                .add("id", id)
                .add("ifAll", false)
                .await(object : ResponseParser<String>() {})

            // Same rule as delete, for a single message.
            getMutableLiveData<String>(readSystemMessageKey).postValue(id)
        }
    }
}
