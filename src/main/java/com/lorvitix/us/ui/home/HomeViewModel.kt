/*
 * Fetches the home screen's data with RxHttp inside requestLifeScope and hands each result to the
 * fragment by posting to a MutableLiveData looked up by a string key. The request methods are
 * independent of each other. The three key fields are what HomeFragment observes, so a key used
 * here and in the fragment must match.
 */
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
            val bean = RxHttp.get("api/function/getBackground").await(object : ResponseParser<HomeBackgroundBean>() {})
            getMutableLiveData<HomeBackgroundBean>(requestBackgroundKey).postValue(bean)
        }
    }

    fun requestBubbleList() {
        requestLifeScope {
            // ResponseListParser yields a List, so an empty list still reaches the fragment, which
            // then hides the bubble.
            val list = RxHttp.get("api/bubble/list").await(object : ResponseListParser<BubbleBean>() {})
            getMutableLiveData<List<BubbleBean>>(requestBubbleListKey).postValue(list)
        }
    }

    fun requestNotReadMessage() {
        requestLifeScope {
            val bean = RxHttp.get("api/message/getNotReadMessageNum").await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageKey).postValue(bean)
        }
    }
}
