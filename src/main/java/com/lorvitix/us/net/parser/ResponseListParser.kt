/*
 * Turns a response wrapped in BaseListBean into a List of the element type given to the
 * constructor. The token header is stored first, then the body is converted and checked. Any
 * errCode other than 200 becomes a ParserException.
 */
package com.lorvitix.us.net.parser

import com.lorvitix.us.model.BaseListBean
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.net.exception.ParserException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser

/**
 * 自定义解析器，用于解析List,如果非List格式数据，重写onParse方法即可
 */
open class ResponseListParser<T : Any> : AbstractParser<List<T>> {
    constructor()
    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): List<T> {
        // Stored before the status check, so a refreshed token is kept even when the request then
        // fails; the shared header assembly in RxHttpConfiguration sends UserInfo.token on later
        // calls.
        response.header("wili-access-token")?.apply {
            UserInfo.token = this
        }
        val type: Type = ParameterizedTypeImpl[BaseListBean::class.java, mType]
        //获取data字段
        val baseListResponse = convert<BaseListBean<T>>(response, type)
        //data为空且期望String时，使用status中的message
        var data: List<T>? = baseListResponse.data
        if (data == null && mType === String::class.java) {
            data = List(1) { baseListResponse.status.message } as List<T>?
        }
        val statusBean = baseListResponse.status
        if (statusBean.errCode != 200) {
            //抛出异常，表示网络请求出错
            throw ParserException(statusBean)
        }
        // errCode 200 with no data and T not String gives an empty list.
        return data ?: emptyList()
    }
}
