/*
 * Declares a bus interface with the single method auth, marked @Secure so that AllJoyn requires
 * authentication to call it.
 */
package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;
import org.alljoyn.bus.annotation.Secure;

@BusInterface (name = "com.lantarel.rallera.businterface.keepaliveauth")
@Secure
public interface KeepaliveAuthInterface {
	@BusMethod
	boolean auth() throws BusException;
}
