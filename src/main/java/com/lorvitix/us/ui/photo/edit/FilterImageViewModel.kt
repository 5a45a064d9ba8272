/*
 * Decodes the image that is to be filtered away from the caller's dispatcher and posts the bitmap
 * under filterImageBitmap for the edit screen to observe.
 */
package com.lorvitix.us.ui.photo.edit

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.getBitmapWithUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterImageViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val filterImageBitmap = "filterImageBitmap"

    /**
     * 解码要加滤镜的图片（编辑已有手账时是网络地址），完成后隐藏加载框
     */
    fun filterImage(path: String) {
        requestLifeScope {
            // getBitmapWithUrl runs on Dispatchers.IO, so its blocking read stays off the main
            // thread.
            val bitmap = withContext(Dispatchers.IO) { getBitmapWithUrl(path) }
            getMutableLiveData<Bitmap>(filterImageBitmap).postValue(bitmap)
        }
    }
}
