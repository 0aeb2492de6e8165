/*
 * Process-wide static session values that the request classes read to build URLs and token
 * headers.
 */
package com.bridario.live.rongcloud.model;

import com.bridario.live.rongcloud.ui.LiveShowActivity;

public class LiveInfo {
    public static String roomId;
    public static String token;
    public static String tenantId;
    public static String apiUrl;
    public static LiveShowActivity activity = null;
}
