/*
 * Reads a bundled location JSON asset into a three-level tree and offers lookups over it. The
 * first call to any function parses the asset, and later calls reuse the same tree. The list
 * functions walk down by ids and return a level's children, while the ById functions return a
 * single node; each returns null when no id matches.
 */
package com.lorvitix.us.ui.store.choose_city

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.lorvitix.us.BaseApp
import com.lorvitix.us.model.user.LocationDataBean

// Location data parsed once from the bundled asset on first use
private val locationData: LocationDataBean by lazy {
    GsonUtils.fromJson(
        ConvertUtils.inputStream2String(
            BaseApp.application.assets.open("LocListForMobile.json"),
            "utf-8"
        ),
        LocationDataBean::class.java
    )
}

fun getAreaList(): List<LocationDataBean.AreaList> {
    return locationData.area
}

/**
 * Returns the children of the first top-level node whose id equals areaId, or null when none
 * matches; a matching node with null children also gives null.
 */
fun getProvinceList(areaId: String): List<LocationDataBean.AreaList>? {
    getAreaList().let {
        it.forEach { area ->
            if (area.id == areaId) {
                return area.children
            }
        }
    }
    return null
}

/**
 * Goes through getProvinceList, so an unknown areaId or an unknown provinceId both yield null.
 */
fun getRegionList(areaId: String, provinceId: String): List<LocationDataBean.AreaList>? {
    getProvinceList(areaId)?.let {
        it.forEach { province ->
            if (province.id == provinceId) {
                return province.children
            }
        }
    }
    return null
}

fun getAreaById(areaId: String): LocationDataBean.AreaList? {
    getAreaList().let {
        it.forEach { area ->
            if (areaId == area.id) {
                return area
            }
        }
    }
    return null
}

fun getProvinceById(area: LocationDataBean.AreaList, provinceId: String): LocationDataBean.AreaList? {
    area.children?.forEach { province ->
        if (province.id == provinceId) {
            return province
        }
    }
    return null
}

fun getRegionById(province: LocationDataBean.AreaList, regionId: String): LocationDataBean.AreaList? {
    province.children?.forEach { region ->
        if (region.id == regionId) {
            return region
        }
    }
    return null
}
