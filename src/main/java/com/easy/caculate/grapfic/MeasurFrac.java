/*
 * Works out where a marked-up expression string would end horizontally, without drawing it.
 * drawMain saves the paint's text size, runs the recursive measur from x, puts the size back and
 * wraps the end in a MeasurFracMode. measur walks the string one piece at a time. It treats marker
 * characters as structures whose parts Utils4 pulls out, measures those parts recursively
 * (exponents, limits and bases at a smaller size) and then skips ahead by the number of characters
 * the structure spans. Every piece, plain or structured, is followed by the fixed gap
 * paddingBetween.
 */
package com.easy.caculate.grapfic;

import android.graphics.Paint;

import com.easy.caculate.Utils4;
import com.easy.caculate.grapfic.model.MeasurFracMode;
import com.easy.caculate.model.HeSo;

/**
 * Measures how wide DrawMath would draw a text: the same layout rules as its drawMain and the
 * structure handlers, with nothing drawn.
 */
public class MeasurFrac {
	/**
	 * Gap added after each piece; fractions and mixed numbers add it once more after their widest
	 * part.
	 */
	private static final float paddingBetween = 2;

	/**
	 * Where the text would end if DrawMath drew it at x. The paint keeps its text size.
	 */
	public static MeasurFracMode drawMain(Paint paint, float x, String mValues, float textSize) {
		// measur changes the paint's text size for nearly every piece, so the caller's size is
		// saved here and restored afterwards.
		float size = paint.getTextSize();
		float xEnd = measur(paint, x, mValues, textSize);
		paint.setTextSize(size);
		return new MeasurFracMode(xEnd);
	}

	/**
	 * The size is set before measureText because measureText uses the paint's current size.
	 */
	private static float width(Paint paint, String text, float textSize) {
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/**
	 * Returns the x just past the last piece plus one trailing gap, and x itself when s is empty.
	 * For example, "12" at x = 0, with each digit w wide, gives w + 2 + w + 2 = 2w + 4.
	 */
	private static float measur(Paint paint, float x, String s, float textSize) {
		float lastX = x;
		int index = 0;
		// Size of exponents, limits and log bases: for a text size of 20 this is 14.
		float sub = textSize * 0.7f;
		while (index < s.length()) {
			char c = s.charAt(index);
			int start = index + 1;
			float xEnd;
			int count;
			// Braces only group; they add neither width nor a gap, because continue skips the
			// padding step.
			if (c == '{' || c == '}') {
				index++;
				continue;
			} else if (c == '\u29c2') {
				xEnd = lastX + width(paint, "×10", textSize * 0.8f);
				count = 1;
			} else if (c == '\u29bc' || c == '\u29bd') {
				xEnd = lastX + width(paint, c == '\u29bc' ? "g" : "r", sub);
				count = 1;
			} else if (c == '\u2abb') {
				// The whole part is measured at 0.85 of the size, then the wider of the two
				// fraction parts. count covers the three parts and four more characters of markup.
				String[] p = Utils4.getHonSo(s, start);
				float xTidy = measur(paint, lastX, p[0], textSize * 0.85f);
				xEnd = xTidy + Math.max(measur(paint, 0, p[1], textSize), measur(paint, 0, p[2], textSize)) + paddingBetween;
				count = p[0].length() + p[1].length() + p[2].length() + 4;
			} else if (c == '<') {
				String[] p = Utils4.getFrac(s, start);
				// Each part is measured from 0, so its width includes its own trailing gaps, and
				// the wider part sets the fraction's width.
				xEnd = lastX + Math.max(measur(paint, 0, p[0], textSize), measur(paint, 0, p[1], textSize)) + paddingBetween;
				count = p[0].length() + p[1].length() + 3;
			} else if (c == '\u2ab1') {
				String r = Utils4.getCan2(s, start);
				// The root sign takes twice sizeDrawCan before the radicand is measured.
				xEnd = measur(paint, lastX + Utils4.sizeDrawCan * 2, r, textSize);
				count = r.length() + 2;
			} else if (c == '\u2ab3') {
				HeSo h = Utils4.getCanN(s, start);
				// The degree is measured at sub size, then one sizeDrawCan for the sign, then the
				// radicand at full size.
				xEnd = measur(paint, measur(paint, lastX, h.getHeso1(), sub) + Utils4.sizeDrawCan, h.getHeso2(), textSize);
				count = h.getHeso1().length() + h.getHeso2().length() + 3;
			} else if (c == '\u2ab5') {
				// Unlike the other cases, getMu is given the marker's own index, not start; only
				// its second part is measured, at sub size, from lastX.
				String e = Utils4.getMu(s, index).getHeso2();
				xEnd = measur(paint, lastX, e, sub);
				count = e.length() + 2;
			} else if (c == '\u2ab7') {
				String e = Utils4.getEmu(s, start);
				xEnd = measur(paint, lastX + width(paint, "ℯ", textSize), e, sub);
				count = e.length() + 2;
			} else if (c == '\u21e8') {
				HeSo h = Utils4.getLogN(s, start);
				// The "log" width comes first, then the base at sub size, then the argument in
				// parentheses at full size.
				float xBase = measur(paint, lastX + width(paint, "log", textSize), h.getHeso1(), sub);
				xEnd = measur(paint, xBase, "(" + h.getHeso2() + ")", textSize);
				count = h.getHeso1().length() + h.getHeso2().length() + 3;
			} else if (c == '\u2aaa' || c == '\u2aac' || c == '\u2ab9') {
				String[] p = Utils4.getSum(s, start);
				boolean tichPhan = c == '\u2ab9';
				float xLimit = tichPhan ? lastX + width(paint, "∫", textSize) + 3 : lastX;
				// The two limits are measured at sub size from the same x, so the wider of them
				// decides where the body starts. The sum and product cases prefix "x = " to p[1];
				// the integral case does not.
				float xNgoac = Math.max(measur(paint, xLimit, tichPhan ? p[1] : "x = " + p[1], sub), measur(paint, xLimit, p[2], sub));
				xEnd = measur(paint, xNgoac, tichPhan ? p[0] + "dx" : "(" + p[0] + ")", textSize);
				count = p[0].length() + p[1].length() + p[2].length() + 4;
			} else if (c == '\u2a79') {
				HeSo h = Utils4.getDaoHam(s, start);
				// The derivative adds the "dx" width plus 2, the function in parentheses, a
				// further 6, then "x = " and the point at sub size.
				float xF = measur(paint, lastX + width(paint, "dx", textSize) + 2, "(" + h.getHeso1() + ") ", textSize);
				xEnd = measur(paint, xF + 6, "x = " + h.getHeso2(), sub);
				count = h.getHeso1().length() + h.getHeso2().length() + 3;
			} else if (c == '(') {
				// The inner text is measured recursively. count stops just before the closer, so
				// the ')' branch adds its width on the next pass. When end is not past start, only
				// the '(' is counted.
				int end = Utils4.getValuesNgoacTronTien(start, s);
				String inner = start < end ? s.substring(start, end) : "";
				xEnd = measur(paint, lastX + Utils4.addNgoacTrai10, inner, textSize);
				count = inner.length() + 1;
			} else if (c == ')') {
				xEnd = lastX + Utils4.addNgoacTrai10;
				count = 1;
			} else {
				xEnd = lastX + width(paint, String.valueOf(c), textSize);
				count = 1;
			}
			// Every piece, whatever its kind, is followed by the same gap.
			lastX = xEnd + paddingBetween;
			index += count;
		}
		return lastX;
	}
}
