/*
 * Tests the location plugin through Cordova exec on a Host page. Radio replaces the AMap client,
 * so the test hands fixes to the listener the plugin registered. start and stop are judged by the
 * alarms they schedule and cancel. LocationService is judged by what it stores locally and posts
 * to the backend, read by the points it returns, and getCurrentPosition by its success or error
 * result. Radio's static fields and the stored points outlive a test, so setUp resets both.
 */
package com.velvifen.cordova.plugins.amaplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapLocationTest.Radio.class)
public class AMapLocationTest {

    /** No radios here: keeps the listener the app registers, for the test to hand it fixes as the SDK would. */
    @Implements(AMapLocationClient.class)
    public static class Radio {
        /**
         * Static so the test can reach it without the client instance. It stays null until the
         * plugin registers a listener.
         */
        static AMapLocationListener listener;
        /**
         * True between startLocation and stopLocation, which tells tests whether the client is
         * running.
         */
        static boolean started;

        @Implementation
        protected void setLocationListener(AMapLocationListener l) {
            listener = l;
        }

        @Implementation
        protected void startLocation() {
            started = true;
        }

        @Implementation
        protected void stopLocation() {
            started = false;
        }
    }

    /** A Cordova page with the plugins of config.xml; keeps what they send back to it by callback id. */
    public static class Host extends CordovaActivity {
        final Map<String, PluginResult> sent = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // CordovaActivity reads launchUrl from config.xml, so the page loads with its
            // configured plugins.
            loadUrl(launchUrl);
        }

        @Override
        protected CordovaWebView makeWebView() {
            // Plugin results are stored here instead of being sent into the page, so tests read
            // them as PluginResult objects.
            return new CordovaWebViewImpl(makeWebViewEngine()) {
                @Override
                public void sendPluginResult(PluginResult result, String callbackId) {
                    // A later result for the same id replaces the earlier one.
                    sent.put(callbackId, result);
                }
            };
        }

        PluginResult exec(String action, String args) {
            // The action doubles as the callback id, and remove returns a result only once. An
            // answer that arrives later is absent here and must be read from sent afterwards.
            appView.getPluginManager().exec("AMapLocation", action, action, args);
            return sent.remove(action);
        }
    }

    /**
     * Asks for a fix every 30 s and skips one within 50 m. Fixes are posted to postURL with this
     * token, which the backend maps to a user.
     */
    private static final String START = "[{\"timeInterval\":30,\"distanceFilter\":50,"
            + "\"postURL\":\"http://api.vendor.example:8006/api/location\",\"token\":\"tk-viewer\"}]";

    private Host host;
    private BackendServer server;

    @Before
    public void setUp() {
        // Starts the backend the service posts to and reloads its state.
        server = BackendServer.start();
        server.reset();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Stored points persist in preferences across tests, so they are cleared first.
        LocationPreferences.getLocationPreferences(host).clearLocations();
        Radio.listener = null;
        Radio.started = false;
    }

    @Test
    public void startSchedulesTheServiceAndStopCancelsIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), host.exec("start", START).getStatus());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(LocationService.class.getName(),
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        host.exec("stop", "[]");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void serviceStoresAndPostsAFixAndSkipsANearerOrFailedOne() throws Exception {
        host.exec("start", START);
        // Starting the service should start the client and schedule its next run.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        assertTrue(Radio.started);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        // An interval of 30 s times 1000 gives the 30000 ms offset from now.
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        Radio.listener.onLocationChanged(UtilsTest.fix(31.0, 121.0));
        // Under the 50 m filter, so this fix is not stored.
        Radio.listener.onLocationChanged(UtilsTest.fix(31.0001, 121.0)); // about 11 m away
        com.amap.api.location.AMapLocation failed = UtilsTest.fix(32.0, 121.0);
        // Error code 12 makes this a failed fix. It is skipped even though one degree of latitude
        // puts it about 111 km away.
        failed.setErrorCode(12);
        Radio.listener.onLocationChanged(failed);
        assertTrue(shadowOf(service).isStoppedBySelf());

        JSONArray stored = LocationPreferences.getLocationPreferences(host).getLocations();
        assertEquals(1, stored.length());
        assertEquals(31.0, stored.getJSONObject(0).getDouble("latitude"), 0);
        // The post reaches the backend asynchronously, so the test polls for it.
        Wait.until(() -> server.state().getAsJsonArray("locations").size() == 1);
        JsonObject posted = server.state().getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals("tk-viewer", posted.get("token").getAsString());
        // The backend keeps the posted JSON under point, next to the token it came with.
        assertEquals(121.0, posted.getAsJsonObject("point").get("longitude").getAsDouble(), 0);
    }

    @Test
    public void readAnswersTheStoredPointsThenAnEmptyArray() throws Exception {
        // Utils.toJson gives the shape that read returns, with latitude as a field.
        LocationPreferences.getLocationPreferences(host).addLocation(Utils.toJson(UtilsTest.fix(31.0, 121.0)));
        JSONArray points = new JSONArray(host.exec("read", "[]").getMessage());
        assertEquals(1, points.length());
        assertEquals(31.0, points.getJSONObject(0).getDouble("latitude"), 0);
        // Reading empties the store, so a second read answers an empty array.
        assertEquals("[]", host.exec("read", "[]").getMessage());
    }

    @Test
    public void getCurrentPositionAnswersTheFixOrTheSdkError() throws Exception {
        // The answer only comes with a fix, so it is read from sent after the listener call.
        host.exec("getCurrentPosition", "[]");
        assertTrue(Radio.started);
        Radio.listener.onLocationChanged(UtilsTest.fix(31.2, 121.5));
        PluginResult result = host.sent.remove("getCurrentPosition");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals(31.2, new JSONObject(result.getMessage()).getDouble("latitude"), 0);
        // The client is stopped once a single fix has been answered.
        assertFalse(Radio.started);

        host.exec("getCurrentPosition", "[]");
        com.amap.api.location.AMapLocation failed = UtilsTest.fix(0, 0);
        failed.setErrorCode(12);
        failed.setErrorInfo("缺少定位权限");
        // A failed fix turns into an error result whose code and message come from the location.
        Radio.listener.onLocationChanged(failed);
        result = host.sent.remove("getCurrentPosition");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        JSONObject error = new JSONObject(result.getMessage());
        assertEquals(12, error.getInt("code"));
        assertEquals(failed.getErrorInfo(), error.getString("message"));
    }
}
