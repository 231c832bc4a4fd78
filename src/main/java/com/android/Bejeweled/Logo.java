/*
 * Shows the opening splash as a State. init loads the images, proc adds each tick count to time,
 * and draw reads time to fade in the logo over the first 1000 and slide two more images into place
 * between 1000 and 1700. Once time passes 3000, proc asks Main.gameMIDlet to switch to the
 * MAIN_MENU state on its next call. onPause freezes the counter and shows a prompt, and a touch
 * resumes it.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.State;
import com.milerix.android.framework.TextImage;

public class Logo extends State {

	private Image logoImage = null;
	private Image logowordImage = null;
	
	private Image onedream = null;     // 梦游戏的logo图片
	private Image onegame = null;      // 一游戏的logo图片
	
	private Image blackrectImage = null;
	private Image wordsImage = null;
	private int alpha = 0;
	private int time = 0;
	private boolean bchang = false;
	private final int gap = 10;
	private int h;
	private boolean jump;     
	private boolean isPause = false;
	private int scrW,scrH;
	public Logo(COpenGL2DView maincanvas) {
		super(maincanvas);
		scrW =  COpenGL2DView.m_nScrWidth;
		scrH =  COpenGL2DView.m_nScrHeight;
	}

	@Override
	public void init() {
		blackrectImage = Image.createColorImage(128, 128, 0, 0, 0, 255);
		logoImage = Image.createImage("splashlogo.tex");
		logowordImage = Image.createImage("splashword.tex");
		onedream = Image.createImage("onedream.tex");
		onegame = Image.createImage("onegame.tex");
		
		// This is the total height of the stacked logo, word and bottom pair, and draw uses it to
		// center the stack vertically.
		h = logoImage.getHeight() + logowordImage.getHeight() + onegame.getHeight() + gap * 2;
		wordsImage = TextImage.CreateTextImage("Press to start", 30,  -1,
				Fstatic.typeFace);
		jump = true;
	}

	@Override
	public void proc(long tickCnt) {
		
		if (isPause == true){
			return;
		}
		
		// Skips the first call after init, so the tick spent before the first frame is not
		// counted.
		if (jump) {
			jump = false;
			return;
		}

		if (bchang) {
            Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
                 
			return;
		}

		time += tickCnt;

		if (time < 1000) {
			// The fade is linear: at time 500, alpha is 255 × 0.5 = 127.
			alpha = (int)(255 * (time / 1000.0f));
		} else {
			alpha = 255;
			// bchang is acted on by the following proc call, not this one.
			if (time > 3000) bchang = true;
		}

	}

	@Override
	public void draw(Graphics g) {
		
		// 平铺黑色背景
		int nTileW = blackrectImage.getWidth();
		int nTileH = blackrectImage.getHeight();
		// Adding one tile covers the remainder: 800/128 + 1 = 7 columns and 480/128 + 1 = 4 rows
		// cover 896×512 pixels.
		int nTileVCnt = Fstatic.SC_WIDTH/nTileW+1;
		int nTileHCnt = Fstatic.SC_HEIGHT/nTileH+1;
		for(int i=0;i<nTileVCnt;i++)
			for(int j=0;j<nTileHCnt;j++)
				g.drawImage(blackrectImage, i*nTileW,j*nTileH);
		
		g.drawImageEx(logoImage, 
				scrW/2 - logoImage.getWidth()/2, 
				scrH/2 - h/2, 
				logoImage.getWidth(),
				logoImage.getHeight(), 
				0, 0, 0, 0, alpha, 1 << 16, 0);
		
		g.drawImageEx(logowordImage, 
				scrW/2 - logowordImage.getWidth()/2,
				scrH/2  - h/2 + logoImage.getHeight() + gap, 
				logowordImage.getWidth(),
				logowordImage.getHeight(), 
				0, 0, 0, 0, alpha, 1 << 16, 0);
		
		if ( time >= 1000 && time < 1500){
			// Both images slide toward the center over 500 ticks, each by 3/10 of the width. At
			// scrW 800, onegame moves from 160 − width to 400 − width and onedream from 640 to
			// 400, so they meet at the middle. Their alpha follows time − 1000 and caps at 255
			// from 1255 on.
			g.drawImageEx(onegame, (int)((scrW / 5 - onegame.getWidth()) +  (((time - 1000.0f)) / 500.0f) * scrW * 3 /10f),
								scrH/2 + h/2-onegame.getHeight(), onegame.getWidth(), onegame.getHeight(), 0, 0, 0, 0,
								(time - 1000 < 255) ? (time - 1000) : 255, 1 << 16, 0);
			
			g.drawImageEx(onedream, (int)((scrW * 4 / 5) - (((time - 1000.0f)) / 500.0f) * scrW * 3 /10f),
								scrH/2 + h/2-onedream.getHeight(), onedream.getWidth(), onedream.getHeight(), 0, 0, 0, 0,
								(time - 1000 < 255) ? (time - 1000) : 255, 1 << 16, 0);
		}else if(  time >= 1500 && time < 1600){
			// The pair then moves 20 pixels apart over 100 ticks and back again, and rests side by
			// side at the center from 1700.
			g.drawImage(onegame, (int)(scrW / 2 - onegame.getWidth() - 20 * (((time - 1500.0f)) / 100.0f)),scrH/2 + h/2-onegame.getHeight());
			g.drawImage(onedream, (int)(scrW / 2 + 20 * (((time - 1500.0f)) / 100.0f)),scrH/2 + h/2-onedream.getHeight());
		}else if( time >= 1600 && time < 1700 ){
			g.drawImage(onegame, (int)(scrW / 2 - onegame.getWidth() - 20 + 20 * ((time - 1600.0f) / 100.0f) ),scrH/2 + h/2-onegame.getHeight());
			g.drawImage(onedream, (int)(scrW / 2 + 20 - 20 * (((time - 1600.0f) / 100.0f) )),scrH/2 + h/2-onedream.getHeight());
		}else if( time >= 1700){
			g.drawImage(onegame, scrW / 2 - onegame.getWidth(),scrH/2 + h/2-onegame.getHeight());
			g.drawImage(onedream, scrW / 2, scrH/2 + h/2-onedream.getHeight());
		}

		// The prompt appears only while paused; onPause sets that state and a touch or onResume
		// clears it.
		if (isPause == true && wordsImage != null)
			g.drawImage(wordsImage, scrW/2 - wordsImage.getWidth()/2,scrH - 100);
	}

	@Override
	public void releaseRes() {
		
        // Each release is null-checked and then cleared, so calling this twice disposes nothing
        // twice.
        if (wordsImage != null){
            wordsImage.dispose();
            wordsImage = null;
        }
        
        if (blackrectImage != null){
            blackrectImage.dispose();
            blackrectImage = null;
        }

        if (logoImage != null){
            logoImage.dispose();
            logoImage = null;
        }
        
        if (logowordImage != null){
            logowordImage.dispose();
            logowordImage = null;
        }
        
        if ( onedream != null){
        	onedream.dispose();
        	onedream = null;
        }
        
        if (onegame != null){
        	onegame.dispose();
        	onegame = null;
        }
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		// Only clears the pause; like every input handler here, it returns false.
		isPause = false;
		return false;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		return false;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		return false;
	}

	@Override
	public boolean keyPressed(int keyCode) {
		return false;
	}

	@Override
	public boolean keyRelease(int keyCode) {
		return false;
	}

	@Override
	public void onPause() {
		isPause = true;
	}

	@Override
	public void onResume() {
		isPause = false;
	}

}
