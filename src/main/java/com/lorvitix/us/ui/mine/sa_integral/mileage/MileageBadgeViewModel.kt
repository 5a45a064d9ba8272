/*
 * Loads one badge's detail and claims its award inside requestLifeScope. Each result is posted to
 * the LiveData that getMutableLiveData returns for one of the two key strings, so observers must
 * use the same keys.
 */
package com.lorvitix.us.ui.mine.sa_integral.mileage

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.mileage.MileageDetailBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MileageBadgeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestMileageDetailKey: String = "requestMileageDetailKey"
    val requestMileageReceiveAwardKey: String = "requestMileageReceiveAwardKey"

    /**
     * 查询奖章详情
     * @param id 奖章id
     * **/
    fun requestMileageDetail(id: String) {
        requestLifeScope {
            // The detail call is a GET with id as a query parameter. The award call below sends id
            // through postJson instead.
            val result = RxHttp.get("api/mileage/detail")
                .add("id", id)
                .await(object : ResponseParser<MileageDetailBean>() {})
            getMutableLiveData<MileageDetailBean>(requestMileageDetailKey).postValue(result)
        }
    }

    /**
     * 领取奖励
     * @param id 奖章id
     * **/
    fun requestReceiveAward(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/mileage/achieve")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // Posts the badge id, not the parsed String response, so observers learn which badge
            // was claimed. The post comes after await, so it only happens once await has returned.
            getMutableLiveData<String>(requestMileageReceiveAwardKey).postValue(id)
        }
    }

}
