/*
 * Pair of callbacks an ImageButton invokes on touch-up, one per dispatch method.
 */
package com.milerix.android.game;

public interface OnTouchUPListener {
	public void doTouchThreadAction();
	public void doAction();
}
