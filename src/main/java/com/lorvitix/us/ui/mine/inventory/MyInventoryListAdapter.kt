/*
 * Binds each InventoryBean to a my_inventory_item row, showing the apply date, prize name, style
 * text and style image. Status 2 shows the matched badge, its divider and the match time. Any
 * other status shows the unmatched badge, hides the divider and removes the time. Both branches
 * set every view they change, so a recycled row never keeps the other state's badge or visibility.
 */
package com.lorvitix.us.ui.mine.inventory

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.inventory.InventoryBean
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage

class MyInventoryListAdapter(
    private val functionEnabled: Boolean
):
    BaseQuickAdapter<InventoryBean, BaseViewHolder>(R.layout.my_inventory_item) {
    override fun convert(holder: BaseViewHolder, item: InventoryBean) {
        val applyState = holder.getView<TextView>(R.id.applyState)
        val matchTime = holder.getView<TextView>(R.id.matchTime)
        val line2 = holder.getView<View>(R.id.line2)
        // Epoch-millisecond fields are formatted as MM-dd-yyyy before they fill the string
        // templates.
        holder
            .setText(R.id.applyTime, getStringTemplate(R.string.inventory_apply_time_template, TimeUtils.millis2String(item.createdAtLong, "MM-dd-yyyy")))
            .setText(R.id.prizeName, item.prizeName)
            .setText(R.id.prizeStyle, getStringTemplate(R.string.inventory_color_template, item.styleName ?: ""))
        holder.getView<ImageView>(R.id.prizeIcon).loadImage(path = item.styleImg, placeholder = R.mipmap.apply_prize_list_placeholder)
        if (item.status == 2){
            applyState.text = getString(R.string.inventory_matched)
            applyState.setBackgroundResource(R.drawable.my_inventory_matched_bg)
            applyState.setTextColor(getColorForId(R.color.color_my_inventory_matched_text))
            line2.visibility = View.VISIBLE
            matchTime.visibility = View.VISIBLE
            matchTime.text = getStringTemplate(R.string.inventory_match_time_template, TimeUtils.millis2String(item.matchingTimeLong, "MM-dd-yyyy"))
        }else{
            applyState.text = getString(R.string.inventory_un_matched)
            applyState.setBackgroundResource(R.drawable.my_inventory_unsubmitted_bg)
            applyState.setTextColor(getColorForId(R.color.color_my_inventory_un_matched_text))
            // INVISIBLE keeps line2's space in the layout, while GONE removes matchTime's space
            // entirely.
            line2.visibility = View.INVISIBLE
            matchTime.visibility = View.GONE
        }
        // Applied for every status, although the time is only visible on matched rows.
        matchTime.setTextColor(getColorForId(R.color.sa_my_inventory_list_item_prize_match_time_color))
    }
}
