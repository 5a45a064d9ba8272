/*
 * One message in the list. The comment on subtype tells which of the optional info blocks applies.
 * ifRead is var, so the list can mark a message read in place.
 */
package com.lorvitix.us.model.message

data class MessageBean(
    val commentId: Long,
    val commentUserInfo: CommentUserInfo?,
    val content: String?,
    val correlationId: String,
    val createdAt: Long,
    val id: String,
    var ifRead: Boolean,
    val messageInformationInfo: MessageInformationInfo?,
    val messagePrizeInfo: MessagePrizeInfo?,
    val subtype: Int, // 1,3,8奖品 5评论 6订单 其他积分
    val title: String?,
) {
    /**
     * Comment details for comment messages: who wrote it, whom it replies to, and when; every
     * field may be missing.
     */
    data class CommentUserInfo(
        val byReplyNickName: String?,
        val commentContent: String?,
        val commentCreatedAt: Long?,
        val headImgUrl: String?,
        val nickName: String?,
    )

    data class MessageInformationInfo(
        val coverUrl: String?,
        val introduction: String?,
        val title: String?,
    )

    data class MessagePrizeInfo(
        val prizeImg: String?,
        val prizeName: String?,
    )
}
