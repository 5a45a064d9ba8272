/*
 * Turns a latitude and longitude into one postal address with the platform Geocoder.
 */
package com.lorvitix.us.ui.store.map

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.util.Locale

object GPSConverterUtils {

    /**
     * The device's reverse geocoding of a position, in English; null without a context, a
     * geocoder or an answer.
     */
    @Suppress("DEPRECATION")
    fun getCurrentAddress(context: Context?, latitude: Double, longitude: Double): Address? {
        // isPresent is false when the device has no geocoding service, and then no lookup is
        // tried.
        if (context == null || !Geocoder.isPresent()) return null
        return try {
            // Only one result is requested, and a null or empty list gives null.
            Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            // Any exception, such as an IOException when the service can't be reached, ends in
            // null in the same way as an empty answer.
            null
        }
    }
}
