/*
 * Wires the option sheet shown for one comment: reply, view detail and report. Each button closes
 * the sheet before it acts. Reply looks up the commenter's nickname in the supplied list, and
 * report opens the activity's report sheet for the same comment id.
 */
package com.lorvitix.us.ui.news.detail

import android.content.Intent
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.utils.extension.putExtras

internal class OptionSheetBinder(
    private val activity: NewsDetailExcellentCommentActivity,
    private val commentId: String,
    private val relevanceId: String,
    private val data: List<CommentBean>?
) : (BottomSheetDialog, View) -> Unit {

    override fun invoke(bottomSheetDialog: BottomSheetDialog, view: View) {
        // The soft keyboard is hidden only if it is showing when the sheet's view is bound.
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            KeyboardUtils.hideSoftInput(activity)
        }
        view.findViewById<Button>(R.id.replyAction).onClick {
            bottomSheetDialog.dismiss()
            // commentId must parse as a Long and viewModel must be non-null, or this throws. data
            // may be null and is passed unchanged to the lookup.
            val commentById = activity.viewModel!!.getCommentById(commentId.toLong(), data)
            val replyToNickName = commentById?.nickName ?: ""
            // The nickname falls back to an empty string when no comment in data has this id.
            activity.showCommentBottomSheetView(true, commentId, relevanceId, replyToNickName)
        }
        view.findViewById<Button>(R.id.viewDetailAction).onClick {
            bottomSheetDialog.dismiss()
            activity.startActivity(
                Intent(
                    activity,
                    CommentDetailActivity::class.java
                ).putExtras("commentId" to commentId)
            )
        }
        view.findViewById<Button>(R.id.reportAction).onClick {
            bottomSheetDialog.dismiss()
            activity.showReportBottomSheet(commentId)
        }
    }
}
