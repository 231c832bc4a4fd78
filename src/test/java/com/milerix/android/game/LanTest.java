/*
 * Drives the game's LAN room screens on a simulated Device by tapping screen points and running
 * frames. Meanwhile one or two KeepaliveLogic instances in the same process host, join or leave
 * rooms as other players. Every test first calls roomList, which sets the device field, resets
 * GameView statics and opens the room list. Assertions then read GameView's statics and the
 * dialogs Robolectric recorded as shown. until polls those conditions between frames, and end
 * exits the other players and clears the application's keepalive after each test.
 */
package com.milerix.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.android.Bejeweled.Device;
import com.android.Bejeweled.GameMain;
import com.android.Bejeweled.GameTest;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The LAN room screens on the played device, with a second player's KeepaliveLogic in this process. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
	/**
	 * Tap point of the first row of the room list, where the single room of each test that enters
	 * a room stands.
	 */
	static final int ROW_X = 550, FIRST_ROW_Y = 190;

	Device device;
	KeepaliveLogic other, third;

	@After
	public void end() {
		if (other != null) {
			other.exit();
		}
		if (third != null) {
			third.exit();
		}
		((RalleRaApplication) device.main.getApplication()).clearKeepalive();
	}

	/**
	 * Checks the condition up to 300 times, running one Device.FRAME_MS frame after each miss,
	 * then checks once more, so it returns false only when the last frame still left it unmet. A
	 * condition with side effects runs again on each check.
	 */
	boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			device.run(Device.FRAME_MS);
		}
		return condition.getAsBoolean();
	}

	/** Launches and opens the LAN room list. */
	void roomList() {
		device = new Device();
		// what an earlier test's run left in GameView's statics
		GameView.gamestate = GameView.STATE_ROOMLIST;
		GameView.room.clear();
		GameTest.menuReady(device);
		device.main.firstRalleraGame = 1;
		device.wifi(true);
		device.tap(535, 210);
		// Waits up to 3000 ms for the GameMain state, then until GameView.rl exists while the
		// state is the room list.
		assertTrue(device.runUntil(GameMain.class, 3000));
		assertTrue(until(() -> GameView.rl != null && GameView.gamestate == GameView.STATE_ROOMLIST));
		device.run(1000);
	}

	/**
	 * For room "locked" with password "pw" this gives prefix + ".locked.d.true", and an empty
	 * password ends in ".d.false", so the name tells only whether a password is set.
	 */
	static String serverName(String room, String password) {
		return GameView.prefix + "." + room + ".d." + (password.length() > 0);
	}

	/** The second player hosts a room, and the room list shows it. */
	void otherHosts(String room, String password, int limit) {
		other = hosting(serverName(room, password), password, limit);
		// Both checks are needed: the room must be in GameView.room and also be drawn as the
		// "Room" + name content. A size of 1 assumes the list was empty before.
		assertTrue(until(() -> GameView.room.size() == 1 && GameView.rl.getContent("Room" + room) != null));
	}

	/** A second player hosting a room of that service name. */
	KeepaliveLogic hosting(String serverName, String password, int limit) {
		// A separate connection in this process with the application as context; the caller keeps
		// it in other or third so that end exits it.
		KeepaliveLogic logic = new KeepaliveLogic(device.main.getApplication());
		logic.connect();
		logic.create(GameView.port, serverName, password, limit, 1, "other");
		return logic;
	}

	/**
	 * Searches every dialog Robolectric recorded as shown in this test, so a notice already
	 * dismissed still counts. String.valueOf turns a missing message into "null", which never
	 * matches a notice text.
	 */
	boolean noticeShown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theRoomListShowsRoomsAsTheyComeAndGo() {
		roomList();
		otherHosts("listed", "", 3);
		assertEquals("listed", GameView.room.elementAt(0).roomName);
		other.close(GameView.port, serverName("listed", ""));
		// Closing must remove both the entry in GameView.room and its row.
		assertTrue(until(() -> GameView.room.isEmpty() && GameView.rl.getContent("Roomlisted") == null));
	}

	@Test
	public void roomsFoundTogetherAreAllListedAndOneNeverListedGoesQuietly() throws Exception {
		roomList();
		String odd = GameView.prefix + ".odd"; // too few fields to be listed
		other = hosting(odd, "", 3);
		device.run(1500);
		// The odd name is found and then lost, and the list must stay empty through both.
		other.close(GameView.port, odd);
		device.run(1500);
		assertTrue(GameView.room.isEmpty());

		// The same connection now hosts a proper room while a third player hosts another, so both
		// are found at nearly the same time.
		other.create(GameView.port, serverName("one", ""), "", 3, 1, "other");
		third = hosting(serverName("two", ""), "", 3);
		Thread.sleep(2000); // both are found while no frame runs
		assertTrue(until(() -> GameView.rl.getContent("Roomone") != null && GameView.rl.getContent("Roomtwo") != null));
		// Exactly two rooms, so the odd name left no entry behind.
		assertEquals(2, GameView.room.size());
	}

	@Test
	public void aRoomWithAPasswordRefusesAWrongOneAndTakesTheRightOne() {
		roomList();
		otherHosts("locked", "pw", 3);
		device.tap(ROW_X, FIRST_ROW_Y);
		// The && holds back device.type until a dialog is shown, and until stops at the first
		// true, so the wrong password is typed once.
		assertTrue(until(() -> device.dialog() != null && device.type("nope")));
		device.dialogButton("OK");
		assertTrue(until(() -> noticeShown("Incorrect password! Please try again.")));
		// The wrong password brings a second prompt, and the right one then reaches the ready
		// state.
		assertTrue(until(() -> device.type("pw")));
		device.dialogButton("OK");
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_READY));
	}

	@Test
	public void aFullRoomSaysItIsOccupied() {
		roomList();
		// With a limit of 1 the host already fills the room, so tapping it must give the notice
		// and leave the list open.
		otherHosts("full", "", 1);
		device.tap(ROW_X, FIRST_ROW_Y);
		assertTrue(until(() -> noticeShown("This room is occupied,failed to enter.")));
		assertEquals(GameView.STATE_ROOMLIST, GameView.gamestate);
	}

	@Test
	public void aNewRoomCannotTakeTheNameOfAListedOne() {
		roomList();
		otherHosts("taken", "", 3);
		device.tap(550, 100); // create room
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_CREATEROOM));
		device.tap(565, 145); // room name
		assertTrue(until(() -> device.type("taken")));
		device.dialogButton("OK");
		device.run(300);
		device.tap(567, 407); // start
		// The name matches the listed room, so starting is refused and the create screen stays.
		assertTrue(until(() -> noticeShown("This room name has been used, please enter other name")));
		assertEquals(GameView.STATE_CREATEROOM, GameView.gamestate);
	}

	@Test
	public void theHostsStartShowsWithTwoPlayersAndAJoinerThatLeavesIsGone() {
		roomList();
		device.tap(550, 100); // create room
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_CREATEROOM));
		device.tap(567, 407); // start
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_READY && GameView.rv != null));
		// Read once here; later checks poll its visible field, which is false while the host is
		// alone.
		ImageButton start = GameView.rv.getContent("startgame");
		device.run(500);
		assertFalse(start.visible);

		other = new KeepaliveLogic(device.main.getApplication());
		other.connect();
		// other joins the device's own room under the name serverName builds from
		// GameView.roomName with no password.
		other.join(serverName(GameView.roomName, ""), GameView.port, 2, "other");
		assertTrue(until(() -> start.visible));
		other.leave(serverName(GameView.roomName, ""));
		// Leaving must hide start again.
		assertTrue(until(() -> !start.visible));
	}

	@Test
	public void aHostThatClosesTheRoomSendsItsJoinersBackToTheRoomList() {
		roomList();
		otherHosts("closing", "", 3);
		device.tap(ROW_X, FIRST_ROW_Y);
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_READY));
		// The host closing the room must bring the joined device back to the room list.
		other.close(GameView.port, serverName("closing", ""));
		assertTrue(until(() -> GameView.gamestate == GameView.STATE_ROOMLIST));
	}
}
