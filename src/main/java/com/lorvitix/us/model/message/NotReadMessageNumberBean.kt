package com.lorvitix.us.model.message

data class NotReadMessageNumberBean(
    val messageTotal: Int, // 未读消息数
)
