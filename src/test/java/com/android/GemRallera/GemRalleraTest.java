/*
 * Checks how the host side of a LAN game judges scores and the start of play. It also checks how
 * the board's signals travel between two buses. Every handler event is copied into a shared list
 * by recorder. take then finds events by kind, running the main looper between tries. host()
 * builds a method object for two players that records the start and timeout signals it sends. The
 * last test links two buses in one process and emits board signals from one side. It checks the
 * info objects that the other side's handler reports.
 */
package com.android.GemRallera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.android.Bejeweled.Fstatic;
import com.android.SendData.GemDropInfo;
import com.android.SendData.GemFitInfo;
import com.android.SendData.GemInitInfo;
import com.android.SendData.GemMoveInfo;
import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynbase.AjnBus;
import com.lantarel.rallera.alljoynbase.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.alljoyn.bus.SignalEmitter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host's rules of a LAN game, and the game's signals between two players over the bus. */
@RunWith(RobolectricTestRunner.class)
public class GemRalleraTest {
	final List<Message> events = new ArrayList<Message>();
	final List<String> signals = new ArrayList<String>();

	final EventHandler recorder = new EventHandler(Looper.getMainLooper()) {
		@Override
		public void handleEvent(Message msg) {
			synchronized (events) {
				// The message is copied because the original may be recycled once handling ends.
				events.add(Message.obtain(msg));
			}
		}
	};

	/** The first event of that kind, waiting a while for it. */
	Message take(int what) {
		return take(what, 200);
	}

	/** No event of that kind came. */
	boolean none(int what) {
		return take(what, 5) == null;
	}

	/**
	 * Each try runs pending main-looper work, searches the list and sleeps 20 ms. So 200 tries
	 * wait about four seconds and 5 tries about 100 ms.
	 */
	Message take(int what, int tries) {
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (events) {
				for (Message m : events) {
					if (m.what == what) {
						// The method returns right after the removal, so the loop never goes on
						// over the changed list.
						events.remove(m);
						return m;
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** The host's method object for players 1 and 2; the signals it sends are noted. */
	GemRalleraMethodObject host() {
		GemRalleraMethodObject host = new GemRalleraMethodObject();
		host.addHandler(recorder);
		host.setInterface(new GemRalleraObject() {
			@Override
			public void sendGameStart() {
				signals.add("start");
			}

			@Override
			public void sendInitTimeout() {
				signals.add("timeout");
			}
		}, null);
		// Two players take part, with ids 1 and 2.
		host.setusercount(2, new int[] {1, 2}, new int[] {0, 1});
		return host;
	}

	static UserInfo score(int id, int score) {
		UserInfo info = new UserInfo();
		info.nId = id;
		info.nScore = score;
		info.nMaxCombo = 3;
		return info;
	}

	@Test
	public void scoresReachTheTableAndTheFirstAtTheMaximumWins() throws Exception {
		GemRalleraMethodObject host = host();
		host.receiveUserGameScore(1, score(1, 500));
		// Player 1's score and best combo land in entry 0 of the table.
		assertEquals(500, host.getInGameUserInfo()[0].nScore);
		assertEquals(3, host.getInGameUserInfo()[0].nMaxCombo);
		assertTrue(none(GemRalleraSingalHandler.rallera_receive_gameover));

		// Reaching ALLJONY_MAX_SCORE ends the game, and the ranking sent with the game-over event
		// marks player 2 as the winner.
		host.receiveUserGameScore(2, score(2, Fstatic.ALLJONY_MAX_SCORE));
		UserInfo[] rank = (UserInfo[]) take(GemRalleraSingalHandler.rallera_receive_gameover).obj;
		assertTrue(rank[1].isWin);
		// Scores that come after the game is over are ignored, so player 1 keeps 500 and does not
		// win.
		host.receiveUserGameScore(1, score(1, Fstatic.ALLJONY_MAX_SCORE + 10));
		assertFalse(host.getInGameUserInfo()[0].isWin);
		assertEquals(500, host.getInGameUserInfo()[0].nScore);
	}

	@Test
	public void theGameStartsOnceAllFinishedInitUnlessTheInitTimedOut() throws Exception {
		GemRalleraMethodObject host = host();
		host.finishInit(1);
		assertTrue(none(GemRalleraSingalHandler.rallera_receive_gamestart));
		host.finishInit(2);
		assertNotNull(take(GemRalleraSingalHandler.rallera_receive_gamestart));
		assertEquals("[start]", signals.toString());
		// A timeout that comes after the start does nothing.
		host.setInitTimeout();
		assertTrue(none(GemRalleraSingalHandler.rallera_receive_init_timeout));

		signals.clear();
		host = host();
		host.finishInit(1);
		// Here the timeout comes before player 2 finishes. It is reported once, and a second
		// timeout or a late finishInit sends no further signal.
		host.setInitTimeout();
		assertNotNull(take(GemRalleraSingalHandler.rallera_receive_init_timeout));
		host.setInitTimeout();
		host.finishInit(2);
		assertEquals("[timeout]", signals.toString());
		assertTrue(none(GemRalleraSingalHandler.rallera_receive_gamestart));
	}

	@Test
	public void aPlayersBoardSignalsReachTheOtherAsTheirInfo() throws Exception {
		AjnBus hostBus = new AjnBus(recorder, RuntimeEnvironment.getApplication());
		AjnBus joinerBus = new AjnBus(recorder, RuntimeEnvironment.getApplication());
		// The room name has the same prefix.name.d.flag form that KeepaliveLogicTest builds.
		String room = "aone.rallera.gem.signals.d.false";
		// The && chain stops at the first step that fails, so the assertion fails without the
		// later steps.
		assertTrue(hostBus.connectBus() && hostBus.bindSession((short) 413) && hostBus.advertiseName(room));
		assertTrue(joinerBus.connectBus() && joinerBus.joinSession(room, (short) 413));
		GemRalleraObject source = new GemRalleraObject();
		assertTrue(hostBus.regBusObject(source, "/gemalljoynsignal"));
		GemRalleraSingalHandler handler = new GemRalleraSingalHandler();
		handler.addHandler(recorder);
		assertTrue(joinerBus.registerSignalHandlers(handler));
		// The emitter sends on the session that the joiner's bus recorded for the room, using the
		// object registered on the host's bus as its source.
		GemRalleraInterface board = new SignalEmitter(source, joinerBus.mJoinedHashMap.get(room), SignalEmitter.GlobalBroadcast.Off)
				.getInterface(GemRalleraInterface.class);

		// Each call becomes one signal, and the handler reports it as an info object of the
		// matching kind.
		board.initBox(1, new byte[] {0, 1}, new byte[] {3, 4});
		board.moveBox(1, new int[] {7, 8}, (byte) 2, (byte) 3, (byte) 4, (byte) 1);
		board.dropBox(1, new int[] {9}, new byte[] {5}, new byte[] {0});
		board.fitBox(1, new byte[] {1, 1, 0});
		GemInitInfo init = (GemInitInfo) take(GemRalleraSingalHandler.rallera_receive_geminit).obj;
		assertEquals(1, init.nId);
		assertArrayEquals(new byte[] {3, 4}, init.aTypeBrick);
		GemMoveInfo move = (GemMoveInfo) take(GemRalleraSingalHandler.rallera_receive_gemmove).obj;
		assertArrayEquals(new int[] {7, 8}, move.aBrick);
		// The third byte of moveBox arrives as nMovPosY and the last as nDirect.
		assertEquals(3, move.nMovPosY);
		assertEquals(1, move.nDirect);
		GemDropInfo drop = (GemDropInfo) take(GemRalleraSingalHandler.rallera_receive_gemdrop).obj;
		assertArrayEquals(new byte[] {5}, drop.aTypeBrick);
		GemFitInfo fit = (GemFitInfo) take(GemRalleraSingalHandler.rallera_receive_gemfit).obj;
		assertArrayEquals(new byte[] {1, 1, 0}, fit.changeState);
		// Both buses are shut so that the next test starts without them.
		hostBus._exit();
		joinerBus._exit();
	}
}
