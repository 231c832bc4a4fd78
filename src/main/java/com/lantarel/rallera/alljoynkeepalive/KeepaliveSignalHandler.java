/*
 * Receives the keepalive signals from the bus and rebroadcasts each one to EventSender observers
 * as a Message whose what is a keep_signal_handler code and whose obj is the signal's argument.
 * Every handler drops signals whose sender is this attachment's own unique name, so a device does
 * not react to signals it emitted itself. The NOTIFY_SEND_SIGNAL codes are not sent here;
 * UserInfoMgr and KeepaliveMethodObject raise them on the hosting side.
 */
package com.lantarel.rallera.alljoynkeepalive;

import android.os.Message;

import com.lantarel.rallera.alljoynbase.EventSender;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.annotation.BusSignalHandler;

public class KeepaliveSignalHandler extends EventSender{
	
	// base
	final static int notify_userinfo_base = 1500;

	/**
	 * Each code is the base plus a step of 10; for example, ONEJOINED is 1500 + 20 = 1520 and
	 * ME_LOSTCONNECTION is 1590. This keeps them all below the received-signal codes, which start
	 * at 2010, so the two sets never share a value.
	 */
	public final static int NOTIFY_SEND_SIGNAL_ONEJOINED = KeepaliveSignalHandler.notify_userinfo_base+20;
	public final static int NOTIFY_SEND_SIGNAL_ONELEAVE = KeepaliveSignalHandler.notify_userinfo_base+30;
	public final static int NOTIFY_SEND_SIGNAL_ONELOSTCONNECTION = KeepaliveSignalHandler.notify_userinfo_base+40;
	public final static int NOTIFY_SEND_SIGNAL_SERVERCLOSED = KeepaliveSignalHandler.notify_userinfo_base+50;
	public final static int NOTIFY_SEND_SIGNAL_START = KeepaliveSignalHandler.notify_userinfo_base+60;
	public final static int NOTIFY_SEND_SIGNAL_FORCEREFRUSH = KeepaliveSignalHandler.notify_userinfo_base+70;
	public final static int NOTIFY_SEND_SIGNAL_CHECKIN = KeepaliveSignalHandler.notify_userinfo_base+80;
	public final static int NOTIFY_ME_LOSTCONNECTION = KeepaliveSignalHandler.notify_userinfo_base+90;
	private final static int keep_signal_handler = 2000;
	
	/**
	 * Codes for received signals run from 2000 + 10 = 2010 up to 2070 in steps of 10.
	 */
	public final static int keep_signal_handler_oneJoinin = keep_signal_handler+10;
	public final static int keep_signal_handler_oneLeave = keep_signal_handler+20;
	public final static int keep_signal_handler_oneLostConnection = keep_signal_handler+30;
	public final static int keep_signal_handler_serverClosed = keep_signal_handler+40;
	public final static int keep_signal_handler_start = keep_signal_handler+50;
	public final static int keep_signal_handler_forceRefrush = keep_signal_handler+60;
	public final static int keep_signal_handler_checkIn = keep_signal_handler+70;
	
	// bus attach
	BusAttachment mBusAttachment = null;
	
	// construct
	KeepaliveSignalHandler (BusAttachment busAttachment)
	{
		mBusAttachment = busAttachment;
	}

	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="oneJoinin")
    public void oneJoinin(int nId)
    {
		// With no bus or message context the sender cannot be compared, so the signal is forwarded
		// rather than dropped.
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.keep_signal_handler_oneJoinin;
			// The id is boxed to an Integer so that it fits in Message.obj.
			msg.obj = nId;
			sentEvent(msg);		
		}
    }
	
	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="oneLeave")
    public void oneLeave(KeepaliveUserInfo uInfo)
    {	
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.keep_signal_handler_oneLeave;
			// obj carries the departed user's record as it arrived from the bus.
			msg.obj = uInfo;
			sentEvent(msg);
		}
    }
	
	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="oneLostConnection")
    public void oneLostConnection(KeepaliveUserInfo uInfo)
    {	
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.keep_signal_handler_oneLostConnection;
			// A lost connection carries the user's record like a leave, but under its own code so
			// that observers can handle the two cases differently.
			msg.obj = uInfo;
			sentEvent(msg);
		}
    }
	
	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="serverClosed")
    public void serverClosed(String serverName)
    {
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.keep_signal_handler_serverClosed;
			msg.obj = serverName;
			sentEvent(msg);
		}
    }
	
	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="start")
    public void start(int[] usersId)
    {
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			Message msg = Message.obtain();
			msg.what = KeepaliveSignalHandler.keep_signal_handler_start;
			// obj holds the int array of user ids as sent, and observers must cast it back.
			msg.obj = usersId;
			sentEvent(msg);
		}
    }
	
	@BusSignalHandler(iface ="com.lantarel.rallera.businterface.keepalivesignal",signal="forceRefrush")
	public void forceRefrush()
	{
		if ( mBusAttachment == null ||
				mBusAttachment.getMessageContext() == null || 
				!mBusAttachment.getMessageContext().sender.equals(mBusAttachment.getUniqueName()) )
		{
			// This signal has no payload, so only the code is sent, through the int overload that
			// builds the Message.
			sentEvent(KeepaliveSignalHandler.keep_signal_handler_forceRefrush);
		}
	}
	
}
