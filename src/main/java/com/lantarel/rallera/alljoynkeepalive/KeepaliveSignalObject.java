/*
 * Bus object that carries the keepalive signal interface; every method body is empty, so calling
 * them directly on this object does nothing.
 */
package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;

public class KeepaliveSignalObject implements KeepaliveSignalInterface, BusObject 
{
	@Override
	public void oneJoinin(int nId) throws BusException {
	}

	@Override
	public void oneLeave(KeepaliveUserInfo uInfo) throws BusException {
	}

	@Override
	public void oneLostConnection(KeepaliveUserInfo uInfo) throws BusException {
	}

	@Override
	public void serverClosed(String serverName) throws BusException {
	}

	@Override
	public void start(int[] usersId) throws BusException {
	}
	
	@Override
	public void forceRefrush() throws BusException {
	}
}
