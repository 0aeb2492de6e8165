/*
 * Attaches a global-layout listener to the activity's decor view. On each layout it compares the
 * window's visible height with the height seen on the previous layout. A shrink beyond the
 * threshold is reported as a show and a growth beyond it as a hide, each with the size of the
 * change. Each setListener call creates its own instance, used only to hold that previous height.
 */
package com.bridario.livelayout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：按窗口可见区域高度的变化判断。
 */
public class SoftKeyBoardListener {

    /** 可见高度变化超过这个值才算键盘弹出或收起（状态栏等的小变化不算）。 */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    /**
     * Zero until the first layout, so the first callback only records a baseline and reports
     * nothing.
     */
    private int visibleHeight;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // Positive when the visible area shrank. For example, 1800 to 1100 gives 700,
                // reported as a show of 700 px; 1100 back to 1800 gives -700, reported as a hide
                // of 700.
                int change = state.visibleHeight - height;
                if (state.visibleHeight != 0 && change > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardShow(change);
                } else if (state.visibleHeight != 0 && -change > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardHide(-change);
                }
                state.visibleHeight = height;
            }
        });
    }
}
