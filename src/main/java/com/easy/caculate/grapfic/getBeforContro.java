/*
 * Gives, for each kind of structure, the span and text of the structure that begins at index.
 * Every public method delegates to cauTruc, so all kinds share one end search.
 */
package com.easy.caculate.grapfic;

import com.easy.caculate.Utils4;
import com.easy.caculate.grapfic.model.ModelCheckContro;

/**
 * The structure that starts at index (at its marker ⪵ for a power): how many characters it spans,
 * up to and with its closer, and its text.
 */
public class getBeforContro {
	private static ModelCheckContro cauTruc(String s, int index) {
		// The search starts after the marker, and +1 takes in the character at the index found;
		// clamping to the length keeps substring inside s. For example, index 3 with the closer
		// found at 8 gives end 9, count 6 and the text s[3..8].
		int end = Math.min(Utils4.getEndLToR(s, index + 1) + 1, s.length());
		return new ModelCheckContro(end - index, s.substring(index, end));
	}

	public static ModelCheckContro phanSo(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro logN(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro daoHam(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro tongDay(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro tichDay(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro canHai(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro canN(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro mu(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro tichPhan(String s, int index) {
		return cauTruc(s, index);
	}

	public static ModelCheckContro honSo(String s, int index) {
		return cauTruc(s, index);
	}
}
