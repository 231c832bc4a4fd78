/*
 * Base for button-based screens. It keeps ImageButtons in a Vector and paints them in insertion
 * order, so later ones lie on top. It also turns raw touches into button actions: a release calls
 * the button's thread action at once and parks the button in doactionib. proc then runs the
 * button's main action on the next frame.
 */
package com.milerix.android.game;

import com.milerix.android.framework.Graphics;

import java.util.Vector;

public abstract class Container {
	Vector<ImageButton> content = new Vector<ImageButton>();
	ImageButton focus;
	ImageButton movefocus;
	ImageButton doactionib;
	long touch_time, old_time;
	boolean cando = true;

	public void proc() {
		if (doactionib != null) {
			doactionib.doTouchUPAction();
			doactionib = null;
		}
	}

	public void draw(Graphics g) {
		paintContent(g);
	}

	public boolean onTouchDown(float x, float y) {
		touch_time = System.currentTimeMillis();
		focus = getFocus((int) x, (int) y);
		// a finger that does not move stays on the pressed button
		movefocus = focus;
		return true;
	}

	public void releaseRes() {
	}

	public boolean onTouchUp(float x, float y) {
		// Releases are debounced: after an accepted release, others are ignored until 500 ms have
		// passed. For example, if one is accepted at 1000 ms, one at 1300 is dropped and one at
		// 1600 is accepted.
		if (cando == false && System.currentTimeMillis() - old_time >= 500) {
			cando = true;
		}
		if (cando == true) {
			// A tap of 200 ms or less fires even if the finger drifted. A longer press fires only
			// if it ends on the button it started on.
			if (System.currentTimeMillis() - touch_time <= 200) {
				if (focus != null) {
					doactionib = focus;
					focus.doTouchUPThreadAction();
				}
			} else {
				if (focus == movefocus) {
					if (focus != null) {
						doactionib = focus;
						focus.doTouchUPThreadAction();
					}
				}
			}
			old_time = System.currentTimeMillis();
			cando = false;
		}
		if (focus != null) {
			focus.setFocus(false);
		}
		if (movefocus != null) {
			movefocus.setFocus(false);
		}
		focus = null;
		movefocus = null;
		return true;
	}

	public boolean onTouchMove(float x, float y) {
		movefocus = getFocus((int) x, (int) y);
		// When the finger is over a different button, getFocus has just cleared the pressed one
		// and this clears the new one, so nothing stays highlighted.
		if (movefocus != focus && movefocus != null) {
			movefocus.setFocus(false);
		}
		return true;
	}

	public boolean keyPressed(int keyCode) {
		return false;
	}

	public boolean keyRelease(int keyCode) {
		return false;
	}

	public void paintContent(Graphics g) {
		for (int a = 0; a < content.size(); a++) {
			ImageButton ib = content.elementAt(a);
			ib.paint(g);
		}
	}

	public void addContent(ImageButton ib) {
		content.add(ib);
	}

	public void delContent(String name) {
		for (int a = 0; a < content.size(); a++) {
			ImageButton ib = content.elementAt(a);
			if (ib.name != null && ib.name.equals(name)) {
				ib.free();
				content.removeElementAt(a);
				break;
			}
		}
	}

	public void delAllContent() {
		while (content.size() > 0) {
			ImageButton ib = content.elementAt(0);
			ib.free();
			content.removeElementAt(0);
		}
	}

	// 从最上层开始查找，只有第一个命中的按钮获得焦点
	public ImageButton getFocus(int x, int y) {
		ImageButton focus = null;
		boolean find = false;
		for (int a = content.size() - 1; a >= 0; a--) {
			ImageButton ib = content.elementAt(a);
			if (ib.isin(x, y)) {
				if (find == false) {
					ib.setFocus(true);
					focus = ib;
					find = true;
				} else {
					ib.setFocus(false);
				}
			} else
				ib.setFocus(false);
		}
		return focus;
	}

	public void delFouch() {
		for (int a = content.size() - 1; a >= 0; a--) {
			content.elementAt(a).setFocus(false);
		}
	}

	public ImageButton getContent(String name) {
		for (int a = 0; a < content.size(); a++) {
			ImageButton ib = content.elementAt(a);
			if (ib.name != null && ib.name.equals(name)) {
				return ib;
			}
		}
		return null;
	}
}
