/*
 * Loads the user's favorited news ten items per page and cancels favorites, publishing each result
 * through LiveData looked up by the public key strings. requestNewsList reads the stored next-page
 * number, fetches that page, stores the returned page plus one and then posts the page.
 * requestCancelCollectNews posts the cancelled id only after the server call returns.
 */
package com.lorvitix.us.ui.mine.favorite

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.model.news.PageBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 收藏
 */
class MyFavoriteViewMode(
    state: SavedStateHandle
) : BaseViewModel(
    state
) {
    /**
     * 获取收藏列表
     */
    val requestMyCollectListKey = "requestMyCollectListKey"
    private val requestMyCollectListPageKey = "requestMyCollectListPageKey"
    fun requestNewsList(refresh: Boolean = false) {
        // When no page has been stored yet, the first call requests page 1.
        var page = getMutableLiveData<Int>(requestMyCollectListPageKey).value ?: 1
        // 如果是刷新的，则将page恢复为1
        if (refresh) {
            page = 1
        }

        requestLifeScope {
            // If the reply reports page 2, the next call requests page 3. A refresh only changes
            // this request; the stored page is updated when the reply arrives.
            val data: PageBean<NewsDataBean> = RxHttp.get("api/information/pagerCollect")
                .add("page", page)
                .add("count", 10)
                .await(NewsPageListParser())

            // 存储下一页的页码，方便下次请求加载时获取
            getMutableLiveData<Int>(requestMyCollectListPageKey).value = data.page+1

            getMutableLiveData<PageBean<NewsDataBean>>(requestMyCollectListKey).postValue(data)
        }
    }

    /**
     * 取消收藏;
     */
    val requestCancelCollectNewsKey = "requestCancelCollectNewsKey"
    fun requestCancelCollectNews(informationId: String) {
        requestLifeScope {
            RxHttp.postJson("api/information/cancelCollect")
                .add("id", informationId)
                .await(CancelCollectResponseParser())

            // The id is posted so an observer can tell which item was removed.
            getMutableLiveData<String>(requestCancelCollectNewsKey).postValue(informationId)
        }
    }

}
