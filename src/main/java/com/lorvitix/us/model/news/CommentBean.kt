/*
 * A comment; ifLike, like and replyNum are var so a like or a reply can update it in place.
 */
package com.lorvitix.us.model.news

data class CommentBean(
    val content: String,
    val createdAt: Long,
    val headImgUrl: String,
    val id: Long,
    var ifLike: Boolean,
    val ifOwn: Boolean,
    var like: Int,
    val nickName: String,
    var replyNum: Int?,
    val replyUserName: MutableList<String>?,
    val userId: Long,
)
