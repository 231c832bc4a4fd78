/*
 * Hosting-side implementation of the keepalive bus methods: each incoming call is keyed by the
 * caller's bus unique name and applied to a UserInfoMgr that holds the room's users. serverCreate
 * must run before any bus method, because it creates that manager and registers the host as the
 * server user. Joins, leaves and closing are reported to the manager's observers as
 * NOTIFY_SEND_SIGNAL events.
 */
package com.lantarel.rallera.alljoynkeepalive;

import android.os.Message;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.MessageContext;

public class KeepaliveMethodObject implements KeepaliveMethodInterface, BusObject{

	// user info mgr
	public UserInfoMgr mUserInfoMgr;
	// bus attach
	public BusAttachment mBusAttachment; 
	
	// construct
	public KeepaliveMethodObject(BusAttachment busAttachment)
	{
		mBusAttachment = busAttachment;
	}
	
	// create by server
	public int serverCreate(int nAvatar, String playerName, int nUserLimit)
	{
		// user info mgr new
		mUserInfoMgr = new UserInfoMgr(nUserLimit);
		// add mine
		KeepaliveUserInfo uinfo = mUserInfoMgr.putUser(mBusAttachment.getUniqueName(), nAvatar, playerName, true);
		// putUser returns null when the room is full, as with a limit of 0, and the host then gets
		// id 0.
		if ( uinfo != null )
		{
			return uinfo.id;
		}
		return 0;
	}
	
	// close
	public void serverClosed ()
	{
		// clear user
		mUserInfoMgr.clear();
		// sent disconnect
		mUserInfoMgr.sentEvent(KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_SERVERCLOSED);
	}
	
	@Override
	public int joinin(int nAvatar, String playerName) throws BusException {		
		MessageContext msgCtx = mBusAttachment.getMessageContext();
		// A sender already registered gets its stored entry back, so joining twice returns the
		// same id and raises the joined event again, while a full room yields 0.
		KeepaliveUserInfo uinfo = mUserInfoMgr.putUser(msgCtx.sender, nAvatar, playerName, false); 
		if ( uinfo != null )
		{
			int userId = uinfo.id;
			if ( userId != 0 )
			{
				// send signal
				Message msg = Message.obtain();
				msg.what = KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONEJOINED;
				msg.obj = userId;
				mUserInfoMgr.sentEvent(msg);
			}
			return userId;
		}
		return 0;
	}

	@Override
	public void leave() throws BusException {
		MessageContext msgCtx = mBusAttachment.getMessageContext();
		// Nothing is reported if the sender was not registered.
		KeepaliveUserInfo uinfo = mUserInfoMgr.removeUser(msgCtx.sender); 
		if ( uinfo != null )
		{
			// send signal
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONELEAVE;
			msg.obj = uinfo;
			mUserInfoMgr.sentEvent(msg);
		}
	}

	@Override
	public KeepaliveUserInfo[] userInfos() throws BusException {
		return mUserInfoMgr.userInfos();
	}
	
	@Override
	public int getUserLimit() throws BusException {
		return mUserInfoMgr.getLimit();
	}
	
	// resolve the caller: a call that arrived over the bus always acts for its sender
	private String callerName(boolean bIsServer)
	{
		MessageContext msgCtx = mBusAttachment.getMessageContext();
		// A call made locally has no bus sender, so the host's own unique name is used when
		// bIsServer is set; otherwise the empty or null sender is passed on unchanged.
		if ( msgCtx != null && msgCtx.sender != null && msgCtx.sender.length() > 0 )
		{
			return msgCtx.sender;
		}
		if ( bIsServer )
		{
			return mBusAttachment.getUniqueName();
		}
		return msgCtx != null ? msgCtx.sender : null;
	}
	
	@Override
	public void iamInGame(boolean isInGame, boolean bIsServer)
			throws BusException {
		String sender = callerName(bIsServer);
		mUserInfoMgr.alterInGame(sender, isInGame);
	}
	
	@Override
	public void setScore(int nScore, boolean bIsServer) throws BusException {
		String sender = callerName(bIsServer);
		mUserInfoMgr.setScore(sender, nScore);
	}
	
	@Override
	public void SetWonLose(int nWon, int nLose, boolean bIsServer)
			throws BusException {
		String sender = callerName(bIsServer);
		mUserInfoMgr.setWonLose(sender, nWon, nLose);
	}
	
	@Override
	public boolean checkIn() throws BusException {
		MessageContext msgCtx = mBusAttachment.getMessageContext();
		String name = msgCtx.sender;
		// Only registered senders are reset to 0 missed rounds, which undoes the count that
		// runCheckIn adds; unknown senders are not added, and the call answers true either way.
		if ( mUserInfoMgr.mCheckInMap.containsKey(name))
		{
			mUserInfoMgr.mCheckInMap.remove(name);
			mUserInfoMgr.mCheckInMap.put(name, 0);
		}
		return true;
	}
}
