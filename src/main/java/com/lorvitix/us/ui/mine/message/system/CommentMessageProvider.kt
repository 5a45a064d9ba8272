/*
 * Renders a message row that refers to a news item: the message title, the item's title,
 * introduction and cover image, and the creation date. The adapter registers it under its comment
 * view type and routes subtype 5 to it. The unread dot is hidden when ifRead is true.
 */
package com.lorvitix.us.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.utils.setImage

class CommentMessageProvider(
    override val itemViewType: Int,
    override val layoutId: Int
) : BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.newTitle, data.messageInformationInfo?.title)
            .setText(R.id.newContent, data.messageInformationInfo?.introduction)
            .setText(
                R.id.messageTime,
                TimeUtils.millis2String(data.createdAt, "MM-dd-yyyy")
            )
            .setImage(R.id.newsImg, data.messageInformationInfo?.coverUrl)
            .setGone(R.id.newMessageDot, data.ifRead)
    }
}
