// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): outcomes of the check, on the main thread.
package org.lzh.framework.updatepluginlib.callback;

public class EmptyCheckCB {
    public void noUpdate() {
    }

    public void onCheckError(int code, String errorMsg) {
    }

    public void onUserCancel() {
    }
}
