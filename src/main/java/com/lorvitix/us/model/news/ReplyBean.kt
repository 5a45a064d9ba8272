/*
 * A reply to a comment; ifLike and like are var so toggling a like updates it in place.
 */
package com.lorvitix.us.model.news

data class ReplyBean(
    val content: String,
    val createdAt: Long,
    val headImgUrl: String,
    val id: Long,
    var ifLike: Boolean,
    val ifOwn: Boolean,
    var like: Int,
    val nickName: String,
)
