/*
 * Checks the rules that the game's screens rely on, each against a freshly built Main activity.
 * The rules covered are the ranking's places, the record files read back by a second activity, the
 * random picks and the LAN win and lose counters. A 7x7 board is built from strings to check gem
 * matching and the move hint. In those strings a digit is a gem type and '*' is a wild gem.
 * hintLinesUp replays the hinted swap on a plain copy of the board to confirm that the hint really
 * forms a line.
 */
package com.android.Bejeweled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milerix.android.framework.Image;
import com.milerix.android.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules that the jobs rest on: the ranking's places, the record files, the board's matches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * JUnit makes a new test object for each test, so each test gets its own activity.
	 */
	Main main = Robolectric.buildActivity(Main.class).setup().get();

	@Test
	public void sortScorePutsAScoreInItsPlaceAndLowerOnesMoveDown() {
		main.rankScore = new int[] {500, 300, 100, 0, 0};
		// 400 fits between 500 and 300, so it takes index 1 and the last 0 drops off the end.
		assertEquals(1, main.sortScore(400));
		assertArrayEquals(new int[] {500, 400, 300, 100, 0}, main.rankScore);
		assertEquals(0, main.sortScore(900));
		assertArrayEquals(new int[] {900, 500, 400, 300, 100}, main.rankScore);
		// A score not above the lowest kept entry (100 here) gets -1 and leaves the ranking as it
		// was.
		assertEquals(-1, main.sortScore(100));
		assertEquals(-1, main.sortScore(0));
		assertArrayEquals(new int[] {900, 500, 400, 300, 100}, main.rankScore);
	}

	@Test
	public void theRecordsAreReadBackFromTheirFiles() {
		main.rankScore = new int[] {70, 60, 0, 0, 0};
		// The ranking file holds the scores joined with a trailing comma: "70,60,0,0,0,".
		String text = "";
		for (int score : main.rankScore) {
			text += score + ",";
		}
		main.writeFileData(Fstatic.RANK_FILE_NAME, text);
		main.firstSingleGame = 1;
		main.SaveFirstData();
		main.singleGameTimes = 34;
		main.ralleraGameTimes = 2;
		main.WriteGameTimes();
		GameView.winTimes = 5;
		GameView.loseTimes = 4;
		main.SaveRalleraInfo();
		main.writeFileData(Fstatic.USERINFO_FILE_NAME, "Ann");

		Main again = Robolectric.buildActivity(Main.class).setup().get();
		again.LoadGameData();
		assertArrayEquals(new int[] {70, 60, 0, 0, 0}, again.rankScore);
		again.LoadFirstData();
		assertEquals(1, again.firstSingleGame);
		assertEquals(0, again.firstRalleraGame);
		assertEquals(34, again.singleGameTimes);
		assertEquals(2, again.ralleraGameTimes);
		// The count is zeroed first, so the 5 checked below can only come from the file.
		GameView.winTimes = 0;
		again.LoadRalleraInfo();
		assertEquals(5, GameView.winTimes);
		assertEquals(4, GameView.loseTimes);
		again.LoadUserInfo();
		assertEquals("Ann", GameView.userName);

		// The cleaning is done through the second activity and the check through the first, which
		// shows that both share the same files.
		again.cleanGameTimes();
		again.clearFirstData();
		again.CleanUserInfo();
		main.LoadFirstData();
		main.LoadUserInfo();
		assertEquals(0, main.firstSingleGame);
		assertEquals("", GameView.userName);
	}

	@Test
	public void randomPicksAreDistinctValuesOfTheSource() {
		// Three picks from a three-value source can only be distinct if each value is used exactly
		// once.
		int[] picks = CTools.getRandomNumArray(3, new int[] {10, 20, 30});
		Arrays.sort(picks);
		assertArrayEquals(new int[] {10, 20, 30}, picks);
	}

	@Test
	public void aRankScreenWithoutPlayersIsFreed() {
		Fstatic.ralleraDibanImage = Image.createColorImage(600, 400, 0, 0, 0, 255); // its panel
		try {
			new ralleraGamerRank(null).free();
		} finally {
			Fstatic.ralleraDibanImage = null;
		}
	}

	@Test
	public void theRoomCountsStartAgainAtMinusOneAndGrowByOne() {
		// Passing -1 resets a count to zero and passing 1 adds one. So two wins and one loss give
		// 2 and 1.
		main.setmyalljoynWins(-1);
		main.setmyalljoynLoses(-1);
		main.setmyalljoynWins(1);
		main.setmyalljoynWins(1);
		main.setmyalljoynLoses(1);
		assertEquals(2, main.getmyalljoynWins());
		assertEquals(1, main.getmyalljoynLoses());
		main.setmyalljoynWins(-1);
		assertEquals(0, main.getmyalljoynWins());
	}

	/** A board without a move: each row is the one above shifted by two. */
	static final String[] CALM = {"1234512", "3451234", "5123451", "2345123", "4512345", "1234512", "3451234"};

	/** The calm board with one row changed. */
	static GamerView calmBut(int y, String row) {
		// The board is cloned so the shared CALM rows stay unchanged for other tests.
		String[] rows = CALM.clone();
		rows[y] = row;
		return board(rows);
	}

	/** A board of 7x7 gems given row by row ('*' a wild gem), as a GamerView holds them (box[x][y]). */
	static GamerView board(String... rows) {
		GamerView view = new OtherGamerView(null, 0, 0);
		view.box = new RandPos[7][7];
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 7; x++) {
				view.box[x][y] = new RandPos(false, false);
				char c = rows[y].charAt(x);
				// A wild gem is stored as type 6 with state 4; the plain digits become types 1 to
				// 5.
				view.box[x][y].type = (byte) (c == '*' ? 6 : c - '0');
				view.box[x][y].state = (byte) (c == '*' ? 4 : 0);
			}
		}
		return view;
	}

	@Test
	public void matchesNeedTheSameGemOrAWildOne() {
		GamerView view = board(
				"1234512",
				"1451234",
				"1123451",
				"2*45123",
				"4212*45",
				"1234512",
				"3451234");
		// checkRule compares the gem at (0,0), a '1', with a second cell. (5,0) is also a '1' and
		// (4,4) is wild, so both match. (1,0) is a '2', and x=7 lies off the 7-wide board.
		assertTrue(view.checkRule(0, 0, 5, 0));
		assertFalse(view.checkRule(0, 0, 1, 0));
		assertTrue(view.checkRule(0, 0, 4, 4));
		assertFalse(view.checkRule(0, 0, 7, 0));
		assertTrue(view.isSameType(0, 1, false));   // 1 1 1 down the first column
		assertFalse(view.isSameType(1, 3, false));  // 1 * 2: a wild gem between two others
		assertTrue(view.isSameType(1, 4, false));   // * 2 2: a wild gem beside a pair
		assertFalse(view.isSameType(1, 2, true));   // 1 1 2 across the third row
	}

	/** Moves the hinted gem the way its arrow points (1 up, 2 right, 3 down, 4 left); gives whether a line forms. */
	static boolean hintLinesUp(GamerView view) {
		byte[][] t = new byte[7][7];
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				// Wild gems become 0 in the copy, so that each of the five types can be tried in
				// their place below.
				t[x][y] = view.box[x][y].state == 4 ? 0 : view.box[x][y].type;
			}
		}
		int x = view.flag_X, y = view.flag_Y;
		int x2 = x + (view.flag_Direct == 2 ? 1 : view.flag_Direct == 4 ? -1 : 0);
		int y2 = y + (view.flag_Direct == 3 ? 1 : view.flag_Direct == 1 ? -1 : 0);
		byte swap = t[x][y];
		t[x][y] = t[x2][y2];
		t[x2][y2] = swap;
		// a wild gem (0 here) joins the line of whichever gem stands beside it
		for (byte type = 1; type <= 5; type++) {
			byte[][] u = new byte[7][7];
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 7; j++) {
					u[i][j] = t[i][j] == 0 ? type : t[i][j];
				}
			}
			// A line counts only if it runs through one of the two swapped cells and that cell
			// holds the type being tried.
			if ((u[x2][y2] == type && GameTest.line(u, x2, y2)) || (u[x][y] == type && GameTest.line(u, x, y))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theHintFindsAMoveAndNoneWhereThereIsNone() {
		GamerView none = board(CALM);
		// On the calm board no swap makes a line, so the hint finds nothing and isHaveClear
		// agrees.
		assertNull(GameTest.findMove(none));
		assertFalse(none.isHaveClear());

		// Changing one gem of row 5 makes a move possible. The hint must then point at a swap that
		// really forms a line.
		GamerView column = calmBut(5, "1134512");
		assertTrue(column.isHaveClear());
		assertTrue(hintLinesUp(column));
	}

	@Test
	public void theHintPointsAtTheGemToMoveBesideAWildGemInARow() {
		// A wild gem at x=3 of the top row lets a neighbouring swap form a line, and the hint must
		// find that swap.
		GamerView wild = calmBut(0, "123*532");
		assertTrue(wild.isHaveClear());
		assertTrue(hintLinesUp(wild));
	}
}
