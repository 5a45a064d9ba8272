/*
 * Carries a server status whose errCode is not 200 as an exception, exposing its message and
 * errCode.
 */
package com.lorvitix.us.net.exception

import com.lorvitix.us.model.BaseBean

/**
 * 服务器返回状态码非200时，对应的异常信息
 */
class ParserException(private val statusBean: BaseBean.StatusBean) : Exception() {
    override val message: String?
        get() = statusBean.message

    val errCode: Int?
        get() = statusBean.errCode
}
