/*
 * Represents one score popup anchored to a board cell. proc counts its display time down from 800
 * by each tick and marks it finished, while draw renders the value through CTools.DrawScore until
 * then, fading it once under 255 remains.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Graphics;

public class AddScore {
	private int x;
	private int y;
	private int value;	
	private int showtime;
	private boolean isFinish;
	private int VorH;
	public AddScore(int _x, int _y, int _value, int _VorH)
	{
		x = _x;
		y = _y;
		value = _value;	
		showtime = 800;	
		VorH = _VorH;
	}
	
	public boolean isFinish()
	{
		return isFinish;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Finishing takes one more call after showtime reaches zero; a tick larger than the remainder
	 * leaves showtime negative, which draw already treats as hidden.
	 */
	public void proc(long tick)
	{
		if(!isFinish)
		{
			if(showtime <= 0)
			{
				isFinish = true;
			}
			else
			{
				showtime -= tick;
			}
		}
	}
	
	public void draw(Graphics g)
	{
		if(isFinish || showtime < 0)
		{
			return;
		}
		// Column layout ends the right-aligned number at the cell's right edge, while row layout
		// centres it on the cell's middle.
		if(VorH == 0)// 按竖着来排列
		{
			int tempX = x * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT;
			int tempY = y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 - Fstatic.addscoreImage.getHeight();					
			CTools.DrawScore(g, Fstatic.addscoreImage, value, tempX, tempY, 1, showtime < 255 ? showtime:255, 11, true);
		}
		else // 按横着来排列
		{
			int tempX = x * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2;
			int tempY = y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT - Fstatic.addscoreImage.getHeight();					
			CTools.DrawScore(g, Fstatic.addscoreImage, value, tempX, tempY, 2, showtime < 255 ? showtime:255, 11, true);
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}
