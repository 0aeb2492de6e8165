// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): steps of the APK download, on the main thread.
package org.lzh.framework.updatepluginlib.callback;

import java.io.File;

public class EmptyDownloadCB {
    public void onDownloadStart() {
    }

    public void onDownloadProgress(long current, long total) {
    }

    public void onUpdateComplete(File file) {
    }

    public void onUpdateError(int code, String errorMsg) {
    }
}
