/*
 * Each instance is one gem cell on the board. It holds the cell's pixel position, the gem type, a
 * special `state` and a step value `nStep`, and it owns the `Frame` animations built from
 * `Fstatic` images. `initDate` builds the base frames for the current type. `InitSpecialGem` and
 * `initOtherSpecalGem` add frames for special states, so they must run after `state` is set. Each
 * tick, `Logic` advances the frames selected by the `nStep`/`state` pair, and `draw` paints those
 * same frames, so the two switches must stay matched. `FreeData` releases every frame.
 */
package com.android.Bejeweled;

public class RandPos {
	int x;
	int y;
	/**
	 * A value of -1 marks an empty cell, and `draw` and `Logic` return at once for it. Types are
	 * 1-based because `frameGem` reads `jewel[type - 1]`.
	 */
	byte type = -1;
	byte state = 0;
	boolean isSelected = false;
	/**
	 * Selects the branch taken in `draw` and `Logic`. Steps 1 and 4 share code, and 4 adds the
	 * blue background and `boxing`. Step 2 waits for an animation to finish, then moves to 3 or 1.
	 */
	byte nStep = 1;
	byte nDir = 0;
	Frame frameGem = null;
	Frame frameStar = null;
	Frame boxing = null;
	Frame framegemBack_blue = null;
	Frame framegemBack_red = null;
	Frame framegemBack_white = null;
	Frame frameSpecialGem = null;
	Frame frameSpecialRemove = null;
	boolean isMagnifying = false;
	double nOldMagnifying = 1;
	/**
	 * Decides where step 2 leads: zero or negative goes to step 3, positive goes back to step 1.
	 */
	int changState = 0;
	int fitTime = Fstatic.FIT_TIME;
	int distance = 0;
	boolean isMove = false;
	public int downNum = 0;
	public int downBaseTime = Fstatic.DOWN_TIME;
	public boolean cushion = false;
	public int cushionTime = Fstatic.CUSHION_TIME;
	public int clearScore = 0;
	boolean isFall = false;
	int downTime = Fstatic.DOWN_TIME;
	/**
	 * Only used while `state` is 1 and `nStep` is 1. It rises to `GEM_TO_LIGHT` and falls back to
	 * 0, and a nonzero `nKeepLightTime` marks the falling half.
	 */
	int nTolightTime = 0;
	int nKeepLightTime = 0;

	/**
	 * When false, layout is scaled to 0.45 and several layers, such as the red and white
	 * backgrounds, are not painted.
	 */
	boolean isSelf = true;
	boolean isRallera = false;

	public RandPos(boolean isself, boolean isalljoyn) {
		this.isSelf = isself;
		this.isRallera = isalljoyn;
	}

	public void Free() {
		FreeData();
	}

	/**
	 * Each of the eight frame fields is freed and then nulled. Repeated calls therefore do
	 * nothing, and the null checks in `draw`, `Logic` and `setPosition` skip the released frames.
	 */
	void FreeData() {
		if (frameGem != null) {
			frameGem.free();
			frameGem = null;
		}
		if (frameSpecialGem != null) {
			frameSpecialGem.free();
			frameSpecialGem = null;
		}
		if (frameSpecialRemove != null) {
			frameSpecialRemove.free();
			frameSpecialRemove = null;
		}
		if (boxing != null) {
			boxing.free();
			boxing = null;
		}
		if (framegemBack_white != null) {
			framegemBack_white.free();
			framegemBack_white = null;
		}
		if (framegemBack_blue != null) {
			framegemBack_blue.free();
			framegemBack_blue = null;
		}
		if (framegemBack_red != null) {
			framegemBack_red.free();
			framegemBack_red = null;
		}
		if (frameStar != null) {
			frameStar.free();
			frameStar = null;
		}

	}

	public void initDate() {
		// Type 0 is promoted to 1 so the `jewel` index is 0, not -1. Old frames are freed before
		// new ones are built, and `state` resets to 0, so special frames must be rebuilt by the
		// caller afterwards.
		if (type >= 0) {
			if (type == 0)
				type = 1;
			FreeData();
			nStep = 1;
			isMove = false;
			distance = 0;
			fitTime = Fstatic.FIT_TIME;
			state = 0; // 初始化为普通状态
			changState = 0;
			isMove = false;
			isSelected = false;
			isMagnifying = false;
			frameGem = new Frame(Fstatic.jewel[type - 1], false, 100);
			// The `disappear` sheet is cut into 8 equal columns and `disappear_star` into 5.
			boxing = new Frame(Fstatic.disappear, Fstatic.disappear.getWidth() / 8, Fstatic.disappear.getHeight(), false, 100);
			framegemBack_white = new Frame(Fstatic.gembackImage_white, true, 100);
			framegemBack_blue = new Frame(Fstatic.gembackImage_blue, false, 100);
			framegemBack_red = new Frame(Fstatic.gembackImage_red, true, 100);
			frameStar = new Frame(Fstatic.disappear_star, Fstatic.disappear_star.getWidth() / 5, Fstatic.disappear_star.getHeight(), false, 50);
		}
	}

	public void InitSpecialGem() {
		// Only states 1, 3 and 4 build frames. Any other positive state just frees the old ones
		// and leaves both fields null, so `Endcycle` then reports true.
		if (state > 0) {
			if (this.frameSpecialGem != null) {
				this.frameSpecialGem.free();
				this.frameSpecialGem = null;
			}
			if (this.frameSpecialRemove != null) {
				this.frameSpecialRemove.free();
				this.frameSpecialRemove = null;
			}
			switch (this.state) {
			case 1:
				frameSpecialGem = new Frame(Fstatic.initspegemBomb, Fstatic.initspegemBomb.getWidth() / 3, Fstatic.initspegemBomb.getHeight(), true, 100);
				frameSpecialRemove = new Frame(Fstatic.zd, false, 63);
				isMagnifying = true;
				break;
			case 3:
				frameSpecialGem = new Frame(Fstatic.initspegemLight, Fstatic.initspegemLight.getWidth() / 8, Fstatic.initspegemLight.getHeight(), true, 60);
				frameSpecialRemove = new Frame(Fstatic.fiveBomb, false, 100);
				isMagnifying = true;
				break;
			case 4:
				frameSpecialGem = new Frame(Fstatic.ImageBlink, Fstatic.ImageBlink.getWidth() / 7, Fstatic.ImageBlink.getHeight(), true, 60);
				frameSpecialRemove = new Frame(Fstatic.fiveBomb, false, 100);
				isMagnifying = true;
				break;
			}
		}
	}

	public void initOtherSpecalGem() {
		// States 11, 13, 14 and 20 all get the same `fiveBomb` removal frame, and
		// `frameSpecialGem` is left untouched. Other states above 10 end with no removal frame.
		if (state > 10) {
			if (frameSpecialRemove != null) {
				frameSpecialRemove.free();
				frameSpecialRemove = null;
			}
			switch (this.state) {
			case 11:
				frameSpecialRemove = new Frame(Fstatic.fiveBomb, false, 100);
				isMagnifying = true;
				break;
			case 13:
				frameSpecialRemove = new Frame(Fstatic.fiveBomb, false, 100);
				isMagnifying = true;
				break;
			case 14:
			case 20:
				frameSpecialRemove = new Frame(Fstatic.fiveBomb, false, 100);
				isMagnifying = true;
				break;
			}
		}
	}

	public void SetOtherSpecialState(byte nState) {
		// Only a plain gem accepts the new state, so an existing special state is never
		// overwritten.
		if (this.state == 0) {
			this.state = nState;
			initOtherSpecalGem();
		}
	}

	/**
	 * A plain gem is done when `frameGem` finishes, and a special gem is done when its removal
	 * frame finishes. A missing frame counts as done.
	 */
	public boolean Endcycle() {
		if (this.state == 0) {
			if (this.frameGem != null)
				return this.frameGem.isFinish();
		} else {
			if (this.frameSpecialRemove != null)
				return this.frameSpecialRemove.isFinish();
		}
		return true;
	}

	/**
	 * The `isSelf` argument shadows the field, so layout follows the argument. For the other side
	 * the cell size is 0.45 of `EACH_ELEMENT`, and the small offsets shrink too: 5 * 0.45 = 2.25,
	 * which truncates to 2.
	 */
	public void setPosition(int _x, int _y, boolean isSelf) {
		x = _x;
		this.y = _y;

		int nOffY = 0;
		int nOffX = 0;
		int each_element = (int) (isSelf ? Fstatic.EACH_ELEMENT : Fstatic.EACH_ELEMENT * 0.45);
		double nscale = isSelf ? 1 : 0.45;

		if (this.frameGem != null)
			this.frameGem.setPosition(x + each_element / 2 + nOffX, (this.frameGem.curFrm > 1 ? this.frameGem.curFrm * 60 : 0) + this.y + each_element / 2 + nOffY);

		if (frameStar != null) {
			frameStar.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + nOffY);
		}

		if (boxing != null)
			boxing.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + 5 + nOffY);

		if (framegemBack_white != null)
			framegemBack_white.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + (int) (5 * nscale) + nOffY);
		if (framegemBack_blue != null)
			framegemBack_blue.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + (int) (2 * nscale) + nOffY);
		if (framegemBack_red != null)
			framegemBack_red.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + (int) (5 * nscale) + nOffY);
		if (this.frameSpecialGem != null)
			this.frameSpecialGem.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + (state == 4 ? (int) (4 * nscale) : 0) + nOffY);
		if (this.frameSpecialRemove != null)
			this.frameSpecialRemove.setPosition(x + each_element / 2 + nOffX, this.y + each_element / 2 + nOffY);
	}

	public void draw(com.milerix.android.framework.Graphics g) {
		if (type == -1)
			return;
		double nscale = isSelf ? 1 : 0.45;
		switch (this.nStep) {
		default:
			break;
		case 1:
		case 4:
			if (nStep == 4) {
				if (framegemBack_blue != null)
					framegemBack_blue.paint(g);
			}
			switch (this.state) {
			case 1:
				if (nStep == 1 && framegemBack_red != null && isSelf)
					framegemBack_red.paint(g);
				if (state == 1 && nStep == 1 && frameSpecialGem != null && isSelf) {
					// The alpha follows the light pulse with integer division, so an
					// `nTolightTime` of 400 gives 100.
					frameSpecialGem.SetAlpha(nTolightTime / 4);
				}
				// Picks one of 7 equal columns of `ImageBlink` by type; for example, type 3 starts
				// at `2 * width / 7`.
				if (Fstatic.ImageBlink != null)
					g.drawImageEx(Fstatic.ImageBlink, x + (int) (5 * nscale), y + (int) (10 * nscale), Fstatic.ImageBlink.getWidth() / 7, Fstatic.ImageBlink.getHeight(), (type - 1)
							* (Fstatic.ImageBlink.getWidth() / 7), 0, 0, 0, 255, 65536, 0);
				if (this.frameSpecialGem != null && isSelf)
					this.frameSpecialGem.paint(g);

				break;

			case 3:
				if (nStep == 1 && framegemBack_white != null && isSelf)
					framegemBack_white.paint(g);
				if (Fstatic.ImageBlink != null)
					g.drawImageEx(Fstatic.ImageBlink, x + (int) (5 * nscale), y + (int) (10 * nscale), Fstatic.ImageBlink.getWidth() / 7, Fstatic.ImageBlink.getHeight(), (type - 1)
							* (Fstatic.ImageBlink.getWidth() / 7), 0, 0, 0, 255, 65536, 0);
				if (this.frameSpecialGem != null && isSelf)
					this.frameSpecialGem.paint(g);

				break;
			case 4:
				if (nStep == 1 && framegemBack_white != null && isSelf)
					framegemBack_white.paint(g);
				// Inside this case `state` is always 4, so the special frame paints for either
				// side.
				if (this.frameSpecialGem != null && (isSelf || (!isSelf && state == 4)))
					this.frameSpecialGem.paint(g);
				break;
			default:
				if (this.frameGem != null) {
					this.frameGem.paint(g);
				}
				break;
			}
			// `boxing` is painted last so it sits above the gem in step 4.
			if (nStep == 4 && boxing != null)
				boxing.paint(g);
			break;
		case 2:
			if (framegemBack_blue != null)
				framegemBack_blue.paint(g);
			switch (this.state) {
			case 4:
				if (frameSpecialGem != null && isSelf)
					frameSpecialGem.paint(g);
				if (boxing != null)
					boxing.paint(g);
				break;
			case 11:
				if (frameSpecialRemove != null) {
					frameSpecialRemove.paint(g);
				}
				break;
			default:
				if (this.frameGem != null) {
					this.frameGem.paint(g);
				}
				if (boxing != null)
					boxing.paint(g);
				break;
			}
			break;
		case 3:
			if (this.state == 0) {
				// In step 3 the gem body is hidden when `isRallera` is set, and the star still
				// plays.
				if (this.frameGem != null && !isRallera) {
					this.frameGem.paint(g);
				}
				if (frameStar != null) {
					frameStar.paint(g);
				}
			} else {
				if (this.frameSpecialRemove != null)
					this.frameSpecialRemove.paint(g);
			}
			break;
		}
	}

	/**
	 * Advances only the frames that `draw` paints for the same step and state, by the given
	 * `nTick`.
	 */
	public void Logic(long nTick) {
		if (type == -1)
			return;
		switch (this.nStep) {
		// 正常状态和准备消除状态
		case 1:
		case 4:
			if (nStep == 1) {
				if (framegemBack_red != null)
					framegemBack_red.updateframe(nTick);
				if (framegemBack_white != null)
					framegemBack_white.updateframe(nTick);
			}
			if (this.state > 0) {
				if (this.frameSpecialGem != null)
					this.frameSpecialGem.updateframe(nTick);
			}
			if (nStep == 4) {
				// 背景
				if (framegemBack_blue != null) {
					// 更新帧
					framegemBack_blue.updateframe(nTick);
				}

				if (boxing != null) {
					boxing.updateframe(nTick);
				}
			}

			// Light pulse example: `nTolightTime` grows by `nTick` until it reaches `GEM_TO_LIGHT`
			// and is clamped there. Setting `nKeepLightTime` then makes it shrink back to 0, where
			// it clears and the cycle repeats.
			if (state == 1 && nStep == 1) {
				if (nKeepLightTime > 0) {
					nTolightTime -= nTick;
					if (nTolightTime <= 0) {
						nKeepLightTime = 0;
						nTolightTime = 0;
					}
				} else {
					nTolightTime += nTick;
					if (nTolightTime >= Fstatic.GEM_TO_LIGHT) {
						nKeepLightTime = Fstatic.GEM_TO_LIGHT;
						nTolightTime = Fstatic.GEM_TO_LIGHT;
					}
				}
			}

			break;
		case 2:
			if (framegemBack_blue != null)
				framegemBack_blue.updateframe(nTick);
			switch (this.state) {
			default:
				if (boxing != null) {
					boxing.updateframe(nTick);
					// Leaving step 2 depends on the `boxing` animation finishing, so a null
					// `boxing` keeps the cell in step 2.
					if (boxing.isFinish())
						nStep = (byte) (changState <= 0 ? 3 : 1);
				}
				break;
			case 4:
				if (frameSpecialGem != null)
					frameSpecialGem.updateframe(nTick);
				if (boxing != null) {
					boxing.updateframe(nTick);
					if (boxing.isFinish())
						nStep = (byte) (changState <= 0 ? 3 : 1);
				}
				break;
			case 11:
				if (frameSpecialRemove != null) {
					frameSpecialRemove.updateframe(nTick);
					if (frameSpecialRemove.isFinish()) {
						// `state` is reset before the step change, so step 3 then shows `frameGem`
						// and the star rather than the removal frame.
						this.state = 0;
						nStep = (byte) (changState <= 0 ? 3 : 1);
					}
				}
				break;
			}
			break;
		case 3:
			if (this.state == 0) {
				if (this.frameGem != null)
					this.frameGem.updateframe(nTick);
				if (frameStar != null) {
					frameStar.updateframe(nTick);
				}
			} else {
				if (this.frameSpecialRemove != null)
					this.frameSpecialRemove.updateframe(nTick);
			}
			break;
		}
	}

	public int getPosX() {
		return x;
	}

	public int getPosY() {
		return y;
	}

	public void SetBoxFinish(boolean bFinish) {
		// Sets `boxing`'s finish flag, which the step-2 branch of `Logic` checks before leaving
		// the step.
		if (this.boxing != null)
			this.boxing.setFinish(bFinish);
	}

	public void SetClearScore(int score) {
		// Only stored and returned here; nothing in this class reads it.
		this.clearScore = score;
	}

	public int GetClearScore() {
		return this.clearScore;
	}
}
