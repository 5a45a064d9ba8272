/*
 * A mood card: its text, user pictures, QR code and share links, creation time and view count.
 */
package com.lorvitix.us.model.photo

data class MoodCartInfoBean(
    val createdAt: String?,
    val id: String,
    val moodText: String?,
    val qrCodeUrl: String?,
    val shareUrl: String?,
    val userPicList: List<String>,
    val viewNum: Int,
)
