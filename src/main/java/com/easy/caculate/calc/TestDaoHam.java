/*
 * Takes a calculator expression in the variable X and produces its derivative as text. getDaoHam
 * normalises the input string, then tinhDaoHam rewrites it in fixed passes: functions and
 * brackets, then powers, roots and postfix markers, then mixed numbers and fractions, then the C
 * and P operators. A construct whose operands hold neither X nor a key is evaluated to a number;
 * one that holds X is either rejected with IllegalStateException or cut out, stored in listDaoHam
 * and replaced by a key made of a marker character and the counter id. tinhCap6 then zeroes
 * constant terms, turns each remaining product or quotient into product-rule or quotient-rule
 * text, and expands the keys back. The *_2 methods supply the derivative text for each stored
 * construct by calling tinhDaoHam recursively, and every stage shares the counter, the key map and
 * the choPhepLog flag of one instance.
 */
package com.easy.caculate.calc;

import com.easy.caculate.AppController;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils3;
import com.easy.caculate.Utils4;
import com.easy.caculate.UtilsNew;
import com.easy.caculate.model.HeSo;
import com.easy.caculate.model.ModelGet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance keeps id and listDaoHam across calls, so keys from earlier getDaoHam calls stay in
 * the map. The methods read and write these fields and choPhepLog without synchronization.
 */
public class TestDaoHam {
    /**
     * Markers handled by tinhCap1, dispatched in tinhToanCap1, ending with a plain opening
     * bracket. getTraiNhatCap1 picks whichever occurs leftmost, and since every entry is a single
     * character no two can match at the same index, so their order here does not change the
     * result.
     */
    private final static String[] cap1 = {"\u21df", "\u21e1", "\u21e3", "\u21e0", "\u21e2", "\u21e4", "\u21a1", "\u21a4", "\u21a2", "\u21a5", "\u21a3", "\u21a6", "\u21e5", "\u21e6", "\u21e8",
            "\u2aaa", "\u2aac", "\u2ab9", "\u2a79", "\u2acf", "\u2ad0", "\u21ef", "\u21f0", "\u21ed", "\u21ee", "\u294e", "\u2950", "\u2923", "("};

    /**
     * Suffix counter for every key stored in listDaoHam; each stash increments it first, so the
     * first key ends in 1. Both key prefixes draw from it and it is never reset, so numbering
     * continues through recursive tinhDaoHam calls and later getDaoHam calls on the same instance.
     */
    private int id;
    /**
     * Power, root, factorial, angle and percent markers handled by tinhCap2, one at a time and
     * leftmost first, through tinhToanCap2.
     */
    private final String[] cap2 = {"\u2ab5", "!", "°", "⊘", "\u2ab7", "⦽", "⦼", "\u2ab1", "\u2ab3", "%"};
    /**
     * Infix operators handled in the last evaluation pass; tinhToanCap5 sends C to toHop and P to
     * chinhHop.
     */
    private final String[] cap5 = {"C", "P"};
    /**
     * Set from xlog at the start of each getDaoHam call and read by tinhSinh, tinhCosh, tinhTanh,
     * tinhLog10, tinhLn and tinhLogN: when false, any of these whose argument holds X or a key
     * throws IllegalStateException instead of stashing it.
     */
    private boolean choPhepLog = false;
    private final HashMap<String, String> listDaoHam = new HashMap<>();

    /**
     * Entry point: stores xlog in choPhepLog, normalises str by making multiplication before X
     * explicit, turning named functions into markers and removing spaces and doubled signs, then
     * returns what tinhDaoHam makes of it. Input the passes reject ends in IllegalStateException.
     */
    public String getDaoHam(String str, boolean xlog) {
        choPhepLog = xlog;
        String exp2 = str;
        // Before each X a × is inserted after a digit, ')' or isCharRight character, a 1× after +
        // or -, and a leading 1× when X is at index 0. The loop runs over the lengthened string;
        // the shifted X is met again with × on its left and left alone. Example: "2X+X" becomes
        // "2×X+X", then "2×X+1×X". The 1× prefixes give every X-term a product for tinhCap6 to
        // differentiate.
        for (int i = 0; i < exp2.length(); i++) {
            char char_Text = exp2.charAt(i);
            if (char_Text == 'X') {
                if (i > 0) {
                    char left = exp2.charAt(i - 1);
                    if (UtilsNew.isNumber(left) || left == ')' || UtilsNew.isCharRight(left)) {
                        exp2 = exp2.substring(0, i) + "×" + exp2.substring(i);
                    } else if (left == '+' || left == '-') {
                        exp2 = exp2.substring(0, i) + "1×" + exp2.substring(i);

                    }
                } else {
                    exp2 = "1×" + exp2;
                }
            }
        }

        // Each named function with its opening bracket becomes one marker character from cap1, so
        // tinhToanCap1 later routes it to tinhGCD, tinhLCM, tinhPol2 or tinhRec2. replaceAll takes
        // a regular expression, hence the escaped bracket.
        while (exp2.contains("GCD(")) {
            exp2 = exp2.replaceAll("GCD\\(", "\u2acf");
        }
        while (exp2.contains("LCM(")) {
            exp2 = exp2.replaceAll("LCM\\(", "\u2ad0");
        }
        while (exp2.contains("Pol(")) {
            exp2 = exp2.replaceAll("Pol\\(", "\u294e");
        }
        while (exp2.contains("Rec(")) {
            exp2 = exp2.replaceAll("Rec\\(", "\u2950");
        }
        exp2 = Utils.tinhBien(exp2);
        if (exp2.contains("|")) {
            exp2 = Utils.xoaNhay(exp2);
        }
        // xoaCach is repeated until no space is left so that sign pairs split by spaces become
        // adjacent for the collapse loops below. Each collapse loop repeats because one replace
        // pass can leave a new pair, as "+++" gives "++".
        while (exp2.contains(" ")) {
            exp2 = Utils.xoaCach(exp2);
        }

        while (exp2.contains("++")) exp2 = exp2.replace("++", "+");
        while (exp2.contains("+-")) exp2 = exp2.replace("+-", "-");
        while (exp2.contains("-+")) exp2 = exp2.replace("-+", "-");
        while (exp2.contains("××")) exp2 = exp2.replace("××", "×");

        // Before fixValues, "÷R" becomes the single marker ⋇, which getTinhNhanChia treats as a
        // division whose quotient is cut down by Utils.getIntOf, and a double minus becomes a
        // plus.
        String exp3 = Utils.fixValues(exp2.replaceAll("÷R", "⋇").replaceAll("--", "+"));
        exp3 = Utils.fixValues2(exp3);
        // ⧂ or E directly followed by × is rejected with IllegalStateException; any other ⧂ is
        // turned into E.
        if (exp3.contains("⧂×") || exp3.contains("E×"))
            throw new IllegalStateException("Error Exp");
        if (exp3.contains("⧂"))
            exp3 = exp3.replaceAll("⧂", "E");

        String exp4 = exp3;
        while (exp4.contains("%")) {
            exp4 = tinhPhanTram(exp4);
        }
        while (exp4.contains("|"))
            exp4 = Utils.xoaNhay(exp4);
        while (exp4.contains("π"))
            exp4 = Utils.tinhPi(exp4);
        return tinhDaoHam(exp3);
    }

    private String tinhDaoHam(String exp4) {
        if (!(exp4.contains("X") || exp4.contains("\u29eb"))) {
            return "0";
        }

        // Utils.removeZ and Utils.fixDauLap run before the comparison below, so input that
        // normalises to exactly "X" takes the short path.
        exp4 = Utils.fixDauLap(Utils.removeZ(exp4));

        if (exp4.equals("X"))
            return "1";

        // tinhCap1 runs first so that later passes see functions and brackets only as numbers or
        // keys; tinhCap2 then handles powers, roots and postfix markers, tinhCap3 mixed numbers
        // and fractions, and tinhCap5 the C and P operators.
        String exp6 = tinhCap1(exp4);
        exp6 = tinhCap2(exp6);
        exp6 = tinhCap3(exp6);
        exp6 = tinhCap5(exp6);
        if (exp6.contains("\u29ba"))
            exp6 = exp6.replaceAll("\u29ba", "-");

        exp6 = Utils.fixDauLap(exp6);

        String exp7 = tinhCap6(exp6); //đến đây đã tính xong đạo hàm
        return exp7;
    }

    private String tinhCap6(String exp6) {
        String ketQua = "";
        String exp7 = daoHamLe(exp6);
        // A key stands where a whole function or bracket was, so a key at the start of a term or
        // after a sign still lacks a factor; the inserted 1× gives getTinhNhanChia a product to
        // stash.
        for (int i = 0; i < exp7.length(); i++) {
            char charpassX = exp7.charAt(i);
            if (charpassX == '\u29eb' || charpassX == 'X') {
                if (i == 0) {
                    exp7 = "1×" + exp7;
                } else {
                    char charLeft = exp7.charAt(i - 1);
                    if (UtilsNew.isNumber(charLeft) || UtilsNew.isCharRight(charLeft) || charLeft == ')') {
                        exp7 = exp7.substring(0, i) + "×" + exp7.substring(i);
                    } else if (charLeft == '+' || charLeft == '-') {
                        exp7 = exp7.substring(0, i) + "1×" + exp7.substring(i);
                    }
                }
            }
        }
        while (exp7.contains("×") || exp7.contains(":") || exp7.contains("÷") || exp7.contains("⋇"))
            exp7 = getTinhNhanChia(exp7);
        ketQua = exp7;

        while (ketQua.contains("\u2294"))
            ketQua = getTinhNhanChia_2(replaceM(ketQua));

        while (ketQua.contains("\u29eb")) {
            ketQua = replaceN(ketQua);
            while (ketQua.contains("\u2294"))
                ketQua = replaceM(ketQua);
        }
        return ketQua;
    }

    /**
     * Same leftmost-first loop as tinhCap1, over cap5; each step rewrites the leftmost C or P, and
     * the empty string from getTraiNhatCap1 ends the loop.
     */
    private String tinhCap5(String exp6) {
        String log = getTraiNhatCap1(exp6, cap5);
        while (!log.isEmpty()) {
            exp6 = tinhToanCap5(exp6, log);
            log = getTraiNhatCap1(exp6, cap5);
        }

        return exp6;
    }

    /**
     * log always comes from cap5, so one of the two branches is taken and the final return only
     * covers any other string.
     */
    private String tinhToanCap5(String exp6, String log) {
        if (log.equals("C")) {
            return toHop(exp6);
        } else if (log.equals("P")) {
            return chinhHop(exp6);
        }
        return exp6;
    }

    private String tinhCap3(String exp6) {
        while (exp6.contains("\u2abb")) {
            exp6 = tinhHonSo(exp6);
        }
        while (exp6.contains("<")) {
            exp6 = tinhPhanSo(exp6);
        }
        return exp6;
    }

    /**
     * Processes the cap2 markers leftmost first, one per step, until none remains.
     */
    private String tinhCap2(String exp6) {
        String log = getTraiNhatCap1(exp6, cap2);
        while (!log.isEmpty()) {
            exp6 = tinhToanCap2(exp6, log);
            log = getTraiNhatCap1(exp6, cap2);
        }

        return exp6;
    }

    /**
     * Routes one cap2 marker to its handler; each handler rewrites the first occurrence of its
     * marker, which is the leftmost cap2 marker getTraiNhatCap1 found.
     */
    private String tinhToanCap2(String exp6, String log) {
        if (log.equals("\u2ab5")) {
            exp6 = tinhMu(exp6);
        } else if (log.equals("!")) {
            exp6 = tinhGiaiThua(exp6);
        } else if (log.equals("°")) {
            exp6 = tinhDo(exp6);
        } else if (log.equals("⦽")) {
            exp6 = tinhDrgRad(exp6);
        } else if (log.equals("⊘")) {
            exp6 = tinhDrgDo(exp6);
        } else if (log.equals("⦼")) {
            exp6 = tinhDrgGrad(exp6);
        } else if (log.equals("\u2ab1")) {
            exp6 = tinhCan2(exp6);
        } else if (log.equals("\u2ab3")) {
            exp6 = tinhCanN(exp6);
        } else if (log.equals("%")) {
            exp6 = tinhPhanTram(exp6);
        } else if (log.equals("\u2ab7")) {
            exp6 = tinhEmu(exp6);
        }
        return exp6;
    }

    /**
     * Because '(' is in cap1, a bracket that starts left of a function marker is handled first and
     * carries that marker inside its content, whether the content is evaluated or stashed.
     */
    private String tinhCap1(String exp4) {
        String log = getTraiNhatCap1(exp4, cap1);
        while (!log.isEmpty()) {
            exp4 = tinhToanCap1(exp4, log);
            log = getTraiNhatCap1(exp4, cap1);
        }
        return exp4;
    }

    /**
     * Routes one cap1 marker to its handler; every handler rewrites only the first occurrence of
     * its marker, and the random-number marker goes straight to Utils.tinhRan without an X check.
     */
    private String tinhToanCap1(String exp4, String log) {
        if (log.equals("\u21df")) {
            exp4 = tinhSin(exp4);
        } else if (log.equals("\u21e1")) {
            exp4 = tinhCos(exp4);
        } else if (log.equals("\u21e3")) {
            exp4 = tinhTan(exp4);
        } else if (log.equals("\u21e0")) {
            exp4 = tinhSinTru(exp4);
        } else if (log.equals("\u21e2")) {
            exp4 = tinhCosTru(exp4);
        } else if (log.equals("\u21e4")) {
            exp4 = tinhTanTru(exp4);
        } else if (log.equals("\u21a1")) {
            exp4 = tinhSinh(exp4);
        } else if (log.equals("\u21a4")) {
            exp4 = tinhSinhTru(exp4);
        } else if (log.equals("\u21a2")) {
            exp4 = tinhCosh(exp4);
        } else if (log.equals("\u21a5")) {
            exp4 = tinhCoshTru(exp4);
        } else if (log.equals("\u21a3")) {
            exp4 = tinhTanh(exp4);
        } else if (log.equals("\u21a6")) {
            exp4 = tinhTanhTru(exp4);
        } else if (log.equals("\u21e5")) {
            exp4 = tinhLog10(exp4);
        } else if (log.equals("\u21e8")) {
            exp4 = tinhLogN(exp4);
        } else if (log.equals("\u21e6")) {
            exp4 = tinhLn(exp4);
        } else if (log.equals("\u2aaa")) {
            // These four markers are rejected outright: reaching any of them ends the computation
            // with IllegalStateException, whatever their arguments.
            throw new IllegalStateException("Dao ham khong dc chua tong day");
        } else if (log.equals("\u2aac")) {
            throw new IllegalStateException("Dao ham khong dc chua tich day");
        } else if (log.equals("\u2ab9")) {
            throw new IllegalStateException("Dao ham khong dc chua tong day");
        } else if (log.equals("\u2a79")) {
            throw new IllegalStateException("Dao ham khong dc chua tong day");
        } else if (log.equals("\u2acf")) {
            exp4 = tinhGCD(exp4);
        } else if (log.equals("\u2ad0")) {
            exp4 = tinhLCM(exp4);
        } else if (log.equals("\u21ef")) {
            exp4 = tinhInt(exp4);
        } else if (log.equals("\u21f0")) {
            exp4 = tinhIntG(exp4);
        } else if (log.equals("\u21ed")) {
            exp4 = Utils.tinhRan(exp4);
        } else if (log.equals("\u21ee")) {
            exp4 = tinhRanInt(exp4);
        } else if (log.equals("\u294e")) {
            exp4 = tinhPol2(exp4);
        } else if (log.equals("\u2950")) {
            exp4 = tinhRec2(exp4);
        } else if (log.equals("\u2923")) {
            exp4 = tinhAbs(exp4);
        } else if (log.equals("(")) {
            exp4 = tinhNgoacNew(exp4);
        }
        return exp4;
    }


    private static String getTraiNhatCap1(String exp, String[] log) {
        int traiNhat = exp.length();
        String si = "";
        for (String t : log) {
            int temp = getIndexOf(exp, t);
            if (temp != -1 && temp < traiNhat) {
                traiNhat = temp;
                si = t;
            }
        }

        return si;
    }

    private static int getIndexOf(String exp, String t) {
        return exp.indexOf(t);
    }

    private String daoHamLe(String exp6) {
        int length = exp6.length();
        String exp7 = Utils.addZ(exp6);
        ArrayList<DaoHamLe> str_Le = new ArrayList<>();
        int k = 0;
        // Splits at every + or - from index 1 on, so a sign at index 0 stays in the first term;
        // each later term keeps its leading sign, and the last term is closed at the final index.
        // Inserting at the front gives right-to-left order.
        for (int l = 1; l < length; l++) {
            char charpass = exp7.charAt(l);
            if (charpass == '+' || charpass == '-') {
                str_Le.add(0, new DaoHamLe(exp7.substring(k, l), k, l));
                k = l;
            } else if (l == length - 1) {
                str_Le.add(0, new DaoHamLe(exp7.substring(k), k, length));
            }
        }
        // Going from the rightmost term means a replacement, which changes the string length,
        // never shifts the start and end of the terms still to be processed, since those lie to
        // its left.
        for (DaoHamLe daoHamX : str_Le) {
            String daoHamXI = daoHamX.getStr();
            int posStart = daoHamX.getStart();
            int posEnd = daoHamX.getEnd();
            //nếu ko phải là một số chứa căn hoặc chứa X thì chuyển thành 0
            if (!(daoHamXI.contains("\u29eb") || daoHamXI.contains("X"))) {
                // A signed term keeps its sign by moving posStart past it. Example, for a string
                // Utils.addZ leaves unchanged: "3+X-5" gives terms -5 at 3..5, +X at 1..3 and 3 at
                // 0..1; -5 becomes "3+X-0", +X is kept, and 3 gives "0+X-0".
                if (!(daoHamXI.startsWith("+") || daoHamXI.startsWith("-"))) {
                    if (daoHamXI.endsWith("+") || daoHamXI.endsWith("-")) {
                        exp7 = exp7.substring(0, posStart) + "0" + exp7.substring(posEnd + 1);
                    } else {
                        exp7 = exp7.substring(0, posStart) + "0" + exp7.substring(posEnd);
                    }
                } else {
                    posStart++;
                    exp7 = exp7.substring(0, posStart) + "0" + exp7.substring(posEnd);
                }
            }

        }
        return Utils.fixDauLap(Utils.removeZ(exp7));
    }

    /**
     * tinhTanTru, tinhCosTru and tinhSinTru take their argument with Utils.getSin and the call end
     * with Utils.getEnd, clamped to the string length. They accept only arguments free of X and
     * keys and throw IllegalStateException otherwise, since tinhHaveN has no derivative form for
     * these markers.
     */
    private String tinhTanTru(String exp4) {
        int vitri = exp4.indexOf("\u21e4");
        String sin = Utils.getSin(exp4, vitri + 1);
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("Can't slove sintru");

        // The argument is evaluated by Utils.tinh first, and the double result goes in through the
        // changeValues overload that takes a double.
        double valuesSaved = Utils.calculTanTru(Utils.tinh(sin));
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    private String tinhCosTru(String exp4) {
        int vitri = exp4.indexOf("\u21e2");
        String sin = Utils.getSin(exp4, vitri + 1);
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("Can't slove sintru");

        double valuesSaved = Utils.CalculCostru(Utils.tinh(sin));
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    private String tinhSinTru(String exp4) {
        int vitri = exp4.indexOf("\u21e0");
        String sin = Utils.getSin(exp4, vitri + 1);
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("Can't slove sintru");

        double valuesSaved = Utils.CalculSintru(Utils.tinh(sin));
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    private String tinhMu(String exp6) {
        int vitri = exp6.indexOf("\u2ab5");
        HeSo mu = Utils4.getMu(exp6, vitri);
        String base = mu.getHeso1();
        String mu2 = mu.getHeso2();
        int muStart = vitri + mu2.length() + 2;
        vitri = exp6.indexOf(mu.getHeso1() + "\u2ab5" + mu.getHeso2() + "\u2ab6");


        if (mu2.contains("X") || mu2.contains("\u29eb")) {
            if (base.contains("X") || base.contains("\u29eb")) {
                throw new IllegalStateException("Chua X o tren mu");

            } else {
                id++;
                listDaoHam.put("\u29eb" + id, base + "\u2ab5" + mu2 + "\u2ab6");
                return Utils3.changeValues(exp6, vitri, muStart, "\u29eb" + id);
            }
        }
        if (base.contains("X") || base.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, base + "\u2ab5" + mu2 + "\u2ab6");
            return Utils3.changeValues(exp6, vitri, muStart, "\u29eb" + id);
        } else {
            //phải tính mũ ở đây
            HeSo mu3 = Utils.tinh(mu);
            BigDecimal calculMu;
            // An exponent of " " or "" makes the base itself the value; the base is parsed as a
            // BigDecimal literal, so it must be a plain number here or the constructor throws
            // NumberFormatException.
            if (mu2.equals(" ") || mu2.length() < 1) {
                calculMu = new BigDecimal(base);
            } else {
                calculMu = Utils.calculMu(mu3.getHeso1(), mu3.getHeso2());
            }

            return Utils3.changeValues(exp6, vitri, muStart, calculMu.toString());
        }
    }

    /**
     * Evaluates the first factorial: Utils4.getTraiCap2 finds where the operand before ! starts,
     * the operand must be free of X and keys, and after Utils.removeZ the operand plus ! is
     * located again in the cleaned string so that span can be replaced by Utils.calCulgiaithua of
     * its value.
     */
    private String tinhGiaiThua(String exp6) {
        String exp8 = Utils.addZ(exp6);
        int vitri = exp8.indexOf("!");
        int traiNhat = Utils4.getTraiCap2(exp8, vitri);
        String number = exp8.substring(traiNhat, vitri);
        if (number.contains("X") || number.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String exp9 = Utils.removeZ(exp8);
        number = Utils.removeZ(number);
        int start = exp9.indexOf(number + "!");
        return Utils3.changeValues(exp9, start, vitri + 1, Utils.calCulgiaithua(Utils.tinh(number)).toString());
    }

    /**
     * Evaluates the first degree-mark group: the operand before the first ° is the first field,
     * and up to two more fields may follow, each closed by another °, giving the three values for
     * Utils.convertDegreesToDecimal. A field with X or a key, or one cut by an operator inside it,
     * raises IllegalStateException.
     */
    private String tinhDo(String exp6) {
        int traiNhat;
        int phaiNhat;
        String degrees;
        String phut;
        String giay;
        String exp8 = Utils.addZ(exp6);
        int vitri = exp8.indexOf("°");
        String exp9;
        traiNhat = Utils4.getTraiCap2(exp8, vitri);
        degrees = exp8.substring(traiNhat, vitri);
        vitri++;
        // Scans right of the first °: isCharLeft characters are skipped to their end with
        // Utils4.getEndLToR, an operator met right after a ° closes the group with the later
        // fields empty, and one met later throws. Example for a string Utils.addZ leaves
        // unchanged: "30°15°" gives degrees 30, phut 15, giay empty and a span ending at 6.
        if (exp8.length() > vitri) {
            timDo:
            while (true) {
                phaiNhat = exp8.length();
                for (int i = vitri; i < phaiNhat; i++) {
                    char charpass = exp8.charAt(i);
                    if (UtilsNew.isCharLeft(charpass)) {
                        i++;
                        i = Utils4.getEndLToR(exp8, i);
                    } else if (charpass == '+' || charpass == '-' || charpass == '÷' || charpass == '×' || charpass == 'P' || charpass == 'C' || charpass == '⋇' || charpass == '_' || UtilsNew.isCharRight(charpass)) {
                        if (i == vitri) {
                            phut = "";
                            giay = "";
                            break timDo;
                        }
                        throw new IllegalStateException("Loi tinh do");
                    } else if (charpass == '°') {
                        phut = exp8.substring(vitri, i);
                        vitri = i + 1;
                        // A third field is sought only when the second is non-empty and text
                        // remains after its °; otherwise giay stays empty.
                        if (!UtilsNew.isEmpty(phut) && vitri < exp8.length()) {
                            int congY = exp8.length();
                            for (int j = vitri; j < congY; j++) {
                                char charpass2 = exp8.charAt(j);
                                if (UtilsNew.isCharLeft(charpass2)) {
                                    j++;
                                    j = Utils4.getEndLToR(exp8, j);
                                } else if (charpass2 == '+' || charpass2 == '-' || charpass2 == '÷' || charpass2 == '×' || charpass2 == 'P' || charpass2 == 'C' || charpass2 == '⋇' || charpass2 == '_' || UtilsNew.isCharRight(charpass2)) {
                                    if (j == vitri) {
                                        break;
                                    }
                                    throw new IllegalStateException("Loi tinh do");
                                } else if (charpass2 == '°') {
                                    giay = exp8.substring(vitri, j);
                                    vitri = j + 1;
                                    break timDo;
                                } else if (j == congY - 1) {
                                    throw new IllegalStateException("Loi tinh do");
                                }
                            }
                        }
                        giay = "";
                        break timDo;
                    } else if (i == phaiNhat - 1) {
                        throw new IllegalStateException("Loi tinh do");
                    }
                }
            }
        } else {

            phut = "";
            giay = "";
        }
        exp9 = Utils.removeZ(exp8);
        degrees = Utils.removeZ(degrees);
        phut = Utils.removeZ(phut);
        giay = Utils.removeZ(giay);
        if (degrees.contains("X") || degrees.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        if (phut.contains("X") || phut.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        if (giay.contains("X") || giay.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");
        // All three fields are evaluated with Utils.tinh, and the span from the first field's
        // start to just past the last ° consumed is replaced.
        return Utils3.changeValues(exp9, traiNhat, vitri, Utils.convertDegreesToDecimal(Utils.tinh(degrees), Utils.tinh(phut), Utils.tinh(giay)));
    }

    /**
     * Evaluates the first C between two operands found by Utils4.getToHop, both free of X and
     * keys. The span starts at the first match of a+"C"+b and is len(a)+1+len(b) long, clamped to
     * the string; for "5C2" that is 0..3. Values go through Utils.tinh and Utils.getDouble into
     * Utils.tinhToHop.
     */
    private String toHop(String exp6) {
        HeSo heso = Utils4.getToHop(exp6);
        int vitri = exp6.indexOf(heso.getHeso1() + "C" + heso.getHeso2());
        int congY = vitri + heso.getHeso1().length() + heso.getHeso2().length() + 1;
        if (heso.getHeso1().contains("X") || heso.getHeso1().contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        if (heso.getHeso2().contains("X") || heso.getHeso2().contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        HeSo giaTri = Utils.tinh(heso);
        BigDecimal ketQua = Utils.tinhToHop(Utils.getDouble(giaTri.getHeso1()), Utils.getDouble(giaTri.getHeso2()));
        return Utils3.changeValues(exp6, vitri, congY > exp6.length() ? exp6.length() : congY, ketQua.toString());
    }

    /**
     * Same as toHop for the P operator, using Utils4.getChinhHop and Utils.tinhChinhHop.
     */
    private static String chinhHop(String exp6) {
        HeSo heSo = Utils4.getChinhHop(exp6);
        int vitri = exp6.indexOf(heSo.getHeso1() + "P" + heSo.getHeso2());
        int congY = vitri + heSo.getHeso1().length() + heSo.getHeso2().length() + 1;

        if (heSo.getHeso1().contains("X") || heSo.getHeso1().contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        if (heSo.getHeso2().contains("X") || heSo.getHeso2().contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        HeSo giaTri = Utils.tinh(heSo);
        BigDecimal ketQua = Utils.tinhChinhHop(Utils.getDouble(giaTri.getHeso1()), Utils.getDouble(giaTri.getHeso2()));
        return Utils3.changeValues(exp6, vitri, congY > exp6.length() ? exp6.length() : congY, ketQua.toString());
    }

    private String tinhEmu(String exp6) {
        int vitri = exp6.indexOf(10935);
        String emu = Utils4.getEmu(exp6, vitri + 1);
        int congY = vitri + emu.length() + 2;
        if (emu.contains("X") || emu.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u2ab7" + emu + "\u2ab8");
            return Utils3.changeValues(exp6, vitri, congY, "\u29eb" + id);
        }

        BigDecimal calculEmu = Utils.calculEmu(Utils.tinh(emu));
        return Utils3.changeValues(exp6, vitri, congY, calculEmu.toString());
    }

    /**
     * Converts the operand left of the postfix marker with Utils.calculateDrgRad; it must be free
     * of X and keys. The start is searched again as the first match of operand plus marker, and
     * the span ends just past the marker.
     */
    private String tinhDrgRad(String exp6) {
        int vitri = exp6.indexOf("\u29bd");
        int traiNhat = Utils4.getTraiCap2(exp6, vitri);
        String val = exp6.substring(traiNhat, vitri);
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String giaTri = Utils.tinh(val);
        traiNhat = exp6.indexOf(val + "\u29bd");
        return Utils3.changeValues(exp6, traiNhat, vitri + 1, Utils.calculateDrgRad(giaTri));
    }

    private String tinhDrgDo(String exp6) {
        int vitri = exp6.indexOf("\u2298");
        int traiNhat = Utils4.getTraiCap2(exp6, vitri);
        String val = exp6.substring(traiNhat, vitri);
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String giaTri = Utils.tinh(val);
        traiNhat = exp6.indexOf(val + "\u2298");
        return Utils3.changeValues(exp6, traiNhat, vitri + 1, Utils.calculateDrgDo(giaTri));
    }

    private String tinhDrgGrad(String exp6) {
        int vitri = exp6.indexOf("\u29bc");
        int traiNhat = Utils4.getTraiCap2(exp6, vitri);
        String val = exp6.substring(traiNhat, vitri);
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String giaTri = Utils.tinh(val);
        traiNhat = exp6.indexOf(val + "\u29bc");
        return Utils3.changeValues(exp6, traiNhat, vitri + 1, Utils.calculateDrgGrad(giaTri));
    }

    private String tinhCanN(String exp6) {
        int vitri = exp6.indexOf(10931);
        HeSo heSo = Utils4.getCanN(exp6, vitri + 1);
        String bac = heSo.getHeso1();
        String can = heSo.getHeso2();
        int valuesEnd = vitri + bac.length() + can.length() + 3;
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();

        if (bac.contains("X") || bac.contains("\u29eb"))
            throw new IllegalStateException("Can't slove");

        if (can.contains("X") || can.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u2ab3" + bac + "_" + can + "\u2ab4");
            return Utils3.changeValues(exp6, vitri, valuesEnd, "\u29eb" + id);
        }

        can = Utils.tinh(can);
        bac = Utils.tinh(bac);
        double canMu, bacDoub;
        bacDoub = Utils.getDouble(bac);
        canMu = Utils.getDouble(can);
        if (canMu <= 1000000000 && bacDoub <= 1000000000) {
            return Utils3.changeValues(exp6, vitri, valuesEnd, Utils.CalculCan(canMu, bacDoub));
        } else {
            throw new IllegalStateException("can too big");
        }
    }

    /**
     * Evaluates the operand left of the first % and replaces operand and % with
     * Utils.calculatePhanTram of its value; X or a key in the operand throws. Besides
     * tinhToanCap2, getDaoHam calls it in a loop.
     */
    private String tinhPhanTram(String exp6) {
        int vitri = exp6.indexOf("%");
        int traiNhat = Utils4.getTraiCap2(exp6, vitri);
        String num = exp6.substring(traiNhat, vitri);
        if (num.contains("X") || num.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        num = Utils.tinh(num);
        return Utils3.changeValues(exp6, traiNhat, vitri + 1, Utils.calculatePhanTram(num));
    }

    private String tinhLogN(String exp6) {
        int vitri = exp6.indexOf("\u21e8");
        HeSo heSo = Utils4.getLogN(exp6, vitri + 1);
        String baseLog = heSo.getHeso1();
        String number = heSo.getHeso2();

        if (baseLog.contains("X") || baseLog.contains("\u29eb"))
            throw new IllegalStateException("Log co so X");

        int valuesEnd = vitri + baseLog.length() + number.length() + 3;
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();
        if (number.contains("X") || number.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21e8" + baseLog + "_" + number + "\u2aae");
                return Utils3.changeValues(exp6, vitri, valuesEnd, "\u29eb" + id);
            } else {
                throw new IllegalStateException("Log co so X");
            }
        }
        return Utils3.changeValues(exp6, vitri, valuesEnd, Utils.calculLog(number, baseLog));
    }

    /**
     * The argument comes from Utils.getSin and the call end from Utils.getEnd, clamped to the
     * length. An argument with X or a key is stashed with a closing bracket added back only when
     * choPhepLog is set; otherwise it is evaluated and passed to Utils.calculLog with base "10".
     */
    private String tinhLog10(String exp6) {
        int vitri = exp6.indexOf("\u21e5");
        String number = Utils.getSin(exp6, vitri + 1);
        int valuesEnd = Utils.getEnd(exp6, vitri + number.length());
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();
        if (number.contains("X") || number.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21e5" + number + ")");
                return Utils3.changeValues(exp6, vitri, valuesEnd, "\u29eb" + id);
            } else
                throw new IllegalStateException("Log co so X");
        }

        number = Utils.tinh(number);
        return Utils3.changeValues(exp6, vitri, valuesEnd, Utils.calculLog(number, "10"));
    }

    /**
     * Same shape as tinhLog10, ending in Utils.calculLn of the evaluated argument.
     */
    private String tinhLn(String exp6) {
        int vitri = exp6.indexOf("\u21e6");
        String number = Utils.getSin(exp6, vitri + 1);
        int valuesEnd = Utils.getEnd(exp6, vitri + number.length());
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();
        if (number.contains("X") || number.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21e6" + number + ")");
                return Utils3.changeValues(exp6, vitri, valuesEnd, "\u29eb" + id);
            } else
                throw new IllegalStateException("Log co so X");
        }
        number = Utils.tinh(number);
        return Utils3.changeValues(exp6, vitri, valuesEnd, Utils.calculLn(number));
    }

    /**
     * tinhGCD, tinhLCM, tinhInt, tinhIntG, tinhRanInt, tinhPol2 and tinhRec2 share one shape: find
     * the marker, take the argument with Utils.getSin and the call end with Utils.getEnd, throw
     * IllegalStateException on X or a key, and splice in the value. tinhGCD and tinhLCM hand the
     * raw argument text to Utils rather than a Utils.tinh value.
     */
    private String tinhGCD(String exp6) {
        int vitri = exp6.indexOf("\u2acf");
        String str_GCD = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + str_GCD.length());
        if (str_GCD.contains("X") || str_GCD.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculateGCD(str_GCD);
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, valuesSaved);
    }

    private String tinhLCM(String exp6) {
        int vitri = exp6.indexOf("\u2ad0");
        String lcm = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + lcm.length());
        if (lcm.contains("X") || lcm.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculateLCM(lcm);
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, valuesSaved);
    }

    /**
     * tinhInt and tinhIntG evaluate the argument with Utils.tinh before Utils computes the result;
     * tinhRanInt passes the raw text.
     */
    private String tinhInt(String exp6) {
        int vitri = exp6.indexOf("\u21ef");
        String val = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + val.length());
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculaInt(Utils.tinh(val));
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, valuesSaved);
    }

    private String tinhIntG(String exp6) {
        int vitri = exp6.indexOf("\u21f0");
        String val = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + val.length());
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculaIntG(Utils.tinh(val));
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, valuesSaved);
    }

    private String tinhRanInt(String exp6) {
        int vitri = exp6.indexOf("\u21ee");
        String val = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + val.length());
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculaRanInt(val);
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, valuesSaved);
    }

    /**
     * tinhPol2 and tinhRec2 clamp the end before the X check and call Utils with false as the
     * second argument.
     */
    private String tinhPol2(String exp6) {
        int vitri = exp6.indexOf("\u294e");
        String val = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + val.length());
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();
        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculatePol(val, false);
        return Utils3.changeValues(exp6, vitri, valuesEnd, valuesSaved);
    }

    private String tinhRec2(String exp6) {
        int vitri = exp6.indexOf("\u2950");
        String val = Utils.getSin(exp6, vitri + 1);

        int valuesEnd = Utils.getEnd(exp6, vitri + val.length());
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();

        if (val.contains("X") || val.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        String valuesSaved = Utils.calculateRec(val, false);
        return Utils3.changeValues(exp6, vitri, valuesEnd, valuesSaved);
    }

    /**
     * The argument from Utils.getAbs sits between the marker and one closing character, hence
     * length + 2. Its value is parsed in MathContext.DECIMAL128, 34 significant digits, and made
     * non-negative with abs.
     */
    private String tinhAbs(String exp6) {
        int vitri = exp6.indexOf("\u2923");
        String abs = Utils.getAbs(exp6, vitri + 1);
        if (abs.contains("X") || abs.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        int valuesEnd = vitri + abs.length() + 2;
        BigDecimal calculAbs = new BigDecimal(Utils.tinh(abs), MathContext.DECIMAL128).abs();
        return Utils3.changeValues(exp6, vitri, valuesEnd > exp6.length() ? exp6.length() : valuesEnd, calculAbs.toString());
    }

    /**
     * An argument with X or a key is stashed, with a closing bracket added back, only when
     * choPhepLog is set, and throws otherwise; an X-free argument is evaluated and replaced by
     * Utils.CalculSinh of it.
     */
    private String tinhSinh(String exp4) {
        int vitri = exp4.indexOf("\u21a1");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (valuesEnd > exp4.length()) valuesEnd = exp4.length();
        if (sin.contains("X") || sin.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21a1" + sin + ")");
                return Utils3.changeValues(exp4, vitri, valuesEnd, "\u29eb" + id);
            } else
                throw new IllegalStateException("Log co so X");
        }
        sin = Utils.tinh(sin);

        return Utils3.changeValues(exp4, vitri, valuesEnd, Utils.CalculSinh(sin));
    }

    /**
     * Accepts only arguments free of X and keys; the double from Utils.CalculSinhtru is spliced
     * in, with the end clamped only at that point.
     */
    private String tinhSinhTru(String exp4) {
        int vitri = exp4.indexOf("\u21a4");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("sinh tru X");

        sin = Utils.tinh(sin);

        double valuesSaved = Utils.CalculSinhtru(sin);
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    private String tinhCosh(String exp4) {
        int vitri = exp4.indexOf("\u21a2");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (valuesEnd > exp4.length()) valuesEnd = exp4.length();
        if (sin.contains("X") || sin.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21a2" + sin + ")");
                return Utils3.changeValues(exp4, vitri, valuesEnd, "\u29eb" + id);
            } else
                throw new IllegalStateException("Log co so X");
        }
        sin = Utils.tinh(sin);

        return Utils3.changeValues(exp4, vitri, valuesEnd, Utils.calculCosh(sin));
    }

    private String tinhCoshTru(String exp4) {
        int vitri = exp4.indexOf("\u21a5");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("cosh tru chua X");

        sin = Utils.tinh(sin);

        double valuesSaved = Utils.CalculCoshtru(sin);
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    private String tinhTanh(String exp4) {
        int vitri = exp4.indexOf("\u21a3");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (valuesEnd > exp4.length()) valuesEnd = exp4.length();
        if (sin.contains("X") || sin.contains("\u29eb")) {
            if (choPhepLog) {
                id++;
                listDaoHam.put("\u29eb" + id, "\u21a3" + sin + ")");
                return Utils3.changeValues(exp4, vitri, valuesEnd, "\u29eb" + id);
            } else
                throw new IllegalStateException("Log co so X");
        }
        sin = Utils.tinh(sin);

        return Utils3.changeValues(exp4, vitri, valuesEnd, Utils.calculTanh(sin));
    }

    private String tinhTanhTru(String exp4) {
        int vitri = exp4.indexOf("\u21a6");
        String sin = Utils.getSin(exp4, vitri + 1);
        int valuesEnd = Utils.getEnd(exp4, vitri + sin.length());
        if (sin.contains("X") || sin.contains("\u29eb"))
            throw new IllegalStateException("tanh tru chua X");
        sin = Utils.tinh(sin);

        double valuesSaved = Utils.calculTanhTru(sin);
        return Utils3.changeValues(exp4, vitri, valuesEnd > exp4.length() ? exp4.length() : valuesEnd, valuesSaved);
    }

    /**
     * Unlike the hyperbolic and logarithm handlers, tinhSin, tinhCos and tinhTan stash an
     * X-bearing argument whatever choPhepLog holds. The stored text adds a closing bracket after
     * the argument, the form the matching *_2 method later reads back.
     */
    private String tinhSin(String exp4) {
        int traiNhat = exp4.indexOf("\u21df");
        String sin = Utils.getSin(exp4, traiNhat + 1);
        int valuesEnd = Utils.getEnd(exp4, traiNhat + sin.length());
        if (valuesEnd > exp4.length())
            valuesEnd = exp4.length();

        if (sin.contains("X") || sin.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u21df" + sin + ")");
            return Utils3.changeValues(exp4, traiNhat, valuesEnd, "\u29eb" + id);
        }

        sin = Utils.tinh(sin);

        return Utils3.changeValues(exp4, traiNhat, valuesEnd, Utils.CalculSin(sin));
    }

    private String tinhCos(String exp4) {
        int traiNhat = exp4.indexOf("\u21e1");
        String cos = Utils.getSin(exp4, traiNhat + 1);
        int valuesEnd = Utils.getEnd(exp4, traiNhat + cos.length());
        if (valuesEnd > exp4.length())
            valuesEnd = exp4.length();
        if (cos.contains("X") || cos.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u21e1" + cos + ")");
            return Utils3.changeValues(exp4, traiNhat, valuesEnd, "\u29eb" + id);
        }
        cos = Utils.tinh(cos);
        return Utils3.changeValues(exp4, traiNhat, valuesEnd, Utils.calculCos(cos));
    }

    private String tinhTan(String exp4) {
        int traiNhat = exp4.indexOf("\u21e3");
        String tan = Utils.getSin(exp4, traiNhat + 1);
        int valuesEnd = Utils.getEnd(exp4, traiNhat + tan.length());
        if (valuesEnd > exp4.length())
            valuesEnd = exp4.length();
        if (tan.contains("X") || tan.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u21e3" + tan + ")");
            return Utils3.changeValues(exp4, traiNhat, valuesEnd, "\u29eb" + id);
        }
        tan = Utils.tinh(tan);

        return Utils3.changeValues(exp4, traiNhat, valuesEnd, Utils.calculTan(tan));
    }

    private String tinhNgoacNew(String exp4) {
        int vitri = exp4.indexOf("(");

        String ngoac = exp4.substring(vitri + 1, Utils4.getValuesNgoacTronTien(vitri + 1, exp4));
        int valuesEnd = Utils.getEnd(exp4, vitri + ngoac.length());

        if (valuesEnd > exp4.length())
            valuesEnd = exp4.length();

        if (ngoac.contains("X") || ngoac.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "(" + ngoac + ")");
            return Utils3.changeValues(exp4, vitri, valuesEnd, "\u29eb" + id);
        }
        ngoac = Utils.tinh(ngoac);

        return Utils3.changeValues(exp4, vitri, valuesEnd, ngoac);
    }

    private String tinhCan2(String exp6) {
        int vitri = exp6.indexOf("\u2ab1");
        String val = Utils4.getCan2(exp6, vitri + 1);
        int congy = vitri + val.length() + 2;

        if (val.contains("X") || val.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "\u2ab1" + val + "\u2ab2");
            return Utils3.changeValues(exp6, vitri, congy, "\u29eb" + id);
        }
        val = Utils.tinh(val);
        return Utils3.changeValues(exp6, vitri, congy, Utils.CalculCan(val, "2"));
    }

    /**
     * Fraction form < numerator _ denominator >, spanning both lengths plus 3: "<6_4>" spans 0..5
     * and gives 1.5 before Utils.fixResult. With X or a key anywhere it is stashed, the splice
     * built with substring. Otherwise both parts are parsed as BigDecimal literals and divided to
     * 34 digits; a zero denominator makes divide throw ArithmeticException.
     */
    private String tinhPhanSo(String exp6) {
        int vitri = exp6.indexOf('<');
        String[] arr = Utils4.getFrac(exp6, vitri + 1);
        String tu = arr[0];
        String mau = arr[1];
        int valuesEnd = vitri + tu.length() + mau.length() + 3;
        if (valuesEnd > exp6.length()) valuesEnd = exp6.length();

        if (tu.contains("X") || tu.contains("\u29eb") || mau.contains("X") || mau.contains("\u29eb")) {
            id++;
            listDaoHam.put("\u29eb" + id, "<" + tu + "_" + mau + ">");
            return exp6.substring(0, vitri) + "\u29eb" + id + exp6.substring(valuesEnd);
        }

        BigDecimal savePhanso = new BigDecimal(tu);
        savePhanso = savePhanso.divide(new BigDecimal(mau), MathContext.DECIMAL128);
        BigDecimal saved = new BigDecimal(Utils.fixResult(savePhanso.toString()));
        return Utils3.changeValues(exp6, vitri, valuesEnd, saved.toString());
    }

    /**
     * Utils4.getHonSo returns whole part, numerator and denominator, and the span adds four
     * delimiter characters to their lengths. X or a key in any part throws, as does a whole part
     * that UtilsNew.isNguyen rejects after evaluation; Utils.calculPhanso then gives the value.
     */
    private String tinhHonSo(String exp6) {
        int vitri = exp6.indexOf("\u2abb");
        String[] honSo = Utils4.getHonSo(exp6, vitri + 1);
        String phan_nguyen = honSo[0];
        String tu = honSo[1];
        String mau = honSo[2];
        int valuesEnd = vitri + 4 + tu.length() + mau.length() + phan_nguyen.length();
        if (tu.contains("X") || tu.contains("\u29eb") || mau.contains("X") || mau.contains("\u29eb") || phan_nguyen.contains("X") || phan_nguyen.contains("\u29eb"))
            throw new IllegalStateException("Hso hon so phai nguyen");

        phan_nguyen = Utils.tinh(phan_nguyen);
        if (!UtilsNew.isNguyen(phan_nguyen))
            throw new IllegalStateException("Hso hon so phai nguyen");

        tu = Utils.tinh(tu);
        mau = Utils.tinh(mau);
        return Utils3.changeValues(exp6, vitri, valuesEnd, Utils.calculPhanso(phan_nguyen, tu, mau).toString());
    }

    private String getTinhNhanChia(String exp7) {
        int length = exp7.length();

        int i = 0;

        while (i < length) {
            char charpass = exp7.charAt(i);
            // For × the operands are read from Utils.addZ(exp7) and the splice is made on that
            // string, while the ÷ and ⋇ branches read exp7 directly.
            if (charpass == '×') {
                String exp8 = Utils.addZ(exp7);
                final ModelGet tra = getTrai(exp8, i);
                final ModelGet pha = getPhai(exp8, i);

                String valuesTrai = tra.getResult();
                String valuesPhai = pha.getResult();
                if (valuesTrai.contains("X") || valuesTrai.contains("\u29eb") || valuesTrai.contains("\u2294") || valuesPhai.contains("\u2294") || valuesPhai.contains("X") || valuesPhai.contains("\u29eb")) {
                    id++;
                    listDaoHam.put("\u2294" + id, valuesTrai + "×" + valuesPhai);
                    return Utils3.changeNhanChia(exp8, tra.getIndex(), pha.getIndex(), "\u2294" + id);
                }

                // Both operands are evaluated by Utils.tinh and multiplied in DECIMAL128, 34
                // significant digits.
                BigDecimal nhan = new BigDecimal(Utils.tinh(valuesTrai), MathContext.DECIMAL128).multiply(new BigDecimal(Utils.tinh(valuesPhai), MathContext.DECIMAL128));

                boolean dauTrai;
                boolean dauPhai;
                // dauTrai is true when the left operand starts the string or follows + or -;
                // dauPhai when getPhai's index is at or past the last character or the character
                // after it is + or -. Both true marks a constant term, replaced by 0. Example: in
                // "X+6÷3" the operand 6 follows + and 3 ends the string, so the result is "X+0".
                if (tra.getIndex() > 0) {
                    final char kyTu = exp8.charAt(tra.getIndex() - 1);
                    dauTrai = kyTu == '+' || kyTu == '-';
                } else {
                    dauTrai = true;
                }
                if (pha.getIndex() < exp8.length() - 1) {
                    final char kyTu = exp8.charAt(pha.getIndex() + 1);
                    dauPhai = kyTu == '+' || kyTu == '-';
                } else {
                    dauPhai = true;
                }

                if (dauTrai && dauPhai) {
                    return Utils3.changeNhanChia(exp8, tra.getIndex(), pha.getIndex(), "0");
                } else {
                    return Utils3.changeNhanChia(exp8, tra.getIndex(), pha.getIndex(), "" + nhan);
                }


            } else if (charpass == '÷') {
                // Division reads exp7 without Utils.addZ and otherwise follows the × branch.
                final ModelGet tra = getTrai(exp7, i);
                final ModelGet pha = getPhai(exp7, i);

                String valuesTrai = tra.getResult();
                String valuesPhai = pha.getResult();

                if (valuesTrai.contains("X") || valuesTrai.contains("\u29eb") || valuesTrai.contains("\u2294") || valuesPhai.contains("\u2294") || valuesPhai.contains("X") || valuesPhai.contains("\u29eb")) {
                    id++;
                    listDaoHam.put("\u2294" + id, valuesTrai + "÷" + valuesPhai);
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "\u2294" + id);
                }

                // The quotient is rounded to 34 significant digits; a zero divisor makes
                // BigDecimal.divide throw ArithmeticException.
                BigDecimal chia = new BigDecimal(Utils.tinh(valuesTrai), MathContext.DECIMAL128).divide(new BigDecimal(Utils.tinh(valuesPhai), MathContext.DECIMAL128), MathContext.DECIMAL128);
                boolean dauTrai;
                boolean dauPhai;
                if (tra.getIndex() > 0) {
                    final char kyTu = exp7.charAt(tra.getIndex() - 1);
                    dauTrai = kyTu == '+' || kyTu == '-';
                } else {
                    dauTrai = true;
                }
                if (pha.getIndex() < exp7.length() - 1) {
                    final char kyTu = exp7.charAt(pha.getIndex() + 1);
                    dauPhai = kyTu == '+' || kyTu == '-';
                } else {
                    dauPhai = true;
                }

                if (dauTrai && dauPhai) {
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "0");
                } else {
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "" + chia);
                }
            } else if (charpass == '⋇') {
                // ⋇ divides like ÷ and then splices in Utils.getIntOf of the quotient; when
                // stashed, its text uses ÷.
                final ModelGet tra = getTrai(exp7, i);
                final ModelGet pha = getPhai(exp7, i);

                String valuesTrai = tra.getResult();
                String valuesPhai = pha.getResult();
                if (valuesTrai.contains("X") || valuesTrai.contains("\u29eb") || valuesTrai.contains("\u2294") || valuesPhai.contains("\u2294") || valuesPhai.contains("X") || valuesPhai.contains("\u29eb")) {
                    id++;
                    listDaoHam.put("\u2294" + id, valuesTrai + "÷" + valuesPhai);
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "\u2294" + id);
                }

                BigDecimal chia = new BigDecimal(Utils.tinh(valuesTrai), MathContext.DECIMAL128).divide(new BigDecimal(Utils.tinh(valuesPhai), MathContext.DECIMAL128), MathContext.DECIMAL128);

                boolean dauTrai;
                boolean dauPhai;
                if (tra.getIndex() > 0) {
                    final char kyTu = exp7.charAt(tra.getIndex() - 1);
                    dauTrai = kyTu == '+' || kyTu == '-';
                } else {
                    dauTrai = true;
                }
                if (pha.getIndex() < exp7.length() - 1) {
                    final char kyTu = exp7.charAt(pha.getIndex() + 1);
                    dauPhai = kyTu == '+' || kyTu == '-';
                } else {
                    dauPhai = true;
                }

                final long result = Utils.getIntOf(chia);
                if (dauTrai && dauPhai) {
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "0");
                } else {
                    return Utils3.changeNhanChia(exp7, tra.getIndex(), pha.getIndex(), "" + result);
                }

            }
            i++;
        }
        return exp7;
    }

    private String getTinhNhanChia_2(String exp7) {
        int length = exp7.length();
        ModelGet traiget;
        ModelGet phaiget;
        String daoHam;
        int i = 0;

        while (i < length) {
            char charpass = exp7.charAt(i);
            if (charpass == '×') {
                String exp8 = Utils.addZ(exp7);
                traiget = getTrai(exp8, i);
                phaiget = getPhai(exp8, i);

                String daoTrai = traiget.getResult();
                String daoPhai = phaiget.getResult();

                String daoHam_value1 = "";
                String daoHam_value2 = "";
                //đã xong phần lấy chuỗi trái, phải

                if (daoTrai.contains("\u2294")) {
                    String trai = tinhHaveM(traiget.getResult());
                    daoHam_value1 = trai;
                } else {
                    String trai = tinhHaveN(traiget.getResult());
                    daoHam_value1 = trai;
                }

                if (daoPhai.contains("\u2294")) {
                    String phai = tinhHaveM(phaiget.getResult());
                    daoHam_value2 = phai;
                } else {
                    String phai = tinhHaveN(phaiget.getResult());
                    daoHam_value2 = phai;
                }
                // Product rule text (u)×(v')+(v)×(u'), with u the left operand. Example, for a
                // string Utils.addZ leaves unchanged: "1×X" gets "0" for 1 and "1" for X from
                // tinhHaveN, so the stored text is "(1)×(1)+(X)×(0)".
                String finalDaoHam = "(" + traiget.getResult() + ")×(" + daoHam_value2 + ")+(" + phaiget.getResult() + ")×(" + daoHam_value1 + ")";
                id++;
                listDaoHam.put("\u29eb" + id, finalDaoHam);

                return Utils3.changeNhanChia(exp8, traiget.getIndex(), phaiget.getIndex(), "\u29eb" + id);
            } else if (charpass == '÷') {
                traiget = getTrai(exp7, i);
                phaiget = getPhai(exp7, i);

                String daoTrai = traiget.getResult();
                String daoPhai = phaiget.getResult();

                String daoHam_value1 = "";
                String daoHam_value2 = "";
                //đầu là là lấy đạo hàm của trái và phải
                if (daoTrai.contains("\u2294")) {
                    String trai = tinhHaveM(traiget.getResult());
                    daoHam_value1 = trai;
                } else {
                    String trai = tinhHaveN(traiget.getResult());
                    daoHam_value1 = trai;
                }

                if (daoPhai.contains("\u2294")) {
                    String phai = tinhHaveM(phaiget.getResult());
                    daoHam_value2 = phai;
                } else {
                    String phai = tinhHaveN(phaiget.getResult());
                    daoHam_value2 = phai;
                }
                // Quotient rule in fraction form: numerator (v)×(u')-(u)×(v'), denominator (v)
                // raised to 2 between the power markers, all inside <…_…>.
                daoHam = "<(" + phaiget.getResult() + ")×(" + daoHam_value1 + ")-(" + traiget.getResult() + ")×(" + daoHam_value2 + ")_(" + phaiget.getResult() + ")\u2ab52\u2ab6>";
                id++;
                listDaoHam.put("\u29eb" + id, daoHam);
                return Utils3.changeNhanChia(exp7, traiget.getIndex(), phaiget.getIndex(), "\u29eb" + id);
            }
            i++;
        }

        return exp7;
    }

    private String tinhHaveM(String exp8) {
        String tra = replaceM(exp8);
        tra = getTinhNhanChia_2(tra);
        return tra;
    }

    private String tinhHaveN(String exp8) {
        if (exp8.contains("\u29eb")) {
            exp8 = replaceN(exp8);
        }

        if (!(exp8.contains("X") || exp8.contains("\u29eb"))) {
            //đạo hàm mọi của về 0 đều là 0
            exp8 = "0";
            return exp8;
        }

        if (exp8.equals("X")) {
            exp8 = "1";
        } else if (exp8.startsWith("<")) {
            exp8 = tinhPhanSo2(exp8);
        } else if (exp8.startsWith("\u2ab3")) {
            exp8 = tinhCanN2(exp8);
        } else if (exp8.startsWith("\u2ab1")) {
            exp8 = tinhCan2_2(exp8);
        } else if (exp8.contains("\u2ab7")) {
            exp8 = tinhEmu_2(exp8);
        } else if (exp8.startsWith("\u21e8")) {
            exp8 = tinhLogN_2(exp8);
        } else if (exp8.startsWith("\u21e5")) {
            exp8 = tinhLog10_2(exp8);
        } else if (exp8.startsWith("\u21e6")) {
            exp8 = tinhLn_2(exp8);
        } else if (exp8.startsWith("\u21df")) {
            exp8 = tinhSin_2(exp8);
        } else if (exp8.startsWith("\u21e1")) {
            exp8 = tinhCos_2(exp8);
        } else if (exp8.startsWith("\u21e3")) {
            exp8 = tinhTan_2(exp8);
        } else if (exp8.startsWith("\u21a1")) {
            exp8 = tinhSinh_2(exp8);
        } else if (exp8.startsWith("\u21a2")) {
            exp8 = tinhCosh_2(exp8);
        } else if (exp8.startsWith("\u21a3")) {
            exp8 = tinhTanh_2(exp8);
        } else if (exp8.startsWith("(")) {
            exp8 = tinhNgoacNew2(exp8);
        } else if (exp8.contains("\u2ab5")) {
            exp8 = tinhMu_2(exp8);
        }
        return exp8;
    }

    private String replaceN(String exp) {
        int pos = exp.indexOf("\u29eb");

        if (pos < 0) return exp;

        String index = getChiSoNM(exp, pos);
        String nghiemDaoHam = listDaoHam.get(index);
        exp = exp.substring(0, pos) + nghiemDaoHam + exp.substring(pos + index.length());
        return exp;
    }

    private String replaceM(String exp) {
        int pos = exp.indexOf("\u2294");

        if (pos < 0) return exp;

        String index = getChiSoNM(exp, pos);
        String nghiemDaoHam = listDaoHam.get(index);
        exp = exp.substring(0, pos) + nghiemDaoHam + exp.substring(pos + index.length());
        return exp;
    }

    private String getChiSoNM(String exp, int pos) {
        String index = exp.substring(pos);
        int end = pos + 1;
        int length = exp.length();
        while (end < length && UtilsNew.isNumber(exp.charAt(end))) {
            end++;
        }
        if (end == length) return index;
        else {
            index = exp.substring(pos, end);
            return index;
        }
    }

    /**
     * Derivative of the first indexed root; an index with X throws and an X-free radicand is
     * evaluated as in tinhCanN. For radicand u with index n the text is u' over (n)×root of index
     * n of (u) raised to n−1, written via Utils.getDouble(bac) − 1, so index 3 gives the exponent
     * "2.0".
     */
    private String tinhCanN2(String exp8) {
        int vitri = exp8.indexOf(10931);
        HeSo canN = Utils4.getCanN(exp8, vitri + 1);
        String bac = canN.getHeso1();
        String can = canN.getHeso2();
        int valuesEnd = vitri + bac.length() + can.length() + 3;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();
        if (bac.contains("X") || bac.contains("\u29eb"))
            throw new IllegalStateException("Can't slove");

        if (can.contains("X") || can.contains("\u29eb")) {
            String daoHam = tinhDaoHam(can);
            return Utils3.changeValues(exp8, vitri, valuesEnd, "<" + daoHam + "_" + "(" + bac + ")" + "×" + "\u2ab3" + bac + "_" + "(" + can + ")" + "\u2ab5" + (Utils.getDouble(bac) - 1) + "\u2ab6\u2ab4" + ">");
        }

        can = Utils.tinh(can);
        bac = Utils.tinh(bac);
        double canMu, bacDoub;
        bacDoub = Utils.getDouble(bac);
        canMu = Utils.getDouble(can);
        if (canMu <= 1_000_000_000 && bacDoub <= 1_000_000_000) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.CalculCan(canMu, bacDoub));
        } else {
            throw new IllegalStateException("can too big");
        }
    }

    /**
     * Quotient rule for a stored fraction: numerator and denominator are each differentiated by a
     * recursive tinhDaoHam call, which returns "0" for a constant part, and the fraction becomes
     * <((mau)×(tu'))-((tu)×(mau'))_(mau) squared>.
     */
    private String tinhPhanSo2(String exp8) {
        int vitri = exp8.indexOf('<');
        String[] arr = Utils4.getFrac(exp8, vitri + 1);
        String tu = arr[0];
        String mau = arr[1];
        int valuesEnd = vitri + tu.length() + mau.length() + 3;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        String daoHam_Tu = tinhDaoHam(tu);
        String daoHam_Mau = tinhDaoHam(mau);

        String daoHam_2 = "<((" + mau + ")×(" + daoHam_Tu + "))-((" + tu + ")×(" + daoHam_Mau + "))_(" + mau + ")\u2ab52\u2ab6>";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, daoHam_2);
    }

    private String tinhLogN_2(String exp8) {
        int vitri = exp8.indexOf('⇨');
        HeSo logN = Utils4.getLogN(exp8, vitri + 1);
        String base = logN.getHeso1();
        String number = logN.getHeso2();

        if (base.contains("X") || base.contains("\u29eb"))
            throw new IllegalStateException("Log co so X");

        int valuesEnd = vitri + base.length() + number.length() + 3;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (!(number.contains("X") || number.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculLog(number, base));
        }

        String daoHamLn = tinhDaoHam(number);

        String count = "<" + daoHamLn + "_" + "(" + number + ")" + "×" + "(" + Double.valueOf(Utils.calculLn(Utils.tinh(base))) + ")" + ">";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    private boolean checkIfMu(String exp8, int vitri) {
        boolean mu = false;
        if (vitri >= (exp8.length() - 1)) {
            return false;
        }

        char mu2 = exp8.charAt(vitri + 1);
        if (mu2 == '\u2ab5')
            mu = true;

        return mu;
    }

    /**
     * Same pattern as tinhLn_2, with the denominator carrying the numeric value of
     * Utils.calculLn("10"). valuesEnd counts the marker, the argument and one closing character,
     * and that position is what checkIfMu tests.
     */
    private String tinhLog10_2(String exp8) {
        int vitri = exp8.indexOf("\u21e5");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculLog(Utils.tinh(sin), "10"));
        }

        String daoHamLn = tinhDaoHam(sin);

        String count = "<" + daoHamLn + "_" + "(" + sin + ")" + "×" + "(" + Double.valueOf(Utils.calculLn("10")) + ")" + ">";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * For an X-bearing argument u the text is <u'_u>, u' over u, with u' from a recursive
     * tinhDaoHam call; an X-free argument is evaluated through Utils.calculLn.
     */
    private String tinhLn_2(String exp8) {
        int vitri = exp8.indexOf("\u21e6");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculLn(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);
        String count = "<" + daoHamLn + "_" + sin + ">";
        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * Chain rule: u' times the same argument under the marker that tinhToanCap1 routes to tinhCos;
     * an X-free argument is evaluated through Utils.CalculSin.
     */
    private String tinhSin_2(String exp8) {
        int vitri = exp8.indexOf("\u21df");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }
        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.CalculSin(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);

        String count;

        // When AppController reports degree mode through isDeg, the text becomes a fraction
        // multiplied by Math.PI over 180, with Math.PI written as its decimal string
        // 3.141592653589793.
        if (AppController.getInstance().isDeg)
            count = "<(" + daoHamLn + ")" + "×" + "\u21e1" + sin + ")" + "×" + Math.PI + "_180>";
        else count = "(" + daoHamLn + ")" + "×" + "\u21e1" + sin + ")";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * u' times the argument under the marker routed to tinhCosh; an X-free argument goes through
     * Utils.CalculSinh.
     */
    private String tinhSinh_2(String exp8) {
        int vitri = exp8.indexOf("\u21a1");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.CalculSinh(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);

        String count = "(" + daoHamLn + ")" + "×" + "\u21a2" + sin + ")";
        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    private String tinhTanh_2(String exp8) {
        int vitri = exp8.indexOf("\u21a3");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculTanh(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);
        String count = "(" + daoHamLn + ")" + "×" + "(1-\u21a3" + sin + ")\u2ab52\u2ab6)";
        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * u' times the argument under the marker routed to tinhSinh; an X-free argument goes through
     * Utils.calculCosh.
     */
    private String tinhCosh_2(String exp8) {
        int vitri = exp8.indexOf("\u21a2");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculCosh(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);
        String count = "(" + daoHamLn + ")" + "×" + "\u21a1" + sin + ")";
        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * Like tinhSin_2 with a leading minus and the marker routed to tinhSin; in degree mode the
     * minus sits inside the fraction with Math.PI over 180.
     */
    private String tinhCos_2(String exp8) {
        int vitri = exp8.indexOf("\u21e1");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();
        String count;

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculCos(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);

        if (AppController.getInstance().isDeg)
            count = "<-(" + daoHamLn + ")" + "×" + "\u21df" + sin + ")" + "×" + Math.PI + "_180>";
        else count = "-(" + daoHamLn + ")" + "×" + "\u21df" + sin + ")";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }

    /**
     * u' over the square of the argument under the marker routed to tinhCos; in degree mode u' is
     * multiplied by Math.PI and the denominator gains a leading 180×.
     */
    private String tinhTan_2(String exp8) {
        int vitri = exp8.indexOf("\u21e3");
        String sin = Utils.getSin(exp8, vitri + 1);
        int valuesEnd = vitri + sin.length() + 2;
        if (valuesEnd > exp8.length()) valuesEnd = exp8.length();

        if (checkIfMu(exp8, valuesEnd)) {
            return tinhMu_2(exp8);
        }

        if (!(sin.contains("X") || sin.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, valuesEnd, Utils.calculTan(Utils.tinh(sin)));
        }

        String daoHamLn = tinhDaoHam(sin);

        String count;

        if (AppController.getInstance().isDeg)
            count = "<(" + daoHamLn + ")" + "×" + Math.PI + "_180" + "×" + "(" + "\u21e1" + sin + "))" + "\u2ab52\u2ab6" + ">";
        else count = "<" + daoHamLn + "_" + "(" + "\u21e1" + sin + "))" + "\u2ab52\u2ab6" + ">";

        return Utils3.changeValues(exp8, vitri, valuesEnd > exp8.length() ? exp8.length() : valuesEnd, count);
    }


    /**
     * Derivative of a stored bracket group; valuesEnd1 ends the content, and a power marker right
     * after the closing bracket sends the whole text to tinhMu_2. An X-free group is evaluated and
     * replaced, closing bracket included when one remains; otherwise the group with its brackets
     * becomes the derivative of its content.
     */
    private String tinhNgoacNew2(String exp8) {
        int vitri = exp8.indexOf("(");

        int valuesEnd1 = Utils4.getValuesNgoacTronTien(vitri + 1, exp8);
        if (valuesEnd1 > exp8.length()) valuesEnd1 = exp8.length();

        String ngoac = exp8.substring(vitri + 1, valuesEnd1);

        if (checkIfMu(exp8, valuesEnd1)) {
            return tinhMu_2(exp8);
        }


        if (!(ngoac.contains("X") || ngoac.contains("\u29eb"))) {
            ngoac = Utils.tinh(ngoac);
            return Utils3.changeValues(exp8, vitri, valuesEnd1 < exp8.length() ? ++valuesEnd1 : valuesEnd1, ngoac);
        }

        String daoHamLn = tinhDaoHam(ngoac);
        String count = daoHamLn;
        return Utils3.changeValues(exp8, vitri, ++valuesEnd1, count);
    }

    private String tinhCan2_2(String exp8) {
        int vitri = exp8.indexOf("\u2ab1");
        String can2 = Utils4.getCan2(exp8, vitri + 1);
        int congy = vitri + can2.length() + 2;
        if (congy > exp8.length()) congy = exp8.length();

        if (!(can2.contains("X") || can2.contains("\u29eb"))) {
            return Utils3.changeValues(exp8, vitri, congy, Utils.CalculCan(Utils.tinh(can2), "2"));
        }

        String daoHamLn = tinhDaoHam(can2);
        String count;
        count = "<" + daoHamLn + "_" + "2×" + "\u2ab1" + can2 + "\u2ab2" + ">";

        return Utils3.changeValues(exp8, vitri, congy, count);
    }

    private String tinhMu_2(String exp8) {
        int vitri = exp8.indexOf("\u2ab5");
        HeSo mu = Utils4.getMu(exp8, vitri);
        int muStart = vitri + mu.getHeso2().length() + 2;
        vitri = exp8.indexOf(mu.getHeso1() + "\u2ab5" + mu.getHeso2() + "\u2ab6");
        String base = mu.getHeso1();
        String mu2 = mu.getHeso2();

        if (mu2.contains("X") || mu2.contains("\u29eb")) {
            if (base.contains("X") || base.contains("\u29eb")) {
                throw new IllegalStateException("Chua X o tren mu");
            } else {
                String daoHam = tinhDaoHam(mu2);
                //đạo hàm dạng mũ a^u = u' * a^u * ln(a)
                String replace = "(" + daoHam + ")"
                        + "×" + "(" + base + ")\u2ab5" + mu2 + "\u2ab6"
                        + "×" + "\u21e6" + base + ")";
                return Utils3.changeValues(exp8, vitri, muStart, replace);
            }
        }

        //phải tính mũ ở đây
        if (base.contains("X") || base.contains("\u29eb")) {
            String daoHam = tinhDaoHam(base);
            //đạo hàm dạng lũy thừa u^n = n * u' * u^(n-1)
            return Utils3.changeValues(exp8, vitri, muStart
                    , "(" + mu2 + ")"
                            + "×" + "(" + daoHam + ")"
                            + "×" + "(" + base + ")\u2ab5" + (Utils.getDouble(mu2) - 1) + "\u2ab6");
        } else {
            HeSo mu3 = Utils.tinh(mu);
            BigDecimal calculMu;
            if (mu2.equals(" ") || mu2.length() < 1) {
                calculMu = new BigDecimal(base);
            } else {
                calculMu = Utils.calculMu(mu3.getHeso1(), mu3.getHeso2());
            }

            return Utils3.changeValues(exp8, vitri, muStart, calculMu.toString());
        }
    }

    private String tinhEmu_2(String exp6) {
        int vitri = exp6.indexOf(10935);
        String emu = Utils4.getEmu(exp6, vitri + 1);
        int congY = vitri + emu.length() + 2;
        if (congY > exp6.length()) congY = exp6.length();

        if (emu.contains("X") || emu.contains("\u29eb")) {
            String daoHamEmu = "(" + tinhDaoHam(emu) + ")" + "\u2ab7" + emu + "\u2ab8";
            return Utils3.changeValues(exp6, vitri, congY, daoHamEmu);
        }
        BigDecimal calculEmu = Utils.calculEmu(Utils.tinh(emu));
        return Utils3.changeValues(exp6, vitri, congY, calculEmu.toString());
    }

    /**
     * Finds the left operand of the operator at i by scanning leftward; ')' jumps to its matching
     * '(' via getValuesNgoacTronLui and an isCharRight character to its block start via
     * getEndRToL, so operators inside those are passed over. Stops at + - ÷ × or ⋇; with none, the
     * operand is exp8 from 0 to i. Example: "2+3×X" with i 3 gives "3" starting at 2.
     */
    private static ModelGet getTrai(String exp8, int i) {
        for (int j = i - 1; j >= 0; j--) {
            char at = exp8.charAt(j);

            if (at == ')') {
                j = Utils4.getValuesNgoacTronLui(exp8, j - 1);
            } else if (UtilsNew.isCharRight(at)) {
                j = Utils4.getEndRToL(exp8, j - 1);
            } else if (at == '+' || at == '-' || at == '÷' || at == '×' || at == '⋇') {
                return new ModelGet(exp8.substring(j + 1, i), j + 1);
            }
        }


        return new ModelGet(exp8.substring(0, i), 0);
    }

    /**
     * Finds the right operand of the operator at i by scanning from i+1, skipping bracket groups
     * and isCharLeft blocks. Stops at + - ÷ × ⋇ _ or ',' and returns the text before the stop with
     * the stop's index, or the rest of the string with exp8.length().
     */
    private static ModelGet getPhai(String exp8, int i) {
        int length = exp8.length();
        int start = i + 1;
        i = start;
        while (i < length) {
            char at = exp8.charAt(i);

            if (UtilsNew.isCharNgoac(at)) {
                i = Utils4.getValuesNgoacTronTien(i + 1, exp8);
            } else if (UtilsNew.isCharLeft(at)) {
                i = Utils4.getEndLToR(exp8, i + 1);
            } else if (at == '+' || at == '-' || at == '÷' || at == '×' || at == '⋇' || at == '_' || at == ',') {
                // A minus right after the operator is part of the operand, so "2×-3" yields "-3"
                // with index 4.
                if (at != '-' || i != start) {
                    return new ModelGet(exp8.substring(start, i), i);
                }
            }
            i++;
        }
        return new ModelGet(exp8.substring(start), exp8.length());
    }

    /**
     * One term found by daoHamLe: its text, with any leading sign, and its start and end positions
     * in the string that was split.
     */
    private static class DaoHamLe {
        private final String str;
        private final int start;
        private final int end;

        DaoHamLe(String str, int start, int end) {
            this.str = str;
            this.start = start;
            this.end = end;
        }

        public String getStr() {
            return str;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
