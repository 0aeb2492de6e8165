package com.bridario.livelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The gift count beside a gift row ("x3"); LayerFragment animates it with NumAnim.
 */
public class MagicTextView extends TextView {
    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
