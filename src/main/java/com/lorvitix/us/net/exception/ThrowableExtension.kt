/*
 * Turns any Throwable from a network call into a numeric code and a message for the user. code
 * reads the HTTP status of an HttpStatusCodeException or the errCode of a ParserException, and
 * gives -1 for anything else. msg gives one fixed "network unstable" text for every failure except
 * a ParserException, whose server message is shown. Reading msg when errCode is 506 also posts
 * LOG_OUT through LiveDataBus.
 */
package com.lorvitix.us.net.exception

import com.google.gson.JsonSyntaxException
import com.lorvitix.us.bus.LiveDataBus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import rxhttp.wrapper.exception.HttpStatusCodeException

/**
 * [Throwable] 扩展
 */
val Throwable.code: Int
    get() {
        // HTTP status and server errCode both become strings here, so one parse below handles
        // either.
        val errorCode = when (this) {
            is HttpStatusCodeException -> this.statusCode
            is ParserException -> this.errCode.toString()
            else -> "-1"
        }

        // A null errCode becomes "null", and that or any non-numeric status yields -1, the same as
        // unknown errors.
        return try {
            // For example, a status "500" gives 500, and a ParserException with errCode 506 gives
            // "506" and then 506.
            errorCode.toInt()
        } catch (e: Exception) {
            -1
        }
    }

//错误提示信息，错误码为506时通知退出登录
val Throwable.msg: String
    get() {
        // Transport, timeout, HTTP-status and JSON-parse failures all share one text, so only a
        // ParserException surfaces a server-specific message.
        return when (this) {
            is UnknownHostException -> "The network connection is unstable."
            is SocketTimeoutException -> "The network connection is unstable."
            is TimeoutException -> "The network connection is unstable."
            is TimeoutCancellationException -> "The network connection is unstable."
            is ConnectException -> "The network connection is unstable."
            is HttpStatusCodeException -> "The network connection is unstable."
            is JsonSyntaxException -> "The network connection is unstable."
            is ParserException -> {
                // The 506 check runs before the message is chosen, so a 506 both posts LOG_OUT and
                // still returns its own message.
                errCode?.apply {
                    // This runs inside a getter, so every read of msg on a 506 error posts LOG_OUT
                    // again.
                    if (this == 506){
                        LiveDataBus.postBus("LOG_OUT")
                    }
                }
                // Falls back to the code as text, e.g. "404", or "null" when both are missing.
                message?: errCode.toString()
            }
            else -> {
                "The network connection is unstable."
            }
        }
    }
