/*
 * Runs the app from its launcher entry inside Robolectric: it resolves the launcher activity,
 * starts it, and for up to 15 seconds pumps the main looper, following each activity started along
 * the way. It stops when a WebView has loaded a URL or an alert is showing. It then prints what
 * happened to the update check, which activity is in front and the loaded URL, and asserts
 * nothing.
 */
package com.bridario.exe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;

import com.bridario.exe.update.UpdateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start (README): does the host's part only and prints what the app did. mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Starts the backend without resetting it, so the stored state is used as it is.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolved through the package manager, so the run follows the manifest's launcher entry
        // instead of naming a class.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity front = launch(intent.setClassName(info.packageName, info.name));
        AlertDialog dialog = null;
        String url = null;
        // Polls every 50 ms until the deadline; the loop ends early only on a loaded URL or a
        // showing dialog.
        for (long deadline = System.currentTimeMillis() + 15000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            // Idling the main looper runs posted work and callbacks between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents that name a component are launched, since an implicit intent gives no
            // class to build.
            if (next != null && next.getComponent() != null) {
                front = launch(next);
            }
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // findViewById returns null on an activity with no view of id 100, which leaves url
            // null.
            WebView web = front.findViewById(100);
            url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (url != null || dialog != null && dialog.isShowing()) {
                break;
            }
        }
        // With no dialog, a failed check is recognised only from the failure message logged under
        // UpdateApp's tag; anything else counts as no update.
        if (dialog != null) {
            System.out.println("update check: update offered: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        } else if (ShadowLog.getLogsForTag(UpdateApp.TAG).stream().anyMatch(l -> l.msg.equals("更新失败"))) {
            System.out.println("update check: failed");
        } else {
            System.out.println("update check: no update");
        }
        System.out.println("in front: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        System.out.println("web view loaded: " + url);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getClassName());
        // The class is loaded by name from the intent, so any activity in the app can be started
        // this way.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
