/*
 * Runs an animated pause overlay with three tabs (system settings, chat and player info) that is
 * drawn over the game through the framework Graphics. The owner calls InitRes and then InitData,
 * because InitData reads image heights. After that it calls proc with the elapsed milliseconds,
 * calls draw each frame and forwards touch and key events. proc moves m_nState through panel
 * slide-in, title drop, an interactive state 2, title lift and slide-out, and the input handlers
 * act only in state 2. The touch handlers repeat the draw geometry to hit-test. They store a
 * highlight code in m_nPress and a chosen action in m_nSelected, which doSelected turns into
 * PauseMenuCallBack calls or page switches.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class PauseMenu {

	/**
	 * Receives the actions that doSelected dispatches: goBack fires after the slide-out animation
	 * ends, and the other calls fire as soon as their button is released.
	 */
	interface PauseMenuCallBack {
		void goBack();

		void onMusic();

		void onEffect();

		void onTalk();

		void leaveGame();
	}

	private Image m_imgBg = null; // 背景
	private Image m_imgContentBg = null; // 右侧内容界面的背景图片
	private Image m_imgBackButton = null; // 返回按钮
	private Image m_imgTitleBg = null;
	private Image m_imgTitleTalk = null;// 聊天标题
	private Image m_imgTitleInfo = null;// 玩家标题
	private Image m_imgTitleSys = null; // 系统标题

	/**
	 * Two section titles, drawn one per paper sheet on the system page.
	 */
	private Image[] m_imgSysSmallTitles = null;// 位置，选项
	/**
	 * Indices 0 to 2 are the three system buttons; 3 and 4 replace 0 and 1 when music or sound
	 * effects are off. Each image holds a normal frame above a pressed frame.
	 */
	private Image[] m_imgSysItems = null;
	private Image m_imgPaper = null;
	private Image m_imgBgStrip = null;
	/**
	 * Tab icons for the selected tab, indexed by tab number; m_imgPauseItems2 holds the unselected
	 * versions. Both stack a normal half over a pressed half.
	 */
	private Image[] m_imgPauseItems1 = null;
	private Image[] m_imgPauseItems2 = null;
	private Image m_imgArrow = null;

	private Image m_imgInfoBg = null; // 玩家信息背景
	private Image m_imgPhotoSide = null; // 头像边框
	private Image m_imgSex = null; // 玩家性别
	private Image m_imgPlayerTotal = null; // 玩家总经验值
	private Image m_imgPlayerNameBg = null; // 与名字结合长条背景
	private Image m_imgPlayerItems = null; // 玩家元素
	private Image m_imgAddFriendButton = null;
	private Image m_imgGoBackButton = null;
	private Image m_imgPhotoBgSide = null; // 图片边框

	private Image m_imgWinRateBg = null; // 胜率背景
	private Image m_imgWinRate = null; // 胜率

	private Image m_imgTalkBg = null; // 聊天框背景
	private Image m_imgNeedTalk = null;// 我要说
	private Image m_imgNeedTalkBg = null; // 我要说背景

	private Image m_imgArrowUpDown = null; // 上下箭头
	private Image m_imgScrollBar = null; // 滚动条
	private Image m_imgScrollBarBg = null; // 滚动条背景

	private Image m_imgWinRateArrow = null; // 胜率图片的箭头
	private Image m_imgWinRateNum = null; // 胜率数字
	private Image m_imgPlayerItemsNum = null; // 玩家元素数字
	private Image m_imgTimeNum = null; // 时间数字
	private Image m_imgPhoto = null; // 手机相片

	private Image m_imgPlayerInfoSmallBg = null;
	private Image m_imgPlayerBgPress = null;
	private Image m_imgPlayerNameBg1 = null;
	private Image m_imgPlayerLvBg = null;
	private Image m_imgPlayerLvBg1 = null;
	private Image m_imgPlayerTotalNum = null;// 玩家总经验值数量

	/**
	 * doSelected calls this without a null check, so the constructor needs a non-null listener.
	 */
	PauseMenuCallBack m_pListener;

	/**
	 * Alignment modes for the hor argument of DrawNumber; any other value draws nothing.
	 */
	public static final int DRAW_LEFT = 0;
	public static final int DRAW_RIGHT = 0x1;
	public static final int DRAW_MIDDLE = 0x2;
	/**
	 * The screen size is read into these ints once, when the menu is constructed.
	 */
	int m_nScrWidth = COpenGL2DView.m_nScrWidth;
	int m_nScrHeight = COpenGL2DView.m_nScrHeight;

	/**
	 * Left edge of the panel; proc animates it from the screen width to the centred position and
	 * back.
	 */
	private int m_nPauseBgPosX;
	/**
	 * Y of the title strip, animated between minus its image height and 0.
	 */
	private int m_nTitleBgPosY;
	/**
	 * Y of the back button, animated between minus half its image height and 0, because only one
	 * half of the image is shown at a time.
	 */
	private int m_nButtonPosY;

	// 当前选项
	private int m_nCurItem;
	// 状态
	private int m_nState;
	// 时间
	private int m_nTime;
	// 按压
	private int m_nPress;
	// 选择
	private int m_nSelected;
	// 玩家个数
	private int m_nPlayerNum;
	// 是否界面玩家的数据
	private boolean m_bPlayerData = false;

	/**
	 * Only stores the listener; InitRes and then InitData must run before proc, draw or any input
	 * handler.
	 */
	public PauseMenu(PauseMenuCallBack callBack) {
		m_pListener = callBack;
	}

	public void InitData() {
		// Start with the panel off screen to the right and the title and button above the top
		// edge; this reads image sizes, so InitRes must already have loaded them.
		m_nPauseBgPosX = m_nScrWidth;
		m_nTitleBgPosY = -m_imgTitleBg.getHeight();
		m_nButtonPosY = -m_imgBackButton.getHeight() / 2;
		m_nCurItem = 0;
		m_nState = 0;
		m_nTime = 0;
		// Press codes: -1 none, 0 back button, 1 to 3 tabs, 4 to 6 system buttons, 7 chat button,
		// 8 to 10 player rows, 11 and 12 the two detail-page buttons.
		m_nPress = -1;
		// Selection codes read by doSelected: 0 go back, 1 music, 2 effects, 3 leave, 4 chat, 5 to
		// 7 open a player's detail page, 8 and 9 the detail page's two buttons, and -1 for none.
		m_nSelected = -1;

		// Row count for the player list; draw and pointerPlayerInfo loop over it, while both
		// compute the block height for three rows.
		m_nPlayerNum = 3;
	}

	/**
	 * Loads every image by name through getImage; a failed load leaves that field null.
	 */
	public void InitRes() {
		m_imgPlayerTotalNum = getImage("zhanting_wanjiaamound");

		m_imgBg = getImage("tongyong_di");
		m_imgContentBg = getImage("tongyong_di2");
		m_imgBackButton = getImage("tongyong_fanhui");
		m_imgTitleBg = getImage("tongyong_logodi");
		m_imgTitleTalk = getImage("zhanting_liaotianbiaoti1");
		m_imgTitleInfo = getImage("zhanting_wanjiabiaoti");
		m_imgTitleSys = getImage("zhanting_xitongbiaoti");

		m_imgSysSmallTitles = new Image[2];
		m_imgSysSmallTitles[0] = getImage("zhanting_xitongweizhi");
		m_imgSysSmallTitles[1] = getImage("zhanting_xitongxuanxiang");

		m_imgSysItems = new Image[5];
		m_imgSysItems[0] = getImage("zhanting_xitongmuizc");
		m_imgSysItems[1] = getImage("zhanting_xitongsound");
		m_imgSysItems[2] = getImage("zhanting_xitonglikai");

		m_imgSysItems[3] = getImage("zhanting_xitongmuizc2");
		m_imgSysItems[4] = getImage("zhanting_xitongsound2");

		m_imgPaper = getImage("zhanting_xitongzhi");
		m_imgBgStrip = getImage("zhanting_xitongtiao");

		m_imgPauseItems1 = new Image[3];
		m_imgPauseItems1[0] = getImage("zhanting_xitongicon");
		m_imgPauseItems1[1] = getImage("zhanting_liaotianicon");
		m_imgPauseItems1[2] = getImage("zhanting_wanjiaicon");

		m_imgPauseItems2 = new Image[3];
		m_imgPauseItems2[0] = getImage("zhanting_xitongicon2");
		m_imgPauseItems2[1] = getImage("zhanting_liaotianicon2");
		m_imgPauseItems2[2] = getImage("zhanting_wanjiaicon2");

		m_imgArrow = getImage("zhanting_jiantou");

		m_imgInfoBg = getImage("zhanting_wanjiakuang");
		m_imgPhotoSide = getImage("tongyong_pickuang");
		m_imgSex = getImage("zhanting_wanjiaxinbie");
		m_imgPlayerTotal = getImage("zhanting_wanjiazhanji");
		m_imgPlayerNameBg = getImage("zhanting_wanjiatiao");
		m_imgPlayerItems = getImage("zhanting_wanjiazi");
		m_imgAddFriendButton = getImage("zhanting_wanjiajiahaoyou");
		m_imgGoBackButton = getImage("zhanting_wanjiafanhui");
		m_imgPhotoBgSide = getImage("ziliao_pichuawen");

		m_imgWinRateBg = getImage("zhanting_wanjiablutiao"); // 总的胜率
		m_imgWinRate = getImage("zhanting_wanjiazilu");// 守率数字

		m_imgNeedTalk = getImage("zhanting_liaotianwoyaoshuo");
		m_imgNeedTalkBg = getImage("zhanting_liaotiantiao2");

		m_imgArrowUpDown = getImage("tongyong_anniu");
		m_imgScrollBar = getImage("tongyong_huaduong");
		m_imgScrollBarBg = getImage("tongyong_xuxian");

		m_imgWinRateArrow = getImage("zhanting_wanjiajiantou");
		m_imgWinRateNum = getImage("zhanting_wanjiaamoun");
		m_imgPlayerItemsNum = getImage("zhanting_wanjiashu");
		m_imgTimeNum = getImage("zhanting_liaotianamound");
		m_imgPhoto = getImage("photo");

		m_imgTalkBg = getImage("zhanting_liaotiandi");
		m_imgPlayerInfoSmallBg = getImage("zhanting_wanjiadi");
		m_imgPlayerBgPress = getImage("zhanting_wanjiadi2");
		m_imgPlayerNameBg1 = getImage("zhanting_wanjiatia");
		m_imgPlayerLvBg = getImage("zhanting_wanjiahuizhangdi2");
		m_imgPlayerLvBg1 = getImage("zhanting_wanjiahuizhangdi");

	}

	/**
	 * Disposes and nulls each image; the null checks make a repeated call skip everything already
	 * released.
	 */
	public void ReleaseRes() {

		if (m_imgPlayerTotalNum != null) {
			m_imgPlayerTotalNum.dispose();
			m_imgPlayerTotalNum = null;
		}

		if (m_imgBg != null) {
			m_imgBg.dispose();
			m_imgBg = null;
		}
		if (m_imgPhoto != null) {
			m_imgPhoto.dispose();
			m_imgPhoto = null;
		}

		if (m_imgTimeNum != null) {
			m_imgTimeNum.dispose();
			m_imgTimeNum = null;
		}
		if (m_imgPlayerItemsNum != null) {
			m_imgPlayerItemsNum.dispose();
			m_imgPlayerItemsNum = null;
		}

		if (m_imgWinRateNum != null) {
			m_imgWinRateNum.dispose();
			m_imgWinRateNum = null;
		}

		if (m_imgWinRateArrow != null) {
			m_imgWinRateArrow.dispose();
			m_imgWinRateArrow = null;
		}

		if (m_imgScrollBarBg != null) {
			m_imgScrollBarBg.dispose();
			m_imgScrollBarBg = null;
		}

		if (m_imgScrollBar != null) {
			m_imgScrollBar.dispose();
			m_imgScrollBar = null;
		}
		if (m_imgArrowUpDown != null) {
			m_imgArrowUpDown.dispose();
			m_imgArrowUpDown = null;
		}
		if (m_imgNeedTalkBg != null) {
			m_imgNeedTalkBg.dispose();
			m_imgNeedTalkBg = null;
		}
		if (m_imgNeedTalk != null) {
			m_imgNeedTalk.dispose();
			m_imgNeedTalk = null;
		}
		if (m_imgWinRate != null) {
			m_imgWinRate.dispose();
			m_imgWinRate = null;
		}

		if (m_imgWinRateBg != null) {
			m_imgWinRateBg.dispose();
			m_imgWinRateBg = null;
		}
		if (m_imgPhotoBgSide != null) {
			m_imgPhotoBgSide.dispose();
			m_imgPhotoBgSide = null;
		}
		if (m_imgGoBackButton != null) {
			m_imgGoBackButton.dispose();
			m_imgGoBackButton = null;
		}
		if (m_imgAddFriendButton != null) {
			m_imgAddFriendButton.dispose();
			m_imgAddFriendButton = null;
		}
		if (m_imgPlayerItems != null) {
			m_imgPlayerItems.dispose();
			m_imgPlayerItems = null;
		}
		if (m_imgPlayerNameBg != null) {
			m_imgPlayerNameBg.dispose();
			m_imgPlayerNameBg = null;
		}
		if (m_imgPlayerTotal != null) {
			m_imgPlayerTotal.dispose();
			m_imgPlayerTotal = null;
		}
		if (m_imgSex != null) {
			m_imgSex.dispose();
			m_imgSex = null;
		}
		if (m_imgPhotoSide != null) {
			m_imgPhotoSide.dispose();
			m_imgPhotoSide = null;
		}
		if (m_imgInfoBg != null) {
			m_imgInfoBg.dispose();
			m_imgInfoBg = null;
		}

		if (m_imgArrow != null) {
			m_imgArrow.dispose();
			m_imgArrow = null;
		}
		if (m_imgPauseItems1 != null) {
			for (int i = 0; i < m_imgPauseItems1.length; i++) {
				m_imgPauseItems1[i].dispose();
				m_imgPauseItems1[i] = null;
			}
			m_imgPauseItems1 = null;
		}
		if (m_imgPauseItems2 != null) {
			for (int i = 0; i < m_imgPauseItems2.length; i++) {
				m_imgPauseItems2[i].dispose();
				m_imgPauseItems2[i] = null;
			}
			m_imgPauseItems2 = null;
		}
		if (m_imgBgStrip != null) {
			m_imgBgStrip.dispose();
			m_imgBgStrip = null;
		}
		if (m_imgPaper != null) {
			m_imgPaper.dispose();
			m_imgPaper = null;
		}
		if (m_imgSysItems != null) {
			for (int i = 0; i < m_imgSysItems.length; i++) {
				m_imgSysItems[i].dispose();
				m_imgSysItems[i] = null;
			}
			m_imgSysItems = null;
		}
		if (m_imgSysSmallTitles != null) {
			for (int i = 0; i < m_imgSysSmallTitles.length; i++) {
				m_imgSysSmallTitles[i].dispose();
				m_imgSysSmallTitles[i] = null;
			}
			m_imgSysSmallTitles = null;
		}
		if (m_imgTitleSys != null) {
			m_imgTitleSys.dispose();
			m_imgTitleSys = null;
		}
		if (m_imgTitleInfo != null) {
			m_imgTitleInfo.dispose();
			m_imgTitleInfo = null;
		}
		if (m_imgTitleTalk != null) {
			m_imgTitleTalk.dispose();
			m_imgTitleTalk = null;
		}
		if (m_imgTitleBg != null) {
			m_imgTitleBg.dispose();
			m_imgTitleBg = null;
		}
		if (m_imgBackButton != null) {
			m_imgBackButton.dispose();
			m_imgBackButton = null;
		}
		if (m_imgContentBg != null) {
			m_imgContentBg.dispose();
			m_imgContentBg = null;
		}

		if (m_imgTalkBg != null) {
			m_imgTalkBg.dispose();
			m_imgTalkBg = null;
		}

		if (m_imgPlayerInfoSmallBg != null) {
			m_imgPlayerInfoSmallBg.dispose();
			m_imgPlayerInfoSmallBg = null;
		}
		if (m_imgPlayerNameBg1 != null) {
			m_imgPlayerNameBg1.dispose();
			m_imgPlayerNameBg1 = null;
		}

		if (m_imgPlayerLvBg != null) {
			m_imgPlayerLvBg.dispose();
			m_imgPlayerLvBg = null;
		}

		if (m_imgPlayerLvBg1 != null) {
			m_imgPlayerLvBg1.dispose();
			m_imgPlayerLvBg1 = null;
		}
		if (m_imgPlayerBgPress != null) {
			m_imgPlayerBgPress.dispose();
			m_imgPlayerBgPress = null;
		}
	}

	/**
	 * Draws back to front: the back button, the panel, the tab icons, the content background, the
	 * current page and the arrow. Every panel x derives from m_nPauseBgPosX, so the whole panel
	 * slides as one piece.
	 */
	public void draw(Graphics g) {
		// The source rectangle is the top half of the image, or the bottom half while m_nPress is
		// 0, which gives the pressed look.
		g.drawImage(m_imgBackButton, 5, m_nButtonPosY,
				m_imgBackButton.getWidth(), m_imgBackButton.getHeight() / 2, 0,
				(m_nPress == 0) ? m_imgBackButton.getHeight() / 2 : 0);
		g.drawImage(m_imgBg, m_nPauseBgPosX, m_nScrHeight / 2
				- m_imgBg.getHeight() / 2);
		int gap = 20;
		int itemW = m_imgPauseItems1[0].getWidth();
		int itemH = m_imgPauseItems1[0].getHeight() / 2;
		// Height of three icons plus two 20-pixel gaps, used to centre the column; for example an
		// icon half-height of 60 gives 3*60+40 = 220, so the first icon's top sits 110 above the
		// screen centre.
		int h = itemH * 3 + (gap * 2);
		for (int i = 0; i < 3; i++) {
			// The pressed half is shown when m_nPress equals the tab index plus 1, matching the
			// codes that the touch handlers set.
			g.drawImage((m_nCurItem == i) ? m_imgPauseItems1[i]
					: m_imgPauseItems2[i], m_nPauseBgPosX + 40,
					m_nScrHeight / 2 - h / 2 + (itemH + gap) * i, itemW,
					itemH, 0, (m_nPress == i + 1) ? itemH : 0);

		}
		// The content area starts 60 plus the icon width to the right of the panel edge; the
		// pointer methods compute the same x, so layout changes must be made in both places.
		g.drawImage(m_imgContentBg, m_nPauseBgPosX + 60 + itemW, m_nScrHeight
				/ 2 - m_imgContentBg.getHeight() / 2);
		drawContent(g);
		// The arrow follows the selected icon's row, 20 pixels below that row's top.
		g.drawImage(m_imgArrow, m_nPauseBgPosX + 35 + itemW, m_nScrHeight / 2
				- h / 2 + m_nCurItem * (itemH + gap) + 20);
	}

	/**
	 * Draws the page for m_nCurItem. Each of the three pages also draws the title strip, whose x
	 * is fixed at the panel's resting position, so the strip moves only vertically through
	 * m_nTitleBgPosY.
	 */
	private void drawContent(Graphics g) {
		switch (m_nCurItem) {
		case 0:// 系统
		{
			g.drawImage(m_imgTitleBg, m_nScrWidth / 2 - m_imgBg.getWidth() / 2
					+ 192, m_nTitleBgPosY);
			g.drawImage(m_imgTitleSys, m_nScrWidth / 2 - m_imgBg.getWidth() / 2
					+ 197 + m_imgTitleBg.getWidth() / 2
					- m_imgTitleSys.getWidth() / 2, m_nTitleBgPosY + 15);

			// Two paper sheets stacked without a gap and centred on the screen middle; h is their
			// combined height.
			int h = m_imgPaper.getHeight() * 2;
			int itemH = m_imgPaper.getHeight();
			int itemW = m_imgPauseItems1[0].getWidth();
			for (int i = 0; i < 2; i++) {
				g.drawImage(m_imgPaper, m_nPauseBgPosX + 60 + itemW
						+ m_imgContentBg.getWidth() / 2
						- m_imgPaper.getWidth() / 2, m_nScrHeight / 2 - h / 2
						+ i * itemH);
				g.drawImage(m_imgBgStrip, m_nPauseBgPosX + 60 + itemW
						+ m_imgContentBg.getWidth() / 2
						- m_imgBgStrip.getWidth() / 2, m_nScrHeight / 2 - h / 2
						+ i * itemH + 20);
				g.drawImage(m_imgSysSmallTitles[i], m_nPauseBgPosX
						+ 60
						+ itemW
						+ m_imgContentBg.getWidth() / 2
						- m_imgBgStrip.getWidth() / 2 + 20, m_nScrHeight / 2
						- h / 2 + i * itemH + 25);
			}
			int gap = 20;

			// Width of three system buttons plus two 20-pixel gaps, used to centre the row in the
			// content area; pointerSysItem repeats this calculation.
			int w = m_imgSysItems[0].getWidth() * 3 + (gap * 2);
			for (int i = 0; i < 3; i++) {
				int tmp = i;
				// The music and effect buttons switch to their alternates at index 3 or 4 when the
				// game's isSound or isSoundEffect flag is off; the leave button has no alternate.
				if ((i == 0 && !Main.gameMIDlet.isSound)
						|| (i == 1 && !Main.gameMIDlet.isSoundEffect)) {
					tmp = i + 3;
				}
				// Size and pressed offset come from m_imgSysItems[0] even for the alternates, and
				// the pressed half shows when m_nPress is 4 plus the button index.
				g.drawImage(m_imgSysItems[tmp], m_nPauseBgPosX
						+ 60
						+ itemW
						+ m_imgContentBg.getWidth() / 2
						- w
						/ 2
						+ (m_imgSysItems[0].getWidth() + gap)
						* i, m_nScrHeight / 2 - h / 2 + itemH + 30
						+ m_imgBgStrip.getHeight(),
						m_imgSysItems[0].getWidth(),
						m_imgSysItems[0].getHeight() / 2, 0,
						(m_nPress == 4 + i) ? m_imgSysItems[0].getHeight() / 2
								: 0);
			}
		}
			break;
		case 1:// 聊天
			g.drawImage(m_imgTitleBg, m_nScrWidth / 2 - m_imgBg.getWidth() / 2
					+ 192, m_nTitleBgPosY);
			g.drawImage(m_imgTitleTalk, m_nScrWidth / 2 - m_imgBg.getWidth() / 2
					+ 197 + m_imgTitleBg.getWidth() / 2
					- m_imgTitleTalk.getWidth() / 2, m_nTitleBgPosY + 15);
			// Chat box centred 15 pixels above the screen middle, with the speak strip and button
			// just below its lower edge.
			g.drawImage(m_imgTalkBg, m_nPauseBgPosX + 60
					+ m_imgPauseItems1[0].getWidth()
					+ m_imgContentBg.getWidth() / 2 - m_imgTalkBg.getWidth()
					/ 2, m_nScrHeight / 2 - m_imgTalkBg.getHeight() / 2 - 15);
			g.drawImage(m_imgNeedTalkBg, m_nPauseBgPosX + 60
					+ m_imgPauseItems1[0].getWidth()
					+ m_imgContentBg.getWidth() / 2
					- m_imgNeedTalkBg.getWidth() / 2, m_nScrHeight / 2
					+ m_imgTalkBg.getHeight() / 2 - 8);
			// The pressed half shows when m_nPress is 7; pointerNeedTalk tests this same
			// rectangle.
			g.drawImage(m_imgNeedTalk, m_nPauseBgPosX + 60
					+ m_imgPauseItems1[0].getWidth()
					+ m_imgContentBg.getWidth() / 2
					- m_imgNeedTalk.getWidth() / 2, m_nScrHeight / 2
					+ m_imgTalkBg.getHeight() / 2 - 5,
					m_imgNeedTalk.getWidth(), m_imgNeedTalk.getHeight() / 2,
					0, (m_nPress == 7) ? m_imgNeedTalk.getHeight() / 2 : 0);
			break;

		case 2:// 玩家信息
		{
			// Shows one player's detail page when m_bPlayerData is set, otherwise the list of
			// players; doSelected and keyPressed switch between them.
			if (m_bPlayerData) {
				int contentPos = m_nPauseBgPosX + 60
						+ m_imgPauseItems1[0].getWidth()
						+ m_imgContentBg.getWidth() / 2;
				g.drawImage(m_imgInfoBg, contentPos - m_imgInfoBg.getWidth()
						/ 2, m_nScrHeight / 2 - m_imgInfoBg.getHeight() / 2
						- 25);
				g.drawImage(m_imgPhotoSide, contentPos
						- m_imgInfoBg.getWidth() / 2 + 15, m_nScrHeight / 2
						- m_imgInfoBg.getHeight() / 2);

				g.drawImage(m_imgPlayerLvBg1,
						contentPos - m_imgInfoBg.getWidth() / 2 + 15,
						m_nScrHeight / 2 - m_imgInfoBg.getHeight() / 2
								+ m_imgPhotoSide.getHeight() + 10);

				g.drawImage(m_imgPlayerNameBg, contentPos
						- m_imgInfoBg.getWidth() / 2 + 25
						+ m_imgPhotoSide.getWidth(), m_nScrHeight / 2
						- m_imgInfoBg.getHeight() / 2 - 15);
				g.drawImage(m_imgPlayerItems, contentPos
						- m_imgInfoBg.getWidth() / 2 + 30
						+ m_imgPhotoSide.getWidth(), m_nScrHeight / 2
						- m_imgInfoBg.getHeight() / 2 - 7
						+ m_imgPlayerNameBg.getHeight());

				// The progress values are constants in the drawing code, not read from game data.
				int totalCur = 14050;
				int totalTop = 20300;
				g.drawImage(m_imgPlayerTotal, contentPos
						- m_imgInfoBg.getWidth() / 2 + 30
						+ m_imgPhotoSide.getWidth(), m_nScrHeight / 2
						- m_imgInfoBg.getHeight() / 2 - 7
						+ m_imgPlayerNameBg.getHeight() + 35,
						m_imgPlayerTotal.getWidth(),
						m_imgPlayerTotal.getHeight() / 2, 0, 0);
				// The second pass draws the bottom (filled) half cropped to the ratio over the
				// full top half drawn just before. For example, 14050/20300 ≈ 0.692, so a
				// 200-pixel bar fills 138 pixels; the float cast keeps the ratio from truncating
				// to 0.
				g.drawImage(m_imgPlayerTotal, contentPos
						- m_imgInfoBg.getWidth() / 2 + 30
						+ m_imgPhotoSide.getWidth(), m_nScrHeight / 2
						- m_imgInfoBg.getHeight() / 2 - 7
						+ m_imgPlayerNameBg.getHeight() + 35,
						(int) ((float) totalCur / totalTop * (m_imgPlayerTotal
								.getWidth())), m_imgPlayerTotal.getHeight() / 2,
						0, m_imgPlayerTotal.getHeight() / 2);

				// Both numbers anchor at the bar centre plus one twenty-second of the digit strip,
				// which is half a glyph for this 11-frame strip. The current value ends there,
				// right-aligned and followed by the strip's last glyph, and the top value starts
				// there, left-aligned.
				DrawNumber(g, m_imgPlayerTotalNum, totalCur, contentPos
						- m_imgInfoBg.getWidth() / 2 + 30
						+ m_imgPhotoSide.getWidth() + m_imgPlayerTotal.getWidth()
						/ 2 + m_imgPlayerTotalNum.getWidth() / 22, m_nScrHeight
						/ 2 - m_imgInfoBg.getHeight() / 2 - 7
						+ m_imgPlayerNameBg.getHeight() + 35
						- m_imgPlayerTotalNum.getHeight() / 2, DRAW_RIGHT, 11, true);
				DrawNumber(g, m_imgPlayerTotalNum, totalTop, contentPos
						- m_imgInfoBg.getWidth() / 2 + 30
						+ m_imgPhotoSide.getWidth() + m_imgPlayerTotal.getWidth()
						/ 2 + m_imgPlayerTotalNum.getWidth() / 22, m_nScrHeight
						/ 2 - m_imgInfoBg.getHeight() / 2 - 7
						+ m_imgPlayerNameBg.getHeight() + 35
						- m_imgPlayerTotalNum.getHeight() / 2, DRAW_LEFT, 11, false);

				// The two buttons sit 100 pixels left and right of the content centre, with
				// pressed halves for m_nPress 11 and 12; pointerPlayerData tests the same
				// rectangles.
				g.drawImage(m_imgAddFriendButton, contentPos - 100
						- m_imgAddFriendButton.getWidth() / 2, m_nScrHeight / 2
						+ m_imgContentBg.getHeight() / 2 - 50
						- m_imgAddFriendButton.getHeight() / 4,
						m_imgAddFriendButton.getWidth(),
						m_imgAddFriendButton.getHeight() / 2, 0,
						(m_nPress == 11) ? m_imgAddFriendButton.getHeight() / 2
								: 0);
				g.drawImage(m_imgGoBackButton, contentPos + 100
						- m_imgGoBackButton.getWidth() / 2, m_nScrHeight / 2
						+ m_imgContentBg.getHeight() / 2 - 50
						- m_imgGoBackButton.getHeight() / 4,
						m_imgGoBackButton.getWidth(),
						m_imgGoBackButton.getHeight() / 2, 0,
						(m_nPress == 12) ? m_imgGoBackButton.getHeight() / 2
								: 0);
				// On both player pages the title is drawn after the content, so it stays on top.
				g.drawImage(m_imgTitleBg, m_nScrWidth / 2
						- m_imgBg.getWidth() / 2 + 192, m_nTitleBgPosY);
				g.drawImage(m_imgTitleInfo, m_nScrWidth / 2
						- m_imgBg.getWidth() / 2 + 197
						+ m_imgTitleBg.getWidth() / 2 - m_imgTitleInfo
						.getWidth() / 2, m_nTitleBgPosY + 15);
			} else {// 所有玩家

				// 画玩家列表
				int gap = 10;
				// Rows are spaced with 10-pixel gaps and centred vertically as a block of three.
				int h = m_imgPlayerInfoSmallBg.getHeight() * 3 + (gap * 2);
				int contentPos = m_nPauseBgPosX + 60
						+ m_imgPauseItems1[0].getWidth()
						+ m_imgContentBg.getWidth() / 2;
				for (int i = 0; i < m_nPlayerNum; i++) {
					int posY = m_nScrHeight / 2 - h / 2
							+ (m_imgPlayerInfoSmallBg.getHeight() + gap) * i;

					g.drawImage(m_imgPlayerInfoSmallBg, contentPos
							- m_imgPlayerInfoSmallBg.getWidth() / 2, posY);

					g.drawImage(m_imgPlayerNameBg1, m_imgPlayerInfoSmallBg
							.getWidth()
							/ 2
							+ contentPos - 14 - m_imgPlayerNameBg1.getWidth(),
							posY + 7);
					// Only the left half of the sex image is drawn.
					g.drawImage(m_imgSex, m_imgPlayerInfoSmallBg.getWidth() / 2
							+ contentPos - 14 - m_imgPlayerNameBg1.getWidth()
							+ 10, posY + 7 + m_imgPlayerNameBg1.getHeight() / 2
							- m_imgSex.getHeight() / 2, m_imgSex
							.getWidth() / 2, m_imgSex.getHeight(), 0, 0);
					g.drawImage(
							m_imgWinRateBg,
							m_imgPlayerInfoSmallBg.getWidth() / 2 + contentPos
									- 10 - m_imgWinRateBg.getWidth(), posY
									+ 10 + m_imgPlayerNameBg1.getHeight());
					g.drawImage(m_imgPlayerLvBg, contentPos
							- m_imgPlayerInfoSmallBg.getWidth() / 2 + 8,
							m_imgPlayerInfoSmallBg.getHeight() + posY - 3
									- m_imgPlayerLvBg.getHeight());

					g.drawImage(m_imgWinRateArrow, m_imgPlayerInfoSmallBg
							.getWidth()
							/ 2
							+ contentPos
							- m_imgWinRateBg.getWidth() + 5, posY + 10
							+ m_imgPlayerNameBg1.getHeight()
							+ m_imgWinRateBg.getHeight() / 2
							- m_imgWinRateArrow.getHeight() / 2);

					// The win-rate image is drawn twice: its top half beside the arrow and its
					// bottom half near the middle of the win-rate bar.
					g.drawImage(m_imgWinRate, m_imgPlayerInfoSmallBg.getWidth()
							/ 2 + contentPos - m_imgWinRateBg.getWidth() + 20
							+ m_imgWinRateArrow.getWidth(), posY + 10
							+ m_imgPlayerNameBg1.getHeight()
							+ m_imgWinRateBg.getHeight() / 2
							- m_imgWinRate.getHeight() / 4,
							m_imgWinRate.getWidth(),
							m_imgWinRate.getHeight() / 2, 0, 0);
					g.drawImage(
							m_imgWinRate,
							m_imgPlayerInfoSmallBg.getWidth() / 2 + contentPos
									- m_imgWinRateBg.getWidth() / 2 - 5, posY
									+ 10 + m_imgPlayerNameBg1.getHeight()
									+ m_imgWinRateBg.getHeight() / 2
									- m_imgWinRate.getHeight() / 4,
							m_imgWinRate.getWidth(),
							m_imgWinRate.getHeight() / 2, 0,
							m_imgWinRate.getHeight() / 2);
					// The highlight overlay covers a row when m_nPress is 8 plus that row's index.
					if (m_nPress == 8 + i) {
						g.drawImage(m_imgPlayerBgPress, contentPos
								- m_imgPlayerBgPress.getWidth() / 2, posY);
					}

				}

				g.drawImage(m_imgTitleBg, m_nScrWidth / 2
						- m_imgBg.getWidth() / 2 + 192, m_nTitleBgPosY);
				g.drawImage(m_imgTitleInfo, m_nScrWidth / 2
						- m_imgBg.getWidth() / 2 + 197
						+ m_imgTitleBg.getWidth() / 2 - m_imgTitleInfo
						.getWidth() / 2, m_nTitleBgPosY + 15);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the open and close animations by tick milliseconds. State 2 and any state past 4
	 * change nothing, so the menu holds still until a handler sets m_nState to 3.
	 */
	public void proc(long tick) {
		switch (m_nState) {
		case 0:// 精灵加载
			// tick is a long added to an int; compound assignment narrows it.
			m_nTime += tick;
			if (m_nTime >= 300) {
				m_nTime = 0;
				m_nState++;
				// Snap to the exact resting spot so interpolation rounding leaves no offset.
				m_nPauseBgPosX = m_nScrWidth / 2 - m_imgBg.getWidth() / 2;
			} else {
				// Linear slide over 300 ms, covering half the screen plus half the panel. For
				// example, with a screen width of 800 and a panel width of 600 the travel is 700,
				// so at 150 ms x = 800 - 350 = 450, and the slide ends at 100.
				m_nPauseBgPosX = (int) (m_nScrWidth - ((float) (m_nTime)
						* (m_nScrWidth / 2 + m_imgBg.getWidth() / 2) / 300));
			}
			break;
		case 1:// 精灵显示
			m_nTime += tick;
			if (m_nTime >= 100) {
				m_nTime = 0;
				m_nState++;
				m_nButtonPosY = 0;
				m_nTitleBgPosY = 0;
			} else {
				// Button and title slide down over 100 ms from their hidden offsets to 0; for
				// example, a title 80 pixels high is at -40 after 50 ms.
				m_nButtonPosY = (int) (((float) (m_nTime)
						* (m_imgBackButton.getHeight() / 2) / 100) - m_imgBackButton
						.getHeight() / 2);
				m_nTitleBgPosY = (int) (((float) (m_nTime)
						* m_imgTitleBg.getHeight() / 100) - m_imgTitleBg
						.getHeight());
			}
			break;
		case 2:// 正常菜单

			break;
		// Reverse of state 1: both rise from 0 to their hidden offsets over 100 ms.
		case 3:// 精灵关闭
			m_nTime += tick;
			if (m_nTime >= 100) {
				m_nTime = 0;
				m_nState++;
				m_nButtonPosY = (-(m_imgBackButton.getHeight() / 2));
				m_nTitleBgPosY = -m_imgTitleBg.getHeight();
			} else {
				m_nButtonPosY = (int) (0 - ((float) (m_nTime)
						* (m_imgBackButton.getHeight() / 2) / 100));
				m_nTitleBgPosY = (int) (0 - ((float) (m_nTime)
						* m_imgTitleBg.getHeight() / 100));
			}
			break;
		case 4:// 精灵卸载
			m_nTime += tick;
			if (m_nTime >= 300) {
				m_nTime = 0;
				m_nState++;
				// The chosen action fires only after the panel has left the screen; the state then
				// becomes 5, where proc and the input handlers do nothing more.
				doSelected();
				m_nPauseBgPosX = m_nScrWidth;
			} else {
				// Mirror of state 0, moving from the resting x back to the screen width.
				m_nPauseBgPosX = (int) (m_nScrWidth / 2 - m_imgBg.getWidth()
						/ 2 + (((float) (m_nTime) * (m_nScrWidth / 2 + m_imgBg
						.getWidth() / 2)) / 300));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps m_nSelected to a callback or a page switch and then resets it to -1, so each selection
	 * acts once; values with no case only reset it.
	 */
	private void doSelected() {
		switch (m_nSelected) {
		case 0:
			m_pListener.goBack();
			break;
		case 1:
			m_pListener.onMusic();
			break;
		case 2:
			m_pListener.onEffect();
			break;
		case 3:
			m_pListener.leaveGame();
			break;
		case 4:
			m_pListener.onTalk();
			break;
		// Any of the three rows opens the same detail page, and the row index is not kept.
		case 5:
		case 6:
		case 7:// 某一个玩家信息
		{
			m_bPlayerData = true;
		}
			break;
		case 9:// 返回
		{
			m_bPlayerData = false;
		}
			break;
		default:
			break;
		}
		m_nSelected = -1;
	}

	/**
	 * Returns the tab index 0 to 2 under the point, or -1, using the same column geometry as draw.
	 */
	private int pointerPauseItem(int x, int y) {
		int gap = 20;
		int itemW = m_imgPauseItems1[0].getWidth();
		int itemH = m_imgPauseItems1[0].getHeight() / 2;
		int h = itemH * 3 + (gap * 2);
		int i = -1;
		for (i = 0; i < 3; i++) {
			if (CTools.pointerInRectPressed(x, y, m_nPauseBgPosX + 40,
					m_nScrHeight / 2 - h / 2 + (itemH + gap) * i, itemW, itemH)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 to 2 for the system button under the point, or -1, matching the button row on the
	 * system page.
	 */
	private int pointerSysItem(int x, int y) {
		int gap = 20;
		int i = -1;
		int w = m_imgSysItems[0].getWidth() * 3 + (gap * 2);
		int h = m_imgPaper.getHeight() * 2;
		int itemH = m_imgPaper.getHeight();
		int itemW = m_imgPauseItems1[0].getWidth();
		for (i = 0; i < 3; i++) {
			if (CTools.pointerInRectPressed(x, y, m_nPauseBgPosX + 60 + itemW
					+ m_imgContentBg.getWidth() / 2 - w / 2
					+ (m_imgSysItems[0].getWidth() + gap) * i, m_nScrHeight / 2
					- h / 2 + itemH + 30 + m_imgBgStrip.getHeight(),
					m_imgSysItems[0].getWidth(), m_imgSysItems[0].getHeight() / 2)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 when the point is on the speak button, otherwise -1.
	 */
	private int pointerNeedTalk(int x, int y) {
		if (CTools.pointerInRectPressed(x, y, m_nPauseBgPosX + 60
				+ m_imgPauseItems1[0].getWidth() + m_imgContentBg.getWidth()
				/ 2 - m_imgNeedTalk.getWidth() / 2, m_nScrHeight / 2
				+ m_imgTalkBg.getHeight() / 2 - 5, m_imgNeedTalk.getWidth(),
				m_imgNeedTalk.getHeight() / 2)) {
			return 0;
		}
		return -1;
	}

	/**
	 * Returns the index of the list row under the point, or -1; rows use the full height of the
	 * small background.
	 */
	private int pointerPlayerInfo(int x, int y) {
		int i = -1;
		int gap = 10;
		int h = m_imgPlayerInfoSmallBg.getHeight() * 3 + (gap * 2);
		int contentPos = m_nPauseBgPosX + 60
				+ m_imgPauseItems1[0].getWidth() + m_imgContentBg.getWidth()
				/ 2;
		for (i = 0; i < m_nPlayerNum; i++) {

			int posY = m_nScrHeight / 2 - h / 2
					+ (m_imgPlayerInfoSmallBg.getHeight() + gap) * i;
			if (CTools.pointerInRectPressed(x, y, contentPos
					- m_imgPlayerInfoSmallBg.getWidth() / 2, posY,
					m_imgPlayerInfoSmallBg.getWidth(), m_imgPlayerInfoSmallBg
							.getHeight())) {
				return i;
			}

		}
		return -1;
	}

	/**
	 * Returns 0 for the add-friend button, 1 for the return button and -1 otherwise; each
	 * rectangle is half the image height, as drawn.
	 */
	private int pointerPlayerData(int x, int y) {

		int contentPos = m_nPauseBgPosX + 60
				+ m_imgPauseItems1[0].getWidth() + m_imgContentBg.getWidth()
				/ 2;
		if (CTools.pointerInRectPressed(x, y, contentPos - 100
				- m_imgAddFriendButton.getWidth() / 2, m_nScrHeight / 2
				+ m_imgContentBg.getHeight() / 2 - 50
				- m_imgAddFriendButton.getHeight() / 4,
				m_imgAddFriendButton.getWidth(),
				m_imgAddFriendButton.getHeight() / 2)) {
			return 0;
		} else if (CTools.pointerInRectPressed(x, y, contentPos + 100
				- m_imgGoBackButton.getWidth() / 2, m_nScrHeight / 2
				+ m_imgContentBg.getHeight() / 2 - 50
				- m_imgGoBackButton.getHeight() / 4, m_imgGoBackButton
				.getWidth(), m_imgGoBackButton.getHeight() / 2)) {
			return 1;
		}
		return -1;
	}

	/**
	 * In state 2 records in m_nPress the element under the finger so that draw shows it pressed.
	 * The back button and tabs are checked first and take priority over page content. The method
	 * always returns true.
	 */
	public boolean onTouchDown(float x, float y) {
		int tmp = -1;
		switch (m_nState) {
		case 2:// 活动
		{
			// 无论那种状态都应该先判断返回按钮
			if (CTools.pointerInRectPressed((int) x, (int) y, 5, 5,
					m_imgBackButton.getWidth(), m_imgBackButton.getHeight())) {
				m_nPress = 0;
				return true;
			}
			tmp = pointerPauseItem((int) x, (int) y);
			if (tmp >= 0) {
				m_nPress = tmp + 1;
				return true;
			}
			switch (m_nCurItem) {
			case 0: // 系统
			{
				tmp = pointerSysItem((int) x, (int) y);
				if (tmp >= 0) {
					// System buttons 0 to 2 become press codes 4 to 6.
					m_nPress = tmp + 4;
				}
			}
				break;
			case 1:// 聊天信息
			{
				tmp = pointerNeedTalk((int) x, (int) y);
				if (tmp == 0) {
					m_nPress = 7;
				}
			}
				break;
			case 2:// 玩家玩家数据信息
			{

				// 如果已经有进入到单独的玩家数据页面
				if (m_bPlayerData) {
					tmp = pointerPlayerData((int) x, (int) y);
					if (tmp >= 0) {
						// Detail-page buttons 0 and 1 become press codes 11 and 12.
						m_nPress = tmp + 11;
					}
				} else {// 所有玩家
					tmp = pointerPlayerInfo((int) x, (int) y);
					if (tmp >= 0) {
						// List rows 0 to 2 become press codes 8 to 10.
						m_nPress = tmp + 8;
					}
				}

			}
				break;
			default:
				break;
			}
		}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Uses the same hit order as onTouchDown and always returns true.
	 */
	public boolean onTouchMove(float x, float y) {
		int tmp = -1;
		switch (m_nState) {
		case 2:// 活动
		{
			// Clearing first drops the highlight once the finger slides off every element.
			m_nPress = -1;
			// 无论那种状态都应该先判断返回按钮
			if (CTools.pointerInRectPressed((int) x, (int) y, 5, 5,
					m_imgBackButton.getWidth(), m_imgBackButton.getHeight())) {
				m_nPress = 0;
				return true;
			}
			tmp = pointerPauseItem((int) x, (int) y);
			if (tmp >= 0) {
				m_nPress = tmp + 1;
				return true;
			}
			switch (m_nCurItem) {
			case 0: // 系统
			{
				tmp = pointerSysItem((int) x, (int) y);
				if (tmp >= 0) {
					m_nPress = tmp + 4;
				}
			}
				break;
			case 1:// 聊天信息
			{
				tmp = pointerNeedTalk((int) x, (int) y);
				if (tmp == 0) {
					m_nPress = 7;
				}

			}
				break;
			case 2:// 玩家玩家数据信息
			{
				// 如果已经有进入到单独的玩家数据页面
				if (m_bPlayerData) {
					tmp = pointerPlayerData((int) x, (int) y);
					if (tmp >= 0) {
						m_nPress = tmp + 11;
					}
				} else {// 所有玩家
					tmp = pointerPlayerInfo((int) x, (int) y);
					if (tmp >= 0) {
						m_nPress = tmp + 8;
					}
				}
			}
				break;
			default:
				break;
			}
		}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Commits the action under the finger: back starts closing, a tab switches pages and page
	 * buttons run doSelected at once.
	 */
	public boolean onTouchUp(float x, float y) {
		int tmp = -1;
		// Release always clears the highlight, even outside state 2.
		m_nPress = -1;
		switch (m_nState) {
		case 2:// 活动
		{
			if (CTools.pointerInRectPressed((int) x, (int) y, 5, 5,
					m_imgBackButton.getWidth(), m_imgBackButton.getHeight())) {
				// Moving to state 3 lets proc hide the title and slide the panel out, then call
				// goBack through selection 0.
				m_nState++;
				m_nSelected = 0;
				return true;
			}
			tmp = pointerPauseItem((int) x, (int) y);
			if (tmp >= 0) {
				// Switching tabs leaves m_bPlayerData unchanged, so returning to tab 2 shows the
				// page that was last open there.
				m_nCurItem = tmp;
				return true;
			}
			switch (m_nCurItem) {
			case 0: // 系统
			{
				tmp = pointerSysItem((int) x, (int) y);
				if (tmp >= 0) {
					// Offset by one, so buttons 0 to 2 map to selections 1 to 3 (music, effects,
					// leave).
					m_nSelected = tmp + 1;
					doSelected();
				}
			}
				break;
			case 1:// 聊天信息
			{
				tmp = pointerNeedTalk((int) x, (int) y);
				if (tmp == 0) {
					m_nSelected = 4;
					doSelected();
				}

			}
				break;
			case 2:// 玩家玩家数据信息
			{

				// 如果已经有进入到单独的玩家数据页面
				if (m_bPlayerData) {
					tmp = pointerPlayerData((int) x, (int) y);
					if (tmp >= 0) {
						// The add-friend and return buttons map to selections 8 and 9.
						m_nSelected = tmp + 8;
						doSelected();
					}

				} else {// 所有玩家
					tmp = pointerPlayerInfo((int) x, (int) y);
					if (tmp >= 0) {
						// Rows 0 to 2 map to selections 5 to 7, each opening the detail page.
						m_nSelected = tmp + 5;
						doSelected();
					}
				}
			}
				break;
			default:
				break;
			}
		}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Any key in state 2 acts as back: it leaves the detail page if that page is open, otherwise
	 * it starts closing with selection 0. The key code is ignored.
	 */
	public boolean keyPressed(int key) {
		switch (m_nState) {
		case 2: // 活动
		{
			if (m_bPlayerData) {// 在玩家数据页面
				m_bPlayerData = false;
			} else {
				m_nState++;
				m_nSelected = 0;
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Key releases are ignored and reported as handled.
	 */
	public boolean keyRelease(int keyCode) {
		return true;
	}

	/**
	 * Loads net/<name>.tex. On an exception or a null result it prints the name and returns null,
	 * so callers receive null rather than an exception.
	 */
	public static Image getImage(String name) {
		Image img = null;
		try {
			img = Image.createImage("net/" + name + ".tex");
		} catch (Exception e) {
			System.out.println("!!!!!!name = " + name);
		}
		if (img == null) {
			System.out.println("!!!!!!,load img fail,name=" + name);
		}
		return img;
	}

	/**
	 * Draws the decimal digits of the number from a strip of frame equal-width glyphs, using glyph
	 * d for digit d and the last glyph as an optional suffix; a null image draws nothing.
	 */
	public static void DrawNumber(Graphics g, Image img, int number, int x,
			int y, int hor, int frame, boolean isDrawPercentSign) {
		if (img != null) {
			// The sign of the number is dropped.
			int abs = Math.abs(number);
			// Glyph width; for example, a strip 220 wide with 11 frames gives 22.
			int w = img.getWidth() / frame;

			if (hor == DRAW_LEFT) {
				String str = abs + "";
				for (int i = 0; i < str.length(); i++) {
					int temp = Integer.parseInt("" + str.charAt(i));
					g.drawImage(img, x + w * i, y, w, img.getHeight(), temp * w,
							0);
				}
				if (isDrawPercentSign) {
					g.drawImage(img, x + str.length() * w, y, w,
							img.getHeight(), (frame - 1) * w, 0);
				}
			} else if (hor == DRAW_RIGHT) {// 右对齐
				String str = abs + "";
				// The suffix is drawn first and ends exactly at x, and the digits are placed to
				// its left.
				if (isDrawPercentSign) {
					g.drawImage(img, x - w, y, w, img.getHeight(),
							(frame - 1) * w, 0);
				}
				for (int i = str.length() - 1; i >= 0; i--) {
					int tmp = isDrawPercentSign ? 1 : 0;
					int temp = Integer.parseInt("" + str.charAt(i));
					// Digit i is drawn (suffix slot + length - i) glyphs left of x. For example,
					// 205 with the suffix, w = 10 and x = 100 puts the suffix at 90, '5' at 80,
					// '0' at 70 and '2' at 60.
					g.drawImage(img, x - (tmp + (str.length() - i)) * w, y, w,
							img.getHeight(), temp * w, 0);
				}
			} else if (hor == DRAW_MIDDLE) { // 中对齐
				String str = abs + "";
				// Centres on the digits plus one glyph slot, so that slot is reserved even when no
				// suffix is drawn.
				int tmpW = w * (str.length() + 1);
				for (int i = 0; i < str.length(); i++) {
					int temp = Integer.parseInt("" + str.charAt(i));
					g.drawImage(img, x - tmpW / 2 + w * i, y, w, img.getHeight(),
							temp * w, 0);
				}
				if (isDrawPercentSign) {
					g.drawImage(img, x - tmpW / 2 + str.length() * w, y, w,
							img.getHeight(), (frame - 1) * w, 0);
				}
			}

		}
	}
}
