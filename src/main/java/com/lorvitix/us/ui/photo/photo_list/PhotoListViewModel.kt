/*
 * Loads paged figurine-zone photo albums for one doll category, ten items per request, and
 * publishes each page through LiveData from the base view model's saved-state helpers. A stored
 * next-page number drives paging: each call reads it, a refresh resets it to page 1, and a
 * successful response stores the returned page plus one. A new call cancels the previous job, so
 * only the latest request can update the page number or the data.
 */
package com.lorvitix.us.ui.photo.photo_list

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.photo.FigurineZonePageBean
import com.lorvitix.us.net.exception.code
import com.lorvitix.us.net.exception.msg
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.log.XLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PhotoListViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    //下一次请求的页码
    private val requestFigurineZonePageListPageKey = "requestFigurineZonePageListPageKey"
    /**
     * Public so the UI can observe the same LiveData entry that results are posted to.
     */
    val requestFigurineZonePageDataKey = "requestFigurineZonePageDataKey"

    // 启动的协程
    var job: Job? = null

    fun requestFigurineZonePageData(dollCategoryId: String, refresh: Boolean = false) {
        // Falls back to page 1 before any response is stored. For example, after a response for
        // page 3 the stored value is 4, so the next non-refresh call requests page 4.
        var requestPage = getMutableLiveData<Int>(requestFigurineZonePageListPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        job?.cancel()
        job = GlobalScope.launch {
            try {
                XLog.d(LOG_TAG(), "开始请求")
                val resultData: PageBean<FigurineZonePageBean> =
                    RxHttp.get("api/photoAlbum/pagerDollPrefecture")
                        .add("dollCategoryId", dollCategoryId)
                        .add("page", requestPage)
                        .add("count", 10)
                        .await(object :
                            ResponsePageListParser<FigurineZonePageBean>() {

                        })
                // Setting value directly must happen on the main thread, while postValue can be
                // called from any thread.
                withContext(Dispatchers.Main) {
                    getMutableLiveData<Int>(requestFigurineZonePageListPageKey).value =
                        resultData.page + 1
                    getMutableLiveData<PageBean<FigurineZonePageBean>>(requestFigurineZonePageDataKey).postValue(
                        resultData
                    )

                }
            } catch (e: CancellationException) {
                // Rethrowing lets a cancelled request end without posting null or showing a toast.
                throw e
            } catch (e: Throwable) {
                // null tells the list the page failed, so refresh and load-more stop
                getMutableLiveData<PageBean<FigurineZonePageBean>?>(requestFigurineZonePageDataKey).postValue(null)
                if (e.code != 50013) {
                    showToast(e.msg)
                }
                e.printStackTrace()
            } finally {
                // Runs on success, failure and cancellation alike, so the loading dialog is always
                // dismissed.
                hideLoadingTipDialog()
            }
        }
    }

    override fun onCleared() {
        Log.i("onCleared", "onCleared")
        // A GlobalScope job is not tied to this view model, so it must be cancelled here or it
        // keeps running after the model is cleared.
        job?.cancel()
        super.onCleared()
    }
}
