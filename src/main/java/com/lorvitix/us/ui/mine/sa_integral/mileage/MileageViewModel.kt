/*
 * Fetches the mileage badge list and switches which badge is displayed. Each request runs in
 * requestLifeScope and posts to the LiveData stored under its key string.
 */
package com.lorvitix.us.ui.mine.sa_integral.mileage

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.mileage.MileageListBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MileageViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestMileageDataKey: String = "requestMileageDataKey"
    val requestChangeMileageBadgeKey: String = "requestChangeMileageBadgeKey"

    /**
     * 查询里程数据
     * **/
    fun requestMileageData() {
        requestLifeScope {
            val result = RxHttp.get("api/mileage/list").await(object : ResponseParser<MileageListBean>() {})
            // Posts the whole MileageListBean, which observers can use to rebuild the badge list.
            getMutableLiveData<MileageListBean>(requestMileageDataKey).postValue(result)
        }
    }

    /**
     * 更换奖章显示
     * @param id 奖章id
     * **/
    fun requestChangeMileageBadge(id: String) {
        requestLifeScope {
            RxHttp.get("api/mileage/replaceModel")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // Posts the requested id after await returns, ignoring the server's String body.
            // Observers therefore get the badge id that was switched.
            getMutableLiveData<String>(requestChangeMileageBadgeKey).postValue(id)
        }
    }

}
