package org.rallera.bus;

import java.lang.reflect.Proxy;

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
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(this, args);
					}
					BusAttachment bus = BusAttachment.registeredOn(source);
					if (bus == null) {
						throw new BusException("the signal's source object is not registered");
					}
					bus.signal(sessionId, method, args);
					return null;
				}));
	}
}
