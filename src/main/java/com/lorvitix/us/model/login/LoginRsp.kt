/*
 * The user profile that UserInfo keeps. It is Serializable, so it can be put in a Bundle. The area
 * ids may be null, while location is a text label.
 */
package com.lorvitix.us.model.login

import java.io.Serializable

data class LoginRsp(
    val birthday: String, // 生日毫秒数，""/"0"为未设置
    val cityId: Int?,
    val createdAt: String,
    val email: String,
    val headImgUrl: String,
    val id: String,
    val location: String,
    val nickName: String,
    val phone: String, // 区号-号码
    val provinceId: Int?,
    val sex: Int, // 1男 2女
    val stateAreaId: Int?,
    val vipId: String?,
) : Serializable
