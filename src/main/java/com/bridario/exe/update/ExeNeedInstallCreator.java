/*
 * The update library gets a "download complete" dialog whose install button calls install. install
 * starts ACTION_VIEW on the APK file with the package-archive MIME type, so the system installer
 * opens it.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/** Hands the downloaded APK to the package installer (at once, or from an "安装" prompt). */
public class ExeNeedInstallCreator extends InstallCreator {
    @Override
    public Dialog create(Update update, final File apk, final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("下载完成")
                .setMessage("新版本 " + update.getVersionName() + " 已下载，是否安装？")
                .setPositiveButton("安装", (d, which) -> install(activity, apk))
                .create();
    }

    @Override
    public void install(Activity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task, and the grant flag gives it read access
        // to the data URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
