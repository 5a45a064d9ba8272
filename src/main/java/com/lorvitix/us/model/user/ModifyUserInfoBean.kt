/*
 * Profile-update request body; every field is nullable and jsonString turns it into JSON text.
 */
package com.lorvitix.us.model.user

import com.google.gson.Gson

/**
 * api/user/update 的请求体
 */
data class ModifyUserInfoBean(
    val aliPayAccount: String?,
    val birthday: String?,
    val cityId: String?,
    val headImgUrl: String?,
    val location: String?,
    val nickName: String?,
    val provinceId: String?,
    val sex: Int?,
    val stateAreaId: String?,
) {
    /**
     * Builds a new Gson on each read, and Gson leaves null fields out by default, so unset fields
     * are absent from the JSON.
     */
    val jsonString: String
        get() = Gson().toJson(this)
}
