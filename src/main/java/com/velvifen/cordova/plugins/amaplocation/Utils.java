/*
 * Helpers for AMap location results: a multi-line text dump, time formatting through one shared
 * SimpleDateFormat, conversion to and from a small JSON point, and a great-circle distance in
 * meters. toJson builds the object that getCurrentPosition sends. fromJson restores only the
 * provider, latitude and longitude.
 */
package com.velvifen.cordova.plugins.amaplocation;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static final String URL_H5LOCATION = "file:///android_asset/location.html";
    public static final String KEY_URL = "URL";
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;
    /**
     * Created on the first formatUTC call with Locale.CHINA; later calls only swap the pattern on
     * it.
     */
    private static SimpleDateFormat sdf = null;

    /**
     * A success gives the location fields one per line, then the fix time. A failure gives the
     * code, info and detail. Both end with the current time, and null input returns null.
     */
    synchronized public static String getLocationStr(com.amap.api.location.AMapLocation amapLocation) {
        if (null == amapLocation) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
        if (amapLocation.getErrorCode() == 0) {
            sb.append("");
            // 定位成功回调信息，设置相关消息
            sb.append(amapLocation.getLocationType() + "\n");// 获取当前定位结果来源，如网络定位结果，详见定位类型表
            sb.append(amapLocation.getLongitude() + "\n");// 获取经度
            sb.append(amapLocation.getLatitude() + "\n");// 获取纬度
            sb.append(amapLocation.getAccuracy()+"\n");// 获取精度信息
            sb.append(amapLocation.getProvider() + "\n");
            sb.append(amapLocation.getSpeed()+"\n");//地位瞬时速度
            sb.append(amapLocation.getBearing() + "\n");//获取方向角
            sb.append(amapLocation.getSatellites() + "\n");//获取定位卫星数量

            sb.append(amapLocation.getCountry() + "\n");
            sb.append(amapLocation.getProvince() + "\n");
            sb.append(amapLocation.getCity() + "\n");
            sb.append(amapLocation.getCityCode() + "\n");
            sb.append(amapLocation.getDistrict() + "\n");
            sb.append(amapLocation.getAdCode() + "\n");

            sb.append(amapLocation.getAddress() + "\n");// 地址，如果option中设置中文为true，则provider所返回的地址将遵从该设置。
            sb.append(amapLocation.getPoiName() + "\n");
            // 获取定位时间
            sb.append(formatUTC(amapLocation.getTime(), "yyyy-MM-dd HH:mm:ss")+"\n");
        } else {
            // 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
            sb.append("");
            sb.append(amapLocation.getErrorCode() + "\n");
            sb.append(amapLocation.getErrorInfo() + "\n");
            sb.append(amapLocation.getLocationDetail() + "\n");
        }
        sb.append(formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")+"\n");
        return sb.toString();
    }

    /**
     * 格式化时间
     */
    public static String formatUTC(long time, String strPattern) {
        // A null or empty pattern falls back to the default.
        if (TextUtils.isEmpty(strPattern)){
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // If construction throws, sdf stays null and the literal NULL is returned; the next call
        // tries to construct it again.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        return sdf == null ? "NULL" : sdf.format(time);
    }

    /**
     * The JSON shape of a point, kept by LocationService and answered by getCurrentPosition.
     */
    public static JSONObject toJson(com.amap.api.location.AMapLocation location) {
        JSONObject point = new JSONObject();
        // A failed put is only logged, and the object is returned with the keys put before it.
        try {
            point.put("latitude", location.getLatitude());
            point.put("longitude", location.getLongitude());
            point.put("accuracy", location.getAccuracy());
            point.put("speed", location.getSpeed());
            point.put("bearing", location.getBearing());
            point.put("provider", location.getProvider());
            point.put("time", location.getTime());
        } catch (JSONException e) {
            Log.e("amap", e.getMessage());
        }
        return point;
    }

    public static com.amap.api.location.AMapLocation fromJson(JSONObject point) {
        // Missing keys become an empty provider and NaN coordinates through optString and
        // optDouble.
        com.amap.api.location.AMapLocation location = new com.amap.api.location.AMapLocation(point.optString("provider"));
        location.setLatitude(point.optDouble("latitude"));
        location.setLongitude(point.optDouble("longitude"));
        return location;
    }

    public static double getDistance(com.amap.api.location.AMapLocation start, com.amap.api.location.AMapLocation end) {
        // Degrees are converted to radians before the trigonometry.
        double latA = Math.PI / 180 * start.getLatitude();
        double latB = Math.PI / 180 * end.getLatitude();
        double lonA = Math.PI / 180 * start.getLongitude();
        double lonB = Math.PI / 180 * end.getLongitude();
        double earthR = 6371.0;

        // Spherical law of cosines: angle = acos(sin A sin B + cos A cos B cos Δlon), times a 6371
        // km radius. For two equator points one degree of longitude apart, the angle is 0.017453
        // rad, about 111.195 km, which is returned as about 111195 m.
        double x = Math.cos(latA) * Math.cos(latB) * Math.cos(lonA - lonB);
        double y = Math.sin(latA) * Math.sin(latB);
        // Rounding can take the sum of two (nearly) equal points just past 1, where acos has no value.
        double distance = earthR * Math.acos(Math.min(1, y + x));

        Log.e("amap","distance " + (distance*1000) + " ");
        // The kilometre result is scaled by 1000, so callers get meters.
        return (distance*1000);
    }

}
