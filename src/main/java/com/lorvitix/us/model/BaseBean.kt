/*
 * Generic response envelope: status carries the outcome, and data is nullable, so a response may
 * carry only a status.
 */
package com.lorvitix.us.model

/**
 * 服务器返回的统一外壳 {status:{errCode,message}, data}
 */
data class BaseBean<T>(
    val data: T?, // 数据
    val status: StatusBean, // 状态
) {
    data class StatusBean(
        val errCode: Int?, // 状态码，200为成功
        val message: String?, // 提示信息
    )
}
