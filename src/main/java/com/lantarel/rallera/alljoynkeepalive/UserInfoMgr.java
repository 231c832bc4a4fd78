/*
 * Keeps the room's users keyed by bus unique name, hands out ids and seat positions, and counts
 * missed check-ins in order to drop silent clients. Every change to the user list calls
 * notifyRefrush, which merges changes into a delayed NOTIFY_SEND_SIGNAL_FORCEREFRUSH event for
 * observers. runCheckIn adds a round to each client's count, and each checkIn call in
 * KeepaliveMethodObject resets that count to 0.
 */
package com.lantarel.rallera.alljoynkeepalive;

import android.os.Handler;
import android.os.Message;

import com.lantarel.rallera.alljoynbase.EventSender;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class UserInfoMgr extends EventSender{
	// limit
	public int mnLimit=0;
	// id increment
	public int mnIdAutoIncre=1;
	// map
	public HashMap<String, KeepaliveUserInfo> mUserInfoHashMap = new HashMap<String, KeepaliveUserInfo>();
	/**
	 * Its Handler binds to the constructing thread's Looper, so this object must be created on a
	 * thread that has one, and refresh events run on that thread.
	 */
	public RefrushUserNotify refrushUserNotify = new RefrushUserNotify();
	/**
	 * Maps each unique name to the number of check-in rounds it has missed since its last checkIn.
	 */
	HashMap<String, Integer> mCheckInMap = new HashMap<String, Integer>();
	
	public void clear()
	{
		mUserInfoHashMap.clear();
		mCheckInMap.clear();
		mnLimit=0;
		mnIdAutoIncre=1;
		// clear also sets the limit to 0, so putUser rejects every new name while mnLimit stays 0.
		notifyRefrush();
	}
	
	// construct
	public UserInfoMgr(int nLimit)
	{
		mnLimit = nLimit;
	}
	
	// put new
	public KeepaliveUserInfo putUser(String uniqueName, int nAvatar, String playerName, boolean bIsServer )
	{
		// An existing name returns its stored entry unchanged, ignoring the new avatar and name; a
		// new name is added only while the count of users is below mnLimit, and otherwise the
		// result is null.
		if ( mUserInfoHashMap.containsKey(uniqueName) )
		{
			KeepaliveUserInfo ret = mUserInfoHashMap.get(uniqueName);
			if ( ret != null )
			{
				return ret;
			}
		}
		else if ( mUserInfoHashMap.size() < mnLimit )
		{
			KeepaliveUserInfo ret = new KeepaliveUserInfo();
			ret.id = rateAId();
			ret.position = rateAPostion();
			if ( playerName == null || "".equals(playerName) )
			{
				ret.name = "Player" + (ret.position+1);
			}
			else
			{
				ret.name = playerName;
			}
			ret.avatarNo = nAvatar;
			ret.isInGame = false;
			ret.uniqueName = uniqueName;
			ret.isServer = bIsServer;
			mUserInfoHashMap.put(uniqueName, ret);
			mCheckInMap.put(uniqueName, 0);
			
			notifyRefrush();
			return ret;
		}
		return null;
	}
	
	// alter is in game
	public void alterInGame (String uniqueName, boolean bIsInGame) 
	{
		KeepaliveUserInfo uiInfo = mUserInfoHashMap.get(uniqueName);
		if ( uiInfo != null )
		{
			uiInfo.isInGame = bIsInGame;
			notifyRefrush();
		}
	}
	
	// remove
	public KeepaliveUserInfo removeUser(String uniqueName)
	{
		KeepaliveUserInfo ret = null;
		if ( mUserInfoHashMap.containsKey(uniqueName) )
		{
			mCheckInMap.remove(uniqueName);
			ret = mUserInfoHashMap.remove(uniqueName);
			if ( ret != null )
			{
				notifyRefrush();
			}
		}
		return ret;
	}
	
	// set score
	public void setScore (String uniqueName, int nScore) 
	{
		KeepaliveUserInfo ui = mUserInfoHashMap.get(uniqueName);
		if ( ui != null )
		{
			ui.score = nScore;
			notifyRefrush();
		}
	}
	
	// set won lose
	public void setWonLose (String uniqueName, int nWon,int nLose) 
	{
		KeepaliveUserInfo ui = mUserInfoHashMap.get(uniqueName);
		if ( ui != null )
		{
			ui.won = nWon;
			ui.lose = nLose;
			notifyRefrush();
		}
	}
	
	// find
	public KeepaliveUserInfo findUserById(int id)
	{
		KeepaliveUserInfo ret = null;
		Collection<KeepaliveUserInfo> uiCollection = mUserInfoHashMap.values();
		for ( KeepaliveUserInfo uiInfo : uiCollection )
		{
			if ( uiInfo.id == id )
			{
				ret = uiInfo;
				break;
			}
		}
		return ret;
	}
	
	// return infos
	public KeepaliveUserInfo[] userInfos()
	{
		Collection<KeepaliveUserInfo> collection = mUserInfoHashMap.values();
		KeepaliveUserInfo[] t = new KeepaliveUserInfo[collection.size()];
		collection.toArray(t);
		return t;
	}
	
	// notify refresh user 
	public void notifyRefrush ()
	{	
		refrushUserNotify.setNotify();
	}
	
	// get limit
	public int getLimit()
	{
		return mnLimit;
	}
	
	// rate id
	public int rateAId ()
	{
		// Ids start at 1 and only grow, so a departed user's id is not reused until clear resets
		// the counter.
		return mnIdAutoIncre++;
	}
	
	// rate position id
	public int rateAPostion()
	{
		int nRet = 0;
		HashSet<Integer> posSet = new HashSet<Integer>();
		Collection<KeepaliveUserInfo> uiCollection = mUserInfoHashMap.values();
		for ( KeepaliveUserInfo uiInfo : uiCollection )
		{
			if ( uiInfo != null )
			{
				posSet.add(uiInfo.position);
			}
		}
		// The result is the lowest free seat below mnLimit; for example, taken seats {0, 2} with a
		// limit of 4 give 1, and when all seats are taken the result is mnLimit.
		for ( nRet=0; nRet<mnLimit; ++nRet )
		{
			if ( !posSet.contains(nRet) )
			{
				break;
			}
		}
		return nRet;
	}
	
	/**
	 * <pre>
	 * notifyrefrush Class
	 * </pre>
	 */
	public class RefrushUserNotify {

		/** refrush max count */
		private static final int refrush_max_count = 10;
		/** refrush min time */
		private static final int refrush_min_time = 500;
		/** mbSetted */
		private boolean mbSetted = false;
		/** mCountReq */
		private int mCountReq = 0;
		/** mHandler */
		Handler mHandler = new Handler ();
		
		private Runnable refrushRunnable = new Runnable () {
			/*
			 * run
			 * */
			@Override
			public void run() {
				sentEvent(KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_FORCEREFRUSH);
				mbSetted = false;
			}
		};
		
		public void  setNotify () {
			++mCountReq;
			// Changes that arrive while a refresh is pending are merged into it; for example,
			// calls 2 to 10 within the 500 ms post nothing, and the 11th posts a second refresh.
			if ( !mbSetted||mCountReq>=refrush_max_count)
			{
				mCountReq = 0;
				mbSetted = true;
				mHandler.postDelayed(refrushRunnable, refrush_min_time);
			}
		}
	};
	
	// run check in
	public void runCheckIn ()
	{
		// The loop iterates over a copy of the keys because it removes and re-puts entries in
		// mCheckInMap.
		HashSet<String> pCheckSet = new HashSet<String>(mCheckInMap.keySet());
		Iterator<String> iterator = pCheckSet.iterator(); 
		while( iterator.hasNext() ){ 
			String unique = iterator.next(); 
			Integer c = mCheckInMap.get(unique);
			KeepaliveUserInfo uiInfo = mUserInfoHashMap.get(unique);
			if ( uiInfo != null && !uiInfo.isServer)
			{
				// From a fresh count of 0, the fourth call made without a checkIn finds 3 and
				// reports the client lost. Server entries are never counted.
				if ( c != null && c < 3)
				{
					mCheckInMap.remove(unique);
					mCheckInMap.put(unique, c+1);
				}
				else
				{
					mCheckInMap.remove(unique);
					mCheckInMap.put(unique, 1);
					// sent disconnect
					Message msg = Message.obtain();
					msg.what = KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONELOSTCONNECTION;
					KeepaliveUserInfo ui = mUserInfoHashMap.get(unique);
					if ( ui != null )
					{
						msg.obj = ui;
						// The lost event is sent before removeUser so that observers get the full
						// record; removeUser also deletes the check-in entry and triggers a
						// refresh.
						sentEvent(msg);
						// remove
						removeUser(unique);
					}
				}
			}
		} 
	}
}
