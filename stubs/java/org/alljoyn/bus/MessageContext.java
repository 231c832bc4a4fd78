package org.alljoyn.bus;

/** Stand-in bus library (stubs/): the call or signal that the current thread is handling. */
public class MessageContext {
	/** The unique name of the peer that sent it. */
	public String sender;

	MessageContext(String sender) {
		this.sender = sender;
	}
}
