/*
 * Sends profile edits, email verification-code requests and phone-number changes to the server,
 * each inside requestLifeScope, with the reply read through ResponseParser<String>. Toasts,
 * closing the activity and refreshing details come after await, so they run only once a request
 * returns.
 */
package com.lorvitix.us.ui.mine.setting

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.user.ModifyUserInfoBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ModifyUserInfoViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Every field defaults to null, so callers pass only what they change; callBack defaults to a
     * no-op.
     */
    fun modifyUserInfo(
        aliPayAccount: String? = null,
        birthday: String? = null,
        cityId: String? = null,
        headImgUrl: String? = null,
        address: String? = null,
        nickName: String? = null,
        provinceId: String? = null,
        sex: Int? = null,
        stateAreaId: String? = null,
        callBack: () -> Unit = {}
    ) {
        var userInfoBean: ModifyUserInfoBean? = null
        // The bean is built only when UserInfo.userInfo is non-null; otherwise userInfoBean stays
        // null and the request body below becomes the empty string.
        UserInfo.userInfo?.let {
            // A null cityId or provinceId is sent as the text "null", while the other null
            // arguments go through as null.
            userInfoBean = ModifyUserInfoBean(
                aliPayAccount,
                birthday,
                cityId ?: "null",
                headImgUrl,
                address,
                nickName,
                provinceId ?: "null",
                sex,
                stateAreaId,
            )
        }
        requestLifeScope {
            RxHttp.postJson("api/user/update").addAll(
                userInfoBean?.jsonString ?: ""
            ).await(object : ResponseParser<String>() {})
            // These steps run only after await returns, so the dialog hides, the toast shows and
            // callBack runs only once the update succeeds.
            hideLoadingTipDialog()
            showToast(getString(R.string.my_info_reset_success))
            //刷新一波数据
            refreshUserDetail()
            callBack.invoke()
        }
    }

    //发送邮箱验证码
    fun sendEmailVerificationCode(email: String) {
        requestLifeScope {
            // The email and the fixed purpose value go as query parameters; the reply is awaited
            // but not used.
            RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 4)
                .await(object : ResponseParser<String>() {})
        }
    }

    //更换手机号
    fun updatePhone(phone: String) {
        requestLifeScope {
            // The phone goes in a JSON body together with a fixed nationCode of 1.
            RxHttp.postJson("api/user/updatePhone")
                .add("phone", phone)
                .add("nationCode", 1)
                .await(object : ResponseParser<String>() {})
            showToast(getString(R.string.toast_modify_success))
            // The activity is finished only after the toast, so a failed request leaves the screen
            // open.
            ActivityManagerUtil.appManager.finishActivity()
        }
    }
}
