/*
 * Fetches the theme category list over HTTP and publishes it through a keyed LiveData. The
 * category fragment observes the same key and turns the list into tabs.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.theme.ThemeCategoryBean

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RecommendThemeViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * Shared key: the fragment reads the same LiveData with this string.
     */
    val requestThemeCategoryKey = "requestThemeCategoryKey"

    /**
     * 获取主题分类列表
     */
    fun requestThemeCategory() {
        requestLifeScope {
            // await suspends the coroutine until the GET finishes and the category parser has
            // turned the body into a list.
            val result = RxHttp
                .get("api/theme/category")
                .await<List<ThemeCategoryBean>>(RecommendThemeCategoryListParser())

            // postValue can be called from any thread, and the main-thread observers receive the
            // latest list.
            getMutableLiveData<List<ThemeCategoryBean>>(requestThemeCategoryKey).postValue(result)
        }
    }
}
