package com.easy.caculate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text view of keys and result lines.
 */
public class MyText extends TextView {
    public MyText(Context context) {
        super(context);
    }

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text size in pixels.
     */
    public void setTS(int size) {
        // Pixel units mean the size is not scaled by screen density or the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
