// Plain stand-in for the push SDK's logger that j.java calls (not served under this name): writes to the Android log.
package cn.jiguang.d;

import android.util.Log;

public final class d {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
