package com.lorvitix.us.ui.photo.mood

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.photo.MoodCartInfoBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.utils.uploadFileWithTransferUtility
import kotlinx.coroutines.launch
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PostMoodViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val postImageUrlKey = "postImageUrlKey"

    private val postImageProgressKey = "postImageProgressKey"

    /**
     * Takes items from the front, so the caller's list empties as it runs. Items are handled one
     * at a time: a Uri is uploaded and the next item starts only from its success callback, while
     * a String is posted unchanged. Results go to postImageUrlKey in list order. An item of any
     * other type ends the chain and leaves the rest unhandled.
     */
    fun postImage(list: MutableList<Any>) {
        if (list.isEmpty()) {
            return
        }
        val image = list.removeAt(0)
        if (image is Uri) {
            uploadFileWithTransferUtility(
                uri = image,
                progressCallback = { progress ->
                    getMutableLiveData<Int>(postImageProgressKey)
                        .postValue(progress)
                },
                urlCallback = {
                    postImageUrl(it)
                    if (it.isNotEmpty()) {
                        postImage(list)
                    }
                }
            )
        } else if (image is String) {
            postImageUrl(image)
            postImage(list)
        }
    }

    /**
     * Sets each result on the main thread in turn, so the observer sees every one (postValue keeps
     * only the last value still pending).
     */
    private fun postImageUrl(url: String) {
        viewModelScope.launch {
            getMutableLiveData<String>(postImageUrlKey).value = url
        }
    }

    val createCartKey = "createCartKey"

    fun requestCreateMoodCart(
        dollId: String,
        moodText: String,
        userPicList: List<String>
    ) {
        requestLifeScope {
            RxHttp.postJson("api/moodCard/create")
                .add("dollId", dollId)
                .add("moodText", moodText)
                .add("userPicList", userPicList)
                .await(object : ResponseParser<String>() {})
            // Posts the dollId, not the response, and only after the request returns.
            getMutableLiveData<String>(createCartKey)
                .postValue(dollId)
        }
    }

    val editCartKey = "editCartKey"

    fun requestEditMoodCart(
        id: String,
        dollId: String,
        moodText: String,
        userPicList: List<String>
    ) {
        requestLifeScope {
            RxHttp.postJson("api/moodCard/update")
                .add("dollId", dollId)
                .add("id", id)
                .add("moodText", moodText)
                .add("userPicList", userPicList)
                .await(object : ResponseParser<String>() {})
            getMutableLiveData<String>(editCartKey)
                .postValue(dollId)
        }
    }

    val cartInfoKey = "cartInfoKey"

    fun requestMoodCartInfo(dollId: String) {
        requestLifeScope {
            val moodCartInfoBean = RxHttp.get("api/moodCard/getWhenLogin")
                .add("dollId", dollId)
                .await(object : ResponseParser<MoodCartInfoBean>() {})
            getMutableLiveData<MoodCartInfoBean>(cartInfoKey)
                .postValue(moodCartInfoBean)
        }
    }
}
