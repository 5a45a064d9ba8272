/*
 * Shows one store's details and lets the user open map navigation, call the store, expand or
 * collapse its introduction and check in. initView asks the view model for the details of the shop
 * id from the launching intent and wires the click handlers. initObservable fills the views each
 * time the StoreDetailBean live data under requestStoreDetailKey emits. Check-in reads the latest
 * bean from that same live data, starts the QR scanner through a headless GhostFragment and
 * updates the button from the "success" extra it gets back.
 */
package com.lorvitix.us.ui.store.detail

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.store.StoreDetailBean
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.store.map.MapNavigationActivity
import com.lorvitix.us.ui.store.scan_qrcode.ScanQRCodeActivity
import com.lorvitix.us.utils.extension.GhostFragment
import com.lorvitix.us.utils.extension.callPhone
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.sRequestCode
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.item_decoration.GridItemDecoration

import kotlinx.android.synthetic.main.activity_store_detail.*

class StoreDetailActivity :
    BaseActivity<StoreDetailViewModel>(R.layout.activity_store_detail, StoreDetailViewModel::class.java) {

    // A missing "shopId" extra becomes an empty string, and that empty id is still passed to
    // requestStoreDetail.
    private val shopId by lazy { intent.get<String>("shopId") ?: "" }

    var introduction: String? = null

    val adapter by lazy {
        StoreDetailSameProductAdapter()
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, whatever the caller asked for, so the title bar is always shown with
        // the store-detail title.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.store_detail)
    }

    override fun initObservable() {
        viewModel?.getMutableLiveData<StoreDetailBean>(viewModel!!.requestStoreDetailKey)
            ?.observe(this, Observer {
                storeNameLabel.text = it.shopName
                // Stores without punch clock hide the check-in button. Otherwise "selected" means
                // not yet checked in today, and the click handler only acts on a selected button.
                if (!it.ifPunchClock) {
                    storeCheckInAction.visibility = View.GONE
                } else {
                    storeCheckInAction.isSelected = !it.todayPunchClock
                    storeCheckInAction.text =
                        if (it.todayPunchClock) getString(R.string.store_already_check_in) else getString(R.string.store_check_in)
                }
                storeAddressAction.text = it.address
                storePhoneAction.text = it.phone
                // A blank number such as "  " trims to empty and hides the phone row.
                if (it.phone.trim().isEmpty()) {
                    storePhoneAction.visibility = View.GONE
                }
                storeImage.loadImage(
                    path = it.shopImg,
                    placeholder = R.mipmap.news_list_placeholder,
                    error = R.mipmap.default_store_img
                )
                // The listener captures this emission's bean for the coordinates but reads the
                // address from the clicked view's current text.
                storeAddressAction.onClick { vw ->
                    startActivity(
                        Intent(this, MapNavigationActivity::class.java).putExtras(
                            "storeName" to storeNameLabel.text,
                            "storeAddress" to (vw as TextView).text,
                            "targetLat" to it.latitude,
                            "targetLng" to it.longitude
                        )
                    )
                }
                // Kept so the collapse handler can put the closed text back after the user has
                // expanded it.
                introduction = it.introduction
                storeInfo.setCloseText(it.introduction)
                // An empty series list hides both the list and its heading; otherwise the
                // adapter's data is replaced with the new list.
                if (it.seriesList.isEmpty()) {
                    sameProductsRV.visibility = View.GONE
                    sameProducts.visibility = View.GONE
                } else {
                    adapter.setNewData(it.seriesList)
                }
            })
    }

    override fun initView() {
        viewModel?.requestStoreDetail(shopId)
        // Opening the full introduction reveals the collapse control, which starts hidden until
        // then.
        storeInfo.onOpenClickListener = View.OnClickListener {
            expandStoreInfoAction.visibility = View.VISIBLE
        }
        storeInfo.initWidth(getDimen(R.dimen.dp_327).toInt())
        storeInfo.maxLines = 2
        expandStoreInfoAction.text = getString(R.string.store_tuck_info)
        expandStoreInfoAction.isSelected = true
        // Collapsing hides the control, limits the text to 2 lines again and reapplies the closed
        // text, but only once an introduction has arrived.
        expandStoreInfoAction.onClick {
            expandStoreInfoAction.visibility = View.GONE
            storeInfo.maxLines = 2
            if( introduction!=null){
                storeInfo.setCloseText(introduction!!)
            }
        }
        storeCheckInAction.onClick {
            if (it.isSelected) {
                // Uses the live data's current value rather than a captured bean; before the first
                // load this is null and the click does nothing.
                val value = viewModel!!.getMutableLiveData<StoreDetailBean>(viewModel!!.requestStoreDetailKey).value
                if (value != null) {
                    val activity = this@StoreDetailActivity
                    if (activity is AppCompatActivity) {
                        val intent = Intent(activity, ScanQRCodeActivity::class.java).putExtras(
                            "storeId" to value.id,
                            "latitude" to value.latitude,
                            "longitude" to value.longitude
                        )
                        val fm = activity.supportFragmentManager
                        // A headless fragment starts the scanner and receives its result
                        val fragment = GhostFragment()
                        // sRequestCode is shared and bumped before each launch, so every scanner
                        // launch gets a new request code.
                        sRequestCode += 1
                        fragment.init(sRequestCode, intent) {
                            // A null result or a missing "success" extra counts as failure, and
                            // the button is left unchanged.
                            val success = (it?.get<Boolean>("success") ?: false)
                            // After a success the button is deselected, so later clicks are
                            // ignored, and it shows the already-checked-in text after the toast.
                            if (success) {
                                storeCheckInAction.isSelected = !success
                                storeCheckInAction.text = if (success)
                                    showToast(getString(R.string.store_check_in_success)).run {
                                        getString(R.string.store_already_check_in)
                                    } else showToast(getString(R.string.store_check_in_fail)).run {
                                    getString(R.string.store_check_in)
                                }
                            }
                            // The fragment is removed after each result, whether or not the
                            // check-in succeeded.
                            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                        }
                        // Committing with state loss allowed lets the add go through even if the
                        // activity state was already saved.
                        fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName)
                            .commitAllowingStateLoss()
                    }
                }
            }
        }
        storePhoneAction.onClick {
            // The dialog shows the number from the tapped view, and confirming dials that same
            // number.
            showDefaultDialog((it as TextView).text.toString(),
                confirm = getString(R.string.store_call_phone)) {
                this@StoreDetailActivity.callPhone((it as TextView).text.toString())
            }
        }
        sameProductsRV.adapter = adapter
        // The decoration is added once, here in initView; adding it again would stack a second set
        // of spacing.
        sameProductsRV.addItemDecoration(
            GridItemDecoration(
            getDimen(R.dimen.dp_17).toInt(),
                2,
                getDimen(R.dimen.dp_24).toInt()
            )
        )
    }
}
