/*
 * Runs one game screen for single-player and networked RalleRa play as a state machine that the
 * framework drives through proc, draw and the key and touch callbacks. The constructor chooses the
 * mode. In state_loading, each logic call runs one initGame step: loadPic batches 0 to 12, then a
 * setup step that builds the player views. Single-player then enters state_game; networked play
 * enters state_wait_init_finish and posts an init-finish call to scoreThread, and a start signal
 * later moves it to state_game. Bus events arrive on handlerThread through RecvHandler and
 * AbnormalEventHandler, which change gameState, gamerView, alluserinfos and the game-over flag
 * that the UI thread also reads. Teardown runs through unregInterface, unregMethodObject and
 * releaseRes.
 */
package com.android.Bejeweled;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.GemRallera.GemRalleraInterface;
import com.android.GemRallera.GemRalleraMethodInterface;
import com.android.GemRallera.GemRalleraMethodObject;
import com.android.GemRallera.GemRalleraObject;
import com.android.GemRallera.GemRalleraSingalHandler;
import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynbase.EventHandler;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveSignalHandler;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveUserInfo;
import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.MySoundPool;
import com.milerix.android.framework.State;
import com.milerix.android.game.RalleRaApplication;
import com.milerix.android.game.GameView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SignalEmitter;

/**
 * Main game screen for both single-player (gamemodel 0) and networked RalleRa play (gamemodel 1).
 * It drives an incremental loader, the board views, the pause menu, the result screens and the bus
 * setup and teardown for networked rounds.
 */
public class GameMain extends State {

	/**
	 * Networked flow runs state_createroom, then state_getinterface (StartRalleraGame), then
	 * state_loading (set when event 674 succeeds), then state_wait_init_finish, then state_game.
	 * Single-player starts at state_loading and goes straight to state_game.
	 */
	public static final int state_loading = 0;
	public static final int state_game = 1;
	public static final int state_createroom = 2;
	public static final int state_getinterface = 3;
	public static final int state_wait_init_finish = 4;

	// for rallera
	public static final int METHOD_CALL_INIT_FINISH = 3010;
	public static final int METHOD_CALL_SCORE_CHANGE = 3020;
	public static final int METHOD_CALL_GAME_WIN = 3030;
	public static final int METHOD_CALL_GAME_OVER = 3040;
	public static final int METHOD_CALL_INIT_TIMEOUT = 3050;

	/**
	 * Number of player views to build. It is 1 in single-player. In networked play it comes from
	 * the host's user count and may be overwritten again by getInGameUserInfo in initHead.
	 */
	public static int head_MaxNum = 0;
	public static int head_sex = 0;
	/**
	 * Points at the live screen from the constructor until releaseRes clears it. The GAME_OVER
	 * branch of the method-call handler checks it, so no game-over call is sent after the screen
	 * is released.
	 */
	public static GameMain gm = null;

	/**
	 * A value of -1 means no finger is down. onTouchDown sets these, minus the region offset, and
	 * onTouchUp and ReplacePointer put them back to -1.
	 */
	public static int pointerPressedX = -1;
	public static int pointerPressedY = -1;
	/**
	 * gamemodel : 0为单机 1为网络; otherState: 0.running 1.pause 5.拖动 10.离开确认框
	 */
	public long gameKeeptime = 0;
	public int otherState = 0;
	/**
	 * changeOtherState saves the previous otherState here. The leave dialog can then restore it
	 * when it closes without leaving, which is how state 10 returns to 0 or 1.
	 */
	public int oldOtherState = 0;
	public int maxCombo = 0;

	/**
	 * tFrame is built in loadPic step 6 from Fstatic.index. The other three frames are rewound in
	 * gameRestart with the same 400 they were built with, and releaseAni frees all of them.
	 */
	public Frame tFrame = null;
	public Frame oneFrame = null, twoFrame = null, threeFrame = null,
			combofFrame = null;

	public Image img_rectImage = null;
	private Image smalllogoImage = null;
	/**
	 * Starts at state_loading for single-player. The constructor moves networked play to
	 * state_createroom so that the room view runs first.
	 */
	public int gameState = state_loading;
	public final int state_olast = 3;
	private int over_Maximg = 12;
	/**
	 * When true, draw, proc and every input callback return at once, so no frame reads images
	 * while they are being disposed.
	 */
	private boolean bReleasePic = false;

	/**
	 * Built by SetGameOver from alluserinfos. It is drawn and handles input only while
	 * isRalleraGameOver is also true.
	 */
	public ralleraGamerRank ralleraOver = null;

	public GameMain(COpenGL2DView mainCanvas) {
		super(mainCanvas);
		gm = this;

		// Networked play builds the room view and starts the shared RalleRa setup before any game
		// resources load. Single-player sets one view, sends message 0 to the main handler and
		// stays in state_loading, so the next logic call begins loading.
		if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
			gv = new GameView();
			Main.gameMIDlet.initRallera();
			gameState = state_createroom;
			Fstatic.BG_SOUND_NAME = "menu.mp3";
		} else {
			head_MaxNum = 1;
			Message msg2=Message.obtain();
            msg2.what=0;				
			Main.gameMIDlet.hand.sendMessage(msg2); 
		}
		// The splash background and logo load here, not in initGame, because draw shows them in
		// every loading-type state before the first loading step runs.
		if (Fstatic.bj_big == null)
			Fstatic.bj_big = Image.createImage("background.tex");
		if(smalllogoImage == null)
			smalllogoImage = CTools.getImage("smalllogo");
	}

	public int bombexplodeSoundID = 0;
	public int combo32SoundID = 0;
	public int combo42SoundID = 0;
	public int combo52SoundID = 0;
	public int combo62SoundID = 0;
	public int combo72SoundID = 0;
	public int timeupSoundID = 0;
	public int boxscoreeffectSoundID = 0;
	public int button_releaseSoundID = 0;
	public int heartSoundID = 0;
	public int levelnumSoundID = 0;
	public int levelupSoundID = 0;
	public int skillSoundID = 0;
	public int smalllevelSoundID = 0;
	public int heartStreamID = 0;

	// 加载音效
	private void initSoundEffect() {
		// Sounds load only when no shared pool exists. If another screen left a pool in place, the
		// IDs on this instance keep their zero defaults. releaseSound frees the pool and sets it
		// to null, so the next GameMain reloads everything.
		if (Main.gameMIDlet.soundPool == null) {
			Main.gameMIDlet.soundPool = new MySoundPool(10);
			levelupSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("levelup.wav");
			button_releaseSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("button_release.wav");
			bombexplodeSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("bombexplode.wav");
			combo32SoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("combo32.wav");
			combo42SoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("combo42.wav");
			combo52SoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("combo52.wav");
			combo62SoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("combo62.wav");
			combo72SoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("combo72.wav");
			timeupSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("timeup.wav");
			boxscoreeffectSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("boxscoreeffect.wav");

			heartSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("heart.wav");

			levelnumSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("levelnum.wav");

			skillSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("skill.wav");

			smalllevelSoundID = Main.gameMIDlet.soundPool
					.LoadSoundFromAssets("smalllevel.wav");
		}
	}

	/**
	 * When set, this replaces the built-in pause menu in draw, logic and input. When null,
	 * drawMenuItem, procPause and the hit tests in the touch handlers form the pause menu.
	 */
	public CheckPlayerInfo pauseMenu = null;

	// 加载图
	private void loadPic(int loadNow) {
		// Each case loads one batch of images into static Fstatic fields. Every load checks for
		// null first, so images kept from an earlier session, or already loaded by an earlier
		// step, are not loaded twice. Later steps read images from earlier ones, so the case order
		// matters.
		switch (loadNow) {
		case 0:
			if (img_rectImage == null)
				img_rectImage = Image.createColorImage(128, 128, 0, 0, 0, 128);
			if (Fstatic.backgroundImage == null)
				Fstatic.backgroundImage = CTools.getImage("background");
			if (Fstatic.ImageBlink == null)
				Fstatic.ImageBlink = CTools.getImage("five_Box");
			if (Fstatic.comboNumImage == null)
				Fstatic.comboNumImage = CTools.getImage("combo_amount");
			// Six frames named one_1 to one_6. Step 6 later wraps them in oneFrame, so this array
			// must exist before that step.
			if (Fstatic.oneImage == null) {
				Fstatic.oneImage = new Image[6];
				for (int i = 0; i < Fstatic.oneImage.length; i++)
					Fstatic.oneImage[i] = CTools.getImage("one_" + (i + 1));
			}
			if (Fstatic.twoImage == null) {
				Fstatic.twoImage = CTools.getImage("two");
			}
			if (Fstatic.threeImage == null) {
				Fstatic.threeImage = CTools.getImage("three");
			}

			if (Fstatic.zd == null) {
				Fstatic.zd = new Image[8];
				for (int i = 0; i < Fstatic.zd.length; i++) {
					Fstatic.zd[i] = CTools.getImage("zd" + (i + 1));
				}
			}

			if (Fstatic.fiveBomb == null) {
				Fstatic.fiveBomb = new Image[7];
				for (int i = 0; i < Fstatic.fiveBomb.length; i++) {
					Fstatic.fiveBomb[i] = CTools.getImage("fivebomb_" + (i + 1));
				}
			}
			if (Fstatic.pauseImage == null) {
				Fstatic.pauseImage = CTools.getImage("pause");
			}

			break;
		case 1:
			if (Fstatic.jewel == null) {
				// A grid of 6 rows by JEWEL_FRAMEGEM_COUNT frames. Names follow
				// jewel<row+1>_<frame+1>, so the first is jewel1_1. The inner null check skips
				// slots that are already filled.
				Fstatic.jewel = new Image[6][Fstatic.JEWEL_FRAMEGEM_COUNT];
				for (int i = 0; i < 6; i++)
					for (int j = 0; j < Fstatic.JEWEL_FRAMEGEM_COUNT; j++) {
						if (Fstatic.jewel[i][j] == null)
							Fstatic.jewel[i][j] = CTools.getImage("jewel"
									+ (i + 1) + "_" + (j + 1));
					}
			}

			if (Fstatic.props == null) {
				Fstatic.props = new Image[2];
				for (int i = 0; i < Fstatic.props.length; i++) {
					if (Fstatic.props[i] == null) {
						Fstatic.props[i] = CTools.getImage("props_" + i);
					}
				}
			}
			// 等级闪光动画部分图片加载
			if (Fstatic.lvImages == null) {
				Fstatic.lvImages = new Image[11];
				for (int i = 0; i < Fstatic.lvImages.length; i++) {
					Fstatic.lvImages[i] = CTools.getImage("lv" + (i + 1));
				}
			}
			// backFrame wraps lvImages, so the array above must be complete first. lvFrame is
			// built only in single-player, and initGame and gameRestart touch it only in that
			// mode.
			if(Fstatic.backFrame == null)
				Fstatic.backFrame = new Frame(Fstatic.lvImages,false,100);
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL && Fstatic.lvFrame == null) {
				Fstatic.lvFrame = new Frame(Fstatic.lvImages, false, 100);

			}
			break;
		case 2:
			// Single-player needs the time and level-clear banners. Networked play instead needs
			// the opponent panel and percentage images, so only one of the two sets is loaded.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (Fstatic.timeRecoverImage == null) {
					Fstatic.timeRecoverImage = CTools.getImage("time_recover");
				}
				if (Fstatic.levelclearImage == null) {
					Fstatic.levelclearImage = CTools.getImage("level_clear");
				}
				if (Fstatic.timeupImage == null) {
					Fstatic.timeupImage = CTools.getImage("time_up");
				}

			}
			else if(Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL){
				if (Fstatic.otherplayerBjImage == null) {
					Fstatic.otherplayerBjImage = CTools.getImage("otherplayerbj");
				}
				if (Fstatic.alljoynplayer123Image == null) {
					Fstatic.alljoynplayer123Image = CTools
							.getImage("alljoynplayer123");
				}
				if (Fstatic.alljoynamountImage == null) {
					Fstatic.alljoynamountImage = CTools.getImage("alljoynamount");
				}
				if (Fstatic.ralleraLightBjImage == null) {
					Fstatic.ralleraLightBjImage = CTools.getImage("alljoynlight");
				}
				if (Fstatic.ralleraMypercentImage == null) {
					Fstatic.ralleraMypercentImage = CTools
							.getImage("alljoynpercent");
				}
				if (Fstatic.ralleraMyScoreRateImage == null) {
					Fstatic.ralleraMyScoreRateImage = CTools
							.getImage("alljoynscore");
				}
				if (Fstatic.ralleraMy5LevelImage == null) {
					Fstatic.ralleraMy5LevelImage = CTools
							.getImage("rallera5level");
				}
			}
			break;
		case 3:
			// The ld animation and time digits are single-player only. Each ldFrame is created
			// already in the finished state.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (Fstatic.ldFrameImages == null) {
					Fstatic.ldFrameImages = new Image[12];
					for (int i = 0; i < Fstatic.ldFrameImages.length; i++)
						Fstatic.ldFrameImages[i] = CTools
								.getImage("ld" + (i + 1));
				}
				if (Fstatic.ldFrame == null) {
					Fstatic.ldFrame = new Frame(Fstatic.ldFrameImages, false,60);
					Fstatic.ldFrame.setFinish(true);
				}
				if (Fstatic.timenumImage == null) {
					Fstatic.timenumImage = CTools.getImage("timeamount");
				}
			}
			// The images from here to the end of this case load in both modes.
			if (Fstatic.disappear == null) {
				Fstatic.disappear = CTools.getImage("disappear");
			}
			if (Fstatic.gembackImage_green == null) {
				Fstatic.gembackImage_green = new Image[4];
				for (int i = 0; i < Fstatic.gembackImage_green.length; i++) {
					Fstatic.gembackImage_green[i] = CTools
							.getImage("disappearback_green" + (i + 1));
				}
			}
			if (Fstatic.gembackImage_blue == null) {
				Fstatic.gembackImage_blue = new Image[7];
				for (int i = 0; i < Fstatic.gembackImage_blue.length; i++) {
					Fstatic.gembackImage_blue[i] = CTools
							.getImage("disappearback_blue" + (i + 1));
				}
			}
			if (Fstatic.gembackImage_red == null) {
				Fstatic.gembackImage_red = new Image[4];
				for (int i = 0; i < Fstatic.gembackImage_red.length; i++) {
					Fstatic.gembackImage_red[i] = CTools
							.getImage("disappearback_red" + (i + 1));
				}
			}
			if (Fstatic.gembackImage_white == null) {
				Fstatic.gembackImage_white = new Image[4];
				for (int i = 0; i < Fstatic.gembackImage_white.length; i++) {
					Fstatic.gembackImage_white[i] = CTools
							.getImage("disappearback_white" + (i + 1));
				}
			}
			if (Fstatic.disappear_star == null) {
				Fstatic.disappear_star = CTools.getImage("baoshi_star");
			}
			break;
		case 4:
			if (Fstatic.game_combo == null) {
				Fstatic.game_combo = new Image[4];
				for (int i = 0; i < Fstatic.game_combo.length; i++) {
					Fstatic.game_combo[i] = CTools.getImage("combo" + (i + 1));

				}
			}
			// combofFrame is an instance field, so each GameMain builds its own frame over the
			// shared static game_combo images. gameRestart marks it finished again in networked
			// play.
			if (combofFrame == null) {
				combofFrame = new Frame(Fstatic.game_combo, false, 330);
				combofFrame.setFinish(true);
			}
			if (Fstatic.addscoreImage == null) {
				Fstatic.addscoreImage = CTools.getImage("addscore");
			}
			
			if(Fstatic.gamebj == null)
				Fstatic.gamebj = CTools.getImage("myviewbg");
			
			if(Fstatic.index == null)
				Fstatic.index = CTools.getImage("kuang");

			break;
		case 5:

			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				// The zhuzi backing frame wraps gembackImage_green, which step 3 loads, so this
				// step must run after that one.
				if (Fstatic.zhuzibackFrame == null) {
					Fstatic.zhuzibackFrame = new Frame(
							Fstatic.gembackImage_green, true, 200);
				}
				if (Fstatic.zhuzi_anxiaImage == null) {
					Fstatic.zhuzi_anxiaImage = CTools.getImage("zhuzhu_anxia");
				}
				// A custom pause menu gets its resources here, in the middle of loading, and only
				// in single-player.
				if (pauseMenu != null)
					pauseMenu.InitRes();
			}

			break;
		case 6:
			// This step needs oneImage, twoImage and threeImage from step 0 and Fstatic.index from
			// step 4. If it moved earlier in the sequence, these constructors would read null
			// images.
			if (oneFrame == null) {
				oneFrame = new Frame(Fstatic.oneImage, false, 400);
			}
			if (twoFrame == null) {
				twoFrame = new Frame(Fstatic.twoImage, Fstatic.twoImage
						.getWidth(), Fstatic.twoImage.getHeight(), false,
						400);

			}
			if (threeFrame == null) {
				threeFrame = new Frame(Fstatic.threeImage, Fstatic.threeImage
						.getWidth(), Fstatic.threeImage.getHeight(), false, 400);
			}

			if (tFrame == null) {
				tFrame = new Frame(Fstatic.index, Fstatic.index.getWidth(),
						Fstatic.index.getHeight(), true, 100);
			}
			break;
		case 7:
			// HUD images for single-player: score box, timer, level bar and energy skill
			// animations. Networked play skips the whole batch.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (Fstatic.ScorebgImage == null) {
					Fstatic.ScorebgImage = CTools.getImage("scorebg");
				}
				if (Fstatic.timeImage == null) {
					Fstatic.timeImage = CTools.getImage("time");
				}
				if (Fstatic.timeImage_kuang == null) {
					Fstatic.timeImage_kuang = CTools.getImage("time_kuang");
				}
				if (Fstatic.zhuziImage == null) {
					Fstatic.zhuziImage = CTools.getImage("zhuzhu");
				}
				if (Fstatic.zhuzi2Image == null) {
					Fstatic.zhuzi2Image = CTools.getImage("zhuzhu2");
				}
				if (Fstatic.levelbarImage == null) {
					Fstatic.levelbarImage = CTools.getImage("levelbar");
				}
				if (Fstatic.levelbarfillImage == null) {
					Fstatic.levelbarfillImage = CTools.getImage("levelbarfill");
				}
				if (Fstatic.levelnumImage == null) {
					Fstatic.levelnumImage = CTools.getImage("levelnum");
				}
				if (Fstatic.levelwordImage == null) {
					Fstatic.levelwordImage = CTools.getImage("levelword");
				}
				if (Fstatic.dragonfillImage == null) {
					Fstatic.dragonfillImage = CTools.getImage("dragonfill");
				}

				if (Fstatic.energyFillImage == null) {
					Fstatic.energyFillImage = new Image[6];
					for (int i = 0; i < Fstatic.energyFillImage.length; i++) {
						Fstatic.energyFillImage[i] = CTools.getImage("jnm"
								+ (i + 1));
					}
				}
				if (Fstatic.energyUseImage == null) {
					Fstatic.energyUseImage = CTools.getImage("jineng_nong");
				}
				if (Fstatic.energyFireballImage == null) {
					Fstatic.energyFireballImage = new Image[7];
					for (int i = 0; i < Fstatic.energyFireballImage.length; i++) {
						Fstatic.energyFireballImage[i] = CTools.getImage("jnsf"
								+ (i + 1));
					}

				}
				if (Fstatic.energyFireballImage1 == null) {
					Fstatic.energyFireballImage1 = CTools
							.getImage("tx_shifang1");
				}

			}
			break;
		case 8:
			// Level-up images are single-player only. The score digits and the two special-gem
			// icons below load in both modes.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (Fstatic.levelbarfullImage == null) {
					Fstatic.levelbarfullImage = CTools.getImage("levelfull");
				}
				if (Fstatic.levelupImage == null) {
					Fstatic.levelupImage = CTools.getImage("levelup");
				}
				if (Fstatic.lvwordImage == null) {
					Fstatic.lvwordImage = CTools.getImage("level_big");
				}
				if (Fstatic.lvnumImage == null) {
					Fstatic.lvnumImage = CTools.getImage("level_num");
				}
			}
			if (Fstatic.gainScoreImage == null) {
				Fstatic.gainScoreImage = CTools.getImage("score_amount");
			}

			if (Fstatic.initspegemBomb == null) {
				Fstatic.initspegemBomb = CTools.getImage("bomb");
			}
			if (Fstatic.initspegemLight == null) {
				Fstatic.initspegemLight = CTools.getImage("lightning");
			}
			break;
		case 9:
			// The pause menu panel, its four normal and four highlighted rows, and the sound-off
			// variants. drawMenuItem and the touch hit tests read their sizes.
			if (Fstatic.pausebgImage == null) {

				// The panel loads with Image.createImage from a .tex file, not through CTools.
				// Step 12 loads the same file again into a separate field for the networked result
				// screen.
				Fstatic.pausebgImage = Image.createImage("room_muban.tex");

			}

			if (Fstatic.pauseItems == null) {
				Fstatic.pauseItems = new Image[4];
				if (Fstatic.pauseItems != null) {
					for (int i = 0; i < Fstatic.pauseItems.length; i++) {
						Fstatic.pauseItems[i] = CTools.getImage("pauseItem"
								+ (i + 1));
					}
				}
			}

			if (Fstatic.pauseItems1 == null) {
				Fstatic.pauseItems1 = new Image[4];
				if (Fstatic.pauseItems1 != null) {
					for (int i = 0; i < Fstatic.pauseItems1.length; i++) {
						Fstatic.pauseItems1[i] = CTools.getImage("pauseItemAn"
								+ (i + 1));
					}
				}
			}
			if (Fstatic.soundoffImage == null) {
				Fstatic.soundoffImage = CTools.getImage("soundoff");
			}

			if (Fstatic.soundoff1Image == null) {
				Fstatic.soundoff1Image = CTools.getImage("soundoff1");
			}

			if (Fstatic.soundeffectoffImage == null) {
				Fstatic.soundeffectoffImage = CTools.getImage("soundeffectoff");
			}

			if (Fstatic.soundeffectoff1Image == null) {
				Fstatic.soundeffectoff1Image = CTools
						.getImage("soundeffectoff1");
			}
			break;
		case 10:
			// Score-box and new-record images. releasePic disposes them, so each new screen loads
			// them again.
			if (Fstatic.boxScoreWordImage == null) {
				Fstatic.boxScoreWordImage = CTools.getImage("boxScoreWord");
			}
			if (Fstatic.boxScoreDefenWordImage == null) {
				Fstatic.boxScoreDefenWordImage = CTools
						.getImage("boxScoreDefenWord");
			}
			if (Fstatic.boxScoreItemBgImage == null) {
				Fstatic.boxScoreItemBgImage = CTools
						.getImage("boxScoreItemBg");
			}

			if (Fstatic.boxScoreItemsImage == null) {
				Fstatic.boxScoreItemsImage = CTools.getImage("boxScoreItems");
			}

			if (Fstatic.boxScoreLightImage == null) {
				Fstatic.boxScoreLightImage = CTools.getImage("boxScoreLight");
			}

			if (Fstatic.boxScoreNumImage == null) {
				Fstatic.boxScoreNumImage = CTools.getImage("boxScoreNum");
			}

			if (Fstatic.boxScoreRankButton == null) {
				Fstatic.boxScoreRankButton = CTools
						.getImage("boxScoreRankButton");
			}
			if (Fstatic.boxScoreRankButton1 == null) {
				Fstatic.boxScoreRankButton1 = CTools
						.getImage("boxScoreRankButton1");
			}
			if (Fstatic.boxScoreRestartButton == null) {
				Fstatic.boxScoreRestartButton = CTools
						.getImage("boxScoreRestartButton");
			}
			if (Fstatic.boxScoreRestartButton1 == null) {
				Fstatic.boxScoreRestartButton1 = CTools
						.getImage("boxScoreRestartButton1");
			}
			if (Fstatic.newrecord1Image == null) {
				Fstatic.newrecord1Image = CTools
						.getImage("newRecord1");
			}
			if (Fstatic.newrecordImage == null) {
				Fstatic.newrecordImage = CTools
						.getImage("newRecord");
			}

			break;
		case 11:
			// Back button and ranking list images for both modes.
			if (Fstatic.backButtonImage == null) {
				Fstatic.backButtonImage = CTools.getImage("backButton");
			}
			if (Fstatic.backButton1Image == null) {
				Fstatic.backButton1Image = CTools.getImage("backButton1");
			}

			if (Fstatic.rankSelectImage == null) {
				Fstatic.rankSelectImage = CTools.getImage("rankSelect");
			}
			if (Fstatic.rankWordImage == null) {
				Fstatic.rankWordImage = CTools.getImage("rankWord");
			}
			if (Fstatic.rankSideImage == null) {
				Fstatic.rankSideImage = CTools.getImage("rankSide");
			}

			if (Fstatic.rankScoreImage == null) {
				Fstatic.rankScoreImage = CTools.getImage("rankScore");
			}
			if (Fstatic.rankScore1Image == null) {
				Fstatic.rankScore1Image = CTools.getImage("rankScore1");
			}
			if (Fstatic.rankPlaceNumImage == null) {
				Fstatic.rankPlaceNumImage = CTools.getImage("rankPlaceNum");
			}

			break;
		case 12:
			// Networked result screen images. Single-player never loads this batch.
			if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
				if (Fstatic.ralleraDibanImage == null) {

					Fstatic.ralleraDibanImage = Image
							.createImage("room_muban.tex");

				}

				if (Fstatic.ralleraWinDibanImage == null) {
					Fstatic.ralleraWinDibanImage = CTools
							.getImage("ralleraWinDiban");
				}

				if (Fstatic.ralleraFailDibanImage == null) {
					Fstatic.ralleraFailDibanImage = CTools
							.getImage("ralleraFailDiban");
				}

				if (Fstatic.ralleraJSAmountBlueImage == null) {
					Fstatic.ralleraJSAmountBlueImage = CTools
							.getImage("ralleraJSAmountBlue");
				}

				if (Fstatic.ralleraJSAmountOrangeImage == null) {
					Fstatic.ralleraJSAmountOrangeImage = CTools
							.getImage("ralleraJSAmountOrange");
				}

				if (Fstatic.ralleraJSAmountGrayImage == null) {
					Fstatic.ralleraJSAmountGrayImage = CTools
							.getImage("ralleraJSAmountGray");
				}

				if (Fstatic.ralleraJSWinImage == null) {
					Fstatic.ralleraJSWinImage = CTools
							.getImage("ralleraJSWin");
				}

				if (Fstatic.ralleraJSTiao1Image == null) {
					Fstatic.ralleraJSTiao1Image = CTools
							.getImage("alljoynJSTiao1");
				}

				if (Fstatic.ralleraJSTiao2Image == null) {
					Fstatic.ralleraJSTiao2Image = CTools
							.getImage("alljoynJSTiao2");
				}

				if (Fstatic.ralleraJSComboNumImage == null) {
					Fstatic.ralleraJSComboNumImage = CTools
							.getImage("ralleraJSComboNum");
				}

				if (Fstatic.ralleraJSPercentImage == null) {
					Fstatic.ralleraJSPercentImage = CTools
							.getImage("ralleraJSPercent");

				}

				if (Fstatic.ralleraContinue1Image == null) {
					Fstatic.ralleraContinue1Image = CTools
							.getImage("alljoynContinue1");

				}

				if (Fstatic.ralleraContinue2Image == null) {
					Fstatic.ralleraContinue2Image = CTools
							.getImage("alljoynContinue2");

				}

				if (Fstatic.ralleraExit1Image == null) {
					Fstatic.ralleraExit1Image = CTools
							.getImage("alljoynExit1");

				}

				if (Fstatic.ralleraExit2Image == null) {
					Fstatic.ralleraExit2Image = CTools
							.getImage("alljoynExit2");

				}

				if (Fstatic.ralleraYouLoseImage == null) {
					Fstatic.ralleraYouLoseImage = CTools.getImage("alljoynyoulost");
				}

				if (Fstatic.ralleraYouWinImage == null) {
					Fstatic.ralleraYouWinImage = CTools.getImage("alljoynyouwin");
				}

			}
			break;
		}
	}

	/**
	 * 加载游戏
	 */
	private int loadNow = 0;
	private int loadTotal = 12;

	/**
	 * Runs one loading step per call. Trace: calls 1 to 13 run steps 0 to 12 and raise loadNow to
	 * 13. Call 14 runs step 13, finds 13 greater than 12, and in the same call finishes loading
	 * and switches state. Because logic calls this once per frame, the splash keeps drawing
	 * between steps.
	 */
	public void initGame() {
		switch (loadNow) {
		case 0:
			initSoundEffect();
			// Networked play uses 6 as the jewelType value and single-player 5. gameRestart sets
			// the same values again.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL)
				jewelType = 5;
			else
				jewelType = 6;
			loadPic(loadNow);
			break;
		case 1:
			loadPic(loadNow);
			break;
		case 2:
			loadPic(loadNow);
			break;
		case 3:
			loadPic(loadNow);
			break;
		case 4:
			loadPic(loadNow);
			break;
		case 5:
			loadPic(loadNow);
			break;
		case 6:
			loadPic(loadNow);
			break;
		case 7:
			loadPic(loadNow);
			break;
		case 8:
			loadPic(loadNow);
			break;
		case 9:
			loadPic(loadNow);
			break;
		case 10:
			loadPic(loadNow);
			break;
		case 11:
			loadPic(loadNow);
			break;
		case 12:
			loadPic(loadNow);
			break;
		// Final setup. initPause reads pausebgImage from step 9. setupGlobalVar must run before
		// the position math, because it sets Fstatic.imageWidth and imageHeight.
		case 13:
			initPause();
			setupGlobalVar();
			initHead();
			// Right-aligns the board with a 27 px margin. With imageWidth 434 and SC_WIDTH 800,
			// the board starts at x 800 - 434 - 27 = 339. The y value centres gamebj vertically
			// and then adds 29.
			playerViewX = Fstatic.SC_WIDTH - Fstatic.imageWidth - 27;
			playerViewY = (Fstatic.SC_HEIGHT - Fstatic.gamebj.getHeight()) / 2
					+ 29;
			// Centres the level animations on the board: x is 339 + 434 / 2 = 556 in the example
			// above.
			Fstatic.backFrame.setPosition(playerViewX + Fstatic.imageWidth / 2,
					playerViewY + Fstatic.imageHeight / 2);
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL && Fstatic.lvFrame != null) {
				Fstatic.lvFrame.setPosition(playerViewX  + Fstatic.imageWidth
						/ 2, playerViewY + Fstatic.imageHeight / 2);
			}

			// Opponent panels sit in a column from (10, 4). gamePaint stacks each further panel
			// 237 px lower.
			otherGamerViewX = 10;
			otherGamerViewY = 4;
			break;
		}

		// Once loadNow passes loadTotal, the else branch runs in the same call as step 13.
		if (loadNow <= loadTotal)
			loadNow++;
		else {
			// Only the host, whose ID matches the user flagged as server, hands its interface and
			// the method-call handler to the local method object and arms the 90 second init
			// timeout. Every player, the host included, then posts INIT_FINISH to scoreThread,
			// where finishInit runs as a bus call off the UI thread.
			if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
				loadNow = 0;
				changeState(state_wait_init_finish);
				KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
						.getApplication()).getKeepalive();
				if (GetHostId() == mKeepalive.getMyUserId()) {
					mGemRalleraMethodObject.setInterface(mGemRalleraInterface,
							mMethodCallHandler);
					checkAllUserInit();
				}

				if (mMethodCallHandler != null) {
					 //通知服务器自己初始化完成
					mMethodCallHandler
							.sendEmptyMessage(GameMain.METHOD_CALL_INIT_FINISH);
				}
			} else {
				// Single-player sends message 1 to the main handler and starts play at once. It
				// does not wait for any other player.
				Message msg1=Message.obtain();
	            msg1.what=1;				
				Main.gameMIDlet.hand.sendMessage(msg1); 
				changeState(state_game);
			}
		}
	}

	/**
	 * Rebuilds all player views. It releases the old ones, then sizes queryGamer and gamerView
	 * from head_MaxNum before networked user info is fetched. If the fetch returns a different
	 * count, or fails, head_MaxNum and the arrays take the count the views are made for.
	 */
	public void initHead() {
		if (gamerView != null) {
			for (int i = 0; i < gamerView.length; i++) {
				if (gamerView[i] != null) {
					gamerView[i].release();
					gamerView[i] = null;
				}
			}
			gamerView = null;
		}

		queryGamer = null;
		queryGamer = new int[head_MaxNum];
		gamerView = new GamerView[head_MaxNum];

		// 网络对战
		if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {

			KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
					.getApplication()).getKeepalive();
			int nIndex = 0;
			// The local player always takes slot 0, which is also where playerViewIndex points.
			// Opponents fill slots from 1 upward.
			gamerView[nIndex] = new MyGamerView(this, mKeepalive.getMyUserId(),
					mKeepalive.getUserInfo(mKeepalive.getMyUserId()).position);
			nIndex++;

			// Asks the host's method object for the players in the game. On a BusException the
			// list stays null and the else branch below reduces the game to the local view.
			UserInfo[] head_UserInfos = null;
			try {
				head_UserInfos = mGemRalleraMethodInterface.getInGameUserInfo();
			} catch (BusException e) {
				e.printStackTrace();
			}

			if (head_UserInfos != null) {
				if (head_MaxNum != head_UserInfos.length) {
					head_MaxNum = head_UserInfos.length;
					// the arrays take the count before the views fill them
					queryGamer = new int[head_MaxNum];
					gamerView = Arrays.copyOf(gamerView, head_MaxNum);
				}

				// The own ID is skipped, so for three users with IDs 5 (self), 7 and 9, slot 1
				// gets 7 and slot 2 gets 9, each with its reported position.
				for (int i = 0; i < head_UserInfos.length; i++) {
					if (head_UserInfos[i].nId != mKeepalive.getMyUserId()) {
						gamerView[nIndex] = new OtherGamerView(this,
								head_UserInfos[i].nId,
								head_UserInfos[i].nPosition);
						nIndex++;
					}
				}
			} else {
				head_MaxNum = 1;
				queryGamer = new int[head_MaxNum];
				gamerView = Arrays.copyOf(gamerView, head_MaxNum);
			}

			head_UserInfos = null;
			// The play counters are written after each start. From the 35th play onward, every new
			// game sends message 7 to the main handler and sets needShowPush.
			Main.gameMIDlet.ralleraGameTimes++;
			Main.gameMIDlet.WriteGameTimes();
			if (Main.gameMIDlet.ralleraGameTimes >= 35) {
				Message msg = Message.obtain();
				msg.what = 7;
				Main.gameMIDlet.hand.sendMessage(msg);
				Main.gameMIDlet.needShowPush = true;
			}

			// Reorders opponent slots by ralleraOrder. With fewer than three views it does
			// nothing.
			queryGamerScore();

		} else {
			
			gamerView[0] = new MyGamerView(this, 0, 0);
			Main.gameMIDlet.singleGameTimes++;
			Main.gameMIDlet.WriteGameTimes();
			if (Main.gameMIDlet.singleGameTimes >= 35) {
				Message msg = Message.obtain();
				msg.what = 7;
				Main.gameMIDlet.hand.sendMessage(msg);
				Main.gameMIDlet.needShowPush = true;
			}
		}

		// Only the local view gets initData. Opponent views are filled later by the messages
		// RecvHandler routes to them by user ID.
		gamerView[playerViewIndex].initData();
		// Clears the game-over flag so the next round's game-over signal is accepted. It also
		// resets the count of players marked disconnected.
		isRalleraGameOver = false;
		disconnectUsers = 0;
	}

	/**
	 * Only reorders when there are three views, so that on-screen opponent order follows
	 * ralleraOrder. The wrap subtracts 3 once, so it assumes exactly three players. Example: if
	 * gamerView[0].ralleraOrder is 2, then i = 0, 1, 2 map to j = 2, 0, 1 and player_sort becomes
	 * [1, 2, 0].
	 */
	public void queryGamerScore() {

		if (gamerView.length > 2) {
			int[] player_sort = new int[gamerView.length];
			for (int i = 0; i < gamerView.length; i++) {
				int j = gamerView[0].ralleraOrder + i;
				if (j >= 3) {
					j = j - 3;
				}
				player_sort[j] = i;

			}

			// gamerView[1].ralleraOrder - 1 is used as an index, so ralleraOrder must be between 1
			// and 3 here. If the slot it names does not point back to view 0, views 1 and 2 swap.
			if (player_sort[gamerView[1].ralleraOrder - 1] != 0) {
				GamerView mGamerView1 = gamerView[1];
				gamerView[1] = gamerView[2];
				gamerView[2] = mGamerView1;
				mGamerView1 = null;
			}

			player_sort = null;
		}
	}

	/**
	 * Sets the board cell size to 62 px and the board to 7 cells each way, so imageWidth and
	 * imageHeight are both 62 * 7 = 434.
	 */
	private void setupGlobalVar() {
		Fstatic.EACH_ELEMENT = 62;
		Fstatic.imageWidth = Fstatic.EACH_ELEMENT * 7;
		Fstatic.imageHeight = Fstatic.EACH_ELEMENT * 7;

	}

	public void drawBj(Graphics g) {
		// Draws the background scaled by 3 around the screen centre. It then restores scale 1 so
		// that every later draw in the frame is unscaled.
		g.setScale(3);
		g.drawImageEx(Fstatic.backgroundImage, Fstatic.SC_WIDTH >> 1,
				Fstatic.SC_HEIGHT >> 1, Fstatic.backgroundImage.getWidth(),
				Fstatic.backgroundImage.getHeight(), 0, 0, 0, 0, 255, 65536, Graphics.HCENTER | Graphics.VCENTER);
		g.setScale(1);

	}

	public void drawGamerMenu(Graphics g) {
		// pauseImage holds two halves side by side, normal and pressed. The half is chosen by
		// isPressPause, and the button is drawn at (0, 0), which matches the hit box the touch
		// handlers test.
		int temp_Width = Fstatic.pauseImage.getWidth() / 2;
		int temp_Height = Fstatic.pauseImage.getHeight();
		int temp_X = 0;
		int temp_Y = 0;
		g.drawRegion(Fstatic.pauseImage,
				isPressPause ? Fstatic.pauseImage.getWidth() / 2 : 0, 0,
				temp_Width, temp_Height, 0, temp_X, temp_Y, 0);
	}

	public void drawDrap(Graphics g) {
	}

	public void drawTransRect(Graphics g) {
		int nTileW = img_rectImage.getWidth();
		int nTileH = img_rectImage.getHeight();
		// One extra tile per axis covers the partial edge. For SC_WIDTH 800, 800 / 128 = 6 plus 1
		// gives 7 columns, covering 896 px.
		int nTileVCnt = Fstatic.SC_WIDTH / nTileW + 1;
		int nTileHCnt = Fstatic.SC_HEIGHT / nTileH + 1;
		for (int i = 0; i < nTileVCnt; i++) {
			for (int j = 0; j < nTileHCnt; j++) {
				g.drawImage(img_rectImage, i * nTileW, j * nTileH);
			}
		}

	}

	public void drawMenuItem(Graphics g) {
		drawTransRect(g);
		g.drawImage(Fstatic.pausebgImage, Fstatic.SC_WIDTH / 2, pausebgY,
				Graphics.HCENTER);
		// Centres a block of four rows of soundoffImage height, with three 40 px gaps (4h + 120),
		// inside the panel. Row i then sits at y + (h + 40) * i. The touch handlers use the same
		// formula, so both must change together.
		int y = (Fstatic.pausebgImage.getHeight() - Fstatic.soundoffImage
				.getHeight() * 4 - 120) / 2;
		for (int i = 0; i < 4; i++) {
			// Rows 1 and 2 show the off images when music or effects are disabled. Otherwise each
			// row draws its normal item. touchButtonIndex picks the highlighted variant in either
			// case.
			if (i == 1 && !Main.gameMIDlet.isSound) {
				if (touchButtonIndex == i) {
					g.drawImage(Fstatic.soundoff1Image, Fstatic.SC_WIDTH / 2, pausebgY + y
							+ (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				} else {
					g.drawImage(Fstatic.soundoffImage, Fstatic.SC_WIDTH / 2, pausebgY + y
							+ (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				}
			} else if (i == 2 && !Main.gameMIDlet.isSoundEffect) {
				if (touchButtonIndex == i) {
					g.drawImage(Fstatic.soundeffectoff1Image,
							Fstatic.SC_WIDTH / 2, pausebgY + y + (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				} else {
					g.drawImage(Fstatic.soundeffectoffImage, Fstatic.SC_WIDTH / 2,
							pausebgY + y + (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				}
			} else {
				if (touchButtonIndex == i) {
					g.drawImage(Fstatic.pauseItems1[i], Fstatic.SC_WIDTH / 2, pausebgY
							+ y + (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				} else {
					g.drawImage(Fstatic.pauseItems[i], Fstatic.SC_WIDTH / 2, pausebgY
							+ y + (Fstatic.soundoffImage.getHeight() + 40) * i,
							Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Set by touch handlers while a finger is on the pause button, and cleared on every touch up.
	 * It selects the pressed half in drawGamerMenu.
	 */
	public boolean isPressPause = false;
	/**
	 * Screen y of the pause panel. procPause animates it and initPause parks it above the screen.
	 */
	public int pausebgY = 0;

	/**
	 * Milliseconds since the pause animation started, summed from logic ticks. pauseState is 0
	 * while the panel drops in and 1 while it leaves.
	 */
	public int pauseTime = 0;
	public int pauseState = 0;

	boolean IsPressReturnButton() {
		return false;
	}

	@Override
	public void draw(Graphics g) {

		if (bReleasePic)
			return;
		// All three loading-type states show only the splash. Result screens (rankList before
		// settle, or ralleraOver) are drawn over the board behind a dimmed layer.
		switch (gameState) {
		case state_loading:
		case state_getinterface:
		case state_wait_init_finish:
			g.drawImage(Fstatic.bj_big, Fstatic.SC_WIDTH>>1, Fstatic.SC_HEIGHT>>1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(smalllogoImage, 0, 0);
			break;
		// The room view draws itself, with the PauseUI overlay on top while the activity is paused
		// outside state_game.
		case state_createroom:
			if (gv != null)
				gv.draw(g);
			if (isPause && pauseUI != null)
				pauseUI.Draw(g);
			break;
		default:
			gamePaint(g);
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (rankList != null) {
					drawTransRect(g);
					rankList.draw(g);
				} else if (settle != null) {
					drawTransRect(g);
					settle.draw(g);
				}
			} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL && ralleraOver != null
					&& isRalleraGameOver) {
				drawTransRect(g);
				ralleraOver.draw(g);
			}
			break;
		}

	}

	public void gamePaint(Graphics g) {

		int i = 0;

		switch (gameState) {
		case state_game:
		case state_getinterface:
			drawBj(g);
			// Opponent k (counting from 0) draws at y 4 + k * 237, so the second opponent is at
			// 241. The local view draws at the board position.
			int otherGamerViewHeight = 237;

			if (gamerView != null) {
				int otherViewCount = 0;
				for (i = 0; i < gamerView.length; i++) {
					if (gamerView[i] != null) {
						if (gamerView[i].isSelf)
							gamerView[i].drawGamerView(g, playerViewX,
									playerViewY);
						else {
							gamerView[i].drawGamerView(g, otherGamerViewX,
									otherGamerViewY + otherViewCount * otherGamerViewHeight);
							otherViewCount++;
						}

					}
				}
			}
			drawGamerMenu(g);
			switch (otherState) {
			case 1:
				// With the built-in menu, the pause button is drawn a second time after the menu.
				// The dim layer would otherwise cover it, and touching the button is one way to
				// resume.
				if (pauseMenu != null) {
					drawTransRect(g);
					pauseMenu.draw(g);
				} else {
					drawMenuItem(g);
					drawGamerMenu(g);
				}
				break;
			case 5:
				drawDrap(g);
				break;
			}

			break;

		}
	}

	public void logic(long tick) {
		int i = 0;

		switch (gameState) {
		// Loading advances only while the activity is not paused, so no loading step runs in the
		// background.
		case state_loading:
			if (!isPause)
				initGame();
			break;
		case state_game:
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
				if (rankList != null) {
					// While a result screen is up, the break statements skip gamerView logic, so
					// the board freezes behind it. The ranking list, once dead, is freed, and the
					// settle screen under it takes over again.
					if (rankList.getDead()) {
						rankList.free();
						rankList = null;
					} else
						rankList.proc(tick);
					break;
				} else if (settle != null) {
					// A finished settle screen either returns to the main menu (select 0) or
					// restarts in place (select 1).
					if (settle.getDead()) {
						switch (settle.getSelect()) {
						case 0:
							Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
							break;
						case 1:
							gameRestart();
							break;
						}
						settle.free();
						settle = null;
					} else {
						// A restart-done request from the settle screen opens the ranking list for
						// playerPlace. The settle screen stays underneath.
						if (settle.getRestartDone()) {
							settle.setRestartDone();
							rankList = new RankingList(playerPlace, true);
						}
						else
							settle.proc(tick);
					}
					break;
				}
			} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
				// The networked result screen decides between staying in the room (select 1) and
				// leaving to the room list (select 2).
				if (ralleraOver != null && isRalleraGameOver) {
					if (ralleraOver.getDead()) {
						switch (ralleraOver.getSelect()) {
						// Staying in the room drops the signal handlers and the signal object but
						// keeps the method object. It marks the player as no longer in game,
						// returns to the room view and restarts the menu music.
						case 1:
							gameRestart();
							unregInterface(true);
							((RalleRaApplication) Main.gameMIDlet
									.getApplication()).getKeepalive();
							((RalleRaApplication) Main.gameMIDlet
									.getApplication()).getKeepalive()
									.alterInGame(false);
							changeState(state_createroom);
							Fstatic.BG_SOUND_NAME = "menu.mp3";
							if (Main.gameMIDlet.isSound) {
								Main.gameMIDlet.soundMgr.stopSoundAll();
								Main.gameMIDlet.soundMgr.playSound(
										Fstatic.BG_SOUND_NAME, true);
							}
							break;
						// Leaving also unregisters the method object before exiting to the room
						// list. It is the only choice here that calls unregMethodObject.
						case 2:
							gameRestart();
							unregInterface(true);
							unregMethodObject();
							changeState(state_createroom);
							GameView.exitToRoomList();
							Fstatic.BG_SOUND_NAME = "menu.mp3";
							if (Main.gameMIDlet.isSound) {
								Main.gameMIDlet.soundMgr.stopSoundAll();
								Main.gameMIDlet.soundMgr.playSound(
										Fstatic.BG_SOUND_NAME, true);
							}
							break;
						}
						ralleraOver.free();
						ralleraOver = null;
					} else {
						ralleraOver.proc(tick);
					}
					break;
				}
			}
			// Every view, opponents included, advances each tick. The loop expects each slot to be
			// filled.
			if (gamerView != null) {
				for (i = 0; i < gamerView.length; i++) {
					gamerView[i].logic(tick);
				}
			}

			// Only the built-in menu needs procPause. A custom menu animates itself.
			switch (otherState) {
			case 1:
				if (pauseMenu != null)
					pauseMenu.proc(tick);
				else
					procPause(tick);
				break;
			}
			break;
		case state_createroom:
			if (!isPause && gv != null)
				gv.proc(tick);
			break;
		}

	}

	/* 处理暂停菜单的进出动画 */
	public void procPause(long tick) {
		pauseTime += tick;

		switch (pauseState) {
		case 0: // 进入暂停：前200毫秒菜单落下，200到250回弹，之后居中
			// Worked case for SC_HEIGHT 800 and a 400 px panel. At 100 ms, y = 0.5 * 800 - 400 =
			// 0. At 200 ms, y = 400. From 200 to 250 ms the panel rises back by up to (800 - 400)
			// / 2 = 200 and ends at the centred y of 200.
			if (pauseTime < 200) {
				pausebgY = (int) ((1.0f * pauseTime / (1.0f * 200))
						* Fstatic.SC_HEIGHT - (Fstatic.pausebgImage.getHeight()));
			} else if (pauseTime < 250) {
				pausebgY = (int) (Fstatic.SC_HEIGHT
						- (Fstatic.pausebgImage.getHeight()) - ((pauseTime - 200.0f) / 50.0f)
						* (Fstatic.SC_HEIGHT - (Fstatic.pausebgImage.getHeight())) / 2.0f);
			} else {
				pausebgY = (Fstatic.SC_HEIGHT - (Fstatic.pausebgImage.getHeight())) / 2;
			}
			break;
		case 1:
			// The exit slides the panel up from the centre. In the same example, y = 200 - t / 200
			// * 800, so at 100 ms it is at -200.
			if (pauseTime < 200) {
				pausebgY = (int) (((Fstatic.SC_HEIGHT - (Fstatic.pausebgImage.getHeight())) / 2) - (1.0f
						* pauseTime / (1.0f * 200))
						* Fstatic.SC_HEIGHT);
			} else if (pauseTime > 200) {
				// Once more than 200 ms have passed, play resumes and the pause values are reset,
				// ready for the next entry.
				changeOtherState(0);
				initPause();
			}
			break;
		}

	}


	// 初始化暂停
	public void initPause() {

		// The panel starts one full height above the screen, so the first procPause frame slides
		// it in. pausebgImage must already be loaded.
		pauseTime = 0;
		pauseState = 0;
		pausebgY = -Fstatic.pausebgImage.getHeight();
	}

	public void changeOtherState(int current) {
		oldOtherState = otherState;
		otherState = current;
		// Only entering state 1 tells each view to pause. Leaving the pause or opening the leave
		// dialog changes only the state values.
		if (current != 1)
			return;
		if (gamerView != null) {
			for (int i = 0; i < gamerView.length; i++) {
				gamerView[i].changeToPause();
			}
		}

	}

	@Override
	public boolean keyPressed(int key) {
		if (bReleasePic)
			return false;
		switch (gameState) {
		case state_game:
			// The menu key pauses only from the running state (0). It also stops the heartbeat
			// loop and the music, which the continue action starts again.
			if (key == KeyEvent.KEYCODE_MENU && otherState == 0) {
				changeOtherState(1);
				if (pauseMenu != null) {
					pauseMenu.InitData();
				} else {
					initPause();
				}
				if (Main.gameMIDlet.heartsound && Main.gameMIDlet.isSoundEffect)
					Main.gameMIDlet.soundPool.StopSound(heartStreamID);
				if (Main.gameMIDlet.isSound)
					Main.gameMIDlet.soundMgr.stopSound(Fstatic.BG_SOUND_NAME);
				return true;
			} else if (key == KeyEvent.KEYCODE_BACK) {
				if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
					if (rankList != null) {
						if (rankList.keyPress()) {
							rankList.setDead();
						}
						return true;
					} else if (settle != null) {
						if (settle.keyPress()) {
							settle.setDead();
							settle.setSelect(0);
						}
						return true;
					}
				} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
					// A networked result screen that accepts back behaves like the leave choice
					// (2), so logic unregisters everything and returns to the room list.
					if (ralleraOver != null && isRalleraGameOver) {
						if (ralleraOver.keyPress()) {
							ralleraOver.setDead();
							ralleraOver.setselect(2);
						}
						return true;
					}
				}
				switch (otherState) {
				case 1:
					if (pauseMenu != null) {
						pauseMenu.keyPressed(key);
					} else {
						// With the built-in menu, back starts the exit animation and restarts the
						// heartbeat loop (loop -1) and the music, like the continue row. With a
						// custom menu the key is forwarded and the method goes on to return false.
						pauseState = 1;
						pauseTime = 0;
						if (Main.gameMIDlet.heartsound
								&& Main.gameMIDlet.isSoundEffect)
							heartStreamID = Main.gameMIDlet.soundPool
									.PlaySound(heartSoundID, -1);
						if (Main.gameMIDlet.isSound)
							Main.gameMIDlet.soundMgr.playSound(
									Fstatic.BG_SOUND_NAME, true);
						return true;
					}
					break;

				// Drag state 5 sends the screen back to the room view.
				case 5:
					changeState(state_createroom);
					return true;

				// Any other state opens the leave dialog after marking otherState 10. The dialog
				// restores the saved state if the player stays.
				default:

					changeOtherState(10);
					onLeave();
					return true;
				}

			}
			break;
		case state_createroom:
			if (gv != null)
				return gv.keyPressed(key);
			break;
		}
		return false;
	}

	/**
	 * Release coordinates are stored as received, while press and drag subtract gameRegionOffsetX
	 * and gameRegionOffsetY. Both offsets start at 0 and this class never changes them.
	 */
	int pointerReleaseX = -1;
	int pointerReleaseY = -1;
	public int pointerDraggedX = -1;
	public int pointerDraggedY = -1;
	/**
	 * The pause menu row under the finger, from 0 to 3, or -1 for none. drawMenuItem draws that
	 * row highlighted.
	 */
	private int touchButtonIndex = -1;

	/**
	 * Clears every pointer value, so a release that has already triggered an action is not matched
	 * by a later hit test.
	 */
	public void ReplacePointer() {
		pointerPressedX = -1;
		pointerPressedY = -1;
		pointerDraggedX = -1;
		pointerDraggedY = -1;
		pointerReleaseX = -1;
		pointerReleaseY = -1;
	}

	public boolean pointerInRectRelease(int x, int y, int w, int h) {
		// Strict comparisons exclude the rectangle's edges. A hit consumes the release and clears
		// the highlight, so one touch up triggers at most one row.
		if (pointerReleaseX > x && pointerReleaseX < x + w
				&& pointerReleaseY > y && pointerReleaseY < y + h) {
			pointerReleaseX = -1;
			pointerReleaseY = -1;
			touchButtonIndex = -1;
			return true;
		}
		return false;
	}

	int gameRegionOffsetX = 0;
	int gameRegionOffsetY = 0;

	@Override
	public boolean onTouchMove(float x, float y) {
		if (bReleasePic)
			return true;
		// The drag position is stored before the state switch, so every branch below reads the
		// same values.
		pointerDraggedX = (int) x - gameRegionOffsetX;
		pointerDraggedY = (int) y - gameRegionOffsetY;

		switch (gameState) {
		case state_game:
			switch (otherState) {
			case 1:// 暂停
				if (pauseMenu != null) {
					pauseMenu.onTouchMove(pointerDraggedX, pointerDraggedY);
				} else {
					// Hit testing waits until the panel has settled at 250 ms, the same point
					// where procPause stops moving it.
					if (pauseTime >= 250) {
						// The shift binds after the subtraction, so this is (SC_WIDTH - row width)
						// / 2. For 800 and a 300 px row it gives 250, the left edge of the centred
						// rows.
						int temp_X = Fstatic.SC_WIDTH
								- Fstatic.soundoffImage.getWidth() >> 1;
						int temp_Y = pausebgY
								+ (Fstatic.pausebgImage.getHeight()
										- Fstatic.soundoffImage.getHeight()
										* 4 - 120) / 2;
						// The highlight and pressed flag are cleared first and then set again from
						// whatever lies under the finger, so dragging off a row removes its
						// highlight.
						touchButtonIndex = -1;
						isPressPause = false;
						if (CTools.pointerInRectPressed(pointerDraggedX,
								pointerDraggedY, temp_X, (Fstatic.soundoffImage
										.getHeight() + 40)
										* 0 + temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 继续
							touchButtonIndex = 0;
						} else if (CTools.pointerInRectPressed(
								pointerDraggedX, pointerDraggedY, temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 1
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音乐
							touchButtonIndex = 1;
						} else if (CTools.pointerInRectPressed(
								pointerDraggedX, pointerDraggedY, temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 2
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音效
							touchButtonIndex = 2;
						} else if (CTools.pointerInRectPressed(
								pointerDraggedX, pointerDraggedY, temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 3
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 离开
							touchButtonIndex = 3;
						} else if (CTools.pointerInRectPressed(
								pointerDraggedX, pointerDraggedY, 0, 0,
								Fstatic.pauseImage.getWidth() / 2,
								Fstatic.pauseImage.getHeight())) {
							isPressPause = true;
						}

					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				break;
			// A result screen takes the drag if one is up. Otherwise a drag inside the board goes
			// to the local view in board coordinates, and one outside goes to its button handler
			// in screen coordinates.
			default:
				if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
					if (rankList != null) {
						rankList.onTouchMove(pointerDraggedX, pointerDraggedY);
						return true;
					} else if (settle != null) {
						settle.onTouchMove(pointerDraggedX, pointerDraggedY);
						return true;
					}
				} else if (ralleraOver != null && isRalleraGameOver) {
					ralleraOver.onTouchMove(pointerDraggedX,
							pointerDraggedY);
					return true;
				}
				// Board coordinates subtract the board origin. A drag at (400, 300) with the board
				// at (339, 200) arrives as (61, 100).
				if (IsDragedInPlayerRegion()) {
					int regionX = pointerDraggedX - playerViewX;
					int regionY = pointerDraggedY - playerViewY;
					gamerView[playerViewIndex].pointerDragged(regionX, regionY);
				} else
					gamerView[playerViewIndex].pointerButtonDragged(
							pointerDraggedX, pointerDraggedY);
				break;
			}
			break;
		case state_createroom:
			if (!isPause && gv != null) {
				return gv.onTouchMove(x, y);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		if (bReleasePic)
			return true;
		// Release and drag values are cleared before the press is recorded, so a stale release
		// cannot match a button during this touch.
		pointerReleaseX = -1;
		pointerReleaseY = -1;
		pointerDraggedX = -1;
		pointerDraggedY = -1;
		pointerPressedX = (int) x - gameRegionOffsetX;
		pointerPressedY = (int) y - gameRegionOffsetY;

		switch (gameState) {
		case state_game:

			switch (otherState) {
			case 1:// 暂停
				if (pauseMenu != null) {
					pauseMenu.onTouchDown(pointerPressedX, pointerPressedY);
				} else {
					// The same settled-panel check and row geometry as onTouchMove. This handler
					// only sets the highlight; the action happens on release.
					if (pauseTime >= 250) {
						int temp_X = Fstatic.SC_WIDTH
								- Fstatic.soundoffImage.getWidth() >> 1;
						int temp_Y = pausebgY
								+ (Fstatic.pausebgImage.getHeight()
										- Fstatic.soundoffImage.getHeight()
										* 4 - 120) / 2;

						if (CTools.pointerInRectPressed(pointerPressedX,
								pointerPressedY, temp_X, (Fstatic.soundoffImage
										.getHeight() + 40)
										* 0 + temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 继续
							touchButtonIndex = 0;
						} else if (CTools.pointerInRectPressed(pointerPressedX,
								pointerPressedY, temp_X, (Fstatic.soundoffImage
										.getHeight() + 40)
										* 1 + temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音乐
							touchButtonIndex = 1;
						} else if (CTools.pointerInRectPressed(pointerPressedX,
								pointerPressedY, temp_X, (Fstatic.soundoffImage
										.getHeight() + 40)
										* 2 + temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音效
							touchButtonIndex = 2;
						} else if (CTools.pointerInRectPressed(pointerPressedX,
								pointerPressedY, temp_X, (Fstatic.soundoffImage
										.getHeight() + 40)
										* 3 + temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 离开
							touchButtonIndex = 3;
						} else if (CTools.pointerInRectPressed(
								pointerPressedX, pointerPressedY, 0, 0,
								Fstatic.pauseImage.getWidth() / 2,
								Fstatic.pauseImage.getHeight())) {
							isPressPause = true;
						}

					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				break;
			default:
				if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
					if (rankList != null) {
						rankList.onTouchDown(pointerPressedX, pointerPressedY);
						return true;
					} else if (settle != null) {
						settle.onTouchDown(pointerPressedX, pointerPressedY);
						return true;
					}
				} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
					if (ralleraOver != null && isRalleraGameOver) {
						ralleraOver.onTouchDown(pointerPressedX,
								pointerPressedY);
						return true;
					}
				}

				// Presses inside the board reach the local view in board coordinates. Those
				// outside go to the view's button handler in screen coordinates.
				if (IsPressInPlayerRegion()) {
					int regionX = pointerPressedX - playerViewX;
					int regionY = pointerPressedY - playerViewY;
					gamerView[playerViewIndex].pointerPressed(regionX, regionY);
				} else
					gamerView[playerViewIndex].pointerButtonPressed(
							pointerPressedX, pointerPressedY);
				break;
			}
			break;
		case state_createroom:
			if (!isPause && gv != null) {
				return gv.onTouchDown(x, y);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		if (bReleasePic)
			return true;
		pointerDraggedX = -1;
		pointerDraggedY = -1;
		pointerPressedX = -1;
		pointerPressedY = -1;
		pointerReleaseX = (int) x;
		pointerReleaseY = (int) y;
		// Any touch up releases the pause button's pressed look, even when the finger moved off
		// it.
		isPressPause = false;

		switch (gameState) {
		case state_game:

			switch (otherState) {
			case 1:// 暂停
				if (pauseMenu != null) {
					pauseMenu.onTouchUp(pointerReleaseX, pointerReleaseY);
				} else {
					if (pauseTime >= 250) {
						int temp_X = Fstatic.SC_WIDTH - Fstatic.soundoffImage.getWidth() >>1;
						int temp_Y = pausebgY
								+ (Fstatic.pausebgImage.getHeight()
										- Fstatic.soundoffImage.getHeight()
										* 4 - 120) / 2;

						// Row 0 (continue) starts the exit animation and restarts the heartbeat
						// loop and music. Row 1 flips only the music flag and row 2 only the
						// effects flag. Row 3 opens the leave dialog. The pause button resumes
						// like continue. Each action calls ReplacePointer so the release is not
						// used twice.
						if (pointerInRectRelease(temp_X, (Fstatic.soundoffImage
								.getHeight() + 40)
								* 0 + temp_Y, Fstatic.soundoffImage.getWidth(),
								Fstatic.soundoffImage.getHeight())) {
							// 继续
							pauseState = 1;
							pauseTime = 0;
							if (Main.gameMIDlet.heartsound
									&& Main.gameMIDlet.isSoundEffect)
								heartStreamID = Main.gameMIDlet.soundPool
										.PlaySound(heartSoundID, -1);
							if (Main.gameMIDlet.isSound)
								Main.gameMIDlet.soundMgr.playSound(
										Fstatic.BG_SOUND_NAME, true);
							ReplacePointer();
						} else if (pointerInRectRelease(temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 1
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音乐
							Main.gameMIDlet.isSound = !Main.gameMIDlet.isSound;
							ReplacePointer();
						} else if (pointerInRectRelease(temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 2
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 音效
							Main.gameMIDlet.isSoundEffect = !Main.gameMIDlet.isSoundEffect;
							ReplacePointer();
						} else if (pointerInRectRelease(temp_X,
								(Fstatic.soundoffImage.getHeight() + 40) * 3
										+ temp_Y, Fstatic.soundoffImage
										.getWidth(), Fstatic.soundoffImage
										.getHeight())) {
							// 离开
							onLeave();
							ReplacePointer();
						} else if (CTools.pointerInRectPressed(
								pointerReleaseX, pointerReleaseY, 0, 0,
								Fstatic.pauseImage.getWidth() / 2,
								Fstatic.pauseImage.getHeight())) {
							pauseState = 1;
							pauseTime = 0;
							if (Main.gameMIDlet.heartsound
									&& Main.gameMIDlet.isSoundEffect)
								heartStreamID = Main.gameMIDlet.soundPool
										.PlaySound(heartSoundID, -1);
							if (Main.gameMIDlet.isSound)
								Main.gameMIDlet.soundMgr.playSound(
										Fstatic.BG_SOUND_NAME, true);
							ReplacePointer();
						}
						// The highlight is cleared whether or not a row was hit.
						touchButtonIndex = -1;
					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				break;
			default:
				if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
					if (rankList != null) {
						rankList.onTouchUp(pointerReleaseX, pointerReleaseY);
						break;
					} else if (settle != null) {
						settle.onTouchUp(pointerReleaseX, pointerReleaseY);
						break;
					}
				} else if (ralleraOver != null && isRalleraGameOver) {
					ralleraOver.onTouchUp(pointerReleaseX, pointerReleaseY);
					break;
				}
				// A release inside the board goes to pointerReleased. One outside goes to
				// pointerButtonReleased, so buttons beside the board can react.
				if (gamerView != null) {
					if (IsReleaseInPlayerRegion())
						gamerView[playerViewIndex].pointerReleased((int) x,
								(int) y);
					else
						gamerView[playerViewIndex].pointerButtonReleased(
								pointerReleaseX, pointerReleaseY);
				}
				break;
			}
			break;
		case state_createroom:
			// A touch up in the room view while paused resumes the screen and is not forwarded to
			// the room.
			if (isPause)
				onResume();
			else if (gv != null) {
				return gv.onTouchUp(x, y);
			}
			break;
		}
		return true;
	}

	/**
	 * The press test uses CTools.pointerInRectPressed. The drag and release tests use
	 * IsPointInRect, which counts both edges.
	 */
	private boolean IsPressInPlayerRegion() {
		return CTools.pointerInRectPressed(pointerPressedX, pointerPressedY,
				playerViewX, playerViewY, Fstatic.imageWidth,
				Fstatic.imageHeight);
	}

	private boolean IsDragedInPlayerRegion() {
		return IsPointInRect(pointerDraggedX, pointerDraggedY, playerViewX,
				playerViewY, Fstatic.imageWidth, Fstatic.imageHeight);
	}

	private boolean IsReleaseInPlayerRegion() {
		return IsPointInRect(pointerReleaseX, pointerReleaseY, playerViewX,
				playerViewY, Fstatic.imageWidth, Fstatic.imageHeight);
	}

	/**
	 * Inclusive on every edge. With rectX 339 and w 434, x from 339 to 773 counts as inside.
	 */
	private boolean IsPointInRect(int x, int y, int rectX, int rectY, int w,
			int h) {
		return (x >= rectX && x <= rectX + w && y >= rectY && y <= rectY + h);
	}

	// 切换游戏状态
	public void changeState(int gameState) {
		this.gameState = gameState;
	}

	public void debug(String str) {
		System.out.println(str);
	}

	public void escape() {

	}

	@Override
	public void init() {
		// PauseUI is the overlay that draw shows over the room view while paused.
		pauseUI = new PauseUI();
	}

	@Override
	public void proc(long tick) {
		if (bReleasePic)
			return;
		// Logic runs only when resources have not been released.
		logic(tick);
	}

	@Override
	public boolean keyRelease(int keyCode) {
		if (bReleasePic)
			return false;
		switch (gameState) {
		case state_game:
			// Key releases are forwarded only to a custom pause menu or the room view. All other
			// cases return false.
			if (otherState == 1 && pauseMenu != null)
				return pauseMenu.keyRelease(keyCode);
			break;
		case state_createroom:
			if (gv != null)
				return gv.keyRelease(keyCode);
			break;
		}
		return false;
	}

	// 游戏重新开始
	public void gameRestart() {
		// Single-player rebuilds its views through initHead. Networked play keeps its views and
		// only resets shared state, because the room and session stay alive.
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			jewelType = 5;

			Fstatic.BG_SOUND_NAME = "bgsound1.mp3";
			initHead();
		} else {
			jewelType = 6;

			Fstatic.BG_SOUND_NAME = "bgsound2.mp3";
			if (combofFrame != null)
				combofFrame.setFinish(true);
			otherState = 0;
		}

		// Shared round values go back to their start. The three intro frames rewind to their first
		// frame at the 400 they were built with.
		gameKeeptime = 0;
		maxCombo = 0;
		if (oneFrame != null) {
			oneFrame.setFinish(false);
			oneFrame.setFPS(400);
		}
		if (twoFrame != null) {
			twoFrame.setFinish(false);
			twoFrame.setFPS(400);
		}
		if (threeFrame != null) {
			threeFrame.setFinish(false);
			threeFrame.setFPS(400);
		}

		bUseLarge = false;
		circleTime = Fstatic.CIRCLE_TIME;

		// lvFrame exists only in single-player, so this reset is limited to that mode.
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
			playerPlace = -1;
			Fstatic.lvFrame.setFinish(false);
		}

		// Clearing the flag lets a later server-closed event show its dialog again.
		isServersError = false;

	}

	/**
	 * Signal-side bus object registered at /gemalljoynsignal. Its registration result drives the
	 * chain in AbnormalEventHandler.
	 */
	GemRalleraObject mGemRalleraObject = null;
	/**
	 * Signal interface obtained from the SignalEmitter once the signal handler is registered.
	 * Game-over calls go through it.
	 */
	GemRalleraInterface mGemRalleraInterface = null;
	GemRalleraSingalHandler mGemRalleraSingalHandler = null;
	/**
	 * Either this device's own method object (host) or a proxy to the host's (client). initHead
	 * and the method-call handler call it.
	 */
	GemRalleraMethodInterface mGemRalleraMethodInterface = null;
	GemRalleraMethodObject mGemRalleraMethodObject = null;
	/**
	 * Static so that other classes can reach it. It runs on handlerThread alongside recvHandler.
	 */
	public static AbnormalEventHandler abnormalHandler = null;
	/**
	 * Set once per round by the first game-over signal. The result screen and opponent routing
	 * depend on it.
	 */
	boolean isRalleraGameOver = false;
	/**
	 * Private copy of the game-over results, taken from the signal payload and read by
	 * SetGameOver.
	 */
	UserInfo[] alluserinfos = null;
	/**
	 * handlerThread carries bus events and the init timeout. scoreThread carries method calls, so
	 * a slow bus call does not hold up either the UI or incoming events.
	 */
	HandlerThread handlerThread = null;// 创建主服务线程
	HandlerThread scoreThread = null;// 分数收集服务线程
	public GameView gv = null;

	public void InitRallera() {
		playerViewIndex = 0;
		// Each thread is started only once. A later round reuses the running loopers, and
		// releaseRes quits them.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("gamemain_thread");
			handlerThread.start();
		}

		if (scoreThread == null) {
			scoreThread = new HandlerThread("gamemainscore_thread");
			scoreThread.start();
		}

		// Both event handlers share handlerThread's looper, so their events run one at a time, in
		// order.
		recvHandler = new RecvHandler(handlerThread.getLooper());
		abnormalHandler = new AbnormalEventHandler(handlerThread.getLooper());
		mMethodCallHandler = new Handler(scoreThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Reports init-finish for this player to the method object. The outcome goes to
				// abnormalHandler, which shows regFinishError when arg1 is -1.
				case GameMain.METHOD_CALL_INIT_FINISH:
					if (mGemRalleraMethodInterface != null) {
						int nid = ((RalleRaApplication) Main.gameMIDlet
								.getApplication()).getKeepalive().getMyUserId();
						try {
							mGemRalleraMethodInterface.finishInit(nid);
							if (abnormalHandler != null)
								abnormalHandler
										.sendMessage(mMethodCallHandler
												.obtainMessage(
														GameMain.METHOD_CALL_INIT_FINISH,
														0, 0));
						} catch (BusException e) {
							e.printStackTrace();
							if (abnormalHandler != null)
								abnormalHandler
										.sendMessage(mMethodCallHandler
												.obtainMessage(
														GameMain.METHOD_CALL_INIT_FINISH,
														-1, 0));
						}
					}
					break;
				// Forwards one user's score, with arg1 as the value and obj as the UserInfo, to
				// the method object. The null checks cover the case where unregInterface has
				// already cleared mMethodCallHandler.
				case GameMain.METHOD_CALL_SCORE_CHANGE:
					if (mGemRalleraMethodInterface != null) {
						try {
							mGemRalleraMethodInterface.receiveUserGameScore(
									msg.arg1, (UserInfo) msg.obj);
							if (abnormalHandler != null && mMethodCallHandler != null)
								abnormalHandler
										.sendMessage(mMethodCallHandler
												.obtainMessage(
														GameMain.METHOD_CALL_SCORE_CHANGE,
														0, 0));
						} catch (BusException e) {
							e.printStackTrace();
							if (abnormalHandler != null && mMethodCallHandler != null)
								abnormalHandler
										.sendMessage(mMethodCallHandler
												.obtainMessage(
														GameMain.METHOD_CALL_SCORE_CHANGE,
														-1, 0));
						}
					}
					break;
				// The game-over payload is a UserInfo array in msg.obj. A null payload, or a screen
				// or interface already gone, sends nothing.
				case GameMain.METHOD_CALL_GAME_OVER:
					if (msg.obj != null && gm != null && gm.mGemRalleraInterface != null) {
						try {
							gm.mGemRalleraInterface
									.sendGameOver((UserInfo[]) msg.obj);
						} catch (BusException e) {
							e.printStackTrace();
						}
					}
					break;

				}
			}
		};
		// The method object exists only if InitRalleraMethod succeeded before this call, so this
		// device receives its method events only in that case.
		if (mGemRalleraMethodObject != null) {
			mGemRalleraMethodObject.addHandler(recvHandler);
		}

		((RalleRaApplication) Main.gameMIDlet.getApplication()).getKeepalive()
				.addHandler(abnormalHandler);
		// The registration result arrives as an ACTION_REG_OBJ event. abnormalHandler, added just
		// above, handles it and goes on to register the signal handler.
		mGemRalleraObject = new GemRalleraObject();
		((RalleRaApplication) Main.gameMIDlet.getApplication())
				.getKeepalive().regBusObject(mGemRalleraObject,
						"/gemalljoynsignal");
	}

	/**
	 * Creates a fresh method object for each call and registers it at game_rallera_busobject_path.
	 * It becomes the method interface only if registration succeeds; otherwise the previous
	 * interface remains and false is returned.
	 */
	public boolean InitRalleraMethod() {
		boolean bresult = false;
		KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
				.getApplication()).getKeepalive();
		mGemRalleraMethodObject = new GemRalleraMethodObject();
		if (mKeepalive.getAjnBus().regBusObject(mGemRalleraMethodObject,
				Fstatic.game_rallera_busobject_path)) {
			mGemRalleraMethodInterface = mGemRalleraMethodObject;
			bresult = true;
		}
		return bresult;
	}

	public int GetHostId() {
		int nhostid = 0;
		KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
				.getApplication()).getKeepalive();
		// Returns the ID of the first user flagged as server. If the set is null or has no server,
		// 0 is returned.
		HashSet<KeepaliveUserInfo> mcientid = mKeepalive.getUserInfos();
		if (mcientid != null) {
			Iterator<KeepaliveUserInfo> iterator = mcientid.iterator();
			while (iterator.hasNext()) {
				KeepaliveUserInfo info = iterator.next();
				if (info != null) {

					if (info.isServer) {
						nhostid = info.id;
						break;
					}

				}
			}

		}
		return nhostid;
	}

	public void GetHostMethodInterface() {

		KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
				.getApplication()).getKeepalive();

		// A client reaches the host's method object through a proxy for the current session. The
		// host instead reads the user count from its own local object.
		if (GetHostId() != mKeepalive.getMyUserId()) {
			int sid = ((RalleRaApplication) Main.gameMIDlet.getApplication())
					.getKeepalive().getSessionId();

			// A session ID of 0 means no session is joined. The interface and head_MaxNum then
			// stay as they were.
			if (sid != 0) {
				Class<?>[] testInterface = { GemRalleraMethodInterface.class };
				ProxyBusObject mProxyServerObj = mKeepalive.getAjnBus()
						.getBusAttachment().getProxyBusObject(
								mKeepalive.getServerName(),
								Fstatic.game_rallera_busobject_path, sid,
								testInterface);
				if (mProxyServerObj != null) {
					mGemRalleraMethodInterface = mProxyServerObj
							.getInterface(GemRalleraMethodInterface.class);
					try {
						// A failed count leaves head_MaxNum at its earlier value. initHead
						// corrects it later from the in-game user list.
						head_MaxNum = mGemRalleraMethodInterface.getUserCount();
					} catch (BusException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			if (mGemRalleraMethodObject != null) {
				try {
					head_MaxNum = mGemRalleraMethodObject.getUserCount();
				} catch (BusException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void SetAllUserId() {
		if (mGemRalleraMethodObject != null) {
			KeepaliveLogic mKeepalive = ((RalleRaApplication) Main.gameMIDlet
					.getApplication()).getKeepalive();
			if (GetHostId() == mKeepalive.getMyUserId()) {
				HashSet<KeepaliveUserInfo> mcientid = mKeepalive.getUserInfos();
				if (mcientid != null) {
					// Only the host pushes the user table, with arrays sized to the user set. For
					// users {5, 7, 9}, setusercount receives 3 with matching ID and position
					// arrays, in the set's iteration order.
					int[] nid = new int[mcientid.size()];
					int[] nposition = new int[mcientid.size()];
					int Index = 0;
					Iterator<KeepaliveUserInfo> iterator = mcientid.iterator();
					while (iterator.hasNext()) {
						KeepaliveUserInfo info = iterator.next();
						if (info != null) {
							nid[Index] = info.id;
							nposition[Index] = info.position;
							Index++;
						}
					}

					mGemRalleraMethodObject
							.setusercount(nid.length, nid, nposition);
					nid = null;
					nposition = null;
				}
			}
		}
	}

	public void SetGameOver() {

		// An earlier result screen is freed before the new one is built from alluserinfos. Call
		// this only after RecvHandler has copied the results.
		if (ralleraOver != null) {
			ralleraOver.free();
			ralleraOver = null;
		}
		ralleraOver = new ralleraGamerRank(alluserinfos);
		// All sound stops, and the result music plays once if music is on (loop false).
		Main.gameMIDlet.soundMgr.stopSoundAll();
		if (Main.gameMIDlet.isSound) {
			Main.gameMIDlet.soundMgr.playSound("boxscorebg.mp3", false);
		}

	}

	public void releaseAlluserinfo() {
		if (alluserinfos != null) {
			for (int i = 0; i < alluserinfos.length; i++) {
				alluserinfos[i] = null;
			}
			alluserinfos = null;
		}
	}

	/**
	 * With bneedUnreg false, references are only dropped. With true, the handlers, the signal
	 * object and the signal handler are also removed from the keepalive. The method object stays
	 * until unregMethodObject, which lets the players stay in the room and play again.
	 */
	public void unregInterface(boolean bneedUnreg) {
		if (abnormalHandler != null) {
			if (bneedUnreg) {
				((RalleRaApplication) Main.gameMIDlet
						.getApplication()).getKeepalive().deleteHandler(
						abnormalHandler);
			}
			abnormalHandler = null;
		}

		if (recvHandler != null) {
			if (bneedUnreg) {
				((RalleRaApplication) Main.gameMIDlet
						.getApplication()).getKeepalive().deleteHandler(
						recvHandler);
			}
			recvHandler = null;
		}

		// Clearing this stops new score and init calls from being posted. Calls already queued on
		// scoreThread still run, and their null checks guard them.
		mMethodCallHandler = null;

		if (mGemRalleraObject != null) {
			if (bneedUnreg) {
				((RalleRaApplication) Main.gameMIDlet
						.getApplication()).getKeepalive()
						.unregBusObject(mGemRalleraObject);
			}
			mGemRalleraObject = null;
		}

		if (mGemRalleraSingalHandler != null) {
			if (bneedUnreg) {
				((RalleRaApplication) Main.gameMIDlet
						.getApplication()).getKeepalive()
						.unregSignalHandler(mGemRalleraSingalHandler);
			}
			mGemRalleraSingalHandler = null;
		}

		mGemRalleraInterface = null;
	}

	public void unregMethodObject() {
		if (mGemRalleraMethodObject != null) {
			((RalleRaApplication) Main.gameMIDlet
					.getApplication()).getKeepalive().unregBusObject(
					mGemRalleraMethodObject);
			mGemRalleraMethodObject = null;
		}
	}

	/**
	 * Unlike the other exit dialogs, this one keeps every bus registration. It clears the result
	 * screen, restarts the round values and returns to the room view.
	 */
	public void ExitToRoomListofServerError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Network error. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						if (ralleraOver != null) {
							isRalleraGameOver = false;
							ralleraOver.free();
							ralleraOver = null;
						}
						otherState = 0;
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						gameRestart();
						changeState(state_createroom);
						resetReadyRoomSound();
					}
				});

		builder.create().show();
	}

	public void ExitToRoomListInGame() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Other players get disconnected or quit, game cannot be continued. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						if (ralleraOver != null) {
							isRalleraGameOver = false;
							ralleraOver.free();
							ralleraOver = null;
						}
						otherState = 0;
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2); 
						gameRestart();
						changeState(state_createroom);
						// The other players are gone, so everything is torn down, the method
						// object included, before leaving to the room list.
						unregInterface(true);	
						unregMethodObject();
						GameView.exitToRoomList();				
						resetReadyRoomSound();
					}
				});

		builder.create().show();
    
    }
	
	public void ExitToRoomListofMeLost() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Network error! You are disconnected. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						if (ralleraOver != null) {
							isRalleraGameOver = false;
							ralleraOver.free();
							ralleraOver = null;
						}
						otherState = 0;
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						gameRestart();
						// isServersError is read after gameRestart has run.
						if (isServersError)
							changeState(state_createroom);    						
						else {
							unregMethodObject();							
							changeState(state_createroom);
							GameView.exitToRoomList();
						}
						resetReadyRoomSound();
					}
				});

		builder.create().show();
	}

	
	/**
	 * Switches the background track back to the menu music. The track restarts only when music is
	 * enabled.
	 */
	public void resetReadyRoomSound(){
		Fstatic.BG_SOUND_NAME = "menu.mp3";
		if (Main.gameMIDlet.isSound) {
			Main.gameMIDlet.soundMgr.stopSoundAll();
			Main.gameMIDlet.soundMgr.playSound(
					Fstatic.BG_SOUND_NAME, true);
		}

	}
	
	public void regObjectFail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Failed to reset. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						// Bus object registration failed, so the handlers are removed from the
						// keepalive and the signal object reference is dropped without
						// unregBusObject.
						unregMethodObject();						
						if (abnormalHandler != null){
							((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().deleteHandler(
									abnormalHandler);
							abnormalHandler = null;
						}

						if (recvHandler != null){
							((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().deleteHandler(
									recvHandler);
							recvHandler = null;
						}
						mMethodCallHandler = null;				
						mGemRalleraObject = null;						
						changeState(state_createroom);
						GameView.exitToRoomList();
						resetReadyRoomSound();
					}
				});

		builder.create().show();
	}

	public void regSignalHandlerFail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Failed to reset. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						unregMethodObject();
						if (abnormalHandler != null){
							((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().deleteHandler(
									abnormalHandler);
							abnormalHandler = null;
						}
						
						if (recvHandler != null){
							((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().deleteHandler(
									recvHandler);
							recvHandler = null;
						}
						mMethodCallHandler = null;
						((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().unregBusObject(
									mGemRalleraObject);						
						// Here the signal object did register, so it is unregistered above before
						// its reference is dropped.
						mGemRalleraObject = null;
						mGemRalleraSingalHandler = null;
						changeState(state_createroom);
						GameView.exitToRoomList();
						resetReadyRoomSound();
					}
				});

		builder.create().show();
	}

	// 房间状态切换需要的变量
	public boolean isPause = false;
	private PauseUI pauseUI = null;
	/**
	 * Index of the local view in gamerView. Both modes place the local player at 0.
	 */
	public int playerViewIndex = 0;
	public GamerView[] gamerView = null;
	/**
	 * Sized like gamerView in initHead. This class never writes into it.
	 */
	public int[] queryGamer = null;
	public int playerViewX = 0, playerViewY = 0, otherGamerViewX = 0,otherGamerViewY = 0;

	/**
	 * Static so that classes outside this one can post to them. unregInterface and the failure
	 * dialogs set them to null.
	 */
	public static RecvHandler recvHandler = null;
	public static Handler mMethodCallHandler = null;

	@Override
	public void onPause() {
		// During running play this opens the pause state, unless a result screen is showing. In
		// state_game with otherState already non-zero, it does nothing.
		if (gameState == state_game && otherState == 0) {
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL
					&& (rankList != null || settle != null)) {
				return;
			} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL
					&& (ralleraOver != null || isRalleraGameOver)) {
				return;
			} else {
				changeOtherState(1);
				if (Main.gameMIDlet.heartsound
						&& Main.gameMIDlet.isSoundEffect)
					Main.gameMIDlet.soundPool
							.StopSound(heartStreamID);
				if (Main.gameMIDlet.isSound)
					Main.gameMIDlet.soundMgr
							.stopSound(Fstatic.BG_SOUND_NAME);
				return;
			}
		} else {
			// Outside state_game only the flag is set. The room view and loader check it.
			if (gameState != state_game)
				isPause = true;
			return;
		}
	}

	@Override
	public void onResume() {
		// A pause outside state_game resumes music here. A pause in state_game is not undone, so
		// the player must pick continue in the menu.
		if (isPause) {
			isPause = false;
			if (Main.gameMIDlet.isSound)
				Main.gameMIDlet.soundMgr.playSound(
						Fstatic.BG_SOUND_NAME, true);
		} else {
			if (otherState == 10) {
				if (Main.gameMIDlet.heartsound
						&& Main.gameMIDlet.isSoundEffect) {
					// the loop that went on behind the dialog stops before a new one starts
					Main.gameMIDlet.soundPool.StopSound(heartStreamID);
					heartStreamID = Main.gameMIDlet.soundPool.PlaySound(heartSoundID, -1);
				}
				if (Main.gameMIDlet.isSound)
					Main.gameMIDlet.soundMgr.playSound(
							Fstatic.BG_SOUND_NAME, true);
				return;
			}
		}
	}

	/**
	 * The host's finishInit failed, so both the method object and the signal registrations are
	 * removed before returning to the room list.
	 */
	public void regFinishError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Failed to reset. Back to the room list.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						unregMethodObject();
						unregInterface(true);
						changeState(state_createroom);
						GameView.exitToRoomList();
						resetReadyRoomSound();
					}
				});

		builder.create().show();
	}

	/**
	 * Frames are freed before the image arrays they wrap are disposed. Several loops dispose
	 * without null checks, which relies on loadPic having filled every slot of the arrays it
	 * created.
	 */
	private void releaseAni() {
		// ///////祝贺滚动部分
		if (Fstatic.ImageBlink != null) {
			Fstatic.ImageBlink.dispose();
			Fstatic.ImageBlink = null;
		}

		if (Fstatic.boxScoreLightImage != null) {
			Fstatic.boxScoreLightImage.dispose();
			Fstatic.boxScoreLightImage = null;
		}

		// /////等级奖励部分
		if (Fstatic.backFrame != null) {
			Fstatic.backFrame.free();
			Fstatic.backFrame = null;
		}
		if(Fstatic.lvFrame != null){
			Fstatic.lvFrame.free();
			Fstatic.lvFrame = null;
		}

		if (Fstatic.lvImages != null) {
			for (int i = 0; i < Fstatic.lvImages.length; i++) {
				if (Fstatic.lvImages[i] != null) {
					Fstatic.lvImages[i].dispose();
					Fstatic.lvImages[i] = null;
				}
			}
			Fstatic.lvImages = null;
		}

		if (Fstatic.ldFrameImages != null) {
			for (int i = 0; i < Fstatic.ldFrameImages.length; i++) {
				if (Fstatic.ldFrameImages[i] != null) {
					Fstatic.ldFrameImages[i].dispose();
					Fstatic.ldFrameImages[i] = null;
				}
			}
			Fstatic.ldFrameImages = null;
		}

		if (Fstatic.ldFrame != null) {
			Fstatic.ldFrame.free();
			Fstatic.ldFrame = null;
		}

		if (tFrame != null)
		{
			tFrame.free();
			tFrame = null;
		}
		if (oneFrame != null) {
			oneFrame.free();
			oneFrame = null;
		}
		if (twoFrame != null) {
			twoFrame.free();
			twoFrame = null;
		}
		if (threeFrame != null) {
			threeFrame.free();
			threeFrame = null;
		}

		if (combofFrame != null) {
			combofFrame.free();
			combofFrame = null;
		}

		// zd and fiveBomb are filled in step 0 for every slot, so these unchecked loops need that
		// step to have finished.
		if (Fstatic.zd != null) {
			for (int i = 0; i < Fstatic.zd.length; i++) {
				Fstatic.zd[i].dispose();
				Fstatic.zd[i] = null;
			}
			Fstatic.zd = null;
		}
		if (Fstatic.fiveBomb != null) {
			for (int i = 0; i < Fstatic.fiveBomb.length; i++) {
				Fstatic.fiveBomb[i].dispose();
				Fstatic.fiveBomb[i] = null;
			}
			Fstatic.fiveBomb = null;
		}

		// 宝石动画,消除动画
		if (Fstatic.jewel != null) {
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < Fstatic.JEWEL_FRAMEGEM_COUNT; j++) {
					if (Fstatic.jewel[i][j] != null) {
						Fstatic.jewel[i][j].dispose();
						Fstatic.jewel[i][j] = null;
					}
				}
			}
			Fstatic.jewel = null;
		}

		if (Fstatic.disappear != null) {
			Fstatic.disappear.dispose();
			Fstatic.disappear = null;
		}


		if (Fstatic.gembackImage_green != null) {
			for (int i = 0; i < Fstatic.gembackImage_green.length; i++) {
				Fstatic.gembackImage_green[i].dispose();
				Fstatic.gembackImage_green[i] = null;
			}
			Fstatic.gembackImage_green = null;
		}
		if (Fstatic.gembackImage_blue != null) {
			for (int i = 0; i < Fstatic.gembackImage_blue.length; i++) {
				Fstatic.gembackImage_blue[i].dispose();
				Fstatic.gembackImage_blue[i] = null;
			}
			Fstatic.gembackImage_blue = null;
		}
		if (Fstatic.gembackImage_red != null) {
			for (int i = 0; i < Fstatic.gembackImage_red.length; i++) {
				Fstatic.gembackImage_red[i].dispose();
				Fstatic.gembackImage_red[i] = null;
			}
			Fstatic.gembackImage_red = null;
		}
		if (Fstatic.gembackImage_white != null) {
			for (int i = 0; i < Fstatic.gembackImage_white.length; i++) {
				Fstatic.gembackImage_white[i].dispose();
				Fstatic.gembackImage_white[i] = null;
			}
			Fstatic.gembackImage_white = null;
		}

		if (Fstatic.disappear_star != null) {
			Fstatic.disappear_star.dispose();
			Fstatic.disappear_star = null;
		}

		if (Fstatic.game_combo != null) {
			for (int i = 0; i < Fstatic.game_combo.length; i++) {
				Fstatic.game_combo[i].dispose();
				Fstatic.game_combo[i] = null;
			}
			Fstatic.game_combo = null;
		}

		if (Fstatic.index != null) {
			Fstatic.index.dispose();
			Fstatic.index = null;
		}

		if (Fstatic.oneImage != null) {
			for (int i = 0; i < Fstatic.oneImage.length; i++) {
				Fstatic.oneImage[i].dispose();
				Fstatic.oneImage[i] = null;
			}
			Fstatic.oneImage = null;
		}

		if (Fstatic.twoImage != null) {
			Fstatic.twoImage.dispose();
			Fstatic.twoImage = null;
		}

		if (Fstatic.threeImage != null) {
			Fstatic.threeImage.dispose();
			Fstatic.threeImage = null;
		}

		if (Fstatic.zhuzibackFrame != null) {
			Fstatic.zhuzibackFrame.free();
			Fstatic.zhuzibackFrame = null;
		}

		if (Fstatic.energyFillImage != null) {
			for (int i = 0; i < Fstatic.energyFillImage.length; i++) {
				Fstatic.energyFillImage[i].dispose();
				Fstatic.energyFillImage[i] = null;
			}
			Fstatic.energyFillImage = null;
		}
		if (Fstatic.energyUseImage != null) {
			Fstatic.energyUseImage.dispose();
			Fstatic.energyUseImage = null;
		}
		
		if (Fstatic.energyFireballImage != null) {
			for (int i = 0; i < Fstatic.energyFireballImage.length; i++) {
				Fstatic.energyFireballImage[i].dispose();
				Fstatic.energyFireballImage[i] = null;
			}
			Fstatic.energyFireballImage = null;
		}
		
		if (Fstatic.energyFireballImage1 != null) {
			Fstatic.energyFireballImage1.dispose();
			Fstatic.energyFireballImage1 = null;
		}


		if (Fstatic.initspegemBomb != null) {
			Fstatic.initspegemBomb.dispose();
			Fstatic.initspegemBomb = null;
		}

		if (Fstatic.initspegemLight != null) {
			Fstatic.initspegemLight.dispose();
			Fstatic.initspegemLight = null;
		}
		
		if (Fstatic.levelbarfullImage != null) {
			Fstatic.levelbarfullImage.dispose();
			Fstatic.levelbarfullImage = null;
		}
		
		if (Fstatic.levelupImage != null) {
			Fstatic.levelupImage.dispose();
			Fstatic.levelupImage = null;
		}
		

	}

	/**
	 * Disposes the static HUD, menu and result images and sets them to null, so the next
	 * GameMain's loadPic loads them again.
	 */
	private void releasePic() {
		if (Fstatic.zhuzi2Image != null) {
			Fstatic.zhuzi2Image.dispose();
			Fstatic.zhuzi2Image = null;
		}
		if (img_rectImage != null) {
			img_rectImage.dispose();
			img_rectImage = null;
		}
		if(Fstatic.backgroundImage != null)
		{
			Fstatic.backgroundImage.dispose();
			Fstatic.backgroundImage = null;
		}
		if(Fstatic.newrecordImage != null)
		{
			Fstatic.newrecordImage.dispose();
			Fstatic.newrecordImage = null;
		}
		if(Fstatic.newrecord1Image != null)
		{
			Fstatic.newrecord1Image.dispose();
			Fstatic.newrecord1Image = null;
		}
		if(Fstatic.backButtonImage != null)
		{
			Fstatic.backButtonImage.dispose();
			Fstatic.backButtonImage = null;
		}
		if(Fstatic.backButton1Image != null)
		{
			Fstatic.backButton1Image.dispose();
			Fstatic.backButton1Image = null;
		}
		if(Fstatic.rankSelectImage != null)
		{
			Fstatic.rankSelectImage.dispose();
			Fstatic.rankSelectImage = null;
		}
		if(Fstatic.rankWordImage != null)
		{
			Fstatic.rankWordImage.dispose();
			Fstatic.rankWordImage = null;
		}
		if(Fstatic.rankSideImage != null)
		{
			Fstatic.rankSideImage.dispose();
			Fstatic.rankSideImage = null;
		}
		if(Fstatic.rankScoreImage != null)
		{
			Fstatic.rankScoreImage.dispose();
			Fstatic.rankScoreImage = null;
		}
		if(Fstatic.rankScore1Image != null)
		{
			Fstatic.rankScore1Image.dispose();
			Fstatic.rankScore1Image = null;
		}
		if(Fstatic.rankPlaceNumImage != null)
		{
			Fstatic.rankPlaceNumImage.dispose();
			Fstatic.rankPlaceNumImage = null;
		}
		if(Fstatic.boxScoreWordImage != null)
		{
			Fstatic.boxScoreWordImage.dispose();
			Fstatic.boxScoreWordImage = null;
		}
		if(Fstatic.boxScoreItemBgImage != null)
		{
			Fstatic.boxScoreItemBgImage.dispose();
			Fstatic.boxScoreItemBgImage = null;
		}
		if(Fstatic.boxScoreItemsImage != null)
		{
			Fstatic.boxScoreItemsImage.dispose();
			Fstatic.boxScoreItemsImage = null;
		}
		if(Fstatic.boxScoreNumImage != null)
		{
			Fstatic.boxScoreNumImage.dispose();
			Fstatic.boxScoreNumImage = null;
		}
		if(Fstatic.boxScoreDefenWordImage != null)
		{
			Fstatic.boxScoreDefenWordImage.dispose();
			Fstatic.boxScoreDefenWordImage = null;
		}
		if(Fstatic.boxScoreRankButton != null)
		{
			Fstatic.boxScoreRankButton.dispose();
			Fstatic.boxScoreRankButton = null;
		}
		if(Fstatic.boxScoreRankButton1 != null)
		{
			Fstatic.boxScoreRankButton1.dispose();
			Fstatic.boxScoreRankButton1 = null;
		}
		if(Fstatic.boxScoreRestartButton != null)
		{
			Fstatic.boxScoreRestartButton.dispose();
			Fstatic.boxScoreRestartButton = null;
		}
		if(Fstatic.boxScoreRestartButton1 != null)
		{
			Fstatic.boxScoreRestartButton1.dispose();
			Fstatic.boxScoreRestartButton1 = null;
		}
		if(Fstatic.pausebgImage != null)
		{
			Fstatic.pausebgImage.dispose();
			Fstatic.pausebgImage = null;
		}
		if (Fstatic.pauseItems != null) {
			for (int i = 0; i < Fstatic.pauseItems.length; i++) {
				Fstatic.pauseItems[i].dispose();
				Fstatic.pauseItems[i] = null;
				
			}
			Fstatic.pauseItems = null;
		}
		if (Fstatic.pauseItems1 != null) {
			for (int i = 0; i < Fstatic.pauseItems1.length; i++) {
				Fstatic.pauseItems1[i].dispose();
				Fstatic.pauseItems1[i] = null;
				
			}
			Fstatic.pauseItems1 = null;
		}

		if (Fstatic.soundoffImage != null) {
			Fstatic.soundoffImage.dispose();
			Fstatic.soundoffImage = null;
		}
		if (Fstatic.soundoff1Image != null) {
			Fstatic.soundoff1Image.dispose();
			Fstatic.soundoff1Image = null;
		}
		if (Fstatic.soundeffectoffImage != null) {
			Fstatic.soundeffectoffImage.dispose();
			Fstatic.soundeffectoffImage = null;
		}
		if (Fstatic.soundeffectoff1Image != null) {
			Fstatic.soundeffectoff1Image.dispose();
			Fstatic.soundeffectoff1Image = null;
		}

		if (Fstatic.lvwordImage != null) {
			Fstatic.lvwordImage.dispose();
			Fstatic.lvwordImage = null;
		}

		if (Fstatic.lvnumImage != null) {
			Fstatic.lvnumImage.dispose();
			Fstatic.lvnumImage = null;
		}

		if (Fstatic.timenumImage != null) {
			Fstatic.timenumImage.dispose();
			Fstatic.timenumImage = null;
		}

		if (Fstatic.zhuzi_anxiaImage != null) {
			Fstatic.zhuzi_anxiaImage.dispose();
			Fstatic.zhuzi_anxiaImage = null;
		}

		if (Fstatic.comboNumImage != null) {
			Fstatic.comboNumImage.dispose();
			Fstatic.comboNumImage = null;
		}

		if (Fstatic.levelclearImage != null) {
			Fstatic.levelclearImage.dispose();
			Fstatic.levelclearImage = null;
		}

		if (Fstatic.pauseImage != null) {
			Fstatic.pauseImage.dispose();
			Fstatic.pauseImage = null;
		}

		if (Fstatic.props != null) {
			for (int i = 0; i < Fstatic.props.length; i++) {
				if (Fstatic.props[i] != null) {
					Fstatic.props[i].dispose();
					Fstatic.props[i] = null;
				}
			}
			Fstatic.props = null;
		}

		if (Fstatic.addscoreImage != null) {
			Fstatic.addscoreImage.dispose();
			Fstatic.addscoreImage = null;
		}

		if (Fstatic.gamebj != null) {
			Fstatic.gamebj.dispose();
			Fstatic.gamebj = null;
		}

		if (Fstatic.timeRecoverImage != null) {
			Fstatic.timeRecoverImage.dispose();
			Fstatic.timeRecoverImage = null;
		}

		if (Fstatic.ScorebgImage != null) {
			Fstatic.ScorebgImage.dispose();
			Fstatic.ScorebgImage = null;
		}

		if (Fstatic.timeImage != null) {
			Fstatic.timeImage.dispose();
			Fstatic.timeImage = null;
		}

		if (Fstatic.timeImage_kuang != null) {
			Fstatic.timeImage_kuang.dispose();
			Fstatic.timeImage_kuang = null;
		}

		if (Fstatic.zhuziImage != null) {
			Fstatic.zhuziImage.dispose();
			Fstatic.zhuziImage = null;
		}

		if (Fstatic.levelbarImage != null) {
			Fstatic.levelbarImage.dispose();
			Fstatic.levelbarImage = null;
		}

		if (Fstatic.levelbarfillImage != null) {
			Fstatic.levelbarfillImage.dispose();
			Fstatic.levelbarfillImage = null;
		}

		if (Fstatic.levelnumImage != null) {
			Fstatic.levelnumImage.dispose();
			Fstatic.levelnumImage = null;
		}

		if (Fstatic.levelwordImage != null) {
			Fstatic.levelwordImage.dispose();
			Fstatic.levelwordImage = null;
		}

		if (Fstatic.dragonfillImage != null) {
			Fstatic.dragonfillImage.dispose();
			Fstatic.dragonfillImage = null;
		}
		if (Fstatic.timeupImage != null) {
			Fstatic.timeupImage.dispose();
			Fstatic.timeupImage = null;
		}

		if (Fstatic.gainScoreImage != null) {
			Fstatic.gainScoreImage.dispose();
			Fstatic.gainScoreImage = null;
		}

		if (Fstatic.otherplayerBjImage != null) {
			Fstatic.otherplayerBjImage.dispose();
			Fstatic.otherplayerBjImage = null;
		}

		if (Fstatic.alljoynplayer123Image != null) {
			Fstatic.alljoynplayer123Image.dispose();
			Fstatic.alljoynplayer123Image = null;
		}

		if (Fstatic.alljoynamountImage != null) {
			Fstatic.alljoynamountImage.dispose();
			Fstatic.alljoynamountImage = null;
		}

		if (Fstatic.ralleraLightBjImage != null) {
			Fstatic.ralleraLightBjImage.dispose();
			Fstatic.ralleraLightBjImage = null;
		}

		if (Fstatic.ralleraMypercentImage != null) {
			Fstatic.ralleraMypercentImage.dispose();
			Fstatic.ralleraMypercentImage = null;
		}

		if (Fstatic.ralleraMyScoreRateImage != null) {
			Fstatic.ralleraMyScoreRateImage.dispose();
			Fstatic.ralleraMyScoreRateImage = null;
		}

		if (Fstatic.ralleraMy5LevelImage != null) {
			Fstatic.ralleraMy5LevelImage.dispose();
			Fstatic.ralleraMy5LevelImage = null;
		}
		
		if(Fstatic.ralleraDibanImage != null)
		{
			Fstatic.ralleraDibanImage.dispose();
			Fstatic.ralleraDibanImage = null;
		}
		
		if(Fstatic.ralleraWinDibanImage != null)
		{
			Fstatic.ralleraWinDibanImage.dispose();
			Fstatic.ralleraWinDibanImage = null;
		}
		
		if(Fstatic.ralleraFailDibanImage != null)
		{
			Fstatic.ralleraFailDibanImage.dispose();
			Fstatic.ralleraFailDibanImage = null;
		}
		
		if(Fstatic.ralleraJSAmountBlueImage != null)
		{
			Fstatic.ralleraJSAmountBlueImage.dispose();
			Fstatic.ralleraJSAmountBlueImage = null;
		}
		
		if(Fstatic.ralleraJSAmountOrangeImage != null)
		{
			Fstatic.ralleraJSAmountOrangeImage.dispose();
			Fstatic.ralleraJSAmountOrangeImage = null;
		}
		
		if(Fstatic.ralleraJSAmountGrayImage != null)
		{
			Fstatic.ralleraJSAmountGrayImage.dispose();
			Fstatic.ralleraJSAmountGrayImage = null;
		}
		
		
		if(Fstatic.ralleraJSWinImage != null)
		{
			Fstatic.ralleraJSWinImage.dispose();
			Fstatic.ralleraJSWinImage = null;
		}
		
		if(Fstatic.ralleraJSTiao1Image != null)
		{
			Fstatic.ralleraJSTiao1Image.dispose();
			Fstatic.ralleraJSTiao1Image = null;
		}
		
		if(Fstatic.ralleraJSTiao2Image != null)
		{
			Fstatic.ralleraJSTiao2Image.dispose();
			Fstatic.ralleraJSTiao2Image = null;
		}
		
		if(Fstatic.ralleraJSComboNumImage != null)
		{
			Fstatic.ralleraJSComboNumImage.dispose();
			Fstatic.ralleraJSComboNumImage = null;
		}
		
		if(Fstatic.ralleraJSPercentImage != null)
		{
			Fstatic.ralleraJSPercentImage.dispose();
			Fstatic.ralleraJSPercentImage = null;
		}
		if(Fstatic.ralleraContinue1Image != null)
		{
			Fstatic.ralleraContinue1Image.dispose();
			Fstatic.ralleraContinue1Image = null;
		}
		if(Fstatic.ralleraContinue2Image != null)
		{
			Fstatic.ralleraContinue2Image.dispose();
			Fstatic.ralleraContinue2Image = null;
		}
		if(Fstatic.ralleraExit1Image != null)
		{
			Fstatic.ralleraExit1Image.dispose();
			Fstatic.ralleraExit1Image = null;
		}
		
		if (Fstatic.ralleraExit2Image != null) {
			Fstatic.ralleraExit2Image.dispose();
			Fstatic.ralleraExit2Image = null;
		}
		
		if(Fstatic.ralleraYouLoseImage != null)
		{
			Fstatic.ralleraYouLoseImage.dispose();
			Fstatic.ralleraYouLoseImage = null;
		}
		
		if(Fstatic.ralleraYouWinImage != null)
		{
			Fstatic.ralleraYouWinImage.dispose();
			Fstatic.ralleraYouWinImage = null;
		}

	}

	@Override
	public void releaseRes() 
	{
		// Teardown order: UI, images and frames, the RalleRa session (networked only), result
		// screens, splash images, views, sounds, then the worker threads.
		if(pauseUI != null)
		{
			pauseUI.Free();
			pauseUI = null;
		}
		Main.gameMIDlet.heartsound = false;
		// With gm null, a queued GAME_OVER call on scoreThread sends nothing.
		gm = null;
		if(pauseMenu != null){
			pauseMenu.ReleaseRes();
			pauseMenu = null;
		}
	
		releasePic();	
		releaseAni();
		if(pauseMenu != null){
			pauseMenu.ReleaseRes();
			pauseMenu = null;
		}
		if(gv != null)
		{
			// Only networked play created gv, so the RalleRa release happens only in that mode.
			Main.gameMIDlet.releaseRallera();
			gv.releaseRes();
			gv = null;
		}

		if(rankList != null)
		{
			rankList.free();
			rankList = null;
		}
		if(settle != null)
		{
			settle.free();
			settle = null;
		}


		if(ralleraOver != null)
		{
			ralleraOver.free();
			ralleraOver = null;
		}
		
		releaseAlluserinfo();
		
		if (smalllogoImage != null) {
			smalllogoImage.dispose();
			smalllogoImage = null;
		}
		if(Fstatic.bj_big != null)
		{
			Fstatic.bj_big.dispose();
			Fstatic.bj_big= null;
		}
		// Each view releases its own resources before the array is dropped.
		if (gamerView != null) {
			for (int i = 0; i < gamerView.length; i++) {
				if (gamerView[i] != null) {
					gamerView[i].release();
					gamerView[i] = null;
				}
			}
			gamerView = null;
		}
		if(Main.gameMIDlet.soundMgr != null)
		   Main.gameMIDlet.soundMgr.stopSoundAll();
		queryGamer = null;
		releaseSound();
	
		// Quitting a looper drops messages still waiting, including a pending init-timeout
		// runnable on handlerThread.
		if (scoreThread != null) {
			scoreThread.quit();
			scoreThread = null;
		}

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
			
	}

	/**
	 * Unloads each effect by the ID kept from initSoundEffect, then frees the pool and sets it to
	 * null so the next screen builds a new one.
	 */
	public void releaseSound() {

		if (Main.gameMIDlet.soundPool != null) {
			Main.gameMIDlet.soundPool.UnLoadSound(levelupSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(button_releaseSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(bombexplodeSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(combo32SoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(combo42SoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(combo52SoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(combo62SoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(combo72SoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(timeupSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(boxscoreeffectSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(heartSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(levelnumSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(skillSoundID);
			Main.gameMIDlet.soundPool.UnLoadSound(smalllevelSoundID);
			Main.gameMIDlet.soundPool.Free();
			Main.gameMIDlet.soundPool = null;
		}

	}

	// 弹出确认框离开游戏
	public void onLeave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.gameMIDlet);
		builder.setMessage("Are you sure to quit?");
		builder.setTitle("Notice");
		// Back while the dialog is open dismisses it on key down and restores the saved otherState
		// if it is still 10. Both key down and key up are consumed.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						dialog.dismiss();
						if (otherState == 10)
							changeOtherState(oldOtherState);
					}

					return true;
				} else
					return false;
			}
		});
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Single-player goes to the main menu and stops the heartbeat loop.
						// Networked play tears down every registration, returns to the room list
						// and restarts the menu music.
						if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL) {
							Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
							Main.gameMIDlet.soundPool
									.StopSound(heartStreamID);
						} else if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL) {
							otherState = 0;
							gameRestart();
							unregInterface(true);	
							unregMethodObject();
							changeState(state_createroom);	
							GameView.exitToRoomList();
							Fstatic.BG_SOUND_NAME = "menu.mp3";
							if (Main.gameMIDlet.isSound) {
								Main.gameMIDlet.soundMgr.stopSoundAll();
								Main.gameMIDlet.soundMgr.playSound(
										Fstatic.BG_SOUND_NAME, true);
							}
						}
					}
				});

		builder.setNegativeButton("No",
				new android.content.DialogInterface.OnClickListener() {

					// Staying restores the state saved when the dialog opened, usually running (0)
					// or paused (1).
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (otherState == 10)
							changeOtherState(oldOtherState);

					}
				});

		// 显示一个对话框
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Receives game signals on handlerThread: game start, game over, init timeout, and per-player
	 * updates routed to views by user ID.
	 */
	public class RecvHandler extends EventHandler {

		public RecvHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleEvent(Message msg) {
			if (msg.what == GemRalleraSingalHandler.rallera_receive_gamestart) { // 所有玩家初始化完成

				Message msg2 = Message.obtain();
				msg2.what = 1;
				Main.gameMIDlet.hand.sendMessage(msg2);
				// Start cancels the pending init-timeout runnable, which only the host posted. It
				// then enters play and has the local view send its opening board.
				if (mGemRalleraMethodObject != null) {
					Handler mHandler = abnormalHandler.getHandler();
					if (mHandler != null)
						mHandler.removeCallbacks(timerRun);
				}
				changeState(state_game);
				gamerView[0].sendInitBox();
			} else if (msg.what == GemRalleraSingalHandler.rallera_receive_gameover) { // 游戏结束
				// Handled once per round. Later game-over signals are ignored until initHead or an
				// exit dialog clears the flag.
				if (!isRalleraGameOver) {
					releaseAlluserinfo();
					if (ralleraOver != null) {
						ralleraOver.free();
						ralleraOver = null;
					}
					// Copies the needed fields into new UserInfo objects, so the results stay
					// valid after the bus message is recycled.
					UserInfo[] tempuserinfos = (UserInfo[]) msg.obj;
					if (tempuserinfos != null) {
						alluserinfos = new UserInfo[tempuserinfos.length];
						for (int i = 0; i < tempuserinfos.length; i++) {
							alluserinfos[i] = new UserInfo();
							alluserinfos[i].nScore = tempuserinfos[i].nScore;
							alluserinfos[i].nId = tempuserinfos[i].nId;
							alluserinfos[i].isWin = tempuserinfos[i].isWin;
							alluserinfos[i].nMaxCombo = tempuserinfos[i].nMaxCombo;
							alluserinfos[i].nPosition = tempuserinfos[i].nPosition;
						}
					}

					// Final scores are copied into every opponent view still connected, starting
					// at slot 1. The local view in slot 0 keeps its own score.
					for (int i = 1; i < gamerView.length; i++) {
						if (!gamerView[i].isDisconnect) {
							for (int j = 0; j < alluserinfos.length; j++) {
								if (alluserinfos[j].nId == gamerView[i].userID) {
									gamerView[i].gamerScore = alluserinfos[j].nScore;
									break;
								}
							}
						}
					}

					// Setting the flag hides board input and shows the result screen. SetGameOver
					// must still build ralleraOver before it can be drawn.
					isRalleraGameOver = true;
					otherState = 0;
				}

			} else if (msg.what == GemRalleraSingalHandler.rallera_receive_init_timeout) { // 初始化超时
				// A timeout matters only while loading or waiting for the other players. Once play
				// has started it is ignored.
				if (gameState == state_wait_init_finish
						|| gameState == state_loading)
					receiveTimeout();
			} else {
				// Any other signal goes to the view whose userID equals arg1. Signals stop being
				// routed once the round is over.
				if (!isRalleraGameOver) {
					for (int i = 0; i < gamerView.length; i++) {
						if (msg.arg1 == gamerView[i].userID) {
							gamerView[i].handleMessage(msg);
							break;
						}
					}
				}
			}
		}
	}// recvHandler

	/**
	 * Continues the async registration chain and reacts to connection loss. It also receives
	 * method-call results from scoreThread.
	 */
	public class AbnormalEventHandler extends EventHandler {
		public AbnormalEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleEvent(Message m) {
			switch (m.what) {
			case KeepaliveLogic.KeepaliveBusHandler.ACTION_REG_OBJ: { // 注册BusObject结果
				if (m.arg1 == 0) {
					// When the object registered (arg1 0), the signal handler is registered next.
					// Its result returns here as ACTION_REG_SIGNAL_HANDLER.
					mGemRalleraSingalHandler = new GemRalleraSingalHandler();
					((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive()
							.regSignalHandler(mGemRalleraSingalHandler);
				} else
					regObjectFail();
				break;
			}
			case KeepaliveLogic.KeepaliveBusHandler.ACTION_REG_SIGNAL_HANDLER: { // 注册信号处理结果
				if (m.arg1 == 0) {
					int sid = ((RalleRaApplication) Main.gameMIDlet
							.getApplication()).getKeepalive().getSessionId();
					mGemRalleraSingalHandler.addHandler(recvHandler);
					// The emitter is bound to the current session with global broadcast off. Its
					// signals therefore go only to the session members.
					SignalEmitter emitter = new SignalEmitter(mGemRalleraObject, sid,
							SignalEmitter.GlobalBroadcast.Off);

					mGemRalleraInterface = emitter
							.getInterface(GemRalleraInterface.class);
					// Registration is complete, so the next logic call starts loading.
					gameState = state_loading;
				} else
					regSignalHandlerFail();
				break;
			}
			case KeepaliveSignalHandler.NOTIFY_ME_LOSTCONNECTION: { // 自己断线
				if(gameState != state_createroom)
				   ExitToRoomListofMeLost();

				break;
			}
			case KeepaliveSignalHandler.keep_signal_handler_oneLeave:
			case KeepaliveSignalHandler.keep_signal_handler_oneLostConnection: { // 其他玩家断线或退出
				// Marks the matching view disconnected and counts each user only once. With
				// head_MaxNum 3, the second distinct departure reaches 2 and ends the game for
				// everyone left.
				KeepaliveUserInfo uiInfo = (KeepaliveUserInfo) m.obj;
				int ndisid = uiInfo.id;
				if (gameState != state_createroom) {
					for (int i = 0; i < gamerView.length; i++) {
						if (ndisid == gamerView[i].userID) {
							if (!gamerView[i].isDisconnect) {
								gamerView[i].isDisconnect = true;
								disconnectUsers++;
							}
							break;
						}
					}

					if (disconnectUsers == head_MaxNum - 1){
						ExitToRoomListInGame();
					}
				}
				break;
			}
			case KeepaliveSignalHandler.keep_signal_handler_serverClosed: { // 服务器出错
				// The flag makes a repeated server-closed event show only one dialog.
				if (gameState != state_createroom && !isServersError) {
					isServersError = true;
					ExitToRoomListofServerError();
				}

				break;
			}

			// Only the failure case needs handling. A success result needs no action.
			case METHOD_CALL_INIT_FINISH: {
				if (m.arg1 == -1) {
					regFinishError();
				}

				break;
			}
			}

		}
	}

	/**
	 * Number of distinct opponents marked disconnected this round. initHead resets it.
	 */
	int disconnectUsers = 0;
	boolean isSendMyInitInfo = false;
	boolean isServersError = false;

	public boolean bUseLarge = false;

	/**
	 * Reset to CIRCLE_TIME by gameRestart, along with bUseLarge.
	 */
	public int circleTime = Fstatic.CIRCLE_TIME;
	/**
	 * Set to 5 for single-player and 6 for networked play by initGame and gameRestart.
	 */
	public int jewelType = 0;

	public void checkAllUserInit() {
		// A new runnable replaces timerRun on each call. RecvHandler cancels it by that reference
		// when the game starts.
		timerRun = new Runnable() {
			public void run() {
				if (mGemRalleraMethodObject != null)
					mGemRalleraMethodObject.setInitTimeout();
			}
		};

		// Runs on handlerThread after 90000 ms, or 90 seconds, unless the start signal cancels it
		// first. It then tells the method object that initialisation timed out.
		Handler abnormalhandler = abnormalHandler.getHandler();
		if (abnormalhandler != null)
			abnormalhandler.postDelayed(timerRun, 90000);
	}

	public void receiveTimeout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Main.gameMIDlet);
		builder.setMessage("Loading error. Back to the previous page.");
		builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						if (ralleraOver != null) {
							isRalleraGameOver = false;
							ralleraOver.free();
							ralleraOver = null;
						}
						otherState = 0;
						Message msg2 = Message.obtain();
						msg2.what = 1;
						Main.gameMIDlet.hand.sendMessage(msg2);
						gameRestart();
						// Like staying in the room after a game, this drops the signal
						// registrations but keeps the method object. It then marks the player as
						// no longer in game.
						unregInterface(true);	
						((RalleRaApplication) Main.gameMIDlet
								.getApplication()).getKeepalive();    					
						 ((RalleRaApplication) Main.gameMIDlet
								.getApplication()).getKeepalive().alterInGame(
								false);
						changeState(state_createroom);
						Fstatic.BG_SOUND_NAME = "menu.mp3";
						if (Main.gameMIDlet.isSound) {
							Main.gameMIDlet.soundMgr.stopSoundAll();
							Main.gameMIDlet.soundMgr.playSound(
									Fstatic.BG_SOUND_NAME, true);
						}
					}
				});

		builder.create().show();
	}

	/**
	 * The single-player rank for the ranking list, reset to -1 by gameRestart.
	 */
	public int playerPlace = -1;
	/**
	 * While either result screen is non-null, it takes input and freezes the board. rankList takes
	 * precedence over settle.
	 */
	public RankingList rankList = null;
	public BoxScore settle = null;	
	Runnable timerRun = null;

	public void StartRalleraGame() {
		Message msg2 = Message.obtain();
		msg2.what = 0;
		Main.gameMIDlet.hand.sendMessage(msg2);

		// Until the signal chain in AbnormalEventHandler moves to state_loading, draw shows the
		// splash.
		gameState = state_getinterface;

		// This runs before InitRallera so that head_MaxNum and the method interface are ready
		// before loading reaches initHead.
		GetHostMethodInterface();
		InitRallera();	
	}

}
