/*
 * Binds each series entry of a store's detail into a list row, filling the name, introduction and
 * image views of the same-products item layout.
 */
package com.lorvitix.us.ui.store.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.store.StoreDetailBean
import com.lorvitix.us.utils.setImage

class StoreDetailSameProductAdapter : BaseQuickAdapter<StoreDetailBean.Series, BaseViewHolder>(R.layout.store_detail_same_products_item_layout) {
    override fun convert(holder: BaseViewHolder, item: StoreDetailBean.Series) {
        // Each BaseViewHolder setter returns the holder, so the calls chain; the placeholder
        // mipmap is handed to the setImage helper along with the series image.
        holder.setText(R.id.productName, item.seriesName)
                .setText(R.id.productIntroduction, item.introduce)
                .setImage(R.id.productImg, item.seriesImg, R.mipmap.news_list_placeholder)

    }
}
