/*
 * Binds each comment-reply message to one row of the reply layout. Each row shows who replied and
 * what they wrote, the news item the reply belongs to, whose comment was answered, and the date of
 * the reply.
 */
package com.lorvitix.us.ui.mine.message.comment

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.extension.getStringTemplate

class CommentMessageAdapter :
    BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.reply_message_item_layout) {
    override fun convert(holder: BaseViewHolder, item: MessageBean) {
        // If the reply info or news info is missing, the safe calls pass null to those fields. The
        // target name falls back to an empty string inside the template. A missing timestamp falls
        // back to 0, the epoch, and is formatted as month-day-year.
        holder.setText(R.id.replierName, item.commentUserInfo?.nickName)
            .setText(R.id.replyContent, item.commentUserInfo?.commentContent)
            .setText(R.id.newsTitle, item.messageInformationInfo?.title)
            .setText(R.id.newsIntro, item.messageInformationInfo?.introduction)
            .setImage(R.id.replierIcon, item.commentUserInfo?.headImgUrl, R.mipmap.default_avatar)
            .setImage(R.id.newsImage, item.messageInformationInfo?.coverUrl)
            .setText(
                R.id.targetName,
                getStringTemplate(
                    R.string.message_target_name,
                    item.commentUserInfo?.byReplyNickName ?: ""
                )
            )
            .setText(
                R.id.replyTime,
                TimeUtils.millis2String(item.commentUserInfo?.commentCreatedAt ?: 0, "MM-dd-yyyy")
            )
    }
}
