/*
 * Loads the doll category list from the server and posts it under requestDollCategoryKey, where
 * PhotoFragment's observer builds one tab for each category.
 */
package com.lorvitix.us.ui.photo

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.photo.DollCategoryBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PhotoViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * This is the key of the LiveData that gets the list, and observers must ask for the same
     * string.
     */
    val requestDollCategoryKey = "requestDollCategoryKey"

    /**
     * 玩偶分类，每个分类一页专区列表
     */
    fun requestDollCategory() {
        requestLifeScope {
            val list = RxHttp.get("api/photoAlbum/listDollCategory")
                .await(object : ResponseParser<MutableList<DollCategoryBean>>() {})
            getMutableLiveData<MutableList<DollCategoryBean>>(requestDollCategoryKey).postValue(list)
        }
    }
}
