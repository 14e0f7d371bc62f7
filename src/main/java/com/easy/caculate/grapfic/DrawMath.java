/*
 * Draws an expression string onto an Android Canvas as two-dimensional math, with fractions,
 * roots, powers, ∑, ∏, ∫, log, derivative layouts and stretchable brackets. drawMain walks the
 * string and draws plain characters in a row. Each marker character goes to a helper that draws
 * its structure, often by calling drawMain again on the inner parts, and returns a DrawModel
 * holding its right edge and how many characters it used. run() is the per-frame entry: it picks a
 * horizontal start that keeps the '|' cursor visible, then measures height to set the Perspective2
 * scroll bounds, and only then draws. Helpers change the shared Paint's text size and colour and
 * set them back afterwards, and characters picked by haveAddPoint are recorded in mListPoint for
 * later lookup.
 */
package com.easy.caculate.grapfic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.easy.caculate.AppController;
import com.easy.caculate.Utils;
import com.easy.caculate.Utils4;
import com.easy.caculate.UtilsNew;
import com.easy.caculate.grapfic.model.DrawModel;
import com.easy.caculate.grapfic.model.LocalChar;
import com.easy.caculate.grapfic.model.MeasurFracMode;
import com.easy.caculate.grapfic.model.ModelCheckContro;
import com.easy.caculate.model.HeSo;
import com.easy.caculate.theme.GetColor;

import java.util.ArrayList;
import java.util.List;

public class DrawMath {
	
	/**
	 * When set, the view's tag supplies the text in place of valuesMain; see getValues.
	 */
	private View mView;
	/**
	 * Left x of the first character, recomputed by getXStart on every run; 5 is the resting left
	 * margin.
	 */
	private float xStartMain = 5;
	public int colorOfText = GetColor.ofTextManHinh();
	/**
	 * Container size used for the scroll and visibility decisions; if never set they stay 0, so
	 * any text is treated as wider than the container.
	 */
	private int heightParents, widthParents;
	private String valuesMain = "";
	/**
	 * Positions of recorded characters, rebuilt from scratch on each run.
	 */
	private List<LocalChar> mListPoint;
	/**
	 * Optional scroll state; every use is null-checked, so without it scrolling is simply not
	 * applied.
	 */
	private Perspective2 perspective;
	/**
	 * Total height of the expression, written by getAddMiddleAxis only when addHeight is true (the
	 * top-level call in run) and read by applyToCanvas.
	 */
	private float heightDraw;

	public DrawMath() {
	}

	/**
	 * The view's tag must hold a String, because getValues casts it.
	 */
	public DrawMath(View view) {
		this.mView = view;
	}

	public void setHeightParents(int heightParents) {
		this.heightParents = heightParents;
	}
	
	public void setWidthParents(int width) {
		this.widthParents = width;
	}
	
	/**
	 * Returns a fresh empty list before the first run so callers never get null; afterwards it
	 * returns the live list, which the next run clears.
	 */
	public List<LocalChar> getListPoint(){
		return mListPoint==null?new ArrayList<LocalChar>():mListPoint;
	}

	public void setPerspective(Perspective2 perspective) {
		this.perspective = perspective;
	}

	public Perspective2 getPerspective() {
		return perspective;
	}

	/**
	 * Current horizontal scroll offset, or 0 when no perspective is attached.
	 */
	private float getTransactionX() {
		return perspective != null ? perspective.getmSurfaceTranslationX() : 0;
	}

	/**
	 * Sets xStartMain. If the whole text measured from x=0 fits inside widthParents-30, scrolling
	 * is reset and the start stays at 5. Otherwise the text up to the cursor is measured from 5
	 * and the start is shifted left so the cursor stays on screen. The user's scroll offset is
	 * then added, clamped so that the left edge never passes 5 and the right end never leaves a
	 * gap before widthParents-40, and the perspective's min/max scroll bounds are updated to
	 * match.
	 */
	private synchronized void getXStart(Paint paint, float textSize, String mValues) {
		xStartMain = 5;
		MeasurFracMode modelMain = MeasurFrac.drawMain(paint, 0, mValues, textSize);
		float end = modelMain.xEnd();
		// neu chieu ngang > chieu ngang cha
		if (end > widthParents - 30) {
			// Prefix ending with the token that contains the cursor '|', or the whole string if
			// there is no cursor.
			String beforeContro = getStringBeforeContro(mValues);
			MeasurFracMode modelBeforContro = MeasurFrac.drawMain(paint, xStartMain, beforeContro, textSize);
			float beforeControEnd = modelBeforContro.xEnd();
			// tinh toan lai chieu day
			float other = end - (beforeControEnd - xStartMain);
			// neu kq vuot qua cao
			if (beforeControEnd >= Utils.width() - 40 && other > widthParents * 0.4) {
				xStartMain = xStartMain - (beforeControEnd - Utils.width()) - (float) (widthParents * 0.4);
			} else {
				// neu ket qua vuot qua ngang
				if (beforeControEnd >= Utils.width() - 40) {
					// Here the tail is short, so the cursor is moved left far enough to show the
					// whole tail plus 60px. With the same widths and other = 100, xStartMain = 5 -
					// 50 - 160 = -205.
					xStartMain = xStartMain - (beforeControEnd - Utils.width()) - (other + 60);
				} else if (beforeControEnd <= 0) {
					// trong truong hop nay end am
					xStartMain += Math.abs(beforeControEnd) + 40;
				}
			}

			if (getTransactionX() != 0) {
				// Only three quarters of the scroll offset is applied to the text position.
				xStartMain += getTransactionX() * 0.75f;
				// Scrolled too far right: pin the left edge at 5 and cap further scrolling at the
				// current offset. setMaxX swaps any cap below 100 for 30000.
				if (xStartMain >= 5) {// dang scroll sang trai
					setMaxX(getTransactionX());
					setMinX(-300000);
					xStartMain = 5;
				} else if (xStartMain + end < widthParents - 40) {
					xStartMain = widthParents - 40 - end;
					setMinX(getTransactionX());
					setMaxX(30000);
				} else {
					setMaxX(30000);
					setMinX(-30000);
				}
			}

		} else {
			// khong scroll duoc
			if (perspective != null) {
				perspective.resetTransactionX();
			}
			xStartMain = 5;
		}
	}

	private void setMinX(float minX) {
		if (perspective != null) {
			perspective.setMinTransactionX(minX);
		}
	}

	/**
	 * A cap below 100 is replaced by 30000. For example, 50 becomes 30000 while 250 is kept.
	 */
	private void setMaxX(float maxX) {
		if (perspective == null) {
			return;
		}
		if (maxX < 100) {
			perspective.setMaxTransactionX(30000);
		} else {
			perspective.setMaxTransactionX(maxX);
		}
	}

	/**
	 * Walks the text one token at a time. Each structure marker is consumed whole through its
	 * getBeforContro helper: getCount() is the number of characters taken and getValues() the
	 * taken text. Every other character is one token. The walk stops once the most recent token
	 * contains '|', so a cursor inside a fraction or root ends the prefix after the whole
	 * structure.
	 */
	private String getStringBeforeContro(String mValues) {
		String result = "";
		String tmpResult = "";
		int addIndex = 0;
		char mChar;
		int index = 0;
		ModelCheckContro model;

		// result holds only the last token, not the running prefix, so the cursor test looks only
		// at what was just consumed.
		while (index < mValues.length() && !result.contains("|")) {
			mChar = mValues.charAt(index);
			if (mChar == '<') {
				model = getBeforContro.phanSo(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u21e8') {
				model = getBeforContro.logN(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2a79') {
				model = getBeforContro.daoHam(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2aaa') {
				model = getBeforContro.tongDay(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2aac') {
				model = getBeforContro.tichDay(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2ab1') {
				model = getBeforContro.canHai(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2ab3') {
				model = getBeforContro.canN(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2ab5') {
				model = getBeforContro.mu(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2ab9') {
				model = getBeforContro.tichPhan(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();

			} else if (mChar == '\u2abb') {
				model = getBeforContro.honSo(mValues, index);
				addIndex = model.getCount();
				tmpResult = model.getValues();
			} else {
				tmpResult = String.valueOf(mChar);
				addIndex = tmpResult.length();
			}
			// Them gia tri
			index += addIndex;
			result = tmpResult;
		}

		// The returned prefix includes the token that held the cursor.
		return mValues.substring(0, index);
	}
	
	/**
	 * The text comes from the view's tag when a view is attached, otherwise from setText.
	 */
	public String getValues(){
		return updateValues(mView==null?valuesMain:(String) mView.getTag());
	}
	
	private String updateValues(String hoanThanh){
		if(hoanThanh.contains("\u2923")){
			hoanThanh = hoanThanh.replaceAll("\u2923", "\u2758");
		}
		if(hoanThanh.contains("\u2924")){
			hoanThanh = hoanThanh.replaceAll("\u2924", "\u2758");
		}
		return hoanThanh;
	}
	
	/**
	 * Null becomes an empty string. Text containing '|' is first passed through Utils.xoaNhay.
	 */
	public void setText(String hoanThanh){
		if(hoanThanh!=null){
			this.valuesMain = hoanThanh.contains("|")?Utils.xoaNhay(hoanThanh):hoanThanh;
		}else{
			this.valuesMain = "";
		}
	}

	public void setColorOfText(int colorOfText) {
		this.colorOfText = colorOfText;
	}

	/**
	 * Returns the vertical offset to add to the middle axis. When the expression is taller than
	 * the container minus a 30px margin, the perspective may scroll up by the overflow. For
	 * example, heightParents 500 and heightDraw 600 give a bound of 500-30-600 = -130. Otherwise
	 * vertical scrolling is pinned to 0 and reset.
	 */
	private float applyToCanvas() {
		int margin = 30;
		if(heightDraw>heightParents-margin){ 
			if(perspective!=null){
				perspective.setMaxTransactionY(heightParents-margin-heightDraw);
				return perspective.getmSurfaceTranslationY();
			}
		}else{
			if(perspective!=null){
				perspective.setMaxTransactionY(0);
				perspective.resetTransactionY();
			}
		}
		return 0;
	}
	
	/**
	 * Horizontal gap added after every drawn item; static, so it is shared by all instances.
	 */
	private static float paddingBetween = 2;
	/**
	 * The order matters: mListPoint is cleared before drawing refills it, getXStart needs
	 * widthParents, and the height measurement must come before applyToCanvas.
	 */
	public void run(Canvas canvas, Paint paint) {
		// The main text size is the sum of two Utils4 static values.
		float textSize = Utils4.textSizeMain+Utils4.biendotextsize;
		if(mListPoint==null){
			mListPoint = new ArrayList<>();
		}else{
			mListPoint.clear();
		}
		
		String mValues = getValues();
		
		getXStart(paint, textSize, mValues);
		
		paint.setColor(colorOfText);
		paint.setStrokeWidth(3.5f);
		paint.setTextSize(textSize);
		try {
			paint.setTypeface(Utils.fontDefault);
		} catch (Exception e) {
			Utils.LOG("Error: settype");
		}
		
		canvas.drawColor(AppController.getInstance().getContext().getResources().getColor(android.R.color.transparent));
		// One character height serves both as the first middle-axis y and as the row height, so
		// the first row's axis sits one character height below the top.
		float heightCharMain = Utils.measurChar(paint);
		// measuring first updates heightDraw, which applyToCanvas relies on
		float yMiddle = getMiddleAxisNew(paint, heightCharMain, mValues, heightCharMain, true, textSize);
		float start = applyToCanvas();
		// The middle axis is moved by the current vertical scroll.
		float yStartMain = yMiddle+start;

		drawMain(canvas, paint, xStartMain, yStartMain, mValues, textSize, heightCharMain);
	}
	
	/**
	 * Central walker, also called recursively for every nested part. Each structure branch
	 * advances index by the helper's count and moves lastX to the helper's right edge plus
	 * paddingBetween. The returned count is always the full length of mValues, so callers that
	 * need the number of characters used compute it themselves. The lock is reentrant, so nested
	 * calls from the synchronized helpers do not block.
	 */
	private DrawModel drawMain(Canvas canvas, Paint paint, float x, float y, String mValues, float textSize, float heightChar) {
		synchronized (this) {
			DrawModel model;
			float lastX = x;
			char mChar;
			int index = 0;

			while (index < mValues.length()) {
				mChar = mValues.charAt(index);
				// bo qua 2 dau ngoac
				if (mChar == '{' || mChar == '}') {
					index++;

				} else if (mChar == '\u29c2') {
					model = drawExp(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u29bc') {
					model = drawGrad(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u29bd') {
					model = drawRad(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2abb') {
					model = heSoHonSo(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2ab1') {
					model = drawCanHai(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2ab3') {
					model = drawCanN(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2ab5') {
					model = drawMu(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2ab7') {
					model = drawEMu(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u21e8') {
					model = drawLogN(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2aaa') {
					model = drawTongDay(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2aac') {
					model = drawTichDay(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2ab9') {
					model = drawTichPhan(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '\u2a79') {
					model = drawDaoham(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '<') {
					// ve phan so
					model = ngoacNhon(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				} else if (mChar == '(') {
					model = ngoacTronTrai(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				}  else if (mChar == ')') {
					model = ngoacTronPhai(canvas, paint, lastX, y, mValues, index, textSize, heightChar);
					index += model.count();
					lastX = model.xEnd() + paddingBetween;

				}else {
					
					// The size is reset for each character because helpers may have left the paint
					// at a sub-size.
					paint.setTextSize(textSize);
					// Width is measured even when the character is not drawn, so x positions stay
					// the same whatever the scroll.
					float widthChar =  paint.measureText(String.valueOf(mChar));
					
					// Characters left of 0 or past widthParents are not drawn, but they still
					// advance lastX and are recorded.
					if(lastX>=0 && lastX<widthParents){
						// The cursor and the placeholder box use their own colours. The text
						// colour is restored right after.
						if (mChar == '|') {
							paint.setColor(GetColor.ofDauDraw());
							canvas.drawText(String.valueOf(mChar), lastX, y + heightChar / 2 - 2, paint);
							paint.setColor(colorOfText);
						}else if(mChar == '□'){
							paint.setColor(Color.RED);
							canvas.drawText(String.valueOf(mChar), lastX, y + heightChar / 2 - 2, paint);
							paint.setColor(colorOfText);
						} else {
							// The baseline y + heightChar/2 - 2 puts a character's body on the
							// middle axis y.
							canvas.drawText(String.valueOf(mChar), lastX, y + heightChar / 2 - 2, paint);
						}
					}
					// Plain characters are recorded by their horizontal centre.
					addListPoint(mChar, lastX+widthChar/2, y, widthChar, heightChar);
					// cap nhat vi tri
					lastX += widthChar + paddingBetween;
					index++;
				}
			}

			return new DrawModel(lastX, y, mValues.length());
		}
	}
	
	/**
	 * Returns true for the fixed set listed below: the digits, some letters and operators, the
	 * separators, the placeholder box and five structure markers. Brackets, braces and the cursor
	 * are never recorded.
	 */
	public static boolean haveAddPoint(char caculate) {
		if (caculate == '0' || caculate == '1' || caculate == '2' || caculate == '3' || caculate == '4'
				|| caculate == '5' || caculate == '6' || caculate == '7' || caculate == '8' || caculate == '9'
				|| caculate == 'P' || caculate == 'π' || caculate == 'e' || caculate == '+'
				|| caculate == '-' || caculate == '×' || caculate == '⋇' || caculate == ':' || caculate == '÷'
				|| caculate == '.' || caculate == '!' || caculate == 'X' || caculate == '□'
				|| caculate == 'Y' || caculate == 'A' || caculate == 'B' || caculate == 'C' || caculate == 'D'
				|| caculate == 'E' || caculate == 'F' || caculate == '\u2ab1' || caculate == '\u2aaa'
				|| caculate == '\u2aac' || caculate == '\u2ab9' || caculate == '\u2ab3'
				|| caculate == ',') {
			
			return true;
		}
		return false;

	}

	/**
	 * Plain characters pass their centre as xCenter, while the ∑, ∏, ∫ and root helpers pass their
	 * left-side x.
	 */
	private void addListPoint(char caculate, float xCenter, float yMiddle, float with, float height) {
		if (haveAddPoint(caculate)) {
			mListPoint.add(new LocalChar(caculate, xCenter, yMiddle, with, height));
		}
	}
	
	/**
	 * Shifts yStart down so that tall content in mValues does not rise above the top of a normal
	 * row.
	 */
	private float getMiddleAxisNew(Paint paint, float yStart, String mValues, float heightCharMain, boolean addHeight, float textSize) {
		float addHeightCompare = getAddMiddleAxis(paint, yStart, mValues, heightCharMain, addHeight, textSize);
		return yStart + addHeightCompare;
	}
	
	/**
	 * Returns how far the topmost drawn part of mValues rises above yStart - heightCharMain/2, or
	 * 0 when UtilsNew.isMustMeasur reports nothing to measure. For example, with yStart 50 and
	 * heightCharMain 20 the row top is 40; a measured yMin of 25 returns 15. When addHeight is
	 * true it also records the full height in heightDraw: yMax - yMin, or one character height for
	 * flat text.
	 */
	private float getAddMiddleAxis(Paint paint, float yStart, String mValues, float heightCharMain, boolean addHeight, float textSize) {
		if (UtilsNew.isMustMeasur(mValues)) {// can do chieu cao
			float tmpYStart = yStart - heightCharMain / 2;
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, yStart, mValues, textSize, heightCharMain);
			float add = 0;
			float yMin = m[0];
			float yMax = m[1];
			if (addHeight) {
				heightDraw = yMax - yMin;
			}
			if (yMin < tmpYStart) {
				add = tmpYStart - yMin;
			}
			return add;
		}
		if (addHeight) {
			heightDraw = heightCharMain;
		}
		return 0;
	}

	/**
	 * Draws '(' and everything up to its match, which Utils4.getValuesNgoacTronTien finds. Flat
	 * content gets a one-row bracket. Tall content gets a bracket stretched from yMin to yMax, and
	 * if the match really is ')' the closing bracket is drawn here too. An exponent marker right
	 * after it is also drawn here, at 0.7 size with its middle axis at yMin. The returned count is
	 * the inner length plus 1, so the walker resumes at the closing ')'.
	 */
	private DrawModel ngoacTronTrai(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		synchronized (this) {
			DrawModel model;
			int endExp = Utils4.getValuesNgoacTronTien(index + 1, mValues);
			// Empty when the match comes right after '(' or none is found.
			String valuesAdd = (index + 1) < endExp ? mValues.substring(index + 1, endExp) : "";
			if (UtilsNew.isMustMeasur(valuesAdd)) {// can do chieu cao
				float yMin = 0, yMax = 0;
				try {
					MeasurHeightAdd mAdd = new MeasurHeightAdd();
					Float[] m = mAdd.getMinAndMax(paint, y, valuesAdd, textSize, heightChar);
					yMin = m[0];
					yMax = m[1];
				} catch (Exception ex) {
					// keep the values read so far
				}

				// Three segments form the bracket: a slant from the top tip in to x+addNgoacTrai4,
				// a vertical run, and a slant back out to the bottom tip.
				float p0x = x + Utils4.addNgoacTrai10, p0y = yMin;
				float p1x = x + Utils4.addNgoacTrai4, p1y = yMin + Utils4.addNgoacTrai10;
				float p2x = x + Utils4.addNgoacTrai4, p2y = yMax - Utils4.addNgoacTrai10;
				float p3x = x + Utils4.addNgoacTrai10, p3y = yMax;
				// Tinh toan do dai cu the
				canvas.drawLine(p0x, p0y, p1x, p1y, paint);
				canvas.drawLine(p1x, p1y, p2x, p2y, paint);
				canvas.drawLine(p2x, p2y, p3x, p3y, paint);

				model = drawMain(canvas, paint, x + Utils4.addNgoacTrai10, y, valuesAdd, textSize, heightChar);

				int end = endExp;
				// The closing bracket mirrors the opening one, using addNgoacTrai4 and
				// addNgoacTrai10 swapped, at the inner text's right edge.
				if (end < mValues.length() && mValues.charAt(end) == ')') {
					float xEnd = model.xEnd();
					p0x = xEnd + Utils4.addNgoacTrai4;
					p0y = yMin;
					p1x = xEnd + Utils4.addNgoacTrai10;
					p1y = yMin + Utils4.addNgoacTrai10;
					p2x = xEnd + Utils4.addNgoacTrai10;
					p2y = yMax - Utils4.addNgoacTrai10;
					p3x = xEnd + Utils4.addNgoacTrai4;
					p3y = yMax;
					canvas.drawLine(p0x, p0y, p1x, p1y, paint);
					canvas.drawLine(p1x, p1y, p2x, p2y, paint);
					canvas.drawLine(p2x, p2y, p3x, p3y, paint);
					// ----------------- AP DUNG $^...
					if(end<mValues.length()-1){
						String tiep = mValues.substring(end + 1);
					    if(tiep.startsWith("\u2ab5")){// typesub
					    	int startExp = end + 2;
							String mExp = mValues.substring(startExp, Utils4.getEndCharTien('\u2ab5', '\u2ab6', mValues, startExp));
					    	float textSizeSub = textSize * 0.7f;
							paint.setTextSize(textSizeSub);
							float x2 = xEnd + Utils4.addNgoacTrai10;
							float heightChar2 = Utils.measurChar(paint);
							float yTopExp = yMin;
							
							drawMain(canvas, paint, x2, yTopExp, mExp, textSizeSub, heightChar2);

							paint.setTextSize(textSize);
					    }
					}
				}
				return new DrawModel(model.xEnd(), y, model.count() + 1);
			}

			// Otherwise a bracket one character high is drawn around the middle axis.
			float yMinValue = y - heightChar / 2;
			float yMaxValue = y + heightChar / 2;
			float p0x = x + Utils4.addNgoacTrai10, p0y = yMinValue;
			float p1x = x + Utils4.addNgoacTrai4, p1y = yMinValue + Utils4.addNgoacTrai10;
			float p2x = x + Utils4.addNgoacTrai4, p2y = yMaxValue - Utils4.addNgoacTrai10;
			float p3x = x + Utils4.addNgoacTrai10, p3y = yMaxValue;
			// Tinh toan do dai cu the
			canvas.drawLine(p0x, p0y, p1x, p1y, paint);
			canvas.drawLine(p1x, p1y, p2x, p2y, paint);
			canvas.drawLine(p2x, p2y, p3x, p3y, paint);

			model = drawMain(canvas, paint, x + Utils4.addNgoacTrai10, y, valuesAdd, textSize, heightChar);

			return new DrawModel(model.xEnd(), y, model.count() + 1);
		}
	}

	// )
	private DrawModel ngoacTronPhai(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		synchronized (this) {
			// Finds the matching '(' by searching back with Utils4.getValuesNgoacTronLui and
			// measures the same inner text, so this bracket gets the same height as its partner.
			// It draws only the bracket and consumes one character; the inner text was already
			// drawn.
			int start = Utils4.getValuesNgoacTronLui(mValues, index - 1) + 1;
			String valuesAdd = (start) < index ? mValues.substring(start, index) : "";
			if (UtilsNew.isMustMeasur(valuesAdd)) {// can do chieu cao
				float yMin = 0, yMax = 0;
				try {
					MeasurHeightAdd mAdd = new MeasurHeightAdd();
					Float[] m = mAdd.getMinAndMax(paint, y, valuesAdd, textSize, heightChar);
					yMin = m[0];
					yMax = m[1];
				} catch (Exception ex) {
					// keep the values read so far
				}

				float p0x = x + Utils4.addNgoacTrai10, p0y = yMin + Utils4.addNgoacTrai10;
				float p1x = x + Utils4.addNgoacTrai10, p1y = yMax - Utils4.addNgoacTrai10;
				float p2x = x + Utils4.addNgoacTrai4, p2y = yMax;
				// Tinh toan do dai cu the
				canvas.drawLine(x + Utils4.addNgoacTrai4, yMin, p0x, p0y, paint);
				canvas.drawLine(p0x, p0y, p1x, p1y, paint);
				canvas.drawLine(p1x, p1y, p2x, p2y, paint);
				return new DrawModel(x + Utils4.addNgoacTrai10, y, 1);
			}

			float yMinValue = y - heightChar / 2;
			float yMaxValue = y + heightChar / 2;
			float p0x = x + Utils4.addNgoacTrai10, p0y = yMinValue + Utils4.addNgoacTrai10;
			float p1x = x + Utils4.addNgoacTrai10, p1y = yMaxValue - Utils4.addNgoacTrai10;
			float p2x = x + Utils4.addNgoacTrai4, p2y = yMaxValue;
			// Tinh toan do dai cu the
			canvas.drawLine(x + Utils4.addNgoacTrai4, yMinValue, p0x, p0y, paint);
			canvas.drawLine(p0x, p0y, p1x, p1y, paint);
			canvas.drawLine(p1x, p1y, p2x, p2y, paint);

			return new DrawModel(x + Utils4.addNgoacTrai10, y, 1);
		}
	}

	/**
	 * Draws s[0] from Utils4.getHonSo at 0.85 size, then s[1] over s[2] as a fraction just after
	 * it, using the same centring and bar as ngoacNhon. The count adds 4 to the three parts'
	 * lengths.
	 */
	private DrawModel heSoHonSo(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		// tim ra phan so chinh
		
		int start = index + 1;
		String[] s = Utils4.getHonSo(mValues, start);
		String heSo3 = s[0];
		String heSo1 = s[1];
		String heSo2 = s[2];
		// cao` ke phan so
		float textSizeHeSo = textSize * 0.85f;
		paint.setTextSize(textSizeHeSo);
		float heightChar2 = Utils.measurChar(paint);
		DrawModel modelSub = drawMain(canvas, paint, x, y, heSo3, textSizeHeSo, heightChar2);

		paint.setTextSize(textSize);
		float xTidy = modelSub.xEnd();
		MeasurFracMode modelTuSo = MeasurFrac.drawMain(paint, xTidy, heSo1, textSize);
		float w1 = modelTuSo.xEnd() - xTidy;

		MeasurFracMode modelMauSo = MeasurFrac.drawMain(paint, xTidy, heSo2, textSize);
		float w2 = modelMauSo.xEnd() - xTidy;

		float p0_x = xTidy, q0_x = xTidy, h0_y = y;
		// center the narrower part
		if (w1 > w2) {
			q0_x += (w1 / 2) - (w2 / 2);
		} else {
			p0_x += (w2 / 2) - (w1 / 2);
		}

		float heightChar1 = heightChar;

		if (UtilsNew.isMustMeasur(heSo1)) {    /// can do chieu cao
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, h0_y, heSo1, textSize, heightChar);
			heightChar1 = m[1] - m[0];
		}
		
		float halfHeight = (heightChar/2);
		// The upper part's middle axis sits so its bottom is half a row above the bar. With
		// heightChar 20 and a flat numerator, heightChar1 = 20, so the numerator axis is at y-10
		// and the denominator axis at y+10; a measured numerator height of 50 puts its axis at
		// y-40.
		float p0_y = h0_y - heightChar1+halfHeight;
		float q0_y = h0_y+halfHeight;
		
		float[] arr = new float[2];
		//# ve tu
		DrawModel modelValues1 = drawMain(canvas, paint, p0_x, getMiddleAxisNew(paint, p0_y, heSo1, heightChar, false, textSize), heSo1, textSize, heightChar);
		arr[0] = modelValues1.xEnd();
		// ve mau
		float q0_y_add = getAddMiddleAxis(paint, q0_y, heSo2, heightChar, false, textSize);
		DrawModel modelValues2 = drawMain(canvas, paint, q0_x, q0_y+q0_y_add, heSo2, textSize, heightChar);
		arr[1] = modelValues2.xEnd();
		// The bar runs to the wider of the two parts' right edges.
		float xMax = Utils.getMaxBa(arr);
		// ve gach
		float x1 = xTidy, y1 = h0_y;
		float x2 = xMax, y2 = y1;
		canvas.drawLine(x1, y1, x2, y2, paint);
		
		int i = heSo3.length() + heSo1.length() +  heSo2.length() + 4;
		return new DrawModel(xMax + paddingBetween, h0_y, i);
	}

	/**
	 * '<' starts a fraction whose two parts come from Utils4.getFrac. Both are measured to centre
	 * the narrower one, drawn 4px further from the bar than the ideal axis, and the bar spans the
	 * wider part. The count is the two parts' lengths plus 3.
	 */
	private DrawModel ngoacNhon(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		int start = index + 1;
		String[] s = Utils4.getFrac(mValues, start);
		String heSo1 = s[0];
		String heSo2 = s[1];
		// ve phan so
		float xTidy = x;
		MeasurFracMode modelTuSo = MeasurFrac.drawMain(paint, xTidy, heSo1, textSize);
		float w1 = modelTuSo.xEnd() - xTidy;

		MeasurFracMode modelMauSo = MeasurFrac.drawMain(paint, xTidy, heSo2, textSize);
		float w2 = modelMauSo.xEnd() - xTidy;

		float p0_x = xTidy, q0_x = xTidy, h0_y = y;
		// center the narrower part
		if (w1 > w2) {
			q0_x += (w1 / 2) - (w2 / 2);
		} else {
			p0_x += (w2 / 2) - (w1 / 2);
		}

		float heightChar1 = heightChar;

		if (UtilsNew.isMustMeasur(heSo1)) {   /// can do chieu cao
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, h0_y, heSo1, textSize, heightChar);
			heightChar1 = m[1] - m[0];
		}
		
		
		float halfHeight = (heightChar/2);
		float p0_y = h0_y - heightChar1+halfHeight;
		float q0_y = h0_y+halfHeight;
		
		float p0_y_add = getAddMiddleAxis(paint, p0_y, heSo1, heightChar, false, textSize);
		DrawModel modelValues1 = drawMain(canvas, paint, p0_x, p0_y+p0_y_add - 4, heSo1, textSize, heightChar);
		// ------ ve mau
		float q0_y_add = getAddMiddleAxis(paint, q0_y, heSo2, heightChar, false, textSize);
		DrawModel modelValues2 = drawMain(canvas, paint, q0_x, q0_y+q0_y_add + 4, heSo2, textSize, heightChar);
		// ve gach
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		x1 = xTidy;
		y1 = h0_y;
		y2 = y1;
		// so sanh ket qua
		x2 = Utils.getMaxBa(modelValues1.xEnd(), modelValues2.xEnd());
		canvas.drawLine(x1, y1, x2, y2, paint);
		int i = heSo1.length() + 3 + heSo2.length();
		
		return new DrawModel(x2 + paddingBetween, h0_y, i);
	}

	/**
	 * Draws ∑ at x, then "(s[0])" to the right of the wider of two 0.7-size labels: "x = s[1]"
	 * below the sign and s[2] above it. The count is the three lengths plus 4. The paint is
	 * restored to textSize before returning.
	 */
	private DrawModel drawTongDay(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		int start = index + 1;
		String[] s = Utils4.getSum(mValues, start);
		String heSo1 = s[0];
		String heSo2 = s[1];
		String heSo3 = s[2];
		// tong
		paint.setTextSize(textSize);
		float xTong = x;
		// The sign's baseline is half a row below the axis, as for plain text.
		float yTong = y+heightChar/2;
		canvas.drawText("∑", xTong, yTong, paint);
		// bo sung vao de y tim kiem
		addListPoint('\u2aaa', x, y, paint.measureText("∑"), heightChar);
		float textSizeHeSo = textSize * 0.7f;
		String s2 = "x = " + heSo2;
		// Both labels are measured from x only to find where the body starts.
		MeasurFracMode modelNgoac = MeasurFrac.drawMain(paint, x, s2, textSizeHeSo);
		MeasurFracMode modelMauSo = MeasurFrac.drawMain(paint, x, heSo3, textSizeHeSo);
		
		float xNgoac = modelNgoac.xEnd() > modelMauSo.xEnd() ? modelNgoac.xEnd() : modelMauSo.xEnd();
		paint.setTextSize(textSize);
		String s1 = "(" + heSo1 + ")";
		DrawModel modelSub = drawMain(canvas, paint, xNgoac, y, s1, textSize, heightChar);
		// ve phan tren
		float yTopTU = 0, yBotTu = 0;
		float xTidy = x;
		paint.setTextSize(textSizeHeSo);
		float heightChar1 = Utils.measurChar(paint);
		float heightTop = heightChar1;
		if(UtilsNew.isMustMeasur(heSo3)){
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, y, heSo3, textSizeHeSo, heightChar);
			heightTop = m[1] - m[0];
		}
		
		float halfHeight = (heightChar1/2);
		yBotTu = yTong+ halfHeight;
		// The upper label's axis sits above the row top by its own measured height, less half a
		// small row. A tall s[2] pushes it up further.
		yTopTU = y-(heightChar/2) - heightTop + halfHeight;
		
		// The lower label is placed half a small row below the sign's baseline, dropped further if
		// the label itself has tall parts.
		drawMain(canvas, paint, x, yBotTu+getAddMiddleAxis(paint, y+halfHeight, heSo2, heightChar1, false, textSizeHeSo),"x = " + heSo2, textSizeHeSo, heightChar1);
		drawMain(canvas, paint, xTidy, getMiddleAxisNew(paint, yTopTU, heSo3, heightChar1, false, textSizeHeSo), heSo3, textSizeHeSo, heightChar1);
		
		int indexTong = heSo1.length() + 1 + heSo2.length() + 1 + heSo3.length() + 2;
		paint.setTextSize(textSize);
		return new DrawModel(modelSub.xEnd(), y, indexTong);
	}

	/**
	 * Same layout as drawTongDay, with ∏ and the parts from Utils4.getProduct.
	 */
	private DrawModel drawTichDay(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		int start = index + 1;
		String[] s = Utils4.getProduct(mValues, start);
		String heSo1 = s[0];
		String heSo2 = s[1];
		String heSo3 = s[2];
		// tich
		paint.setTextSize(textSize);
		float xTong = x;
		float yTong = y+heightChar/2;
		canvas.drawText("∏", xTong, yTong, paint);
		// bo sung vao de y tim kiem
		addListPoint('\u2aac', x, y, paint.measureText("∏"), heightChar);
		float textSizeHeSo = textSize * 0.7f;
		String s2 = "x = " + heSo2;
		MeasurFracMode modelNgoac = MeasurFrac.drawMain(paint, x, s2, textSizeHeSo);
		MeasurFracMode modelMauSo = MeasurFrac.drawMain(paint, x, heSo3, textSizeHeSo);

		float xNgoac = modelNgoac.xEnd() > modelMauSo.xEnd() ? modelNgoac.xEnd() : modelMauSo.xEnd();
		paint.setTextSize(textSize);
		String s1 = "(" + heSo1 + ")";
		DrawModel modelSub = drawMain(canvas, paint, xNgoac, y, s1, textSize, heightChar);
		// ve phan tren
		float yTopTU = 0, yBotTu = 0;
		float xTidy = x;
		paint.setTextSize(textSizeHeSo);
		float heightChar1 = Utils.measurChar(paint);
		float heightTop = heightChar1;
		if(UtilsNew.isMustMeasur(heSo3)){
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, y, heSo3, textSizeHeSo, heightChar);
			heightTop = m[1] - m[0];
		}
		
		float halfHeight = (heightChar1/2);
		yBotTu = yTong+ halfHeight;
		yTopTU = y-(heightChar/2) - heightTop + halfHeight;
		
		drawMain(canvas, paint, x, yBotTu+getAddMiddleAxis(paint, y+halfHeight, heSo2, heightChar1, false, textSizeHeSo),"x = " + heSo2, textSizeHeSo, heightChar1);
		drawMain(canvas, paint, xTidy, getMiddleAxisNew(paint, yTopTU, heSo3, heightChar1, false, textSizeHeSo), heSo3, textSizeHeSo, heightChar1);

		int indexTong = heSo1.length() + 1 + heSo2.length() + 1 + heSo3.length() + 2;
		paint.setTextSize(textSize);
		return new DrawModel(modelSub.xEnd(), y, indexTong);
	}
	
	/**
	 * Same layout as drawTongDay with ∫ and Utils4.getTichPhan. The two limits, s[1] below and
	 * s[2] above, are placed 3px right of the sign instead of under it, and the body is s[0]
	 * followed by "dx".
	 */
	private DrawModel drawTichPhan(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		int start = index + 1;
		String[] s = Utils4.getTichPhan(mValues, start);
		String heSo1 = s[0];
		String heSo2 = s[1];
		String heSo3 = s[2];
		// tich phan
		paint.setTextSize(textSize);
		float xTong = x;
		float yTong = y+heightChar/2;
		canvas.drawText("∫", xTong, yTong, paint);
		// bo sung vao de y tim kiem
		addListPoint('\u2ab9', x, y, paint.measureText("∫"), heightChar);
		float xOfdx = x + paint.measureText("∫") + 3;
		
		float textSizeHeSo = textSize * 0.7f;
		MeasurFracMode modelNgoac = MeasurFrac.drawMain(paint, xOfdx, heSo2, textSizeHeSo);
		MeasurFracMode modelMauSo = MeasurFrac.drawMain(paint, xOfdx, heSo3, textSizeHeSo);
		
		float xNgoac = modelNgoac.xEnd() > modelMauSo.xEnd() ? modelNgoac.xEnd() : modelMauSo.xEnd();
		paint.setTextSize(textSize);
		String s1 = heSo1 + "dx";
		DrawModel modelSub = drawMain(canvas, paint, xNgoac, y, s1, textSize, heightChar);
		// ve phan tren
		float yTopTU = 0, yBotTu = 0;
		paint.setTextSize(textSizeHeSo);
		float heightChar1 = Utils.measurChar(paint);
		float heightTop = heightChar1;
		if(UtilsNew.isMustMeasur(heSo3)){
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, y, heSo3, textSizeHeSo, heightChar);
			heightTop = m[1] - m[0];
		}
		
		float halfHeight = (heightChar1/2);
		yBotTu = yTong+ halfHeight;
		yTopTU = y-(heightChar/2) - heightTop + halfHeight;
		
		drawMain(canvas, paint, xOfdx, yBotTu+getAddMiddleAxis(paint, y+halfHeight, heSo2, heightChar1, false, textSizeHeSo), heSo2, textSizeHeSo, heightChar1);
		drawMain(canvas, paint, xOfdx, getMiddleAxisNew(paint, yTopTU, heSo3, heightChar1, false, textSizeHeSo), heSo3, textSizeHeSo, heightChar1);

		int indexTong = heSo1.length() + 1 + heSo2.length() + 1  + heSo3.length() + 2;
		paint.setTextSize(textSize);
		paint.setTextSize(textSize);
		return new DrawModel(modelSub.xEnd(), y, indexTong);
	}
	
	/**
	 * Draws "log", then the first part from Utils4.getLogN at 0.7 size lowered half a row as a
	 * subscript, then "(second part)" at full size. The count is both lengths plus 3.
	 */
	private DrawModel drawLogN(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize, float heightChar) {
		int start = index + 1;
		HeSo modelHeSo = Utils4.getLogN(mValues, start);
		String heSo1 = modelHeSo.getHeso1();
		String heSo2 = modelHeSo.getHeso2();
		// log
		paint.setTextSize(textSize);
		canvas.drawText("log", x, y+heightChar/2-2, paint);
		float xValue = x + paint.measureText("log");
		
		//value1
		float textSizeHeSo = textSize * 0.7f;
		paint.setTextSize(textSizeHeSo);
		float heightChar1 = Utils.measurChar(paint);
		// The subscript axis starts half a row below the main axis and drops further when the
		// subscript has tall parts.
		float yOfValue1 = y+heightChar/2 + getAddMiddleAxis(paint, y+heightChar1/2, heSo1, heightChar1, false, textSizeHeSo);
		DrawModel modelSub = drawMain(canvas, paint, xValue, yOfValue1, heSo1, textSizeHeSo, heightChar1);
		// value2
		paint.setTextSize(textSize);
		float xSinValue = modelSub.xEnd();
		xValue = drawMain(canvas, paint, xSinValue, y, "(" + heSo2 + ")", textSize, heightChar).xEnd();
		
		int indexTong = heSo1.length() + 1 + heSo2.length() + 2;
		
		return new DrawModel(xValue, y, indexTong);
	}
	
	/**
	 * Draws "d" above a bar on the axis y with "dx" below it, then "(first part) " at full size. A
	 * vertical line follows, and then "x = second part" at 0.7 size, lowered half a row. The count
	 * is both lengths plus 3.
	 */
	private DrawModel drawDaoham(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize, float heightChar) {
		int start = index + 1;
		HeSo modelHeSo = Utils4.getDaoHam(mValues, start);
		String heSo1 = modelHeSo.getHeso1();
		String heSo2 = modelHeSo.getHeso2();
		paint.setTextSize(textSize);
		String dx = "dx";
		float widthLine = paint.measureText(dx);
		// The "d" is moved a quarter of the "dx" width right so it sits over the middle of "dx".
		canvas.drawText("d", x + widthLine / 4, y-2, paint);
		canvas.drawText(dx, x, y + heightChar + 2, paint);
		// ve gach
		float xStartOfLine = x;
		float yStartOfyLine = y;
		float xEndOfyLine = xStartOfLine + widthLine;
		float yEndOfyLine = y;
		canvas.drawLine(xStartOfLine, yStartOfyLine, xEndOfyLine, yEndOfyLine, paint);
		// ve gia tri
		paint.setTextSize(textSize);
		float xValue1 = xEndOfyLine + 2;
		String sub = "(" + heSo1 + ") ";
		DrawModel model = drawMain(canvas, paint, xValue1, y, sub, textSize, heightChar);
		// -------ve duong biem
		float xEndLine2 = model.xEnd();
		// The vertical line runs from half a row above the axis to a full row below it.
		canvas.drawLine(xEndLine2, y-heightChar/2, xEndLine2, y+heightChar, paint);
		paint.setTextSize(textSize * 0.7f);
		float heightChar2 = Utils.measurChar(paint);
		float add = getAddMiddleAxis(paint, y+heightChar2/2, heSo2, heightChar2, false, textSize * 0.7f);
		float xOfValue3 = model.xEnd() + 6;
		float yOfValue3 = y+heightChar/2+add;
		DrawModel model3 = drawMain(canvas, paint, xOfValue3, yOfValue3, "x = "+heSo2, textSize * 0.7f, heightChar2);
		
		int indexTong = heSo1.length() + 1 + heSo2.length() + 2;
		
		return new DrawModel(model3.xEnd(), y, indexTong);
	}
	

	/**
	 * Draws "×10" at 0.8 size and consumes only the marker; what follows is left for the walker.
	 */
	private DrawModel drawExp(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		paint.setTextSize(textSize * 0.8f);
		String exp = "×10";
		float yE = y + heightChar / 2 - 2;
		float xE = x;
		canvas.drawText(exp, xE, yE, paint);
		// ------------- tiep theo
		float xExit = xE + paint.measureText(exp);
		paint.setTextSize(textSize);
		return new DrawModel(xExit, y, 1);
	}
	
	/**
	 * Draws "g" at 0.7 size with its baseline on the middle axis, so it sits raised against normal
	 * text; consumes one character.
	 */
	private DrawModel drawGrad(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		paint.setTextSize(textSize * 0.7f);
		
		float yE = y;
		float xE = x;
		canvas.drawText("g", xE, yE, paint);
		// ------------- tiep theo
		float xExit = xE + paint.measureText("g");
		paint.setTextSize(textSize);
		return new DrawModel(xExit, y, 1);
	}
	
	/**
	 * Same as drawGrad but draws "r".
	 */
	private DrawModel drawRad(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		paint.setTextSize(textSize * 0.7f);
		
		float yE = y;
		float xE = x;
		canvas.drawText("r", xE, yE, paint);
		// ------------- tiep theo
		float xExit = xE + paint.measureText("r");
		paint.setTextSize(textSize);
		return new DrawModel(xExit, y, 1);
	}

	/**
	 * Draws the index (first part from Utils4.getCanN) at 0.7 size above and left of the sign,
	 * then the radicand at full size after it. The sign is three lines: a slant down to the
	 * radicand's bottom, a rise to above its top, and a bar over it. The count is both lengths
	 * plus 3.
	 */
	private DrawModel drawCanN(Canvas canvas, Paint paint, float x, float y, String mValues, int index, float textSize,
			float heightChar) {
		// add
		addListPoint('\u2ab3', x, y, Utils4.sizeDrawCan, heightChar);
		
		int start = index + 1;
		HeSo mHeSo = Utils4.getCanN(mValues, start);
		String heSo2 = mHeSo.getHeso2();
		String heSo1 = mHeSo.getHeso1();
		
		
		float h0, h1, h2, h3_y_PArseSub, h4, h5;
		float h0_y;
		//can do chieu dai
		if (UtilsNew.isMustMeasur(heSo2)) {// can do chieu cao
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, y, heSo2, textSize, heightChar);
			h0 = m[0];
			h1 = m[1];
			h0_y = h0;
		}else{
			// khong can do
			h0 = y - heightChar / 2;
			h1 = y+heightChar/2;
			h0_y = h0;
		}
		
		// h2 is one row above the radicand's bottom; it is the index's reference axis when
		// measuring.
		h2 = h1-heightChar;
		
	
		// phan so parse
		float textSizeHeSo = textSize * 0.7f;
		paint.setTextSize(textSizeHeSo);
		float heightChar1 = Utils.measurChar(paint);
		if(UtilsNew.isMustMeasur(heSo1)){				//can do chieu cao
			float h0_y_parse = h2;
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, h0_y_parse, heSo1, textSizeHeSo, heightChar1);
			h4 = m[0];
			h5 =  m[1];
		}else{
			h4 = h2 - heightChar1/2;
			h5 = heightChar1/2 + h2;
		}
		
		// For a flat radicand h1 = y + heightChar/2, so h3_y_PArseSub equals the middle axis y.
		h3_y_PArseSub = h1 - heightChar / 2;
		// Puts the index's axis so its bottom sits about half a small row above h3_y_PArseSub,
		// whatever the index's height.
		float yOfHeSo1 = h3_y_PArseSub - (h5 - h4) + heightChar1 / 2;
		DrawModel modelValues1 = drawMain(canvas, paint, x, getMiddleAxisNew(paint, yOfHeSo1, heSo1, heightChar1, false, textSizeHeSo), heSo1, textSizeHeSo, heightChar1);
		// The radicand starts sizeDrawCan past the index's end; the sign's first slant begins
		// sizeDrawCan before it.
		float xOf2Matix = modelValues1.xEnd() + Utils4.sizeDrawCan;
		float yOf2Matix = y;
		paint.setTextSize(textSize);
		DrawModel modelValues2 = drawMain(canvas, paint, xOf2Matix, yOf2Matix, heSo2, textSize, heightChar);
		// ------------- ve can
		float x0 = modelValues1.xEnd() - Utils4.sizeDrawCan, y0 = h3_y_PArseSub;
		float x2 = modelValues1.xEnd(), y2 = h1;
		// The bar sits paddingNum*2 above the radicand's top.
		float x3 = modelValues1.xEnd() + Utils4.sizeDrawCan, y3 = (h0_y-Utils4.paddingNum*2);
		float x4 = modelValues2.xEnd(), y4 = y3;
		// ve gach can
		canvas.drawLine(x0, y0, x2, y2, paint);
		canvas.drawLine(x2, y2, x3, y3, paint);
		canvas.drawLine(x3, y3, x4, y4, paint);
		// ------------- tiep theo
		int indexCanN = heSo1.length() + 3 + heSo2.length();
		return new DrawModel(modelValues2.xEnd(), modelValues2.yEnd(), indexCanN);
	}

	/**
	 * Draws a root sign without an index around the radicand from Utils4.getCan2. The sign is
	 * sized to the measured height when the radicand needs measuring, otherwise to one row. The
	 * count is the radicand length plus 2.
	 */
	private DrawModel drawCanHai(Canvas canvas, Paint paint, float x, float y, String mValues, int indexMe, float textSize,
			float heightChar) {
		synchronized (this) {
			//add
			addListPoint('\u2ab1', x+Utils4.sizeDrawCan, y, Utils4.sizeDrawCan, heightChar);
			
			// Kiem tra gia tri can
			String values1 = Utils4.getCan2(mValues, indexMe + 1);
			float h1_YTopIg = 0, h1_YBotIg = 0;
			if (UtilsNew.isMustMeasur(values1)) {// can do chieu cao
				MeasurHeightAdd mAdd = new MeasurHeightAdd();
				Float[] m = mAdd.getMinAndMax(paint, y, values1, textSize, heightChar);
				// ---- tren -> toa do duoi
				h1_YTopIg = m[0];
				h1_YBotIg = m[1];
			} else {
				h1_YTopIg = y - heightChar / 2;
				h1_YBotIg = y + heightChar / 2;
			}
			float h0_x = x;
			// The tick starts 3px below the radicand's mid-height and slants down to its bottom.
			float h0_y = h1_YBotIg - heightChar / 2 + 3;
			float h1_x = x + Utils4.sizeDrawCan;
			float h1_y = h1_YBotIg;
			float h2_x = x + Utils4.sizeDrawCan * 2;
			float h2_y = h1_YTopIg - Utils4.paddingNum*2;

			float h3_x = x + Utils4.sizeDrawCan * 2;
			// The radicand starts two sign widths right of x, leaving room for the tick and the
			// rising stroke.
			DrawModel modelValues1 = drawMain(canvas, paint, h3_x, y, values1, textSize, heightChar);

			canvas.drawLine(h0_x, h0_y, h1_x, h1_y, paint);
			canvas.drawLine(h1_x, h1_y, h2_x, h2_y, paint);
			canvas.drawLine(h2_x, h2_y, modelValues1.xEnd(), h1_YTopIg - Utils4.paddingNum*2, paint);
			
			// da duyet
			int i = 1 + values1.length() + 1;
			return new DrawModel(modelValues1.xEnd(), y, i);
		}
	}

	/**
	 * Draws only the exponent, the second part from Utils4.getMu, at 0.7 size with its middle axis
	 * at the top of the first part. That top is measured when the first part needs it, otherwise
	 * it is the top of a normal row. The base itself is not drawn here. The count is the exponent
	 * length plus 2.
	 */
	private DrawModel drawMu(Canvas canvas, Paint paint, float x, float y, String mValues, int indexMe, float textSize,
			float heightChar) {

		HeSo mHeSo = Utils4.getMu(mValues, indexMe);
		String heSo1 = mHeSo.getHeso1();
		String heSo2 = mHeSo.getHeso2();
		// kiem tra y
		float heightCharTop = y;
		float textSizeHeSo = 0;
		if (UtilsNew.isMustMeasur(heSo1)) {// can do chieu cao
			MeasurHeightAdd mAdd = new MeasurHeightAdd();
			Float[] m = mAdd.getMinAndMax(paint, y, heSo1, textSize, heightChar);
			heightCharTop = m[0];
		} else {
			heightCharTop = y - heightChar / 2;
		}
		// -- ve so mu
		textSizeHeSo = textSize * 0.7f;
		paint.setTextSize(textSizeHeSo);
		float heightChar2 = Utils.measurChar(paint);
		DrawModel modelValues = drawMain(canvas, paint, x, heightCharTop, heSo2, textSizeHeSo, heightChar2);
		paint.setTextSize(textSize);
		// ------------- tiep theo
		int indexMu = heSo2.length() + 2;
		return new DrawModel(modelValues.xEnd(), y, indexMu);
	}
	
	/**
	 * Draws ℯ at full size, then the exponent from Utils4.getEmu at 0.7 size with its middle axis
	 * at the top of the row. The count is the exponent length plus 2.
	 */
	private DrawModel drawEMu(Canvas canvas, Paint paint, float x, float y, String mValues, int indexMe, float textSize,
			float heightChar) {
		
		String heSo2 = Utils4.getEmu(mValues, indexMe + 1);
		// kiem tra y
		float heightCharTop = y - heightChar / 2;
		float textSizeHeSo = textSize * 0.7f;
		// ve e
		paint.setTextSize(textSize);
		canvas.drawText("ℯ", x, y+heightChar/2-2, paint);
		float xEndE = x + paint.measureText("ℯ");
		// -- ve so mu
		paint.setTextSize(textSizeHeSo);
		float heightChar2 = Utils.measurChar(paint);
		DrawModel modelValues = drawMain(canvas, paint, xEndE, heightCharTop, heSo2, textSizeHeSo, heightChar2);
		paint.setTextSize(textSize);
		// ------------- tiep theo
		int indexMu = heSo2.length() + 2;
		return new DrawModel(modelValues.xEnd(), y, indexMu);
	}

	
}
