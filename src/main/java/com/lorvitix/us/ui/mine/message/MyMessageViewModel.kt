/*
 * Holds the message screen's unread counts and its read-all action, each run through RxHttp in
 * requestLifeScope with the result posted to LiveData. readAllMessage sends ifAll as true in a
 * JSON body and posts true under readAllMessageKey only after the call returns, so a failed call
 * posts nothing. MyMessageActivity observes these key strings.
 */
package com.lorvitix.us.ui.mine.message

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * [MyMessageActivity] ViewModel，系统消息页通过 activity 共享它来刷新未读数
 */
class MyMessageViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestNotReadMessageNumberKey = "requestNotReadMessageNumberKey"
    val readAllMessageKey = "readAllMessageKey"

    /**
     * 未读消息数
     */
    fun requestNotReadMessageNumber() {
        requestLifeScope {
            val bean = RxHttp.get("api/message/getNotReadMessageNum")
                .await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageNumberKey).postValue(bean)
        }
    }

    /**
     * 全部已读
     */
    fun readAllMessage() {
        requestLifeScope {
            RxHttp.postJson("api/message/setRead")
                .add("ifAll", true)
                .await(object : ResponseParser<String>() {})
            getMutableLiveData<Boolean>(readAllMessageKey).postValue(true)
        }
    }
}
