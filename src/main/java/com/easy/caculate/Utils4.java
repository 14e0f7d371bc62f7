package com.easy.caculate;

import com.easy.caculate.model.HeSo;

import java.util.ArrayList;
import java.util.List;

/**
 * Readers and scanners of the expression text, and the drawing sizes.
 */
public class Utils4 {
    public static final int textSizeMain = 60;
    public static final int biendotextsize = 10;
    public static final int textSizeL = 56;
    public static final int textSizeM = 42;
    public static final int textSizeS = 32;
    public static final int addNgoacTrai10 = 10;
    public static final int addNgoacTrai4 = 4;
    public static final int sizeDrawCan = 14;
    public static final int paddingNum = 2;

    /**
     * Whether the character opens a level: "(", a function marker or a structure's opener.
     */
    private static boolean isMo(char c) {
        return UtilsNew.isCharNgoac(c) || UtilsNew.isCharLeft(c);
    }

    /**
     * Whether the character closes a level: ")" or a structure's closer.
     */
    private static boolean isDong(char c) {
        return c == ')' || UtilsNew.isCharRight(c);
    }

    /**
     * Index of the closer that matches the opener just before i, or s.length() when it is missing.
     */
    public static int getEndLToR(String s, int i) {
        // Depth counts openers met after i. Only depth is tracked, not kind, so any closer matches
        // any opener.
        int doSau = 0;
        for (int j = i; j < s.length(); j++) {
            char c = s.charAt(j);
            if (isMo(c)) {
                doSau++;
            } else if (isDong(c)) {
                if (doSau == 0) {
                    return j;
                }
                doSau--;
            }
        }
        // With no closer, the length lets callers take substring(i, end) as the rest of the text.
        return s.length();
    }

    /**
     * Index of the opener that matches the closer just after j, or -1 when it is missing.
     */
    public static int getEndRToL(String s, int j) {
        int doSau = 0;
        // This mirrors getEndLToR: closers raise depth, and an opener at depth 0 is the match.
        for (int i = j; i >= 0; i--) {
            char c = s.charAt(i);
            if (isDong(c)) {
                doSau++;
            } else if (isMo(c)) {
                if (doSau == 0) {
                    return i;
                }
                doSau--;
            }
        }
        // With no opener, the shown callers clamp this -1 to 0 with Math.max.
        return -1;
    }

    /**
     * Index of the ")" that closes the level opened just before i, or s.length().
     */
    public static int getValuesNgoacTronTien(int i, String s) {
        return getEndLToR(s, i);
    }

    /**
     * Index of the "(" or function marker whose ")" stands just after j, or -1.
     */
    public static int getValuesNgoacTronLui(String s, int j) {
        return getEndRToL(s, j);
    }

    /**
     * Index of the close that matches an open just before start, counting only those two
     * characters, or s.length().
     */
    public static int getEndCharTien(char open, char close, String s, int start) {
        // Only open and close count; other brackets and markers between them are ignored.
        int doSau = 0;
        for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == open) {
                doSau++;
            } else if (c == close) {
                if (doSau == 0) {
                    return i;
                }
                doSau--;
            }
        }
        return s.length();
    }

    /**
     * Start of the operand left of the postfix operator or power marker at pos: a number (with its
     * internal sign ⦺ and hidden exponent), a constant, a placeholder, or a bracket or structure
     * together with what it belongs to.
     */
    public static int getTraiCap2(String s, int pos) {
        // Scans left from the operator. For example, "2+34!" with pos 4 gives 2, the operand "34".
        int i = pos - 1;
        while (i >= 0) {
            char c = s.charAt(i);
            if (c == ')') {
                // A ")" takes its bracket back to the opener, so a function marker before "("
                // comes with it.
                return Math.max(getEndRToL(s, i - 1), 0);
            } else if (UtilsNew.isCharRight(c)) {
                int mo = Math.max(getEndRToL(s, i - 1), 0);
                // A closed power is part of a longer operand, so scanning goes on left of ⪵ to
                // take its base too.
                if (s.charAt(mo) != '⪵') {
                    return mo;
                }
                i = mo - 1;
            } else if (UtilsNew.isNumber(c) || ".EZYπℯX!%⧫⊔n⦺".indexOf(c) != -1) {
                if (c == '⦺') {
                    // ⦺ belongs to the number and ends it, so the operand starts at the sign.
                    return i;
                }
                i--;
            } else {
                // Any other character, such as an operator, lies outside; the operand starts just
                // after it.
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The parts of the structure whose text starts at i: split at "_" on its own level, up to its
     * closer (or the end of the text).
     */
    private static String[] getParts(String s, int i, int count) {
        List<String> parts = new ArrayList<>();
        int end = getEndLToR(s, i);
        int doSau = 0;
        int start = i;
        for (int j = i; j < end; j++) {
            char c = s.charAt(j);
            if (isMo(c)) {
                doSau++;
            } else if (isDong(c)) {
                doSau--;
            } else if (c == '_' && doSau == 0) {
                parts.add(s.substring(start, j));
                start = j + 1;
            }
        }
        parts.add(s.substring(start, Math.max(start, end)));
        // Padding lets callers index up to count - 1 on short text, and parts beyond count are
        // kept. "1>" with count 2 gives {"1", ""}.
        while (parts.size() < count) {
            parts.add("");
        }
        return parts.toArray(new String[0]);
    }

    /**
     * {numerator, denominator} of the fraction "<a_b>" whose text starts at i.
     */
    public static String[] getFrac(String s, int i) {
        return getParts(s, i, 2);
    }

    /**
     * {whole, numerator, denominator} of the mixed number "⪻w_a_b⪼" whose text starts at i.
     */
    public static String[] getHonSo(String s, int i) {
        return getParts(s, i, 3);
    }

    /**
     * The radicand of the square root "⪱r⪲" whose text starts at i.
     */
    public static String getCan2(String s, int i) {
        return s.substring(i, getEndLToR(s, i));
    }

    /**
     * HeSo(degree, radicand) of the root "⪳n_r⪴" whose text starts at i.
     */
    public static HeSo getCanN(String s, int i) {
        String[] parts = getParts(s, i, 2);
        return new HeSo(parts[0], parts[1]);
    }

    /**
     * HeSo(base, exponent) of the power whose marker ⪵ stands at pos.
     */
    public static HeSo getMu(String s, int pos) {
        // The base runs from getTraiCap2 up to the marker; the exponent runs from after ⪵ to its
        // closer.
        return new HeSo(s.substring(getTraiCap2(s, pos), pos), s.substring(pos + 1, getEndLToR(s, pos + 1)));
    }

    /**
     * The exponent of "⪷e⪸" whose text starts at i.
     */
    public static String getEmu(String s, int i) {
        return s.substring(i, getEndLToR(s, i));
    }

    /**
     * HeSo(base, number) of "⇨b_x⪮" whose text starts at i.
     */
    public static HeSo getLogN(String s, int i) {
        String[] parts = getParts(s, i, 2);
        return new HeSo(parts[0], parts[1]);
    }

    /**
     * {f, lo, hi} of the sum "⪪f_lo_hi⪫" whose text starts at i.
     */
    public static String[] getSum(String s, int i) {
        return getParts(s, i, 3);
    }

    /**
     * {f, lo, hi} of the product "⪬f_lo_hi⪭" whose text starts at i.
     */
    public static String[] getProduct(String s, int i) {
        return getParts(s, i, 3);
    }

    /**
     * {f, lo, hi} of the integral "⪹f_lo_hi⪺" whose text starts at i.
     */
    public static String[] getTichPhan(String s, int i) {
        return getParts(s, i, 3);
    }

    /**
     * HeSo(f, a) of the derivative "⩹f_a⩺" whose text starts at i.
     */
    public static HeSo getDaoHam(String s, int i) {
        String[] parts = getParts(s, i, 2);
        return new HeSo(parts[0], parts[1]);
    }

    /**
     * HeSo(n, k) around the first "C" (nCr).
     */
    public static HeSo getToHop(String s) {
        // Only the first "C" in the text is used.
        return getQuanh(s, s.indexOf('C'));
    }

    /**
     * HeSo(n, k) around the first "P" (nPr).
     */
    public static HeSo getChinhHop(String s) {
        return getQuanh(s, s.indexOf('P'));
    }

    private static HeSo getQuanh(String s, int pos) {
        return new HeSo(s.substring(Utils.getTraiNhan(s, pos), pos), s.substring(pos + 1, Utils.getPhaiNhan(s, pos)));
    }
}
