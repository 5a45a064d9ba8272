/*
 * Fetches the full help list in one unpaged request inside the view model's lifecycle scope. It
 * posts the result, as a mutable list, to the LiveData under requestUseHelpListKey that the help
 * screen observes.
 */
package com.lorvitix.us.ui.mine.using_help

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.user.UseHelpBean
import com.lorvitix.us.net.parser.ResponseListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class UsingHelpViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestUseHelpListKey = "requestUseHelpListKey"

    fun requestUseHelpList(){
       requestLifeScope {
            val listBean = RxHttp.get("api/help/list")
                .await(object : ResponseListParser<UseHelpBean>() {})
            getMutableLiveData<MutableList<UseHelpBean>>(requestUseHelpListKey).postValue(listBean.toMutableList())
        }
    }
}
