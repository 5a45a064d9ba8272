/*
 * Binds one reply per row: avatar, nickname, createdAt millis shown as month-day-year, content and
 * like count. The delete action is gone unless ifOwn is true, and the like icon's selected state
 * follows ifLike.
 */
package com.lorvitix.us.ui.news.comment.detail

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.news.ReplyBean
import com.lorvitix.us.utils.extension.loadImage

/**
 * Replies of one comment; delete shows only on the user's own replies, like is selected when liked.
 */
class CommentDetailViewAdapter :
    BaseQuickAdapter<ReplyBean, BaseViewHolder>(R.layout.comment_detail_reply_item_layout) {

    override fun convert(holder: BaseViewHolder, item: ReplyBean) {
        holder.getView<ImageView>(R.id.replyIcon).loadImage(path = item.headImgUrl, placeholder = R.mipmap.default_avatar)
        // The chain ends in getView, so isSelected is set on the like icon itself, not on the
        // holder.
        holder.setText(R.id.replyName, item.nickName)
            .setText(R.id.replyTime, TimeUtils.millis2String(item.createdAt, "MM-dd-yyyy"))
            .setText(R.id.replyContent, item.content)
            .setText(R.id.goodCommentNumber, item.like.toString())
            .setGone(R.id.deleteReplyAction, !item.ifOwn)
            .getView<ImageView>(R.id.goodCommentAction).isSelected = item.ifLike
    }
}
