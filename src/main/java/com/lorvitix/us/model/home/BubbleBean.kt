/*
 * A bubble shown on the home screen: its text and its id.
 */
package com.lorvitix.us.model.home

data class BubbleBean(
    val content: String, // 气泡文字
    val id: String,
)
