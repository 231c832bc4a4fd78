/*
 * Runs one player's view of a 7×7 match-three board: it draws the board, score panel, level bar,
 * time bar and six zhuzi buttons, and advances the game each tick. logic() first steps the
 * animations, then in single mode calls procLevelUp and procTime, then the board steps, procCombo,
 * touchLogic and procSkill; drawGamerView renders the same shared state. Time is counted upward in
 * gameMain.gameKeeptime against Fstatic.SINGLEUSER_GAME_TOTAL_TIME, so rewards subtract from it
 * and penalties add to it. Pointer callbacks only record positions and flags, which touchLogic
 * reads on the next tick. In single mode initData must run before drawing or logic, since several
 * Frames it creates are used without null checks.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Graphics;

public class MyGamerView extends GamerView  {
	/**
	 * Last drag position in board pixels. The value (0,0) holds only until the first drag of this
	 * view's life, and -1 marks "no drag since the last release"; touchLogic treats both as no
	 * swipe.
	 */
	int dragPointerX = 0;
	int	dragPointerY = 0;
	
	/**
	 * Score total at which the current level began. Progress inside a level is always measured as
	 * a score minus this value, against curLvScore.
	 */
	public int lastLvScore = 0;
	public int curLvScore = 0;
	public int[] levelScore;	// 每级所需要的分数	
	/**
	 * 每级中是否有升级.
	 */
	public boolean[] smallLvUp = new boolean[4];
	
	Frame frameEnergyFill = null;	// 能量“满”动画.
	
	Frame frameEnergyUse = null;	// 能量“使用”动画.
	
	Frame frameFireball = null;		// 火球.
	
	Frame frameFireball1 = null;	// 能量使用第一阶段的效果.
	
	/**
	 * The value 0 means the opening energyUse run is playing. procSkill adds one each time
	 * energyUse finishes, and at 3 energyUse is neither advanced nor drawn, because both places
	 * require nDragonFly <= 2.
	 */
	int nDragonFly = 0;	// 表明能量整个使用过程的状态：1-第一阶段，2-火球。
	
	public Frame levelbarfullFrame = null;	// 升级条满动画.
	
	public Frame levelupFrame = null;// 升级动画(大).
	
	public boolean islevelup = false;//true--启动了升级状态 false--非升级状态
	
	/**
	 * Set by procLevelUp on a level-up. logic uses it to block touch and to force a board refill
	 * once the board settles, and then turns it into isleveluprestart.
	 */
	public boolean lvUpRestart = false;
	
	/**
	 * gameKeeptime value from before the latest time refund. procTime lowers it by 650 per call
	 * until it meets gameKeeptime, which lets drawTimeAbout animate the refunded part of the bar
	 * while timeRecover is set.
	 */
	public long lastGameTime = 0;
	
	public boolean timeRecover = false;	// 记录时间是否被回收.
	
	public boolean recoverWord = false;	// “回收加时”文字.
	
	/**
	 * Milliseconds since recoverWord was shown. procTime fades the word in over 0–500, holds it
	 * until 1000, slides it left while fading it out until 1500, and then hides it.
	 */
	public int recoverEffectTime = 0;	// "回收加时"顶点动画控制.
	
	public int recoverAlpha = 255;
	
	/**
	 * Field initializers run after the superclass constructor returns, so gameMain must already be
	 * set by GamerView here.
	 */
	public int recoverPosX = gameMain.playerViewX+Fstatic.imageWidth/2;
	
	/**
	 * Milliseconds counted while nDragonFly is 1 and energyUse is at frame 4 or later. drawSkill
	 * moves frameFireball1 23 px right and 10 px up for each full 15 ms; for example, 45 ms gives
	 * 69 px right and 30 px up.
	 */
	public int firedrawTime = 0;
	/**
	 * 铸子的状态：true--铸子已有，false--铸子已耗.
	 */
	public boolean[] zhuzi = new boolean[6];	// 铸子显示状态.
	
	/**
	 * Holds 1–6 from IsPressDragon once a zhuzi is released. useEnergy clears board tiles whose
	 * type equals this value and then sets it back to -1, which also makes any later call return
	 * at once.
	 */
	public int skillType = -1;	// 能量形态
	
	/**
	 * The value -1 means idle. logic adds tick and returns it to -1 after 1500 ms. The overlay
	 * alpha is 1500 minus this value, clamped to 0–255, so it stays opaque until 1245 ms; at 1400
	 * ms it is 100.
	 */
	public int levelclearTime = -1;	// 本关结束动画.
	
	/**
	 * Milliseconds since time ran out. Once it passes 2000, logic builds the result screen.
	 */
	public int timeupTime = 0;	// 结束动画.
	
	/**
	 * Set by procSkill when the energy-fill animation completes, and cleared when a zhuzi is
	 * released.
	 */
	public boolean canTouch = false;	// 能量是否已满.
	
	/**
	 * Pressed highlight for each zhuzi button. It is set while a press or drag is over an active
	 * button, and every entry is cleared on release.
	 */
	public boolean[] zhuzi_anxia = new boolean[6];
	
	/**
	 * Makes sendMyOverScore run only once for each RALLERA game over.
	 */
	public boolean isSendMyResult = false;
	
	/**
	 * Scale used for the full-screen overlay animations drawn with backFrame, lvFrame and
	 * frameFireball.
	 */
	public int nMagnifying = 3;

	public MyGamerView(GameMain gc,int id,int order)
	{
		super(gc,id,order);
		isSelf=true;
		// In single mode the game-over timer, the idle timer and the shared backFrame are reset,
		// so a new game does not inherit them.
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
			gameoverTime = 0;
			Fstatic.backFrame.setFinish(false);
			isSendMyResult = false;
			noActionTime = 0;
			gameMain.bUseLarge = false;
		}
	}
	
	/**
	 * Clears the four sub-level checkpoints. procLevelUp calls this on every level-up so that the
	 * next level's checkpoints can fire again.
	 */
	public void resetLvUpFlag() {
		for (int i=0; i<smallLvUp.length; i++) {
			smallLvUp[i] = false;
		}
	}
	
	/**
	 * Frames are built only when null, so repeated calls reuse them. The score table, the board,
	 * the zhuzi state and the music are reset on every call.
	 */
	public void initData(){
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)		
		{
			if (levelbarfullFrame == null) {
				// The level-bar-full strip is cut into 14 equal frames and centred on the level
				// bar.
				levelbarfullFrame = new Frame(Fstatic.levelbarfullImage,
							Fstatic.levelbarfullImage.getWidth()/14, Fstatic.levelbarfullImage.getHeight(), false, 100);
				levelbarfullFrame.setPosition(Fstatic.SC_WIDTH - Fstatic.gamebj.getWidth()- Fstatic.levelbarImage.getWidth()/2, Fstatic.SC_HEIGHT>>1);
			}
			
			if (levelupFrame == null) {
				levelupFrame = new Frame(Fstatic.levelupImage,
							Fstatic.levelupImage.getWidth()/5, Fstatic.levelupImage.getHeight(), false, 100);
				levelupFrame.setFinish(true);
			}
			
			if (frameEnergyFill == null) {
				frameEnergyFill = new Frame(Fstatic.energyFillImage, false, 100);
			}	
			
			if (frameEnergyUse == null) {
				frameEnergyUse = new Frame(Fstatic.energyUseImage,
						Fstatic.energyUseImage.getWidth()/6, Fstatic.energyUseImage.getHeight(), false, 60);
				frameEnergyUse.setFinish(true);
			}	
			
			if (frameFireball == null) {
				frameFireball = new Frame(Fstatic.energyFireballImage, false, 100);
				frameFireball.setFinish(true);
			}
			
			if (frameFireball1 == null) {
				frameFireball1 = new Frame(Fstatic.energyFireballImage1, Fstatic.energyFireballImage1.getWidth(), Fstatic.energyFireballImage1.getHeight(), false, 100);
			}

			// Levels 1–4 need (6000+i*2000)*5 points: 30000, 40000, 50000 and 60000. Level 5 needs
			// 90000, and level 6 and later need 125000.
			levelScore = new int[6];
			for (int i=0; i<4; i++) {
				levelScore[i] = (6000+i*2000)*5;
			}
			levelScore[4] = 90000;
			levelScore[5] = 125000;
			curLvScore = levelScore[0];
		}
		gamerScore = 0;
		initArray();
		initBox();
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)	
		{
			resetLvUpFlag();
			for (int i=0; i<zhuzi.length; i++) {
				zhuzi[i] = false;
			}
			// Every zhuzi was just cleared, so exactly one random zhuzi starts active.
			int temp = CTools.getRandom(gameMain.jewelType);
			if (!zhuzi[temp]) {
				zhuzi[temp] = true;
			}
			for (int i=0; i<zhuzi_anxia.length; i++) {
				zhuzi_anxia[i] = false;
			}
		}
		// Background track is chosen by mode, and all sound is restarted only for the local player
		// when music is on.
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			Fstatic.BG_SOUND_NAME = "bgsound1.mp3"; 
		}
		else
		{
			Fstatic.BG_SOUND_NAME = "bgsound2.mp3";
		}
		if(isSelf && Main.gameMIDlet.isSound){
			Main.gameMIDlet.soundMgr.stopSoundAll();
			Main.gameMIDlet.soundMgr.playSound(Fstatic.BG_SOUND_NAME, true);
		}
	}
	
	public void drawOthersSingle(Graphics g)
	{
		//计分板背景
		if(Fstatic.ScorebgImage != null){
			// Score panel is drawn at the left edge, vertically centred, with the score at fixed x
			// 145 relative to the panel's top.
			g.drawImage(Fstatic.ScorebgImage, 0, Fstatic.SC_HEIGHT>>1, Graphics.VCENTER);
		}
		if (Fstatic.levelnumImage != null) {
			CTools.DrawScore(g, Fstatic.gainScoreImage, gamerScore, 145, (Fstatic.SC_HEIGHT-Fstatic.ScorebgImage.getHeight())/2+55, 2, 255);
		}
	}
	
	public void drawGamerLevel(Graphics g){
		if (Fstatic.zhuziImage != null && Fstatic.ScorebgImage != null) {
			// Each zhuzi i uses the i-th sixth of a six-cell sprite sheet (offsets 0, 1/6, 1/3,
			// 1/2, 2/3, 5/6 of the width). The pressed sheet is used while held, the normal sheet
			// while canTouch is true, and zhuzi2Image otherwise. Draw origins must stay in step
			// with the hit rectangles in IsPressDragon, which start about 20 px up and left of
			// each origin.
			if (zhuzi[0]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(148, 265);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[0]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, 0, 0, Fstatic.zhuzi_anxiaImage.getWidth()/6, 
								Fstatic.zhuzi_anxiaImage.getHeight(), 0, 132, 249, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, 0, 0, Fstatic.zhuziImage.getWidth()/6, 
								Fstatic.zhuziImage.getHeight(), 0, 132, 249, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, 0, 0, Fstatic.zhuzi2Image.getWidth()/6, 
							Fstatic.zhuzi2Image.getHeight(), 0, 132, 249, 0);
				}
			}
			if (zhuzi[1]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(233, 313);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[1]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, Fstatic.zhuzi_anxiaImage.getWidth()/6, 0, 
								Fstatic.zhuzi_anxiaImage.getWidth()/6, Fstatic.zhuzi_anxiaImage.getHeight(), 0, 217, 297, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, Fstatic.zhuziImage.getWidth()/6, 0, 
								Fstatic.zhuziImage.getWidth()/6, Fstatic.zhuziImage.getHeight(), 0, 217, 297, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, Fstatic.zhuzi2Image.getWidth()/6, 0, 
							Fstatic.zhuzi2Image.getWidth()/6, Fstatic.zhuzi2Image.getHeight(), 0, 217, 297, 0);
				}
			}
			if (zhuzi[2]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(233, 391);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[2]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, Fstatic.zhuzi_anxiaImage.getWidth()/3, 0, 
								Fstatic.zhuzi_anxiaImage.getWidth()/6, Fstatic.zhuzi_anxiaImage.getHeight(), 0, 217, 375, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, Fstatic.zhuziImage.getWidth()/3, 0, 
								Fstatic.zhuziImage.getWidth()/6, Fstatic.zhuziImage.getHeight(), 0, 217, 375, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, Fstatic.zhuzi2Image.getWidth()/3, 0, 
							Fstatic.zhuzi2Image.getWidth()/6, Fstatic.zhuzi2Image.getHeight(), 0, 217, 375, 0);
				}
			}
			if (zhuzi[3]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(148, 442);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[3]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, Fstatic.zhuzi_anxiaImage.getWidth()/2, 0, 
								Fstatic.zhuzi_anxiaImage.getWidth()/6, Fstatic.zhuzi_anxiaImage.getHeight(), 0, 132, 426, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, Fstatic.zhuziImage.getWidth()/2, 0, 
								Fstatic.zhuziImage.getWidth()/6, Fstatic.zhuziImage.getHeight(), 0, 132, 426, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, Fstatic.zhuzi2Image.getWidth()/2, 0, 
							Fstatic.zhuzi2Image.getWidth()/6, Fstatic.zhuzi2Image.getHeight(), 0, 132, 426, 0);
				}
			}
			if (zhuzi[4]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(64, 391);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[4]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, Fstatic.zhuzi_anxiaImage.getWidth()*2/3, 0, 
								Fstatic.zhuzi_anxiaImage.getWidth()/6, Fstatic.zhuzi_anxiaImage.getHeight(), 0, 48, 375, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, Fstatic.zhuziImage.getWidth()*2/3, 0, 
								Fstatic.zhuziImage.getWidth()/6, Fstatic.zhuziImage.getHeight(), 0, 48, 375, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, Fstatic.zhuzi2Image.getWidth()*2/3, 0, 
							Fstatic.zhuzi2Image.getWidth()/6, Fstatic.zhuzi2Image.getHeight(), 0, 48, 375, 0);
				}
			}
			if (zhuzi[5]) {
				if (canTouch) {
					Fstatic.zhuzibackFrame.setPosition(64, 313);
					Fstatic.zhuzibackFrame.paint(g);
					if (zhuzi_anxia[5]) {
						g.drawRegion(Fstatic.zhuzi_anxiaImage, Fstatic.zhuzi_anxiaImage.getWidth()*5/6, 0, 
								Fstatic.zhuzi_anxiaImage.getWidth()/6, Fstatic.zhuzi_anxiaImage.getHeight(), 0, 48, 297, 0);
					} else {
						g.drawRegion(Fstatic.zhuziImage, Fstatic.zhuziImage.getWidth()*5/6, 0, 
								Fstatic.zhuziImage.getWidth()/6, Fstatic.zhuziImage.getHeight(), 0, 48, 297, 0);
					}
				} else {
					g.drawRegion(Fstatic.zhuzi2Image, Fstatic.zhuzi2Image.getWidth()*5/6, 0, 
							Fstatic.zhuzi2Image.getWidth()/6, Fstatic.zhuzi2Image.getHeight(), 0, 48, 297, 0);
				}
			}
		}
		if (Fstatic.levelbarImage != null && Fstatic.levelbarfillImage != null) {
			int tmp1 = (Fstatic.levelbarImage.getHeight()-Fstatic.levelbarfillImage.getHeight())/2;
			// During a level-up the bar is drawn full with the levelbarfull animation over it.
			// When that animation finishes, islevelup is cleared and the time-refund word is
			// shown.
			if (islevelup == true) {
				g.drawImage(Fstatic.levelbarfillImage, Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth()- Fstatic.levelbarImage.getWidth()/2, 
						Fstatic.SC_HEIGHT>>1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(Fstatic.levelbarImage, Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth(), Fstatic.SC_HEIGHT>>1, Graphics.VCENTER | Graphics.RIGHT);
				if (levelbarfullFrame.isFinish()) {
					islevelup = false;
					recoverWord = true;
				} else {
					levelbarfullFrame.paint(g);
				}
			} else {
				// Uses lastGameScore, which chases gamerScore by 100 per tick, so the bar rises
				// smoothly. Example: lastLvScore 30000, curLvScore 40000 and lastGameScore 50000
				// give a ratio of 0.5, so the lower half of the fill is drawn. The ratio is capped
				// at 1.
				int gainedScore = lastGameScore - lastLvScore;
				int levelScoreNeed = curLvScore;
				double fillRatio = ((double)gainedScore)/levelScoreNeed;
				if (fillRatio > 1.0) fillRatio = 1.0;
				double tmph = fillRatio * Fstatic.levelbarfillImage.getHeight();
				// Copies only the bottom tmph rows of the fill image and anchors them to the bar's
				// bottom, inset by tmp1, so the fill grows upward.
				g.drawRegion(Fstatic.levelbarfillImage, 0, Fstatic.levelbarfillImage.getHeight()-(int)tmph, 
						Fstatic.levelbarfillImage.getWidth(), (int)tmph, 0,
						Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth()-Fstatic.levelbarImage.getWidth()/2,
						(Fstatic.SC_HEIGHT+Fstatic.levelbarImage.getHeight())/2-tmp1, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawImage(Fstatic.levelbarImage, Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth(), Fstatic.SC_HEIGHT>>1, Graphics.VCENTER | Graphics.RIGHT);
			}
		}
		if (Fstatic.levelnumImage != null && Fstatic.levelwordImage != null) {
			int tmpx = Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth()/2;
			int tmpy = (Fstatic.SC_HEIGHT-Fstatic.gamebj.getHeight())/2+10;
			String levelText = curLv+"";
			// Label width is the word image, plus a 15 px gap, plus one tenth of the digit strip
			// for each digit, so it can be centred on the panel; for example, level 12 reserves
			// two digit cells.
			int tmpw = Fstatic.levelwordImage.getWidth()+15+levelText.length()*Fstatic.levelnumImage.getWidth()/10;
			g.drawImage(Fstatic.levelwordImage, tmpx-tmpw/2, tmpy);
			CTools.DrawScore(g, Fstatic.levelnumImage, curLv, 
					tmpx-tmpw/2+Fstatic.levelwordImage.getWidth()+15, tmpy, 
					0, 255);
		}
		
		if (levelclearTime != -1) {
			int alpha = 1500 - levelclearTime;
			if (alpha > 255) 
				alpha = 255;
			if (alpha < 0)
				alpha = 0;
			g.setScale(nMagnifying);
			Fstatic.backFrame.paint(g);
			g.setScale(1.0f);
			g.drawImageEx(Fstatic.levelclearImage, 
					gameMain.playerViewX + Fstatic.imageWidth/2, gameMain.playerViewY + Fstatic.imageHeight/2, 
					Fstatic.levelclearImage.getWidth(), Fstatic.levelclearImage.getHeight(), 
					0, 0, 0, 0, 
					alpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
		}
		// Painted on every call without a null check, so initData must have created levelupFrame
		// first.
		levelupFrame.paint(g);
	}
	
	/**
	 * Rally-mode progress: shows the player's name, the score as a percent of ALLJONY_MAX_SCORE,
	 * and a matching fill bar.
	 */
	public void drawPercent(Graphics g, int x, int y) {
		int tmpx = Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth()/2;
		int tmpy = (Fstatic.SC_HEIGHT-Fstatic.gamebj.getHeight())/2+12;
		int nwidth = 0;
		// Reserves one, two or three digit cells. A score under a tenth of the maximum is below
		// 10%, and a score at the maximum shows 100. For example, with a maximum of 10000, a score
		// of 2500 shows 25 in two cells.
		if(gamerScore<Fstatic.ALLJONY_MAX_SCORE/10){
			nwidth = Fstatic.alljoynplayer123Image.getWidth()/10;
		}else if(gamerScore>=Fstatic.ALLJONY_MAX_SCORE){
			nwidth = Fstatic.alljoynplayer123Image.getWidth()/10*3;
		}else {
			nwidth = Fstatic.alljoynplayer123Image.getWidth()/10*2;
		}
		
		int ndis1 = 5;		
		int tmpw = userNameImage.getWidth() + ndis1 + nwidth + Fstatic.ralleraMypercentImage.getWidth();
		
		tmpx -= tmpw/2;
		g.drawImage(userNameImage, tmpx, tmpy-4);
		
		tmpx += userNameImage.getWidth()+ndis1;
		int value = gamerScore*100/Fstatic.ALLJONY_MAX_SCORE ;
		if(value>100){
			value = 100;
		}
		CTools.DrawScore(g, Fstatic.alljoynplayer123Image, value, tmpx, tmpy, 
				0, 255, 10, false);
		
		tmpx += nwidth;
		g.drawImage(Fstatic.ralleraMypercentImage, tmpx, tmpy);
		
		if(Fstatic.ralleraMy5LevelImage != null && Fstatic.ralleraMyScoreRateImage != null){
			int tmp1 = (Fstatic.ralleraMyScoreRateImage.getHeight()-Fstatic.ralleraMy5LevelImage.getHeight())/2;
			// Fill height is value percent of the image height, drawn from the bottom up like the
			// single-mode level bar.
			int tmph = Fstatic.ralleraMy5LevelImage.getHeight()*value/100;
			g.drawRegion(Fstatic.ralleraMy5LevelImage, 0, Fstatic.ralleraMy5LevelImage.getHeight()-tmph, 
					Fstatic.ralleraMy5LevelImage.getWidth(), tmph, 0,
					Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth()-Fstatic.ralleraMyScoreRateImage.getWidth()/2,
					(Fstatic.SC_HEIGHT+Fstatic.ralleraMyScoreRateImage.getHeight())/2-tmp1, Graphics.HCENTER | Graphics.BOTTOM);

			g.drawImage(Fstatic.ralleraMyScoreRateImage, Fstatic.SC_WIDTH-Fstatic.gamebj.getWidth(), Fstatic.SC_HEIGHT>>1, Graphics.VCENTER | Graphics.RIGHT);
		}
	}
	
	public void drawGamerView(Graphics g,  int x,  int y){
		int tempx = 0;
		int tempy = 0;
		// Screen shake applies while the first energy stage is in its early frames (up to 3), or
		// while isScreenShake is set. The random offset is applied to everything drawn up to the
		// undo below.
		if ((nDragonFly == 1 && frameEnergyUse.curFrm >= 0 && 
				frameEnergyUse.getCurrentFrame() <= 3) || isScreenShake) {
			tempx = CTools.getRandom(6);
			tempy = CTools.getRandom(13);	
			g.translate(tempx, tempy);
		}
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			drawOthersSingle(g);
		}
		if(Fstatic.gamebj!=null){
			g.drawImage(Fstatic.gamebj, Fstatic.SC_WIDTH, Fstatic.SC_HEIGHT>>1,Graphics.VCENTER | Graphics.RIGHT);
		}
		// Board is drawn in board-local coordinates, and the offset is removed right after so the
		// HUD is drawn in screen coordinates.
		g.translate(x,y);
		
		draw(g);
		
		g.translate(-x,-y);
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			drawGamerLevel(g);
			
			drawTimeAbout(g);
					
			drawSkill(g, x, y);
		}
		else
		{
			drawPercent(g, x, y);
		}
		
		// Shake offset is undone before the overlays, so the level banner and end screens are not
		// shaken.
		if (tempx != 0 || tempy != 0) {
			g.translate(-tempx, -tempy);
		}
		
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			// Level banner shows at the start of a round while lvFrame runs. Alpha ramps up while
			// lvTime is under 255 and fades once lvTime passes 845; for example, lvTime 1000 gives
			// alpha 100.
			if (gameMain.circleTime==0 && Fstatic.lvFrame != null && !Fstatic.lvFrame.isFinish()) {
				g.setScale(nMagnifying);
				Fstatic.lvFrame.paint(g);
				g.setScale(1.0f);
				int alpha = 255;
				if (lvTime < 255)
					alpha = lvTime;
				else if (1100 - lvTime < 255)
					alpha = 1100-lvTime;
				if (alpha < 0) alpha = 0;
				if (alpha > 255) alpha = 255;
				// Counts the decimal digits of curLv (0 gives 0). The width then reserves count+1
				// cells of the 11-cell digit strip.
				int count = 0,temp=curLv;
				while (temp>0) {
					temp/=10;
					count++;
				}
				int w = Fstatic.lvwordImage.getWidth() +  Fstatic.lvnumImage.getWidth()/11*(count+1);
				g.drawImageEx(Fstatic.lvwordImage, 
						gameMain.playerViewX + Fstatic.imageWidth/2 - w/2, gameMain.playerViewY + Fstatic.imageHeight/2, 
						Fstatic.lvwordImage.getWidth(), Fstatic.lvwordImage.getHeight(), 
						0, 0, 0, 0, 
						alpha, 65536, Graphics.VCENTER);
				CTools.DrawScore(g, Fstatic.lvnumImage, curLv, 
						 gameMain.playerViewX + Fstatic.imageWidth/2 - w/2+ Fstatic.lvwordImage.getWidth(),
						 gameMain.playerViewY + Fstatic.imageHeight/2 - Fstatic.lvnumImage.getHeight()/2+2,
						 0, alpha, 11,
						 true);
						
			}
			if (timeup == true) {
				// Same fade rule as the level-clear overlay: opaque until timeupTime reaches 1245
				// ms, then fading to 0 at 1500.
				int alpha = 1500 - timeupTime;
				if (alpha > 255) {
					alpha = 255;
				}
				if (alpha < 0) {
					alpha = 0;
				}
				g.setScale(nMagnifying);
				Fstatic.backFrame.paint(g);
				g.setScale(1.0f);
				g.drawImageEx(Fstatic.timeupImage, 
						gameMain.playerViewX + Fstatic.imageWidth/2, gameMain.playerViewY + Fstatic.imageHeight/2, 
						Fstatic.timeupImage.getWidth(), Fstatic.timeupImage.getHeight(), 
						0, 0, 0, 0, 
						alpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
			if (gameMain.isRalleraGameOver) {
				int alpha = 1500 - gameoverTime;
				if (alpha > 255)
					alpha = 255;
				if (alpha < 0)
					alpha = 0;
				// Result is "lose" unless alluserinfos has an entry whose nId equals this view's
				// userID with isWin set.
				boolean iswin = false;	
				g.setScale(nMagnifying);
				Fstatic.backFrame.paint(g);
				g.setScale(1.0f);
				if (gameMain.alluserinfos != null) {
					for (int i=0; i<gameMain.alluserinfos.length; i++) {
						if (gameMain.alluserinfos[i].nId == userID) {
							iswin = gameMain.alluserinfos[i].isWin;
						}
					}
				}
				if (iswin) {
					g.drawImageEx(Fstatic.ralleraYouWinImage, 
							gameMain.playerViewX + Fstatic.imageWidth/2, gameMain.playerViewY + Fstatic.imageHeight/2, 
							Fstatic.ralleraYouWinImage.getWidth(), Fstatic.ralleraYouWinImage.getHeight(), 
							0, 0, 0, 0, 
							alpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImageEx(Fstatic.ralleraYouLoseImage, 
							gameMain.playerViewX + Fstatic.imageWidth/2, gameMain.playerViewY + Fstatic.imageHeight/2, 
							Fstatic.ralleraYouLoseImage.getWidth(), Fstatic.ralleraYouLoseImage.getHeight(), 
							0, 0, 0, 0, 
							alpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}
	
	/**
	 * 绘制能量条状态.
	 */
	public void drawSkill(Graphics g, int x, int y) {
		if (Fstatic.dragonfillImage != null) {
			// Energy meter maps saveenergy 0–180 onto the image height, and nHeight is the empty
			// top part. Example: saveenergy 90 and a 200 px image give nHeight 100, so the lower
			// 100 rows are drawn. The clamp covers values above 180.
			int nx = 113,ny = (Fstatic.SC_HEIGHT-Fstatic.ScorebgImage.getHeight())/2+321, 
				nHeight = (180-saveenergy)*Fstatic.dragonfillImage.getHeight()/180;
			if (nHeight < 0) nHeight = 0;
			g.drawRegion(Fstatic.dragonfillImage, 0, nHeight, Fstatic.dragonfillImage.getWidth(), 
					Fstatic.dragonfillImage.getHeight()-nHeight, 0,
					nx, ny+nHeight, 0);
			
			// Full-energy animation is drawn at double scale until it finishes; procSkill advances
			// it.
			if (saveenergy >= 180 && frameEnergyFill != null && !frameEnergyFill.isFinish()) {
				frameEnergyFill.setPosition(149, 353);		
				g.setScale(2.0f);
				frameEnergyFill.paint(g);
				g.setScale(1.0f);
			}
			
			// While energy is full or an energy sequence is running, backFrame is drawn until it
			// finishes. After that it is parked at the board centre for its next use.
			if (saveenergy >= 180 || nDragonFly >= 1) {
				if (Fstatic.backFrame != null) {
					if (!Fstatic.backFrame.isFinish()) {
						g.setScale(2.0f);
						Fstatic.backFrame.paint(g);
						g.setScale(1.0f);
					}
					if (Fstatic.backFrame.isFinish) {
						int tempx = Fstatic.imageWidth/2+x;
						int tempy = Fstatic.imageHeight/2+y;
						Fstatic.backFrame.setPosition(tempx, tempy);
					}
				}
			}
			
			// Alpha is 155 plus a ramp of whole thirds of 100. When nDragonFly is 0 it fades in
			// over frames 0–2 (frame 0 gives 188, frame 2 gives 254). When nDragonFly is 2 it
			// fades out over frames 3–5 (frame 3 gives 254, frame 5 gives 188). Otherwise it is
			// 255.
			if (frameEnergyUse != null && !frameEnergyUse.isFinish() && nDragonFly <= 2) {
				frameEnergyUse.setPosition(Fstatic.energyUseImage.getWidth()/12, 
						Fstatic.energyUseImage.getHeight()/2+ny-90);
				int nCurFrmAlpha = 0;
				if (nDragonFly == 0) {
					if (frameEnergyUse.curFrm <= 2) {
						nCurFrmAlpha = (frameEnergyUse.curFrm + 1)*(100/3);
					} else {
						nCurFrmAlpha = 100;
					}
				} else if (nDragonFly == 2) {
					if (frameEnergyUse.curFrm <= 2) {
						nCurFrmAlpha = 100;						
					} else {
						nCurFrmAlpha = (6 - frameEnergyUse.curFrm)*(100/3);
					}
				} else {
					nCurFrmAlpha = 100;
				}
				frameEnergyUse.SetAlpha(155+nCurFrmAlpha);
				frameEnergyUse.paint(g);
			}
		}
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			// Stage one shows frameFireball1 from energyUse frame 3 on, moving with firedrawTime.
			// Stage two centres frameFireball on the board, since EACH_ELEMENT/2*7 is half of the
			// seven-cell width.
			if (nDragonFly == 1 && frameEnergyUse.getCurrentFrame() >= 3) {
				if (frameFireball1 != null) {
					frameFireball1.setPosition(233+Fstatic.energyFireballImage1.getWidth()/2+23*(this.firedrawTime/15),
							300+Fstatic.energyFireballImage1.getHeight()/2-10*(this.firedrawTime/15));
					frameFireball1.paint(g);
				}
			} else if (nDragonFly == 2 && frameFireball != null && !frameFireball.isFinish()) {
				frameFireball.setPosition(x+Fstatic.EACH_ELEMENT/2*7, y+Fstatic.EACH_ELEMENT/2*7);
				g.setScale(nMagnifying);
				frameFireball.paint(g);
				g.setScale(1.0f);
			}
		}
	}
	
	/**
	 * 绘制时间相关内容.
	 */
	public void drawTimeAbout(Graphics g) {
		if (Fstatic.timeImage != null) {
			// timeImage holds three stacked bands of equal height. The middle band is the empty
			// background, the top band is the current fill, and the bottom band shows the part
			// being refunded. nKeep is the elapsed fraction of a band; for example, with a 300 px
			// band and a third of the time used, rows 100–299 are drawn.
			int temp_Width = Fstatic.timeImage.getWidth(),
				temp_Height = Fstatic.timeImage.getHeight()/3,
				temp_X = (Fstatic.ScorebgImage.getWidth() - Fstatic.timeImage_kuang.getWidth())/2,
				temp_Y = (Fstatic.SC_HEIGHT-Fstatic.ScorebgImage.getHeight())/2+90,
				nKeep = (int)(temp_Height*((float)gameMain.gameKeeptime)/Fstatic.SINGLEUSER_GAME_TOTAL_TIME);
			g.drawRegion(Fstatic.timeImage, 0, temp_Height, temp_Width, temp_Height,
					0, temp_X+33, temp_Y+32, 0);
			if (timeRecover) {
				// During a refund the bottom band covers from the new elapsed point, and the top
				// band covers from the old one (lastGameTime). The gap between them shows the time
				// being returned while lastGameTime catches up.
				g.drawRegion(Fstatic.timeImage, 0, nKeep+temp_Height*2, temp_Width, 
						temp_Height-nKeep, 0, 
						temp_X+33, temp_Y+nKeep+32, 0);
				int nKeep1 = (int)(temp_Height*((float)lastGameTime)/Fstatic.SINGLEUSER_GAME_TOTAL_TIME);
				g.drawRegion(Fstatic.timeImage, 0, nKeep1, temp_Width, 
						temp_Height-nKeep1, 0,
						temp_X+33, temp_Y+nKeep1+32, 0);
			} else {
				if (gameMain.gameKeeptime < Fstatic.SINGLEUSER_GAME_TOTAL_TIME) { 
					g.drawRegion(Fstatic.timeImage, 0, nKeep, temp_Width, 
							temp_Height-nKeep, 0,
							temp_X+33, temp_Y+nKeep+32, 0);
				}
			}
			g.drawImage(Fstatic.timeImage_kuang, temp_X, temp_Y);
		}
		if (recoverWord) {
			g.drawImageEx(Fstatic.timeRecoverImage, this.recoverPosX, 
					(Fstatic.SC_HEIGHT-Fstatic.ScorebgImage.getHeight())/2+155, 
					Fstatic.timeRecoverImage.getWidth(), Fstatic.timeRecoverImage.getHeight(), 
					0, 0, 0, 0, 
					this.recoverAlpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
		}
		// Remaining milliseconds. The final flag passed to drawTime is true in the last 20
		// seconds.
		long temp = Fstatic.SINGLEUSER_GAME_TOTAL_TIME - gameMain.gameKeeptime;
		CTools.drawTime(g, Fstatic.timenumImage, temp, 152, 175, temp < 20*1000);
		Fstatic.ldFrame.paint(g);
	}
	
	public void draw(Graphics g){
		// Board is hidden until circleTime is 0 and, in single mode, until the level banner has
		// finished. Before the opening drop the settled board and the ready prompt are drawn;
		// otherwise the drop animation is drawn. The selection frame is drawn in either case.
		if (gameMain.circleTime == 0 && (Main.gameMIDlet.gamemodel != Fstatic.SINGLE_MODEL || Fstatic.lvFrame.isFinish())) {
			if (!downFlag && startBoxDownTime==0) {
				if (startBoxDownTime==0) {
					drawBox(g);
					
					drawReadyGo(g);
					
				}
			}
			else
				drawBoxStart(g);
							
		}
		if(isSelected)
			drawTframe(g);
	}
	
	public void input(){
	}
	
	public void procLevelUp(long tick) {
		
		if (timeup == false) {
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				// A level-up fires once the progress in this level reaches curLvScore. islevelup
				// keeps it from firing again while the bar animation plays.
				if (islevelup == false && 
						(gamerScore - lastLvScore >= curLvScore)) {
					// 升级			
					if (Main.gameMIDlet.isSoundEffect)
						Main.gameMIDlet.soundPool.PlaySound(gameMain.levelupSoundID, 0);
					
					islevelup = true;
					lvUpRestart = true;
					
					gameMain.combofFrame.setFinish(true);
					levelbarfullFrame.setFinish(false);
					levelbarfullFrame.setCurrentFrame(0, 0);
					timeRecover = true;
					
					// 本关结束效果.
					levelclearTime = 0;
					Fstatic.backFrame.setFinish(false);
					// 时间回收.
					lastGameTime = gameMain.gameKeeptime;
					gameMain.gameKeeptime -= 60*1000;
					for (int i=0; i<smallLvUp.length; i++) {
						if (!smallLvUp[i]) {
							smallLvUp[i] = true;
							gameMain.gameKeeptime -= 40*1000;	// 每个未达成的小升级再回收40秒
						}
					}
					if (gameMain.gameKeeptime < 0) gameMain.gameKeeptime = 0;
					
					resetLvUpFlag();
					curLv += 1;
					// From level 2 onward all six jewel types are in play.
					if (curLv > 1) {
						gameMain.jewelType = 6;
					}
					// 若仍有未激活的铸子，随机激活一只.
					boolean flag = false;
					// If any of the first jewelType zhuzi is still inactive, exactly one random
					// inactive one is switched on. The loop ends because at least one false entry
					// was found.
					for (int i=0; i<gameMain.jewelType; i++) {
						if (!zhuzi[i]) {
							flag = true;
							break;
						}
					}
					if (flag) {
						int temp; // 激活且仅激活1只铸子.
						do {
							temp = CTools.getRandom(gameMain.jewelType);
						} while (zhuzi[temp]);					
						zhuzi[temp] = true;
					}
					
					// Points above the threshold carry over. For example, a score of 32000 at the
					// end of level 1 leaves lastLvScore at 30000 and progress at 2000 of 40000.
					// lastGameScore is snapped so the bar restarts empty. Level n then needs
					// levelScore[n-1], and level 7 and later need levelScore[5].
					lastLvScore += curLvScore;
					lastGameScore = lastLvScore;
					if (curLv > 6) {
						curLvScore = levelScore[5];
					} else {
						curLvScore = levelScore[curLv-1];
					}
				} else {
					// Checkpoints lie at 1/5 to 4/5 of curLvScore; at 30000 they are 6000, 12000,
					// 18000 and 24000. Each first crossing refunds 40 s and shows levelupFrame at
					// height SC_HEIGHT - SC_HEIGHT/5*(i+1). Several checkpoints can fire in one
					// tick, but the sound plays once.
					boolean tmp = false;
					for (int i=0; i<smallLvUp.length; i++) {
						if (gamerScore - lastLvScore >= curLvScore*(i+1)/5 &&
								!smallLvUp[i]) {
							tmp = true;
							levelupFrame.setFinish(false);
							levelupFrame.setPosition(Fstatic.SC_WIDTH - Fstatic.gamebj.getWidth()
									- Fstatic.levelbarImage.getWidth()/2, Fstatic.SC_HEIGHT - Fstatic.SC_HEIGHT/5*(i+1));
							Fstatic.ldFrame.setFinish(false);
							Fstatic.ldFrame.setPosition(152, 168);
							smallLvUp[i] = true;
							timeRecover = true;
							recoverWord = true;
							recoverEffectTime = 0;
							lastGameTime = gameMain.gameKeeptime;
							gameMain.gameKeeptime -= 40*1000;
							if (gameMain.gameKeeptime < 0) gameMain.gameKeeptime = 0;
						}
					}
					if (tmp) {	// 过程中有升级.
						if (Main.gameMIDlet.isSoundEffect)
							Main.gameMIDlet.soundPool.PlaySound(gameMain.smalllevelSoundID, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true on every path. It steps ldFrame, animates the refund word, manages the
	 * heartbeat loop, winds lastGameTime down and detects time-up.
	 */
	public boolean procTime(long tick) {
		// 控制时间.
		if (timeup == false) {
			Fstatic.ldFrame.updateframe(tick);
			if (Fstatic.ldFrame.getCurrentFrame() == 8) {
				Fstatic.ldFrame.setFPS(200);
			} else {
				Fstatic.ldFrame.setFPS(60);
			}
			if (this.recoverWord) {
				recoverEffectTime += tick;
				if (recoverEffectTime <= 500) {
					this.recoverPosX = gameMain.playerViewX+Fstatic.imageWidth/2;
					// Example: at 250 ms alpha is 127. At 1250 ms the word is halfway from the
					// board centre to the score panel's centre, again with alpha 127.
					this.recoverAlpha = (int)((float)recoverEffectTime/500.0f*255.0f);
				} else if (recoverEffectTime <= 1000) {
					this.recoverPosX = gameMain.playerViewX+Fstatic.imageWidth/2;
				} else if (recoverEffectTime <= 1500) {
					// move left and fade out.
					int temp = gameMain.playerViewX+Fstatic.imageWidth/2;
					int temp1 = Fstatic.ScorebgImage.getWidth()/2;
					this.recoverPosX = (int)(temp - ((float)(recoverEffectTime-1000)/500.0f)*(float)(temp-temp1));
					this.recoverAlpha = (int)(255.0f - (recoverEffectTime-1000)/500.0f*255.0f);
				} else {
					this.recoverWord = false;
				}
			}			
			// Heartbeat loops once under 20 s remain, and heartsound keeps it from being started
			// twice. It is stopped if a refund lifts the remaining time above 20 s again.
			if (this.gameMain.gameKeeptime > Fstatic.SINGLEUSER_GAME_TOTAL_TIME-20*1000) {
				if (Main.gameMIDlet.isSoundEffect 
						&& !Main.gameMIDlet.heartsound) {
					//播放心跳声
					Main.gameMIDlet.heartsound = true;
					this.gameMain.heartStreamID = 
						Main.gameMIDlet.soundPool.PlaySound(gameMain.heartSoundID, -1);
				}
			} else {
				if (Main.gameMIDlet.isSoundEffect 
						&& Main.gameMIDlet.heartsound) {
					Main.gameMIDlet.heartsound = false;
					Main.gameMIDlet.soundPool.StopSound(this.gameMain.heartStreamID);
				}
			}
			// Steps 650 per call whatever the tick, so a 40 s refund takes about 62 calls. Once it
			// reaches gameKeeptime the refund animation ends.
			if (lastGameTime > gameMain.gameKeeptime) {
				lastGameTime -= 50*13;
			}
			if (lastGameTime <= gameMain.gameKeeptime) {
				lastGameTime = gameMain.gameKeeptime;
				timeRecover = false;
			}			
			if (this.gameMain.gameKeeptime >= Fstatic.SINGLEUSER_GAME_TOTAL_TIME) {
				//时间停止
				// 禁用掉心跳声
				
				Main.gameMIDlet.heartsound = false;
								
				if (Main.gameMIDlet.isSoundEffect) {
					Main.gameMIDlet.soundPool.StopSound(this.gameMain.heartStreamID);
					Main.gameMIDlet.soundPool.PlaySound(gameMain.timeupSoundID, 0);
				}
				
				// Once time is up, procTime and procLevelUp do nothing. logic then counts
				// timeupTime toward the result screen, and selection is dropped.
				timeup = true;	// 时间停止.
				this.isSelected = false;
				
				Fstatic.backFrame.setFinish(false);	// 游戏结束的背景图.
			}
		}
		return true;
	}
	
	public void procCombo(long tick)
	{
		// Once comboKeepTime runs out, the combo resets in the same tick before the bonus check
		// below, so an expired combo earns no time.
		if(comboKeepTime>0)
			comboKeepTime -= tick;
		else
		{
			combo = 0;
			isCombo = false;
		}
		
		// combofFrame plays up to its second-to-last frame, then nComboAlphaTime counts up, and
		// the frame is marked finished after 500 ms of that fade.
		if (!gameMain.combofFrame.isFinish() && nComboAlphaTime <= 500) {			
			if (gameMain.combofFrame.getCurrentFrame() < gameMain.combofFrame.max_frame - 2) {
				gameMain.combofFrame.updateframe(tick);
				if (gameMain.combofFrame.getCurrentFrame() == gameMain.combofFrame.max_frame -  1) {
					nComboAlphaTime = 0; // 开始渐隐计时.
				}
			} else {
				nComboAlphaTime +=  tick;
				if (nComboAlphaTime > 500) {
					gameMain.combofFrame.setFinish(true);
				}
			}
		}
		// A pending combo is paid once by clearing isCombo. In single mode 2 gives 3 s, 3 gives 4
		// s and 4 or more gives 5 s, taken off elapsed time with a floor of 0.
		if(combo>0 && isCombo)
		{
			//取消combo
			isCombo = false;			
			//清除奖励
			if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
			{
				switch (combo) {
				case 0:
				case 1:
					break;
				case 2:
					gameMain.gameKeeptime -= 3*1000;
					break;
				case 3:
					gameMain.gameKeeptime -= 4*1000;
					break;
				default:
					gameMain.gameKeeptime -= 5*1000;
					break;
				}
				
				if (gameMain.gameKeeptime < 0) gameMain.gameKeeptime = 0;
			}
		}
	}
	
	public void procSkill(long tick) {
		// 控制铸子
		saveenergy = (saveenergy>180?180:saveenergy);
		if (saveenergy >= 180 && frameEnergyFill != null && !frameEnergyFill.isFinish()) {
			frameEnergyFill.updateframe(tick);
			if (frameEnergyFill.isFinish()) {
				canTouch = true;
			}
		}
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			if (frameEnergyUse != null && !frameEnergyUse.isFinish() && nDragonFly <= 2) {
				frameEnergyUse.updateframe(tick);
				// Each finished energyUse run moves to the next stage and restarts the animation.
				// Entering stage 1 with full energy drains it, re-arms the fill animation and
				// picks min(curLv, jewelType) distinct random zhuzi; for example, level 2 with 6
				// types leaves 2 active. Entering stage 2 starts the fireball and clears tiles
				// through useEnergy.
				if (frameEnergyUse.isFinish()) {
					nDragonFly += 1;
					if (saveenergy >= 180 && nDragonFly == 1) {
						saveenergy = 0;
						frameEnergyFill.setFinish(false);
						// 激活铸子.
						for (int i=0; i<zhuzi.length; i++) {
							zhuzi[i] = false;
						}
						int temp;
						if (curLv > gameMain.jewelType) {
							temp = gameMain.jewelType;
						} else {
							temp = curLv;
						}
						for (int i=0; i<temp; i++) {
							int random;
							do {
								random = CTools.getRandom(gameMain.jewelType);
							} while (zhuzi[random]);
							zhuzi[random] = true;							
						}
					}
					frameEnergyUse.setCurrentFrame(0, 0);
					frameEnergyUse.setFinish(false);
					if (nDragonFly == 1) {
						if (frameFireball1 != null) {
							frameFireball1.setFinish(false);
							frameFireball1.setCurrentFrame(0, 0);
							this.firedrawTime = 0;
						}
					} else if (nDragonFly == 2) {
						if (frameFireball != null) {
							frameFireball.setFinish(false);
							frameFireball.setCurrentFrame(0, 0);
						}					
						useEnergy();
					}
				}
				// Fireball flight time accumulates only from energyUse frame 4 of stage one.
				if (nDragonFly == 1 && frameEnergyUse.getCurrentFrame() >= 4) {
					this.firedrawTime += tick;
				}
				
			}
			if (Fstatic.backFrame != null && !Fstatic.backFrame.isFinish()) {
				Fstatic.backFrame.updateframe(tick);
			}
			if (frameFireball != null && !frameFireball.isFinish()) {
				frameFireball.updateframe(tick);
			}
		}		
	}
	
	public void logic( long tick)
	{
		// Screen shake is stepped even while paused. A non-zero otherState, such as the pause set
		// from pointerButtonReleased, stops the rest of the tick.
		procScreenShake(tick);
		if(this.gameMain.otherState!=0)
			return;
		
		// temp_Count2 climbs by one on even counts 0–10 (up to 6), drops on even counts 12–20
		// (down to 1), and both reset at count 21, which gives a 22-call cycle.
		if (temp_Count <= 10) {
			if (temp_Count%2 == 0)
				temp_Count2++;
		} else if (temp_Count > 10 && temp_Count <= 20) {
			if (temp_Count%2 == 0)
				temp_Count2--;
		} else {
			temp_Count = 0;
			temp_Count2 = 0;
		}
		temp_Count++;
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			if (timeup) {
				timeupTime += tick;
				Fstatic.backFrame.updateframe(tick);
				// After 2 s of time-up the result box is built. A non-negative place from
				// sortScore marks a new record, and the ranking is saved to rank.data as
				// comma-joined scores. The tick then returns, so no board logic runs.
				if (timeupTime > 2000) {
					//显示结算界面
					gameMain.settle = new BoxScore(commonClear, multiClear, 
							gameMain.maxCombo, gamerScore);
					Main.gameMIDlet.LoadGameData();
					gameMain.playerPlace = Main.gameMIDlet.sortScore(gamerScore);
					if (gameMain.playerPlace >= 0) {
						gameMain.settle.setNewRecord(true);
						String tempString2 = "";
						for (int i=0; i<Main.gameMIDlet.rankScore.length; i++) {
							tempString2 += Main.gameMIDlet.rankScore[i]+",";
						}
						Main.gameMIDlet.writeFileData("rank.data", tempString2);
					}
					Main.gameMIDlet.soundMgr.stopSoundAll();
					// 停止心跳声
					Main.gameMIDlet.soundPool.StopSound(this.gameMain.heartStreamID);
					if (Main.gameMIDlet.isSound) {
						Main.gameMIDlet.soundMgr.playSound("boxscorebg.mp3", false);					
					}
					
					if( Main.gameMIDlet.needShowPush )
					{
						boolean tmp2 = Main.gameMIDlet.showPush();
						if( tmp2 )
						{
							Main.gameMIDlet.needShowPush = false;
							Main.gameMIDlet.cleanGameTimes();
						}
					}
					return;
				} else {
					procBoxEnd(tick);
				}
			}
			
			// 更新升级条动画.
			if (islevelup) {
				levelbarfullFrame.updateframe(tick);
				
			}
			
			Fstatic.zhuzibackFrame.updateframe(tick);
			
			if (this.levelclearTime != -1) {
				levelclearTime += tick;
				Fstatic.backFrame.updateframe(tick);
				if (levelclearTime > 1500) {
					levelclearTime = -1;
				}
			}
					
			levelupFrame.updateframe(tick);
			
			// lastGameScore chases gamerScore by 100 per call without overshooting, which feeds
			// the level bar.
			if (lastGameScore < gamerScore) {
				lastGameScore += 100;
				if (lastGameScore >= gamerScore) 
					lastGameScore = gamerScore;
			}
			// procLevelUp runs before procTime, so a refund earned this tick is applied before the
			// time-up check.
			procLevelUp(tick);	// 升级逻辑.
		
			procTime(tick);
		}else{
			if(Main.gameMIDlet.gamemodel==Fstatic.RALLERA_MODEL){
				// Rally game over: the result is sent once, the end overlay plays for 2 s, and
				// then SetGameOver is called. The tick returns early every time.
				if(gameMain.isRalleraGameOver){
					if(!isSendMyResult){
						this.sendMyOverScore();
						isSendMyResult = true;
					}
					if(isSelf){
						if(!gameMain.combofFrame.isFinish())
							gameMain.combofFrame.setFinish(false);
					}
					if (gameoverTime <= 2000) {
						gameoverTime += tick;
						Fstatic.backFrame.updateframe(tick);
						procBoxEnd(tick);
					} else {						
						gameMain.SetGameOver();						
					}
					return;
				}
			}
		}
		procAddScore(tick);
		if(StartLogic(tick))
			return;
		// Clock advances only in single mode, and not during the board refill after a level-up.
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL&&!isleveluprestart)
			gameMain.gameKeeptime += tick;
		// Idle time turns bUseLarge on after TOOL_LARGER_GAP, and it is forced off while time is
		// up, the board is dropping or a level restart runs.
		noActionTime += tick;
		if (noActionTime > Fstatic.TOOL_LARGER_GAP && !gameMain.bUseLarge) 
			gameMain.bUseLarge = true;
		if (timeup || downFlag || isleveluprestart)
			gameMain.bUseLarge = false;
		if (timeup || downFlag || isleveluprestart) {
			// Do nothing now.
		} else {
			isDown(tick);
			checkClear();
		}
		isClear(tick);
		if(isExchange||isReExchange){
			exchangeTime-=tick;
			if(exchangeTime<=0)
				exchangeTime=0;
		}
		
		// combo逻辑//
		if(isSelf)
			procCombo(tick);
		// Exchange Logic//
		exChange();
		// ReExchange Logic//
		reExchange();
		
		selecUpdate(tick);

		if(!(timeup||downFlag||isleveluprestart||lvUpRestart))
			touchLogic();
		
		// 控制技能
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			procSkill(tick);
		}
		
		procBox(tick);

		// Runs only when the board is fully settled. With no possible move, or with a level-up
		// pending, the board is refilled. The level-up path switches to isleveluprestart, which
		// freezes the clock. The no-move path in single mode adds 5 s to elapsed time and sets
		// isnomove.
		if (isleveluprestart || isnomove || downFlag ||
				timeup || isDown || isExchange || isReExchange ||
				isClear) {
			// Do nothing now.
		} else {
			boolean HaveClear = isHaveClear();
			if (HaveClear == false || lvUpRestart) {
				//没有可以消除的
				//改变 - 随机产生新的方块
				startBoxDownTime = 1000;
				reStart = true;
				downFlag = true;
				isSelected = false;
				noActionTime = 0;
				if (lvUpRestart) {
					lvUpRestart = false;
					isleveluprestart = true;
				} else {
					if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
					{
						gameMain.gameKeeptime += 5*1000;//扣除5秒
						isnomove = true;
					}
				}
			}
		}
	}
	
	/**
	 * 触摸状态.
	 */
	int dragJewelX;
	int dragJewelY;
	/**
	 * Press position in board pixels, and the cell it falls in (pixel / EACH_ELEMENT).
	 * pointerReleased resets them to -1. validDrag allows one swipe per press, and firstTouchProc
	 * lets touchLogic handle a press once.
	 */
	int touchX, touchY;
	int touchJewelX = -1, touchJewelY = -1;
	boolean validDrag = false;
	boolean firstTouchProc;
	public void touchLogic() {
		// Touch is not read during a swap. Press state is kept, so it is handled on a later tick.
		if (isReExchange || isExchange) return;
		// 首个触摸点为一个盒内逻辑
		if (firstTouchProc) {
			// Tap path: on a stable, uncleared cell it tries to swap with the current selection.
			// If the tapped cell is not adjacent, the old selection is dropped and the tapped cell
			// is selected.
			if (!box[touchJewelX][touchJewelY].isFall 
					&& clear[touchJewelX][touchJewelY] == 0
					&& box[touchJewelX][touchJewelY].type != -1) {
				if (isSelected) {
					if (!tryMove(touchJewelX, touchJewelY)) {
						box[currentX][currentY].isSelected = false;
						simulateSelect();
					}
				} else {
					simulateSelect();
				}
				firstTouchProc = false;
			}
		}
		// 滑动点为一个盒内逻辑
		if (validDrag) {
			if (dragPointerX != -1 && dragPointerY != -1) {
				if (dragPointerX == 0 && dragPointerY == 0) {
					return;
				}
				// Swipe path: the move fires once either axis reaches 15 px, and the larger axis
				// wins, with ties going vertical. For example, dx 20 and dy -10 swipe right. The
				// move starts from currentX/currentY. Board edges (0 and 6) abort, so the %7 never
				// wraps.
				int dx = dragPointerX - touchX;
				int dy = dragPointerY - touchY;
				int absDx = Math.abs(dx);
				int absDy = Math.abs(dy);
				if (absDx >= 15 || absDy >= 15) {
					boolean flag;
					if (absDx > absDy) {
						flag = true;
					} else {
						flag = false;
					}
					int tempX = currentX;
					int tempY = currentY;
					if (flag) {
						if (dx > 0) {
							if (tempX == 6) {
								return;
							}
							tempX = (tempX + 1)%7;
						} else {
							if (tempX == 0) {
								return;
							}
							tempX = (tempX - 1 + 7)%7;
						}
					} else {
						if (dy > 0) {
							if (tempY == 6) {
								return;
							}
							tempY = (tempY + 1)%7;
						} else {
							if (tempY == 0) {
								return;
							}
							tempY = (tempY - 1 + 7)%7;
						}
					}
					
					if (!box[tempX][tempY].isFall 
							&& clear[tempX][tempY] == 0
							&& box[tempX][tempY].type != -1) {
						// Both the source and target cells must be stable, uncleared and filled
						// before the swipe is passed on.
						if (!box[currentX][currentY].isFall 
							&& clear[currentX][currentY] == 0
							&& box[currentX][currentY].type != -1) {
							if (!flag) {
								dx = dy;
							}
							tryDrag(flag, dx);
							// Cleared so a long drag produces only one move per press.
							validDrag = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Selects the touched cell as if chosen directly, then calls ok() to process the selection.
	 */
	private void simulateSelect() {
		currentX = touchJewelX;
		currentY = touchJewelY;
		isSelected = true;
		box[currentX][currentY].isSelected = true;
		ok();
	}
	
	/**
	 * Compares against selectedX/selectedY and only accepts the four orthogonal neighbours; for
	 * example, selected (3,4) with a tap at (4,4) moves right. Any other cell returns false with
	 * nothing changed. A move also resets the idle timer.
	 */
	private boolean tryMove(int nx, int ny) {
		boolean moved = false;
		if (nx == selectedX + 1 && ny == selectedY) {
			moveRight();
		} else if (nx == selectedX - 1 && ny == selectedY) {
			moveLeft();
		} else if (nx == selectedX && ny == selectedY + 1) {
			moveDown();
		} else if (nx == selectedX && ny == selectedY - 1) {
			moveUp();
		} else {
			return moved;
		}
		box[currentX][currentY].isSelected = isSelected;
		ok();
		if (gameMain.bUseLarge) gameMain.bUseLarge = false;
		noActionTime = 0;
		moved = true;
		return moved;
	}
	
	/**
	 * Moves in the sign direction of value along the axis chosen by xy, then does the same
	 * bookkeeping as tryMove.
	 */
	private void tryDrag(boolean xy, int value) {
		if (xy) {
			if (value > 0) {
				moveRight();
			} else {
				moveLeft();
			}
		} else {
			if (value > 0) {
				moveDown();
			} else {
				moveUp();
			}
		}
		box[currentX][currentY].isSelected = isSelected;
		ok();
		if (gameMain.bUseLarge) gameMain.bUseLarge = false;
		noActionTime = 0;
	}
	
	public void keyPressed(int keyCode){}
	

	public boolean pointerInRectRelease(int x, int y, int w, int h) {
		return false;
	}

	public boolean pointerInRectPressed(int x, int y, int w, int h) {
		return false;
	}
	
	/**
	 * Coordinates are board-relative, so the cell is a plain division; for example, if
	 * EACH_ELEMENT were 60, x 130 would be column 2. The press is only recorded here and acted on
	 * in touchLogic.
	 */
	public boolean pointerPressed(int x, int y){
		touchX = x;
		touchY = y;
		touchJewelX = x/Fstatic.EACH_ELEMENT;
		touchJewelY = y/Fstatic.EACH_ELEMENT;
		firstTouchProc = true;
		validDrag = true;
		return true;
	}
	
	/**
	 * Records the drag only, and touchLogic measures it against the press point. Returns false on
	 * every call.
	 */
	public boolean pointerDragged(int x, int y){		
		dragPointerX = x;
		dragPointerY = y;
		dragJewelX = x/Fstatic.EACH_ELEMENT;
		dragJewelY = y/Fstatic.EACH_ELEMENT;
		return false;
		
	}
	
	public void handleMessage(android.os.Message msg) {
		int cmd = msg.what;		
	}

	
	/**
	 * Click sound is skipped during the no-move and level-restart refills, and while oneFrame is
	 * at frame 0. All touch state goes back to -1 so touchLogic sees no press or drag.
	 */
	public boolean pointerReleased(int x, int y){		
		
		if(!isnomove&&!isleveluprestart)
			if (Main.gameMIDlet.isSoundEffect &&  gameMain.oneFrame.getCurrentFrame() > 0) {
				Main.gameMIDlet.soundPool.PlaySound(gameMain.button_releaseSoundID, 0);		
			}
		validDrag = false;
		firstTouchProc = false;
		touchJewelY = -1;
		touchJewelX = -1;
		touchY = -1;
		touchX = -1;
		dragJewelY = -1;
		dragJewelX = -1;
		dragPointerY = -1;
		dragPointerX = -1;
		
		return true;
		
	}
	
	/**
	 * Frees images, frames and the 7×7 box objects and nulls the arrays. Because gameMain is
	 * nulled as well, nothing else on this view may be called afterwards.
	 */
	public void release()
	{
		if (userNameImage != null) {
			userNameImage.dispose();
			userNameImage = null;
		}
		zhuzi = null;
		zhuzi_anxia = null;
		levelScore = null;
		if (scoreEffect != null) {
			scoreEffect.removeAllElements();
			scoreEffect = null;
		}
		
		smallLvUp = null;
		
		for(int k1=0; k1<7; k1++)
		{
			for(int k2=0; k2<7; k2++)
			{
				if(box[k1][k2]!=null)
				{
					box[k1][k2].Free();
					box[k1][k2] = null;
				}
			}
		}
		box = null;
		clear = null;		
		downBox = null;
		downStateBox = null;
		startDelay = null;
		if (frameEnergyFill != null) {
			frameEnergyFill.free();
			frameEnergyFill = null;
		}
		if (frameEnergyUse != null) {
			frameEnergyUse.free();
			frameEnergyUse = null;
		}
		if (frameFireball != null) {
			frameFireball.free();
			frameFireball = null;
		}
		if (frameFireball1 != null) {
			frameFireball1.free();
			frameFireball1 = null;
		}
		if (levelbarfullFrame != null) {
			levelbarfullFrame.free();
			levelbarfullFrame = null;
		}		
		if (levelupFrame != null) {
			levelupFrame.free();
			levelupFrame = null;
		}
		gameMain = null;
	}
	
	/**
	 * Clears every tile of the chosen type whose nStep is 1, marking it with clear kind 3 and
	 * special state 20. The score is shown on the first such tile in column-major scan order. Each
	 * tile is worth 300, plus 100 for every tile beyond 8; for example, 5 tiles give 1500 and 10
	 * tiles give 10×500 = 5000.
	 */
	public void useEnergy() {
		int tempscore = 0;
		if (this.skillType == -1) return;
		boolean first = false;
		int x=0, y=0;
		for (int i=0; i<7; i++) {
			for (int j=0; j<7; j++) {
				if (this.skillType == box[i][j].type &&
						box[i][j].nStep == 1) {
					setClear(i, j, (byte) 3);
					box[i][j].SetOtherSpecialState((byte) 20);					
					tempscore++;
					if (!first) {
						first = true;
						x = i;
						y = j;
					}
				}
			}
		}
		int nbase = (tempscore>8?(tempscore-8)*100:0)+300;
		if (tempscore != 0 && isSelf)
			box[x][y].SetClearScore(tempscore*nbase);
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			addenergy += tempscore;
			multiClear += tempscore;
		}
		this.skillType = -1;
		this.isClear = true;
		this.isZding = true;
	}

	/**
	 * Returns 1–6 for the first active zhuzi whose 70×70 rectangle holds the point, checked in
	 * index order. It returns -1 when none matches or outside single mode.
	 */
	int IsPressDragon(int nPressX, int nPressY) {
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
			if (zhuzi[0] && CTools.pointerInRectPressed(nPressX, nPressY,
					112, 229, 70, 70))
				return 1;
			if (zhuzi[1] && CTools.pointerInRectPressed(nPressX, nPressY,
					197, 278, 70, 70))
				return 2;
			if (zhuzi[2] && CTools.pointerInRectPressed(nPressX, nPressY,
					197, 355, 70, 70))
				return 3;
			if (zhuzi[3] && CTools.pointerInRectPressed(nPressX, nPressY,
					112, 406, 70, 70))
				return 4;
			if (zhuzi[4] && CTools.pointerInRectPressed(nPressX, nPressY,
					28, 355, 70, 70))
				return 5;
			if (zhuzi[5] && CTools.pointerInRectPressed(nPressX, nPressY,
					28, 278, 70, 70))
				return 6;
		}
		return -1;
	}
	
	/**
	 * Pause area is the left half of pauseImage at the screen origin. Pressing there only sets
	 * isPressPause; pressing an active zhuzi only highlights it, and the skill starts on release.
	 */
	public void pointerButtonPressed(int x, int y) {

		if( CTools.pointerInRectPressed(x, y, 0, 0, Fstatic.pauseImage.getWidth()/2, Fstatic.pauseImage.getHeight())){
			gameMain.isPressPause=true;
			return;
		}
		else if (timeup == false && isleveluprestart == false && isnomove == false && Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			if (canTouch) {
				int temp = IsPressDragon(x, y);
				if (temp != -1) {
					this.zhuzi_anxia[temp-1] = true;
				}
			}
		}	
	}
	
	public void pointerButtonReleased(int x, int y) {

		// Every highlight is cleared first, so a release always ends the pressed look.
		for (int i=0; i<zhuzi_anxia.length; i++) {
			zhuzi_anxia[i] = false;
		}
		
		if( CTools.pointerInRectPressed(
				x, y, 0,0, Fstatic.pauseImage.getWidth()/2, Fstatic.pauseImage.getHeight()
			)){
			
			// Releasing on pause sets otherState to 1, which makes logic return early. It also
			// prepares the pause menu and stops the heartbeat and the background music.
			gameMain.changeOtherState(1);

			if (gameMain.pauseMenu != null) {
				gameMain.pauseMenu.InitData();
			} else {
				gameMain.initPause();
			}

			if (Main.gameMIDlet.heartsound
					&& Main.gameMIDlet.isSoundEffect) {
				Main.gameMIDlet.soundPool.StopSound(gameMain.heartStreamID);
			}			
			if (Main.gameMIDlet.isSound){
				Main.gameMIDlet.soundMgr.stopSound(Fstatic.BG_SOUND_NAME);
			}	
			return;
		}
		
		if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
		{
		if (timeup == false && isleveluprestart == false && isnomove == false && Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			// 是否是能量点
			
			if (canTouch) {
				// Releasing on an active zhuzi while energy is full starts the sequence. It stores
				// the skill type, locks the buttons, restarts energyUse from stage 0, and restarts
				// backFrame at (175,341).
				int temp = IsPressDragon(x, y);
				if (temp != -1) {
					if (Main.gameMIDlet.isSoundEffect)
						Main.gameMIDlet.soundPool.PlaySound(gameMain.skillSoundID, 0);
					skillType = temp;
					canTouch = false;
					if (gameMain.bUseLarge) gameMain.bUseLarge = false;
					noActionTime = 0;
					nDragonFly = 0;
					if (frameEnergyUse != null) {
						this.frameEnergyUse.setFinish(false);
						this.frameEnergyUse.setCurrentFrame(0, 0);
					}
					if (Fstatic.backFrame != null) {
						Fstatic.backFrame.setFinish(false);
						Fstatic.backFrame.setCurrentFrame(0, 0);
						Fstatic.backFrame.setPosition(175,341);
					}
				}
			}
		}		
		}
	}
	
	
	/**
	 * 切换到暂停时的处理.
	 */
	public void changeToPause() {
		// Moving nDragonFly off 1 during the first four energyUse frames ends the screen shake
		// that drawGamerView applies in that window.
		if( isScreenShake )
			isScreenShake = false;
		if (nDragonFly == 1 && frameEnergyUse.curFrm >= 0 && 
				frameEnergyUse.getCurrentFrame() <= 3) {
			nDragonFly += 1;
			frameEnergyUse.setFinish(true);
		}
	}
	
	public void pointerButtonDragged(int x,int y)
	{
		// Dragging onto the pause area arms the pause press, and dragging off it disarms it. Over
		// the zhuzi buttons the highlight follows the finger, and it clears when the finger leaves
		// every button.
		if(CTools.pointerInRectPressed(
				x, y, 0,0, Fstatic.pauseImage.getWidth()/2, Fstatic.pauseImage.getHeight()
			)){
			gameMain.isPressPause=true;
			return;
		}
		else {
			gameMain.isPressPause=false;
			// 判断是否是能量点
			if (timeup == false && isleveluprestart == false && isnomove == false && Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (canTouch) {
					int temp = IsPressDragon(x, y);
					if (temp != -1) {
						this.zhuzi_anxia[temp-1] = true;
					} else {
						for (int i=0; i<zhuzi_anxia.length; i++) {
							zhuzi_anxia[i] = false;
						}
					}
				}
			}
		}		
	}
	
}
