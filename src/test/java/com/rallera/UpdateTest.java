/*
 * Checks SoftUpdateUtils' version check, hall query and push message against an UpdateServer that
 * each test starts on port 80 from a properties file and stops afterwards. Results come back as
 * MsgInfo codes, while the parsed answers land in SoftUpdateUtils' static VersionInfo fields.
 * PhoneInfo.appId chooses the server's answer: with 176, which is set before each test, an update
 * is needed, and with 177 none is. The push test shortens Fstatic.SINGLEUSER_GAME_TOTAL_TIME,
 * which stop restores to 120000 ms.
 */
package com.rallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.Bejeweled.Device;
import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.GameMain;
import com.android.Bejeweled.GameTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import updates.UpdateServer;

/** The update check, the hall and the push message against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Replaced whenever a test restarts the server, so stop acts on the latest one.
	 */
	UpdateServer server;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = UpdateServer.start(80, "stubs/updates.properties");
		PhoneInfo.appId = 176;
	}

	@After
	public void stop() {
		server.stop();
		Fstatic.SINGLEUSER_GAME_TOTAL_TIME = 120000L;
	}

	@Test
	public void checkVersionTellsANewerVersionNoneAndNoServer() throws Exception {
		assertEquals(MsgInfo.RESULT_OK_NeedUpdate, SoftUpdateUtils.checkVersion(context));
		assertTrue(SoftUpdateUtils.mVersionInfo_upgrade.isNeedUpdate());
		assertEquals("A new version of Gems", SoftUpdateUtils.mVersionInfo_upgrade.getTitle());
		assertEquals("http://updates.example/gems.apk", SoftUpdateUtils.mVersionInfo_upgrade.getButtons().get(0).getUrl());

		PhoneInfo.appId = 177;
		assertEquals(MsgInfo.RESULT_OK_NoUpdate, SoftUpdateUtils.checkVersion(context));
		assertFalse(SoftUpdateUtils.mVersionInfo_upgrade.isNeedUpdate());

		// With the server stopped the check reports a network error; the server is started again
		// so that stop after the test has a running one.
		server.stop();
		assertEquals(MsgInfo.RESULT_NET_ERROR, SoftUpdateUtils.checkVersion(context));
		server = UpdateServer.start(80, "stubs/updates.properties");
	}

	@Test
	public void twoChecksAtOnceEachReadTheirOwnAnswer() throws Exception {
		// A one-element array lets the other thread's lambda hand back its result.
		int[] first = new int[1];
		Thread other = new Thread(() -> first[0] = SoftUpdateUtils.checkVersion(context));
		other.start();
		Thread.sleep(2000); // within the first check's 5 s wait, long after it has read its app id
		PhoneInfo.appId = 177;
		// Passes only if the second check's answer for 177 and the first check's answer for 176 do
		// not cross.
		assertEquals(MsgInfo.RESULT_OK_NoUpdate, SoftUpdateUtils.checkVersion(context));
		other.join();
		assertEquals(MsgInfo.RESULT_OK_NeedUpdate, first[0]);
	}

	@Test
	public void theHallAnswersItsReleaseAndButtons() {
		assertEquals(MsgInfo.RESULT_OK_NeedUpdate, SoftUpdateUtils.getHallApp(context));
		VersionInfo hall = SoftUpdateUtils.mVersionInfo_hall;
		assertTrue(hall.isHaveHallRelease());
		// The properties file gives the hall exactly one button.
		assertEquals(1, hall.getButtons().size());
		assertEquals("Get it", hall.getButtons().get(0).getText());
	}

	@Test
	public void phoneInfoTellsTheModelReleaseVersionAndDeviceId() {
		// The permission and the shadow's device id must be in place before PhoneInfo is built,
		// since its constructor fills the static fields read below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		new PhoneInfo(context);
		assertEquals(android.os.Build.MODEL, PhoneInfo.Model);
		assertEquals(android.os.Build.VERSION.RELEASE, PhoneInfo.Release);
		assertEquals("1.0.0", PhoneInfo.appVersion);
		assertEquals("356938035643809", PhoneInfo.IMEI);
	}

	/** Plays until the score box is there, or gone. */
	static void scoreBox(Device device, GameMain game, boolean there) {
		// Runs at most 1500 frames of Device.FRAME_MS, stopping as soon as whether game.settle is
		// set matches there, then asserts that it matches.
		for (int i = 0; i < 1500 && (game.settle != null) != there; i++) {
			device.run(Device.FRAME_MS);
		}
		assertEquals(there, game.settle != null);
	}

	@Test
	public void theThirtyFifthGameFetchesThePushAndTheScoreBoxShowsIt() throws Exception {
		// A count file of "34,0," makes the game played below the 35th, as singleGameTimes shows
		// afterwards.
		FileOutputStream count = context.openFileOutput(Fstatic.COUNT_FILE_NAME, Context.MODE_PRIVATE);
		count.write("34,0,".getBytes());
		count.close();
		server.stop(); // the first game finds no server
		// A 7 s game, so the score box comes within scoreBox's frame limit; stop restores the
		// default.
		Fstatic.SINGLEUSER_GAME_TOTAL_TIME = 7000L;
		Device device = new Device();
		GameTest.menuReady(device);
		device.main.firstSingleGame = 1;
		device.tap(265, 210);
		assertTrue(device.runUntil(GameMain.class, 3000));
		GameMain game = (GameMain) device.currentState();
		scoreBox(device, game, true);
		assertEquals(35, device.main.singleGameTimes);
		// The 35th game wants the push, but with no server nothing is shown yet.
		assertTrue(device.main.needShowPush);
		assertNull(device.dialog());

		server = UpdateServer.start(80, "stubs/updates.properties");
		device.run(1500);
		device.tap(690, 366); // shows every value at once
		device.tap(690, 366); // restart
		// The restarted game first removes the score box, and the box returns when that game ends.
		scoreBox(device, game, false);
		scoreBox(device, game, true);
		device.run(500);
		AlertDialog push = (AlertDialog) device.dialog();
		assertEquals("Gems news", shadowOf(push).getTitle());
		assertEquals("A new season of boards starts today.", shadowOf(push).getMessage());
		// Showing the push clears the flag and restarts the game count at 0.
		assertFalse(device.main.needShowPush);
		assertEquals(0, device.main.singleGameTimes);
		// The push's button opens its link as an ACTION_VIEW intent.
		device.dialogButton("Read more");
		Intent opened = shadowOf(device.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://updates.example/news", opened.getDataString());
	}
}
