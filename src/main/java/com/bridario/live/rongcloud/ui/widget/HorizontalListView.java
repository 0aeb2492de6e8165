/*
 * Places every adapter item side by side at full height on each layout pass, then lets the user
 * pan across them by changing the horizontal scroll offset. A DataSetObserver turns adapter
 * changes into a fresh layout. onInterceptTouchEvent uses the touch slop to decide whether a
 * gesture is a drag, and onTouchEvent then moves the scroll position, clamped to the content
 * width. Children are rebuilt on every layout rather than recycled, and taps reach the AdapterView
 * item-click listener through performItemClick.
 */
package com.bridario.live.rongcloud.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的各项并排摆成一行，可左右拖动，点击一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * X of the last touch event seen, shared by interception and scrolling, so each move scrolls
     * by the distance since the previous event.
     */
    private float mLastX;
    /**
     * Cleared on each down and set once a move passes the slop; while it is true, touches are
     * taken away from the children.
     */
    private boolean mDragging;
    private final int mTouchSlop;

    /**
     * Registered with the current adapter. Both callbacks only schedule a relayout and a redraw,
     * because onLayout rebuilds every child anyway.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unregisters from the old adapter before switching, so the old adapter no longer triggers
     * layouts of this view; null clears the list, which onLayout then treats as zero items.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
    }

    /**
     * No selection is supported: the selected view is always null and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Removes all children and asks the adapter for new views with no convertView, placing them
     * left to right from x = 0. A child's width is its layout-params width when positive,
     * otherwise its own unconstrained measured width; its height is always the full view height.
     * For example, items measuring 80 and 120 px span 0..80 and 80..200.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            // Each child gets its own listener that captures its position, so a tap on an item
            // reports that position and the adapter's id for it.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            // A child without layout params defaults to wrap width and full height.
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // Keeps the old scroll within the new content. With content 200 px wide in a 150 px view,
        // scrollX is clamped to 0..50; content narrower than the view clamps to 0.
        scrollTo(Math.max(0, Math.min(getScrollX(), x - getWidth())), 0);
    }

    /**
     * Returns true only after a horizontal move beyond the slop, so short taps still reach the
     * children's click listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Content width is the right edge of the last child, which onLayout places furthest
            // right.
            int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
            int max = Math.max(0, contentWidth - getWidth());
            // Moving the finger left raises scrollX and drags the content left; for example, last
            // X 300 and current X 280 add 20.
            int x = getScrollX() + (int) (mLastX - ev.getX());
            scrollTo(Math.max(0, Math.min(x, max)), 0);
        }
        // Updated on every event, including down, so the next move is measured from here.
        mLastX = ev.getX();
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
