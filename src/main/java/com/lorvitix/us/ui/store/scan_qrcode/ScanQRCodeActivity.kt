/*
 * Runs a store check-in by scanning the store's QR code and then checking the user's location.
 * onStart asks for the camera permission and starts scanning. A scan that matches storeId shows a
 * loading dialog and asks the view model to find the device's location. The location observer
 * measures the distance to the store and, if it is close enough, calls checkInStore. The result
 * keys observed in initObservable either close the screen or restart scanning. The view model's
 * LiveData keys are the only link back from the async work.
 */
package com.lorvitix.us.ui.store.scan_qrcode

import android.location.Location
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import com.hjq.permissions.Permission
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.custom_view.qrcode.core.QRCodeView
import com.lorvitix.us.custom_view.qrcode.zxing.ZXingView
import com.lorvitix.us.ui.TabMainViewModel
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.finish
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.statusBarHeight
import com.lorvitix.us.utils.extension.topMargin
import com.lorvitix.us.utils.extension.showToast

class ScanQRCodeActivity : BaseActivity<ScanQRCodeViewModel>(R.layout.activity_scan_qr_code, ScanQRCodeViewModel::class.java),
    QRCodeView.Delegate {

    /**
     * A missing extra falls back to a default, so these lazy values are never null.
     */
    private val storeId by lazy { intent.get<String>("storeId") ?: "" }
    private val latitude by lazy { intent.get<Double>("latitude") ?: 0.0 }
    private val longitude by lazy { intent.get<Double>("longitude") ?: 0.0 }

    private val locationViewModel: TabMainViewModel by lazy {
        ViewModelProvider(
            this,
            SavedStateViewModelFactory(BaseApp.application, this)
        )[TabMainViewModel::class.java]
    }

    override fun initObservable() {

        viewModel?.run {
            // Fires after startPositioning succeeds and receives the device's current Location.
            getMutableLiveData<Location>(requestSystemLocationDataKey).observe(this@ScanQRCodeActivity, Observer {
                hideLoadingTipDialog()
                val currentLatLng = it.run {
                    // Inside it.run these names are the Location's own coordinates.
                    LatLng(latitude, longitude)
                }
                // Outside it.run, latitude and longitude resolve through the viewModel and
                // activity scopes rather than the Location.
                val storeLatLng = LatLng(latitude, longitude)
                val distance = getGoogleDistance(currentLatLng, storeLatLng)
                // Check-in is only allowed within 100 meters of the store
                if (distance <= 100) {
                    viewModel?.checkInStore(storeId)
                } else {
                    showToast(getString(R.string.store_check_in_distance_more_than_100_meter))
                    // Scanning resumes so the user can try again after a rejected check-in.
                    findViewById<ZXingView>(R.id.qrCodeScanView).startSpot()
                }
            })
        }

        viewModel?.run {
            getMutableLiveData<String>(checkInStoreSuccessKey).observe(this@ScanQRCodeActivity, Observer {
                // A successful check-in closes the screen and passes the pair success=true to
                // finish.
                finish("success" to true)
            })
            // 定位失败或打卡失败: 关闭弹窗, 重新扫码
            getMutableLiveData<String>(requestSystemLocationDataFailKey).observe(this@ScanQRCodeActivity, Observer {
                hideLoadingTipDialog()
                showToast(getString(R.string.toast_store_location_fail))
                findViewById<ZXingView>(R.id.qrCodeScanView).startSpot()
            })
            getMutableLiveData<String>(checkInStoreFailKey).observe(this@ScanQRCodeActivity, Observer {
                // A failed check-in only restarts scanning and shows no message here.
                findViewById<ZXingView>(R.id.qrCodeScanView).startSpot()
            })
        }

    }

    override fun initView() {
        findViewById<ImageView>(R.id.closeAction).apply {
            // Moves the close button down by the status bar height so it sits below the status
            // bar.
            topMargin += statusBarHeight
            onClick { finish() }
        }

        findViewById<ZXingView>(R.id.qrCodeScanView).setDelegate(this)

        findViewById<ImageView>(R.id.flashLightAction).onClick {
            // isSelected mirrors the flashlight state and is flipped only after the flashlight
            // call.
            if (it.isSelected) {
                findViewById<ZXingView>(R.id.qrCodeScanView).closeFlashlight()
            } else {
                findViewById<ZXingView>(R.id.qrCodeScanView).openFlashlight()
            }
            it.isSelected = !it.isSelected
        }

    }

    override fun onStart() {
        super.onStart()

        // The permission is checked on every start, so returning from the background checks it
        // again.
        checkHavePermission(Permission.CAMERA) {
            if (it.not()) {
                showToast(getString(R.string.permission_request_camera_tip))
                // Without camera permission the screen cannot scan, so it shows a tip and closes.
                finish()
                return@checkHavePermission
            }
            findViewById<ZXingView>(R.id.qrCodeScanView).startCamera()
            findViewById<ZXingView>(R.id.qrCodeScanView).startSpotAndShowRect()
        }
    }

    override fun onStop() {
        super.onStop()
        // The camera is released whenever the activity stops, and onStart opens it again.
        findViewById<ZXingView>(R.id.qrCodeScanView).stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ZXingView>(R.id.qrCodeScanView).onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The scanned text must equal storeId exactly, and a null result never matches.
        if (result != storeId) {
            showToast(getString(R.string.store_scan_wrong_qr_code))
            findViewById<ZXingView>(R.id.qrCodeScanView).startSpot()
            return
        }
        showLoadingTipDialog(getString(R.string.store_scan_locating))
        // The loading dialog is already showing, so the denied branch must hide it before it
        // restarts scanning.
        checkHavePermission(null, Permission.Group.LOCATION) {
            if (it) {
                viewModel?.startPositioning()
            } else {
                hideLoadingTipDialog()
                showToast(getString(R.string.toast_store_location_fail))
                findViewById<ZXingView>(R.id.qrCodeScanView).startSpot()
            }
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        // Only shows a message; the activity stays open.
        showToast(getString(R.string.store_scan_camera_fail))
    }
}
