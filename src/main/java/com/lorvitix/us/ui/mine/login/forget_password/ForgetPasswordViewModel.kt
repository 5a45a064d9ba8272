/*
 * Sends the two requests of the reset flow: a GET that asks for an email code, and a JSON POST
 * that sets the new password from email, code and password. Each runs inside requestLifeScope and
 * awaits its own parser before showing a success toast.
 */
package com.lorvitix.us.ui.mine.login.forget_password

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ForgetPasswordViewModel(state: SavedStateHandle) : BaseViewModel(state) {


    fun modifyPassword(email: String, code: String, newPassword: String) {
        requestLifeScope {
            RxHttp.postJson("api/login/modifyPwd")
                .add("code", code)
                .add("email", email)
                .add("newPassword", newPassword)
                .await<String>(ModifyPasswordResponseParser())
            // Reached only after await returns, so a failed request skips both the toast and
            // finishActivity.
            showToast(getString(R.string.toast_modify_success))
            ActivityManagerUtil.appManager.finishActivity()
        }
    }

    fun sendEmailVerificationCode(email: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 1)
                .await<String>(SendEmailCodeResponseParser())
            showToast(getString(R.string.toast_send_code_success))
        }
    }

}
