/*
 * Binds comment records into list rows and shows or hides the section header and "more" link
 * according to the row's position. For each bound row, convert first fills the author, avatar,
 * date, like count, content and reply summary from the CommentBean. It then reads the adapter's
 * total data size to choose labels. Rows 0 to 2 form the first group, which is labeled "excellent"
 * when the list holds more than three items and "latest" otherwise. Row 3 opens a "latest" group,
 * and row 5 closes that group with its own "more" link.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage

/**
 * Declared open so it can be subclassed, and every row inflates the same item layout.
 */
open class NewsDetailCommentAdapter :
        BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.excellent_comment_item_layout) {
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // Reply user names joined with "、"
        val append = (item.replyUserName?.indices ?: IntRange.EMPTY).let {
            // For a list such as ["A", "B", "C"], the loop starts with "A" and adds "、B" and then
            // "、C". A null list gives an empty range, so the result is "".
            var names = ""
            for (i in it) {
                names = if (i == 0) {
                    item.replyUserName!![0]
                } else {
                    "$names、${item.replyUserName!![i]}"
                }
            }
            names
        }
        // The delete action appears only on the user's own comments. The reply block is hidden
        // when replyNum is 0. The name label is hidden when exactly one reply name exists, because
        // (size ?: 0) == 1.
        holder.setGone(R.id.deleteCommentAction, !item.ifOwn)
                .setGone(
                        R.id.childCommentLayout,
                        item.replyNum == 0
                ).setGone(
                        R.id.childCommentNameLabel,
                        item.replyUserName?.size ?: 0 == 1
                )
                .setText(
                        R.id.excellentCommentName,
                        item.nickName
                ).setText(
                        R.id.excellentCommentTime,
                        TimeUtils.millis2String(item.createdAt, "MM-dd-yyyy")
                ).setText(
                        R.id.goodCommentNumber,
                        item.like.toString()
                ).setText(
                        R.id.excellentCommentContent,
                        item.content
                ).setText(
                        R.id.childCommentName,
                        append
                ).setText(
                        R.id.goToChildComment,
                        getStringTemplate(
                                R.string.news_detail_comment_child_number,
                                item.replyNum.toString()
                        )
                ).getView<ImageView>(R.id.goodCommentAction).isSelected = item.ifLike
        // If the avatar fails to load, the default avatar image is shown instead.
        holder.getView<ImageView>(R.id.excellentCommentIcon).loadImage(
                path = item.headImgUrl,
                error = R.mipmap.default_avatar
        )
        // Section headers and "more" actions depend on the item's position in the list
        when (holder.adapterPosition) {
            // The header label depends on the whole list's size, not on this item. With four or
            // more items it reads "excellent", and with three or fewer it reads "latest".
            0 -> {
                holder.setGone(R.id.excellentCommentLayout, false)
                        .setGone(R.id.moreCommentAction, true)
                if (data.size > 3) {
                    holder.getView<View>(R.id.excellentCommentLayout).findViewById<TextView>(R.id.commentTypeLabel).text =
                            getString(R.string.news_detail_excellent_comment)
                } else {
                    holder.getView<View>(R.id.excellentCommentLayout).findViewById<TextView>(R.id.commentTypeLabel).text =
                            getString(R.string.news_detail_last_comment)
                }
            }
            // Row 2 ends the first group, so it shows a "more" link whose wording matches the
            // header chosen at row 0.
            2 -> {
                if (data.size > 3) {
                    holder.setText(
                            R.id.moreCommentAction,
                            getString(R.string.news_detail_more_excellent_comment)
                    ).setGone(R.id.moreCommentAction, false).setGone(R.id.excellentCommentLayout, true)
                } else {
                    holder.setText(
                            R.id.moreCommentAction,
                            getString(R.string.news_detail_more_last_comment)
                    ).setGone(R.id.moreCommentAction, false).setGone(R.id.excellentCommentLayout, true)
                }
            }
            // Row 3 always opens the "latest" group, whatever the list size.
            3 -> {
                holder.setGone(R.id.excellentCommentLayout, false)
                        .setGone(R.id.moreCommentAction, true)
                holder.getView<View>(R.id.excellentCommentLayout).findViewById<TextView>(R.id.commentTypeLabel).text =
                        getString(R.string.news_detail_last_comment)
            }
            // Row 5 closes the "latest" group with its "more" link.
            5 -> {
                holder.setText(
                        R.id.moreCommentAction,
                        getString(R.string.news_detail_more_last_comment)
                ).setGone(R.id.moreCommentAction, false).setGone(R.id.excellentCommentLayout, true)
            }
            else -> {
                // Row views are reused across positions, so both views must be hidden here.
                // Otherwise a header or link set for position 0, 2, 3 or 5 would stay visible on
                // this row.
                holder.setGone(R.id.excellentCommentLayout, true)
                        .setGone(R.id.moreCommentAction, true)
            }
        }
    }
}
