/*
 * Mileage items with the score, reached count and total. Each Mileage has a var used flag that can
 * be changed without copying the item.
 */
package com.lorvitix.us.model.mileage

data class MileageListBean(
    val mileageList: MutableList<Mileage>,
    val mileageScore: Int,
    val reachNum: Int,
    val total: Int,
) {
    data class Mileage(
        val condition: String?,
        val id: String,
        val ifReach: Boolean,
        val ifReceive: Boolean,
        val mileageImg: String?,
        val name: String?,
        var used: Boolean,
    )
}
