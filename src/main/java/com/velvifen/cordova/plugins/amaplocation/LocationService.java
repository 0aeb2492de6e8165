/*
 * Each start re-arms a one-shot alarm for the next run, then asks the AMap client for a single
 * high-accuracy fix. onLocationChanged checks the fix against the newest stored point, appends it
 * through LocationPreferences and may hand it to PostOpt. It then stops the service, and onDestroy
 * shuts the client down. The runs chain only through the alarm set at the top of each start.
 */
package com.velvifen.cordova.plugins.amaplocation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.json.JSONObject;

/**
 * Started by the plugin's alarm: takes one fix, stores it when it is at least distanceFilter metres
 * from the last stored point (and posts it when a postURL is set), sets the next alarm, then stops.
 */
public class LocationService extends Service implements AMapLocationListener {

    /**
     * Created on the first start of this service instance and reused if another start arrives
     * before stopSelf.
     */
    private AMapLocationClient locationClient;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The next fix, unless the plugin's stop has cancelled the alarm's PendingIntent.
        PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, LocationService.class), PendingIntent.FLAG_NO_CREATE);
        if (next != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm is set before the fix is requested, so the next run is scheduled even when
            // this fix fails. With interval 5 it fires 5000 ms from now on the elapsed-realtime
            // clock, a type that does not wake a sleeping device.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + LocationPreferences.interval * 1000L, next);
        }

        if (locationClient == null) {
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per startLocation call; the following fix comes from the next alarm-driven
            // start.
            locationOption.setOnceLocation(true);
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
        // If the process is killed, the system does not restart the service; only a later alarm
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(com.amap.api.location.AMapLocation aMapLocation) {
        // Error code 0 marks a usable fix. Any other code stores nothing, but the service still
        // stops below.
        if (aMapLocation.getErrorCode() == 0) {
            LocationPreferences locationPreferences = LocationPreferences.getLocationPreferences(this);
            JSONObject last = locationPreferences.getLastLocation();
            // The first fix is always stored. Later fixes are stored only when their distance from
            // the newest stored point reaches distanceFilter: with a filter of 10, a fix 12 away
            // is kept and one 8 away is dropped.
            if (last == null || Utils.getDistance(Utils.fromJson(last), aMapLocation) >= LocationPreferences.distanceFilter) {
                JSONObject point = Utils.toJson(aMapLocation);
                locationPreferences.addLocation(point);
                // Posting happens only for stored points and only when a URL has been set.
                if (PostOpt.url != null) {
                    PostOpt.post(point);
                }
            }
        }
        // Stopping here triggers onDestroy, which releases the location client until the next
        // alarm.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}
