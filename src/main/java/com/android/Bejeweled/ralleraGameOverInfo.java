/*
 * Plain holder of one player's end-of-game record: name, id, avatar, score tallies, position, win
 * flag, name image.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Image;

public class ralleraGameOverInfo {
	public String name;
	public int id;
	public int avatarNo;
	
	public int score;
	public int won;
	public int lose;
	public int maxcombo;
	public int position;
	
	public boolean isInGame;
	public boolean isWin;
	
	public Image nameImage;
}
