/*
 * Sends one point as a JSON body through OkGo's asynchronous post, with the token in a header, and
 * only logs the outcome; nothing is retried or removed from storage. Requests are tagged with this
 * class, so they can be cancelled as a group by that tag.
 */
package com.velvifen.cordova.plugins.amaplocation;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Posts the stored points to the postURL given to the plugin's start, with its token header.
 */
public class PostOpt {

    private static final String TAG = "PostOpt";

    /**
     * Static state shared with LocationService, which skips posting while url is null.
     */
    public static String url;
    public static String token;

    public static void post(JSONObject point) {
        OkGo.<String>post(url).tag(PostOpt.class).headers("token", token).upJson(point).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e(TAG, "onSuccess");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.e(TAG, "onError");
            }
        });
    }
}
