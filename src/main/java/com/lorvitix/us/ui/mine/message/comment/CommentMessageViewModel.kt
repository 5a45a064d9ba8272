/*
 * Loads pages of comment messages and deletes single messages, publishing each result to LiveData
 * looked up by the key strings. requestCommentMessage picks a page, fetches ten messages of type
 * 2, stores the page after the returned one, and then posts the page. deleteCommentMessage posts
 * the id only after the delete call returns. Both run their requests inside requestLifeScope
 * blocks.
 */
package com.lorvitix.us.ui.mine.message.comment

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.model.news.PageBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class CommentMessageViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    private val requestCommentMessagePageKey = "requestCommentMessagePageKey"

    /**
     * Public so observers can fetch the same LiveData instances that these methods post to.
     */
    val requestCommentMessageKey = "requestCommentMessageKey"
    val deleteCommentMessageKey = "deleteCommentMessageKey"


    fun requestCommentMessage(refresh: Boolean = false) {
        // A refresh restarts at page 1; otherwise the stored next page is used, or 1 if none is
        // stored yet. For example, after a response with page 3, the stored value is 4, so the
        // next non-refresh call asks for page 4.
        val requestCommentMessagePage: Int = if (refresh) {
            1
        } else {
            getMutableLiveData<Int>(requestCommentMessagePageKey).value ?: 1
        }

        requestLifeScope {
            val requestCommentMessage = RxHttp.get("api/message/pager")
                .add("type", 2)
                .add("page", requestCommentMessagePage)
                .add("count", 10)
                .await(RequestCommentMessagePageParser())
            // Remember the next page to load
            getMutableLiveData<Int>(requestCommentMessagePageKey).value = requestCommentMessage.page + 1

            // The next page number is set synchronously before this asynchronous post, so an
            // observer that reacts to this page by loading more already sees the updated number.
            getMutableLiveData<PageBean<MessageBean>>(requestCommentMessageKey).postValue(requestCommentMessage)
        }
    }

    fun deleteCommentMessage(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/message/delete")
                .add("id", id)
                .await(DeleteCommentMessageParser())

            // If the request throws, this line is skipped and nothing is posted. The deleted
            // message's id is posted, for the fragment removes the row with that id.
            getMutableLiveData<String>(deleteCommentMessageKey).postValue(id)
        }
    }

}
