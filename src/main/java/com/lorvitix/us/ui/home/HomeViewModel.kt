package com.lorvitix.us.ui.home

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.home.BubbleBean
import com.lorvitix.us.model.home.HomeBackgroundBean
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.net.parser.ResponseListParser
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 首页：背景图、气泡文案、未读消息数
 */
class HomeViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestBackgroundKey = "requestBackgroundKey"
    val requestBubbleListKey = "requestBubbleListKey"
    val requestNotReadMessageKey = "requestNotReadMessageKey"

    fun requestBackground() {
        requestLifeScope {
            getMutableLiveData<HomeBackgroundBean>(requestBackgroundKey).value =
                RxHttp.get("api/function/getBackground").await(object : ResponseParser<HomeBackgroundBean>() {})
        }
    }

    fun requestBubbleList() {
        requestLifeScope {
            getMutableLiveData<List<BubbleBean>>(requestBubbleListKey).value =
                RxHttp.get("api/bubble/list").await(object : ResponseListParser<BubbleBean>() {})
        }
    }

    fun requestNotReadMessage() {
        requestLifeScope {
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageKey).value =
                RxHttp.get("api/message/getNotReadMessageNum").await(object : ResponseParser<NotReadMessageNumberBean>() {})
        }
    }
}
