/*
 * One home background entry: an image that may be absent, and its id.
 */
package com.lorvitix.us.model.home

data class HomeBackgroundBean(
    val backgroundImg: String?, // 首页背景图
    val id: String,
)
