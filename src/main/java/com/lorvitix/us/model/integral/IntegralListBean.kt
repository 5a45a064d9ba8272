/*
 * Describes a user's points data: the grade levels and top grade, the current mileage cycle with
 * its image, name and earned points, the remaining points, and the score orders. Grade and
 * ScoreOrder also implement Serializable, so their lists can be serialized with the outer bean.
 */
package com.lorvitix.us.model.integral

import java.io.Serializable

data class IntegralListBean(
    val gradeList: List<Grade>, // 等级信息
    val maxGrade: Int, // 最大等级
    val scoreOrderList: List<ScoreOrder>, // 积分列表
    val mileageId: Int, // 用户里程周期Id
    val mileageImg: String, // 里程图片
    val mileageName: String, // 里程名称
    val mileageScore: Int, // 已获积分
    val userIntegral: Int, // 剩余积分
) : Serializable {
    data class Grade(
        val hasApply: Boolean, // 是否可反馈门店积分
        val id: String, // 积分等级Id
        val score: Int, // 积分等级分
    ) : Serializable

    /**
     * Keeps the creation time both as text and as a Long, and keeps scoreOrigin as a raw Int
     * rather than the ScoreOrigin enum.
     */
    data class ScoreOrder(
        val createdAt: String,
        val createdAtLong: Long,
        val orderCreatedAtLong: Long,
        val id: String,
        val integral: Int,
        val orderCode: String,
        val originalIntegral: Int,
        val scoreOrigin: Int,
        val settlementIntegral: Int,
        val userId: Long
    ) : Serializable
}
