/*
 * Shows one conversion category: the "title" extra becomes the header text, and a FragConvert
 * built from the int extra "value" fills the container.
 */
package com.easy.caculate.Activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.easy.caculate.R;
import com.easy.caculate.fragments.FragConvert;

/**
 * The converter of one category: the extras "value" (the category) and "title" come from
 * Frag_Convert.
 */
public class ActivityConvert extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("title"));
        // Only on a fresh start, since after recreation the fragment manager restores the
        // FragConvert that was already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_convert, FragConvert.newInstance(extras.getInt("value"))).commit();
        }
    }
}
