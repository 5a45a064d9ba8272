/*
 * Binds each row of a photo-picking list: a null item is the add slot, and a non-null item is a
 * chosen image with delete and edit controls.
 */
package com.lorvitix.us.ui.photo.mood

import android.net.Uri
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.setImageWithUri

class ChoosePhotoAdapter

    : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.choose_photo_list_item_layout) {


    override fun convert(holder: BaseViewHolder, item: Any?) {
        holder
            .setVisible(R.id.addPhotoAction, item == null)
            .setVisible(R.id.deletePhotoAction, item != null)
            .setVisible(R.id.editPhotoAction, item != null)
            .setVisible(R.id.choosePhotoView, item != null)
        // A non-null item that is neither a Uri nor a String still shows the image view and
        // controls, but nothing is loaded into the view.
        if (item is Uri) {
            holder.setImageWithUri(R.id.choosePhotoView, item)
        } else if (item is String) {
            holder.setImage(R.id.choosePhotoView, item)
        }
    }

}
