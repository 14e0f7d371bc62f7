/*
 * Works out how far above and below a middle line y a marked-up expression would reach when drawn,
 * using the same markers as the width measure. getMinAndMax saves the paint's text size, calls the
 * recursive measur, restores the size and boxes the pair. measur starts from one character's
 * height centred on y and widens yMin and yMax by each structure's own top and bottom. Plain
 * characters keep that default box. Fraction parts are measured from 0, so only their heights are
 * used when stacking them.
 */
package com.easy.caculate.grapfic;

import android.graphics.Paint;

import com.easy.caculate.Utils;
import com.easy.caculate.Utils4;
import com.easy.caculate.model.HeSo;

/**
 * Measures how high and how low DrawMath would draw a text, by the same layout rules, with
 * nothing drawn.
 */
public class MeasurHeightAdd {

	/**
	 * {yMin, yMax}: the top and the bottom the text reaches when drawn with its middle at y. The
	 * paint keeps its text size.
	 */
	public Float[] getMinAndMax(Paint paint, float y, String mValues, float textSize, float heightChar) {
		float size = paint.getTextSize();
		float[] m = measur(paint, y, mValues, textSize, heightChar);
		paint.setTextSize(size);
		return new Float[]{m[0], m[1]};
	}

	/**
	 * The size is set first so that Utils.measurChar reads the character height at that size.
	 */
	private static float heightOf(Paint paint, float textSize) {
		paint.setTextSize(textSize);
		return Utils.measurChar(paint);
	}

	private float[] measur(Paint paint, float y, String s, float textSize, float heightChar) {
		// Even an empty text keeps one character's height: y ± heightChar / 2.
		float yMin = y - heightChar / 2;
		float yMax = y + heightChar / 2;
		float sub = textSize * 0.7f;
		// The superscript height is computed once and passed as heightChar to nested calls at sub
		// size.
		float hSub = heightOf(paint, sub);
		int index = 0;
		while (index < s.length()) {
			char c = s.charAt(index);
			int start = index + 1;
			float top = y - heightChar / 2;
			float bottom = y + heightChar / 2;
			int count;
			if (c == '<' || c == '\u2abb') {
				String[] p = c == '<' ? Utils4.getFrac(s, start) : Utils4.getHonSo(s, start);
				int n = p.length;
				// The last two parts are the numerator and denominator for both a two-part
				// fraction and a three-part mixed number. For example, with heightChar 20 and
				// plain parts, top = y − 24 and bottom = y + 24.
				float[] tu = measur(paint, 0, p[n - 2], textSize, heightChar);
				float[] mau = measur(paint, 0, p[n - 1], textSize, heightChar);
				top = y - 4 - (tu[1] - tu[0]);
				bottom = y + 4 + (mau[1] - mau[0]);
				count = c == '<' ? p[0].length() + p[1].length() + 3 : p[0].length() + p[1].length() + p[2].length() + 4;
			} else if (c == '\u2ab1' || c == '\u2ab3') {
				String r = c == '\u2ab1' ? Utils4.getCan2(s, start) : Utils4.getCanN(s, start).getHeso2();
				float[] m = measur(paint, y, r, textSize, heightChar);
				// The radicand's top is raised by twice paddingNum to leave room for the bar.
				top = m[0] - Utils4.paddingNum * 2;
				bottom = m[1];
				// getCanN is read again here only to count the degree's characters.
				count = c == '\u2ab1' ? r.length() + 2 : Utils4.getCanN(s, start).getHeso1().length() + r.length() + 3;
			} else if (c == '\u2ab5' || c == '\u2ab7') {
				String e = c == '\u2ab5' ? Utils4.getMu(s, index).getHeso2() : Utils4.getEmu(s, start);
				// The exponent is centred on the top of the base line at sub size; it can only
				// raise top, and bottom keeps the default.
				float[] m = measur(paint, y - heightChar / 2, e, sub, hSub);
				top = Math.min(top, m[0]);
				count = e.length() + 2;
			} else if (c == '\u21e8') {
				HeSo h = Utils4.getLogN(s, start);
				float[] m = measur(paint, y, h.getHeso2(), textSize, heightChar);
				top = m[0];
				// The log base hangs below the line by half a superscript height.
				bottom = Math.max(m[1], y + heightChar / 2 + hSub / 2);
				count = h.getHeso1().length() + h.getHeso2().length() + 3;
			} else if (c == '\u2aaa' || c == '\u2aac' || c == '\u2ab9') {
				String[] p = Utils4.getSum(s, start);
				// The upper limit is measured from 0 only for its height and is stacked above the
				// line; below the line, one superscript height is reserved.
				float[] hi = measur(paint, 0, p[2], sub, hSub);
				float[] f = measur(paint, y, p[0], textSize, heightChar);
				top = Math.min(f[0], y - heightChar / 2 - (hi[1] - hi[0]));
				bottom = Math.max(f[1], y + heightChar / 2 + hSub);
				count = p[0].length() + p[1].length() + p[2].length() + 4;
			} else if (c == '\u2a79') {
				HeSo h = Utils4.getDaoHam(s, start);
				float[] f = measur(paint, y, h.getHeso1(), textSize, heightChar);
				// A derivative reserves a full character height above the middle line and a full
				// height plus 2 below it.
				top = Math.min(f[0], y - heightChar);
				bottom = Math.max(f[1], y + heightChar + 2);
				count = h.getHeso1().length() + h.getHeso2().length() + 3;
			} else {
				count = 1;
			}
			yMin = Math.min(yMin, top);
			yMax = Math.max(yMax, bottom);
			index += count;
		}
		// Leaves the paint at this level's size; getMinAndMax puts back the caller's size.
		paint.setTextSize(textSize);
		return new float[]{yMin, yMax};
	}
}
