/*
 * Cordova plugin with four actions built on the AMap location client and the alarm service.
 * getCurrentPosition starts a high-accuracy client, answers with Utils.toJson or an error code and
 * message, and stops the client. start copies options into static fields of LocationPreferences
 * and PostOpt, then schedules an elapsed-time alarm that launches LocationService. stop cancels
 * that alarm, and read sends the stored locations as a JSON array and then clears them.
 */
package com.velvifen.cordova.plugins.amaplocation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends CordovaPlugin {

    private static final int INTERVAL = 3600;

    private static final String TAG = "AMapLocation";

    private static final String GET_ACTION = "getCurrentPosition";
    private static final String START_ACTION = "start";
    private static final String STOP_ACTION = "stop";
    private static final String READ_ACTION = "read";

    /**
     * Seconds, multiplied by 1000 for the alarm calls in start, so 5 gives 5000 ms.
     */
    private int interval = 5;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {

        if (GET_ACTION.equals(action)) {

            AMapLocationClient locationClient = new AMapLocationClient(cordova.getActivity());

            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            locationOption.setNeedAddress(true);
            locationOption.setGpsFirst(true);
            locationOption.setInterval(5000);

            // The listener stops the client after its first callback, success or failure, so each
            // getCurrentPosition request is answered once.
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(com.amap.api.location.AMapLocation aMapLocation) {
                    Log.e(TAG, aMapLocation.toString());
                    if (aMapLocation.getErrorCode() == 0) {
                        callbackContext.success(Utils.toJson(aMapLocation));
                    } else {
                        // An error is shaped as {code, message}; a JSONException on put is only
                        // logged, so the error can be sent partly filled.
                        JSONObject error = new JSONObject();
                        try {
                            error.put("code", aMapLocation.getErrorCode());
                            error.put("message", aMapLocation.getErrorInfo());
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        callbackContext.error(error);
                    }
                    locationClient.stopLocation();
                }
            });
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();

        } else if (START_ACTION.equals(action)) {

            // Options are optional. Each key present overwrites a static field, and an absent key
            // keeps whatever an earlier start call set.
            if (args.length() > 0) {
                try {
                    JSONObject jsonObject = args.getJSONObject(0);

                    if (jsonObject.has("timeInterval")) {
                        LocationPreferences.interval = jsonObject.getInt("timeInterval");
                    }

                    if (jsonObject.has("distanceFilter")) {
                        LocationPreferences.distanceFilter = jsonObject.getInt("distanceFilter");
                    }

                    if (jsonObject.has("postURL")) {
                        PostOpt.url = jsonObject.getString("postURL");
                    }

                    if (jsonObject.has("token")) {
                        PostOpt.token = jsonObject.getString("token");
                    }

                } catch (JSONException e) {
                    // A malformed option ends start before the alarm is touched, but fields set
                    // from earlier keys have already changed. Returning true still marks the
                    // action as handled.
                    Log.e(TAG, e.getMessage());
                    callbackContext.error(e.getMessage());
                    return true;
                }
            }

            start(callbackContext);
        } else if (STOP_ACTION.equals(action)) {
            stop();
        } else if (READ_ACTION.equals(action)) {
            read(callbackContext);
        } else {
            // Cordova treats false as an unknown action.
            return false;
        }


        return true;
    }

    private void start(CallbackContext callbackContext) {

        // Cancels any earlier alarm first so repeated start calls do not stack schedules.
        stop();

        Log.e(TAG, "start service");

        Intent intent = new Intent(cordova.getActivity(), LocationService.class);
        // Uses the same intent and request code 0 as stop, so stop can build a matching
        // PendingIntent and cancel this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(cordova.getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) cordova.getActivity().getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME counts from boot and does not wake the device; the first trigger is due
        // at once.
        long nowTime = SystemClock.elapsedRealtime();  //唤醒时间
        // API 19 and up use setWindow, which takes this millisecond value as the window length.
        // Older releases use setRepeating with it as the period.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME, nowTime, interval * 1000, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nowTime, interval * 1000, pendingIntent);
        }

        callbackContext.success();
    }

    private void stop() {

        Log.e(TAG, "stop service");

        Intent intent = new Intent(cordova.getActivity(), LocationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(cordova.getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) cordova.getActivity().getSystemService(Context.ALARM_SERVICE);
        // Cancels both the alarm and the PendingIntent itself.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private void read(CallbackContext callbackContext) {

        LocationPreferences locationPreferences = LocationPreferences.getLocationPreferences(cordova.getActivity());

        JSONArray jsonArray = locationPreferences.getLocations();

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonArray);
        callbackContext.sendPluginResult(pluginResult);

        // Cleared only after the result has been sent.
        locationPreferences.clearLocations();
    }
}
