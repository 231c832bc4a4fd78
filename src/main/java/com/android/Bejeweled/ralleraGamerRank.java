/*
 * Shows an end-of-match panel that lists the players of a multiplayer game, then lets the user
 * pick continue or exit. The constructor keeps only players the keepalive logic still knows, and
 * joins each one's score data with its name, avatar and win/loss record. draw renders those
 * players grouped by position. proc advances a clock that slides the panel and buttons in, and
 * input is ignored until that clock reaches 500 and one extra release or key press has been taken.
 * A choice calls setDead, which runs the clock backwards from 499 so the animation reverses;
 * getDead turns true at zero, and free disposes the images.
 */
package com.android.Bejeweled;

import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveUserInfo;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;
import com.milerix.android.game.RalleRaApplication;

public class ralleraGamerRank {
	/**
	 * Holds one entry per player found by the keepalive logic, and is null only when the
	 * constructor got null.
	 */
	private ralleraGameOverInfo userInfos[] = null;
	/**
	 * Avatar images are indexed by avatarNo, so avatarNo must be 0 to 8.
	 */
	private Image player_head[] = new Image[9];

	/**
	 * Animation clock in the units of proc's tick; it counts up on entry and down from 499 while
	 * dying.
	 */
	private int time = 0;
	
	/**
	 * The panel starts fully above the screen.
	 */
	private int posY = -Fstatic.ralleraDibanImage.getHeight();
	/**
	 * Becomes 4 on the first release or key press after the entry animation; touch input stays
	 * ignored until then.
	 */
	private int drawNum = 0;
	private int button1X = Fstatic.SC_WIDTH;
	private int button2X = Fstatic.SC_WIDTH; 
	private int button3X = Fstatic.SC_WIDTH;
	
	/**
	 * Highlighted button: -1 for none, 1 for continue, 2 for exit.
	 */
	private int touchButtonNum = -1;
	private boolean dead = false;
	
	private boolean dying = false;
	
	/**
	 * Last choice, 1 for continue or 2 for exit, and -1 until one is made.
	 */
	private int select = -1;
	private boolean jump;
	
	public ralleraGamerRank(UserInfo [] gameUserInfo){
		if(gameUserInfo!=null)
		{
			KeepaliveLogic logic = ((RalleRaApplication)Main.gameMIDlet.getApplication()).getKeepalive();
			// The list is walked twice, first to size the array and then to fill it, so players
			// unknown to the keepalive logic are dropped without leaving null slots.
			int nplayeringame = 0;
			for(int i=0;i<gameUserInfo.length;i++)
			{
				KeepaliveUserInfo keepliveUserInfo = logic.getUserInfo(gameUserInfo[i].nId);
				if( keepliveUserInfo!= null)
				{
					 nplayeringame++;
					
				}
			}
			userInfos = new ralleraGameOverInfo[nplayeringame];
			int players = 0;
			for(int i=0;i<gameUserInfo.length;i++){
				
				KeepaliveUserInfo keepliveUserInfo = logic.getUserInfo(gameUserInfo[i].nId);
				if( keepliveUserInfo!= null)
				{
					userInfos[players] = new ralleraGameOverInfo();
					userInfos[players].score = gameUserInfo[i].nScore;
					userInfos[players].id = gameUserInfo[i].nId;
					userInfos[players].isWin = gameUserInfo[i].isWin;
					userInfos[players].maxcombo = gameUserInfo[i].nMaxCombo;
					userInfos[players].nameImage = TextImage.CreateTextImage(keepliveUserInfo.name, 14, 
							0XFF000000, Fstatic.typeFace);
					userInfos[players].position = keepliveUserInfo.position;
					userInfos[players].name = keepliveUserInfo.name;
					userInfos[players].avatarNo = keepliveUserInfo.avatarNo;
					userInfos[players].isInGame = keepliveUserInfo.isInGame;
					userInfos[players].won = keepliveUserInfo.won;
					userInfos[players].lose = keepliveUserInfo.lose;
					
					players++;
				}
				
			}
			
			for(int i=0;i<player_head.length;i++){
				// Loads ready_01.tex to ready_09.tex into slots 0 to 8.
				player_head[i] = Image.createImage("ready_0"+(i+1)+".tex");
			}
			
		}
		// Makes the first proc call skip advancing the clock.
		jump=true;
	}
	
	public void draw(Graphics g){
		
		g.drawImage(Fstatic.ralleraDibanImage,Fstatic.SC_WIDTH/2,posY,Graphics.HCENTER);
		if(userInfos != null)
		{	
			// nY is the equal gap left above, between and below the rows. For example, a 300-high
			// panel with two 80-high rows gives (300-160)/3 = 46.
			int nY = (Fstatic.ralleraDibanImage.getHeight()-Fstatic.ralleraFailDibanImage.getHeight()*userInfos.length)/(userInfos.length+1);
			int ndibanx = (Fstatic.SC_WIDTH - Fstatic.ralleraWinDibanImage.getWidth())/2;
			int gameplayers = 0;
			// Rows are ordered by position 0, 1, 2, and a player with any other position is not
			// drawn. ndibany is fixed for the whole pass over i, so players sharing a position are
			// drawn at the same y.
			for(int i=0;i<3;i++)
			{
				int ndibany = posY+nY+(Fstatic.ralleraWinDibanImage.getHeight()+nY)*gameplayers;
				for(int j=0;j<userInfos.length;j++){
					if(userInfos[j].position == i)
					{
						if(userInfos[j].isWin)
						{
							g.drawImage(Fstatic.ralleraWinDibanImage, ndibanx, ndibany);
							g.drawImage(player_head[userInfos[j].avatarNo],ndibanx+15, ndibany+10);
							g.drawImage(userInfos[j].nameImage, ndibanx+60-userInfos[j].nameImage.getWidth()/2, ndibany+10+player_head[0].getHeight()+0);
							CTools.DrawScore(g, Fstatic.ralleraJSComboNumImage, userInfos[j].maxcombo, ndibanx+Fstatic.ralleraWinDibanImage.getWidth()-70, ndibany+22,0, 255);
							
									// Winners get the full bar, plus the win mark at its right
									// end.
									g.drawImage(Fstatic.ralleraJSTiao2Image,ndibanx+117,ndibany+50);
									g.drawImage(Fstatic.ralleraJSTiao1Image, ndibanx+117, ndibany+50);
								g.drawImage(Fstatic.ralleraJSWinImage, ndibanx+117+Fstatic.ralleraJSTiao1Image.getWidth(), ndibany+50+2);								
								CTools.DrawScore(g, Fstatic.ralleraJSAmountOrangeImage, userInfos[j].won, ndibanx+117+53, ndibany+35+50, 0, 255,10,false);
								CTools.DrawScore(g, Fstatic.ralleraJSAmountGrayImage, userInfos[j].lose, ndibanx+117+171, ndibany+35+50, 0, 255,10,false);
						}
						else
						{
							g.drawImage(Fstatic.ralleraFailDibanImage, ndibanx, ndibany);
							g.drawImage(player_head[userInfos[j].avatarNo],ndibanx+15, ndibany+10);
							g.drawImage(userInfos[j].nameImage, ndibanx+60-userInfos[j].nameImage.getWidth()/2, ndibany+10+player_head[0].getHeight()+0);
							CTools.DrawScore(g, Fstatic.ralleraJSComboNumImage, userInfos[j].maxcombo, ndibanx+Fstatic.ralleraFailDibanImage.getWidth()-70, ndibany+22,0,255);
								g.drawImage(Fstatic.ralleraJSTiao2Image,ndibanx+117,ndibany+50);
								// progress bar cropped to the share of the maximum score
								g.drawImageEx(Fstatic.ralleraJSTiao1Image, ndibanx+117, ndibany+50, (userInfos[j].score*Fstatic.ralleraJSTiao1Image.getWidth()/Fstatic.ALLJONY_MAX_SCORE), 
						    					Fstatic.ralleraJSTiao1Image.getHeight(), 0, 0, 0,0, 255, 65536, 0);
								// Percentage of the maximum score, drawn right of the bar. For
								// example, a 200-wide bar and a score of three quarters of the
								// maximum give a 150-wide crop and 75.
								CTools.DrawScore(g, Fstatic.ralleraJSAmountBlueImage, userInfos[j].score*100/Fstatic.ALLJONY_MAX_SCORE, ndibanx+117+Fstatic.ralleraJSTiao1Image.getWidth()+5, ndibany+50, 0,255,10,false);
								
								// Offset for the percent sign is one or two digit widths, taking
								// the number strip as ten glyphs; three-digit values still get
								// two.
								int iywidth = 0;
								if(userInfos[j].score*100/Fstatic.ALLJONY_MAX_SCORE<10)
								{
									iywidth= Fstatic.ralleraJSAmountBlueImage.getWidth()/10;
								}
								else
								{
									iywidth = Fstatic.ralleraJSAmountBlueImage.getWidth()/10*2;
									
								}
								g.drawImage(Fstatic.ralleraJSPercentImage,ndibanx+117+Fstatic.ralleraJSTiao1Image.getWidth()+5+iywidth+2,ndibany+50);
								
								CTools.DrawScore(g, Fstatic.ralleraJSAmountOrangeImage, userInfos[j].won, ndibanx+117+53, ndibany+35+50, 0, 255, 10, false);
								CTools.DrawScore(g, Fstatic.ralleraJSAmountGrayImage, userInfos[j].lose, ndibanx+117+171, ndibany+35+50, 0, 255, 10, false);
						}
						gameplayers++;
					}
				}
			}
		}
		int nhight = Fstatic.ralleraDibanImage.getHeight();
		// Continue sits at the bottom of the centered panel and exit 10 below its top; both use
		// the same slid x.
		int nselConY =((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselNoConY = ((Fstatic.SC_HEIGHT -nhight)/2+10);
		if(touchButtonNum == 1)
		{
			g.drawImage(Fstatic.ralleraContinue2Image, button2X,nselConY);
		}
		else
		{
			g.drawImage(Fstatic.ralleraContinue1Image, button2X,nselConY);
		}
		if(touchButtonNum == 2)
		{
			g.drawImage(Fstatic.ralleraExit2Image, button3X,nselNoConY);
		}
		else
		{
			g.drawImage(Fstatic.ralleraExit1Image, button3X,nselNoConY);
		}
	}
	
	public void proc(long tick){
		// The first call after construction only clears jump, so the clock starts counting on the
		// second call.
		if(jump){
			jump = false;
		}else{
			
			if(dying){
				// After setDead the clock runs down from 499, replaying the entry animation in
				// reverse until it reaches zero.
				time -= tick;
				if(time <= 0)
				{
					dead = true;
					return;
				}
			}else{
				time += tick;
			}
			int ndis = 20;
			if(time < 500){
				// Buttons slide left over the first 500 units, coming to rest 20 from the right
				// edge.
				button2X = (int)(Fstatic.SC_WIDTH-(time/500.0f)*(Fstatic.ralleraContinue1Image.getWidth() + ndis));
				button3X = button2X;
			}else{
				button2X = Fstatic.SC_WIDTH - Fstatic.ralleraContinue1Image.getWidth()-ndis;
				button3X = button2X;
			}
			
			// The panel falls to the bottom edge by 400, then rises to the center by 500. For
			// example, at 450 posY is 0.75*(SC_HEIGHT - panel height).
			if(time < 400){
				posY = (int)((time/400.0f)*Fstatic.SC_HEIGHT - Fstatic.ralleraDibanImage.getHeight());
			}else if(time < 500){
				posY = (int)(Fstatic.SC_HEIGHT- Fstatic.ralleraDibanImage.getHeight()-(((float)time-400)/100.f)*(Fstatic.SC_HEIGHT- Fstatic.ralleraDibanImage.getHeight())/2);
			}else{
				posY = (Fstatic.SC_HEIGHT- Fstatic.ralleraDibanImage.getHeight())/2;
			}
		}
	}
	
	public void onTouchDown(int x,int y){
	
		// Blocks input during entry and during the whole exit run, since setDead puts the clock at
		// 499.
		if(time < 500){
			return;
		}
		if(drawNum != 4){
			return ;
		}
		int nhight = Fstatic.ralleraDibanImage.getHeight();
		int ndis = 10;
		int tempw = Fstatic.ralleraContinue1Image.getWidth()+ndis;
		int temph = Fstatic.ralleraContinue1Image.getHeight();
		// The button rests at SC_WIDTH-width-20; this box starts 10 left of it and, at width+10
		// wide, ends at its right edge.
		int tempxCon = Fstatic.SC_WIDTH - Fstatic.ralleraContinue1Image.getWidth()-20-ndis;
		int tempxExit = tempxCon;
		int nselTopY = ((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselConY =((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselExitY = ((Fstatic.SC_HEIGHT -nhight)/2+10);
		
		// A down only sets the highlight; onTouchMove clears it when the finger leaves both boxes.
		if(CTools.pointerInRectPressed(x, y, tempxCon, nselConY, tempw, temph)){
			touchButtonNum = 1;
		}else if(CTools.pointerInRectPressed(x, y, tempxExit, nselExitY, tempw, temph))
		{
			touchButtonNum = 2;
		}
	}
	
	public void onTouchMove(int x,int y){
		
		if(time < 500){
			return;
		}
		
		if(drawNum != 4){
			return ;
		}
		
		int nhight = Fstatic.ralleraDibanImage.getHeight();
		int ndis = 10;
		int tempw = Fstatic.ralleraContinue1Image.getWidth()+ndis;
		int temph = Fstatic.ralleraContinue1Image.getHeight();
		int tempxCon = Fstatic.SC_WIDTH - Fstatic.ralleraContinue1Image.getWidth()-20-ndis;
		int tempxExit = tempxCon;
		int nselTopY = ((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselConY =((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselExitY = ((Fstatic.SC_HEIGHT -nhight)/2+10);

		if(CTools.pointerInRectPressed(x, y, tempxCon, nselConY, tempw, temph)){
			touchButtonNum = 1;
		}else if(CTools.pointerInRectPressed(x, y, tempxExit, nselExitY, tempw, temph)){
			touchButtonNum = 2;
		}else
		{
			touchButtonNum = -1;
		}
	} 
	
	public int onTouchUp(int x,int y){
		
		if(time < 500){
			return -1;
		}
		// The first release after the entry animation only arms input and is swallowed.
		if(drawNum != 4){
			drawNum = 4;
			return -1;
		}
		// The highlight is cleared on every armed release, even one outside both buttons.
		touchButtonNum = -1;
		
		int ndis = 10;
		int nhight = Fstatic.ralleraDibanImage.getHeight();
		int tempw = Fstatic.ralleraContinue1Image.getWidth()+ndis;
		int temph = Fstatic.ralleraContinue1Image.getHeight();
		int tempxCon = Fstatic.SC_WIDTH - Fstatic.ralleraContinue1Image.getWidth()-20-ndis;
		int tempxExit = tempxCon;
		int nselTopY = ((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselConY =((Fstatic.SC_HEIGHT -nhight)/2+ nhight-5)-Fstatic.ralleraContinue1Image.getHeight();
		int nselExitY = ((Fstatic.SC_HEIGHT -nhight)/2+10);
		// A release inside a box commits the choice and starts the exit animation; the return
		// value gives the caller the same choice as getSelect.
		if(CTools.pointerInRectPressed(x, y, tempxCon, nselConY, tempw, temph)){
			select = 1;
			setDead();
			return 1;
		}else if(CTools.pointerInRectPressed(x, y, tempxExit, nselExitY, tempw, temph)){
			select = 2;
			setDead();
			return 2;
		}
		return -1;
	} 
	
	/**
	 * Returns true only once input is armed; the first key press after the animation arms it and
	 * returns false.
	 */
	public boolean keyPress(){
		
		if(time < 500){
			return false;
		}
		
		if(drawNum != 4){
			drawNum = 4;
			return false;
		}
		
		return true;
	} 
	
	/**
	 * Meant for after getDead turns true; it disposes images but resets no animation or choice
	 * state.
	 */
	public void free(){
		// Neither the heads nor userInfos exist when the constructor received null.
		if(userInfos == null){
			return;
		}
		for(int i=0;i<player_head.length;i++){
			player_head[i].dispose();
			player_head[i] = null;
		}
		for(int i=0;i<userInfos.length;i++){
			userInfos[i].nameImage.dispose();
			userInfos[i].nameImage = null;
			userInfos[i] = null;
		}
		userInfos = null;
	}
	
	public void setDead(){
		// Setting 499 rather than 500 puts the clock under the input threshold at once and starts
		// the reverse run from the settled layout.
		time=499;
		dying = true;
	}
	
	/**
	 * Sets the choice without starting the exit animation.
	 */
	public void setselect(int nsel){
		select = nsel;
	}
	
	/**
	 * True once the reverse animation has reached zero.
	 */
	public boolean getDead(){
		return dead;
	}
	
	public int getSelect(){
		return select;
	}
}
