/*
 * Binds each FigurineZonePageBean to a row of photo_list_item_layout, showing prefectureName as
 * text and loading prefectureImg into the image view. LoadMoreModule gives the owning list its
 * paging footer.
 */
package com.lorvitix.us.ui.photo.photo_list

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.photo.FigurineZonePageBean
import com.lorvitix.us.utils.extension.loadImage

class PhotoListAdapter :
    BaseQuickAdapter<FigurineZonePageBean, BaseViewHolder>(R.layout.photo_list_item_layout),
    LoadMoreModule {

    /**
     * Runs for each bound row, and the placeholder stays until the image loads.
     */
    override fun convert(holder: BaseViewHolder, item: FigurineZonePageBean) {
        holder.setText(R.id.photoName, item.prefectureName)
        holder.getView<ImageView>(R.id.photoImage).loadImage(
            path = item.prefectureImg,
            placeholder = R.mipmap.apply_prize_list_placeholder,
        )
    }
}
