package com.android.Bejeweled;

import android.graphics.Typeface;

import com.milerix.android.framework.COpenGL2DActivity;
import com.milerix.android.framework.COpenGL2DView;

/**
 * The activity: every screen reaches it as Main.gameMIDlet and switches screens through
 * changeState.
 */
public class Main extends COpenGL2DActivity {
	public static Main gameMIDlet = null;
	// onSurfaceChanged resumes the current state once while this is false and the activity runs.
	public boolean bOnDeal = false;
	public boolean paused = false;

	public Main() {
		super();
		gameMIDlet = this;
	}

	@Override
	protected void onMain() {
		Fstatic.typeFace = Typeface.DEFAULT;
		changeState(Fstatic.GAME_LOGO);
	}

	public void changeState(int state) {
		switch (state) {
		case Fstatic.GAME_LOGO:
			changeWin(new Logo(m_glvMain));
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		bOnDeal = false;
		if (COpenGL2DView.m_curState != null) {
			COpenGL2DView.m_curState.onPause();
		}
		m_glvMain.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		m_glvMain.onResume();
	}
}
