package com.android.GemRallera;

import com.android.SendData.UserInfo;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

@BusInterface(name = "rallera.aone.gem.gemalljoyn")
public interface GemRalleraInterface 
{
	@BusSignal
	public void sendMyUserInfo(int nid,int nscore) throws BusException; // send userid and userscore to all user
	@BusSignal
	public void sendGameStart() throws BusException; 
	@BusSignal
	public void sendGameOver(UserInfo[] userInfos) throws BusException; //send gameover with all user game score information. Client get all user rank by this function
	@BusSignal
	public void sendInitTimeout() throws BusException; 
	
	//game scene using signal in bejeWeled game data
	@BusSignal
	public void initBox(int nid,byte[] aStateBrick,byte []aTypeBrick) throws BusException;
	@BusSignal
	public void moveBox(int nid, int[] simpleRandPos, byte moveX, byte moveY,byte type,byte dir) throws BusException;
	@BusSignal
	public void dropBox(int nid,int[] simpleRandPos,byte []typeBrick,byte[]stateBrick) throws BusException;
	@BusSignal
	public void fitBox(int nid,byte[] aFit) throws BusException;
}
