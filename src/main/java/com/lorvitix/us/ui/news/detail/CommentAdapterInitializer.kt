/*
 * Builds the comment list adapter for NewsDetailExcellentCommentActivity and installs it on the
 * activity's ListView with id lv. One child-click listener handles each row's action buttons by
 * view id: delete after a confirmation dialog, like or unlike, reply, open a comment's detail
 * screen, or open the full comment list. Every action reads the clicked row from the adapter's
 * dataList by position and sends its work to the activity's viewModel or to a new activity.
 */
package com.lorvitix.us.ui.news.detail

import android.content.Intent
import android.view.View
import android.widget.BaseAdapter
import android.widget.ListView
import com.lorvitix.us.R
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.news.comment.CommentListActivity
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.utils.extension.putExtras

// 初始化 CommentAdapter
internal class CommentAdapterInitializer(
    private val activity: NewsDetailExcellentCommentActivity
) : () -> NormalAdapter {

    /**
     * Each call creates a new adapter with a fresh like lock and sets it on the list, so calling
     * again replaces the previous adapter.
     */
    override fun invoke(): NormalAdapter =
        NormalAdapter().also { adapter ->
            var likeCommentLock = 0
            adapter.setItemChildClickListener(object : OnCommentListItemChildClickListener {
                override fun onItemChildClick(
                    parent: BaseAdapter,
                    childView: View,
                    position: Int
                ) {
                    // Every branch reads dataList with the !! operator, so dataList must be
                    // non-null when a child view is clicked or this throws.
                    when (childView.id) {
                        R.id.deleteCommentAction -> {
                            // The delete request is sent only from the dialog's confirm callback.
                            activity.showDefaultDialog(
                                activity.getString(R.string.dialog_delete_comment_tip)
                            ) {
                                activity.viewModel?.requestDeleteOwnComment(
                                    adapter.dataList!![position].id.toString()
                                )
                            }
                        }
                        R.id.goodCommentAction -> {
                            // Taps on any row's like button are ignored until the pending
                            // request's completion lambda sets the lock back to 0.
                            if (likeCommentLock == 1) return
                            likeCommentLock = 1
                            // A selected button marks a comment that is already liked, so the tap
                            // unlikes it; otherwise it likes it.
                            if (childView.isSelected) {
                                activity.viewModel?.requestCancelLikeThisComment(
                                    adapter.dataList!![position].id.toString()
                                ) {
                                    likeCommentLock = 0
                                }
                            } else {
                                activity.viewModel?.requestLikeThisComment(
                                    adapter.dataList!![position].id.toString()
                                ) {
                                    likeCommentLock = 0
                                }
                            }
                        }
                        R.id.replyCommentAction -> {
                            val commentId = adapter.dataList!![position].id
                            // The nickname falls back to an empty string when viewModel is null or
                            // no comment matches the id.
                            val replyToNickName =
                                activity.viewModel?.getCommentById(commentId, adapter.dataList!!)?.nickName
                                    ?: ""
                            // The row's own id is passed as both the comment id and the relevance
                            // id.
                            activity.showCommentBottomSheetView(
                                true,
                                commentId.toString(),
                                commentId.toString(),
                                replyToNickName
                            )
                        }
                        R.id.goToChildComment -> {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    CommentDetailActivity::class.java
                                ).putExtras(
                                    "commentId" to adapter.dataList!![position].id.toString()
                                )
                            )
                        }
                        R.id.moreCommentAction -> {
                            // The sort is 1 only when position is 2 and the list holds more than
                            // three items. For example, position 2 of 5 items gives 1, while
                            // position 2 of 3 items or position 0 gives 2. newsDetailData must be
                            // non-null.
                            activity.startActivity(
                                Intent(
                                    activity,
                                    CommentListActivity::class.java
                                ).putExtras(
                                    "newsDetailBean" to activity.newsDetailData!!,
                                    "sort" to if (position == 2 && adapter.dataList!!.size > 3) 1 else 2
                                )
                            )
                        }
                    }
                }
            })
            activity.findViewById<ListView>(R.id.lv).adapter = adapter
        }

}
