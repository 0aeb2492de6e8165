package com.bridario.live.rongcloud.model;

/**
 * A document of a room; update_time is a yyyyMMddHHmmss number, size in bytes.
 */
public class ZoomDoument {
    private String ext;
    private String name;
    private String url;
    private long update_time;
    private long size;

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public long getSize() {
        return size;
    }
}
