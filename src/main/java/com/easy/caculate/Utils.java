package com.easy.caculate;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.easy.caculate.calc.TestDaoHam;
import com.easy.caculate.enum_app.Values;
import com.easy.caculate.model.HeSo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The decimal evaluator of the expression text and the helpers that read and rewrite that text.
 * Like Utils3, tinh works stage by stage: it finds the leftmost marker of a stage, computes it,
 * splices the value back into the text and loops, from functions and brackets down to + and -.
 */
public class Utils {
    /**
     * Each entry must be one character, because tinhCap passes only charAt(0) on. "(" goes through
     * tinhHam's default case, which evaluates the bracket's content alone.
     */
    private static final String[] cap1 = {"⇟", "⇡", "⇣", "⇠", "⇢",
            "⇤", "↡", "↤", "↢",
            "↥", "↣", "↦", "⇥",
            "⇦", "⇨", "⪪", "⪬",
            "⪹", "⩹", "⫏", "⫐",
            "⇯", "⇰", "⇭", "⇮",
            "⥎", "⥐", "⤣", "("};
    /**
     * Stage 2: the power, postfix, root and angle-unit markers, each computed on its own operands.
     */
    private static final String[] cap2 = {"⪵", "!", "°", "⊘", "⦽", "⦼", "⪱", "⪳", "%", "⪷"};
    private static final String[] cap3 = {"⪻", "<"};
    private static final String[] cap5 = {"C", "P"};
    private static final String[] cap6 = {"×", "÷", "⋇"};
    private static final Random random = new Random();
    public static final Typeface fontDefault = Typeface.DEFAULT;

    /**
     * Evaluates the whole text to a plain decimal number text of 15 significant digits; empty text
     * gives "". Input that cannot be computed throws IllegalStateException, or the
     * ArithmeticException of BigDecimal.
     */
    public static String tinh(String s) {
        // Only this call rounds, to 15 significant digits. Inner evaluations keep every digit.
        String ketQua = tinhDayDu(s);
        return ketQua.isEmpty() ? "" : fixResult(ketQua);
    }

    /**
     * Both parts evaluated.
     */
    public static HeSo tinh(HeSo heSo) {
        // Neither part is rounded.
        return new HeSo(tinhDayDu(heSo.getHeso1()), tinhDayDu(heSo.getHeso2()));
    }

    /**
     * Evaluates without rounding between stages; only tinh rounds, so that parts computed on the
     * way keep their last digits. Values computed in doubles come back at 15 digits, as the exact
     * engine's whole-number checks need.
     */
    private static String tinhDayDu(String s) {
        // Empty text gives "", not 0, so callers can tell "nothing typed" apart from zero.
        if (UtilsNew.isEmpty(s)) {
            return "";
        }
        try {
            // A plain number comes back as it is, without going through the stages.
            return UtilsNew.getBigDec(s).toPlainString();
        } catch (NumberFormatException e) {
            // not a plain number yet
        }
        try {
            // Malformed text surfaces as index or parse errors deep in the scanners. All of them
            // become one IllegalStateException.
            return tinhNew(chuanHoa(s));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new IllegalStateException("Error");
        }
    }

    /**
     * Turns the typed names into their markers, drops the cursor and spaces, folds signs and puts
     * in the × and the closing brackets that typing leaves out.
     */
    private static String chuanHoa(String s) {
        // This must come first: the letters of GCD and Pol would otherwise be read as the nCr and
        // nPr markers C and P.
        s = s.replace("GCD(", "⫏").replace("LCM(", "⫐").replace("Pol(", "⥎").replace("Rec(", "⥐");
        s = fixValues2(fixValues(fixDauLap(xoaCach(xoaNhay(s)).replace("÷R", "⋇"))));
        // fixValues writes "⧂×" when an exponent marker is followed by something other than a
        // number, so this check has to run before ⧂ becomes E.
        if (s.contains("⧂×")) {
            throw new IllegalStateException("Error Exp");
        }
        // As E, the exponent parses in BigDecimal ("1E5"). addZ later hides its sign from the +
        // and - scanners.
        return s.replace('⧂', 'E');
    }

    /**
     * The stages in the order of precedence that Utils3.tinhNew gives.
     */
    private static String tinhNew(String s) {
        // This pass runs before X is put in. Sums, products, integrals and derivatives use X as
        // their own variable, and tinhHangSo would otherwise overwrite it.
        s = tinhCap(s, cap1);
        // The constants arrive in brackets, which are cap1 entries, so cap1 runs again to evaluate
        // them.
        s = tinhCap(tinhHangSo(s), cap1);
        s = tinhCap(s, cap2);
        s = tinhCap(s, cap3);
        s = tinhCap(s, cap5);
        // ⦺ becomes a minus only here, after the earlier stages. The signs then fold before × and
        // ÷ read their operands.
        s = fixDauLap(s.replace('⦺', '-'));
        s = tinhCap(s, cap6);
        return tinhCap7(s);
    }

    /**
     * Puts in Ans, ℯ, π and X; the values come in brackets, which the caller evaluates again.
     */
    private static String tinhHangSo(String s) {
        s = tinhBien(s);
        // Each call replaces one occurrence, so the loop runs until none is left.
        while (s.contains("ℯ")) {
            s = tinhE(s);
        }
        while (s.contains("π")) {
            s = tinhPi(s);
        }
        return tinhBien(s, Values.m29X(), "X");
    }

    /**
     * Computes the leftmost marker of the stage until none is left.
     */
    private static String tinhCap(String s, String[] cap) {
        // tinhToan must remove the marker it was given; otherwise this loop never ends.
        String kyTu = getTraiNhatCap1(s, cap);
        while (!kyTu.isEmpty()) {
            s = tinhToan(s, kyTu.charAt(0));
            kyTu = getTraiNhatCap1(s, cap);
        }
        return s;
    }

    private static String tinhToan(String s, char kyTu) {
        switch (kyTu) {
            case '⇨':
                return tinhLogN(s);
            case '⪪':
                return tinhTongDay(s);
            case '⪬':
                return tinhTichDay(s);
            case '⪹':
                return tinhTichPhan(s);
            case '⩹':
                return tinhDaoHam(s);
            case '⇭':
                return tinhRan(s);
            case '⤣':
                return tinhAbs(s);
            case '⪵':
                return tinhMu(s);
            case '!':
                return tinhGiaiThua(s);
            case '°':
                return tinhDo(s);
            case '%':
                return tinhPhanTram(s);
            case '⊘':
            case '⦽':
            case '⦼':
                return tinhDrg(s, kyTu);
            case '⪱':
            case '⪳':
            case '⪷':
                return tinhCan(s, kyTu);
            case '⪻':
                return tinhHonSo(s);
            case '<':
                return tinhPhanSo(s);
            case 'C':
                return toHop(s);
            case 'P':
                return chinhHop(s);
            case '×':
            case '÷':
            case '⋇':
                return tinhNhanChia(s, kyTu);
            default:
                return tinhHam(s, kyTu);
        }
    }

    /**
     * Computes the first function closed by ")" (or bracket) of that marker and splices its value
     * in place of marker, argument and ")".
     */
    private static String tinhHam(String s, char kyTu) {
        int pos = s.indexOf(kyTu);
        String arg = getSin(s, pos + 1);
        // The marker, the argument and ")" make up the replaced span. For "⇟30)+1": pos 0, arg
        // "30", end 4, and "⇟30)" is replaced.
        int end = Math.min(getEnd(s, pos + arg.length()), s.length());
        return Utils3.changeValues(s, pos, end, giaTriHam(kyTu, arg));
    }

    private static String giaTriHam(char kyTu, String arg) {
        switch (kyTu) {
            case '⇟':
                return so(CalculSin(tinhDayDu(arg)));
            case '⇡':
                return so(calculCos(tinhDayDu(arg)));
            case '⇣':
                return so(calculTan(tinhDayDu(arg)));
            case '⇠':
                return so(CalculSintru(tinhDayDu(arg)));
            case '⇢':
                return so(CalculCostru(tinhDayDu(arg)));
            case '⇤':
                return so(calculTanTru(tinhDayDu(arg)));
            case '↡':
                return so(CalculSinh(tinhDayDu(arg)));
            case '↢':
                return so(calculCosh(tinhDayDu(arg)));
            case '↣':
                return so(calculTanh(tinhDayDu(arg)));
            case '↤':
                return so(CalculSinhtru(tinhDayDu(arg)));
            case '↥':
                return so(CalculCoshtru(tinhDayDu(arg)));
            case '↦':
                return so(calculTanhTru(tinhDayDu(arg)));
            case '⇥':
                return calculLog(tinhDayDu(arg), "10");
            case '⇦':
                return so(calculLn(tinhDayDu(arg)));
            case '⫏':
                // GCD, LCM, RanInt, Pol and Rec get the raw "a,b" text, because getHaiSo splits at
                // the comma before evaluating. Evaluating "a,b" whole would fail.
                return calculateGCD(arg);
            case '⫐':
                return calculateLCM(arg);
            case '⇯':
                return calculaInt(tinhDayDu(arg));
            case '⇰':
                return calculaIntG(tinhDayDu(arg));
            case '⇮':
                return calculaRanInt(arg);
            case '⥎':
                return calculatePol(arg, false);
            case '⥐':
                return calculateRec(arg, false);
            default:
                // A plain "(" bracket: its content is evaluated alone.
                return tinhDayDu(arg);
        }
    }

    /**
     * The text of a double result; NaN and infinities are refused.
     */
    private static String so(double value) {
        // NaN and infinity have no BigDecimal form. They surface here as "Math error", which is
        // why lamTron lets them pass.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalStateException("Math error");
        }
        return fixResult(String.valueOf(value));
    }

    private static String tinhLogN(String s) {
        int pos = s.indexOf('⇨');
        HeSo logN = Utils4.getLogN(s, pos + 1);
        // The marker plus two delimiters is 3. The first part is the base and the second the
        // number.
        int end = Math.min(pos + logN.getHeso1().length() + logN.getHeso2().length() + 3, s.length());
        HeSo values = tinh(logN);
        return Utils3.changeValues(s, pos, end, calculLog(values.getHeso2(), values.getHeso1()));
    }

    private static String tinhAbs(String s) {
        int pos = s.indexOf('⤣');
        String abs = getAbs(s, pos + 1);
        // 2 stands for the marker and the closing delimiter.
        int end = Math.min(pos + abs.length() + 2, s.length());
        return Utils3.changeValues(s, pos, end, UtilsNew.getBigDec(tinhDayDu(abs)).abs().toPlainString());
    }

    /**
     * The sum of f for every whole X from lo to hi.
     */
    public static String tinhTongDay(String s) {
        return tinhDay(s, '⪪');
    }

    /**
     * The product of f for every whole X from lo to hi.
     */
    public static String tinhTichDay(String s) {
        return tinhDay(s, '⪬');
    }

    private static String tinhDay(String s, char kyTu) {
        int pos = s.indexOf(kyTu);
        String[] day = Utils4.getSum(s, pos + 1);
        // 4 stands for the marker and three delimiters. day[0] is the term, day[1] and day[2] are
        // the limits.
        int end = Math.min(pos + day[0].length() + day[1].length() + day[2].length() + 4, s.length());
        String dau = tinhDayDu(day[1]);
        String cuoi = tinhDayDu(day[2]);
        // Both limits are inclusive. When the lower limit is above the upper one the loop is
        // empty, so a sum gives 0 and a product gives 1.
        if (!UtilsNew.isNguyen(dau) || !UtilsNew.isNguyen(cuoi)) {
            throw new IllegalStateException("Limits must be whole");
        }
        BigDecimal ketQua = kyTu == '⪪' ? BigDecimal.ZERO : BigDecimal.ONE;
        for (long x = Long.parseLong(dau); x <= Long.parseLong(cuoi); x++) {
            // The term is evaluated afresh for each X. The brackets keep a negative X whole, so X
            // = -2 enters as "(-2)".
            BigDecimal giaTri = new BigDecimal(tinhDayDu(tinhBien(day[0], String.valueOf(x), "X")));
            ketQua = kyTu == '⪪' ? ketQua.add(giaTri) : ketQua.multiply(giaTri);
        }
        return Utils3.changeValues(s, pos, end, ketQua.toPlainString());
    }

    /**
     * The integral of f dX from lo to hi by Simpson's rule on 100 steps.
     */
    public static String tinhTichPhan(String s) {
        int pos = s.indexOf('⪹');
        String[] tichPhan = Utils4.getTichPhan(s, pos + 1);
        int end = Math.min(pos + tichPhan[0].length() + tichPhan[1].length() + tichPhan[2].length() + 4, s.length());
        double dau = getDouble(tinhDayDu(tichPhan[1]));
        // The step is (hi − lo)/100 and is negative when hi < lo, which negates the result. 100 is
        // even, as Simpson's rule needs.
        double buoc = (getDouble(tinhDayDu(tichPhan[2])) - dau) / 100;
        double tong = 0;
        for (int i = 0; i <= 100; i++) {
            double giaTri = getDouble(tinhDayDu(tinhBien(tichPhan[0], so(dau + i * buoc), "X")));
            // Weights 1, 4, 2, 4, …, 2, 4, 1 over the 101 points; the sum times step/3 is the
            // integral. This is exact for polynomials up to degree 3.
            tong += (i == 0 || i == 100 ? 1 : i % 2 == 1 ? 4 : 2) * giaTri;
        }
        return Utils3.changeValues(s, pos, end, so(tong * buoc / 3));
    }

    /**
     * The derivative of f at X = a: TestDaoHam gives the derivative text, evaluated with a for X.
     */
    public static String tinhDaoHam(String s) {
        int pos = s.indexOf('⩹');
        HeSo daoHam = Utils4.getDaoHam(s, pos + 1);
        int end = Math.min(pos + daoHam.getHeso1().length() + daoHam.getHeso2().length() + 3, s.length());
        String ham = new TestDaoHam().getDaoHam(daoHam.getHeso1(), true);
        return Utils3.changeValues(s, pos, end, tinhDayDu(tinhBien(ham, tinhDayDu(daoHam.getHeso2()), "X")));
    }

    public static String tinhGCD(String s) {
        return tinhHam(s, '⫏');
    }

    public static String tinhLCM(String s) {
        return tinhHam(s, '⫐');
    }

    public static String tinhInt(String s) {
        return tinhHam(s, '⇯');
    }

    public static String tinhIntG(String s) {
        return tinhHam(s, '⇰');
    }

    public static String tinhRanInt(String s) {
        return tinhHam(s, '⇮');
    }

    /**
     * Puts a random number from 0 to 0.999, in steps of 0.001, in place of the first Ran#.
     */
    public static String tinhRan(String s) {
        int pos = s.indexOf('⇭');
        // valueOf(n, 3) is n/1000, so 427 gives 0.427.
        return Utils3.changeValues(s, pos, pos + 1, BigDecimal.valueOf(random.nextInt(1000), 3).toPlainString());
    }

    /**
     * Computes the first "!" on the operand to its left.
     */
    public static String tinhGiaiThua(String s) {
        int pos = s.indexOf('!');
        int start = Utils4.getTraiCap2(s, pos);
        return Utils3.changeValues(s, start, pos + 1, calCulgiaithua(tinhDayDu(s.substring(start, pos))).toString());
    }

    /**
     * Computes the first "%" on the operand to its left.
     */
    public static String tinhPhanTram(String s) {
        int pos = s.indexOf('%');
        int start = Utils4.getTraiCap2(s, pos);
        return Utils3.changeValues(s, start, pos + 1, calculatePhanTram(tinhDayDu(s.substring(start, pos))));
    }

    /**
     * Computes the first degrees-minutes-seconds value d°m°s° (minutes and seconds may be left
     * out) as decimal degrees.
     */
    public static String tinhDo(String s) {
        int pos = s.indexOf('°');
        int start = Utils4.getTraiCap2(s, pos);
        String[] phan = {s.substring(start, pos), "", ""};
        int end = pos + 1;
        // It takes at most two more number groups, minutes and then seconds, each closed by its
        // own °.
        for (int k = 1; k < 3; k++) {
            int j = end;
            while (j < s.length() && (UtilsNew.isNumber(s.charAt(j)) || s.charAt(j) == '.')) {
                j++;
            }
            // A group that is empty or not closed by ° stops the reading. That group stays in the
            // text, and the missing parts stay empty and count as 0.
            if (j == end || j == s.length() || s.charAt(j) != '°') {
                break;
            }
            phan[k] = s.substring(end, j);
            end = j + 1;
        }
        return Utils3.changeValues(s, start, end, convertDegreesToDecimal(tinhDayDu(phan[0]), tinhDayDu(phan[1]), tinhDayDu(phan[2])));
    }

    /**
     * A value given in degrees (⊘), radians (⦽) or grads (⦼), turned into the current angle unit.
     */
    private static String tinhDrg(String s, char kyTu) {
        int pos = s.indexOf(kyTu);
        int start = Utils4.getTraiCap2(s, pos);
        String giaTri = tinhDayDu(s.substring(start, pos));
        String ketQua = kyTu == '⊘' ? calculateDrgDo(giaTri) : kyTu == '⦽' ? calculateDrgRad(giaTri) : calculateDrgGrad(giaTri);
        return Utils3.changeValues(s, start, pos + 1, ketQua);
    }

    private static String tinhMu(String s) {
        int pos = s.indexOf('⪵');
        HeSo mu = Utils4.getMu(s, pos);
        // The base text stands left of the marker. Heso1 is the base and Heso2 the exponent.
        int start = pos - mu.getHeso1().length();
        // 2 stands for the marker and the closing delimiter after the exponent.
        int end = Math.min(pos + mu.getHeso2().length() + 2, s.length());
        HeSo giaTri = tinh(mu);
        return Utils3.changeValues(s, start, end, calculMu(giaTri.getHeso1(), giaTri.getHeso2()).toPlainString());
    }

    /**
     * Square root ⪱r⪲, n-th root ⪳n_r⪴ or e-power ⪷e⪸.
     */
    private static String tinhCan(String s, char kyTu) {
        int pos = s.indexOf(kyTu);
        String ketQua;
        int end;
        if (kyTu == '⪳') {
            HeSo canN = Utils4.getCanN(s, pos + 1);
            end = pos + canN.getHeso1().length() + canN.getHeso2().length() + 3;
            // end was taken from the unevaluated texts above. Evaluating first would change the
            // lengths.
            canN = tinh(canN);
            ketQua = CalculCan(canN.getHeso2(), canN.getHeso1());
        } else {
            String giaTri = kyTu == '⪱' ? Utils4.getCan2(s, pos + 1) : Utils4.getEmu(s, pos + 1);
            end = pos + giaTri.length() + 2;
            ketQua = kyTu == '⪱' ? CalculCan(tinhDayDu(giaTri), "2") : calculEmu(tinhDayDu(giaTri)).toPlainString();
        }
        return Utils3.changeValues(s, pos, Math.min(end, s.length()), ketQua);
    }

    private static String tinhHonSo(String s) {
        int pos = s.indexOf('⪻');
        String[] honSo = Utils4.getHonSo(s, pos + 1);
        // honSo holds the whole part, the numerator and the denominator. The span is the marker
        // plus three delimiters.
        int end = Math.min(pos + honSo[0].length() + honSo[1].length() + honSo[2].length() + 4, s.length());
        return Utils3.changeValues(s, pos, end, calculPhanso(tinhDayDu(honSo[0]), tinhDayDu(honSo[1]), tinhDayDu(honSo[2])).toPlainString());
    }

    private static String tinhPhanSo(String s) {
        int pos = s.indexOf('<');
        String[] phanSo = Utils4.getFrac(s, pos + 1);
        int end = Math.min(pos + phanSo[0].length() + phanSo[1].length() + 3, s.length());
        BigDecimal tu = UtilsNew.getBigDec(tinhDayDu(phanSo[0]));
        // The quotient keeps 34 digits (DECIMAL128). A zero denominator throws
        // ArithmeticException.
        return Utils3.changeValues(s, pos, end, tu.divide(UtilsNew.getBigDec(tinhDayDu(phanSo[1])), MathContext.DECIMAL128).toPlainString());
    }

    /**
     * Computes the first nCr.
     */
    public static String toHop(String s) {
        return tinhQuanh(s, 'C');
    }

    /**
     * Computes the first nPr.
     */
    public static String chinhHop(String s) {
        return tinhQuanh(s, 'P');
    }

    private static String tinhQuanh(String s, char kyTu) {
        int pos = s.indexOf(kyTu);
        HeSo heSo = tinh(kyTu == 'C' ? Utils4.getToHop(s) : Utils4.getChinhHop(s));
        double n = getDouble(heSo.getHeso1());
        double k = getDouble(heSo.getHeso2());
        BigDecimal ketQua = kyTu == 'C' ? tinhToHop(n, k) : tinhChinhHop(n, k);
        return Utils3.changeValues(s, getTraiNhan(s, pos), getPhaiNhan(s, pos), ketQua.toString());
    }

    /**
     * Computes the first ×, ÷ or ⋇ (integer quotient) on the numbers around it.
     */
    private static String tinhNhanChia(String s, char kyTu) {
        // addZ keeps "1E-7" from being split at its sign. It keeps the length, so the indices
        // found in z also hold in s.
        String z = addZ(s);
        int pos = z.indexOf(kyTu);
        int trai = getTraiNhan(z, pos);
        int phai = getPhaiNhan(z, pos);
        BigDecimal a = new BigDecimal(removeZ(z.substring(trai, pos)));
        BigDecimal b = new BigDecimal(removeZ(z.substring(pos + 1, phai)));
        BigDecimal ketQua = kyTu == '×' ? a.multiply(b) : a.divide(b, MathContext.DECIMAL128);
        if (kyTu == '⋇') {
            // The quotient is truncated toward zero: 7⋇2 is 3.5 and gives 3; -7⋇2 gives -3.
            ketQua = BigDecimal.valueOf(getIntOf(ketQua));
        }
        // A negative product after a minus leaves "--", which is folded here.
        return fixDauLap(Utils3.changeNhanChia(s, trai, phai, ketQua.toPlainString()));
    }

    /**
     * Adds up the signed terms that are left.
     */
    private static String tinhCap7(String s) {
        s = addZ(fixDauLap(s));
        BigDecimal tong = BigDecimal.ZERO;
        int start = 0;
        for (int i = 1; i <= s.length(); i++) {
            // Each term starts at its own sign, so "5-3+2" adds 5, -3 and +2 to give 4. i starts
            // at 1, so a leading sign stays with the first term.
            if (i == s.length() || s.charAt(i) == '+' || s.charAt(i) == '-') {
                tong = tong.add(new BigDecimal(removeZ(s.substring(start, i))));
                start = i;
            }
        }
        return tong.toPlainString();
    }

    public static String tinhE(String s) {
        int pos = s.indexOf('ℯ');
        return Utils3.changeValues(s, pos, pos + 1, Math.E);
    }

    public static String tinhPi(String s) {
        int pos = s.indexOf('π');
        return Utils3.changeValues(s, pos, pos + 1, Math.PI);
    }

    /**
     * Puts in the variables other than X: Ans, the last answer.
     */
    public static String tinhBien(String s) {
        return tinhBien(s, Values.ans, "Ans");
    }

    /**
     * Puts value, in brackets, in place of every name.
     */
    public static String tinhBien(String s, String value, String name) {
        // Every occurrence is replaced. The brackets keep compound or negative values whole: X =
        // -3 turns "2×X" into "2×(-3)".
        return s.replace(name, "(" + value + ")");
    }

    // ----------------------------------------------------------------------------------------
    // Math on evaluated text; angles are in degrees when AppController's isDeg is set

    private static boolean isDeg() {
        return AppController.getInstance().isDeg;
    }

    private static double toRad(String value) {
        return isDeg() ? Math.toRadians(getDouble(value)) : getDouble(value);
    }

    private static double fromRad(double value) {
        return lamTron(isDeg() ? Math.toDegrees(value) : value);
    }

    /**
     * Rounds away the error of the last binary digits, so that sin 30° is 0.5 and cos 90° is 0.
     */
    private static double lamTron(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // new BigDecimal(double) takes the exact binary value. Scale 14 turns 0.49999999999999994
        // into 0.5, and turns anything below 5E-15 in magnitude into 0.
        return new BigDecimal(value).setScale(14, RoundingMode.HALF_UP).doubleValue();
    }

    public static double CalculSin(String value) {
        return lamTron(Math.sin(toRad(value)));
    }

    public static double calculCos(String value) {
        return lamTron(Math.cos(toRad(value)));
    }

    public static double calculTan(String value) {
        double x = toRad(value);
        // The rounded cosine is used, so tan 90° is refused instead of giving about 1.6E16.
        if (lamTron(Math.cos(x)) == 0) {
            throw new IllegalStateException("Math error");
        }
        return lamTron(Math.tan(x));
    }

    public static double CalculSintru(String value) {
        // The input is a plain number; only the resulting angle follows the unit. Outside [-1, 1]
        // the result is NaN, which so() refuses.
        return fromRad(Math.asin(getDouble(value)));
    }

    public static double CalculCostru(String value) {
        return fromRad(Math.acos(getDouble(value)));
    }

    public static double calculTanTru(String value) {
        return fromRad(Math.atan(getDouble(value)));
    }

    /**
     * The hyperbolic functions do not depend on the angle unit and are not rounded.
     */
    public static double CalculSinh(String value) {
        return Math.sinh(getDouble(value));
    }

    public static double calculCosh(String value) {
        return Math.cosh(getDouble(value));
    }

    public static double calculTanh(String value) {
        return Math.tanh(getDouble(value));
    }

    public static double CalculSinhtru(String value) {
        double x = getDouble(value);
        return Math.log(x + Math.sqrt(x * x + 1));
    }

    public static double CalculCoshtru(String value) {
        double x = getDouble(value);
        // This needs x ≥ 1; below that the result is NaN and is refused downstream.
        return Math.log(x + Math.sqrt(x * x - 1));
    }

    public static double calculTanhTru(String value) {
        double x = getDouble(value);
        // This needs |x| < 1. At x = 1 the result is infinite, and so() refuses it.
        return 0.5 * Math.log((1 + x) / (1 - x));
    }

    /**
     * The logarithm of number in base.
     */
    public static String calculLog(String number, String base) {
        double x = getDouble(number);
        double b = getDouble(base);
        // Base 10 uses log10, so log 1000 is exactly 3; ln 1000 / ln 10 gives 2.9999999999999996.
        // Base 1 divides by zero and so() refuses the result.
        return so(b == 10 ? Math.log10(x) : Math.log(x) / Math.log(b));
    }

    public static double calculLn(String value) {
        return Math.log(getDouble(value));
    }

    /**
     * base to the power exp, exactly when exp is a whole number.
     */
    public static BigDecimal calculMu(String base, String exp) {
        BigDecimal a = UtilsNew.getBigDec(base);
        BigDecimal b = UtilsNew.getBigDec(exp);
        // A whole exponent of magnitude up to 9999 is exact to 34 digits, and 2^-2 gives 0.25. A
        // fractional or larger exponent goes through doubles.
        if (UtilsNew.isNguyen(b.toPlainString()) && b.abs().compareTo(BigDecimal.valueOf(9999)) <= 0) {
            return a.pow(b.intValue(), MathContext.DECIMAL128);
        }
        return new BigDecimal(so(Math.pow(a.doubleValue(), b.doubleValue())));
    }

    public static BigDecimal calculEmu(String exp) {
        return new BigDecimal(so(Math.exp(getDouble(exp))));
    }

    /**
     * The root of that degree; an odd root of a negative value is negative.
     */
    public static String CalculCan(double value, double degree) {
        double ketQua = Math.pow(Math.abs(value), 1 / degree);
        if (value < 0) {
            // Only a positive odd whole degree takes a negative value: the root of -8 with degree
            // 3 gives -2. Any other degree is a Math error.
            if (degree % 2 != 1) {
                throw new IllegalStateException("Math error");
            }
            ketQua = -ketQua;
        }
        return so(ketQua);
    }

    public static String CalculCan(String value, String degree) {
        return CalculCan(getDouble(value), getDouble(degree));
    }

    public static BigDecimal calCulgiaithua(String value) {
        // The value must be whole and from 0 to 3000. 0! and 1! give 1 from the empty loop.
        if (!UtilsNew.isNguyen(value) || getDouble(value) < 0 || getDouble(value) > 3000) {
            throw new IllegalStateException("Math error");
        }
        BigDecimal ketQua = BigDecimal.ONE;
        for (int i = 2; i <= getDouble(value); i++) {
            ketQua = ketQua.multiply(BigDecimal.valueOf(i));
        }
        return ketQua;
    }

    /**
     * The integer part, toward zero.
     */
    public static String calculaInt(String value) {
        return UtilsNew.getBigDec(value).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /**
     * The largest whole number not above the value.
     */
    public static String calculaIntG(String value) {
        return UtilsNew.getBigDec(value).setScale(0, RoundingMode.FLOOR).toPlainString();
    }

    /**
     * A random whole number from a to b, from the text "a,b".
     */
    public static String calculaRanInt(String args) {
        BigInteger[] ab = getNguyen(args);
        long a = ab[0].longValue();
        long b = ab[1].longValue();
        if (a > b) {
            throw new IllegalStateException("Math error");
        }
        // nextDouble is in [0, 1), so the offset runs from 0 to b − a. With a = 1 and b = 6 the
        // results are 1 to 6, both ends included.
        return String.valueOf(a + (long) (random.nextDouble() * (b - a + 1)));
    }

    public static String calculatePhanTram(String value) {
        return UtilsNew.getBigDec(value).divide(BigDecimal.valueOf(100), MathContext.DECIMAL128).toPlainString();
    }

    /**
     * The greatest common divisor of the whole numbers in "a,b".
     */
    public static String calculateGCD(String args) {
        BigInteger[] ab = getNguyen(args);
        return ab[0].gcd(ab[1]).toString();
    }

    /**
     * The least common multiple of the whole numbers in "a,b".
     */
    public static String calculateLCM(String args) {
        BigInteger[] ab = getNguyen(args);
        BigInteger gcd = ab[0].gcd(ab[1]);
        // gcd is 0 only when both numbers are 0, and that case gives "0". If only one is 0, the
        // product is 0 anyway.
        return gcd.signum() == 0 ? "0" : ab[0].multiply(ab[1]).abs().divide(gcd).toString();
    }

    /**
     * The two evaluated whole numbers of "a,b".
     */
    private static BigInteger[] getNguyen(String args) {
        String[] ab = getHaiSo(args);
        if (!UtilsNew.isNguyen(ab[0]) || !UtilsNew.isNguyen(ab[1])) {
            throw new IllegalStateException("Math error");
        }
        return new BigInteger[]{new BigDecimal(ab[0]).toBigIntegerExact(), new BigDecimal(ab[1]).toBigIntegerExact()};
    }

    /**
     * The two evaluated parts of "a,b", split at the comma outside brackets.
     */
    private static String[] getHaiSo(String args) {
        int doSau = 0;
        // A comma inside a nested bracket belongs to that bracket. Only the first comma at depth 0
        // splits the text, and anything after it stays in the second part.
        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);
            if (UtilsNew.isCharNgoac(c) || UtilsNew.isCharLeft(c)) {
                doSau++;
            } else if (c == ')' || UtilsNew.isCharRight(c)) {
                doSau--;
            } else if (c == ',' && doSau == 0) {
                return new String[]{tinhDayDu(args.substring(0, i)), tinhDayDu(args.substring(i + 1))};
            }
        }
        throw new IllegalStateException("Syntax error");
    }

    /**
     * Pol(x,y): the distance r, or with second the angle θ.
     */
    public static String calculatePol(String args, boolean second) {
        String[] xy = getHaiSo(args);
        double x = getDouble(xy[0]);
        double y = getDouble(xy[1]);
        // atan2 gives the angle in (−π, π], which is then turned into the current unit.
        return so(second ? fromRad(Math.atan2(y, x)) : lamTron(Math.hypot(x, y)));
    }

    /**
     * Rec(r,θ): the x, or with second the y.
     */
    public static String calculateRec(String args, boolean second) {
        String[] rt = getHaiSo(args);
        double r = getDouble(rt[0]);
        double goc = toRad(rt[1]);
        return so(lamTron(second ? r * Math.sin(goc) : r * Math.cos(goc)));
    }

    /**
     * A value given in degrees, in the current angle unit.
     */
    public static String calculateDrgDo(String value) {
        return isDeg() ? value : so(Math.toRadians(getDouble(value)));
    }

    /**
     * A value given in radians, in the current angle unit.
     */
    public static String calculateDrgRad(String value) {
        return isDeg() ? so(lamTron(Math.toDegrees(getDouble(value)))) : value;
    }

    /**
     * A value given in grads, in the current angle unit.
     */
    public static String calculateDrgGrad(String value) {
        // 1 grad is 0.9° or π/200 rad, so 100 grad gives 90 or π/2.
        return so(isDeg() ? getDouble(value) * 0.9 : getDouble(value) * Math.PI / 200);
    }

    /**
     * d°m°s° as decimal degrees; empty minutes or seconds count as 0.
     */
    public static String convertDegreesToDecimal(String degrees, String minutes, String seconds) {
        BigDecimal d = UtilsNew.getBigDec(degrees);
        BigDecimal phan = (UtilsNew.isEmpty(minutes) ? BigDecimal.ZERO : UtilsNew.getBigDec(minutes).divide(BigDecimal.valueOf(60), MathContext.DECIMAL128))
                .add(UtilsNew.isEmpty(seconds) ? BigDecimal.ZERO : UtilsNew.getBigDec(seconds).divide(BigDecimal.valueOf(3600), MathContext.DECIMAL128));
        // Minutes and seconds follow the sign of the degrees: -12°30° gives -12.5.
        return fixResult((d.signum() < 0 ? d.subtract(phan) : d.add(phan)).toPlainString());
    }

    /**
     * The mixed number whole num/den; the sign of whole is the sign of the whole value.
     */
    public static BigDecimal calculPhanso(String whole, String num, String den) {
        BigDecimal w = UtilsNew.getBigDec(whole);
        BigDecimal phan = UtilsNew.getBigDec(num).divide(UtilsNew.getBigDec(den), MathContext.DECIMAL128);
        // -2 with 1/2 gives -2.5, not -1.5.
        return w.signum() < 0 ? w.subtract(phan) : w.add(phan);
    }

    /**
     * nCr for whole 0 <= k <= n.
     */
    public static BigDecimal tinhToHop(double n, double k) {
        // k! divides nPr exactly, so divide needs no MathContext here. 5C2 = 20/2 = 10.
        return tinhChinhHop(n, k).divide(calCulgiaithua(String.valueOf((long) k)));
    }

    /**
     * nPr for whole 0 <= k <= n.
     */
    public static BigDecimal tinhChinhHop(double n, double k) {
        if (!UtilsNew.isNguyen(n) || !UtilsNew.isNguyen(k) || k < 0 || k > n) {
            throw new IllegalStateException("Math error");
        }
        BigDecimal ketQua = BigDecimal.ONE;
        // The factors are n, n−1, …, n−k+1: 5P2 = 5×4 = 20. k = 0 gives 1.
        for (long i = 0; i < k; i++) {
            ketQua = ketQua.multiply(BigDecimal.valueOf((long) n - i));
        }
        return ketQua;
    }

    // ----------------------------------------------------------------------------------------
    // Reading and rewriting the text

    /**
     * Hides the sign inside a number's exponent, as in "1E-7", so that + and - scanners pass over
     * it; the text keeps its length. removeZ restores it.
     */
    public static String addZ(String s) {
        StringBuilder sb = new StringBuilder(s);
        // The E needs a digit or point before it and a digit after its sign. "1E-7" becomes
        // "1EZ7", and a + becomes Y.
        for (int i = 1; i + 2 < sb.length(); i++) {
            char truoc = sb.charAt(i - 1);
            char dau = sb.charAt(i + 1);
            if (sb.charAt(i) == 'E' && (UtilsNew.isNumber(truoc) || truoc == '.') && (dau == '-' || dau == '+')
                    && UtilsNew.isNumber(sb.charAt(i + 2))) {
                sb.setCharAt(i + 1, dau == '-' ? 'Z' : 'Y');
            }
        }
        return sb.toString();
    }

    public static String removeZ(String s) {
        return s.replace("EZ", "E-").replace("EY", "E+");
    }

    /**
     * Folds repeated signs: ++ and -- give +, +- and -+ give -.
     */
    public static String fixDauLap(String s) {
        while (s.contains("++") || s.contains("+-") || s.contains("-+") || s.contains("--")) {
            // One pass can leave a new pair, so it repeats: "---" gives "+-", and then "-".
            s = s.replace("++", "+").replace("+-", "-").replace("-+", "-").replace("--", "+");
        }
        return s;
    }

    public static String xoaCach(String s) {
        return s.replace(" ", "");
    }

    public static String xoaNhay(String s) {
        return s.replace("|", "");
    }

    public static String xoaNgoacTrai(String s) {
        return s.replaceFirst("\\(", "");
    }

    public static String xoaNgoacPhai(String s) {
        return s.replaceFirst("\\)", "");
    }

    /**
     * "×" when the character at i is a digit or a constant, which would fuse with a value spliced
     * beside it; brackets, markers and operators at i need none.
     */
    public static String addNhan(String s, int i) {
        if (i < 0 || i >= s.length()) {
            return "";
        }
        char c = s.charAt(i);
        return UtilsNew.isNumber(c) || ".πℯX".indexOf(c) != -1 ? "×" : "";
    }

    /**
     * Whether a value can end with c.
     */
    private static boolean isCuoiSo(char c) {
        // s ends "Ans".
        return UtilsNew.isNumber(c) || ".)πℯX!%s".indexOf(c) != -1 || UtilsNew.isCharRight(c);
    }

    /**
     * Whether a value can start with c, other than with a digit.
     */
    private static boolean isDauSo(char c) {
        // A starts "Ans". ⪵ is left out, so no × goes before a power marker, whose base stands to
        // its left.
        return (UtilsNew.isCharNgoac(c) || UtilsNew.isCharLeft(c) || "πℯXA⇭".indexOf(c) != -1) && c != '⪵';
    }

    /**
     * The argument of the function closed by ")" whose text starts at i.
     */
    public static String getSin(String s, int i) {
        return s.substring(i, Utils4.getValuesNgoacTronTien(i, s));
    }

    /**
     * The index just past the ")" that follows the argument whose last character is at j (past
     * the text's end when the ")" is missing: callers clip it).
     */
    public static int getEnd(String s, int j) {
        return j + 2;
    }

    /**
     * The value inside |x| whose text starts at i.
     */
    public static String getAbs(String s, int i) {
        return s.substring(i, Utils4.getEndLToR(s, i));
    }

    private static boolean isToanTu(char c) {
        return "+-×÷⋇CP()_,".indexOf(c) != -1;
    }

    /**
     * Start of the operand left of the operator at pos; a sign at the start of the text or right
     * after another operator belongs to the operand.
     */
    public static int getTraiNhan(String s, int pos) {
        int i = pos - 1;
        while (i >= 0 && !isToanTu(s.charAt(i))) {
            i--;
        }
        // In "2×-3×4", the second × takes "-3", because that minus follows an operator. In
        // "5-3×4", the × takes only "3", and the minus stays a subtraction.
        if (i >= 0 && (s.charAt(i) == '-' || s.charAt(i) == '+') && (i == 0 || isToanTu(s.charAt(i - 1)))) {
            return i;
        }
        return i + 1;
    }

    /**
     * End of the operand right of the operator at pos; a sign right after the operator belongs to
     * the operand.
     */
    public static int getPhaiNhan(String s, int pos) {
        int i = pos + 1;
        // Only one sign is taken, as in "3×-2". Repeated signs are folded before this runs.
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        while (i < s.length() && !isToanTu(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The entry of list that stands leftmost in s, or "" when none does; on a tie the earlier
     * entry wins.
     */
    public static String getTraiNhatCap1(String s, String[] list) {
        String result = "";
        int posNear = s.length();
        for (String src : list) {
            int pos = s.indexOf(src);
            // The comparison is strict, so on a tie the earlier entry keeps the place.
            if (pos != -1 && pos < posNear) {
                posNear = pos;
                result = src;
            }
        }
        return result;
    }

    /**
     * Puts in the × that typing leaves out, as in "2(", ")(", "2π" or "3⇟". An exponent marker
     * followed by something that is not a number shows as "⧂×".
     */
    public static String fixValues(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i > 0) {
                char truoc = s.charAt(i - 1);
                boolean isSo = UtilsNew.isNumber(c) || c == '.';
                boolean truocSo = UtilsNew.isNumber(truoc) || truoc == '.';
                // A digit after a digit joins the number. A digit after ")" or π, or a value start
                // after a value end, gets a ×: "2π" becomes "2×π".
                if (isCuoiSo(truoc) && (isDauSo(c) || isSo && !truocSo)) {
                    sb.append('×');
                }
                // After the exponent marker only a number or a sign may follow. Anything else gets
                // a ×, which chuanHoa then rejects.
                if (truoc == '⧂' && !isSo && c != '-' && c != '+') {
                    sb.append('×');
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Closes the brackets left open at the end.
     */
    public static String fixValues2(String s) {
        int mo = 0;
        for (int i = 0; i < s.length(); i++) {
            if (UtilsNew.isCharNgoac(s.charAt(i))) {
                mo++;
            } else if (s.charAt(i) == ')') {
                mo--;
            }
        }
        StringBuilder sb = new StringBuilder(s);
        // A negative count, from extra ")", appends nothing.
        for (; mo > 0; mo--) {
            sb.append(')');
        }
        return sb.toString();
    }

    public static double getDouble(String s) {
        return UtilsNew.getBigDec(s).doubleValue();
    }

    public static boolean isZero(String s) {
        return isZero(UtilsNew.getBigDec(s));
    }

    public static boolean isZero(BigDecimal b) {
        return b.signum() == 0;
    }

    /**
     * The integer part, toward zero.
     */
    public static long getIntOf(BigDecimal b) {
        return b.longValue();
    }

    /**
     * Rounds a number text to 15 significant digits and drops trailing zeros, so 0.1+0.2 shows
     * 0.3.
     */
    public static String fixResult(String s) {
        BigDecimal b = UtilsNew.getBigDec(s).round(new MathContext(15));
        // Zero returns "0" directly, whatever its scale. Otherwise "0.30000000000000004" becomes
        // 0.3.
        return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
    }

    public static float getMaxBa(float... values) {
        // Needs at least one value; an empty call fails on values[0].
        float max = values[0];
        for (float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    public static void LOG(String s) {
        Log.d("Caculate", s);
    }

    /**
     * The screen width in pixels.
     */
    public static int width() {
        return AppController.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of one line of digits in the paint's size.
     */
    public static float measurChar(Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds("8", 0, 1, rect);
        return rect.height();
    }
}
