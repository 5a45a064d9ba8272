/*
 * Runs login-screen network calls: third-party sign-in by code, email and password sign-in, and
 * fetching two global config documents. Each method launches one request in requestLifeScope and
 * parses the reply into a typed bean. It posts the result to the LiveData named by its matching
 * key field, so the UI observes that key to get the outcome of the call.
 */
package com.lorvitix.us.ui.mine.login

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.model.login.ThirdPartLoginBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class LoginViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val thirdPartLoginKey = "thirdPartLoginKey"

    /**
     * isFacebook picks the endpoint: true, the default, posts the code to the Facebook route, and
     * false to the Twitter route.
     */
    fun facebookOrTwitterLoginRequest(code:String,isFacebook:Boolean=true){
        requestLifeScope {
            val url = if (isFacebook) "api/login/facebookLogin" else "api/login/twitterLogin"
            val response = RxHttp.postJson(url)
                .add("code",code)
                .await(object : ResponseParser<ThirdPartLoginBean>() {})
            // Observers get only the binding flag, not the login data. User info is saved only
            // when the flag is true.
            getMutableLiveData<Any>(thirdPartLoginKey).postValue(response.ifBindingAccount)
            if (response.ifBindingAccount){
                UserInfo.setUserInfo(response.loginRsp)
            }
        }
    }

    val accountLoginKey = "accountLoginKey"

    /**
     * The phone parameter is sent as the email field.
     */
    fun loginEmailRequest(phone :String,password:String){
        requestLifeScope {
            val rsp = RxHttp.postJson("api/login/loginWithEmail")
                .add("email",phone)
                .add("password",password)
                .await(object : ResponseParser<LoginRsp>() {})
            // Posts the parsed LoginRsp as it is; unlike the third-party path, this method does
            // not call UserInfo.setUserInfo.
            getMutableLiveData<Any>(accountLoginKey).postValue(rsp)
        }
    }

    val requestLoginUserProtocolKey = "requestLoginUserProtocolKey"

    /**
     * Both config requests parse into GlobalConfigBean from different endpoints and post to
     * separate keys, so their observers never see each other's result.
     */
    fun requestUserProtocol(){
        requestLifeScope {
            val globalConfig = RxHttp.get("api/globalConfig/getSpecifications")
                .await(object : ResponseParser<GlobalConfigBean>() {})
            getMutableLiveData<Any>(requestLoginUserProtocolKey).postValue(globalConfig)
        }
    }

    val requestLoginPrivacyKey = "requestLoginPrivacyKey"
    fun requestPrivacy(){
        requestLifeScope {
            val globalConfig = RxHttp.get("api/globalConfig/getAgreement")
                .await(object : ResponseParser<GlobalConfigBean>() {})
            getMutableLiveData<Any>(requestLoginPrivacyKey).postValue(globalConfig)
        }
    }
}
