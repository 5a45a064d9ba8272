/*
 * Unread message counts in total, for comments and for system messages.
 */
package com.lorvitix.us.model.message

data class NotReadMessageNumberBean(
    val commentMessageTotal: Int, // 未读评论消息数
    val messageTotal: Int, // 未读消息数
    val systemMessageTotal: Int, // 未读系统消息数
)
