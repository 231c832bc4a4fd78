package org.alljoyn.bus;

/** Stand-in bus library (stubs/): a bus call that failed. */
public class BusException extends Exception {
	public BusException(String msg) {
		super(msg);
	}
}
