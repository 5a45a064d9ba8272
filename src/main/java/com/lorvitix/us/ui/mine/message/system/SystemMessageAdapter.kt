/*
 * Shows a mixed list of messages by choosing one of four row providers for each item. The init
 * block registers each provider with its view type and layout. getItemType then turns each
 * message's subtype into one of those view types.
 */
package com.lorvitix.us.ui.mine.message.system

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean

class SystemMessageAdapter : BaseProviderMultiAdapter<MessageBean>() {
    /**
     * These view-type numbers must stay distinct and match the ones passed to the providers in
     * init, or rows would bind with the wrong provider.
     */
    private val integralMessageType = 0
    private val prizeMessageType = 2
    private val commentMessageType = 1
    private val orderMessageType = 3

    init {
        addItemProvider(
            IntegralMessageProvider(
                integralMessageType,
                R.layout.integral_exchange_message_item_layout
            )
        )
        addItemProvider(
            PrizeMessageProvider(
                prizeMessageType,
                R.layout.apply_prize_message_item_layout
            )
        )

        addItemProvider(
            CommentMessageProvider(
                commentMessageType,
                R.layout.comment_message_item_layout
            )
        )

        addItemProvider(
            OrderMessageProvider(
                orderMessageType,
                R.layout.no_match_order_number_message_item_layout
            )
        )
    }

    // Maps the message subtype to the view type of the provider that renders it
    override fun getItemType(
        data: List<MessageBean>,
        position: Int
    ): Int {
        return when (data[position].subtype) {
            // For example, subtype 8 maps to view type 2 and is shown by PrizeMessageProvider. An
            // unlisted subtype such as 4 or 7 falls to view type 0, the integral row.
            1, 3, 8 -> prizeMessageType
            5 -> commentMessageType
            6 -> orderMessageType
            else -> integralMessageType
        }

    }
}
