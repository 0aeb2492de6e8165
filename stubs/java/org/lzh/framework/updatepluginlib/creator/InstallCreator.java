// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): installs a downloaded APK.
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class InstallCreator {
    /** The prompt shown after the download when the strategy doesn't install at once; its yes calls install. */
    public abstract Dialog create(Update update, File apk, Activity activity);

    /** Hands the APK to the system's package installer. */
    public abstract void install(Activity activity, File apk);
}
