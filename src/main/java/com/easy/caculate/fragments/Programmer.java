/*
 * Runs a programmer calculator. Keys append their resource text to an expression string, and after
 * each edit the expression is evaluated in the current base and shown in hex, decimal, octal and
 * binary. init builds a five-row, six-column keypad from string resource ids and stores each key's
 * view and id in a ViewNutModel, which is both tagged on the view and kept in listView. Tapping a
 * base label or result switches base, reloads the expression from that base's last result and uses
 * alpha to dim the keys that base does not accept. The delete key uses a touch listener whose
 * background thread repeats deletions while it is held.
 */
package com.easy.caculate.fragments;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.easy.caculate.AppController;
import com.easy.caculate.R;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils4;
import com.easy.caculate.UtilsBase;
import com.easy.caculate.UtilsBase.BASE;
import com.easy.caculate.theme.GetColor;
import com.easy.caculate.theme.GetNut;
import com.easy.caculate.view.MyText;

import java.util.ArrayList;
import java.util.List;

public class Programmer extends AdsBaseFragment implements View.OnClickListener {

    public HorizontalScrollView mScrollMath;
    public MyText mShowMath, mShowHex, mShowDec, mShowOct, mShowBin;
    /**
     * Current base. It decides which keys getAlpha enables, how UtilsBase.getKetQua reads values,
     * and which label updateLabel highlights.
     */
    private BASE base = BASE.DEC;
    /**
     * Click path for every key except delete. A key is ignored unless its alpha is exactly 1, so
     * keys dimmed to 0.4 by getAlpha do nothing.
     */
    private final View.OnClickListener clickNut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                AppController.getInstance().touchNut();
                ViewNutModel nutModel = (ViewNutModel) v.getTag(R.id.id_send_object);
                if (nutModel.myText.getAlpha() != 1) {
                    return;
                }
                if (nutModel.idLabel == R.string.del) {
                    Programmer.this.clickDel();
                } else {
                    Programmer.this.clickNut(nutModel.idLabel);
                }
            }
        }
    };
    /**
     * View that received the last ACTION_DOWN. upView and the repeat thread compare against it so
     * that only the most recent press acts.
     */
    public View viewDown;
    /**
     * Cleared at the start of each touch event and set by ACTION_UP or ACTION_CANCEL; the repeat
     * thread in downView loops while it is false.
     */
    public volatile boolean isUp = false;
    private volatile Thread threadDown;
    /**
     * The four base labels, matched by id in isCurrentLabel for highlighting.
     */
    private final List<MyText> listLabel = new ArrayList<>();
    /**
     * Every keypad key, filled by getNormal and getNutDel during setUpLayout; updateNut walks it
     * to reapply alpha after a base change.
     */
    private final List<ViewNutModel> listView = new ArrayList<>();
    /**
     * The four result views, recoloured together in init.
     */
    private final List<MyText> myTexts = new ArrayList<>();
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchNut = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isUp = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downView(v);
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                isUp = true;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                upView(v);
                return true;
            }
            return false;
        }
    };
    /**
     * values is the expression being typed in the current base. vlHex, vlDec, vlOct and vlBin hold
     * its last result in each base, and getKetQua derives all of them from vlDec.
     */
    public String values = "", vlHex = "", vlDec = "", vlOct = "", vlBin = "";

    public static Programmer newInstance() {
        return new Programmer();
    }

    @Override
    public void processCreateView(View v) {
        init(v);
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_programmer, container, false);
    }

    /**
     * setUpLayout must run before the alpha loop at the end, because it is what fills listView;
     * without that order no key would be dimmed for the starting DEC base.
     */
    private void init(View v) {
        mShowMath = v.findViewById(R.id.tv_pro_math);
        // show result
        mShowHex = v.findViewById(R.id.tv_pro_hex);
        mShowDec = v.findViewById(R.id.tv_pro_dec);
        mShowOct = v.findViewById(R.id.tv_pro_oct);
        mShowBin = v.findViewById(R.id.tv_pro_bin);

        mShowHex.setOnClickListener(this);
        mShowDec.setOnClickListener(this);
        mShowOct.setOnClickListener(this);
        mShowBin.setOnClickListener(this);

        // label
        MyText mHex = v.findViewById(R.id.tv_hex);
        mHex.setOnClickListener(this);
        MyText mDec = v.findViewById(R.id.tv_dec);
        mDec.setOnClickListener(this);
        MyText mOct = v.findViewById(R.id.tv_oct);
        mOct.setOnClickListener(this);
        MyText mBin = v.findViewById(R.id.tv_bin);
        mBin.setOnClickListener(this);

        myTexts.add(mShowHex);
        myTexts.add(mShowDec);
        myTexts.add(mShowOct);
        myTexts.add(mShowBin);

        listLabel.add(mHex);
        listLabel.add(mDec);
        listLabel.add(mOct);
        listLabel.add(mBin);

        mScrollMath = v.findViewById(R.id.sc_pro_math);
        setUpLayout(v);
        mScrollMath.setBackgroundResource(GetColor.bgManHinh());
        mShowMath.setTextColor(GetColor.ofTextManHinh());
        for (MyText item : myTexts) {
            item.setTextColor(GetColor.ofText());
        }
        for (MyText item : listLabel) {
            item.setTextColor(GetColor.ofText());
        }
        for (ViewNutModel nutModel : listView) {
            nutModel.myText.setAlpha(getAlpha(nutModel.idLabel));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the highlight and the expression display on each resume. Key alpha is not
        // reapplied here, since only init and onClick change it.
        updateLabel();
        updateShow();
    }

    /**
     * Switching base replaces the expression with that base's last result, so later keys edit the
     * converted number rather than the typed expression. Example: with vlHex holding "FF", tapping
     * tv_hex sets base to HEX and values to "FF". A result of "0" becomes an empty expression so
     * the next key does not follow a leading zero. The result views are not recomputed, since the
     * value itself has not changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pro_hex:
            case R.id.tv_hex: {
                base = BASE.HEX;
                values = vlHex;
                break;
            }
            case R.id.tv_pro_dec:
            case R.id.tv_dec: {
                values = vlDec;
                base = BASE.DEC;
                break;
            }
            case R.id.tv_pro_oct:
            case R.id.tv_oct: {
                values = vlOct;
                base = BASE.OCT;
                break;
            }
            case R.id.tv_pro_bin:
            case R.id.tv_bin: {
                values = vlBin;
                base = BASE.BIN;
                break;
            }
        }
        if (values.equals("0")) {
            values = "";
        }
        updateLabel();
        updateNut();
        updateShow();
    }

    private void updateNut() {
        for (ViewNutModel nutModel : listView) {
            nutModel.myText.setAlpha(getAlpha(nutModel.idLabel));
        }
    }

    @SuppressLint("ResourceType")
    private void updateLabel() {
        for (MyText labelTemp : listLabel) {
            if (isCurrentLabel(labelTemp)) {
                labelTemp.setBackgroundColor(getActivity().getResources().getColor(R.color.item_menu_selection));
            } else {
                labelTemp.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * Maps each label id to its base; an id outside the four labels is never current.
     */
    private boolean isCurrentLabel(MyText v) {
        switch (v.getId()) {
            case R.id.tv_hex: {
                return base == BASE.HEX;
            }
            case R.id.tv_dec: {
                return base == BASE.DEC;
            }
            case R.id.tv_oct: {
                return base == BASE.OCT;
            }
            case R.id.tv_bin: {
                return base == BASE.BIN;
            }
            default:
                return false;
        }
    }

    /**
     * Redraws the expression with a trailing "|" as a cursor, then 100 ms later scrolls the strip
     * to its right end so the newest input stays visible. The delay gives the new text a chance to
     * be laid out before the scroll.
     */
    private void updateShow() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mShowMath.setText(updateShow(values) + "|");
                mScrollMath.postDelayed(new Runnable() {
                    public void run() {
                        mScrollMath.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }
        });
    }

    /**
     * Turns the logic symbols in values into words for display only; values itself keeps the
     * symbols. Example: "5⨀3" becomes "5AND3". replaceAll takes a regex, and each of these single
     * symbols matches literally.
     */
    public String updateShow(String s) {
        return s.replaceAll("⨂", "XNOR").replaceAll("⋀", "OR").replaceAll("⋁", "XOR")
                .replaceAll("⋂", "NOT(").replaceAll("⨀", "AND");

    }

    /**
     * Evaluates the expression and fills all four result views on the UI thread, so the fields it
     * writes are read on that same thread.
     */
    private void updateKetQua() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getKetQua();
                mShowHex.setText(vlHex);
                mShowDec.setText(vlDec);
                mShowOct.setText(vlOct);
                mShowBin.setText(vlBin);
            }
        });

    }

    /**
     * Evaluates values in the current base to a decimal string and derives the other three bases
     * from it. Any exception during evaluation sets vlDec to "0" before the conversions run, so an
     * expression UtilsBase cannot evaluate shows the conversions of "0".
     */
    public void getKetQua() {
        try {
            vlDec = UtilsBase.getKetQua(values, base);
        } catch (Exception e) {
            vlDec = "0";
        }
        vlBin = UtilsBase.decToBin(vlDec);
        vlHex = UtilsBase.decToHex(vlDec);
        vlOct = UtilsBase.decToOct(vlDec);


    }

    /**
     * Appends getString(id), which is the key's own resource text and not the getStringShow text
     * on its button. The bang key appends nothing, because the results are already refreshed after
     * each edit.
     */
    public void clickNut(int id) {
        if (id != R.string.bang) {
            values = values + getString(id);
            updateShow();
            updateKetQua();
        }

    }

    /**
     * Drops the last character; on an empty expression nothing changes and nothing is redrawn.
     */
    public void clickDel() {
        if (values.length() > 0) {
            values = values.substring(0, values.length() - 1);
            updateShow();
            updateKetQua();
        }

    }

    /**
     * Each key is a sixth of Utils.width() less 4, and the 2-pixel margins on both sides add those
     * 4 back, so six keys fill a row. Example: a width of 1080 gives keys 176 wide that take 180
     * each, 1080 in all. One LayoutParams is shared by all 30 keys. Row i gets list i of
     * getDataForNut, so row1_program holds getListDataNut5.
     */
    private void setUpLayout(View v) {
        LayoutParams params = new LayoutParams(Utils.width() / 6 - 4, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(2, 0, 2, 0);
        List<LinearLayout> linearLayouts = new ArrayList<>();
        linearLayouts.add(v.findViewById(R.id.row1_program));
        linearLayouts.add(v.findViewById(R.id.row2_program));
        linearLayouts.add(v.findViewById(R.id.row3_program));
        linearLayouts.add(v.findViewById(R.id.row4_program));
        linearLayouts.add(v.findViewById(R.id.row5_program));
        for (int i = 0; i < linearLayouts.size(); i++) {
            LinearLayout layoutTemp = linearLayouts.get(i);
            for (int j = 0; j < 6; j++) {
                layoutTemp.addView(getViewForNutTren(getDataForNut().get(i).get(j), params));
            }
        }

    }

    /**
     * Only the del id gets the touch-driven key; every other id gets a click-driven one.
     */
    private View getViewForNutTren(int idLabel, LayoutParams param) {
        View view;
        if (idLabel == R.string.del) {
            view = getNutDel(idLabel, param);
        } else {
            view = getNormal(idLabel, param);
        }
        return view;
    }


    /**
     * GetNut.getBgNut returns a pair, used as [0] background resource and [1] text colour, chosen
     * from the id and its getType group. The tag and the listView entry are what the click
     * listener and updateNut use to find the id and to dim the key.
     */
    private View getNormal(int id, LayoutParams param) {
        MyText myText = new MyText(getActivity());
        ViewNutModel nutModel = new ViewNutModel(myText, id);
        listView.add(nutModel);
        myText.setOnClickListener(clickNut);
        myText.setLayoutParams(param);
        int[] themeNut = GetNut.getBgNut(id, getType(id));
        myText.setTextColor(themeNut[1]);
        myText.setTS(getTextSize(id));
        myText.setBackgroundResource(themeNut[0]);
        myText.setGravity(Gravity.CENTER);
        myText.setText(getStringShow(id));
        myText.setTag(R.id.id_send_object, nutModel);
        return myText;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View getNutDel(int id, LayoutParams param) {
        MyText myText = new MyText(getActivity());
        ViewNutModel nutModel = new ViewNutModel(myText, id);
        listView.add(nutModel);
        myText.setOnTouchListener(touchNut);
        myText.setLayoutParams(param);
        int[] themeNut = GetNut.getBgNut(id, 2);
        myText.setTextColor(themeNut[1]);
        myText.setTS(getTextSize(id));
        myText.setBackgroundResource(themeNut[0]);
        myText.setGravity(Gravity.CENTER);
        myText.setText(getStringShow(id));
        myText.setTag(R.id.id_send_object, nutModel);
        return myText;
    }

    /**
     * Records the pressed view and starts a new repeat thread; an older thread that is still
     * looping sees threadDown changed and stops.
     */
    public void downView(final View v) {

        viewDown = v;
        threadDown = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // Auto-repeat for the delete key: after a 200 ms hold it deletes once every
                    // 200 ms until isUp is set or a later press starts a new thread. isUp is
                    // written from the UI thread, so it is volatile.
                    while (!isUp && threadDown == this) {
                        try {
                            Thread.sleep(200);
                            // A later press replaces viewDown or threadDown, so a loop left over
                            // from an earlier press stops deleting.
                            if (v == Programmer.this.viewDown && threadDown == this) {
                                // The press runs on the UI thread, as every other edit of values
                                // does.
                                v.post(() -> clickNut(v));
                            }

                        } catch (Exception e) {
                            Utils.LOG("Error: " + e.getMessage());
                        }
                    }

                } catch (Exception e) {
                    Utils.LOG("Error: " + e.getMessage());
                }
            }
        };
        threadDown.start();
    }

    /**
     * Ends any repeat and performs the single deletion for a tap; a release on a view other than
     * the pressed one does nothing more. A tap released before the thread's first 200 ms sleep
     * ends gives exactly one deletion, from here.
     */
    public void upView(View v) {
        isUp = true;
        if (viewDown == v) {
            clickNut(v);
        }
    }

    /**
     * Shared by upView and the repeat thread. Keys at or below 0.4 alpha are ignored, and the
     * label id chooses between deleting and appending.
     */
    public void clickNut(View v) {
        ViewNutModel nutModel = (ViewNutModel) v.getTag(R.id.id_send_object);
        if (nutModel.myText.getAlpha() <= 0.4f) {
            return;
        }
        if (nutModel.idLabel == R.string.del) {
            clickDel();
        } else {
            clickNut(nutModel.idLabel);
        }
    }

    /**
     * Links a key view to its string resource id; it is stored both as the view's tag and in
     * listView.
     */
    private static class ViewNutModel {
        public final MyText myText;
        public final int idLabel;

        ViewNutModel(MyText myText, int idLabel) {
            this.myText = myText;
            this.idLabel = idLabel;
        }

        public int getIdLabel() {
            return idLabel;
        }

    }

    /**
     * The five logic keys and del get Utils4.textSizeS; every other key gets textSizeM.
     */
    private int getTextSize(int id) {
        return id == R.string.or || id == R.string.xor || id == R.string.xnor || id == R.string.not
                || id == R.string.and || id == R.string.del ? Utils4.textSizeS : Utils4.textSizeM;
    }

    /**
     * Rows in top-to-bottom order. Each inner list must hold six ids, since setUpLayout reads
     * indices 0 to 5 of every row.
     */
    private List<List<Integer>> getDataForNut() {
        List<List<Integer>> lists = new ArrayList<>();
        lists.add(getListDataNut5());
        lists.add(getListDataNut4());
        lists.add(getListDataNut3());
        lists.add(getListDataNut2());
        lists.add(getListDataNut1());
        return lists;
    }

    private List<Integer> getListDataNut1() {
        List<Integer> integers = new ArrayList<>();
        integers.add(R.string.xnor);
        integers.add(R.string.or);
        integers.add(R.string.xor);
        integers.add(R.string.not);
        integers.add(R.string.and);
        integers.add(R.string.del);
        return integers;
    }

    private List<Integer> getListDataNut2() {
        List<Integer> integers = new ArrayList<>();
        integers.add(R.string.a_hoa2);
        integers.add(R.string.b_hoa2);
        integers.add(R.string.bay);
        integers.add(R.string.tam);
        integers.add(R.string.chin);
        integers.add(R.string.chia);
        return integers;
    }

    private List<Integer> getListDataNut3() {
        List<Integer> integers = new ArrayList<>();
        integers.add(R.string.c_hoa2);
        integers.add(R.string.d_hoa2);
        integers.add(R.string.bon);
        integers.add(R.string.nam);
        integers.add(R.string.sau);
        integers.add(R.string.nhan);
        return integers;
    }

    private List<Integer> getListDataNut4() {
        List<Integer> integers = new ArrayList<>();
        integers.add(R.string.e_hoa2);
        integers.add(R.string.f_hoa2);
        integers.add(R.string.mot);
        integers.add(R.string.hai);
        integers.add(R.string.ba);
        integers.add(R.string.tru);
        return integers;
    }

    private List<Integer> getListDataNut5() {
        List<Integer> integers = new ArrayList<>();
        integers.add(R.string.ngoac_left);
        integers.add(R.string.ngoac_phai);
        integers.add(R.string.cham);
        integers.add(R.string.khong);
        integers.add(R.string.bang);
        integers.add(R.string.cong);
        return integers;
    }

    /**
     * Returns 1 for ids the current base accepts and 0.4 for the rest. Over the 30 keys, DEC
     * enables 19, HEX enables those plus the six hoa2 ids for 25, OCT enables 16 (no cham, tam or
     * chin), and BIN enables 15. BIN is the only base that enables and, or, xor, xnor and not.
     * Example: in OCT, tam gets 0.4, so both click paths ignore it.
     */
    private float getAlpha(int idLabel) {
        float alpha;
        if (base == BASE.DEC) {
            alpha = idLabel != R.string.ngoac_phai
                    && idLabel != R.string.ngoac_left
                    && idLabel != R.string.cham
                    && idLabel != R.string.khong
                    && idLabel != R.string.bang
                    && idLabel != R.string.cong

                    && idLabel != R.string.mot
                    && idLabel != R.string.hai
                    && idLabel != R.string.ba
                    && idLabel != R.string.tru

                    && idLabel != R.string.bon
                    && idLabel != R.string.nam
                    && idLabel != R.string.sau
                    && idLabel != R.string.nhan

                    && idLabel != R.string.bay
                    && idLabel != R.string.tam
                    && idLabel != R.string.chin
                    && idLabel != R.string.chia

                    && idLabel != R.string.del ? 0.4f : 1f;
        } else if (base == BASE.HEX) {
            alpha = idLabel != R.string.ngoac_phai
                    && idLabel != R.string.ngoac_left
                    && idLabel != R.string.cham
                    && idLabel != R.string.khong
                    && idLabel != R.string.bang
                    && idLabel != R.string.cong

                    && idLabel != R.string.mot
                    && idLabel != R.string.hai
                    && idLabel != R.string.ba
                    && idLabel != R.string.tru

                    && idLabel != R.string.bon
                    && idLabel != R.string.nam
                    && idLabel != R.string.sau
                    && idLabel != R.string.nhan

                    && idLabel != R.string.bay
                    && idLabel != R.string.tam
                    && idLabel != R.string.chin
                    && idLabel != R.string.chia

                    && idLabel != R.string.del
                    && idLabel != R.string.a_hoa2
                    && idLabel != R.string.b_hoa2
                    && idLabel != R.string.c_hoa2
                    && idLabel != R.string.d_hoa2
                    && idLabel != R.string.e_hoa2
                    && idLabel != R.string.f_hoa2 ? 0.4f : 1f;
        } else if (base == BASE.OCT) {
            alpha = idLabel != R.string.ngoac_phai
                    && idLabel != R.string.ngoac_left
                    && idLabel != R.string.khong
                    && idLabel != R.string.bang
                    && idLabel != R.string.cong

                    && idLabel != R.string.mot
                    && idLabel != R.string.hai
                    && idLabel != R.string.ba
                    && idLabel != R.string.tru

                    && idLabel != R.string.bon
                    && idLabel != R.string.nam
                    && idLabel != R.string.sau
                    && idLabel != R.string.nhan

                    && idLabel != R.string.bay
                    && idLabel != R.string.chia

                    && idLabel != R.string.del ? 0.4f : 1f;

        } else if (base == BASE.BIN) {
            alpha = idLabel != R.string.ngoac_phai
                    && idLabel != R.string.ngoac_left
                    && idLabel != R.string.khong
                    && idLabel != R.string.bang
                    && idLabel != R.string.cong
                    && idLabel != R.string.mot
                    && idLabel != R.string.tru
                    && idLabel != R.string.nhan
                    && idLabel != R.string.chia
                    && idLabel != R.string.del

                    && idLabel != R.string.and
                    && idLabel != R.string.or
                    && idLabel != R.string.xor
                    && idLabel != R.string.xnor
                    && idLabel != R.string.not ? 0.4f : 1f;
        } else {
            // Any other base dims nothing.
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Logic ids map to their *_show resources for the button text; every other id shows its own
     * string.
     */
    private int getStringShow(int idLabel) {

        if (idLabel == R.string.or) {
            return R.string.or_show;
        } else if (idLabel == R.string.xor) {
            return R.string.xor_show;
        } else if (idLabel == R.string.not) {
            return R.string.not_show;
        } else if (idLabel == R.string.and) {
            return R.string.and_show;
        } else if (idLabel == R.string.xnor) {
            return R.string.xnor_show;
        }
        return idLabel;
    }

    /**
     * Style group passed to GetNut.getBgNut: 1, 2 or 3 by id, with 2 for any id not listed. On
     * this keypad, khong, cham and mot through chin give 1; nhan, chia, cong, tru and bang give 3;
     * the brackets, the hoa2 ids and the logic ids give 2.
     */
    private int getType(int id) {

        switch (id) {
            case R.string.shift:
            case R.string.alpha:
            case R.string.left:
            case R.string.right:
            case R.string.setup:
            case R.string.calc:
            case R.string.favorite:
            case R.string.x_tru1:
            case R.string.log_n:
            case R.string.phanso:
            case R.string.can_n:
            case R.string.mu_2:
            case R.string.mu_n:
            case R.string.log:
            case R.string.ln:
            case R.string.tru_ngoac:
            case R.string.do_char:
            case R.string.hyp:
            case R.string.sin:
            case R.string.cos:
            case R.string.tan:
            case R.string.history:
            case R.string.rcl:
            case R.string.ngoac_left:
            case R.string.ngoac_phai:
            case R.string.s_to_d:
            case R.string.m_cong:
                return 2;
            case R.string.khong:
            case R.string.cham:
            case R.string.exp:
            case R.string.ans:
            case R.string.mot:
            case R.string.hai:
            case R.string.ba:
            case R.string.bon:
            case R.string.nam:
            case R.string.sau:
            case R.string.bay:
            case R.string.tam:
            case R.string.chin:
            case R.string.ngoac:
            case R.string.khong_khong:
                return 1;
            case R.string.nhan:
            case R.string.chia:
            case R.string.cong:
            case R.string.tru:
            case R.string.bang:
                return 3;

        }
        return 2;
    }

    @Override
    public void reDrawMath() {

    }
}
