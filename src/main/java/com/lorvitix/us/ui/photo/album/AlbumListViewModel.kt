/*
 * Pages through doll album series for one prefecture id. Each call sends the stored page number,
 * parses the reply with DollAlbumPageListParser, stores the next page and posts the page to the
 * live-data key that observers read. Passing refresh sends page 1 instead of the stored page.
 */
package com.lorvitix.us.ui.photo.album

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.photo.DollAlbumBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class AlbumListViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    private val requestDollAlbumListPageKey = "requestDollAlbumListPageKey"
    val requestDollAlbumListKey = "requestDollAlbumListKey"

    fun requestDollAlbumPageList(id: String, refresh: Boolean = false) {
        var requestPage = getMutableLiveData<Int>(requestDollAlbumListPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val param = RxHttp.get("api/photoAlbum/pagerDollSeries")
                .add("page", requestPage)
                .add("count", 10)
                .add("prefectureId", id)

            val bean = param.await(DollAlbumPageListParser())

            // The next page follows the page the reply reports, so reply page 3 stores 4. This
            // runs only after await returns, so a failed request leaves the same page to be asked
            // for again.
            getMutableLiveData<Int>(requestDollAlbumListPageKey).value = bean.page + 1
            getMutableLiveData<PageBean<DollAlbumBean>>(requestDollAlbumListKey).postValue(bean)
        }
    }
}
