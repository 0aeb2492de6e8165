/*
 * Holds the plugin's settings as static fields, plus one shared instance that stores recorded
 * points as a JSON array string in a private preferences file. Each add reads the whole array,
 * appends to it and writes it back. The methods are synchronized on the shared instance, so
 * concurrent adds through it cannot drop points. The last array element is always the newest
 * point.
 */
package com.velvifen.cordova.plugins.amaplocation;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location plugin's settings, and the stored points, oldest first, kept in SharedPreferences.
 */
public class LocationPreferences {

    public static boolean inBackground = false;
    /**
     * Seconds between alarms; LocationService multiplies it by 1000.
     */
    public static int interval = 5;
    /**
     * Minimum distance from the newest stored point for a fix to be kept; 0 keeps every successful
     * fix.
     */
    public static int distanceFilter = 0;

    private static final String KEY_LOCATIONS = "locations";
    private static LocationPreferences locationPreferences;

    private final Context context;
    private final SharedPreferences preferences;

    private LocationPreferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("amap_location", Context.MODE_PRIVATE);
    }

    /**
     * Keyed on the application context, so activity and service callers share one instance; a new
     * instance is made only when none exists or the application context differs.
     */
    public static synchronized LocationPreferences getLocationPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (locationPreferences == null || locationPreferences.context != app) {
            locationPreferences = new LocationPreferences(app);
        }
        return locationPreferences;
    }

    public synchronized JSONArray getLocations() {
        try {
            // A missing key reads as an empty array, and an unparsable stored value is also
            // treated as empty instead of throwing.
            return new JSONArray(preferences.getString(KEY_LOCATIONS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void addLocation(JSONObject location) {
        JSONArray locations = getLocations();
        locations.put(location);
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so a following read in this process includes the point.
        preferences.edit().putString(KEY_LOCATIONS, locations.toString()).apply();
    }

    public synchronized JSONObject getLastLocation() {
        JSONArray locations = getLocations();
        // With no points the index is -1, so optJSONObject returns null, which LocationService
        // reads as "no previous point".
        return locations.optJSONObject(locations.length() - 1);
    }

    public synchronized void clearLocations() {
        preferences.edit().remove(KEY_LOCATIONS).apply();
    }
}
