/*
 * Shows a menu of unit-conversion categories and, on a tap, opens ActivityConvert with that
 * category's number and title as extras. getRootView inflates the layout, processCreateView then
 * wires each category view in initView, and every listener goes through start, which builds the
 * intent.
 */
package com.easy.caculate.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easy.caculate.Activitys.ActivityConvert;
import com.easy.caculate.Activitys.MainActivity;
import com.easy.caculate.R;
import com.easy.caculate.enum_app.TYPE_PHUONG_TRINH;

public class Frag_Convert extends AdsBaseFragment {

    public static Frag_Convert newInstance() {
        return new Frag_Convert();
    }


    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_convert, container, false);
    }

    @Override
    public void processCreateView(View v) {
        initView(v);
    }

    /**
     * Must run on the inflated view while the fragment is attached to a MainActivity, because the
     * cast to MainActivity throws otherwise. Each listener pairs a fixed number with a title, so
     * when a category is added or moved, the number and title passed to start must be kept in
     * step.
     */
    public void initView(View v) {
        ((MainActivity) getActivity()).mBar.setUpLayout(TYPE_PHUONG_TRINH.GRAPH);
        // Example: a tap on CONVERT_AREA calls start(0, "Area"), which sends the extras value=0
        // and title="Area".
        v.findViewById(R.id.CONVERT_AREA).setOnClickListener(view -> start(0, "Area"));
        v.findViewById(R.id.CONVERT_COOKING).setOnClickListener(view -> start(1, "Cooking"));
        v.findViewById(R.id.CONVERT_STORAGE).setOnClickListener(view -> start(2, "Digital Storage"));
        v.findViewById(R.id.CONVERT_ENERGY).setOnClickListener(view -> start(3, "Energy"));
        v.findViewById(R.id.CONVERT_FUEL).setOnClickListener(view -> start(4, "Fuel Consumtion"));
        v.findViewById(R.id.CONVERT_LEGHT).setOnClickListener(view -> start(5, "Length/ Distance"));
        v.findViewById(R.id.CONVERT_WEIGHT).setOnClickListener(view -> start(6, "Mass/ Weight"));
        v.findViewById(R.id.CONVERT_POWER).setOnClickListener(view -> start(7, "Power"));
        v.findViewById(R.id.CONVERT_PRESSURE).setOnClickListener(view -> start(8, "Pressure"));
        v.findViewById(R.id.CONVERT_SPEED).setOnClickListener(view -> start(9, "Speed"));
        v.findViewById(R.id.CONVERT_TEMPERATURE).setOnClickListener(view -> start(10, "Temperature"));
        v.findViewById(R.id.CONVERT_TIME).setOnClickListener(view -> start(11, "Time"));
        v.findViewById(R.id.CONVERT_VOLUME).setOnClickListener(view -> start(13, "Volume"));
        v.findViewById(R.id.CONVERT_CURRENCY).setOnClickListener(view -> start(14, "Currency"));
    }

    /**
     * Packs both values into a Bundle under the keys "value" and "title" and launches
     * ActivityConvert from the host activity, so getActivity() must be non-null when this runs.
     */
    public void start(int value, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        bundle.putString("title", title);
        Intent intent = new Intent(getActivity(), ActivityConvert.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void reDrawMath() {

    }
}
