/*
 * Runs the game's one activity. The constructor publishes the instance in gameMIDlet. onMain,
 * which overrides a hook of COpenGL2DActivity, then builds the asset sound manager and a
 * main-looper Handler, reads the version numbers and play counts, and opens the logo screen.
 * Screens move on through changeState, which wraps a new state around the shared GL view
 * m_glvMain. Other threads post numbered messages to hand, and the text and push dialogs go
 * through runOnUiThread, so every dialog is built on the main thread. Records are comma lists of
 * ints in private files, read back with 0 for anything missing. LAN play holds a Wi-Fi multicast
 * lock between initRallera and releaseRallera.
 */
package com.android.Bejeweled;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.milerix.android.framework.AssetsSoundManager;
import com.milerix.android.framework.COpenGL2DActivity;
import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.MySoundPool;
import com.milerix.android.game.GameView;
import com.milerix.android.game.RalleRaApplication;
import com.rallera.SoftUpdateUtils;
import com.rallera.VersionInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The activity: every screen reaches it as Main.gameMIDlet. It switches screens through
 * changeState, holds the sound switches and players, shows what other threads ask for through
 * hand, and keeps the records in private files under Fstatic's names.
 */
public class Main extends COpenGL2DActivity {
	/**
	 * Set in the constructor, so it holds the most recently created instance and is null until one
	 * exists.
	 */
	public static Main gameMIDlet = null;
	// onSurfaceChanged resumes the current state once while this is false and the activity runs.
	public boolean bOnDeal = false;
	/**
	 * Set by onPause and cleared by onResume.
	 */
	public boolean paused = false;
	// the first main menu of a run plays its logo intro
	public boolean bFirst = true;
	// Fstatic.SINGLE_MODEL or Fstatic.RALLERA_MODEL
	public int gamemodel = Fstatic.SINGLE_MODEL;
	// the three numbers of the versionName
	public int version1, version2, version3;

	public boolean isSound = true, isSoundEffect = true, heartsound = false;
	public AssetsSoundManager soundMgr = null;
	public MySoundPool soundPool = null;
	/**
	 * Created in onMain on the main looper, so a message sent from any thread is handled on the UI
	 * thread by handleScreenMessage; it is null until onMain has run.
	 */
	public Handler hand = null;

	//排行榜, 从高到低
	public int[] rankScore = new int[5];
	//第一次游戏的帮助已看过为1
	public int firstSingleGame = 0, firstRalleraGame = 0;
	//已玩局数
	public int singleGameTimes = 0, ralleraGameTimes = 0;
	public boolean needShowPush = false;
	//本房间的胜负
	private int myalljoynWins = 0, myalljoynLoses = 0;

	/**
	 * At most one wait dialog exists: message 0 creates it only when none is open, and message 1
	 * dismisses it and clears this field.
	 */
	private ProgressDialog waitDialog = null;
	/**
	 * Non-null exactly while this activity holds the lock.
	 */
	private WifiManager.MulticastLock multicastLock = null;

	public Main() {
		super();
		gameMIDlet = this;
	}

	@Override
	protected void onMain() {
		Fstatic.typeFace = Typeface.DEFAULT;
		soundMgr = new AssetsSoundManager(this);
		hand = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleScreenMessage(msg);
			}
		};
		// Expects a versionName of at least three dot-separated integers: "1.0.0" gives 1, 0, 0,
		// while fewer parts or a non-number part throw here.
		String[] version = SoftUpdateUtils.getAppVersionName(this).split("\\.");
		version1 = Integer.parseInt(version[0]);
		version2 = Integer.parseInt(version[1]);
		version3 = Integer.parseInt(version[2]);
		// On a first run the file is missing, and readInts then gives {0, 0}.
		int[] times = readInts(Fstatic.COUNT_FILE_NAME, 2);
		singleGameTimes = times[0];
		ralleraGameTimes = times[1];
		changeState(Fstatic.GAME_LOGO);
	}

	/**
	 * Each known state builds a fresh screen on m_glvMain and hands it to changeWin; any other
	 * value does nothing.
	 */
	public void changeState(int state) {
		switch (state) {
		case Fstatic.GAME_LOGO:
			changeWin(new Logo(m_glvMain));
			break;
		case Fstatic.MAIN_MENU:
			changeWin(new MainMenu(m_glvMain));
			break;
		case Fstatic.GAME_MAIN:
			changeWin(new GameMain(m_glvMain));
			break;
		}
	}

	private void handleScreenMessage(Message msg) {
		// Codes: 0 shows the wait dialog, 1 closes it, 2 to 4 show the String in obj, 7 fetches
		// the push info, and 8 asks for Wi-Fi; any other code is ignored.
		switch (msg.what) {
		case 0:
			if (waitDialog == null) {
				// The arguments make it indeterminate and not cancelable, so only message 1
				// removes it.
				waitDialog = ProgressDialog.show(this, "", "Please wait...", true, false);
			}
			break;
		case 1:
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			break;
		case 2:
		case 3:
		case 4:
			showNotice((String) msg.obj);
			break;
		case 7:
			// This handler runs on the main looper, so the fetch gets its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SoftUpdateUtils.getPushInfo(Main.this);
				}
			}).start();
			break;
		case 8:
			showNotice("Please turn on Wi-Fi and connect to a network to play over the LAN.");
			break;
		}
	}

	private void showNotice(String text) {
		// A null listener on OK only closes the dialog.
		new AlertDialog.Builder(this).setTitle("Notice").setMessage(text).setPositiveButton("OK", null).create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Clearing bOnDeal lets the next onSurfaceChanged resume the current state after the
		// pause.
		bOnDeal = false;
		if (COpenGL2DView.m_curState != null) {
			COpenGL2DView.m_curState.onPause();
		}
		m_glvMain.onPause();
		// stopSoundAll releases the players as well, so the music is rebuilt from the asset the
		// next time it plays.
		soundMgr.stopSoundAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		m_glvMain.onResume();
	}

	public void exit() {
		// The players are stopped and released before the activity finishes.
		soundMgr.stopSoundAll();
		finish();
	}

	////////////////////////////////////////////////////// records
	public void writeFileData(String fileName, String text) {
		try {
			// MODE_PRIVATE replaces any earlier content, so each call writes the whole record;
			// failures are only printed.
			FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// the file's text, or "" when there is none
	private String readFileData(String fileName) {
		try {
			FileInputStream in = openFileInput(fileName);
			// available() on a local file gives the bytes left, so one read fills the buffer; a
			// missing file throws and is read as "".
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// the file as "a,b,c,": n numbers, 0 where one is missing
	private int[] readInts(String fileName, int n) {
		int[] values = new int[n];
		// Trailing empty parts are dropped by split, so "500,300," gives two parts, and n = 5
		// yields {500, 300, 0, 0, 0}. An empty file gives one empty part, which fails to parse and
		// stays 0. Parts beyond n are ignored.
		String[] parts = readFileData(fileName).split(",");
		for (int i = 0; i < n && i < parts.length; i++) {
			try {
				values[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				values[i] = 0;
			}
		}
		return values;
	}

	private void writeInts(String fileName, int... values) {
		// Each value is followed by a comma, so (3, 1) is written as "3,1,", the form readInts
		// reads.
		String text = "";
		for (int value : values) {
			text += value + ",";
		}
		writeFileData(fileName, text);
	}

	public void LoadGameData() {
		// The array keeps its five places, whatever the file holds.
		rankScore = readInts(Fstatic.RANK_FILE_NAME, rankScore.length);
	}

	/** Puts the score in its place, lower ones moving down; gives the place, or -1 for none. */
	public int sortScore(int score) {
		// Example: with {500, 300, 100, 0, 0}, a score of 400 first beats place 1. 300 and 100
		// shift to places 2 and 3, and the last 0 drops off, giving {500, 400, 300, 100, 0} and a
		// return of 1. A tie does not beat a score, so it lands below. Only the array changes;
		// nothing here writes the file.
		for (int i = 0; i < rankScore.length; i++) {
			if (score > rankScore[i]) {
				System.arraycopy(rankScore, i, rankScore, i + 1, rankScore.length - i - 1);
				rankScore[i] = score;
				return i;
			}
		}
		return -1;
	}

	public void clearGameData() {
		rankScore = new int[rankScore.length];
		// Writes "0,0,0,0,0,".
		writeInts(Fstatic.RANK_FILE_NAME, rankScore);
	}

	public void LoadFirstData() {
		int[] first = readInts(Fstatic.FIRST_FILE_NAME, 2);
		firstSingleGame = first[0];
		firstRalleraGame = first[1];
	}

	public void SaveFirstData() {
		writeInts(Fstatic.FIRST_FILE_NAME, firstSingleGame, firstRalleraGame);
	}

	public void clearFirstData() {
		firstSingleGame = 0;
		firstRalleraGame = 0;
		SaveFirstData();
	}

	public void WriteGameTimes() {
		writeInts(Fstatic.COUNT_FILE_NAME, singleGameTimes, ralleraGameTimes);
	}

	public void cleanGameTimes() {
		singleGameTimes = 0;
		ralleraGameTimes = 0;
		WriteGameTimes();
	}

	public void LoadUserInfo() {
		// The whole file is the name, and it is "" when there is no file.
		GameView.userName = readFileData(Fstatic.USERINFO_FILE_NAME);
	}

	public void CleanUserInfo() {
		GameView.userName = "";
		// An empty file reloads as the empty name.
		writeFileData(Fstatic.USERINFO_FILE_NAME, "");
	}

	public void LoadRalleraInfo() {
		int[] times = readInts(Fstatic.RALLERA_FILE_NAME, 2);
		GameView.winTimes = times[0];
		GameView.loseTimes = times[1];
	}

	public void SaveRalleraInfo() {
		writeInts(Fstatic.RALLERA_FILE_NAME, GameView.winTimes, GameView.loseTimes);
	}

	public void CleanRalleraInfo() {
		GameView.winTimes = 0;
		GameView.loseTimes = 0;
		SaveRalleraInfo();
	}

	////////////////////////////////////////////////////// LAN
	// -1 starts the count of a new room, a positive number adds to it
	public void setmyalljoynWins(int n) {
		myalljoynWins = n < 0 ? 0 : myalljoynWins + n;
	}

	public void setmyalljoynLoses(int n) {
		myalljoynLoses = n < 0 ? 0 : myalljoynLoses + n;
	}

	public int getmyalljoynWins() {
		return myalljoynWins;
	}

	public int getmyalljoynLoses() {
		return myalljoynLoses;
	}

	public boolean checkWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi network has to be connected, not just switched on; a null answer counts as no
		// Wi-Fi.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public String getWlanName() {
		WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The SSID comes wrapped in double quotes, which are removed; a missing info or SSID gives
		// "".
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	public String getPhoneType() {
		return android.os.Build.MODEL;
	}

	// the width of the text at the size that the room list draws the network name in
	public int getStringWeith(String text) {
		Paint paint = new Paint();
		paint.setTypeface(Fstatic.typeFace);
		paint.setTextSize(18);
		return (int) paint.measureText(text);
	}

	// LAN discovery needs the Wi-Fi multicast lock while LAN play runs
	public void initRallera() {
		// The platform's multicast lock counts acquisitions by default, so the null check keeps
		// one acquire paired with one release.
		if (multicastLock == null) {
			multicastLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("rallera");
			multicastLock.acquire();
		}
	}

	public void releaseRallera() {
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
	}

	////////////////////////////////////////////////////// dialogs
	private interface TextListener {
		void onText(String text);
	}

	// a dialog with a text field: OK hands on its text, cancel runs onCancel (when given)
	private void showTextDialog(final String title, final String text, final TextListener onOk, final Runnable onCancel) {
		// Can be called from any thread, but it returns before the user answers; the answer
		// arrives later in the listeners.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText field = new EditText(Main.this);
				field.setText(text);
				field.setSingleLine(true);
				// Not cancelable, so the dialog closes only through OK or Cancel.
				new AlertDialog.Builder(Main.this).setTitle(title).setView(field).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onOk.onText(field.getText().toString());
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (onCancel != null) {
									onCancel.run();
								}
							}
						}).create().show();
			}
		});
	}

	public void showPlayerNameDialog() {
		showTextDialog("Player name", GameView.userName, new TextListener() {
			@Override
			public void onText(String text) {
				// An empty entry keeps the old name. A new name is saved to its file at once and
				// freshName is raised in GameView.
				if (text.length() > 0) {
					GameView.userName = text;
					writeFileData(Fstatic.USERINFO_FILE_NAME, text);
					GameView.freshName = true;
				}
			}
		}, null);
	}

	public void showRoomNameDialog() {
		showTextDialog("Room name", GameView.roomName, new TextListener() {
			@Override
			public void onText(String text) {
				// Unlike the player name, the room name is not written to a file; only changeName
				// is raised.
				if (text.length() > 0) {
					GameView.roomName = text;
					GameView.changeName = true;
				}
			}
		}, null);
	}

	public void showRoomPassworldDialog() {
		showTextDialog("Room password", GameView.roomPassworld, new TextListener() {
			@Override
			public void onText(String text) {
				// An empty password is accepted here, unlike the two names.
				GameView.roomPassworld = text;
				GameView.changePassworld = true;
			}
		}, null);
	}

	// asked while joining a room with a password (event 840)
	public void inputRoomPassWorld() {
		// The keepalive is reached through the application, cast to RalleRaApplication.
		final RalleRaApplication app = (RalleRaApplication) getApplication();
		showTextDialog("Room password", "", new TextListener() {
			@Override
			public void onText(String text) {
				app.getKeepalive().inputPassword(text);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// iscel is raised before the keepalive is told to cancel.
				GameView.iscel = true;
				app.getKeepalive().cancelInputPassword();
			}
		});
	}

	////////////////////////////////////////////////////// push
	/** Shows the fetched push message, if there is one; gives whether it showed one. */
	public boolean showPush() {
		final VersionInfo info = SoftUpdateUtils.mVersionInfo_push;
		// A push message without a title counts as no message.
		if (info == null || info.getTitle() == null) {
			return false;
		}
		// The dialog appears later on the UI thread, so true only means one was queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this).setTitle(info.getTitle()).setMessage(info.getContent());
				// AlertDialog holds three buttons at most
				for (int i = 0; i < info.getButtons().size() && i < 3; i++) {
					final VersionInfo.UpdateButton button = info.getButtons().get(i);
					DialogInterface.OnClickListener open = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SoftUpdateUtils.updateApp(Main.this, button.getUrl());
						}
					};
					// The first button is positive, the second negative and the third neutral;
					// each one opens its own url through updateApp.
					if (i == 0) {
						builder.setPositiveButton(button.getText(), open);
					} else if (i == 1) {
						builder.setNegativeButton(button.getText(), open);
					} else {
						builder.setNeutralButton(button.getText(), open);
					}
				}
				builder.create().show();
			}
		});
		return true;
	}
}
