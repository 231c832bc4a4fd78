/*
 * Keeps the host-side score table for one round and answers the bus methods that clients call.
 * setusercount builds a fresh table and clears both flags, so it must run before the other
 * methods. After that, finishInit and setInitTimeout decide the start between them, and
 * receiveUserGameScore ends the round once a score reaches the limit. Results go out twice: as an
 * event through the inherited sentEvent, using the signal handler's message codes, and as a
 * message to the host handler.
 */
package com.android.GemRallera;

import android.os.Handler;
import android.os.Message;

import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.GameMain;
import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynbase.EventSender;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;

public class GemRalleraMethodObject extends EventSender implements GemRalleraMethodInterface,BusObject
{
	/**
	 * Must be set through setInterface before finishInit or setInitTimeout try to emit a signal.
	 */
	public GemRalleraInterface mGemInterface = null; //for rallera signal
	public Handler mMethodCallHandler = null; //for send message to callback observer
	public scoreUserInfoMgr mscoreUserInfoMgr = null ;
	/**
	 * Once true, later scores are ignored until setusercount clears it.
	 */
	boolean isGameOver = false ;
	/**
	 * Once true, finishInit no longer starts the game, so whichever of the two runs first decides
	 * the start.
	 */
	boolean isTimeout = false ;
	int nUserCount;
	
	public GemRalleraMethodObject()
	{

	}
	
	public void setInterface(GemRalleraInterface minterface,Handler mHandler)
	{
		mGemInterface = minterface ;
		mMethodCallHandler = mHandler; //host from callback observer
	}
	/**
	 * nid and nposition must hold at least count entries; with nid null every id stays 0 from
	 * initUserInfo.
	 */
	public void setusercount(int count,int []nid,int []nposition)
	{
		nUserCount = count;
		if(mscoreUserInfoMgr !=null)
		{
			mscoreUserInfoMgr.releaseUserInfos();
			mscoreUserInfoMgr = null ;
		}
		mscoreUserInfoMgr = new scoreUserInfoMgr();
		mscoreUserInfoMgr.initUserInfo(nUserCount);
		if(nid != null)
		{
			for(int i =0 ; i < count; i++)
			{
				mscoreUserInfoMgr.userInfos[i].nId = nid[i];
				mscoreUserInfoMgr.userInfos[i].nPosition = nposition[i];
			}
		}
		isGameOver  = false ;
		isTimeout = false;
	}

	@Override
	public int getUserCount() throws BusException { return nUserCount; }
	
	@Override
	public UserInfo[] getInGameUserInfo() throws BusException {return mscoreUserInfoMgr.userInfos; }

	@Override
	public void receiveUserGameScore(int nid, UserInfo userInfo) 
	{
		// Matching uses userInfo.nId. Reaching Fstatic.ALLJONY_MAX_SCORE marks that player the
		// winner and sends the ranking once, since isGameOver then blocks later calls.
		if(isGameOver == false)
		{
            if(mscoreUserInfoMgr.userInfos !=null)
            {
                for(int i =0; i < mscoreUserInfoMgr.userInfos.length; i++)
                {
                    if(mscoreUserInfoMgr.userInfos[i].nId == userInfo.nId)
                    {
                        mscoreUserInfoMgr.userInfos[i].nScore = userInfo.nScore;
                        mscoreUserInfoMgr.userInfos[i].nMaxCombo = userInfo.nMaxCombo;
                        
                        if(mscoreUserInfoMgr.userInfos[i].nScore  >= Fstatic.ALLJONY_MAX_SCORE)
                        {
                            isGameOver  = true ;
                            mscoreUserInfoMgr.userInfos[i].isWin = true ;
                            sendGameRank();
                        }
                        break ;
                    }
                }
            }
		}
	}

	@Override
	public void sendGameRank() 
	{		
		Message msg = Message.obtain();
		msg.what = GemRalleraSingalHandler.rallera_receive_gameover;
		// The live table array goes to both receivers, so both see the isWin flag set just before.
		msg.obj = mscoreUserInfoMgr.userInfos;
		sentEvent(msg);
		if(mMethodCallHandler != null)
		{
			Message hostmsg = Message.obtain();
			hostmsg.what = GameMain.METHOD_CALL_GAME_OVER;
			hostmsg.obj = mscoreUserInfoMgr.userInfos ;
			mMethodCallHandler.sendMessage(hostmsg);
		}
	}

	@Override
	public void finishInit(int n) throws BusException 
	{
		boolean isfinish = false ;
		if(mscoreUserInfoMgr != null && mscoreUserInfoMgr.userInfos != null)
		{
			int i = 0 ;
			for(i = 0; i < mscoreUserInfoMgr.userInfos.length; i++)
			{
				if(mscoreUserInfoMgr.userInfos[i].nId == n)
				{
					// a repeated call changes nothing and starts nothing again
					if(mscoreUserInfoMgr.userInfos[i].isfinishInit == true)
						return;
					mscoreUserInfoMgr.userInfos[i].isfinishInit = true ;
					break;
				}
			}
			// Counts every finished entry, not only the one just marked. With ids 5, 7 and 9, the
			// third distinct call brings the count to 3 of 3 and starts the game. An empty table
			// counts 0 of 0 and starts on any call.
			int ninitCount = 0 ;
			for(i = 0; i < mscoreUserInfoMgr.userInfos.length; i++)
			{
				if(mscoreUserInfoMgr.userInfos[i].isfinishInit == true)
				{
					ninitCount++;
				}
			}
			if(ninitCount == mscoreUserInfoMgr.userInfos.length)
				isfinish = true;
				
		}
		
		if(isfinish == true && isTimeout == false)
		{
			sentEvent(GemRalleraSingalHandler.rallera_receive_gamestart);
			mGemInterface.sendGameStart();
		}
	}

	@Override
	public void setInitTimeout() 
	{
		// Only the first call acts. If every player has already finished, finishInit has started
		// the game and nothing is sent. Otherwise the timeout is announced locally and by signal,
		// and a send failure is only printed.
		if(isTimeout == false)
		{
			isTimeout= true;
			boolean isfinish = false ;
			int ninitCount = 0 ;
			if(mscoreUserInfoMgr != null && mscoreUserInfoMgr.userInfos != null)
			{
				for(int i = 0; i < mscoreUserInfoMgr.userInfos.length; i++)
				{
					if(mscoreUserInfoMgr.userInfos[i].isfinishInit == true)
					{
						ninitCount++;
					}
				}
				if(ninitCount == mscoreUserInfoMgr.userInfos.length)
					isfinish = true;
					
			}
			
			if(isfinish == false)
			{
				sentEvent(GemRalleraSingalHandler.rallera_receive_init_timeout);
				try {
					mGemInterface.sendInitTimeout();
				} catch (BusException e) {
					e.printStackTrace();
				}			
			}
		}
	}

	
}
