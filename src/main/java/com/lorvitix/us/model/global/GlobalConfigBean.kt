/*
 * One agreement's content text as returned by the server.
 */
package com.lorvitix.us.model.global

data class GlobalConfigBean(
    val content: String, // 协议内容
)
