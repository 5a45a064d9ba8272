/*
 * Drives account binding after a third-party login: it requests an email verification code,
 * submits the bind request, and loads the user-protocol and privacy texts. Each call runs inside
 * requestLifeScope, awaits the RxHttp response through a ResponseParser, and hands the parsed
 * result to the screen by posting to a MutableLiveData fetched by one of the key fields. A
 * successful bind also saves the login response as the user info, posts "gotoPrimaryPage" on
 * LiveDataBus and finishes other activities before the result is posted.
 */
package com.lorvitix.us.ui.mine.login.bind_account

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.model.login.BindAccountBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class BindAccountViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * These strings select the LiveData channels, so an observer must fetch with the same field to
     * receive the posted values.
     */
    val bindEmailKey = "bindEmailKey"
    val requestBindUserProtocolKey = "requestBindUserProtocolKey"
    val requestBindPrivacyKey = "requestBindPrivacyKey"

    //发送验证码
    fun sendEmailVerificationRequest(email: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 3)
                .await(object : ResponseParser<String>() {})
            // The toast is reached only after await returns a parsed response.
            showToast(getString(R.string.toast_send_code_success))
        }
    }

    //绑定账号
    fun bindEmail(email: String, code: String, password: String, ifUnbind: Boolean) {
        requestLifeScope {
            val bindAccountBean =
                RxHttp.postJson("api/login/bindingEmailAfterThirdPartLogin")
                    .add("code", code)
                    .add("ifUnBind", ifUnbind)
                    .add("email", email)
                    .add("pwd", password)
                    .await(object : ResponseParser<BindAccountBean>() {})
            // When binding is not successful nothing is posted, so observers of bindEmailKey
            // receive no value.
            if (bindAccountBean.ifBindingSuccessful) {
                // The user info is stored before the navigation broadcast and activity cleanup
                // that follow.
                UserInfo.setUserInfo(bindAccountBean.loginRsp)
                //清除栈，前往主页
                LiveDataBus.postBus("gotoPrimaryPage")
                //清除所有activity只保留主页
                ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
                getMutableLiveData<BindAccountBean>(bindEmailKey).postValue(bindAccountBean)
            }
        }
    }

    //获取用户服务协议
    fun requestUserProtocol() {
        requestLifeScope {
            val globalConfigBean =
                RxHttp.get("api/globalConfig/getSpecifications")
                    .await(object : ResponseParser<GlobalConfigBean>() {})
            // Protocol and privacy share GlobalConfigBean, but separate keys keep one result from
            // replacing the other.
            getMutableLiveData<GlobalConfigBean>(requestBindUserProtocolKey).postValue(globalConfigBean)
        }
    }

    //获取隐私条款
    fun requestPrivacy() {
        requestLifeScope {
            val globalConfigBean =
                RxHttp.get("api/globalConfig/getAgreement")
                    .await(object : ResponseParser<GlobalConfigBean>() {})
            getMutableLiveData<GlobalConfigBean>(requestBindPrivacyKey).postValue(globalConfigBean)
        }
    }
}
