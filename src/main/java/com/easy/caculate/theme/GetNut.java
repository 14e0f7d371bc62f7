package com.easy.caculate.theme;

import android.graphics.Color;

import com.easy.caculate.R;

/**
 * The look of the keys.
 */
public class GetNut {
    /**
     * Returns {background drawable, text colour} of a key in style 1 (digits), 2 (functions) or 3
     * (operators); any other style looks like style 2.
     */
    public static int[] getBgNut(int idLabel, int style) {
        // idLabel does not affect the result. Every style gets white text and differs only in its
        // drawable.
        switch (style) {
            case 1:
                return new int[]{R.drawable.bg_nut_1, Color.WHITE};
            case 3:
                return new int[]{R.drawable.bg_nut_3, Color.WHITE};
            default:
                return new int[]{R.drawable.bg_nut_2, Color.WHITE};
        }
    }
}
