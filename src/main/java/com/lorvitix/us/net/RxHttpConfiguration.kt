package com.lorvitix.us.net

import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.net.parser.ResponseParser
import io.reactivex.functions.Function
import rxhttp.wrapper.param.RxHttp

object RxHttpConfiguration {
    fun init() {
        //调试模式
        RxHttp.setDebug(true)
        // Relative "api/..." paths join this host; -Dlorvitix.baseUrl points it elsewhere (a local server).
        RxHttp.setDomain(System.getProperty("lorvitix.baseUrl") ?: baseDevelopUrl)
        // awaitResponse<T>() parses with the app's ResponseParser (RxHttp's @Parser(name = "Response"))
        RxHttp.setResponseParser { ResponseParser(it as Class<Any>) }
        //适用于公共参数
        RxHttp.setOnParamAssembly(Function {
            val method = it.getMethod()
            if (method.isGet) {

            } else if (method.isPost) {

            }
            // Added to every request whatever its method. The token is read per request, so one
            // refreshed by a parser is sent on the next call.
            it.addHeader("wili-token-strategy", "token")
                .addHeader("wili-access-token", UserInfo.token)
        })
    }
}
