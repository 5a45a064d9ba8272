/*
 * One news list entry: cover, title, introduction and id.
 */
package com.lorvitix.us.model.news

data class NewsDataBean(
    val coverUrl: String?,
    val id: String,
    val introduction: String?,
    val issueTime: Long, // 发布时间毫秒
    val title: String?,
)
