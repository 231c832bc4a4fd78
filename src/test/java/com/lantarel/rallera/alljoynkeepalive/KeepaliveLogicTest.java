/*
 * Checks room handling by running several players' KeepaliveLogic in one process, meeting through
 * the bus. Each Player collects its logic's events on its own handler thread. await polls for an
 * event while advancing the main looper's clock, so the timed checks run. host and joiner create
 * or join rooms named from PREFIX, a name and a password flag. The tests follow the events of
 * finding, joining, password prompts, game start, score updates, leaving, closing and lost
 * check-ins on both sides. exit runs after each test to shut all players down.
 */
package com.lantarel.rallera.alljoynkeepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lantarel.rallera.alljoynbase.EventHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Two players' KeepaliveLogic in one process, meeting through the bus. */
@RunWith(RobolectricTestRunner.class)
public class KeepaliveLogicTest {
	static final short PORT = 413;
	static final String PREFIX = "aone.rallera.gem";

	static class Player {
		/**
		 * Each player has its own logic and event list, so the players' events never mix.
		 */
		final KeepaliveLogic logic = new KeepaliveLogic(RuntimeEnvironment.getApplication());
		final List<Message> events = new ArrayList<Message>();
		final HandlerThread thread = new HandlerThread("player events");

		Player() {
			// The thread must run before getLooper, which gives null for a HandlerThread not yet
			// started.
			thread.start();
			logic.addHandler(new EventHandler(thread.getLooper()) {
				@Override
				public void handleEvent(Message msg) {
					synchronized (events) {
						events.add(Message.obtain(msg));
					}
				}
			});
			logic.connect();
			// Every player waits for connect's event 600 with result 0 before use.
			assertEquals(0, await(600).arg1);
		}

		/** The first event of that kind not taken yet, waiting while the clock moves on. */
		Message await(int what) {
			// Each round moves the main looper 100 ms ahead and sleeps 10 ms. The 1000 rounds
			// allow about 100 s of simulated time before failing.
			for (int i = 0; i < 1000; i++) {
				Message m = take(what);
				if (m != null) {
					return m;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				sleep(10);
			}
			throw new AssertionError("no event " + what);
		}

		Message take(int what) {
			synchronized (events) {
				for (Message m : events) {
					if (m.what == what) {
						events.remove(m);
						return m;
					}
				}
			}
			return null;
		}

		/** Fetches the players again until the list holds that many; earlier answers may still come in. */
		void users(int count) {
			// The test fails after 50 fetches. Each fetch must answer with event 800 and result 0.
			for (int i = 0; logic.getUserInfos().size() != count; i++) {
				assertTrue("players: " + logic.getUserInfos().size(), i < 50);
				logic.refrushUserInfos();
				assertEquals(0, await(800).arg1);
			}
		}

		void exit() {
			// The logic is shut before the thread that receives its events.
			logic.exit();
			thread.quit();
		}
	}

	final List<Player> players = new ArrayList<Player>();

	Player player() {
		Player p = new Player();
		players.add(p);
		return p;
	}

	@After
	public void exit() {
		for (Player p : players) {
			p.exit();
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String room(String name, String password) {
		// For example, room("open", "") gives "aone.rallera.gem.open.d.false", and a non-empty
		// password turns the last part to true.
		return PREFIX + "." + name + ".d." + (password.length() > 0);
	}

	Player host(String name, String password, int limit) {
		Player host = player();
		host.logic.create(PORT, room(name, password), password, limit, 1, "host");
		// The host is usable only after event 610 reports 0.
		assertEquals(0, host.await(610).arg1);
		return host;
	}

	Player joiner(String name, String password) {
		Player joiner = player();
		joiner.logic.join(room(name, password), PORT, 2, "joiner");
		return joiner;
	}

	@Test
	public void aCreatedRoomIsFoundAndLostWhenClosed() {
		Player host = host("found", "", 3);
		Player finder = player();
		finder.logic.startFind(PREFIX);
		// The finder gets event 310 when the room appears and event 320 when it is closed; both
		// carry the room name in a Bundle.
		Message found = finder.await(310);
		assertEquals(room("found", ""), ((Bundle) found.obj).getString("name"));
		host.logic.close(PORT, room("found", ""));
		assertEquals(room("found", ""), ((Bundle) finder.await(320).obj).getString("name"));
	}

	@Test
	public void joiningAnOpenRoomAsksNothingAndListsBoth() {
		Player host = host("open", "", 3);
		Player joiner = joiner("open", "");
		assertEquals(0, joiner.await(630).arg1);
		// An open room never sends the password prompt 840 that a locked room sends.
		assertEquals(null, joiner.take(840));
		assertEquals(2, joiner.logic.getUserInfos().size());
		host.await(2060);
		host.users(2);
		KeepaliveUserInfo me = host.logic.getUserInfo(host.logic.getMyUserId());
		// Only the creating player is marked as the server.
		assertTrue(me.isServer);
		assertEquals("joiner", host.logic.getUserInfo(joiner.logic.getMyUserId()).name);
	}

	@Test
	public void aPasswordRoomTakesTheRightPasswordAndRefusesThreeWrongOnes() {
		host("locked", "secret", 3);
		Player right = joiner("locked", "secret");
		right.await(840);
		right.logic.inputPassword("secret");
		// The right password brings 870, then a join result of 0.
		right.await(870);
		assertEquals(0, right.await(630).arg1);

		Player wrong = joiner("locked", "secret");
		wrong.await(840);
		// Each of the first two wrong guesses brings 850 and a new 840 prompt.
		for (String guess : new String[] {"a", "b"}) {
			wrong.logic.inputPassword(guess);
			wrong.await(850);
			wrong.await(840);
		}
		// The third wrong guess brings 860 and a join result of -1, and 870 never comes.
		wrong.logic.inputPassword("c");
		wrong.await(860);
		assertEquals(-1, wrong.await(630).arg1);
		assertEquals(null, wrong.take(870));

		Player cancel = joiner("locked", "secret");
		cancel.await(840);
		cancel.logic.cancelInputPassword();
		// Cancelling the prompt also ends the join with -1.
		assertEquals(-1, cancel.await(630).arg1);
	}

	@Test
	public void aCreateThatFailsLeavesNothingInTheWayOfTheNext() {
		host("taken", "", 3);
		Player second = player();
		// the name is the host's: its request fails after the local join-in
		second.logic.create(PORT, room("taken", ""), "", 3, 1, "second");
		assertEquals(-1, second.await(610).arg1);
		// a limit of none leaves no place for the host itself: the join-in fails
		second.logic.create(PORT, room("none", ""), "", 0, 1, "second");
		assertEquals(-1, second.await(610).arg1);
		second.logic.create(PORT, room("free", ""), "", 3, 1, "second");
		// After two failed creates, a third with a free name and a limit of 3 succeeds.
		assertEquals(0, second.await(610).arg1);
	}

	@Test
	public void aFullRoomRefusesAJoiner() {
		host("full", "", 1);
		Player joiner = joiner("full", "");
		// A limit of 1 leaves room only for the host, so the joiner gets -2.
		assertEquals(-2, joiner.await(630).arg1);
	}

	@Test
	public void startScoresLeavingAndClosingReachBothSides() {
		Player host = host("play", "", 3);
		Player joiner = joiner("play", "");
		Player other = joiner("play", "");
		assertEquals(0, joiner.await(630).arg1);
		assertEquals(0, other.await(630).arg1);
		// the host starts with the players it has fetched, as its room screen lists them
		host.users(3);

		host.logic.startGame();
		assertNotNull(host.await(2050));
		assertNotNull(joiner.await(2050));

		joiner.logic.setScore(1234);
		joiner.logic.setWonLose(2, 1);
		joiner.logic.alterInGame(true);
		host.logic.setScore(99);
		// Each update is acknowledged with its own event and result 0.
		assertEquals(0, joiner.await(832).arg1);
		assertEquals(0, joiner.await(834).arg1);
		assertEquals(0, joiner.await(820).arg1);
		assertEquals(0, host.await(832).arg1);
		for (Player p : new Player[] {host, joiner}) {
			KeepaliveUserInfo info;
			// Updates reach each side at their own pace, so the loop waits for further refresh
			// events until both scores and the in-game flag show. await fails the test if none
			// comes.
			do {
				p.await(2060);
				p.await(800);
				info = p.logic.getUserInfo(joiner.logic.getMyUserId());
			} while (info.score != 1234 || !info.isInGame || p.logic.getUserInfo(host.logic.getMyUserId()).score != 99);
			assertEquals(2, info.won);
			assertEquals(1, info.lose);
		}

		// Leaving gives 640 to the one who left. The host sees 2020, and its list drops back to
		// two.
		other.logic.leave(room("play", ""));
		assertEquals(0, other.await(640).arg1);
		host.await(2020);
		host.await(2060);
		host.users(2);

		// Closing the room reaches the joiner as 2040 and then 1590.
		host.logic.close(PORT, room("play", ""));
		joiner.await(2040);
		joiner.await(1590);
	}

	@Test
	public void aCheckerStartedAgainAllowsOneFailureAgain() {
		Player lone = player(); // in no room, so every check-in fails
		lone.logic.mChecker.start(1000);
		lone.await(1590);
		// The second start resets the failure allowance. After 1500 ms, past one 1000 ms check, no
		// 1590 has come yet, and it only comes on a later failed check.
		lone.logic.mChecker.start(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		sleep(300);
		assertNull(lone.take(1590));
		lone.await(1590);
	}

	@Test
	public void aJoinerThatStopsCheckingInIsReportedLost() {
		Player host = host("quiet", "", 3);
		Player joiner = joiner("quiet", "");
		assertEquals(0, joiner.await(630).arg1);
		// Stopping the joiner's check-ins makes the host report 1540, carrying the lost joiner's
		// info.
		joiner.logic.mChecker.stop();
		Message lost = host.await(1540);
		assertEquals(joiner.logic.getMyUserId(), ((KeepaliveUserInfo) lost.obj).id);
		host.await(2030);
		// The host's list still has entries after the loss, since the host itself stays in it.
		assertFalse(host.logic.getUserInfos().isEmpty());
	}
}
