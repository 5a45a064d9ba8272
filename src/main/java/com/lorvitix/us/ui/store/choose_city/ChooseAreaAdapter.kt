/*
 * Binds ChooseAreaBean items to list rows, showing each name with an optional count and marking
 * the rows whose id is in the selected set.
 */
package com.lorvitix.us.ui.store.choose_city

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.store.ChooseAreaBean

class ChooseAreaAdapter(
    private val selectIds: ArrayList<String>
) : BaseQuickAdapter<ChooseAreaBean, BaseViewHolder>(R.layout.choose_area_item_layout, null) {

    override fun convert(holder: BaseViewHolder, item: ChooseAreaBean) {
        holder.setText(
            R.id.areaName,
            "${item.areaName}${if (item.num > 0) "（${item.num}）" else ""}"
        )
        holder.setVisible(R.id.currentSelect, selectIds.contains(item.id.toString()))
    }

}
