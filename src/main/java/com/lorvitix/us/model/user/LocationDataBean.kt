/*
 * Area tree where each AreaList node may nest child AreaLists, and children may be null.
 */
package com.lorvitix.us.model.user

data class LocationDataBean(
    val area: List<AreaList>, // 洲/省/市
) {
    data class AreaList(
        val children: List<AreaList>?,
        val id: String,
        val name: String,
        val name_hans: String,
        val name_jp: String,
        val name_us: String,
    )
}
