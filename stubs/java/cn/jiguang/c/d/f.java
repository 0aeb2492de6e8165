// Plain stand-in for a push SDK internal that j.java calls (not served under these names): no push service here.
package cn.jiguang.c.d;

import android.content.Context;

final class f {
    private static final f instance = new f();

    static f a() {
        return instance;
    }

    void a(Context context) {
    }
}
