/*
 * Enumerates three location levels, country, province and city, as constants.
 */
package com.lorvitix.us.ui.store.choose_city

enum class Area {
    COUNTRY,
    PROVINCE,
    CITY
}
