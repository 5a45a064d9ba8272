/*
 * Logs the user out. After the server logout call returns, it clears UserInfo, shows a success
 * toast, posts LOG_OUT on LiveDataBus and then runs the caller's block.
 */
package com.lorvitix.us.ui.mine.info

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 个人资料
 */
class MyInfoViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    fun logout(block: () -> Unit) {
        requestLifeScope {
            // If this call throws, none of the later steps run, so the local user data is not
            // cleared.
            RxHttp.postJson("api/login/logout").await(LogoutResponseParser())
            UserInfo.clear()
            getString(R.string.my_quit_login_success).showToast()
            LiveDataBus.postBus("LOG_OUT")
            block()
        }
    }

}
