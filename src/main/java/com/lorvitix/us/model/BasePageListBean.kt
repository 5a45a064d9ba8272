/*
 * Paged form of BaseBean whose data is a PageBean, sharing StatusBean.
 */
package com.lorvitix.us.model

import com.lorvitix.us.model.news.PageBean

data class BasePageListBean<T>(
    val data: PageBean<T>?, // 分页数据
    val status: BaseBean.StatusBean, // 状态
)
