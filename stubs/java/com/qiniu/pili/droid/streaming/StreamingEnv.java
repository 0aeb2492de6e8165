// Stand-in for the Qiniu Pili streaming SDK's setup (no encoder or network here): records the application context.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
