/*
 * Exercises the standard calculator through its keypad. Each test opens the main activity and taps
 * keys found under the keypad by their text. It reads the expression from the display's string
 * tag, where | marks the cursor, and the answer from the result line. Keys act on shared state in
 * order, so each assertion depends on the taps before it.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.easy.caculate.Activitys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragStandTest {
    private MainActivity activity;
    private View keys;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The keypad is the parent of the first key row; searching only there keeps a same-text
        // view outside it from being tapped.
        keys = (View) activity.findViewById(R.id.row1_stand).getParent();
    }

    private void tap(String... labels) {
        Screen.tap(keys, labels);
    }

    private String display() {
        // The display keeps its text, cursor included, in its tag rather than as TextView text.
        return (String) activity.findViewById(R.id.man_hinh).getTag();
    }

    private String result() {
        return Screen.text(activity.getWindow().getDecorView(), R.id.tv_ket_qua);
    }

    @Test
    public void typingAndEqualsShowTheDecimalAndTheExactForm() {
        tap("1", "2", "+", "3", "×", "4", "=");
        // × binds tighter than +, so this is 12+12 = 24.
        assertEquals("24", result());
        tap("1", "÷", "3", "=");
        // After =, the display keeps the input and appends the reduced form, here a fraction,
        // while the result line shows 15 significant digits.
        assertEquals("1÷3=<1_3>", display());
        assertEquals("0.333333333333333", result());
        tap("√", "8", "=");
        // √8 is shown reduced as 2 times √2.
        assertEquals("⪱8⪲=2⪱2⪲", display());
        // ▶ leaves the exponent, so + π is typed on the base line; 9 + π gives 12.1415926535898.
        tap("3", "^", "2", "▶", "+", "π", "=");
        assertEquals("3⪵2⪶+π", display());
        assertEquals("12.1415926535898", result());
    }

    @Test
    public void cursorDeleteClearAndUndo() {
        tap("1", "2", "3", "◀");
        assertEquals("12|3", display());
        tap("DEL");
        assertEquals("1|3", display());
        tap("▶", "√", "4");
        // ▶ moved the cursor past 3 before the root was opened, so √4 goes at the end with the
        // cursor inside it.
        assertEquals("13⪱4|⪲", display());
        tap("▶", "DEL");
        // With the cursor after the root, one DEL removes the root whole.
        assertEquals("13|", display());
        tap("Undo");
        // Undo brings back the state from before the last delete.
        assertEquals("13⪱4⪲|", display());
        tap("◀", "◀", "DEL");
        assertEquals("13|", display());
        tap("Ans", "◀");
        // Ans goes in as one token, so a single ◀ steps over all three letters.
        assertEquals("13|Ans", display());
        tap("AC");
        assertEquals("|", display());
    }

    @Test
    public void aHeldDeleteRepeatsOnlyForTheLastPress() throws InterruptedException {
        tap("1", "2", "3", "4", "5", "6", "7", "8", "9");
        // A tap, then a 700 ms hold: one delete each for the tap and the lift, and one to three
        // repeats of the hold (at 400, 600 and 800 ms, later on a busy machine).
        Screen.tapThenHold(Screen.find(keys, "DEL"), 700);
        // Nine digits plus the cursor make ten characters.
        int deleted = 10 - display().length();
        assertTrue("deleted " + deleted, deleted >= 3 && deleted <= 5);
    }

    @Test
    public void ansPutsInTheLastAnswer() {
        // The first = stores 6, so Ans+1 gives 7.
        tap("2", "×", "3", "=", "Ans", "+", "1", "=");
        assertEquals("7", result());
    }

    @Test
    public void memoryAddsSubtractsRecallsAndClears() {
        // Memory goes to 5, then 7, then 4; AC between keys clears only the input, and MR puts the
        // stored 4 in.
        tap("5", "M+", "AC", "2", "M+", "AC", "3", "M-", "AC", "MR");
        assertEquals("4|", display());
        tap("MC", "AC", "MR");
        assertEquals("0|", display());
    }

    @Test
    public void historyPutsAnEarlierExpressionBack() {
        tap("1", "+", "1", "=", "2", "×", "4", "=", "His");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // History lists entries oldest first, each as expression=result.
        assertEquals("1+1=2", dialog.getListView().getAdapter().getItem(0));
        assertEquals("2×4=8", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog.getListView()).performItemClick(0);
        // Picking an entry restores its expression, without the result, with the cursor at the
        // end.
        assertEquals("1+1|", display());
    }

    @Test
    public void pastePutsInTheClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "(3+4)"));
        tap("2", "Paste", "=");
        // The pasted text follows 2 with no operator between them, so it is multiplied: 2×7 = 14.
        assertEquals("14", result());
    }

    @Test
    public void inputThatCannotBeComputedShowsTheErrorWord() {
        tap("1", "÷", "0", "=");
        assertEquals("Error", result());
        tap("AC", "5", "×", "=");
        assertEquals("Error", result());
        // A failed = keeps the input, cursor included, so it can be corrected.
        assertEquals("5×|", display());
    }
}
