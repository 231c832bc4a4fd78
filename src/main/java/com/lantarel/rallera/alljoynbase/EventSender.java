/*
 * Observable that broadcasts android Message events to registered EventHandler observers, ignoring
 * null handlers on add and remove.
 */
package com.lantarel.rallera.alljoynbase;

import android.os.Message;

import java.util.Observable;

public class EventSender extends Observable{
	
	// add handler
	public void addHandler (EventHandler eHandler)
	{
		if ( eHandler != null )
		{
			addObserver(eHandler);
		}
	}
	
	// delete handler
	public void deleteHandler (EventHandler eHandler)
	{
		if ( eHandler != null )
		{
			deleteObserver(eHandler);
		}
	}
	
	// clear handler
	public void clearHandler ()
	{
		deleteObservers();
	}
	
	// sent event
	public void sentEvent (Message msg)
	{
		// setChanged must come first, since notifyObservers delivers nothing unless the changed
		// flag is set.
		setChanged();
		notifyObservers(msg);
	}
	
	// sent event
	public void sentEvent (int nNotify)
	{
		setChanged();
		Message msg = Message.obtain();
		msg.what = nNotify;
		notifyObservers(msg);
	}
	
}
