/*
 * A prize with its image list, HTML details, name, introduction and total stock.
 */
package com.lorvitix.us.model.integral

data class PrizeListBean(
    val id: String,
    val introduction: String?,
    val particulars: String?, // 详情(html)
    val prizeImgList: MutableList<String>?,
    val prizeName: String?,
    val totalInventory: Int,
)
