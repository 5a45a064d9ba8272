/*
 * Sends an account-deletion request with the chosen reason ids and optional free text. Only after
 * the call returns does it post DELETE_ACCOUNT on LiveDataBus and then run the caller's block, in
 * that order; a thrown failure skips both.
 */
package com.lorvitix.us.ui.mine.delete_account

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class DeleteAccountViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * 注销账号：原因编号列表与其他原因；成功后通知主页清除用户并打开注销成功页
     */
    fun deleteAccount(reasons: ArrayList<String>, other: String?, block: () -> Unit) {
        requestLifeScope {
            RxHttp.postJson("api/user/deleteAccount")
                .add("reasons", reasons)
                .add("other", other)
                .await(object : ResponseParser<String>() {})
            LiveDataBus.postBus("DELETE_ACCOUNT")
            block()
        }
    }
}
