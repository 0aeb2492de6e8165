// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): the app-wide update settings.
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.creator.DownloadCreator;
import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

public class UpdateConfig {
    private static final UpdateConfig CONFIG = new UpdateConfig();

    UpdateChecker updateChecker;
    DialogCreator updateDialogCreator;
    DownloadCreator downloadDialogCreator;
    InstallCreator installDialogCreator;
    CheckEntity checkEntity;
    UpdateParser jsonParser;
    EmptyCheckCB checkCB = new EmptyCheckCB();
    EmptyDownloadCB downloadCB = new EmptyDownloadCB();

    public static UpdateConfig getConfig() {
        return CONFIG;
    }

    public UpdateConfig updateChecker(UpdateChecker checker) {
        updateChecker = checker;
        return this;
    }

    public UpdateConfig updateDialogCreator(DialogCreator creator) {
        updateDialogCreator = creator;
        return this;
    }

    public UpdateConfig downloadDialogCreator(DownloadCreator creator) {
        downloadDialogCreator = creator;
        return this;
    }

    public UpdateConfig installDialogCreator(InstallCreator creator) {
        installDialogCreator = creator;
        return this;
    }

    public UpdateConfig checkEntity(CheckEntity entity) {
        checkEntity = entity;
        return this;
    }

    public UpdateConfig jsonParser(UpdateParser parser) {
        jsonParser = parser;
        return this;
    }

    public UpdateConfig checkCB(EmptyCheckCB cb) {
        checkCB = cb;
        return this;
    }

    public UpdateConfig downloadCB(EmptyDownloadCB cb) {
        downloadCB = cb;
        return this;
    }
}
