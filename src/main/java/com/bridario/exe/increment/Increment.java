package com.bridario.exe.increment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridario.exe.BuildConfig;
import com.bridario.exe.ExeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/** Brings the web bundle up to date (downloads and unpacks a newer one), then opens ExeActivity. */
public class Increment {
    private static final String TAG = "Increment";
    private final Activity activity;
    private final ExePreference exePreference;

    public Increment(Activity activity) {
        this.activity = activity;
        this.exePreference = new ExePreference(activity);
    }

    public void load() {
        final String host = "com.bridario.exedev".equals(BuildConfig.APPLICATION_ID)
                ? "http://test.vendor.example:8006" : "http://www.vendor.example:8006";
        final String uuid = exePreference.getUUID();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String deployed = null;
            try {
                deployed = fetch(host, uuid);
            } catch (Exception e) {
                Log.e(TAG, "increment upgrade failed", e);
            }
            final String newUuid = deployed;
            main.post(() -> {
                if (newUuid != null) {
                    exePreference.setUUID(newUuid);
                }
                activity.startActivity(new Intent(activity, ExeActivity.class));
                activity.finish();
            });
        }).start();
    }

    /** Asks for a newer bundle; unpacks it into getDir(uuid) and gives its uuid, or null when there is none. */
    private String fetch(String host, String uuid) throws Exception {
        OkHttpClient client = new OkHttpClient();
        FormBody form = new FormBody.Builder().add("platform", "0").add("appId", BuildConfig.APPLICATION_ID)
                .add("version", BuildConfig.VERSION_NAME).add("uuid", uuid).build();
        JSONObject answer;
        try (Response r = client.newCall(new Request.Builder().url(host + "/Version/IncrementUpgrade").post(form).build()).execute()) {
            answer = new JSONObject(r.body().string());
        }
        JSONObject data = answer.optJSONObject("data");
        if (!answer.optBoolean("success") || data == null || !data.optBoolean("update")) {
            return null;
        }
        String newUuid = data.getString("uuid");
        File dir = activity.getDir(newUuid, Context.MODE_PRIVATE);
        try (Response r = client.newCall(new Request.Builder().url(data.getString("downloadUrl")).build()).execute()) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            unzip(new ZipInputStream(r.body().byteStream()), dir);
        }
        return newUuid;
    }

    private static void unzip(ZipInputStream zip, File dir) throws IOException {
        byte[] buf = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(dir, entry.getName());
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("bad zip entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = zip.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
    }
}
