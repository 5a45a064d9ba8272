/*
 * Fetches the user agreement and the privacy terms from two config endpoints. Each result is
 * published to a LiveData found by its own key string, so observers must use the matching key and
 * GlobalConfigBean type.
 */
package com.lorvitix.us.ui.mine.about

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.global.GlobalConfigBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class AboutUsViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestUserProtocolKey = "requestUserProtocolKey"
    /**
     * 获取用户协议
     */
    fun requestUserProtocol() {
        requestLifeScope {
            val bean = RxHttp.get("api/globalConfig/getSpecifications")
                .await<GlobalConfigBean>(UserProtocolResponseParser())
            // postValue may be called from a background thread; observers get the bean later on
            // the main thread.
            getMutableLiveData<GlobalConfigBean>(requestUserProtocolKey).postValue(bean)
        }
    }

    val requestPrivacyKey = "requestPrivacyKey"
    /**
     * 获取隐私条款
     */
    fun requestPrivacy() {
        requestLifeScope {
            val bean = RxHttp.get("api/globalConfig/getAgreement")
                .await<GlobalConfigBean>(PrivacyResponseParser())
            getMutableLiveData<GlobalConfigBean>(requestPrivacyKey).postValue(bean)
        }
    }
}
