package com.lorvitix.us.utils

/**
 * 客服中心
 */
const val CUSTOMER_CONTACT_WEB = "https://shop.example/pages/contact"

/** 时间格式year */
const val TIME_YEAR = "yyyy"

/** 时间格式月日 */
const val TIME_YEAR_MONTH_DAY = "MM-dd-yyyy"
