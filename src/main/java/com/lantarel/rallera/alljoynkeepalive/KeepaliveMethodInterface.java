/*
 * Declares the bus methods that peers call on the hosting device: joining with an avatar and name,
 * leaving, reading the user list and its limit, reporting in-game state, score and win-loss
 * counts, and a check-in. The implementation uses the bIsServer flags to choose whose record a
 * call updates when the call has no bus sender.
 */
package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface (name = "com.lantarel.rallera.businterface.keepalivemethod")
public interface KeepaliveMethodInterface {
	// add
	@BusMethod
	int joinin(int nAvatar,String playerName) throws BusException;
	// leave
	@BusMethod
	void leave() throws BusException;
	// get
	@BusMethod
	KeepaliveUserInfo[] userInfos() throws BusException;
	// get
	@BusMethod
	int getUserLimit() throws BusException;
	// set IsInGame
	@BusMethod()
	void iamInGame(boolean isInGame, boolean bIsServer) throws BusException;
	// set score
	@BusMethod()
	void setScore(int nScore, boolean bIsServer) throws BusException;	
	// set won-lose
	@BusMethod()
	void SetWonLose(int nWon, int nLose, boolean bIsServer) throws BusException;	
	// check in
	@BusMethod()
	boolean checkIn() throws BusException;
}
