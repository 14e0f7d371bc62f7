/*
 * Reduces a calculator expression string to an exact result by rewriting the text in place, so
 * results can keep fractions and roots. getRutGon normalises the input, then tinh runs the stages
 * of tinhNew in a fixed order. In each stage the leftmost operator is repeatedly replaced by its
 * value. Fractions and roots that cannot become plain numbers are parked in the static listMath
 * under "n<id>" keys, so later scans do not reprocess them. getInList writes them back, and
 * lastUpdate evaluates again to fold factors into fractions and roots. listMath and placeholderId
 * are shared static state, reset at the start of getRutGon and lastUpdate, and a step that needs
 * an integer but gets anything else throws IllegalStateException.
 */
package com.easy.caculate;

import com.easy.caculate.enum_app.Values;
import com.easy.caculate.model.HeSo;
import com.easy.caculate.model.ModelGet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class Utils3 {
    /**
     * Markers handled by tinhCap1, the first stage, each dispatched in tinhToanCap1. "(" is here,
     * so bracketed groups are reduced before any later stage sees their contents. The scan picks
     * the leftmost occurrence, not the order of this array.
     */
    private static final String[] cap1 = {"⇟", "⇡", "⇣", "⇠", "⇢",
            "⇤", "↡", "↤", "↢",
            "↥", "↣", "↦", "⇥",
            "⇦", "⇨", "⪪", "⪬",
            "⪹", "⩹", "⫏", "⫐",
            "⇯", "⇰", "⇭", "⇮",
            "⥎", "⥐", "⤣", "("};
    /**
     * Markers for tinhCap2, which runs after constants and before fractions. "⪱" and "⪳" lead to
     * tinhCan2 and tinhCanN, whose unreduced results become placeholders.
     */
    private static final String[] cap2 = {"⪵", "!", "°", "⊘", "⦽", "⦼", "⪱", "⪳", "%"};
    /**
     * Letters whose leftmost occurrence tinhCap5 hands to Utils.toHop or Utils.chinhHop; any 'C'
     * or 'P' left in the text at that stage matches.
     */
    private static final String[] cap5 = {"C", "P"};
    /**
     * Multiply, divide and the "⋇" marker that getRutGon makes from "÷R". tinhCap6 takes them
     * strictly left to right, so in "6÷2×3" the division is done first.
     */
    private static final String[] cap6 = {"×", "÷", "⋇"};
    private static final String[] cap7 = {"+", "-"};
    /**
     * Maps keys "n1", "n2", ... to text that must pass later stages unchanged, such as "<3_4>" or
     * a root form. A stored value can itself contain keys, which getInList resolves in further
     * passes.
     */
    private static final HashMap<String, String> listMath = new HashMap<>();
    /**
     * Counter for placeholder keys. It is incremented before use, so the first key after a reset
     * is "n1".
     */
    private static int placeholderId;

    /**
     * Normalises the text, evaluates it once, resolves placeholders and runs lastUpdate. The
     * result is then checked: it is refused if it is longer than 24 characters, still holds a "+",
     * holds a negative fraction or root, or keeps a root part copied unchanged from the input.
     */
    public static String getRutGon(String args) {
        // Clears the state left by the previous call; old keys would otherwise resolve to stale
        // text.
        placeholderId = 0;
        listMath.clear();
        // Function names, opening bracket included, are collapsed to single markers. tinhCap1 can
        // then find each with one indexOf, and the bracket is not taken as a plain "(" group.
        while (args.contains("GCD(")) {
            args = args.replaceAll("GCD\\(", "⫏");
        }
        while (args.contains("LCM(")) {
            args = args.replaceAll("LCM\\(", "⫐");
        }
        while (args.contains("Pol(")) {
            args = args.replaceAll("Pol\\(", "⥎");
        }
        while (args.contains("Rec(")) {
            args = args.replaceAll("Rec\\(", "⥐");
        }
        // Utils.xoaCach is called again until no space remains.
        while (args.contains(" ")) {
            args = Utils.xoaCach(args);
        }
        // Sign runs are collapsed pairwise until stable; "2+-+3" becomes "2-+3" in the "+-" loop
        // and "2-3" in the "-+" loop.
        while (args.contains("++")) {
            args = args.replace("++", "+");
        }
        while (args.contains("+-")) {
            args = args.replace("+-", "-");
        }
        while (args.contains("-+")) {
            args = args.replace("-+", "-");
        }
        while (args.contains("××")) {
            args = args.replace("××", "×");
        }
        // "÷R" becomes "⋇" for tinhChiaR2 and "--" becomes "+" before the two Utils.fixValues
        // passes.
        args = Utils.fixValues(args.replaceAll("÷R", "⋇").replaceAll("--", "+"));
        args = Utils.fixValues2(args);
        // Text with "⧂×" or "E×" is refused. Any other "⧂" becomes "E", which BigDecimal accepts
        // inside a number such as "2E3".
        if (args.contains("⧂×") || args.contains("E×")) {
            throw new IllegalStateException("Error Exp");
        }

        if (args.contains("⧂"))
            args = args.replaceAll("⧂", "E");
        // One full evaluation, after which placeholders are resolved, so lastUpdate sees the
        // actual fraction and root text.
        String resultNew = lastUpdate(getInList(tinh(args)));
        if (resultNew.length() > 24) {
            throw new IllegalStateException("To long");
        }
        // A leading "+" comes from the sign that tinhPhanSo, tinhNhan and tinhHonSo put before
        // non-negative results.
        if (resultNew.startsWith("+"))
            resultNew = resultNew.substring(1);
        // Once the leading sign is gone, any "+" means the result is still a sum of unlike terms,
        // for example an integer plus a root. Such a sum is refused, as are negative fractions and
        // roots.
        if (resultNew.contains("+") || resultNew.contains("-<")
                || resultNew.contains("-⪱") || resultNew.contains("-⪳")) {
            throw new IllegalStateException("");
        }
        // The root text from its first marker to the end of the result is checked against the
        // normalised input. If it appears there unchanged, nothing was simplified and the call
        // throws.
        if (resultNew.contains("⪱") && args.contains(resultNew.substring(resultNew.indexOf("⪱")))) {
            throw new IllegalStateException("Can van giua nguyen");
        }
        if (resultNew.contains("⪳") && args.contains(resultNew.substring(resultNew.indexOf("⪳")))) {
            throw new IllegalStateException("Can van giua nguyen");
        }
        return resultNew;
    }

    /**
     * Folds leftover products into fractions and roots. The first loop runs while "×<" or "×-<"
     * remains, so tinhPhanSo can move the factor into the numerator. The second loop makes at most
     * six passes, while keepDoing still finds × beside a root marker.
     */
    private static String lastUpdate(String resultNew) {
        // getRutGon resolved all placeholders with getInList before calling here, so the table can
        // be emptied and keys can restart from n1.
        placeholderId = 0;
        listMath.clear();
        while (resultNew.contains("×<") || resultNew.contains("×-<")) {
            resultNew = tinh(resultNew);
            resultNew = getInList(resultNew);
        }
        int countCan = 0;
        while ((keepDoing(resultNew) && countCan <= 5)) {
            resultNew = tinh(resultNew);
            resultNew = getInList(resultNew);
            // Drops the × between a coefficient and a root: "2×⪱3⪲" becomes "2⪱3⪲". That stops
            // keepDoing from matching the same pair again.
            resultNew = resultNew.replace("×⪱", "⪱");
            resultNew = resultNew.replace("×⪳", "⪳");
            countCan++;
        }
        return resultNew;
    }

    /**
     * Removes every character UtilsNew.isNumber accepts, then looks for × next to "⪱" or "⪳". For
     * "2×3×⪱5⪲" the digits go, leaving "××⪱⪲". That holds "×⪱", so another pass is made.
     */
    private static boolean keepDoing(final String resultNew) {
        StringBuilder string = new StringBuilder();
        int l = resultNew.length();
        for (int i = 0; i < l; i++) {
            char c = resultNew.charAt(i);
            if (!UtilsNew.isNumber(c)) {
                string.append(c);
            }
        }
        String result = string.toString();
        return result.contains("×⪱") || result.contains("⪱×") || result.contains("×⪳") || result.contains("⪳×");
    }

    /**
     * Resolves keys until no "n" is left. A value stored by tinhNhan, such as "2×n1", brings in
     * another key, so one pass per key is needed.
     */
    private static String getInList(String resultNew) {
        while (resultNew.contains("n"))
            resultNew = replaceN(resultNew);
        return resultNew;
    }

    /**
     * Replaces the first placeholder found, and every other copy of the same key, with the stored
     * text. A longer key that starts with it, such as n12 for n1, is left alone.
     */
    private static String replaceN(String resultNew) {
        int posStart = resultNew.indexOf("n");
        String n = getN(resultNew, posStart);
        String realM = listMath.get(n);
        return resultNew.replaceAll(n + "(?![0-9])", Matcher.quoteReplacement(realM));
    }

    /**
     * Returns "n" plus the digits that follow it, or the rest of the string if only digits follow.
     * For "n12×3" at index 0 this gives "n12".
     */
    private static String getN(String resultNew, int indexN) {
        for (int i = indexN + 1; i < resultNew.length(); i++) {
            char c = resultNew.charAt(i);
            if (!UtilsNew.isNumber(c)) {
                return resultNew.substring(indexN, i);
            }
        }
        return resultNew.substring(indexN);
    }

    /**
     * Returns "" for empty input, and the BigDecimal text for input that already parses as a
     * number. Anything else goes through the full tinhNew pipeline, including marker text, which
     * makes the constructor throw. The marker handlers call this on their arguments, which is how
     * nested expressions are evaluated.
     */
    private static String tinh(final String args) {
        String resultNew;
        if (UtilsNew.isEmpty(args))
            return "";
        try {
            // already a plain number
            BigDecimal big = new BigDecimal(args);
            return big.toString();
        } catch (Exception e) {
            resultNew = tinhNew(args);
        }
        return resultNew;
    }

    private static String tinhNew(final String args) {
        String result = args;
        result = Utils.removeZ(result);
        result = Utils.fixDauLap(result);
        result = tinhCap1(result);
        result = tinhHangSo(result);
        result = tinhCap2(result);
        result = tinhCap3(result);
        result = tinhCap5(result);
        if (result.contains("\u29ba"))
            result = result.replaceAll("\u29ba", "-");
        result = Utils.fixDauLap(result);
        result = tinhCap6(result);
        result = tinhCap7(result);
        return result;
    }

    /**
     * Substitutes values for "ℯ", "π" and "X", each loop calling its Utils helper until no symbol
     * of that kind is left. X takes its value from Values.m29X().
     */
    private static String tinhHangSo(String resultNew) {
        resultNew = Utils.tinhBien(resultNew);
        while (resultNew.contains("ℯ"))
            resultNew = Utils.tinhE(resultNew);
        while (resultNew.contains("π"))
            resultNew = Utils.tinhPi(resultNew);
        while (resultNew.contains("X"))
            resultNew = Utils.tinhBien(resultNew, Values.m29X(), "X");
        return resultNew;
    }

    /**
     * Applies the leftmost of ×, ÷ and ⋇ until none is left. Each handler returns rewritten text
     * and the scan restarts on it.
     */
    private static String tinhCap6(final String args) {
        String result = args;
        String kytuCap = getTraiNhatCap1(result, cap6);
        while (!kytuCap.isEmpty()) {
            result = tinhToanCap6(result, kytuCap);
            kytuCap = getTraiNhatCap1(result, cap6);
        }
        return result;
    }

    private static String tinhToanCap6(String result, String kytuCap) {
        switch (kytuCap) {
            case "×" -> result = tinhNhan(result);
            case "÷" -> result = tinhChia2(result);
            case "⋇" -> result = tinhChiaR2(result);
            default -> {
            }
        }
        return result;
    }

    /**
     * Same leftmost-first loop for C and P.
     */
    private static String tinhCap5(final String args) {
        String result = args;
        String kytuCap = getTraiNhatCap1(result, cap5);
        while (!kytuCap.isEmpty()) {
            result = tinhToanCap5(result, kytuCap);
            kytuCap = getTraiNhatCap1(result, cap5);
        }
        return result;
    }

    private static String tinhToanCap5(String args, String kytuCap) {
        String result = args;
        switch (kytuCap) {
            case "C":
                result = Utils.toHop(result);
                break;
            case "P":
                result = Utils.chinhHop(result);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Every "⪻" is handled before any "<". Each tinhPhanSo call removes its "<" by writing a
     * number or a placeholder key; this is what lets the second loop end.
     */
    private static String tinhCap3(String resultNew) {
        while (resultNew.contains("⪻")) {
            resultNew = tinhHonSo(resultNew);
        }

        while (resultNew.contains("<")) {
            resultNew = tinhPhanSo(resultNew);
        }
        return resultNew;
    }

    /**
     * Leftmost-first loop over the cap2 markers. The root handlers replace reduced roots with
     * keys, so the "⪱" or "⪳" they produce is not found again.
     */
    private static String tinhCap2(String args) {
        String result = args;
        String kytuCap = getTraiNhatCap1(result, cap2);
        while (!kytuCap.isEmpty()) {
            result = tinhToanCap2(result, kytuCap);
            kytuCap = getTraiNhatCap1(result, cap2);
        }
        return result;
    }

    /**
     * "!", "°" and "%" are computed by Utils. The angle, power and root markers go to handlers in
     * this class.
     */
    private static String tinhToanCap2(String result, String kytuCap) {
        switch (kytuCap) {
            case "⪵" -> result = tinhMu(result);
            case "!" -> result = Utils.tinhGiaiThua(result);
            case "°" -> result = Utils.tinhDo(result);
            case "⦽" -> result = tinhDrgRad(result);
            case "⊘" -> result = tinhDrgDo(result);
            case "⦼" -> result = tinhDrgGrad(result);
            case "⪱" -> result = tinhCan2(result);
            case "⪳" -> result = tinhCanN(result);
            case "%" -> result = Utils.tinhPhanTram(result);
            case "⪷" -> result = tinhEmu(result);
            default -> {
            }
        }
        return result;
    }

    /**
     * Leftmost-first loop over the cap1 markers. A bracket group or function argument is evaluated
     * by the handler itself, through tinh or Utils.tinh.
     */
    private static String tinhCap1(final String args) {
        String result = args;
        String kytuCap = getTraiNhatCap1(result, cap1);
        while (!kytuCap.isEmpty()) {
            result = tinhToanCap1(result, kytuCap);
            kytuCap = getTraiNhatCap1(result, cap1);
        }
        return result;
    }

    private static String tinhToanCap1(String result, String kytuCap) {
        switch (kytuCap) {
            case "⇟" -> {
                result = tinhSin(result);
            }
            case "⇡" -> {
                result = tinhCos(result);
            }
            case "⇣" -> {
                result = tinhTan(result);
            }
            case "⇠" -> {
                result = tinhSinTru(result);
            }
            case "⇢" -> {
                result = tinhCosTru(result);
            }
            case "⇤" -> {
                result = tinhTanTru(result);
            }
            case "↡" -> {
                result = tinhSinh(result);
            }
            case "↤" -> {
                result = tinhSinhTru(result);
            }
            case "↢" -> {
                result = tinhCosh(result);
            }
            case "↥" -> {
                result = tinhCoshTru(result);
            }
            case "↣" -> {
                result = tinhTanh(result);
            }
            case "↦" -> {
                result = tinhTanhTru(result);
            }
            case "⇥" -> {
                result = tinhLog10(result);
            }
            case "⇨" -> {
                result = tinhLogN(result);
            }
            case "⇦" -> {
                result = tinhLn(result);
            }
            case "⪪" -> {
                result = Utils.tinhTongDay(result);
            }
            case "⪬" -> {
                result = Utils.tinhTichDay(result);
            }
            case "⪹" -> {
                result = Utils.tinhTichPhan(result);
            }
            case "⩹" -> {
                result = Utils.tinhDaoHam(result);
            }
            case "⫏" -> {
                result = Utils.tinhGCD(result);
            }
            case "⫐" -> {
                result = Utils.tinhLCM(result);
            }
            case "⇯" -> {
                result = Utils.tinhInt(result);
            }
            case "⇰" -> {
                result = Utils.tinhIntG(result);
            }
            // This marker is refused outright rather than evaluated, so any expression containing
            // it fails.
            case "⇭" -> throw new IllegalStateException("Ran isn't Nguyen");
            case "⇮" -> {
                result = Utils.tinhRanInt(result);
            }
            case "⥎" -> {
                result = tinhPol(result);
            }
            case "⥐" -> {
                result = tinhRec(result);
            }
            case "⤣" -> {
                result = tinhAbs(result);
            }
            case "(" -> {
                result = tinhNgoacNew(result);
            }
            default -> {
            }
        }
        return result;
    }

    /**
     * Returns the entry whose first occurrence is furthest left, or "" when none occurs. Ties keep
     * the earlier array entry because the comparison is strict. For "6÷2×3" with cap6, "÷" is at 1
     * and "×" at 3, so "÷" is returned.
     */
    private static String getTraiNhatCap1(String args, String[] listCap1) {
        String result = "";
        int posNear = args.length();
        for (String src : listCap1) {
            int pos = args.indexOf(src);
            if (pos != -1) {
                if (pos < posNear) {
                    posNear = pos;
                    result = src;
                }
            }
        }
        return result;
    }

    private static String tinhCap7(final String args) {
        String result = args;
        while (result.contains("(")) {
            result = Utils.xoaNgoacTrai(result);
        }
        while (result.contains(")")) {
            result = Utils.xoaNgoacPhai(result);
        }
        while (result.contains("|")) {
            result = Utils.xoaNhay(result);
        }
        result = Utils.addZ(Utils.fixDauLap(result));
        String kytuCap = getTraiNhatCap1(result, cap7);
        while (!kytuCap.isEmpty()) {
            result = tinhToanCap7(result, kytuCap);
            kytuCap = getTraiNhatCap1(result, cap7);
        }
        result = result.replaceAll("\u29ba", "-");
        result = Utils.removeZ(result);
        return result;
    }

    private static String tinhToanCap7(String result, String kytuCap) {
        switch (kytuCap) {
            case "+" -> {
                result = tinhCong(result);
            }
            case "-" -> {
                result = tinhTru(result);
            }
            default -> {
            }
        }
        return result;
    }

    private static String tinhCong(final String result) {
        int posTong = result.indexOf("+");
        // A leading "+" is only a sign and is dropped.
        if (posTong == 0)
            return result.substring(1);
        int end = getEndCong(result, posTong);
        String gt1 = result.substring(0, posTong);
        String gt2 = result.substring(posTong + 1, end);
        gt1 = Utils.removeZ(gt1);
        gt2 = Utils.removeZ(gt2);
        gt1 = gt1.replaceAll("\u29ba", "-");
        gt2 = gt2.replaceAll("\u29ba", "-");
        BigDecimal addNew = new BigDecimal(gt1).add(new BigDecimal(gt2));
        String resultAdd = addNew.toString();
        if (resultAdd.startsWith("+"))
            resultAdd = resultAdd.substring(1);
        else if (resultAdd.startsWith("-"))
            resultAdd = "\u29ba" + resultAdd.substring(1);
        return Utils.addZ(resultAdd + result.substring(end));
    }

    private static String tinhTru(final String result) {
        int posTong = result.indexOf("-");
        if (posTong == 0)
            return "\u29ba" + result.substring(1);
        int end = getEndCong(result, posTong);
        String gt1 = result.substring(0, posTong);
        String gt2 = result.substring(posTong + 1, end);
        gt1 = Utils.removeZ(gt1);
        gt2 = Utils.removeZ(gt2);
        gt1 = gt1.replaceAll("\u29ba", "-");
        gt2 = gt2.replaceAll("\u29ba", "-");
        BigDecimal subNew = new BigDecimal(gt1).subtract(new BigDecimal(gt2));
        String resultSub = subNew.toString();
        if (resultSub.startsWith("+"))
            resultSub = resultSub.substring(1);
        else if (resultSub.startsWith("-"))
            resultSub = "\u29ba" + resultSub.substring(1);
        return Utils.addZ(resultSub + result.substring(end));
    }

    /**
     * Index of the next "+" or "-" after pos, or the string length if none follows; this is the
     * end of the right operand.
     */
    private static int getEndCong(final String args, final int pos) {
        int result = pos;
        int max = args.length();
        while (true) {
            result++;
            if (result > max - 1)
                return max;
            char tong = args.charAt(result);
            switch (tong) {
                case '+', '-' -> {
                    return result;
                }
                default -> {
                }
            }
        }
    }

    /**
     * Reads the argument after the marker with Utils.getSin and ends the span at Utils.getEnd.
     * Utils.calculatePol computes the value, which must be an integer, and changeValues splices it
     * over the span.
     */
    private static String tinhPol(final String args) {
        int posPol = args.indexOf("⥎");
        String sin = Utils.getSin(args, posPol + 1);
        int end = Utils.getEnd(args, posPol + sin.length());
        String rec = Utils.calculatePol(sin, false);
        if (!UtilsNew.isNguyen(rec)) {
            throw new IllegalStateException("pol not nguyen");
        }
        // Utils.getEnd can point past the string, so the end is clamped before substring is used.
        if (end > args.length())
            end = args.length();
        return changeValues(args, posPol, end, rec);
    }

    /**
     * Same steps as tinhPol, using Utils.calculateRec.
     */
    private static String tinhRec(final String args) {
        int posPol = args.indexOf("⥐");
        String sin = Utils.getSin(args, posPol + 1);
        int end = Utils.getEnd(args, posPol + sin.length());
        String rec = Utils.calculateRec(sin, false);
        if (!UtilsNew.isNguyen(rec)) {
            throw new IllegalStateException("pol not nguyen");
        }
        if (end > args.length())
            end = args.length();
        return changeValues(args, posPol, end, rec);
    }

    /**
     * Postfix conversion: the operand runs from Utils4.getTraiCap2 up to the marker. It is
     * evaluated with tinh and converted with Utils.calculateDrgDo, and the result must be an
     * integer.
     */
    private static String tinhDrgDo(final String args) {
        int posDo = args.indexOf("⊘");
        int start = Utils4.getTraiCap2(args, posDo);
        String ngoac = args.substring(start, posDo);
        String valuesNgoac = tinh(ngoac);
        // The span start is found again by searching for the operand text followed by the marker;
        // the span ends just past the marker.
        int startNgoac = args.indexOf(ngoac + "⊘");
        String result = Utils.calculateDrgDo(valuesNgoac);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("Do not nguyen");
        int end = posDo + 1;
        if (end > args.length())
            end = args.length();
        return changeValues(args, startNgoac, end, result);
    }

    /**
     * Same steps as tinhDrgDo for "⦽", using Utils.calculateDrgRad.
     */
    private static String tinhDrgRad(final String args) {
        int posDo = args.indexOf("⦽");
        int start = Utils4.getTraiCap2(args, posDo);
        String ngoac = args.substring(start, posDo);
        String valuesNgoac = tinh(ngoac);
        int startNgoac = args.indexOf(ngoac + "⦽");
        String result = Utils.calculateDrgRad(valuesNgoac);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("Rad not nguyen");
        int end = posDo + 1;
        if (end > args.length())
            end = args.length();
        return changeValues(args, startNgoac, end, result);
    }

    /**
     * Same steps as tinhDrgDo for "⦼", using Utils.calculateDrgGrad.
     */
    private static String tinhDrgGrad(final String args) {
        int posDo = args.indexOf("⦼");
        int start = Utils4.getTraiCap2(args, posDo);
        String ngoac = args.substring(start, posDo);
        String valuesNgoac = tinh(ngoac);
        int startNgoac = args.indexOf(ngoac + "⦼");
        String result = Utils.calculateDrgGrad(valuesNgoac);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("Grad not nguyen");
        int end = posDo + 1;
        if (end > args.length())
            end = args.length();
        return changeValues(args, startNgoac, end, result);
    }

    /**
     * Evaluates the first fraction "<tu_mau>". Utils4.getFrac returns the two texts. mau's index
     * is set just past ">"; for "<3_4>" at 0 it is 0 + 2 + 1 + 1 + 1 = 5.
     */
    private static String tinhPhanSo(final String args) {
        int pos = args.indexOf('<');
        String[] phanSo = Utils4.getFrac(args, pos + 1);
        String stringTu = phanSo[0];
        String stringMau = phanSo[1];
        ModelGet tu = new ModelGet(stringTu, pos);
        ModelGet mau = new ModelGet(stringMau, tu.getIndex() + 2 + stringTu.length() + stringMau.length() + 1);
        // A factor multiplied in from the left is moved into the numerator. In "2×<3_4>" the left
        // scan finds no delimiter, so the numerator becomes "(2)×(3)" and the span starts at 0.
        // The "-" case covers "2×-<3_4>", giving "(2)×(-3)".
        if (pos > 0) {
            char truoc = args.charAt(pos - 1);
            switch (truoc) {
                case '×' -> {
                    int posStart = getTraiPhanSo(args, pos - 2);
                    tu.setResult("(" + args.substring(posStart, pos - 1) + ")×(" + tu.getResult() + ")");
                    tu.setIndex(posStart);
                }
                case '-' -> {
                    if (tu.getIndex() - 2 >= 0 && args.charAt(tu.getIndex() - 2) == '×') {
                        int posStart = getTraiPhanSo(args, pos - 2);
                        tu.setResult("(" + args.substring(posStart, pos - 2) + ")×(-" + tu.getResult() + ")");
                        tu.setIndex(posStart);
                    }
                }
                default -> {
                }
            }
        }
        // A factor on the right, up to the next delimiter from getPhaiPhanSo, is folded in the
        // same way; "<3_4>×2" gives the numerator "(3)×(2)".
        if (mau.getIndex() < args.length() - 1 && args.charAt(mau.getIndex()) == '×') {
            int posEnd = getPhaiPhanSo(args, mau.getIndex() + 1);
            String subMau2 = args.substring(mau.getIndex() + 1, posEnd);
            tu.setResult("(" + tu.getResult() + ")×(" + subMau2 + ")");
            mau.setIndex(posEnd);
        }
        String stringTu2 = Utils.tinh(tu.getResult());

        String stringMau2 = Utils.tinh(mau.getResult());
        // Both parts must come out as plain integers. A key inside means a fraction or root was
        // nested, which this method refuses.
        if (stringTu2.contains("n") || stringMau2.contains("n"))
            throw new IllegalStateException("Khong the chong cheo cac gia tri frac");

        if (!UtilsNew.isNguyen2(stringTu2) || !UtilsNew.isNguyen2(stringMau2))
            throw new IllegalStateException(" tu va mau deu phai la so nguyen ");

        // DECIMAL128 keeps up to 34 significant digits when the integers are parsed.
        String result = rutGonPhanSo(new BigDecimal(stringTu2, MathContext.DECIMAL128), new BigDecimal(stringMau2, MathContext.DECIMAL128));
        String left = args.substring(0, tu.getIndex());
        String right = args.substring(mau.getIndex());
        // A fraction that stays a fraction is stored under a new key. Written back as "<...>", it
        // would be found again by the loop in tinhCap3 on every pass.
        if (result.contains("<")) {
            placeholderId++;
            listMath.put("n" + placeholderId, result);
            return left + "n" + placeholderId + right;
        }
        // Non-negative integers get a "+" so they do not run into a digit on the left; negative
        // ones keep their own "-".
        if (Utils.getDouble(result) >= 0)
            return left + "+" + result + right;
        return left + result + right;
    }

    /**
     * Turns a mixed number into an improper fraction with numerator tu + whole × mau. Whole 1 with
     * 2 over 3 gives 2 + 1×3 = 5, so the text is "<5_3>", which is stored as a key.
     */
    private static String tinhHonSo(final String args) {
        int pos = args.indexOf('⪻');
        String[] honSo = Utils4.getHonSo(args, pos + 1);
        String stringNguyen = honSo[0];
        String stringTu = honSo[1];
        String stringMau = honSo[2];
        // The span covers the three part texts plus four single characters, the marker among them;
        // it is measured on the raw texts before they are evaluated.
        int pos2 = pos + stringNguyen.length() + stringTu.length() + stringMau.length() + 4;

        String stringNguyen2 = tinh(stringNguyen);
        String stringTu2 = tinh(stringTu);
        String stringMau2 = tinh(stringMau);
        if (stringNguyen2.contains("n") || stringTu2.contains("n") || stringMau2.contains("n"))
            throw new IllegalStateException("Khong the chong cheo cac gia tri frac");


        BigDecimal n = UtilsNew.getBigDec(stringNguyen2);
        BigDecimal tu = UtilsNew.getBigDec(stringTu2);
        BigDecimal mau = UtilsNew.getBigDec(stringMau2);
        tu = tu.add(n.multiply(mau));
        String result = rutGonPhanSo(tu, mau);
        String left = args.substring(0, pos);
        String right = args.substring(pos2);

        if (result.contains("<")) {
            placeholderId++;
            listMath.put("n" + placeholderId, result);
            return left + "n" + placeholderId + right;
        }
        if (result.startsWith("-"))
            return left + result + right;
        return left + "+" + result + right;
    }

    /**
     * Walks left from pos to the first "_", "+", "-", "÷", "," or "⋇" and returns the index after
     * it, or 0 at the start. "×" is not a stop, so "2×3×<1_4>" takes "2×3" as the factor.
     */
    private static int getTraiPhanSo(final String args, final int pos) {
        int traiPhanSo = pos;
        while (true) {
            if (traiPhanSo < 0)
                return 0;
            char kyTu = args.charAt(traiPhanSo);
            switch (kyTu) {
                case '_', '+', '-', '÷', ',', '⋇' -> {
                    return traiPhanSo + 1;
                }
                default -> {
                }
            }
            traiPhanSo--;
        }
    }

    /**
     * Mirror of getTraiPhanSo: walks right from pos and returns the index of the first stop
     * character, or the string length.
     */
    private static int getPhaiPhanSo(final String args, final int pos) {
        int phaiPhanSo = pos;
        int maxLength = args.length();
        while (true) {
            if (phaiPhanSo >= maxLength)
                return maxLength;
            char kyTu = args.charAt(phaiPhanSo);
            switch (kyTu) {
                case '_', '+', '-', '÷', ',', '⋇' -> {
                    return phaiPhanSo;
                }
                default -> {
                }
            }
            phaiPhanSo++;
        }
    }

    private static String tinhCan2(final String args) {
        int pos = args.indexOf("⪱");
        String can2 = Utils4.getCan2(args, pos + 1);
        // The end is measured on the raw radicand text before can2 is replaced by its value, whose
        // length can differ.
        int end = pos + can2.length() + 2;
        if (end > args.length())
            end = args.length();
        can2 = tinh(can2);
        // Radicands that are negative, contain a key or exceed 1e9 are refused.
        if (can2.contains("n") || can2.startsWith("-"))
            throw new IllegalStateException("Can contain n");
        double doubleCan = Utils.getDouble(can2);
        if (doubleCan > 1000000000)
            throw new IllegalStateException("Can too big");
        // A perfect square gives a plain value from Utils.CalculCan. Otherwise the reduced form is
        // stored as a key so that tinhCap2 does not find "⪱" again; 8 gives "2×⪱2⪲".
        if (chinhPhuong(doubleCan, 2)) {
            String resultCan = Utils.CalculCan(can2, "2");
            return changeValues(args, pos, end, resultCan);
        }
        placeholderId++;
        String result = rutGonCan(doubleCan, 2);
        listMath.put("n" + placeholderId, result);
        return changeValues(args, pos, end, "n" + placeholderId);
    }

    /**
     * Same scheme for "⪳". heso1 is the degree and heso2 the radicand, as the call chinhPhuong(b,
     * a) shows. The span is both raw texts plus three single characters.
     */
    private static String tinhCanN(final String args) {
        Utils2.isHaveEdit = true;
        int pos = args.indexOf('⪳');
        HeSo canN = Utils4.getCanN(args, pos + 1);
        int end = pos + canN.getHeso1().length() + canN.getHeso2().length() + 3;
        if (end > args.length())
            end = args.length();
        canN = Utils.tinh(canN);
        double a = Utils.getDouble(canN.getHeso1());
        double b = Utils.getDouble(canN.getHeso2());
        if (b > 1000000000 || a > 1000000000)
            throw new IllegalStateException("can too big");
        if (chinhPhuong(b, a)) {
            return changeValues(args, pos, end, Utils.CalculCan(b, a));
        }
        placeholderId++;
        String result = rutGonCan(b, a);
        listMath.put("n" + placeholderId, result);
        return changeValues(args, pos, end, "n" + placeholderId);
    }

    /**
     * Multiplies the operands around the leftmost "×", with bounds from Utils.getTraiNhan and
     * Utils.getPhaiNhan. If either operand holds a key, the product is not computed but stored
     * under a new key, with the key side written last. So "n1×2" is kept as "2×n1", and lastUpdate
     * later drops the × in front of a root.
     */
    private static String tinhNhan(final String args) {
        String result = Utils.addZ(args);
        int posNhan = result.indexOf("×");
        int traiPheptinh = Utils.getTraiNhan(result, posNhan);
        int phaiPheptinh = Utils.getPhaiNhan(result, posNhan);
        String soBenTrai = result.substring(traiPheptinh, posNhan);
        String soBenPhai = result.substring(posNhan + 1, phaiPheptinh);
        result = Utils.removeZ(result);
        soBenTrai = Utils.removeZ(soBenTrai);
        soBenPhai = Utils.removeZ(soBenPhai);

        if (soBenPhai.contains("n")) {
            placeholderId++;
            listMath.put("n" + placeholderId, soBenTrai + "×" + soBenPhai);
            return result.substring(0, traiPheptinh) + "n" + placeholderId + result.substring(phaiPheptinh);
        } else if (soBenTrai.contains("n")) {
            placeholderId++;
            listMath.put("n" + placeholderId, soBenPhai + "×" + soBenTrai);
            return result.substring(0, traiPheptinh) + "n" + placeholderId + result.substring(phaiPheptinh);
        }
        BigDecimal Bsoa;
        // A zero factor gives 0 without parsing the other operand.
        if (Utils.isZero(soBenTrai) || Utils.isZero(soBenPhai)) {
            Bsoa = new BigDecimal(0);
        } else {
            Bsoa = new BigDecimal(soBenTrai);
            Bsoa = Bsoa.multiply(new BigDecimal(soBenPhai));
        }
        BigDecimal BResult = new BigDecimal(Utils.fixResult(Bsoa.toString()));
        // Non-negative products get a "+" prefix so they stay a separate term for tinhCap7.
        if (BResult.toString().startsWith("-"))
            return result.substring(0, traiPheptinh) + BResult + result.substring(phaiPheptinh);
        return result.substring(0, traiPheptinh) + "+" + BResult + result.substring(phaiPheptinh);

    }

    /**
     * Divides the operands around the leftmost "÷". Both must be integers and the divisor
     * non-zero; a zero dividend gives "0". A quotient that stays a fraction becomes a key: 6÷8
     * gives "<3_4>". If an operand already holds a key, "<left_right>" is stored unevaluated under
     * a new key.
     */
    private static String tinhChia2(final String args) {
        Utils2.isHaveEdit = true;
        String result = Utils.addZ(args);
        int posNhan = result.indexOf("÷");
        int traiPheptinh = Utils.getTraiNhan(result, posNhan);
        int phaiPheptinh = Utils.getPhaiNhan(result, posNhan);
        String soBenTrai = result.substring(traiPheptinh, posNhan);
        String soBenPhai = result.substring(posNhan + 1, phaiPheptinh);
        result = Utils.removeZ(result);
        soBenTrai = Utils.removeZ(soBenTrai);
        soBenPhai = Utils.removeZ(soBenPhai);

        String result2;
        if (!soBenTrai.contains("n") && !soBenPhai.contains("n")) {
            if (!UtilsNew.isNguyen(soBenTrai) || !UtilsNew.isNguyen(soBenPhai))
                throw new IllegalStateException(" tu va mau deu phai la so nguyen ");
            BigDecimal num = new BigDecimal(soBenTrai, MathContext.DECIMAL128);
            BigDecimal den = new BigDecimal(soBenPhai, MathContext.DECIMAL128);
            if (Utils.isZero(den))
                throw new IllegalStateException("mau so = 0");


            if (Utils.isZero(num)) {
                result = changeNhanChia(result, traiPheptinh, phaiPheptinh, "0");
            } else {
                result2 = rutGonPhanSo(num, den);
                if (result2.contains("<")) {
                    placeholderId++;
                    listMath.put("n" + placeholderId, result2);
                    result = result.substring(0, traiPheptinh) + "n" + placeholderId + result.substring(phaiPheptinh);
                } else result = changeNhanChia(result, traiPheptinh,
                        phaiPheptinh, result2);
            }
        } else {
            placeholderId++;
            listMath.put("n" + placeholderId, "<" + soBenTrai + "_" + soBenPhai + ">");
            result = result.substring(0, traiPheptinh) + "n" + placeholderId + result.substring(phaiPheptinh);
        }
        return result;
    }

    /**
     * Like tinhChia2 for "⋇". The quotient, computed at DECIMAL128 precision, goes through
     * Utils.getIntOf and is written as a plain value, and operands holding a key are refused.
     */
    private static String tinhChiaR2(final String args) {
        Utils2.isHaveEdit = true;
        String result = Utils.addZ(args);
        int posNhan = result.indexOf("⋇");
        int traiPheptinh = Utils.getTraiNhan(result, posNhan);
        int phaiPheptinh = Utils.getPhaiNhan(result, posNhan);
        String soBenTrai = result.substring(traiPheptinh, posNhan);
        String soBenPhai = result.substring(posNhan + 1, phaiPheptinh);
        result = Utils.removeZ(result);
        soBenTrai = Utils.removeZ(soBenTrai);
        soBenPhai = Utils.removeZ(soBenPhai);

        String result2;
        if (!soBenTrai.contains("n") && !soBenPhai.contains("n")) {
            if (!UtilsNew.isNguyen(soBenTrai) || !UtilsNew.isNguyen(soBenPhai))
                throw new IllegalStateException(" tu va mau deu phai la so nguyen ");
            BigDecimal num = new BigDecimal(soBenTrai, MathContext.DECIMAL128);
            BigDecimal den = new BigDecimal(soBenPhai, MathContext.DECIMAL128);
            if (Utils.isZero(den))
                throw new IllegalStateException("mau so = 0");


            if (Utils.isZero(num)) {
                result = changeNhanChia(result, traiPheptinh, phaiPheptinh, "0");
            } else {
                result2 = String.valueOf(Utils.getIntOf(num.divide(den, MathContext.DECIMAL128)));
                result = changeNhanChia(result,
                        traiPheptinh, phaiPheptinh, result2);
            }
        } else {
            throw new IllegalStateException(" tu va mau deu phai la so nguyen ");
        }
        return result;
    }

    /**
     * Splices result between posStart and posEnd. At index 0 or 1, or when the character before
     * posStart is not a number character, it is written as is. After a number character a
     * non-negative result gets "+", so "7" and "2" become "7+2", not "72".
     */
    public static String changeNhanChia(final String args, final int posStart, final int posEnd, final String result) {
        if (posStart <= 1) {
            return args.substring(0, posStart) + result + args.substring(posEnd);
        }
        char kyTu = args.charAt(posStart - 1);
        if (!UtilsNew.isNumber(kyTu)) {
            return args.substring(0, posStart) + result + args.substring(posEnd);
        }
        if (Utils.getDouble(result) >= 0)
            return args.substring(0, posStart) + "+" + result + args.substring(posEnd);
        return args.substring(0, posStart) + result + args.substring(posEnd);
    }

    /**
     * Divides both values by their gcd and throws if either quotient shows a decimal point. The
     * sign comes from the product of the two, and both parts are written as absolute values, so
     * the gcd's own sign does not matter. (-6, 8) gives "-<3_4>" and (8, 4) gives "2".
     */
    private static String rutGonPhanSo(BigDecimal num, BigDecimal den) {
        BigDecimal gcd = gcd(num, den);
        num = num.divide(gcd, MathContext.DECIMAL128);
        if (num.toString().contains("."))
            throw new IllegalStateException(" tu va mau deu phai la so nguyen ");
        den = den.divide(gcd, MathContext.DECIMAL128);
        if (den.toString().contains("."))
            throw new IllegalStateException(" tu va mau deu phai la so nguyen ");
        double tuso = num.doubleValue();
        double mauso = den.doubleValue();
        if (tuso == 0)
            return "0";
        if (mauso == 1)
            return num.toString();
        if (tuso * mauso < 0)
            return "-<" + num.abs() + "_" + den.abs() + ">";
        return "<" + num.abs() + "_" + den.abs() + ">";
    }

    /**
     * Euclid's method on BigDecimal remainders. With mixed signs the result can be negative:
     * gcd(6, -8) passes through (-8, 6) and (6, -2) and returns -2.
     */
    private static BigDecimal gcd(BigDecimal a, BigDecimal b) {
        if (b.doubleValue() == 0)
            return a;
        else return gcd(b, a.divideAndRemainder(b)[1]);
    }

    /**
     * Splits value into k^maxMu × rest, using the divisor found by getChinhPhuong. For example, 12
     * with maxMu 2 gives 4 and returns "2×⪱3⪲". When no power divisor exists, only the root of
     * value is returned, with no factor.
     */
    private static String rutGonCan(double value, double maxMu) {
        // When the divisor found is 1, no factor comes out. 6 has divisors [2, 3], neither a
        // square, so it stays "⪱6⪲".
        int chinhphuong = getChinhPhuong(value, maxMu);
        double result = Math.pow(Math.abs(chinhphuong), 1 / maxMu);
        if (result != 1) {
            if (maxMu > 2) {
                String a = fixNumber(result);
                String b = fixNumber(maxMu);
                String c = fixNumber(value / chinhphuong);
                return a + "×⪳" + b + "_" + c + "⪴";
            } else {
                String a = fixNumber(result);
                String c = fixNumber(value / chinhphuong);
                return a + "×⪱" + c + "⪲";
            }
        } else {
            if (maxMu > 2) {
                String b = fixNumber(maxMu);
                String c = fixNumber(value / chinhphuong);
                return "⪳" + b + "_" + c + "⪴";
            } else {
                String c = fixNumber(value / chinhphuong);
                return "⪱" + c + "⪲";
            }
        }
    }

    /**
     * new BigDecimal(double) prints a whole double without ".0", so 2.0 becomes "2" in the root
     * text.
     */
    private static String fixNumber(double value) {
        return String.valueOf(new BigDecimal(value));
    }

    /**
     * Checks divisors from the end of getListUoc's list, which holds (small, large) pairs, and
     * returns the first that is an exact maxMu-th power, or 1 if there is none.
     */
    private static int getChinhPhuong(double value, double maxMu) {
        List<Integer> uoc = getListUoc(value);
        for (int i = uoc.size() - 1; i >= 0; i--) {
            if (chinhPhuong(uoc.get(i), maxMu))
                return uoc.get(i);
        }
        return 1;
    }

    /**
     * Rounds the maxMu-th root to an int and raises it back to the power. For example, 8 with
     * degree 3 gives 2, 2^3 = 8, so the result is true.
     */
    private static boolean chinhPhuong(double value, double maxMu) {
        int i = (int) Math.round(Math.pow(Math.abs(value), 1 / maxMu));
        int luyThua, posMu = 1;
        luyThua = i;
        // Integer multiplication builds i^maxMu. For value 12 and maxMu 2, i = round(3.46) = 3,
        // and 9 ≠ 12, so the result is false.
        while (posMu < maxMu) {
            luyThua *= i;
            posMu++;
        }
        return luyThua == value;
    }

    /**
     * Collects divisor pairs (i, value/i) for i from 2 upward, shrinking the bound each time. For
     * example, 12 gives [2, 6, 3, 4]. 1 and value itself are never included.
     */
    private static List<Integer> getListUoc(double value) {
        List<Integer> uoc = new ArrayList<>();
        // After each hit the bound drops to value / i, so each pair is added once. Values below 6
        // give an empty list, because value / 2 is then at most 2.
        int max = (int) (value / 2);
        int i = 2;
        while (i < max) {
            if (value % i == 0) {
                max = (int) (value / i);
                uoc.add(i);
                uoc.add(max);
            }
            i++;
        }
        return uoc;
    }

    static String changeValues(final String args
            , final int posStart
            , final int posEnd
            , final BigDecimal result) {
        return changeValues(args, posStart, posEnd, result.toString());
    }

    /**
     * String.valueOf prints a whole double with ".0", so 3.0 is passed on as "3.0".
     */
    public static String changeValues(final String args
            , final int posStart
            , final int posEnd
            , final double result) {
        return changeValues(args, posStart, posEnd, String.valueOf(result));
    }

    /**
     * Replaces the text from posStart to posEnd with result. Utils.addNhan is consulted at the
     * characters just before and just after the span, and Utils.fixDauLap tidies the signs where
     * the pieces join.
     */
    public static String changeValues(final String args
            , final int posStart
            , final int posEnd
            , String result) {
        // a leading minus is stored as the internal negative marker
        if (result.startsWith("-")) {
            result = "\u29ba" + result.substring(1);
        }

        String gtTruoc = args.substring(0, posStart);
        String gtSau = args.substring(posEnd);
        return Utils.fixDauLap(gtTruoc + Utils.addNhan(args, posStart - 1) + result
                + Utils.addNhan(args, posEnd) + gtSau);
    }

    /**
     * Pattern shared by the function handlers below: find the marker, take its argument with
     * Utils.getSin and evaluate it with tinh. The matching Utils method computes the value, which
     * must be an integer. The span runs from the marker to Utils.getEnd, clamped to the length.
     * This handler and most of the others also set Utils2.isHaveEdit.
     */
    private static String tinhSinTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇠");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculSintru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sintru khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.CalculCostru.
     */
    private static String tinhCosTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇢");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculCostru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("costru khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculTanTru.
     */
    private static String tinhTanTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇤");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculTanTru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("tantru khhong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * The argument comes from Utils.getAbs. The span is the marker, the argument and one closing
     * character, and the absolute value must be an integer.
     */
    private static String tinhAbs(final String args) {
        int posSin = args.indexOf("⤣");
        String sin = Utils.getAbs(args, posSin + 1);
        int end = posSin + sin.length() + 2;
        String values = tinh(sin);
        BigDecimal result = new BigDecimal(values).abs();
        if (!UtilsNew.isNguyen(result.toString()))
            throw new IllegalStateException("getIntOf khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same shape as tinhAbs: the argument comes from Utils4.getEmu and the value from
     * Utils.calculEmu.
     */
    private static String tinhEmu(final String args) {
        int posSin = args.indexOf("⪷");
        String sin = Utils4.getEmu(args, posSin + 1);
        int end = posSin + sin.length() + 2;
        String values = tinh(sin);
        BigDecimal result = Utils.calculEmu(values);
        if (!UtilsNew.isNguyen(result.toString()))
            throw new IllegalStateException("emu khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Utils4.getMu reads the base and exponent around the marker. The span starts where the text
     * "base⪵exponent" first occurs and ends one character past the exponent. Both parts are
     * evaluated, Utils.calculMu gives the power, and a non-integer throws.
     */
    private static String tinhMu(final String args) {
        int posMu = args.indexOf("⪵");
        HeSo mu = Utils4.getMu(args, posMu);
        int end = posMu + mu.getHeso2().length() + 2;
        int start = args.indexOf(mu.getHeso1() + "⪵" + mu.getHeso2());
        mu = Utils.tinh(mu);
        BigDecimal BResult = Utils.calculMu(mu.getHeso1(), mu.getHeso2());
        BResult = new BigDecimal(Utils.fixResult(BResult.toString()));
        if (!UtilsNew.isNguyen(String.valueOf(BResult)))
            throw new IllegalStateException("mu khong la nguyen, khong can frac");
        return changeValues(args, start, end, BResult);
    }

    /**
     * heso1 goes where tinhLog10 passes "10". The end uses the raw part lengths from logN, not the
     * evaluated ones, plus three single characters.
     */
    private static String tinhLogN(final String args) {
        int posSin = args.indexOf("⇨");
        HeSo logN = Utils4.getLogN(args, posSin + 1);
        HeSo values = Utils.tinh(logN);
        int end = posSin + logN.getHeso1().length() + logN.getHeso2().length() + 3;
        String result = Utils.calculLog(values.getHeso2(), values.getHeso1());

        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("logN khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, passing "10" to Utils.calculLog.
     */
    private static String tinhLog10(final String args) {
        int posSin = args.indexOf("⇥");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        String result = Utils.calculLog(values, "10");

        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("log10 khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculLn; the argument is evaluated before the end is taken, which
     * is harmless because sin itself is not reassigned.
     */
    private static String tinhLn(final String args) {
        int posSin = args.indexOf("⇦");
        String sin = Utils.getSin(args, posSin + 1);
        String values = tinh(sin);
        int end = Utils.getEnd(args, posSin + sin.length());
        double result = Utils.calculLn(values);

        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("ln khong la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.CalculSinh.
     */
    private static String tinhSinh(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↡");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculSinh(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculCosh.
     */
    private static String tinhCosh(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↢");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculCosh(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculTanh.
     */
    private static String tinhTanh(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↣");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculTanh(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculTanhTru.
     */
    private static String tinhTanhTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↦");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculTanhTru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.CalculCoshtru.
     */
    private static String tinhCoshTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↥");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculCoshtru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.CalculSinhtru.
     */
    private static String tinhSinhTru(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("↤");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculSinhtru(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.CalculSin.
     */
    private static String tinhSin(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇟");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.CalculSin(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("sin la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculCos.
     */
    private static String tinhCos(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇡");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculCos(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("cos la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Same pattern, using Utils.calculTan.
     */
    private static String tinhTan(final String args) {
        Utils2.isHaveEdit = true;
        int posSin = args.indexOf("⇣");
        String sin = Utils.getSin(args, posSin + 1);
        int end = Utils.getEnd(args, posSin + sin.length());
        String values = tinh(sin);
        double result = Utils.calculTan(values);
        if (!UtilsNew.isNguyen(result))
            throw new IllegalStateException("tan la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posSin, end, result);
    }

    /**
     * Evaluates the first "(" group. Utils4.getValuesNgoacTronTien gives the closing position, and
     * the inner text is evaluated with Utils.tinh. A non-integer throws, and an integer replaces
     * the whole group through changeValues.
     */
    private static String tinhNgoacNew(final String args) {
        int posNgoacStart = args.indexOf("(");
        int posNgoacEnd = Utils4.getValuesNgoacTronTien(posNgoacStart + 1, args);
        String ngoac = args.substring(posNgoacStart + 1, posNgoacEnd);
        int end = Utils.getEnd(args, posNgoacStart + ngoac.length());
        ngoac = Utils.tinh(ngoac);
        if (!UtilsNew.isNguyen(ngoac))
            throw new IllegalStateException("ngoac la nguyen, khong can frac");
        if (end > args.length())
            end = args.length();
        return changeValues(args, posNgoacStart, end, ngoac);
    }
}
