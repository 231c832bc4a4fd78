/*
 * Runs the game's main menu as a state machine driven by ticks. The phases are an optional logo
 * intro (menustate 0–2), a slide-in of the mode buttons and the bottom item bar (3), an
 * interactive idle phase (4), and a slide-out that launches the chosen mode (5). init loads images
 * and starts the menu music, proc advances the animations and acts on choices, and draw paints the
 * current phase. While a RankingList or HelpAbout overlay exists, proc and input go to it first
 * and draw paints it on top. Touch and key handlers only record choices (itemSelected,
 * modelSelected, flag); the actual work runs on the next proc call, and releaseRes disposes all
 * images and the shared sound pool.
 */
package com.android.Bejeweled;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;

import com.milerix.android.framework.COpenGL2DView;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.MySoundPool;
import com.milerix.android.framework.State;

public class MainMenu  extends State {
	private Image bgImage=null;
	private Image logoImage=null;
	private Image loadingImage=null;
	private Image smalllogoImage=null;
	private int logoPosY=0;
	private int loadingPosY=0;
	private int time=0;
	/**
	 * Current phase: 0 logo slides in, 1 logo holds, 2 logo and loading image slide out, 3 menu
	 * slides in, 4 menu takes input, 5 menu slides out.
	 */
	private int menustate=3;
    /**
     * Set when a game mode is ready to start; the next proc call clears it and switches to
     * GAME_MAIN.
     */
    public boolean flag=false;
	private Image[] modelItemsImages=null;
	private Image[] modelItems1Images=null;
	private Image itemsbgImage=null;
	private Image[] itemsImages=null;
	private Image[] items1Images=null;
	private Image opensoundImage=null;
	private Image opensound1Image=null;
	private Image openeffectImage=null;
	private Image openeffect1Image=null;
	/**
	 * modelSel and itemSel are the pressed highlights that draw uses (-1 means none);
	 * modelSelected and itemSelected are committed choices that proc or the touch-up logic act on.
	 */
	private int modelSel=-1;
	private int modelSelected=-1;
	private int itemSel=-1;
	private int itemSelected=-1;
	private int modelPosX=0;
	private int itemPosY=0;
	private RankingList ranklist=null;
	private HelpAbout helpAbout=null;
	private int itemNum=6;
	private int modelNum=3;
	private Image [] light=null;
	private Frame lightFrame=null;
	private int soundID=0;
	/**
	 * When true, one mode button and the item at unshifted index 2 are dropped, the exit button is
	 * shown and the light animation is not painted.
	 */
	private boolean bVer=true;
	/**
	 * Makes the first proc call after init return without doing anything.
	 */
	private boolean jump;
	private boolean bPause=false;
	Image exitImage=null;
	Image exitImage2=null;
	boolean bexitdown=false;
	public PauseUI pauseUI=null;
	public MainMenu(COpenGL2DView maincanvas)
	{
		super(maincanvas);
		// Only a menu created while bFirst is set plays the logo intro; bFirst is then cleared, so
		// later menus start at slide-in phase 3.
		if(Main.gameMIDlet.bFirst){
			this.menustate=0;
			Main.gameMIDlet.bFirst=false;
		}
		// With bVer the counts become 2 modes and 5 items.
		if(bVer){
			this.modelNum--;this.itemNum--;
		}
	}
	@Override
	public void init() {
		pauseUI=new PauseUI();
		Main.gameMIDlet.LoadFirstData();
		if(exitImage==null&&bVer)exitImage=CTools.getImage("tuichu");
		if(exitImage2==null&&bVer)exitImage2=CTools.getImage("tuichu2");
		if(bgImage==null)bgImage=Image.createImage("background.tex");
		if(smalllogoImage==null)smalllogoImage=CTools.getImage("smalllogo");
		if(logoImage==null)logoImage=CTools.getImage("logo");
		if(loadingImage==null)loadingImage=CTools.getImage("loading");
		
		if(modelItemsImages==null)
		{
			modelItemsImages=new Image[this.modelNum];
			for(int i=0;i<this.modelItemsImages.length;i++)
			{
				// Under bVer the first mode button uses the image name with a trailing "2".
				modelItemsImages[i]=CTools.getImage("modelItem"+i+((i==0&&bVer)?"2":""));
			}
		}
		if(modelItems1Images==null)
		{
			modelItems1Images=new Image[this.modelNum];
			for(int i=0;i<this.modelItems1Images.length;i++)
			{
				modelItems1Images[i]=CTools.getImage("modelItem"+i+"1"+((i==0&&bVer)?"2":""));
			}
		}
		if(itemsbgImage==null)itemsbgImage=CTools.getImage("itembg");
		if(itemsImages==null)
		{
			itemsImages=new Image[this.itemNum];
			for(int i=0;i<this.itemsImages.length;i++)
			{
				// Under bVer, items from index 2 on take the next image number, so the 5 items use
				// item0, item1, item3, item4 and item5; this matches the action index mapping in
				// onTouchUp.
				itemsImages[i]=CTools.getImage("item"+(i+((bVer&&i>=2)?1:0)));
			}
		}
		if(items1Images==null)
		{
			items1Images=new Image[this.itemNum];
			for(int i=0;i<this.items1Images.length;i++)
			{
				items1Images[i]=CTools.getImage("item"+(i+((bVer&&i>=2)?1:0))+"1");
			}
		}
		if(opensoundImage==null)opensoundImage=CTools.getImage("opensound");
		if(opensound1Image==null)opensound1Image=CTools.getImage("opensound1");
		if(openeffectImage==null)openeffectImage=CTools.getImage("openeffect");
		if(openeffect1Image==null)openeffect1Image=CTools.getImage("openeffect1");
		// Four frames from three images: slot 3 reuses slot 1, giving the frame order 0,1,2,1;
		// releaseRes relies on this and disposes only slots 0–2.
		light=new Image[4];
		for(int i=0;i<3;i++)
		{
			light[i]=CTools.getImage("menulight"+i);
		}
		light[3]=light[1];
		lightFrame=new Frame(light,true,200);
		// Everything starts off-screen: the logo above the top, the mode row left of the screen
		// and the item bar 130 below the bottom; proc then animates each into place.
		logoPosY=-logoImage.getHeight();
		loadingPosY=Fstatic.SC_HEIGHT-50-loadingImage.getHeight();
		// Width of the mode row is the button widths plus a gap of 70 (bVer) or 25 between
		// neighbours, e.g. two 150-wide buttons give 150*2+70=370. proc phases 3 and 5 rebuild the
		// same total as 70 or 50 plus modelNum widths.
		int w=this.modelItemsImages[0].getWidth()*this.modelNum+(bVer?70:25)*(this.modelNum-1);
		modelPosX=-w;
		itemPosY=Fstatic.SC_HEIGHT+130;
		Fstatic.BG_SOUND_NAME="menu.mp3";
		// Music is restarted here only when sound is on and the menu is not paused; otherwise
		// onResume restarts it.
		if(Main.gameMIDlet.isSound&&!bPause){
			Main.gameMIDlet.soundMgr.stopSoundAll();
			Main.gameMIDlet.soundMgr.playSound(Fstatic.BG_SOUND_NAME, true);
        }
		jump=true;
		if(lightFrame!=null)lightFrame.setPosition(modelPosX+w/2, Fstatic.SC_HEIGHT/2-30);
		
		// The sound pool lives on Main.gameMIDlet and is created only if absent; releaseRes frees
		// it and nulls it, so the next init builds it again and reloads the click sound.
		if(Main.gameMIDlet.soundPool==null)
		{
			Main.gameMIDlet.soundPool=new MySoundPool(10);
			soundID=Main.gameMIDlet.soundPool.LoadSoundFromAssets("button_release.wav");
		}
	}

	@Override
	public void proc(long tickCnt) {
		// The order of checks matters: pause, the one-tick skip, a pending game start, overlays, a
		// pending item action, then the phase animation. Each early return also leaves the light
		// animation paused for that tick.
		if(bPause)return;
		if(jump){jump=false;return;}
		if(flag)
		{
			flag=false;
			Main.gameMIDlet.changeState(Fstatic.GAME_MAIN);
			return;
		}
		// An open ranking list takes over proc until it reports dead; it is then freed and the
		// menu resumes on the next tick.
		if(ranklist!=null)
		{
			if(ranklist.getDead())
			{
				ranklist.free();
				ranklist=null;
			}else
			{
				ranklist.proc(tickCnt);
			}
			return;
		}
		if(helpAbout!=null)
		{
			if(helpAbout.IsDead())
			{
				// The help screen's right-button choice decides what follows. 0 and 1 reopen help
				// with different flags. 3 marks the current mode's first play as done, saves it
				// and sets flag so the next proc starts the game. Any other value leaves no
				// overlay.
				int sel = helpAbout.getRightButtonSel();
				helpAbout.releaseRes();
				helpAbout=null;
				if(sel==0)
				{
					helpAbout= new HelpAbout(true, false,false,false);
				}
				else if(sel==1)
				{
					helpAbout= new HelpAbout(true, false, true,false);
				}else if(sel==3)
				{
					if(Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
						Main.gameMIDlet.firstSingleGame = 1;
					else
						Main.gameMIDlet.firstRalleraGame = 1;
					
					Main.gameMIDlet.SaveFirstData();

					flag=true;
				}
			}else
			{
				helpAbout.proc(tickCnt);
			}
			return;
		}
		// itemSelected uses the unshifted index space because onTouchUp adds 1 from slot 2 on
		// under bVer, so case 2 is never chosen while bVer is true.
		if(itemSelected!=-1)
		{
			switch(itemSelected)
			{
				case 0:
					// Toggling music starts or stops the background track at once; the
					// sound-effect setting is only checked when a click sound would play in
					// onTouchDown.
					Main.gameMIDlet.isSound=!Main.gameMIDlet.isSound;
					if(Main.gameMIDlet.isSound)
						Main.gameMIDlet.soundMgr.playSound(Fstatic.BG_SOUND_NAME, true);
					else
						Main.gameMIDlet.soundMgr.stopSoundAll();
					break;
				case 1:
					Main.gameMIDlet.isSoundEffect=!Main.gameMIDlet.isSoundEffect;
					break;
				case 2:
					// Posts a what=2 message carrying the text to Main.gameMIDlet.hand, which
					// decides how to show it.
					Message msg=Message.obtain();
					msg.what=2;
					msg.obj="Coming soon!";
					Main.gameMIDlet.hand.sendMessage(msg);
					break;
				case 3:
					ranklist=new RankingList(-1,false);
					break;
				case 4:
					helpAbout= new HelpAbout(true, false,false,false);
					break;
				case 5:
					helpAbout= new HelpAbout(false, false,false,false);
					break;
			}
			// Cleared so the action runs once; the phase animation is skipped on this tick.
			itemSelected=-1;
			return;
		}
		switch(menustate)
		{
			case 0:
				// The logo drops from -h to rest at SC_HEIGHT/2-h/2-50 over 500. For example, with
				// SC_HEIGHT 800 and h 200, time 250 gives 0.5*450-200=25 and the logo ends at 250.
				this.time+=tickCnt;
				if(time>=500)
				{
					this.menustate++;
					this.time=0;
					logoPosY=Fstatic.SC_HEIGHT/2-logoImage.getHeight()/2-50;
				}else
				{
					logoPosY=(int)(((float)time/500)*(Fstatic.SC_HEIGHT/2+logoImage.getHeight()/2-50)-logoImage.getHeight());
				}
			break;
			case 1:
				this.time+=tickCnt;
				// Holds the logo for 1300 before the exit animation.
				if(time>1000+300)
				{
					this.time=0;
					this.menustate++;
				}
			break;
			case 2:
				this.time+=tickCnt;
				if(time>=500)
				{
					this.menustate++;
					this.time=0;
					logoPosY=(-logoImage.getHeight());
					loadingPosY=Fstatic.SC_HEIGHT;
				}else
				{
					// Time-reversed copy of phase 0 for the logo, while the loading image moves
					// from its init position SC_HEIGHT-50-h down to SC_HEIGHT.
					logoPosY=(int)(((float)(500-time)/500)*(Fstatic.SC_HEIGHT/2+logoImage.getHeight()/2-50)-logoImage.getHeight());
					loadingPosY=(int)(Fstatic.SC_HEIGHT-(((float)(500-time)/(500)))*(loadingImage.getHeight()+50));
				}
			break;
			case 3:
				this.time+=tickCnt;
				// Same row width as in init: 70 or 50 plus modelNum widths of button 0.
				int w=(bVer?70:50);
				for(int i=0;i<modelNum;i++)
				{
					w+=modelItemsImages[0].getWidth();
				}
				if(time>=500)
				{
					// The push prompt is cleared, along with the game counter, only if showPush
					// returns true; a false result leaves needShowPush set for the next time phase
					// 3 completes.
					if(Main.gameMIDlet.needShowPush)
					{
						boolean b=Main.gameMIDlet.showPush();
						if(b){
							Main.gameMIDlet.needShowPush=false;
							Main.gameMIDlet.cleanGameTimes();
						}
					}
					this.menustate++;
					this.time=0;
					// Snap to exact final positions: the row centred horizontally and the bar's
					// bottom 5 above the screen's bottom edge.
					modelPosX=Fstatic.SC_WIDTH/2-w/2;
					itemPosY=Fstatic.SC_HEIGHT-5;
					
					if(lightFrame!=null)lightFrame.setPosition(modelPosX+w/2, Fstatic.SC_HEIGHT/2-30);
				}else
				{
					// The row's left edge goes from -w to SC_WIDTH/2-w/2. For example, with
					// SC_WIDTH 480 and w 370, time 250 gives 0.5*425-370, truncated to -157. The
					// bar's bottom rises from SC_HEIGHT+125 toward SC_HEIGHT-5.
					modelPosX=(int)((float)(time)/(500)*(Fstatic.SC_WIDTH/2+w/2)-w);
					itemPosY=(int)(Fstatic.SC_HEIGHT+125-((float)(time)/(500))*(130));
					if(lightFrame!=null)lightFrame.setPosition(modelPosX+w/2, Fstatic.SC_HEIGHT/2-30);
				}
				break;
			case 5:
				this.time+=tickCnt;
				w=(bVer?70:50);
				for(int i=0;i<modelNum;i++)
				{
					w+=modelItemsImages[0].getWidth();
				}
				if(time>=500)
				{
					// After the slide-out, the chosen mode is applied: a first-time player gets
					// that mode's help screen, otherwise flag starts the game on the next tick.
					// menustate is not advanced, so what follows depends on helpAbout or flag.
					switch(modelSelected)
					{
					case 0:
						Main.gameMIDlet.gamemodel = Fstatic.SINGLE_MODEL;
						if(Main.gameMIDlet.firstSingleGame==0)
							helpAbout= new HelpAbout(true, true,false,false);
						else
							flag=true;
						break;
					case 1:
						Main.gameMIDlet.gamemodel = Fstatic.RALLERA_MODEL;
						if(Main.gameMIDlet.firstRalleraGame==0)
							helpAbout= new HelpAbout(true, true,true,false);
						else
							flag=true;
						break;
					}
					this.time=0;
					modelPosX=Fstatic.SC_WIDTH;
					itemPosY=Fstatic.SC_HEIGHT+130;
					
					if(lightFrame!=null)lightFrame.setPosition(modelPosX+w/2, Fstatic.SC_HEIGHT/2-30);
				}else
				{
					// Reverse of phase 3: the left edge runs from centred to SC_WIDTH while the
					// bar sinks to 130 below the bottom.
					modelPosX=(int)(Fstatic.SC_WIDTH/2-w/2+(float)(time)/(500)*(Fstatic.SC_WIDTH/2+w/2));
					itemPosY=(int)(Fstatic.SC_HEIGHT+130-((float)(500-time)/(500))*(130));
					if(lightFrame!=null)lightFrame.setPosition(modelPosX+w/2, Fstatic.SC_HEIGHT/2-30);
				}
			break;
		}
		if(lightFrame!=null)lightFrame.updateframe(tickCnt);

	}

	@Override
	public void draw(Graphics g) {
		g.drawImage(bgImage, Fstatic.SC_WIDTH/2, Fstatic.SC_HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
		// The phase picks the layer (0–2 logo intro, 3–5 menu); overlays and the pause UI are
		// painted last so they sit on top.
		switch(menustate)
		{
			case 0:
			case 1:
			case 2:
				g.drawImage(logoImage, Fstatic.SC_WIDTH/2, logoPosY,  Graphics.HCENTER);
				g.drawImage(loadingImage,Fstatic.SC_WIDTH/2,loadingPosY,Graphics.HCENTER);
			break;
			case 3:
			case 4:
			case 5:
				g.drawImage(smalllogoImage,0,0);
				if(lightFrame!=null&&(!bVer))lightFrame.paint(g);
				for(int i=0;i<modelNum;i++)
				{
					// Button centre x is modelPosX + width/2 + (width+gap)*i, using button 0's
					// width for all buttons; the pressed button swaps to its highlight image.
					if(modelSel==i)
						g.drawImage(modelItems1Images[i],modelPosX+modelItemsImages[0].getWidth()/2+(modelItemsImages[0].getWidth()+(bVer?70:25))*i,Fstatic.SC_HEIGHT/2-30,Graphics.HCENTER | Graphics.VCENTER);
					else
						g.drawImage(modelItemsImages[i],modelPosX+modelItemsImages[0].getWidth()/2+(modelItemsImages[0].getWidth()+(bVer?70:25))*i,Fstatic.SC_HEIGHT/2-30,Graphics.HCENTER | Graphics.VCENTER);
				}
				g.drawImage(itemsbgImage,Fstatic.SC_WIDTH/2,itemPosY+5,Graphics.HCENTER | Graphics.BOTTOM);
				// Item centres are equal fractions of the screen width plus 10, with integer
				// division first. With SC_WIDTH 480 and 5 items, 480/6=80 gives centres 90, 170,
				// 250, 330 and 410, each bottom-aligned at itemPosY.
				for(int i=0;i<itemNum;i++)
				{
					if(itemSel==i)
					{
						// The sound and effect slots show the opensound and openeffect images when
						// their setting is off, in pressed or normal form.
						if(i==0&&(!Main.gameMIDlet.isSound))
							g.drawImage(opensound1Image,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
						else if(i==1&&(!Main.gameMIDlet.isSoundEffect))
							g.drawImage(openeffect1Image,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
						else
							g.drawImage(items1Images[i],(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
					}else
					{
						if(i==0&&(!Main.gameMIDlet.isSound))
							g.drawImage(opensoundImage,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
						else if(i==1&&(!Main.gameMIDlet.isSoundEffect))
							g.drawImage(openeffectImage,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
						else
							g.drawImage(itemsImages[i],(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10,itemPosY,Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				// Exit button at the top-right corner, drawn with its pressed image while
				// bexitdown is set.
				if(bVer)g.drawImage(bexitdown?exitImage2:exitImage, Fstatic.SC_WIDTH-exitImage.getWidth(), 0);
			break;
		}
		if(ranklist!=null)ranklist.draw(g);
		if(helpAbout!= null)helpAbout.draw(g);
        if(bPause&&pauseUI!=null)pauseUI.Draw(g);
	}

	@Override
	public void releaseRes()
	{
		if(pauseUI!=null){pauseUI.Free();pauseUI=null;}
		// Frees the shared pool, not just this menu's sound, so the next init recreates it.
		if(Main.gameMIDlet.soundPool!=null)
		{
			Main.gameMIDlet.soundPool.UnLoadSound(this.soundID);
			Main.gameMIDlet.soundPool.Free();
			Main.gameMIDlet.soundPool=null;
		}
		if(ranklist!=null)
		{
			ranklist.free();
			ranklist=null;
		}
		if(helpAbout!=null)
		{
			helpAbout.releaseRes();
			helpAbout=null;
		}
		if(exitImage!=null){exitImage.dispose();exitImage=null;}
		if(exitImage2!=null){exitImage2.dispose();exitImage2=null;}
		if(bgImage!=null){bgImage.dispose();bgImage=null;}
		if(smalllogoImage!=null){smalllogoImage.dispose();smalllogoImage=null;}
		if(logoImage!=null){logoImage.dispose();logoImage=null;}
		if(loadingImage!=null){loadingImage.dispose();loadingImage=null;}
		if(modelItemsImages!=null)
		{
			for(int i=0;i<this.modelItemsImages.length;i++)
			{
				modelItemsImages[i].dispose();
				modelItemsImages[i]=null;
			}
			modelItemsImages=null;
		}
		if(modelItems1Images!=null)
		{
			for(int i=0;i<this.modelItems1Images.length;i++)
			{
				modelItems1Images[i].dispose();
				modelItems1Images[i]=null;
			}
			modelItems1Images=null;
		}
		if(itemsImages!=null)
		{
			for(int i=0;i<this.itemsImages.length;i++)
			{
				itemsImages[i].dispose();
				itemsImages[i]=null;
			}
			itemsImages=null;
		}
		if(items1Images!=null)
		{
			for(int i=0;i<this.items1Images.length;i++)
			{
				items1Images[i].dispose();
				items1Images[i]=null;
			}
			items1Images=null;
		}
		if(itemsbgImage!=null){itemsbgImage.dispose();itemsbgImage=null;}
		if(opensoundImage!=null){opensoundImage.dispose();opensoundImage=null;}
		if(opensound1Image!=null){opensound1Image.dispose();opensound1Image=null;}
		if(openeffectImage!=null){openeffectImage.dispose();openeffectImage=null;}
		if(openeffect1Image!=null){openeffect1Image.dispose();openeffect1Image=null;}
		// Only slots 0–2 are disposed because slot 3 is the same image as slot 1.
		if(light!=null){for(int i=0;i<3;i++){light[i].dispose();light[i]=null;}light[3]=null;light=null;}
		if(lightFrame!=null){lightFrame.free();lightFrame=null;}
		
	}
	@Override
	public boolean onTouchDown(float x,float y)
	{
		// A touch is consumed while paused; the following onTouchUp resumes.
		if(this.bPause)return true;
		if(ranklist!=null)
		{
			ranklist.onTouchDown((int)x,(int)y);
			return true;
		}
		if(helpAbout!= null)
		{
			helpAbout.onTouchDown(x,y);
			return true;
		}
		// Only phase 4 reacts; phases 0–3 break to false, and phase 5, which has no case, also
		// returns false.
		switch(menustate)
		{
			case 0:
			case 1:
			case 2:
			case 3:break;
			case 4:
				if(bVer&&CTools.pointerInRectPressed((int)x,(int)y, Fstatic.SC_WIDTH-exitImage.getWidth(), 0, exitImage.getWidth(), exitImage.getHeight())){
					bexitdown=true;
					return true;
				}
				for(int i=0;i<itemNum;i++)
				{
					// Hit box is the item image's width centred on its draw x, from its top down
					// to 5 below itemPosY.
					if(CTools.pointerInRectPressed((int)x,(int)y,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10-itemsImages[i].getWidth()/2,itemPosY-itemsImages[i].getHeight(),itemsImages[i].getWidth(),itemsImages[i].getHeight()+5))
					{
						itemSel=i;
						// The click plays only when effects are on and the pool exists.
						if(Main.gameMIDlet.isSoundEffect&&Main.gameMIDlet.soundPool!=null)
							Main.gameMIDlet.soundPool.PlaySound(this.soundID,0);
						return true;
					}
				}
				for(int i=0;i<modelNum;i++)
				{
					// Left edge of the hit box is the draw centre minus half a button width.
					if(CTools.pointerInRectPressed((int)x,(int)y,modelPosX+(modelItemsImages[0].getWidth()+(bVer?70:25))*i,Fstatic.SC_HEIGHT/2-30-modelItemsImages[0].getHeight()/2,modelItemsImages[0].getWidth(),modelItemsImages[0].getHeight()))
					{
						modelSel=i;
						if(Main.gameMIDlet.isSoundEffect&&Main.gameMIDlet.soundPool!=null)
							Main.gameMIDlet.soundPool.PlaySound(this.soundID,0);
						return true;
					}
				}
			// Phase 4 consumes every touch, hit or not.
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchMove(float x,float y)
	{
		if(this.bPause)return true;
		if(ranklist!=null)
		{
			ranklist.onTouchMove((int)x,(int)y);
			return true;
		}
		if(helpAbout!= null)
		{
			helpAbout.onTouchMove(x,y);
			return true;
		}
		switch(menustate)
		{
			case 0:
			case 1:
			case 2:
			case 3:break;
			case 4:
				if(bVer&&CTools.pointerInRectPressed((int)x,(int)y, Fstatic.SC_WIDTH-exitImage.getWidth(), 0, exitImage.getWidth(), exitImage.getHeight())){
					bexitdown=true;
					return true;
				}
				for(int i=0;i<itemNum;i++)
				{
					if(CTools.pointerInRectPressed((int)x,(int)y,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10-itemsImages[i].getWidth()/2,itemPosY-itemsImages[i].getHeight(),itemsImages[i].getWidth(),itemsImages[i].getHeight()+5))
					{
						itemSel=i;
						// Moving onto an item clears the mode highlight and vice versa, so at most
						// one of the two is lit.
						modelSel=-1;
						return true;
					}
				}
				for(int i=0;i<modelNum;i++)
				{
					if(CTools.pointerInRectPressed((int)x,(int)y,modelPosX+(modelItemsImages[0].getWidth()+(bVer?70:25))*i,Fstatic.SC_HEIGHT/2-30-modelItemsImages[0].getHeight()/2,modelItemsImages[0].getWidth(),modelItemsImages[0].getHeight()))
					{
						modelSel=i;
						itemSel=-1;
						return true;
					}
				}
				// Outside every target, all highlights and the exit press are cleared.
				modelSel=-1;itemSel=-1;bexitdown=false;
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchUp(float x,float y)
	{
		// A tap anywhere while paused resumes.
		if(this.bPause){onResume();return true;}
		if(ranklist!=null)
		{
			ranklist.onTouchUp((int)x,(int)y);
			return true;
		}
		if(helpAbout!= null)
		{
			helpAbout.onTouchUp(x,y);
			return true;
		}
		switch(menustate)
		{
			case 0:
			case 1:
			case 2:
			case 3:break;
			case 4:
				// Highlights are dropped on release before the hit tests, so the release point
				// alone picks the action.
				modelSel=itemSel=-1;bexitdown=false;
				if(bVer&&CTools.pointerInRectPressed((int)x,(int)y, Fstatic.SC_WIDTH-exitImage.getWidth(), 0, exitImage.getWidth(), exitImage.getHeight())){
					onLeave();
					return true;
				}
				for(int i=0;i<itemNum;i++)
				{
					if(CTools.pointerInRectPressed((int)x,(int)y,(Fstatic.SC_WIDTH/(itemNum+1)*(i+1))+10-itemsImages[i].getWidth()/2,itemPosY-itemsImages[i].getHeight(),itemsImages[i].getWidth(),itemsImages[i].getHeight()+5))
					{

						// Maps the visible slot to the unshifted action index used by proc; under
						// bVer, slot 2 becomes 3 (the ranking list).
						if(bVer&&i>=2)
							itemSelected=i+1;
						else
							itemSelected=i;
						return true;
					}
				}
				for(int i=0;i<modelNum;i++)
				{
					if(CTools.pointerInRectPressed((int)x,(int)y,(modelPosX+(modelItemsImages[0].getWidth()+(bVer?70:25))*i),Fstatic.SC_HEIGHT/2-30-modelItemsImages[0].getHeight()/2,modelItemsImages[0].getWidth(),modelItemsImages[0].getHeight()))
					{
						// Button 2 exists only when bVer is false and posts the what=2 text.
						// Button 1 proceeds only if checkWifi passes, otherwise a what=8 message
						// is posted. A proceeding button stores modelSelected and moves menustate
						// from 4 to 5 to start the slide-out.
						if(i==2)
						{
							Message msg=Message.obtain();
							msg.what=2;
							msg.obj="Coming soon!";
							Main.gameMIDlet.hand.sendMessage(msg);
						}else if(i==1)
						{
                            boolean b=Main.gameMIDlet.checkWifi();
                            if(!b)
                            {
                                Message msg=Message.obtain();
                                msg.what=8;
                                Main.gameMIDlet.hand.sendMessage(msg);
                            }else
                            {
                                modelSelected=i;
                                menustate++;
                            }
						}else
                        {
                            modelSelected=i;
                            menustate++;
                        }
						return true;
					}
				}
			// A release that misses every target breaks out and returns false.
			break;
		}
		return false;
	}
	@Override
	public boolean keyPressed(int keyCode)
	{
		// Open overlays receive keys before the menu.
		if(ranklist!=null)
		{
			return ranklist.keyPress();
		}
		if(helpAbout!= null)
		{
			return helpAbout.keyPressed(keyCode);
		}
		
		// Back is consumed in every menu phase but opens the quit dialog only in phase 4.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(this.menustate==4)
			{
				onLeave();
			}
			return true;
		}
		
		return false;
	}
	@Override
	public boolean keyRelease(int keyCode)
	{
		return false;
	}
	
	/**
	 * Shows a Yes/No confirmation built on Main.gameMIDlet. Yes dismisses it, sets the inherited
	 * bExit and calls Main.gameMIDlet.exit; No only dismisses it.
	 */
	public void onLeave()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.gameMIDlet);
        builder.setMessage("Are you sure to quit?");
        builder.setTitle("Notice");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				bExit=true;
				Main.gameMIDlet.exit();
			}
		});
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.create().show();
	}
	@Override
    public void onPause()
    {
        // Only sets the flag that proc, input and draw check; the music is not stopped here.
        this.bPause=true;
    }

    @Override
    public void onResume() {
        // Clearing bPause lets proc run again; music restarts only if enabled.
        this.bPause=false;
        if(Main.gameMIDlet.isSound){
            Main.gameMIDlet.soundMgr.playSound(Fstatic.BG_SOUND_NAME, true);
        }
    }
}
