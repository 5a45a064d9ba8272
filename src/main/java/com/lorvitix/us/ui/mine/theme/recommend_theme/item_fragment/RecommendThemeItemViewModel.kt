/*
 * Loads theme lists page by page for one category. requestThemeList reads the next page number
 * kept in a keyed LiveData and fetches ten themes. It then stores the following page number and
 * posts the page result under requestThemeListKey for the UI to observe. Refresh restarts paging
 * at page 1.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme.item_fragment

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.theme.ThemeBean
import com.lorvitix.us.net.parser.ResponsePageListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RecommendThemeItemViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    private val requestThemeListPageKey = "requestThemeListPageKey"
    val requestThemeListKey: String = "requestThemeListKey"

    fun requestThemeList(themeCategoryId: String, refresh: Boolean = false) {
        // Starts at 1 when no page has been stored yet, for example on the first call.
        var page = getMutableLiveData<Int>(requestThemeListPageKey).value ?: 1
        if (refresh) {
            page = 1
        }
        requestLifeScope {
            var listBean: PageBean<ThemeBean>
            // "0" means no category filter
            if (themeCategoryId != "0") {
                listBean = RxHttp.get("api/theme/list")
                    .add("themeCategoryId", themeCategoryId)
                    .add("page", page).add("count", 10)
                    .await(object : ResponsePageListParser<ThemeBean>() {})
            } else {
                listBean = RxHttp.get("api/theme/list")
                    .add("page", page).add("count", 10)
                    .await(object : ResponsePageListParser<ThemeBean>() {})
            }
            // The next page comes from the page the server reports, not the one requested, so a
            // reply with page 2 makes the next call ask for page 3.
            getMutableLiveData<Int>(requestThemeListPageKey).value = listBean.page + 1
            getMutableLiveData<PageBean<ThemeBean>>(requestThemeListKey).postValue(listBean)
        }
    }

}
