package com.bridario.exe.update;

import com.bridario.exe.BuildConfig;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;

/** An update is one whose versionCode is above the installed one. */
public class ExeUpdateChecker implements UpdateChecker {
    @Override
    public boolean check(Update update) {
        return update.getVersionCode() > BuildConfig.VERSION_CODE;
    }
}
