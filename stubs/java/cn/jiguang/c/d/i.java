// Plain stand-in for a push SDK internal that j.java calls (not served under these names): no push service here.
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class i {
    boolean g_2;

    static void access$3400(i owner, String action, Bundle extras) {
    }

    static void access$5100(i owner, Context context, String action, Bundle extras) {
    }
}
