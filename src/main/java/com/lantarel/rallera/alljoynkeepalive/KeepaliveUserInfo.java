package com.lantarel.rallera.alljoynkeepalive;

import org.alljoyn.bus.annotation.Position;

/* 
 * position start with 0
 * */
public class KeepaliveUserInfo
{
	// user's unique name
	@Position(0)
	public String uniqueName;
	// user's unique id
	@Position(1)
	public int id;
	// user's id of position
	@Position(2)
	public int position;
	// user's name
	@Position(3)
	public String name;
	// user's is server
	@Position(4)
	public boolean isServer;
	// user's avatar number
	@Position(5)
	public int avatarNo;
	// in game sign
	@Position(6)
	public boolean isInGame; 
	// score
	@Position(7)
	public int score; 
	@Position(8)
	public int won; 
	@Position(9)
	public int lose; 
	
}
