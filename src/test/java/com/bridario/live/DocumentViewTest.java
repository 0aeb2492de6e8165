/*
 * Robolectric tests of a live room's document list. Tapping a row opens a viewer chosen by file
 * type, and the PDF viewer downloads the file from the local test backend into its cache. Each
 * test opens room 1001 through LiveRoomTest.open, taps a row and builds the started activity from
 * its intent. tearDown then destroys the room.
 */
package com.bridario.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridario.live.office.PDFViewActivity;
import com.bridario.live.rongcloud.ui.LiveShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {
    /**
     * Set by tapDocument so tearDown can destroy the room.
     */
    private ActivityController<LiveShowActivity> room;

    @Before
    public void setUp() {
        // Restores the backend state before each test.
        BackendServer.reset();
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    private Intent tapDocument(int position) {
        // room is assigned before any waiting, so tearDown still destroys it if a wait fails.
        LiveShowActivity a = (room = LiveRoomTest.open("1001")).get();
        // The list appears only after the room's content has loaded, so the test waits for it.
        Wait.until(() -> a.findViewById(R.id.lstDocument) != null);
        ListView docs = a.findViewById(R.id.lstDocument);
        // Passes no view and id 0, so the test relies on the item-click listener using only the
        // position.
        docs.performItemClick(null, position, 0);
        // The viewer is only recorded as started, not run; each test builds it from this intent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pdfRowOpensTheViewerWhichDownloadsIntoTheCache() throws Exception {
        Intent intent = tapDocument(0);
        assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.vendor.example:8006/files/plan.pdf", intent.getStringExtra("PATH"));
        assertEquals("plan.pdf", intent.getStringExtra("FILE"));

        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        File file = new File(pdf.getCacheDir(), "plan.pdf");
        byte[] served = Files.readAllBytes(Paths.get("stubs/backend/files/plan.pdf"));
        // The download is asynchronous, so the test waits until the cached file reaches the served
        // size and then compares bytes.
        Wait.until(() -> file.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The activity title is expected to be the FILE extra.
        assertEquals("plan.pdf", pdf.getTitle().toString());
        assertFalse(pdf.isFinishing());
    }

    @Test
    public void failedDownloadToastsAndCloses() {
        // Replaces the PATH extra with a file the backend does not serve, so the download fails.
        Intent intent = tapDocument(0).putExtra("PATH", "http://api.vendor.example:8006/files/missing.pdf");
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        Wait.until(pdf::isFinishing);
        assertEquals("文档下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherRowOpensTheWebView() {
        Intent intent = tapDocument(1);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // The WebView is expected as the first child of the content frame, that is, set directly
        // as the content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Rows that are not PDFs load the file's own URL in the WebView.
        assertEquals("http://api.vendor.example:8006/files/slides.pptx", shadowOf(view).getLastLoadedUrl());
    }
}
