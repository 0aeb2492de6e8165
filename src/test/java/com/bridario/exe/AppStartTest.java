/*
 * Robolectric tests of app start-up against a local test backend. MainActivity hands over to
 * ExeActivity, whose WebView loads either the asset page or a downloaded bundle, unless an update
 * offer stops it first. Each test edits the backend's record for one app before launching, then
 * waits for the hand-over and checks the started intents, dialogs and loaded URL. The helpers must
 * be used in order: launch, then exe, which stores the controller so tearDown can end ExeActivity.
 */
package com.bridario.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.velvifen.cordova.plugins.amaplocation.LocationPreferences;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The backend's record for the app under test; tests add properties to it before launching to
     * shape what the server replies.
     */
    private JsonObject app;
    /**
     * Set by exe() so tearDown can end the ExeActivity it built.
     */
    private ActivityController<ExeActivity> exe;

    @Before
    public void setUp() {
        BackendServer server = BackendServer.start();
        // Restores the stored state before each test, so properties added by one test do not reach
        // the next.
        server.reset();
        app = server.state().getAsJsonObject("apps").getAsJsonObject("com.bridario.aden");
    }

    @After
    public void tearDown() {
        if (exe != null) {
            exe.pause().stop().destroy(); // ends Cordova's 20 s page-load timer (no page ever finishes here)
        }
    }

    private MainActivity launch() {
        // setup runs create, start and resume, so start-up work begins at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until the launcher hands over, runs the ExeActivity it started and waits for its page. */
    private ExeActivity exe(MainActivity main) {
        // The launcher finishes itself when it hands over; the started intent is read only after
        // that.
        Wait.until(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ExeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the launcher's own intent, so any extras it set reach ExeActivity.
        exe = Robolectric.buildActivity(ExeActivity.class, next).setup();
        // The page load is asynchronous, so the test waits until the WebView reports a loaded URL.
        Wait.until(() -> url(exe.get()) != null);
        return exe.get();
    }

    private static String url(ExeActivity exe) {
        // The WebView is looked up by id 100, the id these tests expect ExeActivity to give it.
        return shadowOf((WebView) exe.findViewById(100)).getLastLoadedUrl();
    }

    @Test
    public void noUpdateNoBundleOpensTheAssetPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing MainActivity is expected to set the location plugin's static background flag.
        assertFalse(LocationPreferences.inBackground); // in the foreground
        main.pause();
        assertTrue(LocationPreferences.inBackground);
        // With no bundle and no offer in the backend record, the page comes from the APK's assets.
        assertEquals("file:///android_asset/www/index.html", url(exe(main.get())));
    }

    @Test
    public void newBundleIsUnpackedLoadedAndThemed() {
        JsonObject bundle = new JsonObject();
        bundle.addProperty("uuid", "b1");
        // A bundle with uuid b1 is expected to be unpacked into the app-private directory named
        // after that uuid and loaded from there; the status bar colour checks that its theme was
        // applied.
        app.add("bundle", bundle);
        MainActivity main = launch();
        ExeActivity page = exe(main);
        File dir = main.getDir("b1", Context.MODE_PRIVATE);
        assertTrue(new File(dir, "index.html").isFile());
        assertEquals(dir.toURI() + "index.html", url(page));
        assertEquals(Color.parseColor("#1E88E5"), page.getWindow().getStatusBarColor());
    }

    @Test
    public void acceptedUpdateIsDownloadedAndHandedToTheInstaller() {
        MainActivity main = launchWithOffer(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The offer dialog's title carries the offered version name.
        assertTrue(shadowOf(dialog).getTitle().toString().contains("2.14.1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs in the background, and the install intent appears only when it has
        // finished.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The VIEW intent points at the downloaded file, which must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void declinedUpdateOpensTheAppButDeclinedForcedUpdateFinishes() {
        // A normal offer: declining it still hands over to ExeActivity.
        MainActivity main = launchWithOffer(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        exe(main);

        // Clears the earlier dialog, so the next wait cannot find the old one.
        ShadowAlertDialog.reset();
        main = launchWithOffer(true);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // A forced offer hides the decline button, and cancelling it ends the launcher without
        // starting anything.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.cancel();
        Wait.until(main::isFinishing);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private MainActivity launchWithOffer(boolean force) {
        // These properties make the backend offer version 2.14.1; force chooses between a normal
        // and a forced offer.
        app.addProperty("versionCode", 2141000000);
        app.addProperty("newVersion", "2.14.1");
        app.addProperty("force", force);
        MainActivity main = launch();
        // Returns only once the offer dialog exists, so callers can act on it at once.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    @Test
    public void unreachableServerStillOpensTheApp() {
        ProxySelector saved = ProxySelector.getDefault();
        // connectFailed does nothing, so each failed connection is left for the app's own error
        // handling, which must still fall back to the asset page.
        ProxySelector.setDefault(new ProxySelector() { // every connection goes to a closed port
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            assertEquals("file:///android_asset/www/index.html", url(exe(launch())));
        } finally {
            // Restores the saved selector even when the assertion fails, so later tests reach the
            // backend again.
            ProxySelector.setDefault(saved);
        }
    }
}
