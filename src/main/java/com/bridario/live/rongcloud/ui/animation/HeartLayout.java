/*
 * Each heart is its own view running its own animator and removing itself at the end, so many
 * hearts can fly at once, sharing only the Random.
 */
package com.bridario.live.rongcloud.ui.animation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridario.live.R;

import java.util.Random;

/**
 * 点赞动画：每次 addHeart 在底部加一颗指定颜色的心，向上飘走并淡出后移除。
 */
public class HeartLayout extends RelativeLayout {

    private final Random mRandom = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart(int color) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.mipmap.ic_heart);
        heart.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // 24dp converted to pixels, for example 72 px at density 3.
        int size = (int) (getResources().getDisplayMetrics().density * 24);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);
        // The heart rises by the layout height less one heart, but at least one heart's size;
        // height 600 with size 72 gives -528. It drifts sideways by a random amount within half
        // the width in either direction.
        heart.animate()
                .translationY(-Math.max(getHeight() - size, size))
                .translationX((mRandom.nextFloat() - 0.5f) * getWidth())
                .alpha(0f)
                .setDuration(2000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                });
    }
}
