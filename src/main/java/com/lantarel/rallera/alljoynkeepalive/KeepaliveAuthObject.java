/*
 * Bus object for the secure auth interface, whose auth answers true to every caller.
 */
package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;

public class KeepaliveAuthObject implements KeepaliveAuthInterface, BusObject{

	@Override
	public boolean auth() throws BusException {
		return true;
	}

}
