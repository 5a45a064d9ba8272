/*
 * Loads one news item's comments page by page and sends report, like, unlike, reply, delete and
 * new-comment requests for them. Each request runs inside requestLifeScope. On success it writes
 * to a keyed MutableLiveData fetched through getMutableLiveData, so observers subscribe using the
 * public key strings. The next page number and the chosen sort are also kept in keyed LiveData
 * between calls. Like, reply and new comment go through isLogin first.
 */
package com.lorvitix.us.ui.news.comment

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.isLogin
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 *新闻评论ViewModel
 */
class CommentListViewModel(state: SavedStateHandle) : BaseViewModel(state) {
     /**
      * Each key names one LiveData slot. Callers must use the same string to observe the result of
      * the matching request.
      */
     val requestPageKey = "requestPageKey"
     val requestNewsCommentKey = "requestNewsCommentKey"
     /**
      * Private slot that remembers the last sort, so a call with no sort argument reuses it and
      * falls back to 1 the first time.
      */
     private val sortListKey = "sortListKey"
     val requestLikeCommentListKey = "requestLikeCommentListKey"
     val requestCancelLikeCommentListKey = "requestCancelLikeCommentListKey"
     val requestReplyCommentListKey = "requestReplyCommentListKey"
     val requestDeleteCommentListKey = "requestDeleteCommentListKey"
     val requestCommentNewsListKey = "requestCommentNewsListKey"

    /**
     * The page to ask for comes from the stored next page, or 1 if nothing is stored. With refresh
     * it is forced to 1 for this request only. Each request asks for 5 comments.
     */
    fun requestCommentList(informationId: String, sort: Int? = null, refresh: Boolean = false){
        var requestPage = getMutableLiveData<Int>(requestPageKey).value ?: 1
        val sortType = sort ?: getMutableLiveData<Int>(sortListKey).value ?: 1
        // Storing the sort here, before the request, makes later paging calls keep the same order.
        getMutableLiveData<Int>(sortListKey).value = sortType
        if (refresh)requestPage = 1
        requestLifeScope {
            val bean: PageBean<CommentBean> = RxHttp.get("api/comment/pager")
                .add("page",requestPage)
                .add("count", 5)
                .add("informationId",informationId)
                .add("sort",sortType)
                .await(object : ResponsePageListParser<CommentBean>() {})
            // The next page is the returned page plus one, so a response for page 3 makes the
            // following call request page 4.
            getMutableLiveData<Int>(requestPageKey).value = bean.page +1
            getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).postValue(bean)
        }
    }
    /**
     * 举报评论
     */
    fun requestReportComment(cause:String, commentId: String, informationId: String){
        requestLifeScope {
            RxHttp.postJson("api/comment/report")
                .add("cause", cause)
                .add("id", commentId)
                .add("informationId", informationId)
                .await(object : ResponseParser<String>() {})
            // The toast comes after await, so it shows only once the request has returned a parsed
            // response.
            getString(R.string.report_success).showToast()
        }
    }
    /**
     * 给评论点赞
     */
    fun requestLikeThisComment(id:String, finally: () -> Unit){
        isLogin {
            // The caller's finally callback is handed to requestLifeScope along with the like
            // request.
            requestLifeScope(finally = finally) {
                RxHttp.postJson("api/comment/like")
                    .add("id", id)
                    .await(object : ResponseParser<String>() {})
                // The liked comment's id is posted, not the server's response.
                getMutableLiveData<String>(requestLikeCommentListKey).postValue(id)
            }
        }
        // A visitor is sent away before any request, so the caller's lock is released here.
        if (!UserInfo.isLogin) finally()

    }
    /**
     * 给评论取消点赞
     */
    fun requestCancelLikeThisComment(id:String, finally: () -> Unit){
        // Unlike has no isLogin wrapper, unlike the like request.
        requestLifeScope(finally = finally) {
            RxHttp.postJson("api/comment/cancelLike")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            getMutableLiveData<String>(requestCancelLikeCommentListKey).postValue(id)
        }
    }
    /**
     * 删除自己的评论
     */
    fun requestDeleteOwnComment(id:String){
        requestLifeScope {
            RxHttp.postJson("api/comment/delete")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // Posts the deleted comment's id under the delete key.
            getMutableLiveData<String>(requestDeleteCommentListKey).postValue(id)
        }
    }

    /**
     * 回复评论
     */
    fun requestCommentReply(commentId: String,content:String,relevanceId:String){
        isLogin {
            requestLifeScope {
                RxHttp.postJson("api/comment/addReply")
                    .add("commentId", commentId)
                    .add("content", content)
                    .add("relevanceId", relevanceId)
                    .await(object : ResponseParser<String>() {})
                // Posts the parent commentId, not the reply text or the server's response.
                getMutableLiveData<String>(requestReplyCommentListKey).postValue(commentId)
            }
        }
    }

    /**
     * 评论新闻
     */
    fun requestCommentNews(content:String,informationId:String){
        isLogin {
            requestLifeScope {
                val data = RxHttp.postJson("api/comment/add")
                    .add("content", content)
                    .add("informationId", informationId)
                    .await(object : ResponseParser<String>() {})
                getString(R.string.toast_make_comment_success).showToast()
                // Posts the string parsed from the add response to observers of the new-comment
                // key.
                getMutableLiveData<String>(requestCommentNewsListKey).postValue(data)
            }
        }
    }

    /**
     * 根据 id 查找评论人的名字
     */
    fun getCommentName(commentId: Long, data: List<CommentBean>?):String{
        // Linear scan that returns the first match's nickName. A null list or no match gives an
        // empty string.
        data?.forEach {
            if (it.id == commentId)return it.nickName
        }
        return ""
    }

    /**
     * 根据 id 查找评论
     */
    fun getCommentById(commentId: Long, data: MutableList<CommentBean>?):CommentBean?{
        // Returns the matching element of the given list itself, or null when the list is null or
        // has no comment with that id.
        data?.forEach {
            if (it.id == commentId)return it
        }
        return null
    }
}
