/*
 * Shows a ranked list of the scores in Main.gameMIDlet.rankScore on a panel that drops in from
 * above, with a back button and, when not opened from a game, a clear button that asks before
 * wiping saved data. The owner must call proc with elapsed ticks, draw, and the touch or key
 * handlers. A single time counter drives every animation and gates input until it reaches 600.
 * Closing makes time count back down from 599 until getDead turns true, after which the owner
 * should call free.
 */
package com.android.Bejeweled;

import static com.android.Bejeweled.Fstatic.SC_HEIGHT;
import static com.android.Bejeweled.Fstatic.SC_WIDTH;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.game.GameView;

public class RankingList {
	private int button2X;
	/**
	 * Row index drawn with the highlight; the default -1 matches no row.
	 */
	private int selected = -1;
	/**
	 * Accumulated ticks; rises while opening and falls while closing.
	 */
	private int time = 0;
	private int posY = 0;
	private int button1X = SC_WIDTH;
	
	/**
	 * Which button is shown pressed: 0 for back, 1 for clear, -1 for none.
	 */
	private int touchButtonNum = -1;
	
	private boolean dead = false;
	private boolean dying = false;
	private Image m_imgRect = null;
	private Image clearImage = null;
	private Image clear1Image = null;
	private Image pointsImage=null;
	private Image pointsImage2=null;
	
	private boolean m_bGame;//加判断，由于非游戏中，清除数据才有意义，而游戏中没有意义，所以多加判断
	
	public RankingList(int _selected,boolean bGame) {
		selected = _selected;
		m_bGame=bGame;
		init();
		// Makes the first proc call skip its tick, so a long first tick cannot jump the animation
		// forward.
		jump = true;
	}

	public void init(){
		// Reloads saved data so rankScore holds the stored values before anything is drawn.
		Main.gameMIDlet.LoadGameData();
		
		if(!m_bGame)
		{
			// These images are loaded only outside a game, and every use of them in this class is
			// guarded by the same m_bGame check.
			if (m_imgRect == null) {
				m_imgRect = Image.createColorImage(128, 128, 0x00, 0x00, 0x00, 0x80);
			}
			
			if (clearImage == null) {
				clearImage = CTools.getImage("clearbutton");
			}
			
			if (clear1Image == null) {
				clear1Image = CTools.getImage("clearbutton1");
			}
			
			// The clear button starts fully off the left edge; proc slides it to x = 10.
			button2X = -clearImage.getWidth();
		}
		
		pointsImage=CTools.getImage("points");
		pointsImage2=CTools.getImage("points1");
		
		
		// The Fstatic images are shared and loaded only once, and free leaves them in place.
		if(Fstatic.pausebgImage==null)
			Fstatic.pausebgImage=Image.createImage("room_muban.tex");
		
		if(Fstatic.backButtonImage==null)
			Fstatic.backButtonImage=CTools.getImage("backButton");
		
		if(Fstatic.backButton1Image==null)
			Fstatic.backButton1Image=CTools.getImage("backButton1");
		
		if(Fstatic.rankSelectImage==null)
			Fstatic.rankSelectImage=CTools.getImage("rankSelect");
		
		if(Fstatic.rankWordImage==null)
			Fstatic.rankWordImage=CTools.getImage("rankWord");
		
		if(Fstatic.rankSideImage==null)
			Fstatic.rankSideImage=CTools.getImage("rankSide");
		
		if(Fstatic.rankScoreImage==null)
			Fstatic.rankScoreImage=CTools.getImage("rankScore");
		
		if(Fstatic.rankScore1Image==null)
			Fstatic.rankScore1Image=CTools.getImage("rankScore1");
		
		if(Fstatic.rankPlaceNumImage==null)
			Fstatic.rankPlaceNumImage=CTools.getImage("rankPlaceNum");
		
		// The panel starts just above the top of the screen.
		posY = -Fstatic.pausebgImage.getHeight();
	}
	
	public void draw(Graphics g) {
		int i;
		
		if(!m_bGame)
		{
			int nTileW = m_imgRect.getWidth();
			int nTileH = m_imgRect.getHeight();
			// The extra tile covers any remainder: a 480-pixel width with 128-pixel tiles gives 4
			// columns, or 512 pixels.
			int nTileVCnt = (SC_WIDTH / nTileW) + 1;
			int nTileHCnt = (SC_HEIGHT / nTileH) + 1;
			for (i = 0; i < nTileVCnt; i++) {
				for (int j = 0; j < nTileHCnt; j++) {
					g.drawImage(m_imgRect, i * nTileW, j * nTileH);
				}
			}
		}
		
		g.drawImage(Fstatic.pausebgImage, SC_WIDTH/2, posY, Graphics.HCENTER);

		g.drawImage(Fstatic.rankWordImage, SC_WIDTH/2, posY+15, Graphics.HCENTER);
		
		// Each row is one place-number height plus one separator height below the last, starting
		// 110 pixels under the panel top.
		for(i=0;i<Main.gameMIDlet.rankScore.length;i++){
			if(i==selected){
				g.drawImage(Fstatic.rankSelectImage, SC_WIDTH/2, posY+110+(Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight())*i, Graphics.HCENTER | Graphics.VCENTER);
				CTools.DrawScore(g, Fstatic.rankScore1Image, Main.gameMIDlet.rankScore[i], SC_WIDTH/2+Fstatic.pausebgImage.getWidth()/2-110, posY+110-Fstatic.rankScore1Image.getHeight()/2+((Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight()))*i, 1, 255, 11,false);
				
				g.drawImage(pointsImage2, SC_WIDTH/2+Fstatic.pausebgImage.getWidth()/2-100, posY+110
						-pointsImage2.getHeight()/2+(Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight())*i);
			}
			else{
				CTools.DrawScore(g, Fstatic.rankScoreImage, Main.gameMIDlet.rankScore[i], SC_WIDTH/2+Fstatic.pausebgImage.getWidth()/2-110, posY+110-Fstatic.rankScoreImage.getHeight()/2+((Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight()))*i, 1, 255, 11,false);
			
				g.drawImage(pointsImage, SC_WIDTH/2+Fstatic.pausebgImage.getWidth()/2-100, posY+110
						-pointsImage.getHeight()/2+(Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight())*i);
			}
			
			CTools.DrawScore(g, Fstatic.rankPlaceNumImage, i, SC_WIDTH/2-Fstatic.pausebgImage.getWidth()/2+70, posY+110+(Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight())*i, 2, 255);
			
			// Separators go only between rows, never after the last one.
			if(i!=Main.gameMIDlet.rankScore.length-1)
				g.drawImage(Fstatic.rankSideImage, SC_WIDTH/2, posY+110+Fstatic.rankPlaceNumImage.getHeight()/2+(Fstatic.rankPlaceNumImage.getHeight()+Fstatic.rankSideImage.getHeight())*i, Graphics.HCENTER);
		}
		
		// draw 返回
		if (touchButtonNum == 0) {
			g.drawImage(Fstatic.backButton1Image, button1X, SC_HEIGHT-10-Fstatic.backButtonImage.getHeight());
		} else {
			g.drawImage(Fstatic.backButtonImage, button1X, SC_HEIGHT-10-Fstatic.backButtonImage.getHeight());
        }
		
		if(!m_bGame)
		{
			// draw 清除按钮
			if (touchButtonNum == 1) {
				g.drawImage(clear1Image, button2X, SC_HEIGHT-10-clear1Image.getHeight());
			} else {
				g.drawImage(clearImage, button2X, SC_HEIGHT-10-clearImage.getHeight());
	        }
		}
	}

	private boolean jump;
	
	public void proc(long tick) {
		if (jump) {
			jump = false;
		} else {
            // After setDead, time runs down from 599, so the panel and buttons replay their entry
            // in reverse and leave the screen.
            if (dying) {
            	time -= tick;
            	if (time <= 0) {
            		dead = true;
            		return;
            	}
            } else {
                time += tick;
            }
            
            // buttons slide in during the first 200 ms
            if (time < 200) {
            	// With time = 100 and an 80-pixel back button, button1X = SC_WIDTH - 0.5 * 90 =
            	// SC_WIDTH - 45.
            	button1X = (int) (SC_WIDTH - ((time / 200.0f) * (Fstatic.backButtonImage.getWidth() + 10)));
            	if (!m_bGame)
            		button2X = (int) (-clearImage.getWidth() + ((time / 200.0f) * (clearImage.getWidth() + 10)));
            } else {
            	button1X = SC_WIDTH - Fstatic.backButtonImage.getWidth() - 10;
            	if (!m_bGame)
            		button2X = 10;
            }
            
            // panel drops in, then bounces back to the centre
            if(time<500){
            	// At time 0 the panel sits just above the screen; by 500 its bottom edge reaches
            	// the screen bottom.
            	posY=(int)(((time)/500.0f)*SC_HEIGHT-Fstatic.pausebgImage.getHeight());
            }
            else if(time<600){
            	// From 500 to 600 the panel rises linearly from SC_HEIGHT - h to (SC_HEIGHT - h) /
            	// 2, its resting centred position.
            	posY=(int)(SC_HEIGHT-Fstatic.pausebgImage.getHeight()-((time-500.0f)/100.0f)*(SC_HEIGHT-Fstatic.pausebgImage.getHeight())/2);
            }
            else
            	posY=(SC_HEIGHT-Fstatic.pausebgImage.getHeight())/2;
        }
	}
	
	public void onTouchDown(int x, int y) {
		// Input is ignored until the panel has settled, and again while closing, because setDead
		// puts time at 599.
		if (time < 600) {
			return;
		}
		
		// 返回按钮
		int tempx = SC_WIDTH - Fstatic.backButtonImage.getWidth() - 10;
		int tempy = SC_HEIGHT-10-Fstatic.backButtonImage.getHeight();
		int tempw = Fstatic.backButtonImage.getWidth();
		int temph = Fstatic.backButtonImage.getHeight();
		if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
			touchButtonNum = 0;
		} else if (!m_bGame && CTools.pointerInRectPressed(x, y, 10, tempy, clearImage.getWidth(), clearImage.getHeight())) {
				touchButtonNum = 1;
		}
	}

	public void onTouchMove(int x, int y) {
		if (time < 600) {
			return;
		}
		
		// 返回按钮
		int tempx = SC_WIDTH - Fstatic.backButtonImage.getWidth() - 10;
		int tempy = SC_HEIGHT-10-Fstatic.backButtonImage.getHeight();
		int tempw = Fstatic.backButtonImage.getWidth();
		int temph = Fstatic.backButtonImage.getHeight();
		if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
			touchButtonNum = 0;
		} else if (!m_bGame && CTools.pointerInRectPressed(x, y, 10, tempy, clearImage.getWidth(), clearImage.getHeight())) {
				touchButtonNum = 1;
		} else {
			// Dragging off both buttons removes the pressed look.
			touchButtonNum = -1;
		}
	}
	
	public int onTouchUp(int x, int y) {
		if (time < 600) {
			return -1;
		}
		
		// The pressed look is cleared before the hit test, so any release leaves no button
		// highlighted.
		touchButtonNum = -1;
		
		// 返回按钮
		int tempx = SC_WIDTH - Fstatic.backButtonImage.getWidth() - 10;
		int tempy = SC_HEIGHT-10-Fstatic.backButtonImage.getHeight();
		int tempw = Fstatic.backButtonImage.getWidth();
		int temph = Fstatic.backButtonImage.getHeight();
		if (CTools.pointerInRectPressed(x, y, tempx, tempy, tempw, temph)) {
			setDead();
			return 0;
		} else if (m_bGame==false && CTools.pointerInRectPressed(x, y, 10, tempy, clearImage.getWidth(), clearImage.getHeight())) {
			// Clear leaves the panel open; the dialog alone decides whether data is wiped.
			clearSure();
			return 1;
		}
		
		// Returns 0 for back, 1 for clear, -1 when the release missed both buttons.
		return -1;
	}

	/**
	 * Any key closes the panel once it has settled; returns whether the key was consumed.
	 */
	public boolean keyPress() {
		if (time < 600) {
			return false;
		}
		
		setDead();
		return true;
	}

	/**
	 * Disposes only the images this instance owns; the shared Fstatic images stay loaded.
	 */
	public void free() {
		if(pointsImage!=null){
			pointsImage.dispose();
			pointsImage=null;
		}
		if(pointsImage2!=null){
			pointsImage2.dispose();
			pointsImage2=null;
		}
		if (m_imgRect != null) {
			m_imgRect.dispose();
			m_imgRect = null;
		}			
		if (clearImage != null) {
			clearImage.dispose();
			clearImage = null;
		}				
		if (clear1Image != null) {
			clear1Image.dispose();
			clear1Image = null;
		}			
	}
	
	public void setDead() {
		// 599 sits just under the 600 input gate, so further touches and keys are rejected while
		// closing.
		time = 599;
		dying = true;
	}
	
	public boolean getDead() {
		return dead;
	}
	
	public void clearSure()
	{
		// The dialog uses the game's activity as its context; only Yes wipes the stored data and
		// resets the head id to 0, while No just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.gameMIDlet);
		builder.setMessage("Reset game?");
		builder.setTitle("Notice");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						Main.gameMIDlet.clearGameData();
						Main.gameMIDlet.clearFirstData();
						Main.gameMIDlet.CleanRalleraInfo();
						Main.gameMIDlet.CleanUserInfo();
						GameView.saveHeadId(0);
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
