package com.android.GemRallera;

import com.android.SendData.UserInfo;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "com.android.GemRallera.businterface.GemRalleraMethod")
public interface GemRalleraMethodInterface 
{
	@BusMethod
	public int getUserCount() throws BusException;// return client count. 
	
	@BusMethod
	public UserInfo[] getInGameUserInfo() throws BusException;
	
	@BusMethod // receive user score from client. User score information included max continuos count and game score
	public void receiveUserGameScore(int nid, UserInfo userInfo) throws BusException;
	
	@BusMethod
	public void sendGameRank()throws BusException;
	
	@BusMethod // user has finished initial packet. if all user sent theis packet. game will started
	public void finishInit(int n) throws BusException; 


	@BusMethod // if initial time over( container time), game will started without more wating
	public void setInitTimeout() throws BusException; 
}
