/*
 * Loads a mood card from the server, either by doll id or by card id, and encodes a QR code bitmap
 * off the main thread. It also sends a link to a chosen share target. Results go to LiveData
 * fetched from the base class by string key, so a screen observes requestCartInfoKey or
 * generateQrCodeKey rather than a return value.
 */
package com.lorvitix.us.ui.photo.generate_cart

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.custom_view.qrcode.zxing.QRCodeEncoder
import com.lorvitix.us.model.photo.MoodCartInfoBean
import com.lorvitix.us.share.ShareAction
import com.lorvitix.us.share.shareToFacebook
import com.lorvitix.us.share.shareToLine
import com.lorvitix.us.share.shareToTwitter
import com.lorvitix.us.share.shareToWhatsApp
import com.lorvitix.us.share.shareWithSystem
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.utils.extension.toPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.awaitResponse
import rxhttp.wrapper.param.RxHttp

class GenerateViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Both card requests post to this one key, so an observer cannot tell which endpoint produced
     * the value it receives.
     */
    val requestCartInfoKey = "requestCartInfoKey"

    fun requestCartInfoWithDollId(dollId: String) {
        requestLifeScope {
            // The doll-id lookup uses the getWhenLogin endpoint, while the card-id lookup below
            // uses get with an id parameter; both parse into MoodCartInfoBean.
            val cartInfoBean = RxHttp.get("api/moodCard/getWhenLogin")
                .add("dollId", dollId)
                .awaitResponse<MoodCartInfoBean>()
            // postValue may be called from a background thread; if several posts land before the
            // main thread runs, observers see only the latest.
            getMutableLiveData<MoodCartInfoBean>(requestCartInfoKey).postValue(cartInfoBean)
        }
    }

    fun requestCartInfoWithCartId(cartId: String) {
        requestLifeScope {
            val cartInfoBean = RxHttp.get("api/moodCard/get")
                .add("id", cartId)
                .awaitResponse<MoodCartInfoBean>()
            getMutableLiveData<MoodCartInfoBean>(requestCartInfoKey).postValue(cartInfoBean)
        }
    }

    val generateQrCodeKey = "generateQrCodeKey"
    fun generateQrCode(content: String) {
        viewModelScope.launch {
            // Encoding is CPU-bound, so it runs on the Default dispatcher and only the finished
            // bitmap comes back.
            val bitmap = withContext(Dispatchers.Default) { //在子线程中进行了耗时操作
                // The side is 100 dp converted to pixels, so the bitmap grows with screen density.
                QRCodeEncoder.syncEncodeQRCode(content, 100.toPx())
            }
            getMutableLiveData<Bitmap>(generateQrCodeKey).postValue(bitmap)
        }
    }

    //分享
    fun sharePhotoInfo(
        imgPath: String,
        contentUrl: String,
        shareWhere: ShareAction,
        activity: Activity
    ) {
        Log.d("imgPath", "imgPath--->$imgPath")
        // imgPath is only logged; every target receives contentUrl, and only Facebook also needs
        // the activity.
        when (shareWhere) {
            ShareAction.WhatsApp -> {
                shareToWhatsApp(contentUrl)
            }
            ShareAction.Line -> {
                shareToLine(contentUrl)
            }
            ShareAction.Facebook -> {
                shareToFacebook(contentUrl, activity)
            }
            ShareAction.Twitter -> {
                shareToTwitter(contentUrl)
            }
            ShareAction.System -> {
                shareWithSystem(contentUrl)
            }
        }
        // The loading dialog is hidden after every branch, whichever target was chosen.
        hideLoadingTipDialog()
    }
}
