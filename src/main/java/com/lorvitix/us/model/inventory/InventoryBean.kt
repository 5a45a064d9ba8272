/*
 * One inventory record with creation and matching times as Long, plus prize and style.
 */
package com.lorvitix.us.model.inventory

data class InventoryBean(
    val createdAtLong: Long,
    val matchingTimeLong: Long,
    val prizeName: String?,
    val status: Int, // 2 已匹配
    val styleImg: String?,
    val styleName: String?,
)
