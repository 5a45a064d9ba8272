/*
 * Pairs one page of score orders with the user's available points, in a form Java serialization
 * can write.
 */
package com.lorvitix.us.model.integral

import com.lorvitix.us.model.news.PageBean

import java.io.Serializable

data class IntegralDetailBean(
    val pagerRsp: PageBean<IntegralListBean.ScoreOrder>, // 分页
    val userIntegral: Int // 可用积分
) : Serializable
