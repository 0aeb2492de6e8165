/*
 * Downloads the document with OkHttp and, on the UI thread, renders each page with PdfRenderer
 * into a bitmap as wide as the screen. The pages are stacked in a scrolling column below a title.
 * A failed or non-2xx download deletes the partial file, shows a toast and closes the activity.
 */
package com.bridario.live.office;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF 文档：把 extra PATH 的文件下载到缓存目录（文件名 FILE），再逐页渲染显示。
 */
public class PDFViewActivity extends Activity {
    private static final String TAG = "PDFViewActivity";

    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("PATH");
        String name = getIntent().getStringExtra("FILE");
        setTitle(name);

        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(name);
        title.setPadding(24, 24, 24, 24);
        pages.addView(title);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        // A later document with the same FILE name overwrites this cached file.
        final File file = new File(getCacheDir(), name);
        // enqueue runs the callbacks on an OkHttp worker thread, hence every view change goes
        // through runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(path).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response sits in the try-with-resources so its body is closed on every path.
                // The output file is opened before the status check, which is why the catch
                // deletes it.
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    file.delete();
                    failed();
                    // Returning here keeps showPages from being scheduled after a failed download.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(file);
                    }
                });
            }
        });
    }

    /**
     * Called from the OkHttp callback thread, so the toast and finish are posted to the UI thread.
     */
    private void failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PDFViewActivity.this, "文档下载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void showPages(File file) {
        // Each page is scaled to the screen width, and its height keeps the page's aspect ratio.
        // For example, a 612x792 page on a 1080-pixel-wide screen gives 1080*792/612 = 1397 with
        // integer division.
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                            Bitmap.Config.ARGB_8888);
                    // A new ARGB bitmap is transparent and render draws only the page content, so
                    // the white fill gives the page its paper colour.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    // Lets the ImageView's height follow the bitmap's aspect ratio inside the
                    // vertical layout.
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // Without the device's PDF renderer (e.g. under Robolectric) the pages stay undrawn.
            Log.e(TAG, "cannot render " + file, e);
        }
    }
}
