/*
 * Holds the string keys used for shared-preferences storage in one object, so code that writes a
 * value and code that reads it name the same key.
 */
package com.lorvitix.us.utils.shared_preferences

/**
 * shared_preferences 存储key
 */
object SPConstants {
    /**
     * App 配置
     */
    const val APP_CONFIGURATION_KEY = "APP_CONFIGURATION_KEY"

    /**
     * 当前 用户信息
     */
    const val USER_INFO_KEY = "USER_INFO_KEY"

    /**
     * 当前 用户是否弹过隐私协议弹窗
     */
    const val IS_POP_PRIVACY_DIALOG = "IS_POP_PRIVACY_DIALOG"

    /**
     * 当前 用户弹过弹窗
     */
    const val IS_POP_SPLASH_PAGE = "IS_POP_SPLASH_PAGE"

    /**
     * 当前 用户引导绑定支付宝弹窗
     */
    const val IS_POP_BIND_ALIPAY_DIALOG = "IS_POP_BIND_ALIPAY_DIALOG"



    /**
     * Like every key here, the string equals the constant's name; changing the string would leave
     * values already saved under the old key unread.
     */
    const val TIANMAO_URL = "TIANMAO_URL"

    /**
     * 用户当前皮肤id
     */
    const val CURRENT_USER_THEME_ID = "CURRENT_USER_THEME_ID"

    /**
     * 用户生日当天是否弹过崽崽生日弹窗
     */
    const val CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG = "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG"


    /**
     * 上一次修改生日列表角标，回显那个生日
     */
    const val BIRTH_DAY_RANDOM_INDEX = "BIRTH_DAY_RANDOM_INDEX"
    /**
     * This is a separate key from BIRTH_DAY_RANDOM_INDEX despite the shared prefix, so each is
     * stored and read on its own.
     */
    const val BIRTH_DAY_RANDOM_INDEX_YEAR = "BIRTH_DAY_RANDOM_INDEX_YEAR"

    /**
     *  用于腾讯鉴权的key(临时密钥)
     */
    const val COS_PARAM_KEY = "COS_PARAM_KEY"

    /**
     * 用户自定义展示内容展示开关
     */
    const val CLOSE_INVENTORY_TIP = "CLOSE_INVENTORY_TIP"

    //ams参数
    const val AMS_PARAM_KEY = "AMS_PARAM_KEY"
}
