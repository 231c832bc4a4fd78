/*
 * Drives Main under Robolectric for the tests. The constructor makes every media file playable,
 * builds the activity with setup(), and reports an 800x480 surface to the renderer. Each frame
 * draws unless the device is paused, moves the main looper's clock by the real time since the last
 * frame, and prints changes of screen or dialog. Touches, keys, dialog presses and the Wi-Fi state
 * are fed in through the same Android paths a real device would use, and each input is followed by
 * a frame so that the game sees it.
 */
package com.android.Bejeweled;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.State;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Plays the device under Robolectric: starts Main, calls the renderer's callbacks that a
 * GLSurfaceView would (a frame about every 33 ms of real time), moves the main looper and its
 * clock along with the frames, and hands on touches, keys, dialog buttons and the Wi-Fi state.
 */
public class Device {
	/**
	 * Gives about 30 frames a second.
	 */
	public static final long FRAME_MS = 33;
	public final ActivityController<Main> controller;
	public final Main main;
	private boolean paused = false;
	private State lastState = null;
	private Dialog lastDialog = null;
	private long lastTick = SystemClock.uptimeMillis();
	private long downTime;

	public Device() {
		// A device plays any sound file it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		// Robolectric runs no GL thread, so the renderer's surface callbacks are called by hand,
		// with null GL objects, at the 800x480 size that the tests' coordinates assume.
		surface();
	}

	private void surface() {
		COpenGL2DView.m_renderer.onSurfaceCreated(null, null);
		COpenGL2DView.m_renderer.onSurfaceChanged(null, 800, 480);
	}

	/** One frame, then the main looper runs what came due in the real time since the last. */
	public void frame() {
		// While paused nothing is drawn, but the looper still runs.
		if (!paused) {
			COpenGL2DView.m_renderer.onDrawFrame(null);
		}
		idle();
		report();
	}

	private void idle() {
		long now = System.currentTimeMillis();
		// The looper advances by the real time that has passed, so a message delayed by 500 ms
		// runs after about 15 frames; a negative gap is clamped to 0.
		long elapsed = Math.max(0, now - lastTick);
		lastTick = now;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
	}

	/** Frames for ms of real time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			long start = System.currentTimeMillis();
			frame();
			// A frame that takes longer than 33 ms gets no sleep, so a run can produce fewer
			// frames than ms / 33.
			long rest = FRAME_MS - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Frames until the current state is of the class, at most ms of real time. */
	public boolean runUntil(Class<? extends State> state, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Checks between 33 ms runs, so it can overshoot the moment by a frame; the final check
		// decides the result.
		while (!state.isInstance(currentState()) && System.currentTimeMillis() < end) {
			run(FRAME_MS);
		}
		return state.isInstance(currentState());
	}

	public State currentState() {
		return COpenGL2DView.m_renderer.curState;
	}

	private void report() {
		State state = currentState();
		// Prints only when the screen changes, and prints a dialog once, when it is first seen
		// showing.
		if (state != null && state != lastState) {
			System.out.println("state: " + state.getClass().getSimpleName());
		}
		lastState = state;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
				System.out.println("dialog: " + shadow.getTitle() + ": " + shadow.getMessage());
			} else {
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
			}
		}
	}

	private void touch(int action, float x, float y) {
		// Event times come from the looper's clock, and the DOWN time is kept so that the MOVE and
		// UP events that follow belong to the same gesture.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		// Sent through the decor view, so the event reaches the game view as a real touch would.
		main.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between DOWN and UP lets the game see them in separate frames.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		// Five moves in fifths: from (0, 0) to (100, 50) they go to (20, 10), (40, 20) and so on
		// up to (100, 50), so the last move lands on the end point.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	public void key(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	/** The dialog on screen, or null. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that has been closed counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Presses the button with that text on the dialog on screen. */
	public boolean dialogButton(String text) {
		Dialog dialog = dialog();
		if (dialog == null) {
			return false;
		}
		Button button = find(dialog.getWindow().getDecorView(), Button.class, text);
		if (button == null) {
			return false;
		}
		button.performClick();
		frame();
		return true;
	}

	/** Types into the text field of the dialog on screen. */
	public boolean type(String text) {
		Dialog dialog = dialog();
		// With no text to match, the first EditText that is shown is used.
		EditText field = dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class, null);
		if (field == null) {
			return false;
		}
		// No frame follows, because the text only matters when a button is pressed.
		field.setText(text);
		return true;
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Searches depth first and returns the first shown match. When text is given the view is
		// cast to Button, so a text search only works for buttons.
		if (type.isInstance(view) && view.isShown()
				&& (text == null || text.contentEquals(((Button) view).getText()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void wifi(boolean on) {
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(on);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Off leaves no network info, so checkWifi sees null and answers false.
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
		// Both the active network and the Wi-Fi entry are set, because checkWifi asks by type.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	public void pause() {
		controller.pause();
		paused = true;
		// The frame lets the looper run what the pause posted; no drawing happens while paused.
		frame();
	}

	public void resume() {
		controller.resume();
		paused = false;
		// Reporting the surface again gives onSurfaceChanged its chance to resume the current
		// state, since onPause cleared bOnDeal.
		surface();
		frame();
	}
}
