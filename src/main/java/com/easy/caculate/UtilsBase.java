/*
 * Evaluates a calculator expression string whose numbers are written in binary, decimal,
 * hexadecimal or octal, and returns the value as decimal text. getKetQua normalizes signs and a
 * trailing operator, then repeatedly rewrites the string: first the first bracket group, then the
 * leftmost multiply or divide, then the leftmost add or subtract. Each step converts its two
 * operands to decimal, computes with BigDecimal and splices the result back in the input base.
 * Binary input also accepts bitwise operators and a ⋂ prefix that opens a group whose bits are
 * inverted; tinhLogic evaluates these last. Negative values in hex, octal and binary are
 * fixed-width two's complement, 32 bits for hex and octal and 16 for binary, and a negative
 * decimal sum or difference is spliced with ⦺ instead of '-' until removeAm restores it.
 */
package com.easy.caculate;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stateless: every member is static, and the only shared data is the constant logics array.
 */
public class UtilsBase {
    /**
     * Base the operands are written in; intermediate results are rewritten in it, while getKetQua
     * always returns decimal.
     */
    public enum BASE {
        BIN, DEC, HEX, OCT
    }

    /**
     * Logic operator symbols handed to Utils.getTraiNhatCap1 by tinhLogic; tinhToanLogic maps ⨀ to
     * AND, ⋂ to NOT, ⋁ to XOR, ⋀ to OR and ⨂ to XNOR.
     */
    private final static String[] logics = new String[]{"⨀", "⋂", "⋁", "⋀", "⨂"};

    /**
     * Reads each char as a decimal digit weighted by a power of two and applies the sign. Values
     * of 2^15 or more are then treated as 16-bit two's complement: 1111111111111111 is 65535,
     * minus 65536, giving -1, which undoes decToBin. A char that is not a digit makes
     * Integer.valueOf throw.
     */
    private static String binToDec(String number) {
        final boolean isMinus = number.startsWith("-");
        if (number.startsWith("+") || number.startsWith("-")) number = number.substring(1);
        int length = number.length() - 1;
        int count = 0;
        double sum = 0;
        while (length >= 0) {
            double value = Integer.valueOf(number.charAt(length) + "");
            sum = sum + value * Math.pow(2,count);
            length--;
            count++;
        }
        if (isMinus) sum = sum - 2 * sum;

        if (sum >= Math.pow(2, 15)) {
            sum = sum - Math.pow(2, 16);
        }
        // new BigDecimal on an integral double prints with no fraction, so 5.0 becomes 5.
        return new BigDecimal(sum).toString();
    }

    /**
     * Applies one bitwise operator at its first occurrence. getStart and getEnd cut out the
     * operands, which are padded on the left with zeros to equal length, combined bit by bit and
     * spliced back. For 101⨀11 the right side becomes 011 and AND gives 001. An empty operand
     * throws.
     */
    private static String calculatorBin(String s, TYPE_BIN typeBin, String logic) {
        s = Utils.addZ(s);
        final int center = s.indexOf(logic);
        final int start = getStart(s, center);
        final int end = getEnd(s, center);
        String a = s.substring(start, center);
        String b = s.substring(center + 1, end);
        a = removeAm(a);
        b = removeAm(b);
        StringBuilder bitA = new StringBuilder(a);
        StringBuilder bitB = new StringBuilder(b);
        if (UtilsNew.isEmpty(bitA.toString()) || UtilsNew.isEmpty(bitB.toString()))
            throw new IllegalStateException("Error");

        while (bitA.length() != bitB.length()) {
            if (bitA.length() > bitB.length()) {
                bitB.insert(0, "0");
            } else {
                bitA.insert(0, "0");
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bitA.length(); i++) {
            String res = getKetQuaBin(bitA.charAt(i), bitB.charAt(i), typeBin);
            sb.append(res);
        }
        return s.substring(0, start) + sb.toString() + s.substring(end);
    }

    /**
     * Inverts each bit. Any char other than 0 or 1, such as a sign, throws, so the operand must
     * already be a plain bit string.
     */
    private static String calculatorNot(String b) {
        int length = b.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = b.charAt(i);
            if (c == '0') sb.append("1");
            else if (c == '1') sb.append("0");
            else throw new IllegalStateException("Bit khong phai 0,1");
        }
        return sb.toString();
    }

    /**
     * Replaces s from start to end, end excluded, with v. If the char just before start is one
     * UtilsNew.isNumber accepts, a letter A to F, or ⋂, a × is inserted, so 2(3) becomes 2×3. At
     * start 0 nothing precedes the value.
     */
    private static String changeValues(String s, int start, int end, String v) {
        if (start > 0) {
            char anHead = s.charAt(start - 1);
            if (UtilsNew.isNumber(anHead) || anHead == 'A' || anHead == 'B' || anHead == 'C' || anHead == 'D' || anHead == 'E' || anHead == 'F' || anHead == '⋂') {
                return s.substring(0, start) + "×" + v + s.substring(end);
            }
            return s.substring(0, start) + v + s.substring(end);
        } else {
            return v + s.substring(end);
        }
    }

    /**
     * Maps a single hex letter A to F to its decimal digits, so C gives 12. Any other text, digits
     * and lowercase letters included, comes back unchanged for the caller to parse.
     */
    private static String convertToDecimal(final String args) {
        int value = -1;
        switch (args) {
            case "A":
                value = 0;
                break;

            case "B":
                value = 1;
                break;

            case "C":
                value = 2;
                break;

            case "D":
                value = 3;
                break;

            case "E":
                value = 4;
                break;

            case "F":
                value = 5;
                break;

            default:
                break;
        }

        if (value == 0) {
            return "10";
        } else if (value == 1) {
            return "11";
        } else if (value == 2) {
            return "12";
        } else if (value == 3) {
            return "13";
        } else if (value == 4) {
            return "14";
        } else if (value == 5) {
            return "15";
        } else {
            return args;
        }
    }

    /**
     * Inverse for one digit from 0 to 15: 10 to 15 become A to F, and smaller values become their
     * decimal text.
     */
    private static String convertToHex(int args) {
        switch (args) {
            case 10:
                return "A";

            case 11:
                return "B";

            case 12:
                return "C";

            case 13:
                return "D";

            case 14:
                return "E";

            case 15:
                return "F";

            default:
                return String.valueOf(args);
        }
    }

    /**
     * Magnitudes of 32768 or more throw, since the result must fit a 16-bit pattern.
     */
    private static String decToBin(int args) {
        final StringBuilder sb = new StringBuilder();
        if (Math.abs(args) >= 32768)
            throw new IllegalStateException("Error");

        if (args < 0) args = 0x10000 + args; // 16-bit two's complement

        // Repeated division emits bits from the least significant end, so -5, offset to 65531,
        // yields 1111111111111011. Zero skips the loop, hence the 0 fallback below.
        while (args != 0) {
            sb.insert(0, args % 2);
            args = args / 2;
        }

        if (UtilsNew.isEmpty(sb.toString()))
            return "0";

        return sb.toString();
    }

    /**
     * Returns the string Error instead of throwing when UtilsNew.isNguyen rejects the text or when
     * parsing or the range check fails.
     */
    public static String decToBin(final String args) {
        if (!UtilsNew.isNguyen(args))
            return "Error";

        try {
            return decToBin(Integer.valueOf(args));
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Magnitudes of 2^31 or more throw. Negatives are offset by 2^32, so -1 becomes 4294967295 and
     * prints as FFFFFFFF, which hexToDec maps back to -1.
     */
    private static String decToHex(long args) {
        final StringBuilder sb = new StringBuilder();
        if (Math.abs(args) >= Math.pow(2, 31))
            throw new IllegalStateException("Error");

        if (args < 0) args = 0x100000000L + args;

        while (args != 0) {
            // args is non-negative after the offset, so args % 16 always lies between 0 and 15.
            sb.insert(0, convertToHex((int) (args % 16)));
            args = args / 16;
        }

        if (UtilsNew.isEmpty(sb.toString()))
            return "0";

        return sb.toString();
    }

    /**
     * Same Error contract as decToBin(String). Parsing as a long lets the range check in the
     * overload reject values beyond 32 bits.
     */
    public static String decToHex(final String args) {
        if (!UtilsNew.isNguyen(args))
            return "Error";

        try {
            return decToHex(Long.valueOf(args));
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Same scheme as decToHex in base 8, so -1 becomes 4294967295 and prints as 37777777777.
     */
    private static String decToOct(long args) {
        final StringBuilder sb = new StringBuilder();
        if (Math.abs(args) >= Math.pow(2, 31))
            throw new IllegalStateException("Error");

        if (args < 0) args = 0x100000000L + args;

        while (args != 0) {
            sb.insert(0, (int) (args % 8));
            args = args / 8;
        }

        if (UtilsNew.isEmpty(sb.toString()))
            return "0";

        return sb.toString();
    }

    /**
     * Same Error contract as the other public converters.
     */
    public static String decToOct(final String args) {
        if (!UtilsNew.isNguyen(args))
            return "Error";

        try {
            return decToOct(Long.valueOf(args));
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Inserts × before every ⋂ whose preceding char is not ×, ÷, + or -, so 1⋂0) becomes 1×⋂0). A
     * ⋂ at index 0 is left alone.
     */
    private static String fixValues(String s) {
        int length = s.length();
        for (int i = 1; i < length; i++) {
            char c = s.charAt(i);
            if (c == '⋂') {
                char an = s.charAt(i - 1);
                if (an != '×' && an != '÷' && an != '+' && an != '-') {
                    s = s.substring(0, i) + "×" + s.substring(i);
                    // Moves past the inserted × so the same ⋂ is not handled twice; length follows
                    // the grown string.
                    i++;
                    length++;
                }
            }
        }
        return s;
    }

    /**
     * Finds the exclusive end of the right operand of the operator at anLogic. The first char is
     * not tested for + or -, so a sign stays with the operand: in 3×-2 the operand is -2. A
     * leading ×, ÷ or bitwise operator other than ⋂ ends the operand at once, leaving it empty. A
     * leading ⋂ group is skipped through getEndNgoacTronTien. Any later operator or ')' stops the
     * scan, and the length is returned when nothing does.
     */
    private static int getEnd(String s, int anLogic) {
        int length = s.length();
        int t = anLogic + 1;
        for (int i = t; i <= length - 1; i++) {
            if (i == t) {
                char c = s.charAt(i);
                if (c == '×' || c == '÷' || c == '⨂' || c == '⋀' || c == '⋁' || c == '⨀')
                    return i;
                else if (c == '⋂') {
                    int pre = i + 1;
                    i = getEndNgoacTronTien(s, pre);
                    i++;
                }
            } else {
                char c = s.charAt(i);
                if (c == '×' || c == '÷' || c == '+' || c == '-' || c == ')' || c == '⋂' || c == '⨀' || c == '⋀' || c == '⋁' || c == '⨂')
                    return i;
            }
        }
        return length;
    }

    /**
     * Variant used once × and ÷ are gone: they no longer end the operand, while + and - still do
     * after the first char.
     */
    private static int getEndCong(String s, int anLogic) {
        int length = s.length();
        int t = anLogic + 1;
        for (int i = t; i <= length - 1; i++) {
            if (i == t) {
                char c = s.charAt(i);
                if (c == '⨀' || c == '⋀' || c == '⋁' || c == '⨂') {
                    return i;
                }
                else if (c == '⋂') {
                    int pre = i + 1;
                    i = getEndNgoacTronTien(s, pre);
                    i++;
                }
            } else {
                char c = s.charAt(i);
                if (c == '+' || c == '-' || c == ')' || c == '⋂' || c == '⨀' || c == '⋀' || c == '⋁' || c == '⨂')
                    return i;
            }
        }
        return length;
    }

    /**
     * Walks left from center, counting each ')' as one level deeper. Returns the first '(' or ⋂
     * met at depth zero, which is the opener matching a ')' just right of center. If there is
     * none, center itself is returned.
     */
    private static int getEndNgoacTronLui(String s, int center) {
        int end = center;
        int index_ngoac = 0;
        for (int i = center; i >= 0; i--) {
            char c = s.charAt(i);
            if (c == ')') {
                index_ngoac++;
            } else if (c == '(' || c == '⋂') {
                if (index_ngoac <= 0) {
                    end = i;
                    break;
                } else {
                    index_ngoac--;
                }
            }
        }
        return end;
    }

    /**
     * Walks right from center, counting ⋂ as an opener like '(', and returns the first ')' at
     * depth zero, or the length if the group never closes. In ⋂1⋂0))1 with center 1, it steps over
     * the inner pair and returns 5.
     */
    private static int getEndNgoacTronTien(String s, int center) {
        int length = s.length();
        int end = length;
        int index_ngoac = 0;
        for (int i = center; i < length; i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '⋂') {
                index_ngoac++;
            } else if (c == ')') {
                if (index_ngoac <= 0) {
                    end = i;
                    break;
                } else {
                    index_ngoac--;
                }
            }
        }
        return end;
    }

    /**
     * Public entry point. It normalizes the text, dispatches on baseIn and returns decimal text.
     * An empty string throws at the charAt below.
     */
    public static String getKetQua(String s, BASE baseIn) {
        s = fixValues(s);
        while (s.contains(" ")) s = Utils.xoaCach(s);
        // Fix ++ +- <---> +
        while (s.contains("++")) s = s.replace("++", "+");
        while (s.contains("+-")) s = s.replace("+-", "-");
        while (s.contains("-+")) s = s.replace("-+", "-");
        while (s.contains("××")) s = s.replace("××", "×");
        // Runs after the loops above, so 5--3 becomes 5+3.
        s = s.replaceAll("--", "+");
        // Only one trailing operator is dropped, so 5+ evaluates as 5.
        char c = s.charAt(s.length() - 1);
        if (c == '+' || c == '-' || c == '×' || c == '⋇' || c == ':' || c == '÷')
            s = s.substring(0, s.length() - 1);

        String result = "";
        // Binary has its own path because only it handles the bitwise operators; every other base
        // goes through tinh.
        if (baseIn == BASE.BIN) {
            result = tinhBin(s);
        } else
            result = tinh(s, baseIn);

        // Drops a trailing .0, so a BigDecimal result such as 2.0 prints as 2. Other scales, such
        // as 2.00, are kept.
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    /**
     * Per-bit result for AND, OR, XOR and XNOR. NOT is done by calculatorNot, and any other case
     * yields 0.
     */
    private static String getKetQuaBin(char c1, char c2, TYPE_BIN typeBin) {
        switch (typeBin) {
            case AND:
                if (c1 == '1' && c2 == '1') {
                    return "1";
                }
                return "0";

            case OR:
                if (c1 == '1' || c2 == '1') {
                    return "1";
                }
                return "0";

            case XNOR:
                if (c1 == c2) {
                    return "1";
                } else {
                    return "0";
                }

            case XOR:
                if (c1 == c2) {
                    return "0";
                }
                return "1";

            default:
                break;
        }
        return "0";
    }

    /**
     * Same scan as getEndNgoacTronTien: returns the first unmatched ')' at or after start, or the
     * length.
     */
    private static int getNgoac(int start, String s) {
        int i;
        final int length = s.length();
        int end = length;
        int index_ngoac = 0;
        i = start;
        for (; i < length; i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '⋂') {
                index_ngoac++;
            } else if (c == ')') {
                if (index_ngoac <= 0) {
                    end = i;
                    break;
                } else {
                    index_ngoac--;
                }
            }

        }
        return end;
    }

    /**
     * Finds where the left operand of the operator at anLogic begins. If the operand ends in ')',
     * the scan first jumps to the matching opener, so in (1+2)×3 the whole group is taken and 0 is
     * returned. Otherwise the scan stops just after the nearest operator or ')', and returns 0 if
     * there is none.
     */
    private static int getStart(String s, int anLogic) {
        final int t = anLogic - 1;
        for (int i = t; i >= 0; i--) {
            char c = s.charAt(i);
            if (i == t) {
                if (c == ')') {
                    int pre = i - 1;
                    i = getEndNgoacTronLui(s, pre);
                    i--;
                }
            } else {
                if (c == '×' || c == '÷' || c == '+' || c == '-' || c == ')' || c == '⋂' || c == '⨀' || c == '⋀' || c == '⋁' || c == '⨂') {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Like getStart, except that a + or - before the operand returns the sign's own index, so the
     * sign stays with the operand. × and ÷ do not stop this scan.
     */
    private static int getStartCong(String s, int anLogic) {
        final int t = anLogic - 1;
        for (int i = t; i >= 0; i--) {
            char c = s.charAt(i);
            if (i == t) {
                if (c == ')') {
                    int pre = i - 1;
                    i = getEndNgoacTronLui(s, pre);
                    i--;
                }
            } else {
                if (c == '+' || c == '-')
                    return i;
                else if (c == ')' || c == '⋂' || c == '⨀' || c == '⋀' || c == '⋁' || c == '⨂') {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Dispatches on whichever of + and - comes first, so the two are done left to right: 5-3+2
     * becomes 2+2 and then 4.
     */
    private static String getTinhCongTru(String s, BASE baseIn) {
        String result;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                result = tinhCong(s, baseIn);
                return result;
            } else if (c == '-') {
                result = tinhTru(s, baseIn);
                return result;
            }
        }
        return s;
    }

    private static String getTinhCongTruBin(String s) {
        String result;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                result = tinhCongBin(s);
                return result;
            } else if (c == '-') {
                result = tinhTruBin(s);
                return result;
            }
        }
        return s;
    }

    /**
     * Same left-to-right dispatch for × and ÷, so 8÷4×2 becomes 2×2 and then 4.
     */
    private static String getTinhNhanChia(String s, BASE baseIn) {
        String result;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '×') {
                result = tinhNhan(s, baseIn);
                return result;
            } else if (c == '÷') {
                result = tinhChia(s, baseIn);
                return result;
            }
        }
        return s;
    }

    private static String getTinhNhanChiaBin(String s) {
        String result;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '×') {
                result = tinhNhanBin(s);
                return result;
            } else if (c == '÷') {
                result = tinhChiaBin(s);
                return result;
            }
        }
        return s;
    }

    /**
     * Converts each hex digit through convertToDecimal and weights it by a power of 16. The sign
     * is applied before the wrap below.
     */
    private static String hexToDec(String number) {
        final boolean isMinus = number.startsWith("-");
        if (number.startsWith("+") || number.startsWith("-")) number = number.substring(1);
        int count = 0;
        double sum = 0;
        int length = number.length() - 1;
        while (length >= 0) {
            char c = number.charAt(length);
            int value = Integer.valueOf(convertToDecimal(String.valueOf(c)));
            sum = sum + value * Math.pow(16, count);
            length--;
            count++;
        }
        if (isMinus) sum = sum - 2 * sum;

        // Wraps values of 2^31 or more to negative, which is 32-bit two's complement, as octToDec.
        if (sum >= Math.pow(2, 32) / 2) {
            sum = sum - Math.pow(2, 32);
        }
        return new BigDecimal(sum).toString();
    }

    /**
     * Sums digit times power of 8 in BigDecimal and wraps values of 2^31 or more by subtracting
     * 2^32, so 37777777777 maps to -1. Only then is '-' prefixed when the input had one.
     */
    private static String octToDec(String number) {
        int count = 0;
        BigDecimal rs = new BigDecimal(0);

        final boolean isMinus = number.startsWith("-");
        if (number.startsWith("+") || number.startsWith("-")) number = number.substring(1);

        int length = number.length() - 1;
        while (length >= 0) {
            char c = number.charAt(length);
            int value = Integer.valueOf(String.valueOf(c));
            rs = rs.add(new BigDecimal(value * Math.pow(8, count)));
            length--;
            count++;
        }

        if (rs.doubleValue() >= Math.pow(2, 32)/2) {
            rs = rs.subtract(new BigDecimal(Math.pow(2, 32)));
        }
        if (isMinus) return "-"+rs;
        return rs.toString();
    }

    /**
     * ⦺ marks the sign of a negative intermediate result. Turning it back into '-' only just
     * before parsing keeps the + and - scans from reading it as subtraction.
     */
    private static String removeAm(String s) {
        if (s.contains("⦺")) {
            s = s.replaceAll("⦺", "-");
        }
        return s;
    }

    /**
     * Works in precedence order. Each loop pass reduces one operation, then update merges any sign
     * pair the splice produced. The final toDec makes the caller always receive decimal. A
     * negative DEC difference is spliced as ⦺ followed by digits, so the + and - loop ends instead
     * of picking up its sign again.
     */
    private static String tinh(String s, BASE baseIn) {
        while (s.contains("(")) {
            s = tinhNgoac(s, baseIn);
            s = update(s);
        }

        while (s.contains("×") || s.contains("÷")) {
            s = getTinhNhanChia(s, baseIn);
            s = update(s);
        }

        while (s.contains("+") || s.contains("-")) {
            s = getTinhCongTru(s, baseIn);
            s = update(s);
        }
        s = removeAm(s);
        return toDec(s, baseIn);
    }

    /**
     * Binary counterpart of tinh: brackets, then × and ÷, then + and -, then the bitwise
     * operators, ending with a decimal conversion. The arithmetic helpers call tinhBin on each
     * operand, so an operand holding a ⋂ group is resolved first.
     */
    private static String tinhBin(final String s) {
        String result = s;
        while (result.contains("(")) {
            result = tinhNgoac(result, BASE.BIN);
        }

        while (result.contains("×") || result.contains("÷")) {
            result = getTinhNhanChiaBin(result);
        }

        while (result.contains("+") || result.contains("-")) {
            result = getTinhCongTruBin(result);
        }

        result = tinhLogic(result);
        return toDec(result, BASE.BIN);
    }

    //190A÷128×6
    private static String tinhChia(final String s, BASE baseIn) {
        // Divides the leftmost ÷ pair in decimal to 34 significant digits (DECIMAL128), so 1÷3
        // gives a rounded value instead of throwing. A zero divisor makes BigDecimal throw
        // ArithmeticException.
        String origin = Utils.addZ(s);
        final int center = origin.indexOf("÷");
        final int start = getStart(origin, center);
        final int end = getEnd(origin, center);
        String bJ = origin.substring(start, center);
        String cJ = origin.substring(center + 1, end);
        bJ = Utils.removeZ(bJ);
        cJ = Utils.removeZ(cJ);
        bJ = toDec(bJ, baseIn);
        cJ = toDec(cJ, baseIn);

        if (UtilsNew.isEmpty(bJ) || UtilsNew.isEmpty(cJ))
            throw new IllegalStateException("Error");

        BigDecimal b = new BigDecimal(bJ);
        BigDecimal c = new BigDecimal(cJ);
        BigDecimal a = b.divide(c, MathContext.DECIMAL128);
        String res = toBase(a.toString(), baseIn);

        return origin.substring(0, start) + res + origin.substring(end);
    }

    /**
     * tinhBin evaluates each operand and returns decimal, so the BigDecimal division works on
     * decimal values; the quotient is converted back to bits.
     */
    private static String tinhChiaBin(String s) {
        final int center = s.indexOf("÷");
        final int start = getStart(s, center);
        final int end = getEnd(s, center);
        String b = s.substring(start, center);
        String c = s.substring(center + 1, end);
        b = tinhBin(b);
        c = tinhBin(c);

        if (UtilsNew.isEmpty(b) || UtilsNew.isEmpty(c))
            throw new IllegalStateException("Error");

        BigDecimal b1 = new BigDecimal(b);
        BigDecimal c1 = new BigDecimal(c);
        BigDecimal a = b1.divide(c1, MathContext.DECIMAL128);
        String res = toBase(a.toString(), BASE.BIN);

        return s.substring(0, start) + res + s.substring(end);
    }

    //190+90+2
    private static String tinhCong(String s, BASE baseIn) {
        // Adds the first + pair. Operands may carry ⦺ from earlier steps, which is restored to '-'
        // before parsing.
        String origin = Utils.addZ(s);
        final int anADD = origin.indexOf("+");
        final int start = getStartCong(origin, anADD);
        final int end = getEndCong(origin, anADD);

        String bJ = origin.substring(start, anADD);
        String cJ = origin.substring(anADD + 1, end);
        if (UtilsNew.isEmpty(bJ) || UtilsNew.isEmpty(cJ))
            throw new IllegalStateException("Error");

        String bJN = removeAm(bJ);
        String cJN = removeAm(cJ);

        bJN = Utils.removeZ(bJN);
        cJN = Utils.removeZ(cJN);

        bJN = toDec(bJN, baseIn);
        cJN = toDec(cJN, baseIn);

        BigDecimal b = new BigDecimal(bJN);
        BigDecimal c = new BigDecimal(cJN);
        BigDecimal a = b.add(c);



        String res = toBase(a.toString(), baseIn).toString();
        // A negative decimal sum is marked with ⦺ again, so the + and - loop in tinh does not
        // treat its sign as another subtraction.
        if (res.startsWith("-")) {
            res = "⦺"+res.substring(1);
        }
        return origin.substring(0, start) + res + origin.substring(end);
    }

    /**
     * Binary addition; each operand is first reduced to decimal by tinhBin.
     */
    private static String tinhCongBin(final String s) {
        final int center = s.indexOf("+");
        final int start = getStartCong(s, center);
        final int end = getEndCong(s, center);

        String b = s.substring(start, center);
        String c = s.substring(center + 1, end);
        if (UtilsNew.isEmpty(b) || UtilsNew.isEmpty(c))
            throw new IllegalStateException("Error");

        b = removeAm(b);
        c = removeAm(c);
        b = tinhBin(b);
        c = tinhBin(c);

        BigDecimal b1 = new BigDecimal(b);
        BigDecimal c1 = new BigDecimal(c);
        BigDecimal a = b1.add(c1);
        String res = toBase(a.toString(), BASE.BIN);
        if (res.startsWith("-")) {
            res = "⦺"+res.substring(1);
        }
        return s.substring(0, start) + res + s.substring(end);
    }

    /**
     * Applies the bitwise operators one at a time, letting Utils.getTraiNhatCap1 pick each one
     * from logics, until that helper returns an empty string.
     */
    private static String tinhLogic(String s) {
        while (true) {
            String logic = Utils.getTraiNhatCap1(s, logics);
            if (logic.isEmpty()) return s;
            s = tinhToanLogic(s, logic);
        }
    }

    /**
     * Replaces the first bracket group with its value in the same base. endNew spans '(' + body +
     * ')', or runs to the end while the bracket is not yet closed. In binary mode the body may
     * hold logic operators, so it goes through tinhBin.
     */
    private static String tinhNgoac(String s, BASE inputBase) {
        // Callers invoke this only while a '(' exists; otherwise indexOf gives -1 and ngoacMoi
        // would be 0.
        int ngoacMoi = s.indexOf("(") + 1;
        final int end = getNgoac(ngoacMoi, s);
        if (end != -1) {
            String ngoac = s.substring(ngoacMoi, end);
            // The body is evaluated down to decimal and converted back with toBase, so the spliced
            // value stays in the input base.
            String a = inputBase == BASE.BIN ? tinhBin(ngoac) : tinh(ngoac, inputBase);
            a = toBase(a, inputBase);
            final int start = ngoacMoi - 1;
            int endNew = Math.min(start + ngoac.length() + 1 + 1, s.length());
            return changeValues(s, start, endNew, a);
        }
        return s.substring(0, ngoacMoi-1) + "×" + s.substring(ngoacMoi);
    }

    //190A×128×6

    private static String tinhNhan(String s, BASE baseIn) {
        // Multiplies the leftmost × pair: operands go to decimal and the product back to baseIn. A
        // negative DEC product keeps its '-', and update later merges it with any sign before it.
        String origin = Utils.addZ(s);
        final int center = origin.indexOf("×");
        final int start = getStart(origin, center);
        final int end = getEnd(origin, center);
        String bJ = origin.substring(start, center);
        String cJ = origin.substring(center + 1, end);
        if (UtilsNew.isEmpty(bJ) || UtilsNew.isEmpty(cJ))
            throw new IllegalStateException("Error");

        bJ = toDec(Utils.removeZ(bJ), baseIn);
        cJ = toDec(Utils.removeZ(cJ), baseIn);

        BigDecimal b = new BigDecimal(bJ);
        BigDecimal c = new BigDecimal(cJ);
        BigDecimal a = b.multiply(c);
        String res = toBase(a.toString(), baseIn);
        return origin.substring(0, start) + res + origin.substring(end);
    }

    private static String tinhNhanBin(String s) {
        final int center = s.indexOf("×");
        final int start = getStart(s, center);
        final int end = getEnd(s, center);
        String b = s.substring(start, center);
        String c = s.substring(center + 1, end);
        if (UtilsNew.isEmpty(b) || UtilsNew.isEmpty(c))
            throw new IllegalStateException("Error");

        b = tinhBin(b);
        c = tinhBin(c);

        BigDecimal b1 = new BigDecimal(b);
        BigDecimal c1 = new BigDecimal(c);
        BigDecimal a = b1.multiply(c1);
        String res = toBase(a.toString(), BASE.BIN);

        return s.substring(0, start) + res + s.substring(end);
    }

    /**
     * Evaluates the first ⋂ group, whose body runs from after ⋂ to its matching ')'. Arithmetic in
     * the body is computed and turned back into bits, bitwise operators are reduced by tinhLogic,
     * and then every bit is inverted: ⋂101) gives 010, and a nested ⋂⋂1)) turns 0 back into 1.
     */
    private static String tinhNot(String s) {
        final int center = s.indexOf("⋂") + 1;
        final int end = getEndNgoacTronTien(s, center);
        String b = s.substring(center, end);
        String value = b;
        if (b.contains("×") || b.contains("÷") || b.contains("+") || b.contains("-")) {
            value = tinhBin(b);
            value = toBase(value, BASE.BIN);
        } else if (b.contains("⨀") || b.contains("⋂") || b.contains("⋁") || b.contains("⋀") || b.contains("⨂")) {
            value = tinhLogic(b);
        }

        String kq = calculatorNot(value);
        int start = s.indexOf("⋂" + b);
        // When ')' follows the body, the replaced span grows by one, so the bracket goes along
        // with ⋂ and the body.
        if (s.length() > start + b.length() + 1) {
            char a = s.charAt(start + b.length() + 1);
            if (a == ')') return changeValues(s, center - 1, center + b.length() + 1, kq);
        }
        return changeValues(s, center - 1, center + b.length(), kq);
    }

    /**
     * Any symbol other than the five known ones returns s unchanged.
     */
    private static String tinhToanLogic(String s, String anLogic) {
        if (anLogic.equals("⨀"))
            return calculatorBin(s, TYPE_BIN.AND, "⨀");
        else if (anLogic.equals("⋂"))
            return tinhNot(s);
        else if (anLogic.equals("⋁"))
            return calculatorBin(s, TYPE_BIN.XOR, "⋁");
        else if (anLogic.equals("⋀"))
            return calculatorBin(s, TYPE_BIN.OR, "⋀");
        else if (anLogic.equals("⨂"))
            return calculatorBin(s, TYPE_BIN.XNOR, "⨂");
        return s;
    }

    /**
     * Same steps as tinhCong but subtracting, including the ⦺ marking of a negative result.
     */
    private static String tinhTru(String s, BASE baseIn) {
        String origin = Utils.addZ(s);
        final int center = origin.indexOf("-");
        final int start = getStartCong(origin, center);
        final int end = getEndCong(origin, center);

        String bJ = origin.substring(start, center);
        String cJ = origin.substring(center + 1, end);
        if (UtilsNew.isEmpty(bJ) || UtilsNew.isEmpty(cJ))
            throw new IllegalStateException("Error");

        String bJN = removeAm(bJ);
        String cJN = removeAm(cJ);

        bJN = Utils.removeZ(bJN);
        cJN = Utils.removeZ(cJN);

        bJN = toDec(bJN, baseIn);
        cJN = toDec(cJN, baseIn);

        BigDecimal b = new BigDecimal(bJN);
        BigDecimal c = new BigDecimal(cJN);
        BigDecimal a = b.subtract(c);
        String res = toBase(a.toString(), baseIn);
        if (res.startsWith("-")) {
            res = "⦺" + res.substring(1);
        }
        return origin.substring(0, start) + res + origin.substring(end);
    }

    /**
     * Binary subtraction; each operand is first reduced to decimal by tinhBin.
     */
    private static String tinhTruBin(final String s) {
        final int center = s.indexOf("-");
        final int start = getStartCong(s, center);
        final int end = getEndCong(s, center);

        String b = s.substring(start, center);
        String c = s.substring(center + 1, end);
        if (UtilsNew.isEmpty(b) || UtilsNew.isEmpty(c))
            throw new IllegalStateException("Error");

        b = removeAm(b);
        c = removeAm(c);
        b = tinhBin(b);
        c = tinhBin(c);

        BigDecimal b1 = new BigDecimal(b);
        BigDecimal c1 = new BigDecimal(c);
        BigDecimal a = b1.subtract(c1);
        String res = toBase(a.toString(), BASE.BIN);
        if (res.startsWith("-")) {
            res = "⦺" + res.substring(1);
        }
        return s.substring(0, start) + res + s.substring(end);
    }

    /**
     * Converts decimal text to the input base, passing DEC through. The base converters return the
     * string Error rather than throwing.
     */
    private static String toBase(String a, BASE inputBase) {
        switch (inputBase) {
            case DEC:
                return a;

            case BIN:
                return decToBin(a);

            case HEX:
                return decToHex(a);

            case OCT:
                return decToOct(a);
        }
        return a;
    }

    /**
     * Converts input-base text to decimal. DEC passes through unchanged, so BigDecimal parses
     * decimal operands directly.
     */
    private static String toDec(String a, BASE inputBase) {
        switch (inputBase) {
            case DEC:
                return a;

            case BIN:
                return binToDec(a);

            case HEX:
                return hexToDec(a);

            case OCT:
                return octToDec(a);
        }
        return a;
    }

    /**
     * Same sign merging as getKetQua, rerun after each splice, so 1+-6 becomes 1-6. tinhBin does
     * not call it.
     */
    private static String update(String s) {
        while (s.contains("++")) s = s.replace("++", "+");
        while (s.contains("+-")) s = s.replace("+-", "-");
        while (s.contains("-+")) s = s.replace("-+", "-");
        while (s.contains("××")) s = s.replace("××", "×");
        return s.replaceAll("--", "+");
    }

    /**
     * Selects the bitwise operation for calculatorBin and getKetQuaBin.
     */
    private enum TYPE_BIN {
        AND, NOT, OR, XNOR, XOR
    }
}
