package com.easy.caculate.theme;

import android.graphics.Color;

import com.easy.caculate.R;

/**
 * The colours of the screen.
 */
public class GetColor {
    /**
     * The colour of the expression on the screen.
     */
    public static int ofTextManHinh() {
        // This is the same dark grey as ofText, so changing one does not change the other.
        return Color.rgb(33, 33, 33);
    }

    /**
     * The colour of the cursor.
     */
    public static int ofDauDraw() {
        return Color.rgb(21, 101, 192);
    }

    /**
     * The background resource of the screen.
     */
    public static int bgManHinh() {
        // This is a resource id, not a colour value. It suits setBackgroundResource but not
        // setColor.
        return R.color.bg_man_hinh;
    }

    /**
     * The colour of result lines and labels.
     */
    public static int ofText() {
        return Color.rgb(33, 33, 33);
    }
}
