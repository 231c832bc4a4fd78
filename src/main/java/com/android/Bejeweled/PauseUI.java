/*
 * Draws the pause screen: a black tile is repeated over the whole screen, then a large "Pause"
 * label and a "Press to start" prompt are centred horizontally. The constructor creates the three
 * images and Free disposes them. Draw reads blackImage's size, so it must not run after Free.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;

public class PauseUI {
	private Image pauseImage = null;
	private Image pressImage = null;
	private Image blackImage = null;

	/**
	 * The screen size is read once, when the object is created.
	 */
	private int scrH = COpenGL2DView.m_nScrHeight;
	private int scrW = COpenGL2DView.m_nScrWidth;

	public PauseUI() {
		pauseImage = TextImage.CreateTextImage("Pause", 80, 0, 0, 255, Fstatic.typeFace);
		pressImage = TextImage.CreateTextImage("Press to start", 30, 0xffffffff, Fstatic.typeFace);
		blackImage = Image.createColorImage(128, 128, 0,0,0,255);
	}

	public  void Free(){
		if(pauseImage != null){
			pauseImage.dispose();
			pauseImage = null;
		}
		
		if(pressImage != null){
			pressImage.dispose();
			pressImage = null;
		}
		
		if(blackImage != null){
			blackImage.dispose();
			blackImage = null;
		}
	}
	
	public  void Draw(Graphics g)
	{
        int nTileW = blackImage.getWidth();
        int nTileH = blackImage.getHeight();
        
        
        // One extra tile in each direction covers the leftover when the screen size is not a
        // multiple of the tile. For example, an 800 pixel width with 128 pixel tiles gives 7
        // tiles, or 896 pixels.
        int nTileVCnt = Fstatic.SC_WIDTH / nTileW + 1;
        int nTileHCnt = Fstatic.SC_HEIGHT / nTileH + 1;
        
        for(int i = 0; i < nTileVCnt; i++) {
            for(int j = 0; j < nTileHCnt; j++) {
            	g.drawImage (blackImage, i * nTileW, j * nTileH);
            }
		}
        
		if(pauseImage!= null)
			g.drawImage(pauseImage, scrW/2 - pauseImage.getWidth()/2, 100);
		if(pressImage!= null)
			g.drawImage(pressImage, scrW/2 - pressImage.getWidth()/2, scrH - 200);
	}
}
