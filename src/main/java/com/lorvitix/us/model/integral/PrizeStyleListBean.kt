/*
 * A prize's style options, each with its own image, name and inventory count.
 */
package com.lorvitix.us.model.integral

data class PrizeStyleListBean(
    val prizeStyleDetailList: List<PrizeStyle>?,
) {
    data class PrizeStyle(
        val id: String,
        val inventory: Int,
        val styleImg: String?,
        val styleName: String,
    )
}
