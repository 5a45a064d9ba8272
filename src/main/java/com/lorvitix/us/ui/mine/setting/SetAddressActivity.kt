/*
 * Lets the user edit their address as free text plus a three-level area selection (area, province,
 * region). initView fills the three id fields from the stored user info and shows the matching
 * names. Tapping any of three views opens ChooseAreaActivity with the current ids. The picked ids
 * come back through the "modifyAddressKey" event observed in initObservable, which replaces the
 * ids and the label. Saving passes the text, plus the ids when any are set, to the view model's
 * modifyUserInfo, and the callback given to it closes the screen.
 */
package com.lorvitix.us.ui.mine.setting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.user.LocationDataBean
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.store.choose_city.ChooseAreaActivity
import com.lorvitix.us.ui.store.choose_city.getAreaById
import com.lorvitix.us.ui.store.choose_city.getProvinceById
import com.lorvitix.us.ui.store.choose_city.getRegionById
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast

/**
 * set address
 */
class SetAddressActivity :
    BaseActivity<ModifyUserInfoViewModel>(
        R.layout.activity_set_address,
        ModifyUserInfoViewModel::class.java
    ) {

    /**
     * The selection as strings, where an empty string means that level is unset; initView and the
     * selection event write them, and the click and save handlers read them.
     */
    private var areaId: String = ""
    private var provinceId: String = ""
    private var regionId: String = ""

    override fun initObservable() {
        // The list holds up to three ids in area, province, region order, and its size decides
        // which names are shown and which deeper ids are cleared.
        LiveEventBus.get("modifyAddressKey", List::class.java).observe(this, Observer {
            var provinceName: String? = null
            var regionName: String? = null
            var cityName: String? = null

            when (it.size) {
                0 -> {}
                // Only the area is chosen, so the province and region ids are cleared and an older
                // choice is not saved with the new area.
                1 -> {
                    provinceName = getAreaById(it[0] as String)?.name_us
                    areaId = it[0] as String
                    provinceId = ""
                    regionId = ""
                }
                2 -> {
                    val one = getAreaById(it[0] as String)
                    provinceName = one?.name_us
                    // The area lookup is asserted non-null here, so an unknown area id throws at
                    // this point rather than showing a blank name.
                    val two = getProvinceById(one!!, it[1] as String)
                    cityName = two?.name_us
                    areaId = it[0] as String
                    provinceId = it[1] as String
                    regionId = ""
                }
                // Each lookup is made inside its parent's result and asserted non-null before the
                // next one.
                3 -> {
                    val one = getAreaById(it[0] as String)
                    provinceName = one!!.name_us
                    val two = getProvinceById(one, it[1] as String)
                    cityName = two!!.name_us
                    val three = getRegionById(two, it[2] as String)
                    regionName = three!!.name_us
                    areaId = it[0] as String
                    provinceId = it[1] as String
                    regionId = it[2] as String
                }
                else -> {}
            }

            // Unselected levels show as empty strings; for a list of size 0 or more than 3, all
            // three names are empty while the ids keep their old values.
            findViewById<TextView>(R.id.currentSelectAddress).text =
                getStringTemplate(
                    R.string.my_address_template,
                    provinceName ?: "",
                    cityName ?: "",
                    regionName ?: ""
                )
        })
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, so the title bar is shown whatever isVisible is.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_address)
    }

    override fun initView() {

        // Stored user info is asserted to exist; the screen throws without it.
        val userInfo = UserInfo.getUserInfo()!!

        findViewById<EditText>(R.id.addressInput).setText(userInfo.location)

        //init area data
        userInfo.stateAreaId?.let {

            // Zero counts as unset and leaves the id empty, so stateAreaId 5 with provinceId 0
            // gives areaId "5" and provinceId "".
            if (it != 0) {
                areaId = it.toString()
            }
        }
        userInfo.provinceId?.let {
            if (it != 0) {
                provinceId = it.toString()
            }
        }
        userInfo.cityId?.let {
            if (it != 0) {
                regionId = it.toString()
            }
        }

        var province: LocationDataBean.AreaList? = null
        var region: LocationDataBean.AreaList? = null

        // The ids are turned to text with toString, so a null id becomes "null". A name appears
        // only when the lookup matches, and province and region are looked up only inside a found
        // parent.
        val area = getAreaById(userInfo.stateAreaId.toString())

        if (null != area) {
            province = getProvinceById(area, userInfo.provinceId.toString())
            if (null != province) {
                region = getRegionById(province, userInfo.cityId.toString())
            }
        }

        findViewById<TextView>(R.id.currentSelectAddress).text =
            getStringTemplate(
                R.string.my_address_template,
                area?.name_us ?: "",
                province?.name_us ?: "",
                region?.name_us ?: ""
            )

        //监听输入 显示当前输入框容量
        val remark = userInfo.location
        // Starts from the stored text's length; afterTextChanged updates the count with the plain
        // character length after each edit.
        findViewById<TextView>(R.id.inputLengthListenerView).text =
            getStringTemplate(R.string.my_input_max_two_hundred_template, remark.length)
        findViewById<EditText>(R.id.addressInput).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                findViewById<TextView>(R.id.inputLengthListenerView).text =
                    getStringTemplate(R.string.my_input_max_two_hundred_template, s.toString().length)
            }
        })

        //选择地址
        findViewById<TextView>(R.id.chooseRegionLabel).onClick {
            // Builds the ids in area, province, region order and skips empty levels, the same
            // shape the selection event sends back. The two handlers below repeat this.
            val cityIds = arrayListOf<String>()
            if (areaId.isNotEmpty()) cityIds.add(areaId)
            if (provinceId.isNotEmpty()) cityIds.add(provinceId)
            if (regionId.isNotEmpty()) cityIds.add(regionId)
            startActivity(
                Intent(
                    this@SetAddressActivity,
                    ChooseAreaActivity::class.java
                ).putExtras("setAddress" to true, "areaIds" to cityIds)
            )
        }
        findViewById<TextView>(R.id.currentSelectAddress).onClick {
            val cityIds = arrayListOf<String>()
            if (areaId.isNotEmpty()) cityIds.add(areaId)
            if (provinceId.isNotEmpty()) cityIds.add(provinceId)
            if (regionId.isNotEmpty()) cityIds.add(regionId)
            startActivity(
                Intent(
                    this@SetAddressActivity,
                    ChooseAreaActivity::class.java
                ).putExtras("setAddress" to true, "areaIds" to cityIds)
            )
        }
        findViewById<View>(R.id.right_arrow).onClick {
            val cityIds = arrayListOf<String>()
            if (areaId.isNotEmpty()) cityIds.add(areaId)
            if (provinceId.isNotEmpty()) cityIds.add(provinceId)
            if (regionId.isNotEmpty()) cityIds.add(regionId)
            startActivity(
                Intent(
                    this@SetAddressActivity,
                    ChooseAreaActivity::class.java
                ).putExtras("setAddress" to true, "areaIds" to cityIds)
            )
        }

        //save
        findViewById<QMUIRoundButton>(R.id.saveAddressAction).onClick {
            val info = UserInfo.getUserInfo()
            when {
                // No level is set. As loaded in initView, this means the stored area id was null
                // or zero, because a non-zero id fills areaId. Zero shows the choose-region
                // prompt; otherwise only the address is sent.
                areaId.isEmpty() && provinceId.isEmpty() && regionId.isEmpty() -> {
                    if (info?.stateAreaId == 0) {
                        showToast(getString(R.string.please_choose_region))
                    } else {
                        // Only the trimmed text must be non-empty; the untrimmed text is what gets
                        // sent.
                        if (findViewById<EditText>(R.id.addressInput).text.trim().isNotEmpty()) {
                            // The loading dialog is shown before the request, and finish runs only
                            // inside the callback passed to modifyUserInfo.
                            showLoadingTipDialog()
                            viewModel?.modifyUserInfo(
                                address = findViewById<EditText>(R.id.addressInput).text.toString()
                            ) {
                                finish()
                            }
                        } else {
                            showToast(getString(R.string.please_input_address))
                        }
                    }
                }
                else -> {
                    // With any level set, all three ids are sent, so a level left unset is sent as
                    // an empty string.
                    if (findViewById<EditText>(R.id.addressInput).text.trim().isNotEmpty()) {
                        showLoadingTipDialog()
                        viewModel?.modifyUserInfo(
                            address = findViewById<EditText>(R.id.addressInput).text.toString(),
                            stateAreaId = areaId,
                            provinceId = provinceId,
                            cityId = regionId
                        ) {
                            finish()
                        }
                    } else {
                        showToast(getString(R.string.please_input_address))
                    }
                }
            }

        }
    }
}
