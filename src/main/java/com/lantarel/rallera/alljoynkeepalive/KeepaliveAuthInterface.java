package com.lantarel.rallera.alljoynkeepalive;

import org.rallera.bus.BusException;
import org.rallera.bus.annotation.BusInterface;
import org.rallera.bus.annotation.BusMethod;
import org.rallera.bus.annotation.Secure;

@BusInterface (name = "com.lantarel.rallera.businterface.keepaliveauth")
@Secure
public interface KeepaliveAuthInterface {
	@BusMethod
	boolean auth() throws BusException;
}
