// Stand-in for the Qiniu Pili streaming SDK's push client (a device encoder + RTMP push, not here): keeps the push URL and state.
package com.qiniu.pili.droid.streaming;

import android.net.Uri;

public class MediaStreamingManager {
    private String publishUrl;
    private boolean streaming;

    public void setPublishUrl(String url) {
        this.publishUrl = url;
    }

    /** Starts pushing: false before StreamingEnv.init or without an rtmp:// URL. */
    public boolean startStreaming() {
        streaming = StreamingEnv.context != null && publishUrl != null
                && "rtmp".equals(Uri.parse(publishUrl).getScheme());
        return streaming;
    }

    public boolean stopStreaming() {
        boolean was = streaming;
        streaming = false;
        return was;
    }
}
