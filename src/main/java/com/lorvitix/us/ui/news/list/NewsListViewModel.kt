/*
 * Fetches news in pages of ten, remembers the next page number in saved LiveData, and publishes
 * each parsed page under requestNewsListKey.
 */
package com.lorvitix.us.ui.news.list

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class NewsListViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestNewsListKey = "requestNewsListKey"
    val requestNewsListPageKey = "requestNewsListPageKey"

    fun requestNewsList(refresh: Boolean = false) {
        // If no page is stored yet, the request starts at 1, and refresh always forces 1.
        var requestPage = getMutableLiveData<Int>(requestNewsListPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val bean = RxHttp.get("api/information/pager")
                .add("page", requestPage)
                .add("count", 10)
                .await(NewsListPageParser())
            // After page 2 arrives the stored value becomes 3, so the next load-more requests page
            // 3.
            getMutableLiveData<Int>(requestNewsListPageKey).value = bean.page + 1
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).postValue(bean)
        }
    }
}
