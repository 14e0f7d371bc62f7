package com.easy.caculate.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.easy.caculate.AppController;
import com.easy.caculate.R;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils4;
import com.easy.caculate.ban_phim.KeyBoardConvert;
import com.easy.caculate.view.MyText;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Converts the typed value from one unit of a category to another, on every key and every change
 * of unit. The units and their specs come from res/values/units.xml.
 */
public class FragConvert extends AdsBaseFragment {
    private Spinner mFrom, mTo;
    private MyText mInput, mOutput;
    private String[] specs;
    private String values = "";

    /**
     * The converter of category value (0-11, 13 Volume, 14 Currency).
     */
    public static FragConvert newInstance(int value) {
        FragConvert frag = new FragConvert();
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_unit_convert, container, false);
    }

    @Override
    public void processCreateView(View v) {
        // value indexes both typed arrays, so convert_names and convert_specs must list categories
        // in one order. Each names array must line up with its specs array, since spinner
        // positions index specs.
        int value = getArguments().getInt("value");
        TypedArray names = getResources().obtainTypedArray(R.array.convert_names);
        TypedArray specArray = getResources().obtainTypedArray(R.array.convert_specs);
        specs = getResources().getStringArray(specArray.getResourceId(value, 0));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(names.getResourceId(value, 0)));
        // Released once the resource ids are read.
        names.recycle();
        specArray.recycle();
        mFrom = v.findViewById(R.id.sp_from);
        mTo = v.findViewById(R.id.sp_to);
        mInput = v.findViewById(R.id.tv_input);
        mOutput = v.findViewById(R.id.tv_output);
        mInput.setTS(Utils4.textSizeL);
        mOutput.setTS(Utils4.textSizeL);
        mFrom.setAdapter(adapter);
        mTo.setAdapter(adapter);
        // The target starts at the second unit, so the first view does not convert a unit to
        // itself.
        mTo.setSelection(1);
        AdapterView.OnItemSelectedListener reConvert = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mFrom.setOnItemSelectedListener(reConvert);
        mTo.setOnItemSelectedListener(reConvert);
        new KeyBoardConvert(this, v);
        update();
    }

    /**
     * DEL removes the last character; any other key appends its text. The keypad may call it from
     * its repeat thread.
     */
    public void touchNut(final int idS) {
        // values is read and changed only on the UI thread.
        getActivity().runOnUiThread(() -> {
            AppController.getInstance().touchNut();
            if (idS == R.string.del) {
                if (!values.isEmpty()) {
                    values = values.substring(0, values.length() - 1);
                }
            } else {
                values = values + getString(idS);
            }
            update();
        });
    }

    /**
     * Shows the input and its value in the other unit; an input that cannot be computed yet shows
     * nothing.
     */
    private void update() {
        mInput.setText(values);
        String ketQua;
        try {
            // Conversion goes through the base unit. From spec "1000" to spec "1", input 2 gives
            // base 2000 and result 2000.
            BigDecimal coSo = toBase(so(values), specs[mFrom.getSelectedItemPosition()]);
            ketQua = Utils.fixResult(fromBase(coSo, specs[mTo.getSelectedItemPosition()]).toPlainString());
        } catch (RuntimeException e) {
            ketQua = "";
        }
        mOutput.setText(ketQua);
    }

    private static BigDecimal so(String text) {
        // Spec numbers also go through Utils.tinh, and the result must then parse as BigDecimal
        // text.
        return new BigDecimal(Utils.tinh(text));
    }

    /**
     * The value in the category's base unit: "f" gives v × f, "f;s" (v + s) × f, "÷k" k ÷ v.
     */
    private static BigDecimal toBase(BigDecimal v, String spec) {
        if (spec.startsWith("÷")) {
            // This is self-inverse: with "÷100", 4 becomes 25 and 25 becomes 4 again.
            return so(spec.substring(1)).divide(v, MathContext.DECIMAL128);
        }
        String[] p = spec.split(";");
        // The offset is added before the factor, so "1;273.15" maps 10 to 283.15. The
        // multiplication stays exact.
        return v.add(p.length > 1 ? so(p[1]) : BigDecimal.ZERO).multiply(so(p[0]));
    }

    private static BigDecimal fromBase(BigDecimal base, String spec) {
        if (spec.startsWith("÷")) {
            return so(spec.substring(1)).divide(base, MathContext.DECIMAL128);
        }
        String[] p = spec.split(";");
        // This undoes toBase in reverse order. DECIMAL128 rounds, so a repeating quotient such as
        // one over 3 throws no exception.
        return base.divide(so(p[0]), MathContext.DECIMAL128).subtract(p.length > 1 ? so(p[1]) : BigDecimal.ZERO);
    }

    @Override
    public void reDrawMath() {
    }
}
