/*
 * Base for observers that move each notification from an EventSender onto an Android Handler, so
 * handleEvent runs on that Handler's Looper thread instead of the notifying thread. The
 * no-argument constructor binds to the calling thread's Looper, and the other takes one
 * explicitly. Messages are posted only while the Looper's thread is alive, so events sent after it
 * ends are dropped.
 */
package com.lantarel.rallera.alljoynbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public abstract class EventHandler implements Observer{
	
	Handler mHandler = null;
	
	public EventHandler () 
	{
		// handler create
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	handleEvent(msg);
            }
        };
	}
	
	public EventHandler (Looper looper) 
	{
		// handler create
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
            	handleEvent(msg);
            }
        };
	}
	
	// virtual
	abstract public void handleEvent (Message msg);
	
	public Looper getLooper()
	{
		if ( mHandler != null )
		{
			return mHandler.getLooper();
		}
		return null;
	}
	
	public Handler getHandler()
	{
		return mHandler;
	}
	
	@Override
	public void update(Observable observable, Object data) 
	{
		if ( data != null )
		{
			if ( mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive() )
			{
				// Message.obtain copies the message because the same Message object goes to every
				// observer, and a message handed to a Handler belongs to its queue until it is
				// handled.
				mHandler.sendMessage(Message.obtain((Message)data));
			}
		}
		
	}

	public void sendMessage(Message msg)
	{
		if ( mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive() )
		{
			mHandler.sendMessage(Message.obtain(msg));
		}
	}
	
	public void sendEmptyMessage(int nType)
	{
		if ( mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive() )
		{
			mHandler.sendEmptyMessage(nType);
		}
	}
	
}
