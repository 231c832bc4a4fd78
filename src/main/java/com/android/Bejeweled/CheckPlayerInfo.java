/*
 * Drives an animated player-profile screen that loads its images, slides a background panel in,
 * then slides in its title, arrows and bottom buttons, and shows one of three views: two info
 * pages and a photo view. When leaving, it slides everything back out before notifying the
 * listener. proc advances a timeline in nState: 0 slides the panel in, 1 slides the controls in, 2
 * waits for input, 3 slides the controls out, 4 slides the panel out. The touch and key handlers
 * act only in state 2, and draw reads the positions proc computes plus the nPress highlight the
 * touch handlers set. InitRes must run before InitData and draw, since both read image sizes.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class CheckPlayerInfo 
{
	/**
	 * View ids held in nCurDraw and nOldDraw; draw and every input handler switch on them to
	 * choose what is shown and which hit rectangles apply.
	 */
	private static final int PLAYERINFO_PAGE1 = 0;
	private static final int PLAYERINFO_PAGE2 = 1;
	private static final int MODIFY_PHOTO = 2;
	
	/**
	 * Listener for leaving the screen; within this class only doSelected calls it, with onBack,
	 * after the exit animation.
	 */
	interface CheckPlayerInfoCallBack
	{
		void onBack();
		void onLogout();
	}

	private Image imgBg = null;
	private Image imgSex = null;
	private Image imgTitleBg = null;
	private Image imgTitle = null;
	private Image imgMyHeadWords = null;
	private Image imgPhotoSide = null;
	private Image imgPlayerInfoBg = null;
	private Image imgPlayerNameBg = null;
	private Image imgSexBg = null;
	private Image imgLine = null;
	private Image imgDragon = null;
	private Image imgModifyHeadButton = null;
	private Image imgModifyDataButton = null;
	private Image imgGoBackButton = null;
	private Image imgLogoutButton = null;
	private Image imgArrowLeft = null;
	private Image imgArrowRight = null;
	
	private Image imgLocalUpload = null;
	private Image imgWing = null;
	private Image imgSavePhoto = null;
	private Image imgBackStep = null;
	
	private Image imgNameBg = null;
	private Image imgSexSmall = null;
	private Image imgTotalWords = null;
	private Image imgTotalBar = null;
	private Image imgMyWinWords = null;
	private Image imgInfoItems = null;
	
	
	
	private int nScrH;
	private int nScrW;
	/**
	 * Control under the finger, or -1 for none: 0 back, 1 logout, 2 and 3 the two lower buttons on
	 * the info pages, 4 and 5 the arrows, 6 upload, 7 and 8 the lower buttons on the photo view.
	 * draw shows the pressed frame of the matching control.
	 */
	private int nPress;
	/**
	 * Choice that doSelected acts on once the exit animation ends; 0 means back, -1 means none.
	 */
	private int nSelect;
	/**
	 * Time accumulated in the current animated state; it is reset to 0 on each state change so
	 * each animation starts from its first frame.
	 */
	private int nTime;
	/**
	 * Timeline step: 0 to 4 are handled by proc, and 5 matches no case so the screen stays idle
	 * after exiting.
	 */
	private int nState;
	/**
	 * Top edge of the background panel; all panel content and its hit rectangles are offset from
	 * it, so they move together while the panel slides.
	 */
	private int nBgY;
	private int nTitleY;
	/**
	 * X positions of the logout button (left) and back button (right), animated in states 1 and 3.
	 */
	private int nButtonLeftX, nButtonRightX;
	private int nArrowLeftX, nArrowRightX;
	
	/**
	 * nOldDraw keeps the view shown before the last changeDraw so the photo view can return to the
	 * page it came from.
	 */
	private int nCurDraw, nOldDraw;
	
	private CheckPlayerInfoCallBack pListener;
	
	/**
	 * Keeps the listener that doSelected notifies once the exit animation finishes.
	 */
	public CheckPlayerInfo(CheckPlayerInfoCallBack listener)
	{
		pListener = listener;
	}

	/**
	 * Loads every image through PauseMenu.getImage by asset name; InitData, draw and the touch
	 * handlers all read image sizes, so this must run first.
	 */
	public void InitRes()
	{
		
		imgTotalWords = PauseMenu.getImage("ziliao_zhanjiti");
		imgInfoItems  = PauseMenu.getImage("ziliao_zhanjizi");
		imgMyWinWords = PauseMenu.getImage("ziliao_zhanjilogo");
		imgTotalBar   = PauseMenu.getImage("zhanting_wanjiazhanji");
		imgNameBg     = PauseMenu.getImage("ziliao_zhanjitiao");
		imgSexSmall   = PauseMenu.getImage("zhanting_wanjiaxinbie");
		
		
		imgBackStep  = PauseMenu.getImage("ziliao_picmenu2");
		imgSavePhoto = PauseMenu.getImage("ziliao_picmenu");
		imgWing      = PauseMenu.getImage("ziliao_pichuawen");
		imgLocalUpload = PauseMenu.getImage("ziliao_picanniu");
		
		
		imgArrowLeft = PauseMenu.getImage("tongyong_zuoyou");
		imgArrowRight = PauseMenu.getImage("tongyong_zuoyou2");
		imgBg = PauseMenu.getImage("tongyong_di");
		imgDragon = PauseMenu.getImage("tongyong_nong");
		imgGoBackButton = PauseMenu.getImage("tongyong_back");
		imgLine = PauseMenu.getImage("tongyong_xuxian");
		imgLogoutButton = PauseMenu.getImage("tongyong_zhuxiao");
		imgModifyHeadButton = PauseMenu.getImage("ziliao_anniu");
		imgModifyDataButton = PauseMenu.getImage("ziliao_anniu2");
		imgMyHeadWords = PauseMenu.getImage("ziliao_touxianglogo");
		imgPhotoSide = PauseMenu.getImage("tongyong_pickuang");
		imgPlayerInfoBg = PauseMenu.getImage("ziliao_touxiangdi");
		imgPlayerNameBg = PauseMenu.getImage("ziliao_touxiangname");
		imgSex = PauseMenu.getImage("ziliao_touxiangxinbie");
		imgSexBg = PauseMenu.getImage("ziliao_touxiangxinbiedi");
		imgTitle = PauseMenu.getImage("tongyong_wodeziliao");
		imgTitleBg = PauseMenu.getImage("tongyong_logodi");

	}

	/**
	 * Disposes each loaded image and nulls its field, so a second call does nothing and a later
	 * InitRes can load them again.
	 */
	public void ReleaseRes()
	{
		if(imgNameBg != null)
		{
			imgNameBg.dispose();
			imgNameBg = null;
		}
		if(imgInfoItems != null)
		{
			imgInfoItems.dispose();
			imgInfoItems = null;
		}
		if(imgSexSmall != null)
		{
			imgSexSmall.dispose();
			imgSexSmall = null;
		}
		if(imgTotalBar != null)
		{
			imgTotalBar.dispose();
			imgTotalBar = null;
		}
		if(imgTotalWords != null)
		{
			imgTotalWords.dispose();
			imgTotalWords = null;
		}
		if(imgMyWinWords != null)
		{
			imgMyWinWords.dispose();
			imgMyWinWords = null;
		}
		if(imgBackStep != null)
		{
			imgBackStep.dispose();
			imgBackStep = null;
		}
		if(imgSavePhoto != null)
		{
			imgSavePhoto.dispose();
			imgSavePhoto = null;
		}
		if(imgLocalUpload != null)
		{
			imgLocalUpload.dispose();
			imgLocalUpload = null;
		}
		if(imgWing != null)
		{
			imgWing.dispose();
			imgWing = null;
		}
		if(imgArrowLeft != null)
		{
			imgArrowLeft.dispose();
			imgArrowLeft = null;
		}
		if(imgArrowRight != null)
		{
			imgArrowRight.dispose();
			imgArrowRight = null;
		}
		if(imgBg != null)
		{
			imgBg.dispose();
			imgBg = null;
		}
		if(imgDragon != null)
		{
			imgDragon.dispose();
			imgDragon = null;
		}
		if(imgGoBackButton != null)
		{
			imgGoBackButton.dispose();
			imgGoBackButton = null;
		}
		if(imgLine != null)
		{
			imgLine.dispose();
			imgLine = null;
		}
		if(imgLogoutButton != null)
		{
			imgLogoutButton.dispose();
			imgLogoutButton = null;
		}
		if(imgModifyHeadButton != null)
		{
			imgModifyHeadButton.dispose();
			imgModifyHeadButton = null;
		}
		if(imgModifyDataButton != null)
		{
			imgModifyDataButton.dispose();
			imgModifyDataButton = null;
		}
		if(imgMyHeadWords != null)
		{
			imgMyHeadWords.dispose();
			imgMyHeadWords = null;
		}
		if(imgPhotoSide != null)
		{
			imgPhotoSide.dispose();
			imgPhotoSide = null;
		}
		if(imgPlayerInfoBg != null)
		{
			imgPlayerInfoBg.dispose();
			imgPlayerInfoBg = null;
		}
		if(imgPlayerNameBg != null)
		{
			imgPlayerNameBg.dispose();
			imgPlayerNameBg = null;
		}
		if(imgSex != null)
		{
			imgSex.dispose();
			imgSex = null;
		}
		if(imgSexBg != null)
		{
			imgSexBg.dispose();
			imgSexBg = null;
		}
		if(imgTitle != null)
		{
			imgTitle.dispose();
			imgTitle = null;
		}
		if(imgTitleBg != null)
		{
			imgTitleBg.dispose();
			imgTitleBg = null;
		}
	}
	
	/**
	 * Reads the screen size and places everything off-screen. The panel and title sit just above
	 * the top edge, the logout button and left arrow just left of the screen, and the back button
	 * and right arrow just past the right edge, so state 0 animates from hidden. It also resets
	 * the timeline, clears press and selection, and starts on page 1.
	 */
	public void InitData()
	{
		nScrH = COpenGL2DView.m_nScrHeight;
		nScrW = COpenGL2DView.m_nScrWidth;

		nPress = -1;
		nSelect = -1;
		nTime = 0;
		nBgY = -imgBg.getHeight();
		nState = 0;
		nTitleY = -imgTitleBg.getHeight();
		nButtonLeftX = -imgLogoutButton.getWidth();
		nButtonRightX = nScrW;
		nArrowLeftX = -imgArrowLeft.getWidth();
		nArrowRightX = nScrW;
		nCurDraw = 0;
		
	}

	/**
	 * Draws the panel, then the current view, then the dragon and bottom buttons on top; every
	 * position derives from nBgY, nTitleY and the animated x fields, so the same code serves the
	 * slide animations and the resting layout.
	 */
	public void draw(Graphics g)
	{
		
		
		g.drawImage(imgBg, nScrW/2-imgBg.getWidth()/2, nBgY);
		// The info plate is centred horizontally and placed 75 px below the panel top; page
		// layouts are measured from its left edge and height.
		g.drawImage(imgPlayerInfoBg, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2, nBgY + 75);
		g.drawImage(imgTitleBg, nScrW/2-imgTitleBg.getWidth()/2, nTitleY);
		g.drawImage(imgTitle, nScrW/2 -imgTitle.getWidth()/2 + 5, nTitleY + 10);
		
		// Only the current view's content is drawn; the background, title, dragon and bottom
		// buttons are shared by all three views.
		switch(nCurDraw)
		{
		case PLAYERINFO_PAGE1:
			// The photo frame sits 35 px inside the plate's left edge and is centred on the plate
			// vertically; the divider line follows 15 px after the frame.
			g.drawImage(imgPhotoSide, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2 + 35, nBgY + 75 + imgPlayerInfoBg.getHeight() / 2 - imgPhotoSide.getHeight() / 2);
			g.drawImage(imgLine, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2 + 50 + imgPhotoSide.getWidth(), nBgY + 75 + imgPlayerInfoBg.getHeight() / 2 - imgLine.getHeight() / 2);
			g.drawImage(imgMyHeadWords, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2, nBgY + 95);
			// The name and sex boxes sit right of the frame and line, centred at one third and two
			// thirds of the plate height.
			g.drawImage(imgPlayerNameBg, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2 + 60 + imgPhotoSide.getWidth() + imgLine.getWidth(), nBgY + 75 + imgPlayerInfoBg.getHeight() / 3  - imgPlayerNameBg.getHeight() / 2);
			g.drawImage(imgSexBg, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2 + 60 + imgPhotoSide.getWidth() + imgLine.getWidth(), nBgY + 75 + imgPlayerInfoBg.getHeight() * 2 / 3 - imgSexBg.getHeight() / 2);
			// Only the left half of the sex image is drawn: width/2 from source x 0.
			g.drawImage(imgSex, nScrW / 2 - imgPlayerInfoBg.getWidth() / 2 + 65 + imgPhotoSide.getWidth() + imgLine.getWidth(), nBgY + 80 + imgPlayerInfoBg.getHeight() * 2 / 3 - imgSexBg.getHeight() / 2, imgSex.getWidth()/2,imgSex.getHeight(), 0, 0);
			
			// Button images hold two frames stacked vertically, normal on top and pressed below.
			// Only half the height is drawn, and the source y moves to height/2 when nPress
			// matches. For example, an 80 px tall sheet draws 40 px, from source y 40 when
			// pressed.
			g.drawImage(imgModifyHeadButton, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2, 0, nPress == 2 ? imgModifyHeadButton.getHeight() / 2 : 0);
			g.drawImage(imgModifyDataButton, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2, 0, nPress == 3 ? imgModifyDataButton.getHeight() / 2 : 0);
			
			// Each arrow's drawn frame is height/2 tall, so a top of nScrH/2 - height/4 centres it
			// vertically on the screen.
			g.drawImage(imgArrowLeft, nArrowLeftX, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2, 0, nPress == 4 ? imgArrowLeft.getHeight() / 2 : 0);
			g.drawImage(imgArrowRight, nArrowRightX, nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2, 0, nPress == 5 ? imgArrowRight.getHeight() / 2 : 0);
			
			break;
			
		case PLAYERINFO_PAGE2:
			// Page 2 shows a heading at the plate's right quarter, a name bar with the left half
			// of the small sex image inside it, and the divider line centred on the plate.
			g.drawImage(imgMyWinWords, nScrW/2 + imgPlayerInfoBg.getWidth()*1/4, nBgY + 65);
			
			g.drawImage(imgNameBg, nScrW/2 - imgPlayerInfoBg.getWidth()/2 + 25, nBgY + 75 + 30);
			g.drawImage(imgSexSmall, nScrW/2 - imgPlayerInfoBg.getWidth()/2 + 32, nBgY + 75 + 30 + imgNameBg.getHeight()/2 - imgSexSmall.getHeight()/2, imgSexSmall.getWidth()/2, imgSexSmall.getHeight(), 0, 0);
			
			g.drawImage(imgLine, nScrW/2-imgLine.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 - imgLine.getHeight()/2);
			g.drawImage(imgModifyHeadButton, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2, 0, nPress == 2 ? imgModifyHeadButton.getHeight() / 2 : 0);
			g.drawImage(imgModifyDataButton, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2, 0, nPress == 3 ? imgModifyDataButton.getHeight() / 2 : 0);
			g.drawImage(imgArrowLeft, nArrowLeftX, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2, 0, nPress == 4 ? imgArrowLeft.getHeight() / 2 : 0);
			g.drawImage(imgArrowRight, nArrowRightX, nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2, 0, nPress == 5 ? imgArrowRight.getHeight() / 2 : 0);
			break;
			
		case MODIFY_PHOTO:
			// The wing image is split into halves: the left half (source x 0) is drawn at the
			// plate's left side and the right half (source x width/2) at its right side.
			g.drawImage(imgWing, nScrW/2 - imgPlayerInfoBg.getWidth()/2 + 20, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 - imgWing.getHeight()/2, imgWing.getWidth()/2, imgWing.getHeight(), 0, 0);
			g.drawImage(imgWing, nScrW/2 + imgPlayerInfoBg.getWidth()/2 - 25 - imgWing.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 - imgWing.getHeight()/2, imgWing.getWidth()/2, imgWing.getHeight(), imgWing.getWidth()/2, 0);
			// The photo frame is centred on the plate and raised 20 px; the upload button sits
			// below it, overlapping the frame's bottom by 35 px.
			g.drawImage(imgPhotoSide, nScrW/2 - imgPhotoSide.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 - imgPhotoSide.getHeight()/2 - 20);
			g.drawImage(imgLocalUpload, nScrW/2 - imgLocalUpload.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 + imgPhotoSide.getHeight()/2 - 35,imgLocalUpload.getWidth(), imgLocalUpload.getHeight()/2, 0, nPress==6?imgLocalUpload.getHeight()/2:0);
			g.drawImage(imgSavePhoto, nScrW/2 - 40 - imgSavePhoto.getWidth(), nBgY + imgBg.getHeight() - 50 - imgSavePhoto.getHeight() / 2, imgSavePhoto.getWidth(), imgSavePhoto.getHeight()/2, 0, nPress==7?imgSavePhoto.getHeight()/2:0);
			g.drawImage(imgBackStep, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgBackStep.getHeight() / 2, imgBackStep.getWidth(), imgBackStep.getHeight()/2, 0, nPress==8?imgBackStep.getHeight()/2:0);
			break;
		}
		
		
		
		
		
		// Drawn after the view so the dragon and the bottom buttons stay above page content.
		g.drawImage(imgDragon, nScrW / 2 - imgDragon.getWidth() / 2 - 5, nBgY + imgBg.getHeight() - 25 - imgDragon.getHeight());
		
		// Logout is highlighted by nPress 1 and back by nPress 0; both rest 5 px from the bottom
		// edge.
		g.drawImage(imgLogoutButton, nButtonLeftX, nScrH - 5 - imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2, 0, nPress == 1 ? imgLogoutButton.getHeight() / 2 : 0);
		g.drawImage(imgGoBackButton, nButtonRightX, nScrH - 5 - imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2, 0, nPress == 0 ? imgGoBackButton.getHeight() / 2 : 0);
		
		
	}

	/**
	 * Advances the current animation by tick, in the same time unit as the 400 and 100 durations.
	 * Each animated state interpolates positions linearly, snaps them to their exact final values
	 * when the duration is reached, then resets nTime and steps nState.
	 */
	public void proc(long tick)
	{
		switch(nState)
		{
		case 0:
			if(nTime < 400)
			{
				// The compound assignment narrows the long tick to int. nTime can overshoot the
				// duration, which is why the check below uses >=.
				nTime += tick;
				if(nTime >= 400)
				{
					// Snapping to the exact resting value removes any rounding or overshoot left
					// by the last step.
					nBgY = nScrH / 2 - imgBg.getHeight() / 2;
					nState++;
					nTime = 0;
				}
				else
				{
					// The float cast keeps the fraction, since nTime / 400 in integers would stay
					// 0 until the end. With nScrH 480 and panel height 400, nTime 200 gives -400 +
					// 0.5 * 440 = -180, and the end value is 240 - 200 = 40.
					nBgY = -imgBg.getHeight() + (int)((float)nTime / 400 * (nScrH / 2 + imgBg.getHeight() / 2));
				}
			}
			break;
			
		case 1:
			if(nTime < 100)
			{
				nTime += tick;
				if(nTime >= 100)
				{
					nTime = 0;
					nState++;
					nButtonLeftX = 5;
					nButtonRightX = nScrW - 5 - imgGoBackButton.getWidth();
					nTitleY = 0;
					// These resting positions are the same ones the touch handlers hard-code in
					// their hit rectangles.
					nArrowLeftX = 0;
					nArrowRightX = nScrW - imgArrowRight.getWidth();
				}
				else
				{
					// The left arrow moves from -width to 0 as nTime grows. For a 60 px arrow,
					// nTime 25 gives -(0.75 * 60) = -45; the right arrow moves from nScrW to nScrW
					// - width, giving nScrW - 15 at the same time.
					nArrowLeftX = -(int)((float)(100 - nTime) / 100 * imgArrowLeft.getWidth());
					nArrowRightX = nScrW - (int)((float)nTime / 100 * imgArrowRight.getWidth());
					nButtonLeftX = -imgLogoutButton.getWidth() + (int)((float)nTime / 100 * (5 + imgLogoutButton.getWidth()));
					nButtonRightX = nScrW - (int)((float)nTime / 100 * (5 + imgGoBackButton.getWidth()));
					nTitleY = -imgTitleBg.getHeight() + (int)((float)nTime / 100 * imgTitleBg.getHeight());
				}
			}
			break;
			
		// No animation here; the screen waits for touch or key input to move it to state 3.
		case 2:
			
			break;
			
		// Mirrors state 1: each control moves from its resting position back to where InitData
		// placed it.
		case 3:
			if(nTime < 100)
			{
				nTime += tick;
				if(nTime >= 100)
				{
					nTime = 0;
					nState++;
					nButtonLeftX = -imgLogoutButton.getWidth();
					nButtonRightX = nScrW;
					nTitleY = -imgTitleBg.getHeight();
					nArrowLeftX = -imgArrowLeft.getWidth();
					nArrowRightX = nScrW;
				}
				else
				{
					nArrowLeftX = -(int)((float)nTime / 100 * imgArrowLeft.getWidth());
					nArrowRightX = nScrW - (int)((float)(100 - nTime) / 100 * imgArrowRight.getWidth());
					nButtonLeftX = 5 - (int)((float)nTime / 100 * (imgLogoutButton.getWidth() + 5));
					nButtonRightX = nScrW - (int)((float)(100 - nTime) / 100 * (imgGoBackButton.getWidth() + 5));
					nTitleY = -(int)((float)nTime / 100 * imgTitleBg.getHeight());
				}
			}
			break;
			
		// Mirrors state 0, lifting the panel back above the top edge. When it finishes, the state
		// moves to 5 and doSelected runs exactly once.
		case 4:
			if(nTime < 400)
			{
				nTime += tick;
				if(nTime >= 400)
				{
					nBgY = -imgBg.getHeight();
					nState++;
					nTime = 0;
					doSelected();
				}
				else
				{
					nBgY = nScrH / 2 - imgBg.getHeight() / 2 - (int)((float)nTime / 400 * (nScrH / 2 + imgBg.getHeight() / 2));
				}
			}
			break;
		}
		
	}

	/**
	 * Acts on nSelect after the exit animation; 0 calls onBack, and any other value does nothing.
	 */
	public void doSelected()
	{
		switch(nSelect)
		{
		case 0://back
			pListener.onBack();
			break;
		}
	}

	/**
	 * Highlights the control under the pointer, only in state 2 and only when some rectangle
	 * matches. The first match in the chain wins. Hit rectangles use the resting positions rather
	 * than the animated fields, which is valid because state 2 is reached only after proc has
	 * snapped them. Always returns true.
	 */
	public boolean onTouchDown(float x, float y)
	{
		switch(nState)
		{
		case 2:
			switch(nCurDraw)
			{
			case PLAYERINFO_PAGE1:
			case PLAYERINFO_PAGE2:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					nPress = 0;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					nPress = 1;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					nPress = 2;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					nPress = 3;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 0, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2))
				{
					nPress = 4;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW - imgArrowRight.getWidth(), nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2))
				{
					nPress = 5;
				}
				break;
			// On the photo view, codes 7 and 8 are tested with the lower-button rectangles sized
			// by the info-page button images, at the positions where the save and back-step images
			// are drawn.
			case MODIFY_PHOTO:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					nPress = 0;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					nPress = 1;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - imgLocalUpload.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 + imgPhotoSide.getHeight()/2 - 35, imgLocalUpload.getWidth(), imgLocalUpload.getHeight()/2))
				{
					nPress = 6;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					nPress = 7;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					nPress = 8;
				}
				break;
			}
			break;
		}
		
		return true;
	}

	/**
	 * Clears the highlight first, so dragging off every control leaves nothing pressed, then
	 * re-tests the same rectangles as onTouchDown for the current view.
	 */
	public boolean onTouchMove(float x, float y)
	{
		nPress = -1;
		
		switch(nState)
		{
		case 2:
			switch(nCurDraw)
			{
			case PLAYERINFO_PAGE1:
			case PLAYERINFO_PAGE2:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					nPress = 0;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					nPress = 1;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW / 2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					nPress = 2;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					nPress = 3;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 0, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2))
				{
					nPress = 4;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW - imgArrowRight.getWidth(), nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2))
				{
					nPress = 5;
				}
				break;
			case MODIFY_PHOTO:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					nPress = 0;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					nPress = 1;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - imgLocalUpload.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 + imgPhotoSide.getHeight()/2 - 35, imgLocalUpload.getWidth(), imgLocalUpload.getHeight()/2))
				{
					nPress = 6;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					nPress = 7;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					nPress = 8;
				}
				break;
			}
			break;
		}
		
		return true;
	}

	/**
	 * Clears the highlight, then acts on the control under the release point for the current view.
	 * Only back, the head button, the arrows and the photo view's right lower button change
	 * anything.
	 */
	public boolean onTouchUp(float x, float y)
	{
		nPress = -1;
		switch(nState)
		{
		case 2:
			switch(nCurDraw)
			{
			case PLAYERINFO_PAGE1:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					// Setting nSelect to 0 and moving to state 3 starts the exit animation; proc
					// calls doSelected when state 4 finishes.
					nSelect = 0;
					nState++;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW / 2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					// Switches to the photo view; changeDraw records page 1 in nOldDraw so the
					// view can return here.
					changeDraw(MODIFY_PHOTO);
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 0, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2)
						|| CTools.pointerInRectPressed((int)x, (int)y, nScrW - imgArrowRight.getWidth(), nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2))
				{
					// Either arrow toggles between the two info pages.
					if(nCurDraw == PLAYERINFO_PAGE1)
						changeDraw(PLAYERINFO_PAGE2);
					else
						changeDraw(PLAYERINFO_PAGE1);
				}
				break;
			case PLAYERINFO_PAGE2:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					nSelect = 0;
					nState++;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW / 2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					changeDraw(MODIFY_PHOTO);
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 0, nScrH/2 - imgArrowLeft.getHeight()/4, imgArrowLeft.getWidth(), imgArrowLeft.getHeight()/2)
						|| CTools.pointerInRectPressed((int)x, (int)y, nScrW - imgArrowRight.getWidth(), nScrH/2 - imgArrowRight.getHeight()/4, imgArrowRight.getWidth(), imgArrowRight.getHeight()/2))
				{
					if(nCurDraw == PLAYERINFO_PAGE1)
						changeDraw(PLAYERINFO_PAGE2);
					else
						changeDraw(PLAYERINFO_PAGE1);
				}
				break;
			case MODIFY_PHOTO:
				if(CTools.pointerInRectPressed((int)x, (int)y, nScrW-5-imgGoBackButton.getWidth(), nScrH-5-imgGoBackButton.getHeight()/2, imgGoBackButton.getWidth(), imgGoBackButton.getHeight()/2))
				{
					// Back works the same on every view: it starts the exit animation with nSelect
					// 0.
					nSelect = 0;
					nState++;
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, 5, nScrH-5-imgLogoutButton.getHeight()/2, imgLogoutButton.getWidth(), imgLogoutButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - imgLocalUpload.getWidth()/2, nBgY + 75 + imgPlayerInfoBg.getHeight()/2 + imgPhotoSide.getHeight()/2 - 35, imgLocalUpload.getWidth(), imgLocalUpload.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 - 40 - imgModifyHeadButton.getWidth(), nBgY + imgBg.getHeight() - 50 - imgModifyHeadButton.getHeight() / 2, imgModifyHeadButton.getWidth(), imgModifyHeadButton.getHeight()/2))
				{
					
				}
				else if(CTools.pointerInRectPressed((int)x, (int)y, nScrW/2 + 40, nBgY + imgBg.getHeight() - 50 - imgModifyDataButton.getHeight() / 2, imgModifyDataButton.getWidth(), imgModifyDataButton.getHeight()/2))
				{
					// The right lower button of the photo view returns to the page recorded in
					// nOldDraw.
					changeDraw(nOldDraw);
				}
				break;
			}
			break;
		}
		
		return true;
	}

	/**
	 * Handles any key the same way, whatever the keycode, and only in state 2. On an info page it
	 * starts the exit with nSelect 0; on the photo view it returns to the previous page.
	 */
	public boolean keyPressed(int keycode)
	{
		switch(nState)
		{
		case 2:
			switch(nCurDraw)
			{
			case PLAYERINFO_PAGE1:
			case PLAYERINFO_PAGE2:
				nState++;
				nSelect = 0;
				break;
			case MODIFY_PHOTO:
				changeDraw(nOldDraw);
				break;
			}
			break;
		}
		
		
		return true;
	}

	public boolean keyRelease(int keycode)
	{
		
		return true;
	}
	
	
	/**
	 * Records the current view in nOldDraw before switching, so a later changeDraw(nOldDraw)
	 * returns to it.
	 */
	private void changeDraw(int curDraw)
	{
		nOldDraw = nCurDraw;
		nCurDraw = curDraw;
	}
}
