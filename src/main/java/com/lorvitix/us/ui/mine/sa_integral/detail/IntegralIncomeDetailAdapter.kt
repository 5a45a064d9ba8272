/*
 * Binds each score entry to a list row showing where the points came from, the order number if
 * there is one, the points added and a date. The row's date prefers the order creation time and
 * falls back to the entry's own creation time.
 */
package com.lorvitix.us.ui.mine.sa_integral.detail

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.integral.IntegralListBean
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.getStringTemplate

class IntegralIncomeDetailAdapter(layoutResId: Int) :
    BaseQuickAdapter<IntegralListBean.ScoreOrder, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: IntegralListBean.ScoreOrder) {
        // Origins 1 and 2 have their own labels; every other value, including 3, is shown with the
        // official label.
        val orderType = when (item.scoreOrigin) {
            1 -> getString(R.string.sa_integral_buy_tian_mao)
            2 -> getString(R.string.sa_integral_buy_offline_store)
            else -> getString(R.string.sa_integral_buy_official)
        }
        if (item.orderCode.isNotEmpty()) {
            holder
                .setText(R.id.orderNumber, getStringTemplate(R.string.sa_integral_order_number_template,item.orderCode))
        } else {
            // Rows are reused, so an empty order code must clear the text, or a previous row's
            // number would stay visible.
            holder
                .setText(R.id.orderNumber, "")
        }
        // A zero order time means there is no order date, so the entry's createdAtLong is
        // formatted instead; both dates use month-day-year.
        if (0L != item.orderCreatedAtLong) {
            holder
                .setText(R.id.incomeType, orderType)
                .setText(R.id.alreadyAddNumber, getStringTemplate(R.string.sa_integral_add_template,item.integral.toString()))
                .setText(
                    R.id.orderTime,
                    TimeUtils.millis2String(
                        item.orderCreatedAtLong,
                        "MM-dd-yyyy"
                    )
                )
        } else {
            holder
                .setText(R.id.incomeType, orderType)
                .setText(R.id.alreadyAddNumber, getStringTemplate(R.string.sa_integral_add_template,item.integral.toString()))
                .setText(
                    R.id.orderTime,
                    TimeUtils.millis2String(
                        item.createdAtLong,
                        "MM-dd-yyyy"
                    )
                )
        }
    }

}
