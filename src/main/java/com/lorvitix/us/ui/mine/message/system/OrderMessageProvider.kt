/*
 * Renders a message row that refers to a prize. It shows the title, the prize name and image, and
 * the creation date, with no content text. The adapter routes subtype 6 to it. The unread dot is
 * hidden when ifRead is true.
 */
package com.lorvitix.us.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.utils.setImage

class OrderMessageProvider(
    override val itemViewType: Int,
    override val layoutId: Int
) : BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.prizeName, data.messagePrizeInfo?.prizeName)
            .setText(
                R.id.messageTime,
                TimeUtils.millis2String(data.createdAt, "MM-dd-yyyy")
            )
            .setImage(R.id.prizeImg, data.messagePrizeInfo?.prizeImg)
            .setGone(R.id.newMessageDot, data.ifRead)
    }

}
