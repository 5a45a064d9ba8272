/*
 * Sends the store check-in request and reports its result through LiveData keys that the scanning
 * activity observes. Both outcomes post the shop id.
 */
package com.lorvitix.us.ui.store.scan_qrcode

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ScanQRCodeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val checkInStoreSuccessKey = "checkInStoreSuccessKey"
    val checkInStoreFailKey = "checkInStoreFailKey"

    fun checkInStore(shopId: String) {
        // Any failure in the request posts shopId under the fail key instead of the success key.
        requestLifeScope(error = { getMutableLiveData<String>(checkInStoreFailKey).postValue(shopId) }) {
            // The shop id fills the %1$s placeholder, so shop "42" gives the path
            // api/punch/punch/42.
            RxHttp.get("api/punch/punch/%1\$s", shopId)
                .await(object : ResponseParser<String>() {})
            // Posted only after await returns without throwing.
            getMutableLiveData<String>(checkInStoreSuccessKey).postValue(shopId)
        }
    }

}
