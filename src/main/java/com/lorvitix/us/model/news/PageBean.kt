/*
 * One page of results; it serializes only when T is Serializable too.
 */
package com.lorvitix.us.model.news

import java.io.Serializable

data class PageBean<T>(
    val array: MutableList<T>, // 当前页数据
    val page: Int, // 当前页
    val total: Int, // 总条数
    val totalPageNo: Int, // 总页数
) : Serializable
