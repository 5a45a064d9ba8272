/*
 * Backs email registration: each method runs one HTTP call in requestLifeScope, awaits a typed
 * value parsed by ResponseParser, and publishes it through LiveData fetched by one of the key
 * strings below, so observers must use the same key and type.
 */
package com.lorvitix.us.ui.mine.login.register

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RegisterViewModel(state: SavedStateHandle): BaseViewModel(state) {

    val registerEmailAccountRequestKey = "registerEmailAccountRequestKey"

    val requestRegisterUserProtocolKey = "requestRegisterUserProtocolKey"

    val requestRegisterPrivacyKey = "requestRegisterPrivacyKey"

    /**
     * Posts nothing for observers; success shows only a toast.
     */
    fun sendEmailVerificationRequest(email: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendEmailCode")
                    .add("email", email)
                    .add("purpose", 2)
                    .await(object : ResponseParser<String>() {})

            // Reached only if await returned without throwing.
            showToast(getString(R.string.toast_send_code_success))
        }
    }

    fun registerEmailAccountRequest(email: String, code: String, password: String) {
        requestLifeScope {
            // Sends the fields as a JSON body, unlike the GET calls here.
            val result = RxHttp.postJson("api/login/registerByEmail")
                    .add("email", email)
                    .add("pwd", password)
                    .add("code", code)
                    .await(object : ResponseParser<LoginRsp>() {})

            // postValue allows posting off the main thread; if several values arrive before
            // delivery, observers get only the latest.
            getMutableLiveData<LoginRsp>(registerEmailAccountRequestKey).postValue(result)
        }
    }

    fun requestUserProtocol() {
        requestLifeScope {
            val result = RxHttp.get("api/globalConfig/getSpecifications")
                    .await(object : ResponseParser<GlobalConfigBean>() {})
            getMutableLiveData<GlobalConfigBean>(requestRegisterUserProtocolKey).postValue(result)
        }
    }

    fun requestPrivacy() {
        requestLifeScope {
            val result = RxHttp.get("api/globalConfig/getAgreement")
                    .await(object : ResponseParser<GlobalConfigBean>() {})
            // Same GlobalConfigBean type as the protocol result but a separate key, so the two
            // replies never overwrite each other.
            getMutableLiveData<GlobalConfigBean>(requestRegisterPrivacyKey).postValue(result)
        }
    }
}
