/*
 * Screen for choosing a head picture. It shows nine pictures in a 3x3 grid, and a tap picks one
 * and shows it in the profile slot. Confirming saves the pick through GameView.saveHeadId and
 * switches to the room list. Touches only record the choice, and proc applies it on the next
 * frame. The back key and the back button use the same teardown of buttons and images.
 */
package com.milerix.android.game;

import android.view.KeyEvent;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class ChangeHead extends Container {
	boolean free;
	Image[] img;
	Image selectrect;
	int index;
	boolean change;

	public ChangeHead() {
		init();
	}

	public void init() {
		// index is 0-based while picture files are numbered from 1, so headid 0 shows pic_1.tex.
		index = GameView.headid;

		img = new Image[9];
		for (int a = 0; a < img.length; a++) {
			img[a] = Image.createImage("pic_" + (a + 1) + ".tex");
		}
		selectrect = Image.createImage("room_xiaokuang.tex");

		ImageButton background = new ImageButton("background.tex");
		background.setName("background");
		addContent(background);

		ImageButton head = new ImageButton("room_touxiang.tex");
		head.setPosition(54, 54);
		ImageButton headimg = new ImageButton("pic_" + (index + 1) + ".tex");
		headimg.setPosition(72, 71);
		headimg.setName("touxiang");
		addContent(head);
		addContent(headimg);

		ImageButton save = new ImageButton("room_queding1.tex");
		save.setPosition(90, 316);
		save.setName("changehead");
		save.setSelectImage("room_queding2.tex");
		save.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
				GameView.saveHeadId(index);
				// This runs from Container.proc. Once it returns, the screen's buttons and images
				// are already freed.
				free();
				GameView.ch = null;
				GameView.rl = new RoomList();
				GameView.gamestate = GameView.STATE_ROOMLIST;
			}

			@Override
			public void doTouchThreadAction() {
			}
		});
		addContent(save);

		ImageButton back = new ImageButton("room_back.tex");
		back.setPosition(10, 410);
		back.setName("back");
		back.setSelectImage("room_back2.tex");
		back.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
				changeToRoomList();
			}

			@Override
			public void doTouchThreadAction() {
			}
		});
		addContent(back);

		ImageButton muban = new ImageButton("room_muban.tex");
		muban.setPosition(334, 16);
		muban.setName("muban");
		addContent(muban);

		ImageButton select = new ImageButton("room_touxiangxuanze.tex");
		select.setPosition(433, 21);
		select.setName("xuanze");
		addContent(select);
	}

	public void changeToRoomList() {
		free();
		GameView.ch = null;
		GameView.rl = new RoomList();
		GameView.gamestate = GameView.STATE_ROOMLIST;
	}

	@Override
	public void releaseRes() {
		super.releaseRes();
	}

	@Override
	public void proc() {
		super.proc();
		if (free) {
			changeToRoomList();
			free = false;
		}

		if (change) {
			ImageButton ib = getContent("touxiang");
			ib.setBackGraoud("pic_" + (index + 1) + ".tex");
			change = false;
		}

	}

	public void free() {
		// After this the grid slots are null, so the screen has to be dropped, which both callers
		// do by clearing GameView.ch.
		delAllContent();
		for (int a = 0; a < img.length; a++) {
			img[a].dispose();
			img[a] = null;
		}
		selectrect.dispose();
	}

	public void draw(Graphics g) {
		super.draw(g);

		for (int a = 0; a < img.length; a++) {
			// Cell a sits in column a%3 and row a/3. For example, a = 4 draws at (522, 230), and
			// its frame is drawn 2 pixels up and left at (520, 228).
			g.drawImageEx(img[a], a % 3 * 114 + 408, a / 3 * 92 + 138, img[a].getWidth(), img[a].getHeight(), 0, 0, 0,
					0, 0xFF, 0.3937f);

			g.drawImage(selectrect, a % 3 * 114 + 406, a / 3 * 92 + 136);
		}
	}

	public boolean onTouchDown(float x, float y) {
		super.onTouchDown(x, y);

		for (int a = 0; a < img.length; a++) {
			// Each hit box is 100x81, measured from the frame's corner, and the first matching
			// cell wins.
			if (GameView.intersectRect((int) x, (int) y, 1, 1, a % 3 * 114 + 406, a / 3 * 92 + 136, 100, 81)) {
				index = a;
				change = true;
				break;
			}
		}
		return true;
	}

	public boolean onTouchUp(float x, float y) {
		super.onTouchUp(x, y);
		return true;
	}

	public boolean onTouchMove(float x, float y) {
		super.onTouchMove(x, y);
		return true;
	}

	public boolean keyPressed(int keyCode) {
		boolean handled = true;
		// Back only sets a flag, so the switch happens in proc and not inside the key handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			free = true;
		else
			handled = super.keyPressed(keyCode);
		return handled;
	}

	public boolean keyRelease(int keyCode) {
		super.keyRelease(keyCode);
		return false;
	}
}
