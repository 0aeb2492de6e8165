/*
 * Reads statusBarColor from theme.json, from the bundled assets or from a deployed folder, and
 * paints the status bar with it on API 21 and up. A missing file, bad JSON, a missing key or an
 * unparsable colour only logs, and the bar is left as it was.
 */
package com.bridario.exe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class Config {
    /** Colours the status bar from theme.json of the deploy folder of uuid (assets/www for null); none: default kept. */
    public static void readTheme(Activity activity, String uuid) {
        try (InputStream in = uuid == null ? activity.getAssets().open("www/theme.json")
                : new FileInputStream(new File(activity.getDir(uuid, Context.MODE_PRIVATE), "theme.json"))) {
            // The \A delimiter makes the whole stream a single token; an empty file makes next()
            // throw, which ends in the catch below.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            int color = Color.parseColor(new JSONObject(json).getString("statusBarColor"));
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                // The translucent flag has to be cleared and the system-bar-backgrounds flag set,
                // or setStatusBarColor shows no effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            Log.i("Config", "no theme: " + e);
        }
    }
}
