/*
 * Gives the update library a download callback bound to a progress dialog that cannot be
 * cancelled. The dialog is shown when the download starts and moved on with each progress report.
 * It is dismissed on completion and on error alike.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.File;

import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.creator.DownloadCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/** Shows the APK download's progress in percent. */
public class ExeNeedDownloadCreator extends DownloadCreator {
    @Override
    public EmptyDownloadCB create(Update update, Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载 " + update.getVersionName());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Not cancelable, so back cannot hide the dialog while the download goes on.
        dialog.setCancelable(false);
        return new EmptyDownloadCB() {
            @Override
            public void onDownloadStart() {
                dialog.show();
            }

            @Override
            public void onDownloadProgress(long current, long total) {
                // A total of zero or less means the length is unknown, so the bar is left as it is
                // instead of dividing by zero.
                if (total > 0) {
                    // current*100 is computed in long before narrowing to int; for example
                    // 3,000,000 of 12,000,000 bytes sets 25.
                    dialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onUpdateComplete(File file) {
                dialog.dismiss();
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {
                dialog.dismiss();
            }
        };
    }
}
