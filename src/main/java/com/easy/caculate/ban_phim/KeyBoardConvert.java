/*
 * Builds the four-row keypad of the conversion screen and forwards every key press to
 * FragConvert.touchNut as the key's string resource id. setUpLayout creates a MyText per id from
 * getDataForNut and tags it with that id. Most keys get a click listener; the delete key instead
 * gets a touch listener that drives downView and upView, so a held key repeats on a background
 * thread. The fields viewDown, isUp and threadDown are shared between the UI thread and that
 * repeat thread.
 */
package com.easy.caculate.ban_phim;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.caculate.R;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils4;
import com.easy.caculate.fragments.FragConvert;
import com.easy.caculate.theme.GetNut;
import com.easy.caculate.view.MyText;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardConvert {
    private final FragConvert convert;


    public KeyBoardConvert(FragConvert convert, View view) {
        this.convert = convert;
        initNut(view);
    }
    private void initNut(View v) {
        setUpLayout(v);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void setUpLayout(View v) {
        // Each key is a quarter of Utils.width() minus 20, plus 7 px margins on each side; if
        // Utils.width() were 1080, each key is 250 wide and takes 264, or 1056 for the whole row.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.width() / 4 - 20, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(7,0,7,0);
        /**
         * layout button
         * */
        final List<LinearLayout> layoutList = new ArrayList<>();
        layoutList.add(v.findViewById(R.id.row1_convert));
        layoutList.add(v.findViewById(R.id.row2_convert));
        layoutList.add(v.findViewById(R.id.row3_convert));
        layoutList.add(v.findViewById(R.id.row4_convert));
        /**
         * get & add data
         * */
        final List<List<Integer>> dataButton = getDataForNut();
        // Row i of dataButton fills layoutList row i, and each inner list must hold at least four
        // ids or get(j) throws.
        for (int i = 0; i < layoutList.size(); i++) {
            final LinearLayout la = layoutList.get(i);
            for (int j = 0; j < 4; j++) {
                int idButton = dataButton.get(i).get(j);
                final MyText myText = new MyText(convert.getActivity());
                // delete repeats while held, the others fire on click
                if (idButton == R.string.del)
                    myText.setOnTouchListener(touchNut);
                else
                    myText.setOnClickListener(clickNut);
                // Judging by its use below, element 0 is the background drawable and element 1 the
                // text colour; every key here uses style 1.
                final int[] bgNut = GetNut.getBgNut(idButton, 1);
                myText.setLayoutParams(layoutParams);
                myText.setTextColor(bgNut[1]);
                myText.setTS(Utils4.textSizeM);
                myText.setBackgroundResource(bgNut[0]);
                myText.setGravity(Gravity.CENTER);
                myText.setText(idButton);
                // The string id is stored under R.id.id_send_object so that both listeners can
                // recover which key was pressed.
                myText.setTag(R.id.id_send_object, idButton);
                //add to layout
                la.addView(myText);

            }
        }
    }

    public void touch(int idS) {
        convert.touchNut(idS);
    }

    private List<List<Integer>> getDataForNut() {
        List<List<Integer>> lis = new ArrayList<>();
        lis.add(getListDataNut1());
        lis.add(getListDataNut2());
        lis.add(getListDataNut3());
        lis.add(getListDataNut4());

        return lis;
    }

    private List<Integer> getListDataNut1() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.khong);
        lis.add(R.string.cham);
        lis.add(R.string.del);
        lis.add(R.string.cong);

        return lis;
    }

    private List<Integer> getListDataNut2() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.mot);
        lis.add(R.string.hai);
        lis.add(R.string.ba);
        lis.add(R.string.tru);

        return lis;
    }

    private List<Integer> getListDataNut3() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.bon);
        lis.add(R.string.nam);
        lis.add(R.string.sau);
        lis.add(R.string.nhan);

        return lis;
    }

    private List<Integer> getListDataNut4() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.bay);
        lis.add(R.string.tam);
        lis.add(R.string.chin);
        lis.add(R.string.chia);

        return lis;
    }


    public View viewDown;
    /**
     * Set false by each touch event on the delete key and set true on release or cancel; the
     * repeat loop stops once it reads true.
     */
    public volatile boolean isUp = false;
    /**
     * Volatile so that a repeat thread sees the replacement written on the UI thread by the next
     * downView.
     */
    private volatile Thread threadDown;


    /**
     * Starts a repeat loop for a held key: after 200 ms it fires again every 200 ms until isUp
     * turns true or a later press starts its own loop.
     */
    public void downView(final View v) {
        viewDown = v;
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // isUp is written on the UI thread, so it is volatile; clickNut here runs on
                    // this worker thread. A later press starts a new thread, which ends this one.
                    while (!isUp && threadDown == this) {
                        try {
                            Thread.sleep(200);
                            if (v == viewDown && threadDown == this)
                                clickNut(v);

                        } catch (Exception e) {
                            Utils.LOG("Error: " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    Utils.LOG("Error: " + e.getMessage());
                }
            }
        };
        // Assigned before start, so the new thread's first check of threadDown == this already
        // matches.
        threadDown = thread;
        thread.start();
    }

    /**
     * A quick tap ends before the thread's first repeat, which comes at 400 ms. This release click
     * is therefore what makes a single tap delete once, and it fires only if v is the view last
     * pressed.
     */
    public void upView(final View v) {
        isUp = true;
        if (viewDown == v)
            clickNut(v);

    }

    public void clickNut(View v) {
        // Unboxes the tag set in setUpLayout, so the view must carry an Integer under
        // R.id.id_send_object; every id falls to default and goes to touch.
        int idS = (int) v.getTag(R.id.id_send_object);
        switch (idS) {
            default:
                touch(idS);
                break;

        }
    }
    private final View.OnClickListener clickNut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView t1 = (TextView) v;
                touch((int) t1.getTag(R.id.id_send_object));
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchNut = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isUp = false;
            // Returning true for down, cancel and up consumes the gesture, so the delete key's own
            // click handling never runs and its presses come only from downView and upView.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downView(v);
                return  true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                isUp = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upView(v);
                return true;
            } else
                return false;
        }
    };
    private static class ViewNutModel {
        private final MyText myText;
        private final int idLabel;

        public int getIdLabel() {
            return idLabel;
        }

        ViewNutModel(MyText myText, int idLabel) {
            this.myText = myText;
            this.idLabel = idLabel;
        }
    }
}
