/*
 * One mileage item's condition, progress text, reached and received flags, and score.
 */
package com.lorvitix.us.model.mileage

data class MileageDetailBean(
    val condition: String?,
    val finishStr: String,
    val ifReach: Boolean,
    val ifReceive: Boolean,
    val mileageImg: String?,
    val name: String?,
    val score: Int,
)
