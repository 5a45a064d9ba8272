/*
 * One help-page entry; both fields are non-null strings.
 */
package com.lorvitix.us.model.user

data class UseHelpBean(
    val answer: String, // 回答(html)
    val topic: String, // 问题
)
