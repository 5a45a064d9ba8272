/*
 * Binds each sticker drawable id to an item's stickerImage view; StickerActivity supplies the ids
 * and handles taps.
 */
package com.lorvitix.us.ui.photo.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R

class StickerListAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.sticker_item_layout) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.stickerImage, item)
    }
}
