package org.alljoyn.bus;

/**
 * Stand-in bus library (stubs/): sends the signals of a registered bus object to the other members
 * of a session.
 */
public class SignalEmitter {
	public enum GlobalBroadcast {
		On, Off
	}

	private final BusObject source;
	private final int sessionId;

	public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
		this.source = source;
		this.sessionId = sessionId;
	}

	public <T> T getInterface(Class<T> iface) {
		return BusAttachment.proxy(iface, this, (method, args) -> {
			BusAttachment bus = BusAttachment.registeredOn(source);
			if (bus == null) {
				throw new BusException("the signal's source object is not registered");
			}
			bus.signal(sessionId, method, args);
			return null;
		});
	}
}
