/*
 * Binds each PrizeListBean to a grid cell with the prize's first image or a placeholder, its name,
 * its introduction and a shortage label.
 */
package com.lorvitix.us.ui.mine.apply_prize

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.integral.PrizeListBean
import com.lorvitix.us.utils.extension.loadImage

class ApplyPrizeAdapter:BaseQuickAdapter<PrizeListBean,BaseViewHolder>(R.layout.apply_prize_recycler_view_item) {

    override fun convert(holder: BaseViewHolder, item: PrizeListBean) {
        val prize = holder.getView<ImageView>(R.id.prizeImage)
        // Only the first image is loaded. With a null or empty list, the placeholder replaces what
        // a recycled cell showed.
        if (item.prizeImgList.isNullOrEmpty().not()) {
            prize.loadImage(path = item.prizeImgList?.get(0), placeholder = R.mipmap.apply_prize_list_placeholder)
        } else {
            prize.loadImage(resource = R.mipmap.apply_prize_list_placeholder)
        }
        // setGone hides the shortage label when stock is above zero, so the label shows only for a
        // total inventory of 0 or less.
        holder.setText(R.id.prizeName, item.prizeName)
            .setText(R.id.prizeSubtitle, item.introduction)
            .setGone(R.id.saInventoryShortage, item.totalInventory > 0)
    }
}
