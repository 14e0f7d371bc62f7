package com.easy.caculate.grapfic;

/**
 * How far the user has dragged the drawn text, kept within the bounds that DrawMath sets.
 */
public class Perspective2 {
	private float mSurfaceTranslationX, mSurfaceTranslationY;
	/**
	 * Until DrawMath sets bounds, x may move 30000 either way and y cannot move at all.
	 */
	private float minTransactionX = -30000, maxTransactionX = 30000, maxTransactionY = 0;

	public float getmSurfaceTranslationX() {
		return mSurfaceTranslationX;
	}

	public float getmSurfaceTranslationY() {
		return mSurfaceTranslationY;
	}

	public void resetTransactionX() {
		mSurfaceTranslationX = 0;
	}

	public void resetTransactionY() {
		mSurfaceTranslationY = 0;
	}

	public void setMinTransactionX(float minTransactionX) {
		this.minTransactionX = minTransactionX;
	}

	public void setMaxTransactionX(float maxTransactionX) {
		this.maxTransactionX = maxTransactionX;
	}

	/**
	 * The lowest vertical translation: content taller than the view may move up by this much.
	 */
	public void setMaxTransactionY(float maxTransactionY) {
		this.maxTransactionY = maxTransactionY;
	}

	/**
	 * Moves by a drag of dx, dy, within the bounds.
	 */
	public void translate(float dx, float dy) {
		mSurfaceTranslationX = Math.max(minTransactionX, Math.min(maxTransactionX, mSurfaceTranslationX + dx));
		// y stays between min(maxTransactionY, 0) and 0, so content only moves up and a positive
		// bound counts as 0. With a bound of -200, y stays in [-200, 0].
		mSurfaceTranslationY = Math.max(Math.min(maxTransactionY, 0), Math.min(0, mSurfaceTranslationY + dy));
	}
}
