/*
 * Renders a prize message row that shows the content text along with the prize name and image. The
 * adapter routes subtypes 1, 3 and 8 to it. Each row also shows the title and the creation date,
 * and hides the unread dot when ifRead is true.
 */
package com.lorvitix.us.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.utils.setImage

class PrizeMessageProvider(
    override val itemViewType: Int,
    override val layoutId: Int
) : BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.messageContent, data.content)
            .setText(R.id.prizeName, data.messagePrizeInfo?.prizeName)
            .setText(
                R.id.messageTime,
                TimeUtils.millis2String(data.createdAt, "MM-dd-yyyy")
            )
            .setImage(R.id.prizeImg, data.messagePrizeInfo?.prizeImg)
            .setGone(R.id.newMessageDot, data.ifRead)
    }
}
