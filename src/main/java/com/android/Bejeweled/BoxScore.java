/*
 * Runs the end-of-round score box as a timeline driven by the tick total that proc accumulates in
 * time. During the first 600 the three buttons slide in one after another while the panel drops
 * and settles at mid-screen. After that, a light animation reveals the four values one at a time,
 * with a pause between each. draw paints whatever that state describes, and the touch and key
 * handlers react only once time reaches 600. Choosing a button sets time to 599 and counts it back
 * down, replaying the entry in reverse, after which getDead or getRestartDone turns true for the
 * caller to act on.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class BoxScore {

	/**
	 * Holds the three row values at indexes 0 to 2 and the total at index 3; drawNum says how many
	 * of them are currently painted.
	 */
	private int[] value = null;
	private int time = 0;
	private int posY = -Fstatic.pausebgImage.getHeight();
	private int drawNum = 0;
	private Frame lightFrame = null;
	private int button1X = Fstatic.SC_WIDTH;
	private int button2X = Fstatic.SC_WIDTH;
	private int button3X = Fstatic.SC_WIDTH;
	private int touchButtonNum = -1;
	private boolean dead = false;
	private boolean dying = false;
	private boolean restart = false;
	private boolean restartdone = false;
	private int select = -1;
	private boolean newRecord = false;
	private Image defenImage = null;
	/**
	 * Stays at -1 during a light pass; from 0 upward it counts the pause before the light restarts
	 * on the next row.
	 */
	private int gaptime = -1;
	private boolean jump;

	public BoxScore(int value1, int value2, int value3, int value4) {
		if (this.value == null)
			this.value = new int[4];

		this.value[0] = value1;
		this.value[1] = value2;
		this.value[2] = value3;
		this.value[3] = value4;

		if (this.defenImage == null)
			this.defenImage = CTools.getImage("boxscoredefen");

		if (this.lightFrame == null)
			this.lightFrame = new Frame(Fstatic.boxScoreLightImage, Fstatic.boxScoreLightImage.getWidth() / 4, Fstatic.boxScoreLightImage.getHeight(), false, 100);
		// Places the light at the right edge of the first row's background, using the panel's
		// final centred y rather than its current off-screen posY.
		lightFrame.setPosition(Fstatic.SC_WIDTH / 2 + Fstatic.boxScoreItemBgImage.getWidth() / 2, (Fstatic.SC_HEIGHT - Fstatic.pausebgImage.getHeight()) / 2 + 130 + Fstatic.boxScoreItemBgImage.getHeight() / 2);
		// Makes the first proc call return without advancing, so the first tick after construction
		// is not counted.
		jump = true;
	}

	public void draw(Graphics g) {
		g.drawImage(Fstatic.pausebgImage, Fstatic.SC_WIDTH / 2, posY, Graphics.HCENTER);
		g.drawImage(Fstatic.boxScoreWordImage, Fstatic.SC_WIDTH / 2, posY + 15, Graphics.HCENTER);
		if (newRecord) {
			g.drawImage(Fstatic.newrecordImage, Fstatic.SC_WIDTH / 2 - Fstatic.newrecordImage.getWidth() - 63, posY + 266);
			g.drawImage(Fstatic.newrecord1Image, Fstatic.SC_WIDTH / 2 + Fstatic.pausebgImage.getWidth() / 2 - 74, posY + 270);
		}
		for (int i = 0; i < 3; i++) {
			// boxScoreItemsImage holds three stacked labels; each pass crops out the i-th third,
			// and the row step is that third's height plus 35.
			g.drawImage(Fstatic.boxScoreItemsImage, Fstatic.SC_WIDTH / 2 - Fstatic.pausebgImage.getWidth() / 2 + 40, posY + 130 + (Fstatic.boxScoreItemsImage.getHeight() / 3 + 35) * i, Fstatic.boxScoreItemsImage.getWidth(), Fstatic.boxScoreItemsImage.getHeight() / 3, 0, Fstatic.boxScoreItemsImage.getHeight() / 3 * i);
			g.drawImage(Fstatic.boxScoreItemBgImage, Fstatic.SC_WIDTH / 2, posY + 130 + (Fstatic.boxScoreItemsImage.getHeight() / 3 + 35) * i);
		}
		g.drawImage(Fstatic.boxScoreDefenWordImage, Fstatic.SC_WIDTH / 2 - 30, posY + 350, Graphics.HCENTER);
		// Only the first drawNum values are painted; index 3 goes beside the total caption using
		// defenImage, and the others are centred in their row backgrounds.
		for (int i = 0; i < drawNum; i++) {
			if (i == 3)
				CTools.DrawScore(g, defenImage, value[i], Fstatic.SC_WIDTH / 2 + 105, posY + 353 + Fstatic.boxScoreDefenWordImage.getHeight() / 2, 2, 255);
			else
				CTools.DrawScore(g, Fstatic.boxScoreNumImage, value[i], Fstatic.SC_WIDTH / 2 + Fstatic.boxScoreItemBgImage.getWidth() / 2, posY + 130 + Fstatic.boxScoreItemBgImage.getHeight() / 2 + (Fstatic.boxScoreItemsImage.getHeight() / 3 + 35) * i, 2, 255);
		}
		// The light keeps being painted from time 600 on, including after all four values are
		// shown.
		if (time >= 600)
			lightFrame.paint(g);
		if (touchButtonNum == 0) {
			g.drawImage(Fstatic.pauseItems1[3], button1X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight());
		} else {
			g.drawImage(Fstatic.pauseItems[3], button1X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight());
		}
		
		if (touchButtonNum == 1)
			g.drawImage(Fstatic.boxScoreRestartButton1, button2X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight() * 2 - 20);
		else
			g.drawImage(Fstatic.boxScoreRestartButton, button2X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight() * 2 - 20);
		if (touchButtonNum == 2)
			g.drawImage(Fstatic.boxScoreRankButton1, button3X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight() * 3 - 40);
		else
			g.drawImage(Fstatic.boxScoreRankButton, button3X, Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight() * 3 - 40);

	}

	public void proc(long tick) {
		if (jump) {
			jump = false;
			return;
		}
		// While dying or restarting, time runs backwards from 599, so the same branches below
		// replay the slide-in in reverse; reaching zero or below sets dead or restartdone and
		// skips the layout updates.
		if (!dying && !restart)
			time += tick;
		else {
			time -= tick;
			if (time <= 0) {
				if (dying)
					dead = true;
				else {
					restart = false;
					restartdone = true;
				}
				return;
			}
		}
		// Each button takes 200 to slide from the right edge to its resting x of SC_WIDTH minus
		// its width minus 10; at time 300, for example, button2 is halfway there.
		if (time < 200) {
			button1X = (int) (Fstatic.SC_WIDTH - time / 200.0f * (Fstatic.boxScoreRestartButton.getWidth() + 10));
			button2X = Fstatic.SC_WIDTH;
			button3X = Fstatic.SC_WIDTH;
		} else if (time < 400) {
			button1X = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
			button2X = (int) (Fstatic.SC_WIDTH - (time - 200.0f) / 200.0f * (Fstatic.boxScoreRestartButton.getWidth() + 10));
			button3X = Fstatic.SC_WIDTH;
		} else if (time < 600) {
			button2X = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
			button3X = (int) (Fstatic.SC_WIDTH - (time - 400.0f) / 200.0f * (Fstatic.boxScoreRestartButton.getWidth() + 10));
		} else {
			button3X = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
		}
		// The panel falls from fully above the screen until its bottom meets the screen bottom at
		// time 500, then rises to the centre by 600; at 550 its top is at three quarters of
		// SC_HEIGHT minus its height.
		if (time < 500) {
			posY = (int) (time / 500.0f * Fstatic.SC_HEIGHT - Fstatic.pausebgImage.getHeight());
		} else if (time < 600) {
			posY = (int) (Fstatic.SC_HEIGHT - Fstatic.pausebgImage.getHeight() - (time - 500.0f) / 100.0f * (Fstatic.SC_HEIGHT - Fstatic.pausebgImage.getHeight()) / 2);
		} else if (lightFrame.isFinish() == false) {

			// The effect sound depends on the sound-effect setting and on lightFrame reporting
			// frame 0 with tick 0.
			if (Main.gameMIDlet.isSoundEffect && lightFrame.getCurrentFrame() == 0 && lightFrame.tick == 0) {
				Main.gameMIDlet.soundPool.PlaySound(GameMain.gm.boxscoreeffectSoundID, 0);
			}

			lightFrame.updateframe(tick);
			posY = (Fstatic.SC_HEIGHT - Fstatic.pausebgImage.getHeight()) / 2;
		} else if (lightFrame.isFinish() == true && drawNum != 4) {
			// After each finished pass, the first call reveals one more value and moves the light
			// to the row the next reveal will fill, or to the total when drawNum becomes 3.
			// gaptime then accumulates, and past 500 the light is restarted.
			if (gaptime >= 0) {
				gaptime += tick;
				if (gaptime > 500) {
					gaptime = -1;
					lightFrame.setFinish(false);
				}
			} else {
				gaptime = 0;
				drawNum++;

				if (drawNum == 3)
					lightFrame.setPosition(lightFrame.x, posY + 350 + Fstatic.boxScoreDefenWordImage.getHeight() / 2);
				else
					lightFrame.setPosition(lightFrame.x, posY + 130 + Fstatic.boxScoreItemBgImage.getHeight() / 2 + (Fstatic.boxScoreItemsImage.getHeight() / 3 + 35) * drawNum);
			}

		}
	}

	/**
	 * Hit areas are live only after the entry and the full reveal. The three buttons share
	 * boxScoreRestartButton's size and are stacked upward from 10 above the bottom with 20 between
	 * them; touchButtonNum selects which one draws pressed.
	 */
	public void onTouchDown(int x, int y) {
		if (time >= 600 && drawNum == 4) {
			int tempx, tempy, tempw, temph;
			tempx = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
			tempy = Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight();
			tempw = Fstatic.boxScoreRestartButton.getWidth();
			temph = Fstatic.boxScoreRestartButton.getHeight();
			if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
				touchButtonNum = 0;
				return;
			}
			if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph - 20, tempw, temph)) {
				touchButtonNum = 1;
				return;
			}
			if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph * 2 - 40, tempw, temph)) {
				touchButtonNum = 2;
				return;
			}
		}
	}

	/**
	 * Unlike onTouchDown, moving off every button clears the pressed highlight.
	 */
	public void onTouchMove(int x, int y) {
		if (time >= 600 && drawNum == 4) {
			int tempx, tempy, tempw, temph;
			tempx = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
			tempy = Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight();
			tempw = Fstatic.boxScoreRestartButton.getWidth();
			temph = Fstatic.boxScoreRestartButton.getHeight();
			if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
				touchButtonNum = 0;
				return;
			} else if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph - 20, tempw, temph)) {
				touchButtonNum = 1;
				return;
			} else if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph * 2 - 40, tempw, temph)) {
				touchButtonNum = 2;
				return;
			} else
				touchButtonNum = -1;
		}
	}

	/**
	 * Returns -1 before time 600, and a release during the reveal skips to showing all four values
	 * and also returns -1. Otherwise it clears the highlight and returns the released button's
	 * index: 0 and 1 start the exit through setDead, 2 starts setRestart, and anywhere else gives
	 * -1.
	 */
	public int onTouchUp(int x, int y) {
		if (time < 600)
			return -1;
		else if (drawNum != 4) {
			drawNum = 4;
			lightFrame.setFinish(true);
		} else {
			touchButtonNum = -1;
			int tempx, tempy, tempw, temph;
			tempx = Fstatic.SC_WIDTH - Fstatic.boxScoreRestartButton.getWidth() - 10;
			tempy = Fstatic.SC_HEIGHT - 10 - Fstatic.boxScoreRestartButton.getHeight();
			tempw = Fstatic.boxScoreRestartButton.getWidth();
			temph = Fstatic.boxScoreRestartButton.getHeight();
			if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
				select = 0;
				setDead();
				return 0;
			}
			if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph - 20, tempw, temph)) {
				select = 1;
				setDead();
				return 1;
			}
			if (CTools.pointerInRectPressed(x, y, tempx, tempy - temph * 2 - 40, tempw, temph)) {
				select = 2;
				setRestart();
				return 2;
			}
		}
		return -1;
	}

	/**
	 * Returns true only when time is at least 600 and all four values are shown; an earlier key
	 * press after 600 just completes the reveal.
	 */
	public boolean keyPress() {
		if (time >= 600) {
			if (drawNum != 4) {
				drawNum = 4;
				lightFrame.setFinish(true);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * After free, draw and proc would use the nulled lightFrame and value, so it has to be the
	 * last call on this box.
	 */
	public void free() {
		if (defenImage != null) {
			defenImage.dispose();
			defenImage = null;
		}
		if (lightFrame != null) {
			lightFrame.free();
			lightFrame = null;
		}
		value = null;
	}

	/**
	 * Starting at 599 keeps the reverse run below 600, so the reveal branch of proc and all input
	 * handlers stay inactive while the box leaves.
	 */
	public void setDead() {
		time = 599;
		dying = true;
	}

	public boolean getDead() {
		return dead;
	}

	public void setRestart() {
		time = 599;
		restart = true;
	}

	/**
	 * Rewinds time to 0 so proc replays the slide-in from the start, and clears restartdone so it
	 * reports once; drawNum and value are left as they are.
	 */
	public void setRestartDone() {
		time = 0;
		restartdone = false;
	}

	public boolean getRestartDone() {
		return restartdone;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int sel) {
		select = sel;
	}

	public void setNewRecord(boolean flag) {
		newRecord = flag;
	}
}
