/*
 * Builds the new-version dialog for the update library; its buttons and its cancel do nothing but
 * run the library's onUpdate or onCancel runnables.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/** Offers the new version: "更新", and "取消" unless the update is forced (then back declines). */
public class ExeNeedUpdateCreator extends DialogCreator {
    @Override
    public Dialog create(Update update, Activity activity, Runnable onUpdate, Runnable onCancel) {
        // The dialog stays cancelable by default, which is why the cancel listener also has to run
        // onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setPositiveButton("更新", (d, which) -> onUpdate.run())
                .setOnCancelListener(d -> onCancel.run());
        if (!update.isForced()) {
            builder.setNegativeButton("取消", (d, which) -> onCancel.run());
        }
        return builder.create();
    }
}
