package com.bridario.livelayout;

import android.content.Context;

public class DisplayUtil {
    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
