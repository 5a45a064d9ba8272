/*
 * Adds chainable helpers to BaseViewHolder that set a view's selected state or load an image into
 * an ImageView. Each one returns the holder through also.
 */
package com.lorvitix.us.utils

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.utils.extension.loadImage

fun BaseViewHolder.setSelect(viewId: Int, isSelected: Boolean) = this.also {
    this.getView<View>(viewId).isSelected = isSelected
}

fun BaseViewHolder.setImage(
        viewId: Int,
        path: String?,
        placeholder: Int?=null,
        error: Int = 0,
        transform: BitmapTransformation? = null
) = this.also {
    // A null path is passed on as an empty string, and error defaults to 0.
    this.getView<ImageView>(viewId).loadImage(path = path?:"", placeholder = placeholder, error = error, transformation = transform)
}

/**
 * Only uri and placeholder are passed, so the other loadImage options keep their defaults.
 */
fun BaseViewHolder.setImageWithUri(viewId: Int, uri: Uri?,placeholder: Int?=null) = this.also {
    this.getView<ImageView>(viewId).loadImage(uri = uri, placeholder = placeholder)
}
