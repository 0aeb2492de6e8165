// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): which dialogs show, whether to install at once.
package org.lzh.framework.updatepluginlib.strategy;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateStrategy {
    boolean isShowUpdateDialog(Update update);

    boolean isAutoInstall();

    boolean isShowDownloadDialog();
}
