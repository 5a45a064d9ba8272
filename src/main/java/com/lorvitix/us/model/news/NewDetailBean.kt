/*
 * A full news article with its comment and share counts; Serializable so it can be put in a
 * Bundle.
 */
package com.lorvitix.us.model.news

import java.io.Serializable

data class NewDetailBean(
    val commentNum: Int,
    val content: String,
    val coverUrl: String?,
    val id: String,
    val ifLike: Boolean, // 是否已收藏
    val introduction: String?,
    val issueTime: Long,
    val like: Int, // 收藏数
    val shareNum: Int,
    val title: String?,
) : Serializable
