/*
 * Holds one room listing's server name, display name, player capacity and whether it has a
 * password, filled by the four-argument constructor or by the setters.
 */
package com.milerix.android.game;

public class Room {
	String serverName,roomName;
	int max;
	boolean havepassworld;
	public Room(String serverName, int max, String roomName,
			boolean passWorld) {
			setServerName(serverName);
			setMax(max);
			setRoomName(roomName);
			setPassWorld(passWorld);
	}

	public Room() {

	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setPassWorld(boolean haveWord) {
		this.havepassworld = haveWord;
	}
}
