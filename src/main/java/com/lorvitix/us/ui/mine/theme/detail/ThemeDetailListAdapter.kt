/*
 * Binds each string item, as an image source, into the themeImage view of
 * theme_download_item_layout through the holder's setImage extension.
 */
package com.lorvitix.us.ui.mine.theme.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.utils.setImage

class ThemeDetailListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.theme_download_item_layout) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setImage(R.id.themeImage, item)
    }

}
