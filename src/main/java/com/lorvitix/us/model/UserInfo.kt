/*
 * Keeps the session in memory and writes every change through to SharedPreferences at once; saved
 * values are read back when the object first loads. Being logged in only means userInfo is set,
 * and the token is stored separately.
 */
package com.lorvitix.us.model

import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.model.user.AmsParamBean
import com.lorvitix.us.utils.shared_preferences.SPConstants
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil

/**
 * 当前会话：token、用户信息、上传参数，存于SharedPreferences，重启后仍在
 */
object UserInfo {
    private const val TOKEN_KEY = "USER_TOKEN_KEY"

    /**
     * A missing or null stored value becomes an empty string.
     */
    var token: String = SharedPreferencesUtil.getValue<String?>(TOKEN_KEY, "") ?: ""
        set(value) {
            field = value
            SharedPreferencesUtil.putValue(TOKEN_KEY, value)
        }

    /**
     * These JvmName annotations keep the property accessors from clashing in Java with getUserInfo
     * and setUserInfo below.
     */
    @get:JvmName("userInfo")
    @set:JvmName("userInfo")
    var userInfo: LoginRsp? = SharedPreferencesUtil.getBean(SPConstants.USER_INFO_KEY)
        set(value) {
            field = value
            // Null removes the key, so the next start also reads null and isLogin is false.
            if (value == null) SharedPreferencesUtil.removeKey(SPConstants.USER_INFO_KEY)
            else SharedPreferencesUtil.putBean(SPConstants.USER_INFO_KEY, value)
        }

    var amsParam: AmsParamBean? = SharedPreferencesUtil.getBean(SPConstants.AMS_PARAM_KEY)
        set(value) {
            field = value
            // A null value changes only memory; the stored parameters stay for the next start.
            value?.let { SharedPreferencesUtil.putBean(SPConstants.AMS_PARAM_KEY, it) }
        }

    var tianmaoUrl: String = SharedPreferencesUtil.getValue<String?>(SPConstants.TIANMAO_URL, "") ?: ""
        set(value) {
            field = value
            SharedPreferencesUtil.putValue(SPConstants.TIANMAO_URL, value)
        }

    /**
     * Renamed for Java so the getter doesn't clash with the isLogin() function below.
     */
    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = userInfo != null

    fun isLogin() = isLogin

    fun getUserInfo() = userInfo

    fun setUserInfo(info: LoginRsp?) {
        userInfo = info
    }

    /**
     * 退出登录：清除用户与token
     */
    fun clear() {
        userInfo = null
        token = ""
    }
}
