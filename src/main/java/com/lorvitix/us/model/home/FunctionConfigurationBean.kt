/*
 * Whether a feature, named by functionKey, is switched on.
 */
package com.lorvitix.us.model.home

data class FunctionConfigurationBean(
    val functionKey: String, // 功能key
    val ifEnable: Boolean, // 是否开启
)
