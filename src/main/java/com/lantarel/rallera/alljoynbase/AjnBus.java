/*
 * Wraps one AllJoyn BusAttachment for the LAN game. connectBus creates the attachment under the
 * package name, registers the bus listener and any auth listener, and keeps the attachment only
 * once connect succeeds. Every other bus operation goes through call, which needs that connected
 * bus and records a failure through fail, tagged with the label set by setLabel. Callbacks from
 * the bus become Messages for the EventHandler, plus an optional UserCallback, and they keep the
 * two maps of session ids up to date. disconnectBus empties both maps, because their ids belong to
 * the old attachment.
 */
package com.lantarel.rallera.alljoynbase;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.alljoyn.bus.AuthListener;
import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's wrapper over one BusAttachment. Each call answers true on success; a failure is
 * kept as the last error under the label current then. What the bus reports arrives at the
 * EventHandler: 310 a name found and 320 a name lost (a Bundle with "name"), 330 a joiner joined
 * the bound session (a Bundle with short "sessionPort", int "id", String "joiner"), 340 a joined
 * session lost (arg1 its id).
 */
public class AjnBus {
	public static final int EVENT_FOUND_NAME = 310;
	public static final int EVENT_LOST_NAME = 320;
	public static final int EVENT_SESSION_JOINED = 330;
	public static final int EVENT_SESSION_LOST = 340;

	// error types: the call that failed
	public static final int ERROR_CONNECT = 1;
	public static final int ERROR_DISCONNECT = 2;
	public static final int ERROR_BIND = 3;
	public static final int ERROR_UNBIND = 4;
	public static final int ERROR_JOIN = 5;
	public static final int ERROR_LEAVE = 6;
	public static final int ERROR_REQUIRE_NAME = 7;
	public static final int ERROR_RELEASE_NAME = 8;
	public static final int ERROR_ADVERTISE = 9;
	public static final int ERROR_CANCEL_ADVERTISE = 10;
	public static final int ERROR_FIND = 11;
	public static final int ERROR_STOP_FIND = 12;
	public static final int ERROR_REG_OBJECT = 13;
	public static final int ERROR_REG_SIGNAL_HANDLER = 14;
	// error codes
	public static final int CODE_BUS_ERROR = 1;
	public static final int CODE_NOT_CONNECTED = 2;

	/** Bound port to the id of its session, known once a joiner joined. */
	public Map<Short, Integer> mBindedHashMap = new ConcurrentHashMap<Short, Integer>();
	/** Joined advertised name to the id of its session. */
	public Map<String, Integer> mJoinedHashMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Every Message built here goes to it, with no null check.
	 */
	private EventHandler mEvtHandler;
	private Context mContext;
	private BusAttachment mBus = null;
	private MyAuthListener mAuthListener = null;
	private UserCallback mFoundCallback = null;
	private UserCallback mLostCallback = null;
	private UserCallback mSessionJoinedCallback = null;

	/**
	 * Copied into the last-error label when a call fails; a success leaves the last-error fields
	 * untouched.
	 */
	private int mnLabel = 0;
	private int mnLastErrorLabel = 0;
	private int mnLastErrorType = 0;
	private int mnLastErrorCode = 0;
	private Object mLastErrorMsg = null;

	public AjnBus(EventHandler evtHandler, Context ctx) {
		mEvtHandler = evtHandler;
		mContext = ctx;
	}

	private BusListener mBusListener = new BusListener() {
		@Override
		public void foundAdvertisedName(String name) {
			sendName(EVENT_FOUND_NAME, name, mFoundCallback);
		}

		@Override
		public void lostAdvertisedName(String name) {
			sendName(EVENT_LOST_NAME, name, mLostCallback);
		}

		@Override
		public void sessionJoined(short port, int id, String joiner) {
			// The id is stored before the event goes out, so whoever receives the event finds it
			// in the map.
			mBindedHashMap.put(port, id);
			Bundle bundle = new Bundle();
			bundle.putShort("sessionPort", port);
			bundle.putInt("id", id);
			bundle.putString("joiner", joiner);
			send(EVENT_SESSION_JOINED, bundle, mSessionJoinedCallback);
		}

		@Override
		public void sessionLost(int id) {
			// The lost id may belong to a joined or to a bound session, so one entry holding that
			// id is removed from each map.
			mJoinedHashMap.values().remove(id);
			mBindedHashMap.values().remove(id);
			Message msg = Message.obtain();
			msg.what = EVENT_SESSION_LOST;
			msg.arg1 = id;
			// Session loss has no UserCallback and no Bundle; the id travels in arg1.
			mEvtHandler.sendMessage(msg);
		}
	};

	private void sendName(int what, String name, UserCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		send(what, bundle, callback);
	}

	/**
	 * The Message is sent first. The callback then runs on the same thread, in the bus listener,
	 * and gets the same Bundle object through paramBundle.
	 */
	private void send(int what, Bundle bundle, UserCallback callback) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = bundle;
		mEvtHandler.sendMessage(msg);
		if (callback != null) {
			callback.paramBundle = bundle;
			callback.run();
		}
	}

	/**
	 * Returns false so that callers can return it directly, and each failure overwrites the one
	 * before.
	 */
	private boolean fail(int type, int code, Object msg) {
		mnLastErrorLabel = mnLabel;
		mnLastErrorType = type;
		mnLastErrorCode = code;
		mLastErrorMsg = msg;
		return false;
	}

	/** One call on the bus. */
	private interface BusCall {
		void run(BusAttachment bus) throws BusException;
	}

	// runs the call on the connected bus; a failure is kept as the last error of that type
	private boolean call(int type, BusCall call) {
		// A missing bus is recorded as CODE_NOT_CONNECTED. A BusException is recorded as
		// CODE_BUS_ERROR with its message. Unchecked exceptions are not caught.
		if (mBus == null) {
			return fail(type, CODE_NOT_CONNECTED, "not connected");
		}
		try {
			call.run(mBus);
			return true;
		} catch (BusException e) {
			return fail(type, CODE_BUS_ERROR, e.getMessage());
		}
	}

	public boolean connectBus() {
		// An existing bus is reused as it is. A listener set later reaches it through
		// setMyAuthListener.
		if (mBus != null) {
			return true;
		}
		BusAttachment bus = new BusAttachment(mContext.getPackageName());
		bus.registerBusListener(mBusListener);
		if (mAuthListener != null) {
			bus.registerAuthListener(mAuthListener.getMechanisms(), mAuthListener);
		}
		try {
			bus.connect();
		} catch (BusException e) {
			// The failed attachment is dropped and mBus stays null, so the next connectBus builds
			// a new one.
			return fail(ERROR_CONNECT, CODE_BUS_ERROR, e.getMessage());
		}
		// Assigned only after connect, so call never runs on a bus that is not connected.
		mBus = bus;
		return true;
	}

	public boolean disconnectBus() {
		if (mBus == null) {
			return fail(ERROR_DISCONNECT, CODE_NOT_CONNECTED, "not connected");
		}
		mBus.disconnect();
		mBus = null;
		mBindedHashMap.clear();
		mJoinedHashMap.clear();
		return true;
	}

	public BusAttachment getBusAttachment() {
		return mBus;
	}

	public boolean bindSession(short port) {
		return call(ERROR_BIND, bus -> bus.bindSessionPort(port));
	}

	public boolean unbindSession(short port) {
		return call(ERROR_UNBIND, bus -> {
			bus.unbindSessionPort(port);
			// The entry is removed only when the unbind did not throw.
			mBindedHashMap.remove(port);
		});
	}

	public boolean joinSession(String name, short port) {
		// The id returned by joinSession is stored under the name; joining the same name again
		// replaces the id, and a failure leaves the map as it was.
		return call(ERROR_JOIN, bus -> mJoinedHashMap.put(name, bus.joinSession(name, port)));
	}

	public boolean leaveSession(String name) {
		// The entry is taken out before the bus call, so it is gone even if leaveSession then
		// throws.
		Integer id = name == null ? null : mJoinedHashMap.remove(name);
		if (id == null) {
			// A null or unknown name fails without touching the bus, and mBus is not checked
			// first.
			return fail(ERROR_LEAVE, CODE_BUS_ERROR, "no session joined under " + name);
		}
		return call(ERROR_LEAVE, bus -> bus.leaveSession(id));
	}

	public boolean requireName(String name, int nFlags) {
		return call(ERROR_REQUIRE_NAME, bus -> bus.requestName(name, nFlags));
	}

	public boolean releaseName(String name) {
		return call(ERROR_RELEASE_NAME, bus -> bus.releaseName(name));
	}

	public boolean advertiseName(String name) {
		return call(ERROR_ADVERTISE, bus -> bus.advertiseName(name));
	}

	public boolean cancelAdvertiseName(String name) {
		return call(ERROR_CANCEL_ADVERTISE, bus -> bus.cancelAdvertiseName(name));
	}

	public boolean findNamePrefix(String prefix) {
		return call(ERROR_FIND, bus -> bus.findAdvertisedName(prefix));
	}

	public boolean stopFindNamePrefix(String prefix) {
		return call(ERROR_STOP_FIND, bus -> bus.cancelFindAdvertisedName(prefix));
	}

	public boolean regBusObject(BusObject busObject, String objPath) {
		return call(ERROR_REG_OBJECT, bus -> bus.registerBusObject(busObject, objPath));
	}

	public boolean unregBusObject(BusObject busObject) {
		// Fails with false but records no last error.
		if (mBus == null || busObject == null) {
			return false;
		}
		mBus.unregisterBusObject(busObject);
		return true;
	}

	public boolean registerSignalHandlers(Object handler) {
		return call(ERROR_REG_SIGNAL_HANDLER, bus -> bus.registerSignalHandlers(handler));
	}

	public void unregisterSignalHandlers(Object handler) {
		// Does nothing, and records nothing, when either one is missing.
		if (mBus != null && handler != null) {
			mBus.unregisterSignalHandlers(handler);
		}
	}

	/** Leaves the bus and drops what this program had on it. */
	public void _exit() {
		// Checking first means exiting when nothing is connected records no error.
		if (mBus != null) {
			disconnectBus();
		}
	}

	/** _exit off the caller's thread. */
	public void asyn_exit() {
		// Returns at once; the disconnect happens on a thread named ajnbus_exit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				_exit();
			}
		}, "ajnbus_exit").start();
	}

	/** Returns the previous label. */
	public int setLabel(int nLabel) {
		// A caller can save the returned value and pass it back later to restore the old label.
		int nBak = mnLabel;
		mnLabel = nLabel;
		return nBak;
	}

	public int getLastErrorLabel() {
		return mnLastErrorLabel;
	}

	public int getLastErrorType() {
		return mnLastErrorType;
	}

	public int getLastErrorCode() {
		return mnLastErrorCode;
	}

	public Object getLastErrorMsg() {
		return mLastErrorMsg;
	}

	public void setFoundAdvertiseCallback(UserCallback callback) {
		mFoundCallback = callback;
	}

	public void setLostAdvertiseCallback(UserCallback callback) {
		mLostCallback = callback;
	}

	public void setSessionJoinedCallback(UserCallback callback) {
		mSessionJoinedCallback = callback;
	}

	public void setMyAuthListener(MyAuthListener listener) {
		mAuthListener = listener;
		// When no bus exists yet, connectBus registers the listener later; a bus that already
		// exists gets it now.
		if (mBus != null) {
			mBus.registerAuthListener(listener.getMechanisms(), listener);
		}
	}

	/** Answers the password exchange; a room without password uses the joiner's first try, "default". */
	public abstract class MyAuthListener implements AuthListener {
		public String mPassword = null;

		public MyAuthListener(Context ctx) {
		}

		public void setPassword(String pwd) {
			// null and "" both become "default".
			mPassword = (pwd == null || pwd.length() == 0) ? "default" : pwd;
		}

		public String getMechanisms() {
			// AllJoyn's password-based SRP key exchange.
			return "ALLJOYN_SRP_KEYX";
		}
	}
}
