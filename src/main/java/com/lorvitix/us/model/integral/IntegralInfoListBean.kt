/*
 * Holds one points entry: its id, where the points came from, whether store points can be reported
 * back, and the points amount.
 */
package com.lorvitix.us.model.integral

import java.io.Serializable

data class IntegralInfoListBean(
    var id: String, // 用户Id
    var scoreOrigin: ScoreOrigin, // 积分来源  0：线下门店， 1：天猫/官网，2:非门店积分,3:奖品
    var hasApply: Boolean, // 是否可反馈门店积分
    var score: Int, // 积分
) : Serializable {
    enum class ScoreOrigin {
        OFFLINE_STORE,
        TIAN_MAO_OR_OFFICIAL,
        NONE,
        PRIZE
    }
}
