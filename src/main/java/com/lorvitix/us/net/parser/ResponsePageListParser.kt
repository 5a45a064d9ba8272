/*
 * Follows the same flow as ResponseListParser, but for paged results. It stores a refreshed
 * wili-access-token header, converts the body as BasePageListBean of the element type, and throws
 * ParserException unless errCode is 200.
 */
package com.lorvitix.us.net.parser

import com.lorvitix.us.model.BasePageListBean
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.net.exception.ParserException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser

/**
 * 自定义解析器，用于解析分页列表数据
 */
open class ResponsePageListParser<T : Any> : AbstractParser<PageBean<T>> {
    constructor()
    constructor(type: Class<T>) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): PageBean<T>? {
        response.header("wili-access-token")?.apply {
            UserInfo.token = this
        }
        val type: Type = ParameterizedTypeImpl[BasePageListBean::class.java, mType]
        //获取data字段
        val pageListResponse = convert<BasePageListBean<T>>(response, type)
        val data: PageBean<T>? = pageListResponse.data
        val statusBean = pageListResponse.status
        if (statusBean.errCode != 200) {
            //抛出异常，表示网络请求出错
            throw ParserException(statusBean)
        }
        // With errCode 200 and no data, this returns null, whereas ResponseListParser returns an
        // empty list and ResponseParser throws on !!.
        return data
    }
}
