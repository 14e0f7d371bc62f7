package com.easy.caculate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.easy.caculate.R;
import com.easy.caculate.enum_app.TYPE_PHUONG_TRINH;

/**
 * The bar above each screen: its buttons open the screens and the dialogs, and the button of the
 * open screen is marked.
 */
public class BarView extends LinearLayout {
    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the bar out for the screen of that type.
     */
    public void setUpLayout(TYPE_PHUONG_TRINH type) {
        // Only GRAPH marks a button. Other types leave every button's mark as it was.
        if (type == TYPE_PHUONG_TRINH.GRAPH) {
            mark(findViewById(R.id.bar_convert));
        }
    }

    /**
     * Marks the button of the open screen and unmarks the others.
     */
    public void mark(View selected) {
        // Matching is by identity. A null or a view that is not a direct child leaves every child
        // unmarked.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackgroundResource(child == selected ? R.color.item_menu_selection : android.R.color.transparent);
        }
    }
}
