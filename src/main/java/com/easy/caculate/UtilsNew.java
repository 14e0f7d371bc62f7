package com.easy.caculate;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Small tests on characters and number texts of the expression.
 */
public class UtilsNew {
    /**
     * Openers of the structures that have their own closing marker, and their closers.
     */
    private static final String LEFT = "<⪻⪱⪳⪵⪷⇨⤣⪪⪬⪹⩹";
    /**
     * Listed in LEFT's order, opener k with closer k, but the scanners test only membership.
     */
    private static final String RIGHT = ">⪼⪲⪴⪶⪸⪮⤤⪫⪭⪺⩺";
    /**
     * "(" and the function markers that ")" closes.
     */
    private static final String NGOAC = "(⇟⇡⇣⇠⇢⇤↡↢↣↤↥↦⇥⇦⫏⫐⇯⇰⇮⥎⥐";
    /**
     * Openers of the structures drawn taller than one line.
     */
    private static final String MEASUR = "<⪻⪱⪳⪵⪷⇨⪪⪬⪹⩹";

    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Whether the text is a whole number; text that is no number is not.
     */
    public static boolean isNguyen(String s) {
        try {
            // Trailing zeros are dropped first, so "3.00" and "1E+3" are whole and "2.50" is not.
            return new BigDecimal(s).stripTrailingZeros().scale() <= 0;
        } catch (Exception e) {
            // Null or non-number text lands here and counts as not whole.
            return false;
        }
    }

    public static boolean isNguyen(double d) {
        // NaN fails the equality; infinity would pass it, so it is excluded first.
        return !Double.isInfinite(d) && d == Math.rint(d);
    }

    /**
     * Whether an evaluated text is a whole number, reading the internal sign ⦺ as a minus.
     */
    public static boolean isNguyen2(String s) {
        return s != null && isNguyen(s.replace('⦺', '-'));
    }

    /**
     * The value of an evaluated number text, reading the internal sign ⦺ as a minus.
     */
    public static BigDecimal getBigDec(String s) {
        // Rounded to 34 significant digits; non-number text throws NumberFormatException.
        return new BigDecimal(s.replace('⦺', '-'), MathContext.DECIMAL128);
    }

    public static boolean isCharLeft(char c) {
        return LEFT.indexOf(c) != -1;
    }

    public static boolean isCharRight(char c) {
        return RIGHT.indexOf(c) != -1;
    }

    public static boolean isCharNgoac(char c) {
        return NGOAC.indexOf(c) != -1;
    }

    /**
     * Whether the text holds a structure taller than one line, so that its height must be measured.
     */
    public static boolean isMustMeasur(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (MEASUR.indexOf(s.charAt(i)) != -1) {
                return true;
            }
        }
        return false;
    }
}
