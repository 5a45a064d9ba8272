/*
 * Backs a news detail screen that shows the article and a short list of selected comments. Each
 * request method runs one or two RxHttp calls inside requestLifeScope and, on success, posts a
 * value to a LiveData found by one of the key fields, so the screen must observe through the same
 * key strings. Liking, replying, commenting and collecting are wrapped in isLogin with
 * JUMP_TO_LOGIN; cancelling a like or a collect, deleting, reporting and sharing are not.
 * Reporting shows a toast instead of posting a value, and sharing hands the link to a share
 * helper.
 */
package com.lorvitix.us.ui.news.detail

import android.app.Activity

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.NewDetailBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.net.parser.ResponsePageListParser
import com.lorvitix.us.share.ShareAction
import com.lorvitix.us.share.shareToFacebook
import com.lorvitix.us.share.shareToLine
import com.lorvitix.us.share.shareToTwitter
import com.lorvitix.us.share.shareToWhatsApp
import com.lorvitix.us.share.shareWithSystem
import com.lorvitix.us.utils.extension.HandleNotLoginType
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.isLogin

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * Holds no state of its own beyond the key strings; all results go out through the keyed LiveData
 * of BaseViewModel.
 */
class NewsDetailExcellentCommentViewModel(state: SavedStateHandle) :
    BaseViewModel(state) {

    /**
     * Each key is passed to getMutableLiveData, so the string value itself selects the LiveData;
     * two keys with the same text would share one.
     */
    val requestNewsCommentKey = "requestNewsCommentKey"

    //获取资讯详细信息
    val requestNewsDetailKey = "requestNewsDetailKey"

    //点赞评论数据key
    val requestLikeCommentKey = "requestLikeCommentKey"

    //取消点赞评论
    val requestCancelLikeCommentKey = "requestCancelLikeCommentKey"

    //评论回复评论的结果
    val requestReplyCommentKey = "requestReplyCommentKey"

    //删除 自己发布的评论
    val requestDeleteCommentKey = "requestDeleteCommentKey"

    //评论资讯key
    val requestCommentNewsKey = "requestCommentNewsKey"

    //收藏资讯
    val requestCollectNewsKey = "requestCollectNewsKey"

    //取消收藏资讯的网络请求key
    val requestCancelCollectNewsKey = "requestCancelCollectNewsKey"


    /**
     * 功能描述：请求某一个资讯的详细信息
     */
    fun requestNewsDetail(id: String) {
        // Posts the parsed NewDetailBean under requestNewsDetailKey, so it reaches the screen only
        // if the await succeeds.
        requestLifeScope(block = {
            val newsInfo =
                RxHttp.get("api/information/get").add("id", id)
                    .await(object : ResponseParser<NewDetailBean>() {})
            requestNewsDetailKey.getMutableLiveData<NewDetailBean>()
                .postValue(newsInfo)
        })
    }

    /**
     * 功能描述：请求评论的列表
     */
    fun requestCommentList(informationId: String) {
        // Makes one or two page requests in sequence, each asking for page 1 with count 3; the
        // sort value 2 or 1 is what tells the two apart.
        requestLifeScope(block = {
            //优秀评论
            val excellentCommentList =
                RxHttp.get("api/comment/pager")
                    .add("page", 1)
                    .add("count", 3)
                    .add("informationId", informationId)
                    .add("sort", 2)
                    .await(object : ResponsePageListParser<CommentBean>() {})
            //热门
            val popularCommentList =
                if (excellentCommentList.total <= 3) {
                    //只有三条评论 不在显示最新的评论了
                    null
                } else {
                    // Only reached when the first query reports more than 3 comments in total, so
                    // this second call is skipped for short threads.
                    RxHttp.get("api/comment/pager")
                        .add("page", 1)
                        .add("count", 3)
                        .add("informationId", informationId)
                        .add("sort", 1)
                        .await(object : ResponsePageListParser<CommentBean>() {})
                }
            //合并集合
            if(popularCommentList==null){
                //只有三条评论 不在显示最新的评论了
                requestNewsCommentKey.getMutableLiveData<PageBean<CommentBean>>().postValue(excellentCommentList)
            }else{
                // The combined list keeps the second query's items first and appends the first
                // query's items after them; with 10 comments in total it holds up to 3 plus 3
                // items, and the paging fields are those of the second query's PageBean.
                popularCommentList.array.addAll(
                    excellentCommentList.array ?: arrayListOf()
                )
                // Observers of requestNewsCommentKey get one PageBean either way, so they need not
                // know whether one or two requests were made.
                requestNewsCommentKey.getMutableLiveData<PageBean<CommentBean>>().postValue(popularCommentList)

            }
        })
    }


    /**
     * 功能描述：点赞某一条评论
     * @param  id 评论的id
     */
    fun requestLikeThisComment(
        id: String,
        finally: () -> Unit
    ) {
        // The request runs only inside the isLogin block, and finally is passed on to
        // requestLifeScope so the caller's lock is released when the request ends.
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(finally = finally, block = {
                RxHttp.postJson("api/comment/like")
                    .add("id", id)
                    .await(object : ResponseParser<String>() {})
                requestLikeCommentKey.getMutableLiveData<String>()
                    .postValue(id)

            })
        }
        // A visitor is sent away before any request, so the caller's lock is released here.
        if (!UserInfo.isLogin) finally()

    }

    /**
     * 功能描述：取消点赞某一条评论
     * @param  id 评论的id
     */
    fun requestCancelLikeThisComment(id: String, finally: () -> Unit) {
        // Unlike liking, this call is not wrapped in a login check, and finally is always handed
        // to requestLifeScope.
        requestLifeScope(block = {
            RxHttp.postJson("api/comment/cancelLike")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            requestCancelLikeCommentKey.getMutableLiveData<String>()
                .postValue(id)

        }, finally = finally)
    }

    //删除 自己发布的评论
    fun requestDeleteOwnComment(id: String) {
        // Posts the id that was passed in, not a server value, so the screen can remove the
        // matching comment from its list.
        requestLifeScope(block = {
            RxHttp.postJson("api/comment/delete")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            requestDeleteCommentKey.getMutableLiveData<String>()
                .postValue(id)
        })
    }


    /**
     * 功能描述：评论回复某一条评论
     */
    fun requestCommentReply(
        commentId: String,
        content: String,
        relevanceId: String,
    ) {
        // On success posts the parent commentId, which lets the screen refresh the replies under
        // that comment.
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(block = {
                RxHttp.postJson("api/comment/addReply")
                    .add("commentId", commentId)
                    .add("content", content)
                    .add("relevanceId", relevanceId)
                    .await(object : ResponseParser<String>() {})
                requestReplyCommentKey.getMutableLiveData<String>()
                    .postValue(commentId)
            })
        }

    }

    /**
     * 功能描述：评论资讯 一级 评论
     */
    fun requestCommentNews(content: String, informationId: String) {
        // Posts the string the server returns, named commentId here, rather than the content that
        // was sent.
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(block = {
                val commentId =
                    RxHttp.postJson("api/comment/add")
                        .add("content", content)
                        .add("informationId", informationId)
                        .await(object : ResponseParser<String>() {})
                requestCommentNewsKey.getMutableLiveData<String>()
                    .postValue(commentId)
            })
        }
    }


    /**
     * 功能描述：收藏资讯
     */
    fun requestCollectNews(informationId: String) {
        // Posts the string the server returns for the collect call under requestCollectNewsKey.
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(block = {
                val collectId = RxHttp.postJson("api/information/collect")
                    .add("id", informationId)
                    .await(object : ResponseParser<String>() {})
                requestCollectNewsKey.getMutableLiveData<String>()
                    .postValue(collectId)
            })
        }
    }

    /**
     * 功能描述：取消收藏
     */
    fun requestCancelCollectNews(informationId: String) {
        // Not gated by isLogin; posts the server's returned string under the cancel key.
        requestLifeScope(block = {
            val collectId =
                RxHttp.postJson("api/information/cancelCollect")
                    .add("id", informationId)
                    .await(object : ResponseParser<String>() {})
            requestCancelCollectNewsKey.getMutableLiveData<String>()
                .postValue(collectId)
        })
    }

    /**
     * 功能描述：举报某一条评论
     * @param  cause 原因
     */
    fun requestReportComment(cause: String, commentId: String, informationId: String) {
        // Sends the comment id as "id" together with the article id; success is shown only as a
        // toast, with no LiveData posted.
        requestLifeScope(block = {
            RxHttp.postJson("api/comment/report")
                .add("cause", cause)
                .add("id", commentId)
                .add("informationId", informationId)
                .await(object : ResponseParser<String>() {})
            getString(R.string.report_success).showToast()
        })
    }


    /**
     * 功能描述：根据评论的id 获取评论的信息
     */
    fun getCommentById(commentId: Long, data: List<CommentBean>?): CommentBean? {
        // Linear scan that returns the first item whose id equals commentId; a null list or no
        // match falls through to null.
        data?.forEach {
            if (it.id == commentId) return it
        }
        return null
    }


    /**
     * 功能描述：分享
     * @param newsInfo 文章详情
     * @param shareWhere 在什么地方分享
     */

    fun shareNewsInfo(newsInfo: NewDetailBean, shareWhere: ShareAction, activity: Activity) {
        // The share link is the server's returned string with "&id=" and the article id added,
        // e.g. a returned "u?a=1" and id 7 give "u?a=1&id=7"; sharing starts only after this
        // request succeeds.
        requestLifeScope(block = {
            val shareUrl = RxHttp.postJson("api/information/shareSucceed")
                .add("id", newsInfo.id)
                .await(object : ResponseParser<String>() {}).run {
                    "$this&id=${newsInfo.id}"
                }
            when (shareWhere) {
                // Each branch forwards the same link to the helper for that target.
                ShareAction.WhatsApp -> shareToWhatsApp(shareUrl)
                ShareAction.Twitter -> shareToTwitter(shareUrl)
                ShareAction.Line -> shareToLine(shareUrl)
                // Facebook is the only target that is given the Activity.
                ShareAction.Facebook -> shareToFacebook(shareUrl, activity)
                // Any other ShareAction value falls to the empty else branch, so the request is
                // still made but nothing is shared.
                ShareAction.System -> shareWithSystem(shareUrl)
                else -> {
                }

            }
        })

    }

}
