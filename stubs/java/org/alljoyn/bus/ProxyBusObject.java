package org.alljoyn.bus;

/** Stand-in bus library (stubs/): the object at a path in a peer, reached through a session. */
public class ProxyBusObject {
	private final BusAttachment bus;
	private final String busName;
	private final String path;
	private final int sessionId;

	ProxyBusObject(BusAttachment bus, String busName, String path, int sessionId) {
		this.bus = bus;
		this.busName = busName;
		this.path = path;
		this.sessionId = sessionId;
	}

	/** Each call runs the method on the peer's object and returns its result. */
	public <T> T getInterface(Class<T> iface) {
		return BusAttachment.proxy(iface, this, (method, args) -> bus.call(busName, sessionId, path, method, args));
	}
}
