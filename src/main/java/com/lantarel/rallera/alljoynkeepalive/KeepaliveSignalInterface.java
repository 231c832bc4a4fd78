package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

/**
 * The host broadcasts these. Names and parameter types fix the wire signature matched by
 * KeepaliveSignalHandler. oneLeave and oneLostConnection carry the full user record because that
 * user is gone from the host's table.
 */
@BusInterface (name = "com.lantarel.rallera.businterface.keepalivesignal")
public interface KeepaliveSignalInterface {
	/*
	 * some one joinin the game end
	 * param is joinin id
	 * */
	@BusSignal
	void oneJoinin(int nId) throws BusException;
	/*
	 * some one leave the game end
	 * param is leave player information
	 * */
	@BusSignal
	void oneLeave(KeepaliveUserInfo uInfo) throws BusException;
	
	/*
	 * calling when one lost connectio to this application
	 * param is lost player information
	 * */
	@BusSignal
	void oneLostConnection(KeepaliveUserInfo uInfo) throws BusException;
	
	/*
	 * server closed this application
	 * */
	@BusSignal
	void serverClosed(String serverName) throws BusException;
	
	/*
	 * start the game 
	 * */
	@BusSignal
	void start(int[] usersId) throws BusException;
	
	/*
	 * force refrush
	 * */
	@BusSignal
	void forceRefrush() throws BusException;
	
}
