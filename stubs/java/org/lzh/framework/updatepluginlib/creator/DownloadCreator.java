// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): shows the APK download's progress.
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class DownloadCreator {
    public abstract EmptyDownloadCB create(Update update, Activity activity);
}
