/*
 * Builds the seven-row keypad of the standard calculator screen and forwards each press to
 * FragStand.touchNut as the key's string resource id. setUpLayout pairs each row layout with a
 * five-id list from getDataForNut, makes a tagged MyText per id, and styles it through GetNut and
 * getTextSize. The delete key gets a touch listener that repeats while it is held, and every other
 * key gets a click listener. viewDown, isUp and threadDown are shared between the UI thread and
 * the repeat thread that downView starts; upView ends that loop.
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
import com.easy.caculate.fragments.FragStand;
import com.easy.caculate.theme.GetNut;
import com.easy.caculate.view.MyText;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardStand{
    private final FragStand mFrag;
    public KeyBoardStand(View view, FragStand frag) {
        this.mFrag = frag;
        initNut(view);
    }
    private void initNut(View v) {
        setUpLayout(v);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void setUpLayout(View v) {
        // Five keys share the width: with Utils.width() at 1080, each key is 1080 / 5 - 4 = 212
        // wide, and with 2 px on each side it takes 216, so the row fills exactly 1080.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.width() / 5 - 4, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2,0,2,0);
        /**
         * layout button
         * */
        final List<LinearLayout> layoutList = new ArrayList<>();
        layoutList.add(v.findViewById(R.id.row1_stand));
        layoutList.add(v.findViewById(R.id.row2_stand));
        layoutList.add(v.findViewById(R.id.row3_stand));
        layoutList.add(v.findViewById(R.id.row4_stand));
        layoutList.add(v.findViewById(R.id.row5_stand));
        layoutList.add(v.findViewById(R.id.row6_stand));
        layoutList.add(v.findViewById(R.id.row7_stand));
        /**
         * get & add data
         * */
        final List<List<Integer>> dataButton = getDataForNut();
        // Index i matches getListDataNutN with N = i + 1, so row1_stand gets the first list; each
        // list must hold at least five ids or get(j) throws.
        for (int i = 0; i < layoutList.size(); i++) {
            final LinearLayout la = layoutList.get(i);
            for (int j = 0; j < 5; j++) {
                int idButton = dataButton.get(i).get(j);
                final MyText myText = new MyText(mFrag.getActivity());
                // delete repeats while held, the others fire on click
                if (idButton == R.string.del)
                    myText.setOnTouchListener(touchNut);
                else
                    myText.setOnClickListener(clickNut);
                //make bg
                final int[] bgNut;
                //rows after the fourth use the second style
                if (i > 3)
                    bgNut = GetNut.getBgNut(idButton, 2);
                else
                    bgNut = GetNut.getBgNut(idButton, 1);
                myText.setLayoutParams(layoutParams);
                myText.setTextColor(bgNut[1]);
                myText.setTS(getTextSize(idButton));
                myText.setBackgroundResource(bgNut[0]);
                myText.setGravity(Gravity.CENTER);
                myText.setText(idButton);
                myText.setTag(R.id.id_send_object, idButton);
                //add to layout
                la.addView(myText);

            }
        }
    }

    /**
     * Nine ids (m_cong_stard, m_tru_stard, mc_stard, mr_stard, his_stard, del, ac, ans, paste) get
     * Utils4.textSizeM; every other id, such as khong or pi, gets textSizeL.
     */
    private int getTextSize(int idButton) {
        if (idButton == R.string.m_cong_stard || idButton == R.string.m_tru_stard ||
                idButton == R.string.mc_stard || idButton == R.string.mr_stard ||
                idButton == R.string.his_stard || idButton == R.string.del ||
                idButton == R.string.ac || idButton == R.string.ans ||
                idButton == R.string.paste)
            return Utils4.textSizeM;
        else
            return Utils4.textSizeL;
    }

    /**
     * Single exit to the fragment: both the click listener and the hold-repeat path end here.
     */
    public void touch(int idS) {
        mFrag.touchNut(idS);
    }

    private List<List<Integer>> getDataForNut() {
        List<List<Integer>> lis = new ArrayList<>();
        lis.add(getListDataNut1());
        lis.add(getListDataNut2());
        lis.add(getListDataNut3());
        lis.add(getListDataNut4());
        lis.add(getListDataNut5());
        lis.add(getListDataNut6());
        lis.add(getListDataNut7());

        return lis;
    }

    private List<Integer> getListDataNut1() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.khong);
        lis.add(R.string.khong_khong);
        lis.add(R.string.cham);
        lis.add(R.string.ans);
        lis.add(R.string.bang);

        return lis;
    }

    private List<Integer> getListDataNut2() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.mot);
        lis.add(R.string.hai);
        lis.add(R.string.ba);
        lis.add(R.string.cong);
        lis.add(R.string.tru);

        return lis;
    }

    private List<Integer> getListDataNut3() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.bon);
        lis.add(R.string.nam);
        lis.add(R.string.sau);
        lis.add(R.string.nhan);
        lis.add(R.string.chia);

        return lis;
    }

    private List<Integer> getListDataNut4() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.bay);
        lis.add(R.string.tam);
        lis.add(R.string.chin);
        lis.add(R.string.del);
        lis.add(R.string.ac);

        return lis;
    }

    private List<Integer> getListDataNut5() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.can_stard);
        lis.add(R.string.phan_tram);
        lis.add(R.string.mu_stard);
        lis.add(R.string.left);
        lis.add(R.string.right);

        return lis;
    }

    private List<Integer> getListDataNut6() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.undo);
        lis.add(R.string.paste);
        lis.add(R.string.pi);
        lis.add(R.string.ngoac_left);
        lis.add(R.string.ngoac_phai);

        return lis;
    }

    private List<Integer> getListDataNut7() {
        List<Integer> lis = new ArrayList<>();
        lis.add(R.string.mc_stard);
        lis.add(R.string.mr_stard);
        lis.add(R.string.m_tru_stard);
        lis.add(R.string.m_cong_stard);
        lis.add(R.string.his_stard);

        return lis;
    }


    public View viewDown;
    /**
     * Reset to false by every touch event on the delete key before its action is checked, and set
     * true on release or cancel.
     */
    public volatile boolean isUp = false;
    /**
     * Volatile so the repeat thread reads the value that downView writes on the UI thread. The
     * thread compares it with itself before each loop pass and before each press.
     */
    private volatile Thread threadDown;


    /**
     * While the key is held, this repeats the press every 200 ms after an initial 200 ms wait
     * until isUp is set or a later press starts its own loop.
     */
    public void downView(final View v) {
        // Recorded here and read both by the repeat thread and by upView, which presses the key
        // only when the released view matches it.
        viewDown = v;
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // This wait and the loop's own sleep add up, so the first repeated press comes
                    // about 400 ms after the finger goes down.
                    Thread.sleep(200);
                    // isUp (volatile) and viewDown are shared with the UI thread, and presses
                    // here fire on the worker thread. A later press starts a new thread, which
                    // ends this one.
                    while (!isUp && threadDown == this) {
                        try {
                            Thread.sleep(200);
                            if (v == viewDown && threadDown == this)
                                clickNut(v);

                        } catch (Exception e) {
                            // An exception from a single press is logged, and the loop goes on to
                            // its next pass rather than ending.
                            Utils.LOG("Error: " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    Utils.LOG("Error: " + e.getMessage());
                }
            }
        };
        threadDown = thread;
        thread.start();
    }

    /**
     * The release itself counts as one press, so a tap shorter than the 400 ms first repeat still
     * deletes once.
     */
    public void upView(final View v) {
        isUp = true;
        if (viewDown == v)
            clickNut(v);

    }

    public void clickNut(View v) {
        // The tag is unboxed to int, so a view without an Integer under R.id.id_send_object would
        // throw here; the keys from setUpLayout all carry one. Every id reaches touch through the
        // default branch.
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
            // Views that are not a TextView are dropped without calling touch.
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
            // click handling never runs; any other action, such as a move, returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downView(v);
                return  true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel ends the repeating without the extra press that upView adds on a normal
                // release.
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
