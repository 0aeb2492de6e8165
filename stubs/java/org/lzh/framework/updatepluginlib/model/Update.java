// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): an offered APK version.
package org.lzh.framework.updatepluginlib.model;

public class Update {
    private long updateTime;
    private String updateUrl;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private long fileSize;
    private boolean forced;
    private boolean ignore;

    /** The answer it is parsed from is not kept. */
    public Update(String original) {
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override
    public String toString() {
        return "Update{versionCode=" + versionCode + ", versionName=" + versionName + ", url=" + updateUrl
                + ", size=" + fileSize + ", forced=" + forced + ", ignore=" + ignore + ", time=" + updateTime + "}";
    }
}
