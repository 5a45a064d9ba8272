/*
 * Installed globally by RxHttpConfiguration.init. It converts the body as BaseBean of the
 * requested class, saves a refreshed token header, and returns data only when errCode is 200,
 * otherwise throwing ParserException.
 */
package com.lorvitix.us.net.parser

import com.lorvitix.us.model.BaseBean
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.net.exception.ParserException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser

/**
* 自定义解析器，用于全局解析处理
*/
open class ResponseParser<T : Any> : AbstractParser<T> {
    constructor()
    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        response.header("wili-access-token")?.apply {
            UserInfo.token = this
        }

        val type: Type = ParameterizedTypeImpl[BaseBean::class.java, mType]
        //获取data字段
        val baseBean = convert<BaseBean<T>>(response, type)
        //data为空且期望String时，使用status中的message
        var data: T? = baseBean.data
        if (data == null && mType == String::class.java) {
            // For example, null data with status message "saved" on a String request returns
            // "saved".
            data = baseBean.status.message as T?
        }
        val statusBean = baseBean.status
        if (statusBean.errCode != 200) {
            //抛出异常，表示网络请求出错
            throw ParserException(statusBean)
        }
        // A 200 status with null data for any non-String type makes !! throw NullPointerException
        // rather than ParserException.
        return data!!
    }
}
