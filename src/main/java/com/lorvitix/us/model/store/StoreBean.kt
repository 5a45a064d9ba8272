/*
 * One store in a list: name, address, image and website.
 */
package com.lorvitix.us.model.store

data class StoreBean(
    val address: String?,
    val id: String,
    val shopImg: String?,
    val shopName: String?,
    val shopWebsite: String?, // 线上门店网址
)
