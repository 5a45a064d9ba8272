/*
 * Measures the distance between two map points with the platform Location helper.
 */
package com.lorvitix.us.ui.store.scan_qrcode

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * Distance in meters between two positions on the earth's surface.
 */
fun getGoogleDistance(start: LatLng, end: LatLng): Float {
    // distanceBetween writes the distance at index 0, and a one-element array asks for nothing
    // more.
    val result = FloatArray(1)
    Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result)
    return result[0]
}
