/*
 * Tests the programmer screen and the base utilities behind it. The input is read in the chosen
 * base and evaluated by getKetQua to a decimal string. The result is shown on four lines as hex,
 * decimal, octal and binary, with negative values in two's complement. The UI test shows that the
 * lines update after every key and that a base label rewrites the input in that base.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.easy.caculate.Activitys.MainActivity;
import com.easy.caculate.UtilsBase.BASE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProgrammerTest {
    private static String[] results(View root) {
        // Lines are returned in the order hex, dec, oct, bin.
        return new String[]{Screen.text(root, R.id.tv_pro_hex), Screen.text(root, R.id.tv_pro_dec),
                Screen.text(root, R.id.tv_pro_oct), Screen.text(root, R.id.tv_pro_bin)};
    }

    @Test
    public void resultLinesFollowEveryKeyAndBaseLabelsSwitchTheInput() {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Screen.tap(root, "Programmer");
        View keys = (View) root.findViewById(R.id.row1_program).getParent();
        Screen.tap(keys, "1", "2", "+", "5");
        assertEquals("12+5|", Screen.text(root, R.id.tv_pro_math));
        // 12+5 in decimal is 17, shown as 11, 17, 21 and 10001.
        assertEquals(Arrays.asList("11", "17", "21", "10001"), Arrays.asList(results(root)));

        Screen.tap(root, "BIN");
        // Switching to BIN rewrites the input as the binary form of its value.
        assertEquals("10001|", Screen.text(root, R.id.tv_pro_math));
        // Digits the base lacks are dimmed and do not type; logic keys stay fully opaque.
        assertEquals(0.4f, Screen.find(keys, "2").getAlpha(), 0);
        assertEquals(1f, Screen.find(keys, "AND").getAlpha(), 0);
        Screen.tap(keys, "2", "AND", "1", "1");
        assertEquals("10001AND11|", Screen.text(root, R.id.tv_pro_math));
        // The 2 was ignored, so the input is 10001 AND 11, that is 17 and 3, giving 1.
        assertEquals("1", Screen.text(root, R.id.tv_pro_dec));

        Screen.tap(keys, "DEL", "DEL", "DEL", "DEL");
        // Four DELs remove the two 1s, the whole AND and one more digit, leaving 1000, which is 8.
        assertEquals("1000|", Screen.text(root, R.id.tv_pro_math));
        assertEquals("8", Screen.text(root, R.id.tv_pro_dec));

        Screen.tap(root, "HEX");
        Screen.tap(keys, "×", "(");
        assertEquals("8×(|", Screen.text(root, R.id.tv_pro_math));
        // An input ending in an open bracket cannot be evaluated, so every line shows 0.
        assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(results(root)));
    }

    @Test
    public void eachBaseReadsItsDigitsAndKeepsPrecedence() {
        assertEquals("17", UtilsBase.getKetQua("12+5", BASE.DEC));
        // In hex 12 is 18, so 18+5 = 23; results come back in decimal.
        assertEquals("23", UtilsBase.getKetQua("12+5", BASE.HEX));
        assertEquals("26", UtilsBase.getKetQua("1A", BASE.HEX));
        // 0x20000000 is 2 to the 29th.
        assertEquals("536870912", UtilsBase.getKetQua("20000000", BASE.HEX));
        assertEquals("15", UtilsBase.getKetQua("12+5", BASE.OCT));
        // In octal 12 is 10, and in binary 10+101 is 2+5.
        assertEquals("7", UtilsBase.getKetQua("10+101", BASE.BIN));
        assertEquals("14", UtilsBase.getKetQua("2+3×4", BASE.DEC));
        assertEquals("20", UtilsBase.getKetQua("(2+3)×4", BASE.DEC));
        // An unclosed bracket is closed at the end, and a trailing operator is dropped, as the
        // last case shows.
        assertEquals("8", UtilsBase.getKetQua("2×(3+1", BASE.DEC));
        assertEquals("4", UtilsBase.getKetQua("8÷2", BASE.OCT));
        assertEquals("12", UtilsBase.getKetQua("12+", BASE.DEC));
    }

    @Test
    public void negativeResultsAreTwosComplementInTheOtherBases() {
        assertEquals("-3", UtilsBase.getKetQua("2-5", BASE.DEC));
        // In hex 17-20 is 23-32.
        assertEquals("-9", UtilsBase.getKetQua("17-20", BASE.HEX));
        assertEquals("-3", UtilsBase.getKetQua("10-101", BASE.BIN));
        assertEquals("1111111111111101", UtilsBase.decToBin("-3"));
        assertEquals("FFFFFFFD", UtilsBase.decToHex("-3"));
        assertEquals("37777777775", UtilsBase.decToOct("-3"));
    }

    @Test
    public void logicOperatorsWorkBitByBitInBin() {
        // The operands are three binary digits each, 5 and 3 here; every expected result is
        // decimal.
        assertEquals("1", UtilsBase.getKetQua("101⨀011", BASE.BIN));
        assertEquals("7", UtilsBase.getKetQua("101⋀010", BASE.BIN));
        assertEquals("5", UtilsBase.getKetQua("110⋁011", BASE.BIN));
        assertEquals("1", UtilsBase.getKetQua("101⨂011", BASE.BIN));
        // The prefix operator reads its argument up to the closing bracket and gives 2 for 101.
        assertEquals("2", UtilsBase.getKetQua("⋂101)", BASE.BIN));
        // A logic result joins ordinary arithmetic inside brackets: 1 plus 1.
        assertEquals("2", UtilsBase.getKetQua("(101⨀011)+1", BASE.BIN));
    }

    @Test
    public void valuesOutsideTheWordOrNotWholeGiveError() {
        // 40000 exceeds 32767, the largest positive value of a signed 16-bit word; 3000000000
        // exceeds the signed 32-bit maximum; 2.5 is not whole.
        assertEquals("Error", UtilsBase.decToBin("40000"));
        assertEquals("Error", UtilsBase.decToHex("2.5"));
        assertEquals("Error", UtilsBase.decToOct("3000000000"));
    }
}
