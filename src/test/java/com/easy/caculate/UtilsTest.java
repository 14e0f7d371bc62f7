/*
 * Tests the expression evaluator on the app's own input notation, where brackets, powers, roots,
 * fractions and functions are written with marker characters. It also tests the reducer that keeps
 * results exact and the derivative builder. Utils.tinh returns a formatted result string and
 * throws on input it cannot compute. getRutGon returns the exact form in the same notation, or
 * throws when none can be kept. getDaoHam returns derivative text in X, which tinhBien substitutes
 * and tinh evaluates.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.easy.caculate.calc.TestDaoHam;
import com.easy.caculate.enum_app.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static void tinh(String expected, String expression) {
        // The expression is the failure message, so a failing case names its input.
        assertEquals(expression, expected, Utils.tinh(expression));
    }

    private static double value(String expression) {
        return Double.parseDouble(Utils.tinh(expression));
    }

    /**
     * The derivative text of f, evaluated with x put in for X.
     */
    private static double daoHam(String f, String x, boolean xlog) {
        return value(Utils.tinhBien(new TestDaoHam().getDaoHam(f, xlog), x, "X"));
    }

    @Test
    public void precedenceSignsBracketsAndImplicitTimes() {
        // Precedence gives 2+12-2.5 = 11.5, and a minus after an operator is a sign, so -3×-2 is
        // 6.
        tinh("11.5", "2+3×4-5÷2");
        tinh("6", "-3×-2");
        tinh("11", "5-2×-3");
        // A number before a bracket multiplies it, and an unclosed bracket is closed at the end,
        // so the next case is 5×4 = 20.
        tinh("8", "2(3+1)");
        tinh("20", "(2+3)(1+3");
        // Results are rounded to 15 significant digits, so 0.1+0.2 shows 0.3 and (1÷3)×3 shows 1.
        tinh("0.3", "0.1+0.2");
        tinh("3", "7÷R2");
        // 1⧂-7 evaluates to 0.0000001, so adding 1 gives 1.0000001.
        tinh("1.0000001", "1⧂-7+1");
        tinh("6.28318530717959", "2π");
        tinh("1", "(1÷3)×3");
        // Empty input gives an empty result, not an exception.
        tinh("", "");
    }

    @Test
    public void functionsInDegreesAndRadians() {
        tinh("0.5", "⇟30)");
        tinh("0", "⇡90)");
        tinh("1", "⇣45)");
        tinh("30", "⇠0.5)");
        tinh("60", "⇢0.5)");
        tinh("45", "⇤1)");
        tinh("0.5", "⇡60⊘)");
        tinh("180", "π⦽");
        tinh("90", "100⦼");
        // With the flag off, the same functions give different results: π÷2 gives 1, and 0.5 gives
        // 0.5235987755983 instead of 30; the flag is set on the shared instance and not restored
        // here.
        AppController.getInstance().isDeg = false;
        tinh("1", "⇟π÷2)");
        tinh("0.5235987755983", "⇠0.5)");
        tinh("3.14159265358979", "180⊘");
    }

    @Test
    public void hyperbolicLogsPowersAndRoots() {
        tinh("0", "↡0)");
        tinh("1", "↢0)");
        tinh("0.761594155955765", "↣1)");
        tinh("0.881373587019543", "↤1)");
        tinh("1.31695789692482", "↥2)");
        tinh("0.549306144334055", "↦0.5)");
        tinh("3", "⇥1000)");
        tinh("1", "⇦ℯ)");
        tinh("3", "⇨2_8⪮");
        // Exponents and roots wrap their arguments in marker pairs; a negative exponent gives
        // 0.25, and a bracketed base keeps its sign, so (1-4) squared is 9.
        tinh("1024", "2⪵10⪶");
        tinh("0.25", "2⪵-2⪶");
        tinh("9", "(1-4)⪵2⪶");
        tinh("4", "⪱16⪲");
        // An odd root of -27 is -3.
        tinh("-3", "⪳3_-27⪴");
        tinh("7.38905609893065", "⪷2⪸");
        // Three parts give a mixed number, 2 + 3/4, and two parts in angle brackets a fraction,
        // 3/4.
        tinh("2.75", "⪻2_3_4⪼");
        tinh("0.75", "<3_4>");
    }

    @Test
    public void postfixCombinationsAndWholeNumberFunctions() {
        tinh("120", "5!");
        tinh("0.5", "50%");
        // Each later ° part counts 60 times less: 1 + 30/60 + 45/3600 = 1.5125.
        tinh("1.5125", "1°30°45°");
        tinh("10", "5C2");
        tinh("20", "5P2");
        tinh("6", "GCD(12,18)");
        tinh("12", "LCM(4,6)");
        tinh("3", "⇯3.7)");
        tinh("-4", "⇰-3.2)");
        // Pol shows only its first value, 5 for 3 and 4, and Rec(2,60) gives 1.
        tinh("5", "Pol(3,4)");
        tinh("1", "Rec(2,60)");
        tinh("5", "⤣2-7⤤");
        // The random whole number lies between 1 and 3 inclusive, so any of the three is accepted.
        String ranInt = Utils.tinh("⇮1,3)");
        assertEquals(true, ranInt.equals("1") || ranInt.equals("2") || ranInt.equals("3"));
        // Ans reads the stored answer string, and a number before it multiplies it.
        Values.ans = "7";
        tinh("14", "2Ans");
    }

    @Test
    public void sumProductIntegralAndDerivative() {
        // The sum of X squared from 1 to 4 is 1+4+9+16 = 30, and the product of X from 1 to 4 is
        // 24.
        tinh("30", "⪪X⪵2⪶_1_4⪫");
        tinh("24", "⪬X_1_4⪫");
        // The integral is computed numerically, so it is checked to within 1e-6 of 9.
        assertEquals(9, value("⪹X⪵2⪶_0_3⪺"), 1e-6);
        // The slope of X cubed at 2 is 3×4 = 12, and that of 3X²+2X+1 at 1 is 6+2 = 8.
        tinh("12", "⩹X⪵3⪶_2⩺");
        tinh("8", "⩹3X⪵2⪶+2X+1_1⩺");
    }

    @Test
    public void inputThatCannotBeComputedThrows() {
        // Division by zero throws ArithmeticException; the other failures, such as a stray closing
        // bracket, a trailing operator or 2.5!, throw IllegalStateException.
        assertThrows(ArithmeticException.class, () -> Utils.tinh("1÷0"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("2+3)"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("5×"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("2⧂π"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("⇠2)"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("2.5!"));
        assertThrows(IllegalStateException.class, () -> Utils.tinh("2C5"));
    }

    @Test
    public void exactFormsReduce() {
        // Fractions reduce by their common factor, 6/8 to 3/4, and a square factor leaves the
        // root, since 12 = 4×3.
        assertEquals("<3_4>", Utils3.getRutGon("6÷8"));
        assertEquals("2⪱3⪲", Utils3.getRutGon("⪱12⪲"));
        // 16 = 8×2 leaves 2 times the cube root of 2, while 64 and 343 are perfect cubes and give
        // 4 and 7.
        assertEquals("2⪳3_2⪴", Utils3.getRutGon("⪳3_16⪴"));
        assertEquals("<3_2>", Utils3.getRutGon("⪻1_1_2⪼"));
        assertEquals("<2_3>", Utils3.getRutGon("<1_3>×2"));
        assertEquals("4", Utils3.getRutGon("⪳3_64⪴"));
        assertEquals("7", Utils3.getRutGon("⪳3_343⪴"));
        // Dividing by a root keeps the root in the denominator of a nested fraction.
        assertEquals("<<1_3>_⪱2⪲>", Utils3.getRutGon("1÷3÷⪱2⪲"));
        assertEquals("3", Utils3.getRutGon("⪻1_1_2⪼×2"));
        // Plain integers come out as integers: 12+12 = 24.
        assertEquals("24", Utils3.getRutGon("12+3×4"));
    }

    @Test
    public void exactFormsRefuseWhatTheyCannotKeep() {
        // Refused cases: numbers this large, a negative, a lone root that cannot be reduced,
        // division by zero and a decimal operand; a root plus an integer need only throw some
        // RuntimeException.
        assertThrows(IllegalStateException.class, () -> Utils3.getRutGon("1234567890123÷1234567890127"));
        assertThrows(IllegalStateException.class, () -> Utils3.getRutGon("-1÷2"));
        assertThrows(IllegalStateException.class, () -> Utils3.getRutGon("⪱2⪲"));
        assertThrows(RuntimeException.class, () -> Utils3.getRutGon("⪱2⪲+1"));
        assertThrows(IllegalStateException.class, () -> Utils3.getRutGon("1÷0"));
        assertThrows(IllegalStateException.class, () -> Utils3.getRutGon("1.5÷2"));
    }

    @Test
    public void derivativeTextsEvaluateToTheSlope() {
        // 3X²+2X+1 has slope 6X+2, which is 8 at 1.
        assertEquals(8, daoHam("3X⪵2⪶+2X+1", "1", false), 1e-9);
        assertEquals(0, daoHam("123+X⪵2⪶", "0", false), 1e-9);
        // The expected slope includes a factor of π/180.
        assertEquals(Math.PI / 180 * 0.5, daoHam("⇟X)", "60", false), 1e-12);
        // With the log flag on, the slope at 4 is 1/4; with it off, the same text throws, as the
        // last case shows.
        assertEquals(0.25, daoHam("⇦X)", "4", true), 1e-12);
        // X/(X+1) has slope 1/(X+1)², which is 0.25 at 1.
        assertEquals(0.25, daoHam("<X_X+1>", "1", false), 1e-12);
        assertEquals(-6 / 9.0, daoHam("6÷RX", "3", false), 1e-12);
        // The inner factor 3 scales the expected slope, which again carries π/180.
        assertEquals(-3 * Math.sin(Math.toRadians(90)) * Math.PI / 180, daoHam("⇡3X)", "30", false), 1e-12);
        assertThrows(IllegalStateException.class, () -> new TestDaoHam().getDaoHam("⇦X)", false));
    }
}
