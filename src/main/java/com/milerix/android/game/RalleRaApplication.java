/*
 * Keeps one KeepaliveLogic per application, made on the first getKeepalive call; clearKeepalive
 * exits and drops it, and the next call makes a new one.
 */
package com.milerix.android.game;

import android.app.Application;

import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;

public class RalleRaApplication extends Application {

	KeepaliveLogic logic;

	public KeepaliveLogic getKeepalive() {
		if (logic == null)
			logic = new KeepaliveLogic(this);
		return logic;
	}

	public void clearKeepalive() {
		if (logic != null) {
			logic.exit();
			logic = null;
		}
	}

}
