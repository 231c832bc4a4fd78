/*
 * Satisfies GemRalleraInterface with empty bodies so an instance can be registered on the bus as a
 * BusObject; calling any of its methods directly does nothing.
 */
package com.android.GemRallera;

import com.android.SendData.UserInfo;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;

/**
 * Each signature mirrors a signal handled in GemRalleraSingalHandler, which is where received
 * values are actually used.
 */
public class GemRalleraObject implements GemRalleraInterface, BusObject 
{

	@Override
	public void sendMyUserInfo(int nid, int nscore) throws BusException {
		
		
	}

	@Override
	public void sendGameStart() throws BusException {
		
	}

	@Override
	public void sendGameOver(UserInfo[] userInfos) throws BusException {
		
	}

	@Override
	public void sendInitTimeout() throws BusException
	{
		
	}
	
	@Override
	public void initBox(int nid, byte[] aStateBrick, byte[] aTypeBrick) throws BusException 
	{}

	@Override
	public void moveBox(int nid, int[] simpleRandPos, byte moveX, byte moveY,
			byte type,byte dir) throws BusException 
	{}

	@Override
	public void dropBox(int nid, int[] simpleRandPos, byte[] typeBrick,
			byte[] stateBrick) throws BusException 
	{}

	@Override
	public void fitBox(int nid, byte[] aFit) throws BusException 
	{}

}
