// Plain stand-in for a push SDK internal that j.java calls (not served under these names): no push service runs here.
package cn.jiguang.c.b;

public final class b {
    public static boolean c() {
        return false;
    }
}
