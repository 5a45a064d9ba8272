/*
 * Shows a store's name and address from the launching intent. On the start button, it sends a geo:
 * URI with the store's coordinates to whichever app handles ACTION_VIEW.
 */
package com.lorvitix.us.ui.store.map

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.get

/**
 * The store's name and address; navigation itself is left to the device's maps app, which gets the
 * store's position by intent.
 */
class MapNavigationActivity : BaseActivity<BaseViewModel>(R.layout.activity_map_navigation) {

    /**
     * A missing extra becomes an empty name or address, and missing coordinates become 0.0, so the
     * screen still opens.
     */
    private val storeName by lazy { intent.get<CharSequence>("storeName") ?: "" }
    private val storeAddress by lazy { intent.get<CharSequence>("storeAddress") ?: "" }
    private val targetLat by lazy { intent.get<Double>("targetLat") ?: 0.0 }
    private val targetLng by lazy { intent.get<Double>("targetLng") ?: 0.0 }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The title bar is always shown, whatever isVisible the caller passes.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.store_map_navigation)
    }

    override fun initView() {
        findViewById<TextView>(R.id.mapStoreName).text = storeName
        findViewById<TextView>(R.id.mapStoreAddress).text = storeAddress
        findViewById<TextView>(R.id.startNavigationAction).onClick {
            // The name is percent-encoded so that spaces, parentheses or & in it can't break the
            // query.
            val label = Uri.encode(storeName.toString())
            // Example: lat 40.5, lng -73.9 and the name "Oak Shop" give
            // geo:40.5,-73.9?q=40.5,-73.9(Oak%20Shop), which asks the maps app for a pin labelled
            // Oak Shop at that point.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$targetLat,$targetLng?q=$targetLat,$targetLng($label)")))
        }
    }
}
