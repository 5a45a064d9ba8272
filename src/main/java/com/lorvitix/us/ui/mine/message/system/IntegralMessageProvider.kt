/*
 * Renders a text-only message row with title, content and creation date. The adapter uses it for
 * every subtype it doesn't map to another view type. The unread dot is shown until ifRead becomes
 * true.
 */
package com.lorvitix.us.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean

class IntegralMessageProvider(
    override val itemViewType: Int,
    override val layoutId: Int
) : BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.messageContent, data.content)
            .setText(
                R.id.messageTime,
                TimeUtils.millis2String(data.createdAt, "MM-dd-yyyy")
            )
            .setGone(R.id.newMessageDot, data.ifRead)

    }
}
