/*
 * Stores one string under the key "uuid" in the private "exe_deploy" preferences; getUUID falls
 * back to ExeActivity.NO_DEPLOY_AVAILABLE until setUUID has stored a value.
 */
package com.bridario.exe.increment;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridario.exe.ExeActivity;

/** The uuid of the web bundle deployed in getDir(uuid), kept in SharedPreferences. */
public class ExePreference {
    private final SharedPreferences preferences;

    public ExePreference(Context context) {
        preferences = context.getSharedPreferences("exe_deploy", Context.MODE_PRIVATE);
    }

    public String getUUID() {
        return preferences.getString("uuid", ExeActivity.NO_DEPLOY_AVAILABLE);
    }

    public void setUUID(String uuid) {
        // apply() updates memory at once and writes to disk in the background, without waiting for
        // the write.
        preferences.edit().putString("uuid", uuid).apply();
    }
}
