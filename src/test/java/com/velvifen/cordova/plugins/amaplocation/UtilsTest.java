/*
 * Checks Utils.getDistance on locations built by fix, which AMapLocationTest also uses to hand
 * fixes to the plugin.
 */
package com.velvifen.cordova.plugins.amaplocation;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Wraps a plain Android location; only the latitude and longitude are set.
     */
    static com.amap.api.location.AMapLocation fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new com.amap.api.location.AMapLocation(location);
    }

    /**
     * 0.001 degree is 0.001 × π/180 = 1.745e-5 rad, and times 6371000 m that gives 111.19 m.
     */
    @Test
    public void distanceIsTheGreatCircleInMetres() {
        // One thousandth of a degree of latitude is about 111 m on a 6371 km sphere.
        assertEquals(111.19, Utils.getDistance(fix(31.0, 121.0), fix(31.001, 121.0)), 0.05);
        // Identical points must give zero.
        assertEquals(0.0, Utils.getDistance(fix(31.0, 121.0), fix(31.0, 121.0)), 0.01);
        assertEquals(0.0, Utils.getDistance(fix(22.54, 114.06), fix(22.54, 114.06)), 0.1); // sum rounds past 1
    }
}
