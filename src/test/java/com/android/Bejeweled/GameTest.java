/*
 * Tests the menu and the single-player game end to end. Each test builds a Device, taps at screen
 * coordinates, runs frames, and checks both Main's public fields and the screens' private fields,
 * read through reflection. menu and singleGame walk the app to a ready menu or a running game.
 * findMove and line search a 7x7 board for a swap that lines up three. end resets the shared
 * static state after every test.
 */
package com.android.Bejeweled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.milerix.android.framework.AssetsSoundManager;
import com.milerix.android.game.GameView;
import com.milerix.android.game.RalleRaApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

/** The jobs of the single-player game and the menu, through Main on the played device. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// the main menu's buttons on the 800x480 screen
	static final int SINGLE_X = 265, LAN_X = 535, MODE_Y = 210, ITEM_Y = 430;
	static final int MUSIC_X = 143, EFFECTS_X = 276, RANK_X = 410, HELP_X = 543, ABOUT_X = 676;
	// the board: 7x7 cells of 62 from (339, 29)
	static final int BOARD_X = 339, BOARD_Y = 29, CELL = 62;

	Device device;

	@After
	public void end() {
		((RalleRaApplication) device.main.getApplication()).clearKeepalive();
		Fstatic.SINGLEUSER_GAME_TOTAL_TIME = 120000L;
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the exact runtime class, not its superclasses; a name
			// that is missing there fails the test with an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	boolean playing(String name) {
		// Stopped sounds are removed from the map, so a sound that was stopped reads as not
		// playing.
		MediaPlayer player = ((Map<String, MediaPlayer>) field(device.main.soundMgr, "m_Players")).get(name);
		return player != null && player.isPlaying();
	}

	/** Starts the game and waits for the main menu to stand still. */
	MainMenu menu() {
		device = new Device();
		return menuReady(device);
	}

	/** Waits for the main menu to stand still, ready for taps. */
	public static MainMenu menuReady(Device device) {
		assertTrue(device.runUntil(MainMenu.class, 8000));
		MainMenu menu = (MainMenu) device.currentState();
		// Waits, for at most 300 frames or about 10 s, until the menu's menustate field reaches 4,
		// then lets another 200 ms pass.
		for (int i = 0; i < 300 && (Integer) field(menu, "menustate") != 4; i++) {
			device.run(Device.FRAME_MS);
		}
		device.run(200);
		return menu;
	}

	String dialogMessage() {
		return String.valueOf(shadowOf((AlertDialog) device.dialog()).getMessage());
	}

	GameMain singleGame() {
		MainMenu menu = menu();
		// Marking the help as seen makes the tap go straight to the game.
		device.main.firstSingleGame = 1;
		device.tap(SINGLE_X, MODE_Y);
		assertTrue(device.runUntil(GameMain.class, 5000));
		GameMain game = (GameMain) device.currentState();
		for (int i = 0; i < 300 && game.gameState != GameMain.state_game; i++) {
			device.run(Device.FRAME_MS);
		}
		// the level's banner, the gems drop in, then 3, 2, 1, go
		for (int i = 0; i < 300 && !game.oneFrame.isFinish(); i++) {
			device.run(Device.FRAME_MS);
		}
		return game;
	}

	@Test
	public void launchShowsTheLogoThenTheMenuWithItsIntroAndMusic() {
		device = new Device();
		assertTrue(device.runUntil(Logo.class, 2000));
		assertTrue(device.runUntil(MainMenu.class, 6000));
		// A menustate of 0 means the intro is just starting, and the first menu has already
		// cleared bFirst.
		assertEquals(0, field(device.currentState(), "menustate"));
		assertFalse(device.main.bFirst);
		device.run(300);
		assertTrue(playing("menu.mp3"));
	}

	@Test
	public void menuButtonsSwitchMusicAndEffects() {
		menu();
		device.tap(MUSIC_X, ITEM_Y);
		device.run(100);
		assertFalse(device.main.isSound);
		assertFalse(playing("menu.mp3"));
		device.tap(MUSIC_X, ITEM_Y);
		device.run(100);
		assertTrue(device.main.isSound);
		assertTrue(playing("menu.mp3"));
		device.tap(EFFECTS_X, ITEM_Y);
		device.run(100);
		assertFalse(device.main.isSoundEffect);
	}

	@Test
	public void rankingListsTheScoresAndResetClearsTheRecords() {
		menu();
		Main main = device.main;
		// Written in the form that writeInts uses, then read back by the ranking screen. After the
		// reset, all four records reload empty.
		main.writeFileData(Fstatic.RANK_FILE_NAME, "500,300,100,0,0,");
		main.firstSingleGame = 1;
		main.SaveFirstData();
		GameView.winTimes = 3;
		main.SaveRalleraInfo();
		main.writeFileData(Fstatic.USERINFO_FILE_NAME, "Ann");
		device.tap(RANK_X, ITEM_Y);
		device.run(800);
		assertNotNull(field(device.currentState(), "ranklist"));
		assertArrayEquals(new int[] {500, 300, 100, 0, 0}, main.rankScore);

		device.tap(70, 440); // reset
		device.run(100);
		assertEquals("Reset game?", dialogMessage());
		assertTrue(device.dialogButton("Yes"));
		main.LoadGameData();
		assertArrayEquals(new int[5], main.rankScore);
		main.LoadFirstData();
		assertEquals(0, main.firstSingleGame);
		main.LoadRalleraInfo();
		assertEquals(0, GameView.winTimes);
		main.LoadUserInfo();
		assertEquals("", GameView.userName);
	}

	@Test
	public void helpAndAboutOpenAndAboutHasTheVersion() {
		MainMenu menu = menu();
		device.tap(HELP_X, ITEM_Y);
		device.run(800);
		HelpAbout help = (HelpAbout) field(menu, "helpAbout");
		assertTrue((Boolean) field(help, "m_bHelp"));
		device.drag(90, 440, 400, 240); // pressed on the left button, let go away from it
		device.run(1200);
		// The same object means the help stayed open, since the release away from the button did
		// not press it.
		assertSame(help, field(menu, "helpAbout"));
		device.tap(730, 440); // back
		device.run(1200);
		assertNull(field(menu, "helpAbout"));
		device.tap(ABOUT_X, ITEM_Y);
		device.run(800);
		assertFalse((Boolean) field(field(menu, "helpAbout"), "m_bHelp"));
		assertEquals("1.0.0", device.main.version1 + "." + device.main.version2 + "." + device.main.version3);
	}

	@Test
	public void quitAsksAndYesEndsTheActivity() {
		menu();
		device.tap(755, 30);
		// The quit button and the back key both open the same question, and No leaves the activity
		// running.
		assertEquals("Are you sure to quit?", dialogMessage());
		device.dialogButton("No");
		assertFalse(device.main.isFinishing());
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Are you sure to quit?", dialogMessage());
		device.dialogButton("Yes");
		assertTrue(device.main.isFinishing());
	}

	@Test
	public void theFirstSingleGameShowsItsHelpOnce() {
		menu();
		// firstSingleGame keeps its loaded value here, so the help appears and the menu stays.
		// Skipping the help starts the game, and the reload shows that 1 was saved.
		device.tap(SINGLE_X, MODE_Y);
		device.run(1500);
		assertTrue(device.currentState() instanceof MainMenu);
		device.tap(730, 437); // skip
		assertTrue(device.runUntil(GameMain.class, 3000));
		device.main.firstSingleGame = 0;
		device.main.LoadFirstData();
		assertEquals(1, device.main.firstSingleGame);
	}

	/** A swap of two neighbours that lines up three, found on the board: x, y, dx, dy. */
	static int[] findMove(GamerView view) {
		// Tries each cell in x then y order, each swapped first with its right neighbour and then
		// with the one below, on a fresh copy of the board. It checks both swapped cells. A result
		// of {2, 3, 1, 0} means swapping (2, 3) with (3, 3); null means no move lines up three.
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
					int x2 = x + d[0], y2 = y + d[1];
					if (x2 > 6 || y2 > 6) {
						continue;
					}
					byte[][] t = new byte[7][7];
					for (int i = 0; i < 7; i++) {
						for (int j = 0; j < 7; j++) {
							t[i][j] = view.box[i][j].type;
						}
					}
					byte swap = t[x][y];
					t[x][y] = t[x2][y2];
					t[x2][y2] = swap;
					if (line(t, x, y) || line(t, x2, y2)) {
						return new int[] {x, y, d[0], d[1]};
					}
				}
			}
		}
		return null;
	}

	static boolean line(byte[][] t, int x, int y) {
		// Counts the run through (x, y) in each direction, the cell itself included: if t[0][y],
		// t[1][y] and t[2][y] are equal, line(t, 1, y) counts h = 3 and gives true.
		int h = 1, v = 1;
		for (int i = x - 1; i >= 0 && t[i][y] == t[x][y]; i--) h++;
		for (int i = x + 1; i < 7 && t[i][y] == t[x][y]; i++) h++;
		for (int j = y - 1; j >= 0 && t[x][j] == t[x][y]; j--) v++;
		for (int j = y + 1; j < 7 && t[x][j] == t[x][y]; j++) v++;
		return h >= 3 || v >= 3;
	}

	@Test
	public void aSwapThatLinesUpThreeScoresAndPauseOpensThePanel() {
		GameMain game = singleGame();
		GamerView view = game.gamerView[0];
		int[] move = findMove(view);
		assertNotNull(move);
		// The centre of cell (x, y). For the move {2, 3, 1, 0} the drag goes from (339 + 124 + 31,
		// 29 + 186 + 31) = (494, 246) to (556, 246).
		int x = BOARD_X + move[0] * CELL + CELL / 2, y = BOARD_Y + move[1] * CELL + CELL / 2;
		device.drag(x, y, x + move[2] * CELL, y + move[3] * CELL);
		for (int i = 0; i < 150 && view.gamerScore == 0; i++) {
			device.run(Device.FRAME_MS);
		}
		assertTrue(view.gamerScore > 0);

		// The menu key opens the pause panel (otherState 1), continue closes it (0), and the pause
		// button on screen opens it again.
		device.key(KeyEvent.KEYCODE_MENU);
		device.run(500);
		assertEquals(1, game.otherState);
		device.tap(400, 100); // continue, the panel's first button
		device.run(1000);
		assertEquals(0, game.otherState);
		device.tap(50, 30); // the pause button
		device.run(500);
		assertEquals(1, game.otherState);
	}

	@Test
	public void theOpeningBoardHasNoLineOfThree() {
		GameMain game = singleGame();
		GamerView view = game.gamerView[0];
		// w is one below the highest jewel type.
		int w = game.jewelType - 1;
		// column by column: three of the second-last type down the third, beside two 1s in its row
		int[] types = {2, 3, 1, 2, 3, 2, 3, 3, 2, 1, 3, 2, 3, 2, w, w, w, 1, 2, 1, 2, 1, 2, 3, 1, 2, 3, 1,
				2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1};
		Random random = Fstatic.random;
		// Only nextInt() is replaced, handing out the 49 values, each less one, in order; more
		// than 49 calls would run past the array.
		Fstatic.random = new Random() {
			int next;

			@Override
			public int nextInt() {
				return types[next++] - 1;
			}
		};
		try {
			view.initBox();
		} finally {
			// Restores the shared random even when initBox throws.
			Fstatic.random = random;
		}
		byte[][] t = new byte[7][7];
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				t[x][y] = view.box[x][y].type;
				// Every cell must stay within the types 1 to jewelType, and no cell may sit in a
				// line of three.
				assertTrue(t[x][y] >= 1 && t[x][y] <= game.jewelType);
			}
		}
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				assertFalse(line(t, x, y));
			}
		}
	}

	@Test
	public void timeUpShowsTheScoreBoxSavesAPlaceAndLeaves() {
		// A 3 s game ends quickly; end() puts the 120 s back.
		Fstatic.SINGLEUSER_GAME_TOTAL_TIME = 3000L;
		GameMain game = singleGame();
		// Any score above the empty ranking takes first place, and the reload from the file shows
		// that it was saved.
		game.gamerView[0].gamerScore = 1234;
		for (int i = 0; i < 300 && game.settle == null; i++) {
			device.run(Device.FRAME_MS);
		}
		assertNotNull(game.settle);
		assertEquals(0, game.playerPlace);
		device.main.LoadGameData();
		assertEquals(1234, device.main.rankScore[0]);

		device.run(2000);
		device.tap(690, 366); // shows every value at once
		device.tap(690, 366); // restart
		device.run(2000);
		assertNull(game.settle);
		assertEquals(0, game.gamerView[0].gamerScore);
		for (int i = 0; i < 300 && game.settle == null; i++) {
			device.run(Device.FRAME_MS);
		}
		device.run(2000);
		device.tap(690, 442);
		device.tap(690, 442); // leave
		assertTrue(device.runUntil(MainMenu.class, 3000));
	}

	@Test
	public void lanNeedsWifiThenOpensTheRoomList() {
		menu();
		device.main.firstRalleraGame = 1;
		// With Wi-Fi off the menu only shows the notice; once Wi-Fi is connected, the same tap
		// opens the LAN room screen in RALLERA_MODEL.
		device.wifi(false);
		device.tap(LAN_X, MODE_Y);
		device.run(300);
		assertTrue(dialogMessage().contains("Wi-Fi"));
		assertTrue(device.currentState() instanceof MainMenu);
		device.dialogButton("OK");

		device.wifi(true);
		device.tap(LAN_X, MODE_Y);
		assertTrue(device.runUntil(GameMain.class, 3000));
		assertEquals(Fstatic.RALLERA_MODEL, device.main.gamemodel);
		assertEquals(GameMain.state_createroom, ((GameMain) device.currentState()).gameState);
	}

	@Test
	public void pausingTheActivityPausesTheScreenAndItsMusic() {
		MainMenu menu = menu();
		assertTrue(playing("menu.mp3"));
		// Pausing the activity pauses the menu and stops its music, and resuming brings both back.
		device.pause();
		assertTrue((Boolean) field(menu, "bPause"));
		assertFalse(playing("menu.mp3"));
		device.resume();
		assertFalse((Boolean) field(menu, "bPause"));
		assertTrue(playing("menu.mp3"));
	}
}
