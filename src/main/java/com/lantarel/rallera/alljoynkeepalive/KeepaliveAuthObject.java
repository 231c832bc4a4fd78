package com.lantarel.rallera.alljoynkeepalive;

import org.rallera.bus.BusException;
import org.rallera.bus.BusObject;

public class KeepaliveAuthObject implements KeepaliveAuthInterface, BusObject{

	@Override
	public boolean auth() throws BusException {
		// Always answers true; any call reaching here counts as success.
		return true;
	}

}
