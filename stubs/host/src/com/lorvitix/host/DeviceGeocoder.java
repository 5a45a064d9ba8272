// Stand-in for the device's reverse geocoding (the platform Geocoder and its location service): a
// position near one of a few known places is answered with that place's address.
package com.lorvitix.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    /** locality (none away from any city), admin area, latitude, longitude; all in the United States. */
    private static final Object[][] PLACES = {
        {"Washington", "District of Columbia", 38.9072, -77.0369},
        {"New York", "New York", 40.7128, -74.0060},
        {"Boston", "Massachusetts", 42.3601, -71.0589},
        {null, "Nevada", 38.8026, -116.4194},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The nearest known place within 50 km, or nothing. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Unlike the platform Geocoder, which throws IllegalArgumentException for a latitude
        // outside -90..90 or a longitude outside -180..180, this does no range check, and it
        // returns at most one address whatever maxResults allows.
        List<Address> out = new ArrayList<>();
        float[] meters = new float[1];
        for (Object[] p : PLACES) {
            Location.distanceBetween(latitude, longitude, (Double) p[2], (Double) p[3], meters);
            if (meters[0] > 50_000 || maxResults < 1) continue;
            Address a = new Address(Locale.US);
            a.setCountryName("United States");
            a.setCountryCode("US");
            a.setAdminArea((String) p[1]);
            a.setLocality((String) p[0]);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            out.add(a);
            break;
        }
        return out;
    }
}
