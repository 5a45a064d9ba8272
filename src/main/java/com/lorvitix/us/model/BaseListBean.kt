/*
 * List form of BaseBean that shares its StatusBean; data may be null.
 */
package com.lorvitix.us.model

data class BaseListBean<T>(
    val data: List<T>?, // 数据列表
    val status: BaseBean.StatusBean, // 状态
)
