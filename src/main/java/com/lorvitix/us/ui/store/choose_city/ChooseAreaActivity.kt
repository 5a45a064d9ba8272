/*
 * Shows a three-level picker (country, then province, then city) in which each level is a new
 * instance of this activity, started with intent extras that carry the ids chosen so far. The lazy
 * adapter holds the rows, and its click handler either opens the next level or ends the choice.
 * initView fills the list from local area data and asks the view model for per-area counts. The
 * observers in initObservable merge those counts into the rows and re-sort them, and also fill the
 * current-location header. A final choice is posted on LiveDataBus as an ordered id list, and the
 * picker is then closed by class.
 */
package com.lorvitix.us.ui.store.choose_city

import android.content.Intent
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.Permission
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.store.ChooseAreaBean
import com.lorvitix.us.ui.store.map.GPSConverterUtils
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.getAreas

class ChooseAreaActivity : BaseActivity<ChooseAreaViewModel>(
    R.layout.activity_choose_country,
    ChooseAreaViewModel::class.java
) {

    /**
     * Built on first use, so the intent and the lazy properties below are already readable. The
     * "areaIds" extra is copied into the adapter the same way whether or not addressUse is set,
     * and is passed on unchanged to each deeper level.
     */
    private val adapter by lazy {
        val areaIds = arrayListOf<String>()
        if (addressUse) {
            intent.get<ArrayList<String>>("areaIds")?.let {
                areaIds += it
            }
        } else {
            intent.get<ArrayList<String>>("areaIds")?.let {
                areaIds += it
            }
        }
        ChooseAreaAdapter(areaIds).apply {
            // The level is decided by this activity's areaType, not by the clicked row, so one
            // handler serves every level.
            this.setOnItemClickListener { _, _, position ->
                when (areaType) {
                    Area.COUNTRY -> {
                        val areaId = this.data[position].id.toString()
                        // A country with no province list is a leaf, so the choice ends at one id
                        // instead of opening another screen.
                        if (getProvinceList(areaId) != null) {
                            this@ChooseAreaActivity.startActivity(
                                Intent(this@ChooseAreaActivity, ChooseAreaActivity::class.java)
                                    .putExtras(
                                        "areaType" to Area.PROVINCE,
                                        "areaId" to this.data[position].id.toString(),
                                        "setAddress" to addressUse,
                                        "areaIds" to (intent.get<ArrayList<String>>("areaIds")
                                            ?: arrayListOf())
                                    )
                            )
                        } else {
                            returnIdList(areaId)
                        }
                    }

                    Area.PROVINCE -> {
                        val areaId = this.data[position].id.toString()
                        // "-1" marks the online store entry
                        if (areaId == "-1") {
                            chooseOnlineStore()
                        } else {
                            // At province level, this activity's areaId still holds the country id
                            // and the clicked row is the province. Both are needed to look up
                            // regions, and both are forwarded so the city level can rebuild the
                            // full path.
                            if (getRegionList(this@ChooseAreaActivity.areaId!!, areaId) != null) {
                                this@ChooseAreaActivity.startActivity(
                                    Intent(this@ChooseAreaActivity, ChooseAreaActivity::class.java)
                                        .putExtras(
                                            "areaType" to Area.CITY,
                                            "areaId" to this@ChooseAreaActivity.areaId!!,
                                            "provinceId" to areaId,
                                            "setAddress" to addressUse,
                                            "areaIds" to (intent.get<ArrayList<String>>("areaIds")
                                                ?: arrayListOf())
                                        )
                                )
                            } else {
                                returnIdList(areaId)
                            }
                        }
                    }

                    else -> {
                        // City level is always the last step.
                        val areaId = this.data[position].id.toString()
                        returnIdList(areaId)
                    }
                }
            }
        }
    }

    /**
     * Holds "" before any fix, null after a failed fix and a space-separated id path after a
     * successful one. The header click ignores both "" and null.
     */
    private var locationAreaId: String? = ""
    private var locationAreaName: String = ""

    /**
     * Defaults to COUNTRY when the extra is missing, which is how the first screen is opened.
     */
    val areaType by lazy {
        intent.get<Area>("areaType") ?: Area.COUNTRY
    }

    /**
     * Null on the country screen. On the province and city screens it is the country id.
     */
    val areaId by lazy {
        intent.get<String>("areaId")
    }

    /**
     * Set only on the city screen.
     */
    private val provinceId by lazy {
        intent.get<String>("provinceId")
    }

    /**
     * Selects which bus key receives the result and whether counts are requested at all.
     */
    val addressUse by lazy {
        intent.get<Boolean>("setAddress") ?: false
    }

    /**
     * The incoming flag is ignored and the title bar is always shown. The when has no else branch,
     * so a new Area value would need a title here.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).apply {
            this.text = when (areaType) {
                Area.COUNTRY -> getString(R.string.store_choose_region)
                Area.PROVINCE -> getString(R.string.store_choose_province)
                Area.CITY -> getString(R.string.store_choose_city)
            }
        }
    }

    override fun initObservable() {
        viewModel?.let { viewModel ->
            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestAreaListKey)
                .observe(this) {
                    // Example: rows with ids 5 and 7 and a response holding only id 7 with num 3
                    // give row 7 num 3 and row 5 num 0. The descending sort then puts row 7 first.
                    // Rows missing from the response are reset to 0 rather than keeping an old
                    // count.
                    adapter.data.forEach { area ->
                        val value = it.filter { areaDomesticStore ->
                            area.id == areaDomesticStore.id
                        }
                        area.num = if (value.isNotEmpty()) value[0].num else 0
                    }

                    // Country rows are always re-sorted by count. The province and city observers
                    // skip the sort for the listed area ids, which keeps the name order set in
                    // initView.
                    adapter.setNewData(
                        adapter.data.sortedByDescending { area ->
                            area.num
                        }.toMutableList()
                    )

                    // A full refresh is used because counts are changed in place on existing row
                    // objects, not only through the new list.
                    adapter.notifyDataSetChanged()
                }

            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestProvinceListKey)
                .observe(this) {
                    // Same merge as the country observer. Rows absent from the response get 0.
                    adapter.data.forEach { chooseAreaBean ->
                        val value = it.filter { provinceDomesticStore ->
                            chooseAreaBean.id == provinceDomesticStore.id
                        }

                        chooseAreaBean.num = if (value.isNotEmpty()) value[0].num else 0
                    }

                    if (areaId !in listOf("134", "164", "1")) {
                        adapter.setNewData(adapter.data.sortedByDescending { chooseAreaBean ->
                            chooseAreaBean.num
                        }.toMutableList())
                    }

                    adapter.notifyDataSetChanged()
                }

            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestCityListKey)
                .observe(this) {
                    // Same merge, applied to city rows.
                    adapter.data.forEach { chooseAreaBean ->
                        val value = it.filter { cityDomesticStore ->
                            chooseAreaBean.id == cityDomesticStore.id
                        }

                        chooseAreaBean.num = if (value.isNotEmpty()) value[0].num else 0
                    }

                    if (areaId !in listOf("134", "164", "1")) {
                        adapter.setNewData(adapter.data.sortedByDescending { chooseAreaBean ->
                            chooseAreaBean.num
                        }.toMutableList())
                    }

                    adapter.notifyDataSetChanged()
                }

            viewModel.getMutableLiveData<String>(viewModel.requestSystemLocationDataFailKey)
                .observe(this) {
                    // Clearing the id makes the location header's click do nothing.
                    locationAreaId = null
                    // Only the current-location header carries the "currentLocation" tag, so the
                    // second header is left alone. The lookup relies on initView having already
                    // added the headers.
                    adapter.headerLayout!!.children.forEach { view ->
                        view.findViewWithTag<TextView>("currentLocation")?.text =
                            getString(R.string.toast_store_location_fail)
                    }
                }

            viewModel.getMutableLiveData<Location>(viewModel.requestSystemLocationDataKey)
                .observe(this) {
                    // The fix is turned into an address and then into a list of areas, ordered
                    // from the top level down.
                    val areas =
                        getAreas(
                            GPSConverterUtils.getCurrentAddress(
                                this,
                                it.latitude,
                                it.longitude
                            )
                        )
                    if (areas.isNotEmpty()) {
                        // Builds parallel strings. Example: areas with ids 134, 20 and 300 give
                        // locationAreaId "134 20 300", and the names are joined with a trailing
                        // space. The header click later splits this id string on spaces back into
                        // a list.
                        for (i in areas.indices) {
                            if (i == 0) {
                                locationAreaId = areas[i].id.toString()
                                locationAreaName = areas[i].name_us + " "
                            } else {
                                locationAreaId = "$locationAreaId ${areas[i].id}"
                                locationAreaName = locationAreaName + areas[i].name_us + " "
                            }
                        }
                        adapter.headerLayout!!.children.forEach { view ->
                            view.findViewWithTag<TextView>("currentLocation")?.text =
                                locationAreaName
                        }
                    } else {
                        // An address that matches no areas is shown as a failure, the same as a
                        // failed fix.
                        locationAreaId = null
                        adapter.headerLayout!!.children.forEach { view ->
                            view.findViewWithTag<TextView>("currentLocation")?.text =
                                getString(R.string.toast_store_location_fail)
                        }
                    }
                }
        }
    }

    override fun initView() {
        when (areaType) {
            Area.COUNTRY -> {
                // Positioning starts only once location permission is held. The result arrives
                // through the location observers.
                this.checkHavePermission(null, Permission.Group.LOCATION) {
                    viewModel?.startPositioning()
                }
                // Header order matters: the first is the current-location row and the second is
                // the "all of area" label row.
                adapter.addHeaderView(getHeaderView(true))
                adapter.addHeaderView(getHeaderView(false))

                // In address mode the list is shown without counts, so no request is made.
                if (addressUse) {
                    adapter.setNewData(viewModel?.convertAreaListToChooseAreaBean(getAreaList()))
                } else {
                    adapter.setNewData(viewModel?.convertAreaListToChooseAreaBean(getAreaList()))
                    haveLoadingViewModel?.requestAreaList()
                }
            }

            Area.PROVINCE -> {
                if (addressUse) {
                    val chooseProvinceList = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(getProvinceList(areaId ?: ""))
                        ?.let {
                            // For this one country the rows are sorted by name here. The count
                            // observer later skips re-sorting them, so this order stays.
                            if (areaId == "134") {
                                chooseProvinceList.addAll(it.sortedBy { province -> province.areaName })
                            } else {
                                chooseProvinceList.addAll(it)
                            }
                        }
                    adapter.setNewData(chooseProvinceList)
                } else {
                    val chooseProvinceList = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(getProvinceList(areaId ?: ""))
                        ?.let {
                            if (areaId == "134") {
                                // The online-store row is added only outside address mode and only
                                // for this country, and always at the top. Its count stays 0
                                // unless the response contains the id -1.
                                chooseProvinceList.add(
                                    ChooseAreaBean(
                                        getString(R.string.store_online),
                                        -1,
                                        0
                                    )
                                )
                                chooseProvinceList.addAll(it.sortedBy { province -> province.areaName })
                            } else {
                                chooseProvinceList.addAll(it)
                            }
                        }

                    adapter.setNewData(chooseProvinceList)
                    // Falls back to the same id that triggers the online-store row when no country
                    // id was passed.
                    haveLoadingViewModel?.requestProvinceList(areaId ?: "134")
                }
            }

            Area.CITY -> {
                if (addressUse) {
                    val regionList = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getRegionList(areaId ?: "", provinceId ?: "")
                    )?.let {
                        if (areaId == "134") {
                            regionList.addAll(it.sortedBy { province -> province.areaName })
                        } else {
                            regionList.addAll(it)
                        }
                    }

                    adapter.setNewData(regionList)
                } else {
                    val regionList = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getRegionList(areaId ?: "", provinceId ?: "")
                    )?.let {
                        if (areaId == "134") {
                            regionList.addAll(it.sortedBy { province -> province.areaName })
                        } else {
                            regionList.addAll(it)
                        }
                    }

                    adapter.setNewData(regionList)
                    // Counts are requested by province id alone, while the local rows need both
                    // the country and province ids.
                    haveLoadingViewModel?.requestCityList(provinceId ?: "")
                }
            }
        }

        // The adapter is attached last, after its data and headers are set, so the first layout
        // already shows them.
        findViewById<RecyclerView>(R.id.chooseAreaRecyclerView).apply {
            this.adapter = this@ChooseAreaActivity.adapter
        }
    }

    /**
     * Inflated against the RecyclerView without attaching it, so the header receives that parent's
     * layout params while the adapter adds it itself.
     */
    private fun getHeaderView(haveCurrentLocation: Boolean): View =
        LayoutInflater.from(this).inflate(
            R.layout.choose_area_header_layout,
            findViewById(R.id.chooseAreaRecyclerView),
            false
        ).apply {
            if (haveCurrentLocation) {
                this.findViewById<TextView>(R.id.currentLocation)
                    .apply { this.tag = "currentLocation" }

                this.findViewById<TextView>(R.id.currentLocationLabel).text =
                    getString(R.string.store_current_location)
                // Sends the whole located path in one step, skipping every level. Nothing happens
                // until a fix has produced ids.
                this.onClick {
                    if (!locationAreaId.isNullOrEmpty()) {
                        if (addressUse) {
                            LiveDataBus.postBus("modifyAddressKey", locationAreaId!!.split(" ").toMutableList())
                        } else {
                            LiveDataBus.postBus("chooseAddressKey", locationAreaId!!.split(" ").toMutableList())
                        }
                        ActivityManagerUtil.appManager.finishActivity(ChooseAreaActivity::class.java)
                    }
                }
            } else {
                // The second header hides the location row and serves only as a label.
                this.findViewById<ConstraintLayout>(R.id.currentLocationLayout).visibility =
                    View.GONE
                this.findViewById<TextView>(R.id.currentLocationLabel).text =
                    getString(R.string.store_all_of_area)
            }
        }

    /**
     * Rebuilds the chosen path from the extras. On the country screen it gives [current]. On the
     * province screen it gives [country, current]. On the city screen it gives [country, province,
     * current]. Example: country "134", province "20" and a clicked city "300" give
     * ["134","20","300"].
     */
    fun returnIdList(currentId: String) {
        val areaIds = arrayListOf<String>()
        if (this@ChooseAreaActivity.areaId == null) {
            areaIds.add(currentId)
        } else {
            areaIds.add(this.areaId!!)
            if (this.provinceId == null) {
                areaIds.add(currentId)
            } else {
                areaIds.add(this.provinceId!!)
                areaIds.add(currentId)
            }
        }
        if (addressUse) {
            LiveDataBus.postBus("modifyAddressKey", areaIds)
        } else {
            LiveDataBus.postBus("chooseAddressKey", areaIds)
        }

        // The close is requested by class rather than by this instance, because the picker may be
        // several screens deep.
        ActivityManagerUtil.appManager.finishActivity(ChooseAreaActivity::class.java)
    }

    fun chooseOnlineStore() {
        // Posts no id list, because the online store is a separate outcome from choosing an area.
        LiveDataBus.postBus("chooseOnlineStoreKey")
        ActivityManagerUtil.appManager.finishActivity(ChooseAreaActivity::class.java)
    }
}
