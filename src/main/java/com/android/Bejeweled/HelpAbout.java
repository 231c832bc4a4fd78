/*
 * Runs a help or about overlay as a small state machine that the caller drives frame by frame. The
 * constructor loads one of three page sets, proc(tick) advances the timers, and draw(g) renders
 * from the positions proc computed. State 0 slides the panel down and the right-hand buttons in
 * over 600 ms. State 1 is interactive paging: a 500 ms slide to the neighbouring page, wrapping at
 * both ends. State 2 replays the entry animation in reverse and then raises the dead flag. Touch
 * and key handlers act only in state 1 while no slide runs; the owner polls IsDead and
 * getRightButtonSel, then calls releaseRes.
 */
package com.android.Bejeweled;

import android.view.KeyEvent;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class HelpAbout 
{
	public static final int NORMAL_HELP = 0;
	public static final int RALLERA_HELP = 1;
	public static final int JUMP_HELP = 3; 
	
	/**
	 * Last pointer coordinates; static, so every instance shares them, and they stay -1 until a
	 * touch of that kind arrives in state 1.
	 */
	public static int pointerReleaseX = -1;
	public static int pointerReleaseY = -1;
	public static int pointerPressedX = -1;
	public static int pointerPressedY = -1;
	public static int pointerDraggedX = -1;
	public static int pointerDraggedY = -1;
	private boolean m_bDead = false;
	private boolean m_bGame = false;
	private boolean m_bHelp = true;
	private Image img_TransRect = null;
	private Image m_imgLogo = null;
	private Image m_imgYuan = null;
	private Image m_imgBack = null;
	private Image m_imgBackDown = null;
	private Image m_imgTextBg = null;
	private Image m_imgText[] = null;
	private Image m_imgPageUp[] = null;
	private Image m_imgPageDown[] = null;
	private int m_nTextCur = 0;
	/**
	 * Highlighted control: -1 none, 0 dragging or off any control, 1 back, 2 next page, 3 previous
	 * page, 4 bottom-left button; draw swaps to the pressed image from this value.
	 */
	private int m_bPress = -1;
	private final int m_nSleekDis = 50;
	private boolean m_bDrag = false;
	/**
	 * Press x minus current x, so a positive value means the finger moved left.
	 */
	private int m_nDis = 0;
	/**
	 * While either slide flag is set, proc advances m_nMoveTime, draw uses the clipped two-page
	 * path, and all input is rejected.
	 */
	private boolean m_bMoveLeft = false;
	private boolean m_bMoveRight = false;
	/**
	 * Centre x of the outgoing page during a slide; m_nLastPageX is the centre x of the incoming
	 * page.
	 */
	private int m_nFrontPageX;
	private int m_nLastPageX;
	private int m_nMoveTime = 0;
	/**
	 * 0 entering, 1 interactive, 2 leaving; it only moves forward, via back, the back key or the
	 * bottom-left button.
	 */
	private int m_nState = 0;
	private int m_nTime = 0;
	private Image rightbuttonImage = null;
	private Image rightbutton1Image = null;
	private boolean bAJhelp = false;
	/**
	 * Stays -1 unless the overlay is closed: 3 for back in game mode, 0 or 1 from the bottom-left
	 * button depending on bAJhelp.
	 */
	private int rightSel = -1;
	private Image aboutNumImage = null;
	/**
	 * Screen size is captured once at construction, so later changes to the shared values are not
	 * seen.
	 */
	int m_nScrWidth = COpenGL2DView.m_nScrWidth;
	int m_nScrHeight = COpenGL2DView.m_nScrHeight;

	/**
	 * Horizontal shift of the resting page centre from the screen centre: 30 for the five-page
	 * help set, 0 otherwise.
	 */
	private int offset;
	private int m_nTextCnt;
	
	/**
	 * Used only when m_bHelp is true and m_bGame is false, the only case in which the bottom-left
	 * button exists.
	 */
	private int m_nButton4PosX;
	private int m_nBgPosY;
	private int m_nButton1PosX,m_nButton2PosX,m_nButton3PosX;
	/**
	 * Makes the first proc call return without advancing time, so the entry animation starts
	 * counting from the second call.
	 */
	private boolean jump;

	/**
	 * bHelp selects help pages over about pages, bRallera selects the four-page help set, bGame
	 * selects in-game button art and hides the bottom-left button, and isroomlist matters only for
	 * in-game help. Every branch sets m_imgTextBg and m_imgBack, which later code dereferences
	 * unguarded.
	 */
	public HelpAbout(boolean bHelp,boolean bGame,boolean bRallera,boolean isroomlist)
	{
		m_bGame = bGame;
		bAJhelp = bRallera;
		m_nDis = 0;
		m_bHelp = bHelp;
		// Translucent tile that draw repeats across the screen to dim everything behind the panel.
		img_TransRect = Image.createColorImage(128, 128, 0, 0, 0, 128);
		
		// About mode: four pages plus the digit strip that drawVersion uses; no bottom-left button
		// is loaded.
		if(m_bHelp == false)
		{
			offset = 0;
			m_nTextCnt = 4;
			m_imgLogo = CTools.getImage("about_logo");
			m_imgYuan = CTools.getImage("help_yuan");
			m_imgBack = CTools.getImage("backButton");
			m_imgBackDown = CTools.getImage("backButton1");
			m_imgTextBg = Image.createImage("room_muban.tex");
			aboutNumImage = CTools.getImage("about_num");		
			// m_nTextCnt must be at least 1, since paging takes indices modulo it.
			m_imgText = new Image[m_nTextCnt];
			for(int i=0;i<m_nTextCnt;i++)
			{
				m_imgText[i] = CTools.getImage("about_"+(i+1));
			}
			m_imgPageUp = new Image[2];
			m_imgPageDown = new Image[2];
			for(int i=0;i<2;i++)
			{
				m_imgPageUp[i] = CTools.getImage("pageup"+i);
				m_imgPageDown[i] = CTools.getImage("pagedown"+i);
			}
		}
		else
		{
			//帮助界面
			if(bAJhelp == true)
			{
				offset = 0;
				m_nTextCnt = 4;
				m_imgLogo = CTools.getImage("helpaj_logo");
				m_imgYuan = CTools.getImage("help_yuan");
				m_imgTextBg = Image.createImage("room_muban.tex");		
				m_imgText = new Image[m_nTextCnt];
				for(int i=0;i<m_nTextCnt;i++)
				{
					m_imgText[i] = CTools.getImage("helpaj_"+(i+1));
				}
				m_imgPageUp = new Image[2];
				m_imgPageDown = new Image[2];
				for(int i=0;i<2;i++)
				{
					m_imgPageUp[i] = CTools.getImage("pageup"+i);
					m_imgPageDown[i] = CTools.getImage("pagedown"+i);
				}
				// Outside a game, the bottom-left button starts exactly its width left of the
				// screen so the entry slide brings it to x = 10.
				if(m_bGame == false)
				{
					if(rightbuttonImage == null)
					{
						rightbuttonImage = CTools.getImage("helpbutton");
					}
					if(rightbutton1Image == null)
					{
						rightbutton1Image = CTools.getImage("helpbutton1");
					}
					m_nButton4PosX = -rightbuttonImage.getWidth();
				}
			}
			else
			{
				// Standard help set: five pages, with the page centre shifted 30 px right.
				offset = 30;
				m_nTextCnt = 5;
				m_imgLogo = CTools.getImage("help_logo");
				m_imgYuan = CTools.getImage("help_yuan");
				m_imgTextBg = Image.createImage("room_muban.tex");		
				m_imgText = new Image[m_nTextCnt];
				for(int i=0;i<m_nTextCnt;i++)
				{
					m_imgText[i] = CTools.getImage("help_"+(i+1));
				}
				m_imgPageUp = new Image[2];
				m_imgPageDown = new Image[2];
				for(int i=0;i<2;i++)
				{
					m_imgPageUp[i] = CTools.getImage("pageup"+i);
					m_imgPageDown[i] = CTools.getImage("pagedown"+i);
				}
				if(m_bGame == false)
				{
					if(rightbuttonImage == null)
					{
						rightbuttonImage = CTools.getImage("alljoynbutton");
					}
					if(rightbutton1Image == null)
					{
						rightbutton1Image = CTools.getImage("alljoynbutton1");
					}
					m_nButton4PosX = -rightbuttonImage.getWidth();
				}
			}
			
			
			// Fields start null, so the null checks in the non-room-list branch always load the
			// alternative button art.
			if(m_bGame == true)
			{
				if(isroomlist == true)
				{
					m_imgBack = CTools.getImage("backButton");
					m_imgBackDown = CTools.getImage("backButton1");
				}
				else
				{
					if(m_imgBack == null)
					{
						m_imgBack = CTools.getImage("jumpbutton");
					}
					if(m_imgBackDown == null)
					{
						m_imgBackDown = CTools.getImage("jumpbutton1");
					}
				}
			}
			else
			{
				m_imgBack = CTools.getImage("backButton");
				m_imgBackDown = CTools.getImage("backButton1");
			}
		}
		// Everything starts off screen: the panel just above the top edge, the right-hand buttons
		// at the right edge.
		m_nBgPosY = -m_imgTextBg.getHeight();
		m_nButton1PosX = m_nScrWidth;
		m_nButton2PosX = m_nScrWidth;
		m_nButton3PosX = m_nScrWidth;
		jump = true;
	}
	
	/**
	 * tick is elapsed milliseconds; adding it to an int field narrows it implicitly.
	 */
	public void proc(long tick)
	{
		if(jump)
		{
			jump = false;
			return;
		}
		switch(m_nState)
		{
			// Entry timeline. Panel y = t/600*(S/2+H/2) - H. With screen height S=800 and panel
			// height H=400, t=300 gives -100 and t=600 gives 200, which centres the panel.
			case 0:
				m_nTime += tick;
				if(m_nTime >= 600)
				{
					// Snaps every element to its exact resting place, because the last frame
					// before 600 ms may stop short.
					m_nState++;
					m_nTime = 0;
					m_nBgPosY = m_nScrHeight/2-m_imgTextBg.getHeight()/2;
					m_nButton3PosX = m_nButton2PosX = m_nButton1PosX = m_nScrWidth-m_imgBack.getWidth()-10;
					if(m_bGame == false && m_bHelp == true){
						m_nButton4PosX = 10;
					}
				}
				else
				{
					// The buttons are staggered: the bottom back button moves during 0–200 ms, the
					// next-page button during 200–400 and the previous-page button during 400–600,
					// each from the screen edge to width-w-10.
					m_nBgPosY =(int)(m_nTime/600.0f*(m_nScrHeight/2+m_imgTextBg.getHeight()/2)-m_imgTextBg.getHeight());
					if(m_nTime < 200)
					{
						if(m_bGame == false && m_bHelp == true){
							
							
						// The bottom-left button moves in from -w to 10 over the first 200 ms; at
						// t=100 with w=100 it sits at -100+0.5*110 = -45.
						m_nButton4PosX =(int)(-rightbuttonImage.getWidth() + m_nTime/200.0f*(rightbuttonImage.getWidth()+10));
						
						
					}	m_nButton1PosX = (int)(m_nScrWidth-m_nTime/200.0f*(m_imgBack.getWidth()+10));
					}
					else if(m_nTime < 400)
					{
						if(m_bGame == false && m_bHelp == true){
							m_nButton4PosX = 10;	
						}
						
					
					m_nButton1PosX =m_nScrWidth-m_imgBack.getWidth()-10;
						
						
						m_nButton2PosX = (int)(m_nScrWidth-(m_nTime-200)/200.0f*(m_imgBack.getWidth()+10));
					}
					else if(m_nTime < 600)
					{
						m_nButton2PosX = m_nScrWidth-m_imgBack.getWidth()-10;
						m_nButton3PosX = (int)(m_nScrWidth-(m_nTime-400)/200.0f*(m_imgBack.getWidth()+10));
					}
				}
				break;
			case 1:
				// Next-page slide. Both pages move left by nX over 500 ms, where nX is the gap
				// between their centres.
				if(m_bMoveLeft == true)
				{
					m_nMoveTime+=tick;
					int nTempX = (m_nTextCur+1)%m_nTextCnt;
					// The distance between adjacent page centres leaves a 50 px gap: two 300 px
					// pages give nX = 350, so at 250 ms the outgoing page sits 175 px left of rest
					// and the incoming page 175 px right.
					int nX = (50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2);
					// At the end only the index changes; the positions are left stale because draw
					// returns to the centred path once both flags are clear.
					if(m_nMoveTime >= 500)
					{
						m_bMoveLeft = false;
						m_nTextCur = nTempX;
					}
					else
					{
						m_nFrontPageX = (int) (m_nScrWidth/2+offset-nX * (m_nMoveTime/500.0f));
						m_nLastPageX = (int) (m_nScrWidth/2+offset+nX-nX * (m_nMoveTime/500.0f));
					}
				}
				// Previous-page slide: the mirror of the left slide, wrapping from page 0 to the
				// last page.
				if(m_bMoveRight == true)
				{
					m_nMoveTime+=tick;
					int nTempX;
					if(m_nTextCur == 0)
					{
						nTempX = m_nTextCnt - 1;
					}
					else
					{
						nTempX = m_nTextCur-1;
					}
					int nX = 50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2;
					if(m_nMoveTime >= 500)
					{
						m_bMoveRight = false;
						m_nTextCur = nTempX;
					}
					else
					{
						m_nFrontPageX = (int) (m_nScrWidth/2+offset+nX * (m_nMoveTime/500.0f));
						m_nLastPageX = (int) (m_nScrWidth/2+offset-nX+nX * (m_nMoveTime/500.0f));
					}
				}
				break;
			// Exit timeline, the entry played backwards. The previous-page button leaves during
			// 0–200 ms, the next-page button during 200–400, and the back and bottom-left buttons
			// during 400–600.
			case 2:
				m_nTime += tick;
				if(m_nTime >= 600)
				{
					// Completion: the owner sees IsDead return true from here on; positions are
					// reset off screen.
					m_bDead = true;
					m_nTime = 0;
					m_nBgPosY = -m_imgTextBg.getHeight();
					m_nButton3PosX = m_nButton2PosX = m_nButton1PosX = m_nScrWidth;
					if(m_bGame == false && m_bHelp == true)
					{
						m_nButton4PosX = -rightbuttonImage.getWidth();
					}
				}
				else
				{
					m_nBgPosY =(int)((600.0f-m_nTime)/600.0f*(m_nScrHeight/2+m_imgTextBg.getHeight()/2)-m_imgTextBg.getHeight());
					if(m_nTime < 200)
					{
						m_nButton3PosX = (int)(m_nScrWidth-((200.0f-m_nTime)/200.0f)*(m_imgBack.getWidth()+10));
					}
					else if(m_nTime < 400)
					{
						m_nButton3PosX = m_nScrWidth;
						// (400-m_nTime) is integer arithmetic but is then divided by a float, so
						// the fraction keeps its precision.
						m_nButton2PosX = (int)(m_nScrWidth-((400-m_nTime)/200.0f)*(m_imgBack.getWidth()+10));
					}
					else if(m_nTime < 600)
					{
						m_nButton2PosX = m_nScrWidth;
						m_nButton1PosX = (int)(m_nScrWidth-((600-m_nTime)/200.0f)*(m_imgBack.getWidth()+10));
						if(m_bGame == false && m_bHelp == true)
						{
							m_nButton4PosX = (int)(((600-m_nTime)/200.0f)*(rightbuttonImage.getWidth()+10)-rightbuttonImage.getWidth());
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Drawing order: dimming tiles, panel, logo, page or sliding pages, page dots, then buttons.
	 */
	public void draw(Graphics g)
	{
		int nTileW = img_TransRect.getWidth();
		int nTileH = img_TransRect.getHeight();
		// One extra tile per axis covers the remainder: a 480 px width over 128 px tiles gives 3+1
		// = 4 columns, 512 px.
		int nTileVCnt = m_nScrWidth/nTileW+1;
		int nTileHCnt = m_nScrHeight/nTileH+1;
		
		for(int i=0;i<nTileVCnt;i++)
		{
			for(int j=0;j<nTileHCnt;j++)
			{
				g.drawImage(img_TransRect, i*nTileW, j*nTileH);
			}
		}
	
		
		g.drawImage(m_imgTextBg, m_nScrWidth/2, m_nBgPosY, Graphics.HCENTER);
		// The logo sits 10 px above the panel's top edge, centred.
		g.drawImage(m_imgLogo, m_nScrWidth/2, m_nBgPosY-10, Graphics.HCENTER);
		
		// During a slide both pages are clipped to the panel interior, from the panel's left edge
		// +20 to its right edge -20.
		if(m_bMoveLeft == true)
		{
			int nTempX = (m_nTextCur+1)%m_nTextCnt;
			{
				// Visible width of the outgoing page right of the left bound. With width 300,
				// centre 100 and bound 90 this gives 160, so the rightmost 160 px are drawn
				// starting at x = 100-150+300-160 = 90.
				int tempw = m_nFrontPageX+m_imgText[m_nTextCur].getWidth()/2-(m_nScrWidth/2-m_imgTextBg.getWidth()/2+20);
				if(tempw > 0)
				{
					// On the about screen, page 0 is lowered 30 px to leave room for the version
					// number below it.
					g.drawRegion(m_imgText[m_nTextCur],m_imgText[m_nTextCur].getWidth()-tempw,0,tempw, m_imgText[m_nTextCur].getHeight(),0, m_nFrontPageX-m_imgText[m_nTextCur].getWidth()/2+m_imgText[m_nTextCur].getWidth()-tempw, m_nBgPosY+m_imgTextBg.getHeight()/2+(m_bHelp == false&&m_nTextCur==0?30:0), Graphics.VCENTER);
					if(m_bHelp == false&&m_nTextCur==0)
					{
						// dir 1 with the left bound makes drawVersion skip pieces that would start
						// left of the clip.
						drawVersion(g,m_nFrontPageX,m_nBgPosY+m_imgTextBg.getHeight()/2-m_imgText[m_nTextCur].getHeight()/2+120,m_nScrWidth/2-m_imgTextBg.getWidth()/2+20,1);
					}
				}
			}
			
			{
				// Incoming page: the width from its left edge to the right bound; its leftmost
				// columns are drawn.
				int tempw = m_nScrWidth/2+m_imgTextBg.getWidth()/2-20-(m_nLastPageX-m_imgText[nTempX].getWidth()/2);
				if(tempw > 0)
				{
					g.drawRegion(m_imgText[nTempX],0,0,tempw, m_imgText[nTempX].getHeight(),0, m_nLastPageX-m_imgText[nTempX].getWidth()/2, m_nBgPosY+m_imgTextBg.getHeight()/2+(m_bHelp == false&&nTempX==0?30:0), Graphics.VCENTER);
					if(m_bHelp == false&&nTempX==0)
					{
						drawVersion(g,m_nLastPageX,m_nBgPosY+m_imgTextBg.getHeight()/2-m_imgText[nTempX].getHeight()/2+120,m_nScrWidth/2+m_imgTextBg.getWidth()/2-20,2);
					}
				}
			}
		}
		else if(m_bMoveRight == true)
		{
			int nTempX;
			if(m_nTextCur == 0)
			{
				nTempX = m_nTextCnt - 1;
			}
			else
			{
				nTempX = m_nTextCur-1;
			}
			{
				// Right slide mirrors the left one: the outgoing page is clipped at the right
				// bound and the incoming page at the left.
				int tempw = m_nScrWidth/2+m_imgTextBg.getWidth()/2-20-(m_nFrontPageX-m_imgText[m_nTextCur].getWidth()/2);
				if(tempw > 0)
				{
					g.drawRegion(m_imgText[m_nTextCur],0,0,tempw, m_imgText[m_nTextCur].getHeight(),0, m_nFrontPageX-m_imgText[m_nTextCur].getWidth()/2, m_nBgPosY+m_imgTextBg.getHeight()/2+(m_bHelp == false&&m_nTextCur==0?30:0), Graphics.VCENTER);
					if(m_bHelp == false&&m_nTextCur==0)
					{
						drawVersion(g,m_nFrontPageX,m_nBgPosY+m_imgTextBg.getHeight()/2-m_imgText[m_nTextCur].getHeight()/2+120,m_nScrWidth/2+m_imgTextBg.getWidth()/2-20,2);
					}
				}
			}
			
			{
				int tempw = m_nLastPageX+m_imgText[nTempX].getWidth()/2-(m_nScrWidth/2-m_imgTextBg.getWidth()/2+20);
				if(tempw > 0)
				{
					g.drawRegion(m_imgText[nTempX],m_imgText[nTempX].getWidth()-tempw,0,tempw, m_imgText[nTempX].getHeight(),0, m_nLastPageX-m_imgText[nTempX].getWidth()/2+m_imgText[nTempX].getWidth()-tempw, m_nBgPosY+m_imgTextBg.getHeight()/2+(m_bHelp == false&&nTempX==0?30:0), Graphics.VCENTER);
					if(m_bHelp == false&&nTempX==0)
					{
						drawVersion(g,m_nLastPageX,m_nBgPosY+m_imgTextBg.getHeight()/2-m_imgText[nTempX].getHeight()/2+120,m_nScrWidth/2-m_imgTextBg.getWidth()/2+20,1);
					}
				}
			}
		}
		else
		{
			// No slide in progress: the current page is drawn whole, centred on screen centre plus
			// offset.
			g.drawImage(m_imgText[m_nTextCur], (m_nScrWidth/2+offset), m_nBgPosY+m_imgTextBg.getHeight()/2+(m_bHelp == false&&m_nTextCur==0?30:0), Graphics.HCENTER | Graphics.VCENTER);
			if(m_bHelp == false&&m_nTextCur==0)
			{
				drawVersion(g,m_nScrWidth/2+offset,m_nBgPosY+m_imgTextBg.getHeight()/2-m_imgText[m_nTextCur].getHeight()/2+120,0,0);
			}
		}
		int nSpaceW = 8;
		// Page dots step by half the dot image's width plus 8. With a 480 px screen, 5 pages and a
		// half width of 20, the first dot is at (480-5*28-8)/2 = 166 and the rest follow every 28
		// px.
		int nStartX = (m_nScrWidth-(m_imgYuan.getWidth()/2+nSpaceW)*m_nTextCnt-nSpaceW)/2;
		int nTempY = m_nBgPosY + m_imgTextBg.getHeight()-40;
		for(int i=0;i<m_nTextCnt;i++)
		{
			// Each page gets the right half of m_imgYuan; the current page's left half is then
			// drawn over its dot.
			g.drawImage(m_imgYuan, nStartX+(m_imgYuan.getWidth()/2+nSpaceW)*i, nTempY, m_imgYuan.getWidth()/2,  m_imgYuan.getHeight(), m_imgYuan.getWidth()/2, 0);
		}
		g.drawImage(m_imgYuan, nStartX+(m_imgYuan.getWidth()/2+nSpaceW)*m_nTextCur, nTempY, m_imgYuan.getWidth()/2,  m_imgYuan.getHeight(), 0, 0);

		
		// Right-hand column from the bottom up: back, then next page, then previous page, spaced
		// by m_imgBack's height plus 20. The touch handlers test the same rectangles.
		g.drawImage(m_bPress == 1? m_imgBackDown:m_imgBack, m_nButton1PosX, m_nScrHeight-10-m_imgBack.getHeight());
		g.drawImage(m_bPress == 2? m_imgPageDown[1]:m_imgPageDown[0], m_nButton2PosX, m_nScrHeight-10-m_imgBack.getHeight()*2-20);
		g.drawImage(m_bPress == 3? m_imgPageUp[1]:m_imgPageUp[0], m_nButton3PosX, m_nScrHeight-10-m_imgBack.getHeight()*3-40);
		if(m_bGame == false && m_bHelp == true)
		{
			g.drawImage(m_bPress == 4? rightbutton1Image:rightbuttonImage, m_nButton4PosX, m_nScrHeight-10-rightbuttonImage.getHeight());
		}
	
	}
	
	/**
	 * Returns true when the touch hit back, a page button or the panel. Targets are tested in that
	 * order, so an overlapping button wins over the panel.
	 */
	public boolean onTouchDown(float x, float y)
	{
		if(m_nState != 1 || m_bMoveLeft == true || m_bMoveRight == true)
		{
			return false;
		}
		pointerPressedX = (int) x;
		pointerPressedY = (int) y;
		m_nDis = 0;
		// The rectangles use the resting positions, which hold because only state 1 gets past the
		// guard.
		int tempx = m_nScrWidth-m_imgBack.getWidth()-10;
		int tempy = m_nScrHeight-10-m_imgBack.getHeight();
		int tempw = m_imgBack.getWidth();
		int temph = m_imgBack.getHeight();
		if(CTools.pointerInRectPressed(pointerPressedX, pointerPressedY, tempx, tempy, tempw, temph))
		{
			m_bPress = 1;
			return true;
		}
		else if(CTools.pointerInRectPressed(pointerPressedX, pointerPressedY, tempx, tempy-temph-20, tempw, temph))
		{
			m_bPress = 2;
			return true;
		}
		else if(CTools.pointerInRectPressed(pointerPressedX, pointerPressedY, tempx, tempy-temph*2-40, tempw, temph))
		{
			m_bPress = 3;
			return true;
		}
		
		else if(m_bHelp == true && m_bGame == false && CTools.pointerInRectPressed(pointerPressedX, pointerPressedY, 10, tempy, 
				rightbuttonImage.getWidth(), rightbuttonImage.getHeight()))
		{
			//按下帮助弹框左下角的按钮
			m_bPress = 4;
		}
		else if(CTools.pointerInRectPressed(pointerPressedX, pointerPressedY, m_nScrWidth/2-m_imgTextBg.getWidth()/2,m_nScrHeight/2-m_imgTextBg.getHeight()/2, m_imgTextBg.getWidth(), m_imgTextBg.getHeight()))
		{
			// A drag may start only from a press inside the panel's centred rectangle; onTouchMove
			// then looks for a swipe.
			m_bDrag = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Moving onto a control re-highlights it. Otherwise an active drag starts one slide once
	 * horizontal travel passes 20 px, and m_bDrag is cleared so the same gesture cannot trigger
	 * another.
	 */
	public boolean onTouchMove(float x, float y)
	{
		if(m_nState != 1 || m_bMoveLeft == true || m_bMoveRight == true)
		{
			return false;
		}
		pointerDraggedX = (int) x;
		pointerDraggedY = (int) y;
		int tempx = m_nScrWidth-m_imgBack.getWidth()-10;
		int tempy = m_nScrHeight-10-m_imgBack.getHeight();
		int tempw = m_imgBack.getWidth();
		int temph = m_imgBack.getHeight();
		if(CTools.pointerInRectPressed(pointerDraggedX, pointerDraggedY, tempx, tempy, tempw, temph))
		{
			m_bPress = 1;
			return true;
		}
		else if(CTools.pointerInRectPressed(pointerDraggedX, pointerDraggedY, tempx, tempy-temph-20, tempw, temph))
		{
			m_bPress = 2;
			return true;
		}
		else if(CTools.pointerInRectPressed(pointerDraggedX, pointerDraggedY, tempx, tempy-temph*2-40, tempw, temph))
		{
			m_bPress = 3;
			return true;
		}
		else if(m_bHelp == true && m_bGame == false && CTools.pointerInRectPressed(pointerDraggedX, pointerDraggedY, 10, tempy, 
				rightbuttonImage.getWidth(), rightbuttonImage.getHeight()))
		{
			//移动到帮助弹框左下角的按钮
			m_bPress = 4;
		}
		else if(m_bDrag == true)
		{
			m_bPress = 0;
			m_nDis = pointerPressedX-pointerDraggedX;
			if(m_nDis < -20)
			{
				int nTempX;
				if(m_nTextCur == 0)
				{
					nTempX = m_nTextCnt - 1;
				}
				else
				{
					nTempX = m_nTextCur-1;
				}
				int nX = 50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2;		
				m_bMoveRight = true;
				m_bDrag = false;
				m_nDis = 0;
				// The slide starts from rest, with the incoming page one nX beyond it on the side
				// the content comes from.
				m_nFrontPageX = m_nScrWidth/2+offset;
				m_nLastPageX = m_nScrWidth/2+offset-nX;
				m_nMoveTime = 0;
			}
			else if(m_nDis > 20)
			{
				int nTempX = (m_nTextCur+1)%m_nTextCnt;
				int nX = (50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2);
				m_bMoveLeft = true;
				m_bDrag = false;
				m_nDis = 0;
				m_nFrontPageX = m_nScrWidth/2+offset;
				m_nLastPageX = m_nScrWidth/2+offset+nX;
				m_nMoveTime = 0;
			}
		}
		else
		{
			m_bPress = 0;
		}
		return false;
	}
	
	/**
	 * An action fires only when the release lands on the same control that m_bPress recorded at
	 * the press, so sliding off a button cancels it.
	 */
	public boolean onTouchUp(float x, float y)
	{
		if(m_nState != 1 || m_bMoveLeft == true || m_bMoveRight == true)
		{
			return false;
		}
		m_bDrag = false;
		m_nDis = 0;
		pointerReleaseX = (int) x;
		pointerReleaseY = (int) y;
		int tempx = m_nScrWidth-m_imgBack.getWidth()-10;
		int tempy = m_nScrHeight-10-m_imgBack.getHeight();
		int tempw = m_imgBack.getWidth();
		int temph = m_imgBack.getHeight();
		if(m_bPress == 1 && CTools.pointerInRectPressed(pointerReleaseX,pointerReleaseY, tempx, tempy, tempw, temph))
		{
			// Back starts the exit animation (state 2); in game mode the owner will read 3 from
			// getRightButtonSel.
			m_nState++;
			m_bPress = 0;
			if(m_bGame == true)
			{
				rightSel = 3;
			}
			return true;
		}
		else if(m_bPress == 2 && CTools.pointerInRectPressed(pointerReleaseX,pointerReleaseY, tempx, tempy-temph-20, tempw, temph))
		{
			int nTempX = (m_nTextCur+1)%m_nTextCnt;
			int nX = (50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2);
			m_bMoveLeft = true;
			m_nFrontPageX = m_nScrWidth/2+offset;
			m_nLastPageX = m_nScrWidth/2+offset+nX;
			m_bPress = 0;
			m_nMoveTime = 0;
			return true;
		}
		else if(m_bPress == 3 && CTools.pointerInRectPressed(pointerReleaseX,pointerReleaseY, tempx, tempy-temph*2-40, tempw, temph))
		{
			int nTempX;
			if(m_nTextCur == 0)
			{
				nTempX = m_nTextCnt - 1;
			}
			else
			{
				nTempX = m_nTextCur-1;
			}
			int nX = (50+m_imgText[m_nTextCur].getWidth()/2+m_imgText[nTempX].getWidth()/2);
			m_bMoveRight = true;
			m_nFrontPageX = m_nScrWidth/2+offset;
			m_nLastPageX = m_nScrWidth/2+offset-nX;
			m_nMoveTime = 0;
			m_bPress = 0;
			return true;
		}
		else if(m_bPress == 4 && CTools.pointerInRectPressed(pointerReleaseX, pointerReleaseY, 10, tempy, 
				rightbuttonImage.getWidth(), rightbuttonImage.getHeight()))
		{
			//点击帮助弹框左下角的按钮
			m_nState++;
			// The bottom-left button also moves to state 2, records which help set was open, and
			// falls through to the reset below.
			m_bPress = 0;
			if(bAJhelp == true)
			{
				rightSel = 0;
			}
			else
			{
				rightSel = 1;
			}
		}
		// Every release that does not return early clears the highlight, including the bottom-left
		// button path.
		m_bPress = -1;
		return false;
	}
	
	/**
	 * Disposes every loaded image. Fields are nulled after disposal, so a repeated call skips
	 * them; the array loops assume every element was loaded.
	 */
	public void releaseRes()
	{
		if(img_TransRect != null)
		{
			img_TransRect.dispose();
			img_TransRect = null;
		}
		if(rightbuttonImage != null)
		{
			rightbuttonImage.dispose();
			rightbuttonImage = null;
		}
		if(rightbutton1Image != null)
		{
			rightbutton1Image.dispose();
			rightbutton1Image = null;
		}
		if(aboutNumImage != null)
		{
			aboutNumImage.dispose();
			aboutNumImage = null;
		}
		if(m_imgLogo != null)
		{
			m_imgLogo.dispose();
			m_imgLogo = null;
		}
		if(m_imgYuan != null)
		{
			m_imgYuan.dispose();
			m_imgYuan = null;
		}
		if(m_imgBack != null)
		{
			m_imgBack.dispose();
			m_imgBack = null;
		}
		if(m_imgBackDown != null)
		{
			m_imgBackDown.dispose();
			m_imgBackDown = null;
		}
		if(m_imgTextBg != null)
		{
			m_imgTextBg.dispose();
			m_imgTextBg = null;
		}
		if(m_imgText != null)
		{
			for(int i=0;i<m_imgText.length;i++)
			{
				m_imgText[i].dispose();
				m_imgText[i] = null;
			}
			m_imgText = null;
		}
		if(m_imgPageUp != null)
		{
			for(int i=0;i<m_imgPageUp.length;i++)
			{
				m_imgPageUp[i].dispose();
				m_imgPageUp[i] = null;
			}
			m_imgPageUp = null;
		}
		if(m_imgPageDown != null)
		{
			for(int i=0;i<m_imgPageDown.length;i++)
			{
				m_imgPageDown[i].dispose();
				m_imgPageDown[i] = null;
			}
			m_imgPageDown = null;
		}
	}
	
	/**
	 * The back key acts like the back button: it starts the exit and sets rightSel to 3 in game
	 * mode.
	 */
	public boolean keyPressed(int key)
	{
		if(m_nState != 1 || m_bMoveLeft == true || m_bMoveRight == true)
		{
			return false;
		}
		if (key == KeyEvent.KEYCODE_BACK) {
			m_nState++;
			if(m_bGame == true)
			{
				rightSel = 3;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * True only after the state-2 timeline has reached 600 ms.
	 */
	public boolean IsDead()
	{
		return m_bDead;
	}
	
	public int getRightButtonSel()
	{
		return rightSel;
	}
	
	/**
	 * Draws three version numbers from a strip of 12 equal cells: cell 11 first, then version1,
	 * cell 10, version2, cell 10, version3. Each number's width is CTools.CountDigit times one
	 * cell. With a 10 px cell and values 1, 2 and 15, w = 30+10+10+20 = 70, so drawing starts at
	 * x-35. dir 0 draws every piece; dir 1 skips pieces starting left of line; dir 2 skips pieces
	 * whose right end would pass line.
	 */
	public void drawVersion(Graphics g,int x,int y,int line,int dir)
	{
		int w1 = CTools.CountDigit(Main.gameMIDlet.version1)*aboutNumImage.getWidth()/12;
		int w2 = CTools.CountDigit(Main.gameMIDlet.version2)*aboutNumImage.getWidth()/12;
		int w3 = CTools.CountDigit(Main.gameMIDlet.version3)*aboutNumImage.getWidth()/12;
		int w = aboutNumImage.getWidth()*3/12+w1+w2+w3;
		int tempx = x-w/2;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-aboutNumImage.getWidth()/12))
		{
			g.drawImage(aboutNumImage,tempx,y,aboutNumImage.getWidth()/12,  aboutNumImage.getHeight(), aboutNumImage.getWidth()/12*11, 0);
		}
		tempx += aboutNumImage.getWidth()/12;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-w1))
		{
			CTools.DrawScore(g, aboutNumImage,Main.gameMIDlet.version1, tempx, y,0,255,12,false);
		}
		tempx += w1;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-aboutNumImage.getWidth()/12))
		{
			g.drawImage(aboutNumImage,tempx,y,aboutNumImage.getWidth()/12,  aboutNumImage.getHeight(), aboutNumImage.getWidth()/12*10, 0);
		}
		tempx += aboutNumImage.getWidth()/12;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-w2))
		{
			CTools.DrawScore(g, aboutNumImage,Main.gameMIDlet.version2, tempx, y,0,255,12,false);
		}
		tempx += w2;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-aboutNumImage.getWidth()/12))
		{
			g.drawImage(aboutNumImage,tempx,y,aboutNumImage.getWidth()/12,  aboutNumImage.getHeight(), aboutNumImage.getWidth()/12*10, 0);
		}
		tempx += aboutNumImage.getWidth()/12;
		if(dir == 0 || (dir == 1 && tempx >= line) || (dir == 2 && tempx <= line-w3))
		{
			CTools.DrawScore(g, aboutNumImage,Main.gameMIDlet.version3, tempx, y,0,255,12,false);
		}
	}
}
