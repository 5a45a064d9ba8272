/*
 * Fetches area lists for three levels from the server and turns local location nodes into the same
 * ChooseAreaBean shape. Each request runs in requestLifeScope, parses the response as a list and
 * posts it to the LiveData obtained under its key, so observers must use the matching key string
 * to see the result.
 */
package com.lorvitix.us.ui.store.choose_city

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.store.ChooseAreaBean
import com.lorvitix.us.model.user.LocationDataBean
import com.lorvitix.us.net.parser.ResponseListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ChooseAreaViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestAreaListKey = "requestAreaListKey"
    val requestProvinceListKey = "requestProvinceListKey"
    val requestCityListKey = "requestCityListKey"

    fun requestAreaList() {
        requestLifeScope {
            val data = RxHttp.get("api/shop/get/firstAreaList")
                .await(object : ResponseListParser<ChooseAreaBean>() {})
            getMutableLiveData<List<ChooseAreaBean>>(requestAreaListKey).postValue(data)
        }
    }

    fun requestProvinceList(parentId: String) {
        requestLifeScope {
            // The parentId fills the %1$s placeholder in the path, and the same pattern is used
            // for the third level.
            val data = RxHttp.get("api/shop/get/secondAreaList/%1\$s", parentId)
                .await(object : ResponseListParser<ChooseAreaBean>() {})
            getMutableLiveData<List<ChooseAreaBean>>(requestProvinceListKey).postValue(data)
        }
    }

    fun requestCityList(parentId: String) {
        requestLifeScope {
            val data = RxHttp.get("api/shop/get/thirdAreaList/%1\$s", parentId)
                .await(object : ResponseListParser<ChooseAreaBean>() {})
            getMutableLiveData<List<ChooseAreaBean>>(requestCityListKey).postValue(data)
        }
    }

    /**
     * Returns null for a null input and an empty list for an empty one. If an id is not an integer
     * string, toInt throws while the list is being built.
     */
    fun convertAreaListToChooseAreaBean(data: List<LocationDataBean.AreaList>?): MutableList<ChooseAreaBean>? {
        val result = ArrayList<ChooseAreaBean>()
        data?.forEach {
            result.add(ChooseAreaBean(it.name_us, it.id.toInt(), 0))
        } ?: return null
        return result
    }

}
