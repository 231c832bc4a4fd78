package org.alljoyn.bus;

/** Stand-in bus library (stubs/): what the router tells an attachment. */
public abstract class BusListener {
	public void foundAdvertisedName(String name) {
	}

	public void lostAdvertisedName(String name) {
	}

	/** A joiner joined the session of a port that this attachment bound. */
	public void sessionJoined(short port, int id, String joiner) {
	}

	/** The session ended for this attachment: its binder unbound it or went away. */
	public void sessionLost(int id) {
	}
}
