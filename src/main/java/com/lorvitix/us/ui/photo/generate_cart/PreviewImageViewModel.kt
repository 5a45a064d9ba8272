/*
 * Downloads the image at a URL as a bitmap and saves it to the device album as a PNG under a new
 * random ten-character name, then shows a success toast.
 */
package com.lorvitix.us.ui.photo.generate_cart

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.device_utils.addBitmapToAlbum
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.getRandomString
import com.lorvitix.us.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PreviewImageViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    fun downImageAndSaveSd(url: String) {
        requestLifeScope {
            // await suspends until the download finishes, so the album save below only runs once a
            // bitmap has arrived.
            val bitmap = RxHttp.get(url)
                .asBitmap()
                .await()
            addBitmapToAlbum(
                BaseApp.application,
                bitmap,
                getRandomString(10),
                "image/png",
                Bitmap.CompressFormat.PNG
            )
            getString(R.string.card_save_success).showToast()
        }
    }

}
