/*
 * Backs a comment-detail screen. Each public method sends one RxHttp request inside
 * requestLifeScope and, on success, puts the parsed result into the LiveData stored under one of
 * the key strings, which the screen observes. The reply list pages through a stored next-page
 * number. Like, cancel-like and delete post back the id they acted on. A failed detail lookup with
 * one specific error code goes to its own key instead of the detail key.
 */
package com.lorvitix.us.ui.news.comment.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.news.ReplyBean
import com.lorvitix.us.net.exception.code
import com.lorvitix.us.net.exception.msg
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.isLogin
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class CommentDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    //评论详情中的回复
    val requestCommentReplyKey = "requestCommentReplyKey"
    /**
     * Holds the next reply page to request. It is advanced only after a page arrives, so a failed
     * request leaves it unchanged.
     */
    private val requestReplyPageKey = "requestReplyPageKey"
    val requestReplyListKey = "requestReplyListKey"

    //点赞评论
    val requestLikeCommentDetailKey = "requestLikeCommentDetailKey"

    //取消点赞评论
    val requestCancelLikeCommentDetailKey = "requestCancelLikeCommentDetailKey"

    //获取评论详情
    val requestCommentDetailKey = "requestCommentDetailKey"

    //评论已被删除
    val requestCommentDetailDeletedKey = "requestCommentDetailDeletedKey"

    //删除评论
    val requestDeleteReplyKey = "requestDeleteReplyKey"

    /**
     * 分页获取回复列表
     */
    fun requestReplyPager(commentId: String, refresh: Boolean = false) {
        // With nothing stored yet, the request uses page 1. After a response reporting page 1, the
        // stored value becomes 2, so the next call asks for page 2. Passing refresh=true always
        // restarts at 1.
        var requestPage = getMutableLiveData<Int>(requestReplyPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val responseData = RxHttp
                .get("api/comment/pagerReply")
                .add("page", requestPage)
                .add("count", 10)
                .add("commentId", commentId)
                .await(object : ResponsePageListParser<ReplyBean>() {})
            // The next page comes from the page number in the response, not from the local
            // requestPage.
            getMutableLiveData<Int>(requestReplyPageKey).value = responseData.page + 1
            getMutableLiveData<PageBean<ReplyBean>>(requestReplyListKey).postValue(responseData)
        }
    }

    /**
     * 评论回复
     */
    fun requestCommentReply(commentId: String, content: String, relevanceId: String) {
        requestLifeScope {
            val responseData = RxHttp
                .postJson("api/comment/addReply")
                .add("commentId", commentId)
                .add("content", content)
                .add("relevanceId", relevanceId)
                .await(object : ResponseParser<String>() {})
            // Posts whatever string the server returns for the new reply.
            getMutableLiveData<String>(requestCommentReplyKey).postValue(responseData)
        }
    }

    /**
     * 举报评论
     */
    fun requestReportComment(cause: String, commentId: String, informationId: String) {
        requestLifeScope {
            RxHttp
                .postJson("api/comment/report")
                .add("cause", cause)
                .add("id", commentId)
                .add("informationId", informationId)
                .await(object : ResponseParser<String>() {})

            // Success publishes nothing to LiveData. The only feedback is this toast.
            showToast(getString(R.string.report_success))
        }
    }

    /**
     * 删除评论
     */
    fun requestDeleteOwnComment(id: String) {
        requestLifeScope {
            RxHttp
                .postJson("api/comment/delete")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // Posts the id that was sent rather than the server's reply, so an observer can find
            // and remove the matching item.
            getMutableLiveData<String>(requestDeleteReplyKey).postValue(id)
        }
    }

    /**
     * 点赞本条评论
     */
    fun requestLikeThisComment(id: String, finally: (() -> Unit)) {
        // The request is built only inside the isLogin block. The caller's finally reaches them
        // either through requestLifeScope or through the check after this block.
        isLogin {
            requestLifeScope(finally = finally) {
                RxHttp
                    .postJson("api/comment/like")
                    .add("id", id)
                    .await(object : ResponseParser<String>() {})
                //成功
                getMutableLiveData<String>(requestLikeCommentDetailKey).postValue(id)
            }
        }
        // A visitor is sent away before any request, so the caller's lock is released here.
        if (!UserInfo.isLogin) finally()
    }

    /**
     * 取消点赞本条评论
     */
    fun requestCancelLikeThisComment(id: String, finally: (() -> Unit)) {
        // Unlike liking, no login check or visitor fallback happens here.
        requestLifeScope(finally = finally) {
            RxHttp
                .postJson("api/comment/cancelLike")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            //成功
            getMutableLiveData<String>(requestCancelLikeCommentDetailKey).postValue(id)
        }
    }

    /**
     * 获取评论详情
     */
    fun requestCommentDetail(id: String) {
        requestLifeScope(error = {
            if (it.code == 50013) {//评论已删除
                getMutableLiveData<String>(requestCommentDetailDeletedKey).postValue(it.msg)
            }
        }) {
            val commentBean = RxHttp
                .get("api/comment/get")
                .add("id", id)
                .await(object : ResponseParser<CommentBean>() {})
            // Posts the full parsed comment.
            getMutableLiveData<CommentBean>(requestCommentDetailKey).postValue(commentBean)
        }
    }
}
