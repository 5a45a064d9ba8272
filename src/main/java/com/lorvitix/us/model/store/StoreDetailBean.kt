package com.lorvitix.us.model.store

/**
 * A store's full details: latitude and longitude, phone, introduction, its series, and the
 * ifPunchClock and todayPunchClock flags. Each Series has an optional name, image and
 * introduction.
 */
data class StoreDetailBean(
    val address: String?,
    val id: String,
    val ifPunchClock: Boolean,
    val introduction: String,
    val latitude: Double,
    val longitude: Double,
    val phone: String,
    val seriesList: MutableList<Series>,
    val shopImg: String?,
    val shopName: String?,
    val todayPunchClock: Boolean,
) {
    data class Series(
        val introduce: String?,
        val seriesImg: String?,
        val seriesName: String?,
    )
}
