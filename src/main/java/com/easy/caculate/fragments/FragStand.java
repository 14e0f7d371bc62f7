/*
 * The standard calculator keeps the expression as one text in which a single "|" marks the cursor.
 * Each key reaches touchNut on the UI thread, clickNut edits the text, and update hands it to the
 * display. "=" evaluates the text without its cursor through Utils.tinh, may add an exact form
 * from Utils3, and records Ans and the history. After a result, most keys start a new expression,
 * and Undo restores the text from one step back.
 */
package com.easy.caculate.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easy.caculate.AppController;
import com.easy.caculate.R;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils3;
import com.easy.caculate.Utils4;
import com.easy.caculate.UtilsNew;
import com.easy.caculate.ban_phim.KeyBoardStand;
import com.easy.caculate.enum_app.Values;
import com.easy.caculate.theme.GetColor;
import com.easy.caculate.view.MathView;
import com.easy.caculate.view.MyText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The standard calculator: the expression display with its cursor "|", a result line and the
 * keypad of KeyBoardStand.
 */
public class FragStand extends AdsBaseFragment {
    public static final String ERROR = "Error";
    private MathView mManHinh;
    private MyText mKetQua;
    /**
     * The expression with the cursor "|" in it, and the text before the last key for Undo.
     */
    private String values = "|", valuesTruoc = "|";
    /**
     * Set by "=", so that the next editing key clears the finished text instead of extending it.
     */
    private boolean isDaTinh = false;
    /**
     * Changed only by M+, M- and MC, and read by MR.
     */
    private BigDecimal memory = BigDecimal.ZERO;
    /**
     * Entries read "expression=decimal" and last only as long as this fragment; showHistory cuts
     * each one at its last "=".
     */
    private final List<String> history = new ArrayList<>();

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_stand, container, false);
    }

    @Override
    public void processCreateView(View v) {
        mManHinh = v.findViewById(R.id.man_hinh);
        mKetQua = v.findViewById(R.id.tv_ket_qua);
        mKetQua.setTextColor(GetColor.ofText());
        mKetQua.setTS(Utils4.textSizeL);
        mKetQua.setGravity(Gravity.END);
        new KeyBoardStand(v, this);
        update();
    }

    /**
     * Does what the key with that label id says; the keypad may call it from its repeat thread.
     */
    public void touchNut(final int idS) {
        getActivity().runOnUiThread(() -> {
            AppController.getInstance().touchNut();
            String truoc = values;
            clickNut(idS);
            // Undo never updates valuesTruoc, so a second Undo gives the same text again. Keys
            // that left the text unchanged keep the older step.
            if (!values.equals(truoc) && idS != R.string.undo) {
                valuesTruoc = truoc;
            }
            update();
        });
    }

    private void clickNut(int idS) {
        if (idS == R.string.bang) {
            tinhKetQua();
            return;
        }
        // After "=" the text holds no "|", so insert and the cursor moves would find no cursor;
        // this reset restores "|" for every key except the history and memory keys.
        if (isDaTinh && idS != R.string.his_stard && idS != R.string.m_cong_stard
                && idS != R.string.m_tru_stard && idS != R.string.mc_stard) {
            values = "|";
            isDaTinh = false;
        }
        switch (idS) {
            case R.string.can_stard:
                // The opener goes before the cursor and the closer after it, so the cursor lands
                // inside the radicand: "4|" becomes "4⪱|⪲".
                insert("⪱", "⪲");
                break;
            case R.string.mu_stard:
                // "2|" becomes "2⪵|⪶", with the cursor inside the exponent.
                insert("⪵", "⪶");
                break;
            case R.string.left:
                moveLeft();
                break;
            case R.string.right:
                moveRight();
                break;
            case R.string.del:
                delete();
                break;
            case R.string.ac:
                values = "|";
                mKetQua.setText("");
                break;
            case R.string.undo:
                values = valuesTruoc;
                break;
            case R.string.paste:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    insert(clip.getItemAt(0).coerceToText(getActivity()).toString(), "");
                }
                break;
            case R.string.mc_stard:
                memory = BigDecimal.ZERO;
                break;
            case R.string.mr_stard:
                insert(memory.toPlainString(), "");
                break;
            case R.string.m_cong_stard:
            case R.string.m_tru_stard:
                // The result line shows the value even when it is Error, but memory changes only
                // for a non-empty value that is not Error.
                String ketQua = tinhThapPhan(Utils.xoaNhay(values));
                if (!ketQua.equals(ERROR) && !ketQua.isEmpty()) {
                    memory = idS == R.string.m_cong_stard ? memory.add(new BigDecimal(ketQua)) : memory.subtract(new BigDecimal(ketQua));
                }
                mKetQua.setText(ketQua);
                break;
            case R.string.his_stard:
                showHistory();
                break;
            default:
                insert(getString(idS), "");
                break;
        }
    }

    /**
     * Puts text in before the cursor and after text the rest of a structure after it.
     */
    private void insert(String text, String after) {
        // This relies on the text holding exactly one "|": with "1|2" and text "+", the result is
        // "1+|2".
        values = values.replace("|", text + "|" + after);
    }

    private void moveLeft() {
        int pos = values.indexOf('|');
        if (pos > 0) {
            // "Ans" moves as one unit: "3Ans|" becomes "3|Ans".
            int buoc = values.startsWith("Ans", pos - 3) ? 3 : 1;
            values = values.substring(0, pos - buoc) + "|" + values.substring(pos - buoc, pos) + values.substring(pos + 1);
        }
    }

    private void moveRight() {
        int pos = values.indexOf('|');
        // The cursor moves only when a character follows it.
        if (pos < values.length() - 1) {
            int buoc = values.startsWith("Ans", pos + 1) ? 3 : 1;
            values = values.substring(0, pos) + values.substring(pos + 1, pos + 1 + buoc) + "|" + values.substring(pos + 1 + buoc);
        }
    }

    /**
     * Deletes before the cursor: a structure's opener or closer takes the whole structure.
     */
    private void delete() {
        int pos = values.indexOf('|');
        String s = Utils.xoaNhay(values);
        // With the cursor at the start, there is nothing to delete.
        if (pos == 0) {
            return;
        }
        char c = s.charAt(pos - 1);
        int start = pos - 1, end = pos;
        if (UtilsNew.isCharRight(c)) {
            // A closer takes its whole structure: in "2⪱9⪲|", pos is 4, c is "⪲", and
            // getEndRToL(s, 2) finds "⪱" at 1, which leaves "2|".
            start = Math.max(Utils4.getEndRToL(s, pos - 2), 0);
        } else if (UtilsNew.isCharLeft(c)) {
            // An opener takes everything up to and including its closer: in "2⪱|9⪲", getEndLToR(s,
            // 2) finds "⪲" at 3, so end is 4 and "2|" is left.
            end = Math.min(Utils4.getEndLToR(s, pos) + 1, s.length());
        } else if (s.startsWith("Ans", pos - 3)) {
            start = pos - 3;
        }
        values = s.substring(0, start) + "|" + s.substring(end);
    }

    /**
     * "=": the exact form when Utils3 gives a fraction or a root, drawn by the display after the
     * expression, and the decimal on the result line, kept for Ans and the history.
     */
    private void tinhKetQua() {
        String bieuThuc = Utils.xoaNhay(values);
        if (bieuThuc.isEmpty()) {
            return;
        }
        String ketQua = tinhThapPhan(bieuThuc);
        mKetQua.setText(ketQua);
        // On Error the expression keeps its cursor and isDaTinh stays false, so the input can
        // still be edited.
        if (ketQua.equals(ERROR)) {
            return;
        }
        Values.ans = ketQua;
        String chinhXac = "";
        try {
            String rutGon = Utils3.getRutGon(bieuThuc);
            // The exact form is kept only when it holds a fraction "<", a square root "⪱" or an
            // nth root "⪳"; any other simplified text is dropped.
            if (rutGon.contains("<") || rutGon.contains("⪱") || rutGon.contains("⪳")) {
                chinhXac = "=" + rutGon;
            }
        } catch (RuntimeException e) {
            // no exact form: the decimal stands alone
        }
        // The shown text has no cursor until the next key resets it through isDaTinh.
        values = bieuThuc + chinhXac;
        history.add(bieuThuc + "=" + ketQua);
        isDaTinh = true;
    }

    private static String tinhThapPhan(String bieuThuc) {
        try {
            return Utils.tinh(bieuThuc);
        } catch (RuntimeException e) {
            return ERROR;
        }
    }

    /**
     * The expressions and results of this run; picking one puts its expression back.
     */
    private void showHistory() {
        final String[] items = history.toArray(new String[0]);
        new AlertDialog.Builder(getActivity()).setItems(items, (dialog, which) -> {
            // The text before the last "=" is the stored expression; the cursor goes to its end,
            // and clearing isDaTinh lets later keys extend it.
            values = items[which].substring(0, items[which].lastIndexOf('=')) + "|";
            isDaTinh = false;
            update();
        }).show();
    }

    private void update() {
        mManHinh.setValues(values);
    }

    @Override
    public void reDrawMath() {
        // Redraws the current text without changing it.
        mManHinh.invalidate();
    }
}
