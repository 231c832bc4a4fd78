/*
 * Builds the pre-game room screen as a Container of ImageButtons, then each frame updates the
 * host's start control and draws every listed user from the keepalive logic. proc swaps the "wait"
 * and "startgame" buttons as the player count crosses min or someone is in a game. draw builds a
 * seat-to-slot mapping once from the local user's position, draws the local user at a fixed panel
 * and draws the others into slots. Quitting through the menu button or the back key asks for
 * confirmation, then calls leave, which closes the session as host or leaves it as client.
 */
package com.milerix.android.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.GameMain;
import com.android.Bejeweled.Main;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveUserInfo;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;

public class ReadyView extends Container {
	/**
	 * Each coordinate table has two rows, one per display slot: slot 0 is the upper panel and slot
	 * 1 is the lower one.
	 */
	int playerback_xy[][]={{48,126},{48,362}};
	int playername_xy[][]={{140,166},{140,402}};
	int playerwin_xy[][]={{126,187},{126,423}};
	int playerfailure_xy[][]={{198,187},{198,423}};
	int playerhead_xy[][]={{100,38},{100,275}};
	/**
	 * Nine avatars, loaded as ready_01 to ready_09 and indexed by a user's avatarNo.
	 */
	Image player_head[]=new Image[9];
	Image player_back;
	Frame imagenumber;
	/**
	 * min is the player count at which the host may start; max is not read in this class.
	 */
	public final static int min=2;
	public final static int max=3;
	/**
	 * Static, so the latest constructed view decides whether leave closes or only leaves the
	 * session.
	 */
	static boolean isServer=false;
	/**
	 * Indexed by seat position; holds the display slot for that seat.
	 */
	int player_sort[]=new int[3];
	/**
	 * Caches the name last drawn per slot, so a slot's text image is rebuilt only when its name
	 * changes.
	 */
	String playername[]=new String[3];
	Image playernameImages[]=new Image[3];
	Image mynameImage;
	Image ingame;
	public ReadyView(boolean server) {
		isServer=server;
		imagenumber=new Frame(Image.createImage("ready_nameamount.tex"), 12, 18);
		ImageButton im=new ImageButton("background.tex");
		addContent(im);
		im=new ImageButton("game_pleayer.tex");
		im.setPosition(10, 6);
		addContent(im);
		im=new ImageButton("game_pleayer.tex");
		im.setPosition(10, 242);
		addContent(im);
		im=new ImageButton("zhunbei_roomname.tex");
		im.setPosition(417, 10);
		addContent(im);
		ImageButton roomnameback=im;
		if(server){
			im=new ImageButton(TextImage.CreateTextImage(GameView.roomName, 28, 255, 255, 255, Fstatic.typeFace));
			// Centers the text over the room-name backing: with the backing at x 417 and 200 wide
			// and the text 80 wide, x is 417+100-40=477.
			im.setPosition(roomnameback.x+roomnameback.width/2-im.width/2, 13);
			addContent(im);
		}else{
			im=new ImageButton(TextImage.CreateTextImage(GameView.focusroom.roomName, 28, 255, 255, 255, Fstatic.typeFace));
			im.setPosition(roomnameback.x+roomnameback.width/2-im.width/2, 13);
			addContent(im);
		}
		
		im=new ImageButton("room_touxiang.tex");
		im.setPosition(415, 67);
		addContent(im);
		im=new ImageButton("pic_"+(GameView.headid+1)+".tex");
		im.setPosition(433, 84);
		addContent(im);
		// Only the host adds the buttons named "wait" and "startgame", which proc looks up by
		// name.
		if(server){
			im=new ImageButton("ready_whit2.tex");
			// Centers the wait image on the point (540, 438).
			im.setPosition(540-im.width/2, 438-im.height/2);
			im.setName("wait");
			addContent(im);
			im=new ImageButton("ready_go1.tex");
			im.setVisible(false);
			im.setSelectImage("ready_go2.tex");
			im.setPosition(464, 411);
			im.setName("startgame");
			addContent(im);
			im.addOnTouchUPListener(new OnTouchUPListener() {
				@Override
				public void doTouchThreadAction() {
						
				}
				@Override
				public void doAction() {
					// User ids are set on the game before the keepalive logic starts the game.
					GameMain.gm.SetAllUserId();
					getLogic().startGame();
				}
			});
		}else{
			im=new ImageButton("ready_whit2.tex");
			im.setPosition(540-im.width/2, 438-im.height/2);
			addContent(im);
		}
		im=new ImageButton("ready_caidan1.tex");
		im.setSelectImage("ready_caidan2.tex");
		// Aligns the menu button's bottom edge with y 480.
		im.setPosition(0, 480-im.height);
		im.addOnTouchUPListener(new OnTouchUPListener() {
			
			@Override
			public void doTouchThreadAction() {
				// Yes calls leave; No passes a null listener, so the dialog only closes.
				AlertDialog.Builder b=new AlertDialog.Builder(Main.gameMIDlet);
				b.setMessage("Are you sure to quit?");
				b.setTitle("Notice");
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						leave();
						
					}
				});
				b.setNegativeButton("No", null);
				b.create().show();
			}
			
			@Override
			public void doAction() {
				
			}
		});
		addContent(im);
		mynameImage=TextImage.CreateTextImage(GameView.userName, 20,-1, Fstatic.typeFace);
		player_back=Image.createImage("ready_name.tex");
		for(int a=0;a<player_head.length;a++)
			player_head[a]=Image.createImage("ready_0"+(a+1)+".tex");
		ingame=Image.createImage("ready_ingame.tex");
	}
	/**
	 * sort records that player_sort has been built; canstar records that the start button is
	 * currently shown instead of the wait image.
	 */
	boolean sort,canstar;
	@Override
	public void proc() {
		super.proc();
		ImageButton im=getContent("startgame");
		ImageButton w=getContent("wait");
		// The swap happens only on a change of state: with canstar false, the count reaching 2
		// while nobody is in a game shows start; with canstar true, dropping below 2 or anyone
		// entering a game shows wait again.
		if(im!=null&&getLogic().getUserInfos()!=null&&getLogic().getUserInfos().size()>0){
			if(canstar){
				if(getLogic().getUserInfos().size()<min||getingame()){
					w.setVisible(true);
					im.setVisible(false);
					canstar=false;
					}
			}else{
				if(getLogic().getUserInfos().size()>=min){
					if(!getingame()){
					w.setVisible(false);
					im.setVisible(true);
					canstar=true;
					}
				}
			}
		}
	}
	/**
	 * Includes the local user, so the host's own in-game flag also hides the start button.
	 */
	public boolean getingame(){
		for(KeepaliveUserInfo ki:getLogic().getUserInfos()){
			if(ki!=null&&ki.isInGame)return true;
		}
		return false;
	}
	/**
	 * Swaps the background, which disposes the previous one, and the enabled flag; with no
	 * "startgame" button, im is null.
	 */
	public void setCanStart(boolean c){
		ImageButton im=getContent("startgame");
		if(c){
			im.setBackGraoud("ready_go1.tex");
			im.setEnlable(true);
		}else{
			im.setBackGraoud("ready_go3.tex");
			im.setEnlable(false);
		}
	}
	@Override
	public void draw(Graphics g) {
		super.draw(g);
		if(getLogic().getUserInfos()==null)return;
		if(!sort){
			// map each seat position to a display slot, counted from the local player's seat
			for(int a=0;a<player_sort.length;a++){
				KeepaliveUserInfo my=getMy();
				// If the local user is not listed yet, draw returns and the mapping is retried on
				// the next frame.
				if(my==null)return;
				// With my.position 0: a=0 gives f=1, so seat 1 maps to slot 0; a=1 gives seat 2
				// slot 1; a=2 wraps 3 to 0, so the own seat gets slot 2. The single wrap keeps f
				// in range only for positions 0 to 2.
				int f=my.position+1+a;
				if(f>=3)f-=3;
				player_sort[f]=a;
			}
			sort=true;
		}
		for(KeepaliveUserInfo ki:getLogic().getUserInfos()){
			if(ki==null)continue;
			// The local user is drawn at a fixed panel, and the win and lose counts are drawn
			// whether or not the name image exists.
			if(ki.id==getLogic().getMyUserId()){
				g.drawImage(player_back, 445, 308);
				if(mynameImage!=null)
					g.drawImage(mynameImage,538- mynameImage.getWidth()/2, 348-mynameImage.getHeight()/2);
					drawImageNumber(g, ki.won+"", 524, 368, true);
					drawImageNumber(g, ki.lose+"", 596, 368, true);
				continue;
			}
			// Skips users whose avatar, seat or slot would index past an array; slot 2 always
			// fails the two-row coordinate check.
			if(ki.avatarNo>=player_head.length||ki.position>=player_sort.length||player_sort[ki.position]>=playerhead_xy.length)continue;
	g.drawImage(player_head[ki.avatarNo], playerhead_xy[player_sort[ki.position]][0], playerhead_xy[player_sort[ki.position]][1]);
	if(ki.isInGame)
		g.drawImage(ingame, playerhead_xy[player_sort[ki.position]][0]+(this.player_head[ki.avatarNo].getWidth()-ingame.getWidth())/2, playerhead_xy[player_sort[ki.position]][1]+player_head[ki.avatarNo].getHeight()/2-ingame.getHeight()/2);
			g.drawImage(player_back, playerback_xy[player_sort[ki.position]][0], playerback_xy[player_sort[ki.position]][1]);
	    // Compares references, so an equal name held in a different String object still causes a
	    // rebuild.
	    if(playername[player_sort[ki.position]]!=ki.name){
	    	playername[player_sort[ki.position]]=ki.name;
	    	if(playernameImages[player_sort[ki.position]]!=null){
	    		playernameImages[player_sort[ki.position]].dispose();
	    		playernameImages[player_sort[ki.position]]=null;
	    	}
	    	playernameImages[player_sort[ki.position]]=TextImage.CreateTextImage(ki.name, 20,-1, Fstatic.typeFace);
	    }
	    if(playernameImages[player_sort[ki.position]]!=null)
	    g.drawImage(playernameImages[player_sort[ki.position]],playername_xy[player_sort[ki.position]][0]-playernameImages[player_sort[ki.position]].getWidth()/2, playername_xy[player_sort[ki.position]][1]-playernameImages[player_sort[ki.position]].getHeight()/2);
	    drawImageNumber(g, ki.won+"", playerwin_xy[player_sort[ki.position]][0], playerwin_xy[player_sort[ki.position]][1], true);
	    drawImageNumber(g, ki.lose+"", playerfailure_xy[player_sort[ki.position]][0], playerfailure_xy[player_sort[ki.position]][1], true);
		}
	}
	public KeepaliveUserInfo getMy(){
		for(KeepaliveUserInfo ki:getLogic().getUserInfos()){
			if(ki!=null&&ki.id==getLogic().getMyUserId())
				return ki;
		}
		return null;
	}
	public KeepaliveLogic getLogic() {
		return ((RalleRaApplication)Main.gameMIDlet.getApplication()).getKeepalive();
	}
	/**
	 * Each character is parsed as a digit, used as the frame index, and drawn one frame width
	 * apart; vcenter shifts the start left by half the total width, so "12" with frame width W
	 * starts at x-W. A non-digit such as a minus sign makes Integer.parseInt throw.
	 */
	public void drawImageNumber(Graphics g, String number, int x,
			int y, boolean vcenter) {
		if (vcenter) {
			x -= imagenumber.Width * number.length() / 2;
		}
		for (int a = 0; a < number.length(); a++) {
			imagenumber.setFrame(Integer.parseInt(number.charAt(a) + ""));
			imagenumber.setPosition(imagenumber.Width * a + x, y);
			imagenumber.paint(g);
		}
	}
	public void leave(){
		// Sets the shared GameView.leave flag before telling the keepalive logic, the host closing
		// the session with code 413 and a client leaving it.
		GameView.leave=true;
		if(isServer){
			getLogic().close((short)413, getLogic().getServerName());
		}else
			getLogic().leave(getLogic().getServerName());
	}
	
	/**
	 * Removes the buttons through delAllContent, then disposes the images this view loaded itself
	 * and clears the name cache.
	 */
	public void free() {
		delAllContent();
		player_back.dispose();
		player_back=null;
		ingame.dispose();
		ingame=null;
		imagenumber.free();
		if(mynameImage!=null){
			mynameImage.dispose();
			mynameImage=null;
		}
		if(playernameImages!=null){
			for(int i=0;i<playernameImages.length;i++){
				if(playernameImages[i]!=null){
					playernameImages[i].dispose();
					playernameImages[i]=null;
				}
			}
			playernameImages=null;
		}
		for(int a=0;a<player_head.length;a++){
			player_head[a].dispose();
			player_head[a]=null;
		}
	}
	@Override
	public boolean keyPressed(int keyCode){
		// The back key shows the same confirmation dialog as the menu button and is consumed;
		// other keys go to Container.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder b=new AlertDialog.Builder(Main.gameMIDlet);
			b.setMessage("Are you sure to quit?");
			b.setTitle("Notice");
			b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					leave();
					
				}
			});
			b.setNegativeButton("No", null);
			b.create().show();
			return true;
		}
		return super.keyPressed(keyCode);
	}
}
