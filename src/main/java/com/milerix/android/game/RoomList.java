/*
 * Builds a room-list screen from image buttons. Each entry of GameView.room gets a tile, a name
 * label and, when the room has a password, a lock icon. On top of these it draws the room count
 * and the profile images. init creates the fixed controls and calls showRoom. addRoom and delRoom
 * keep the content in step with GameView.room through names built from "Room", "RoomName" or
 * "lock" plus the room name. Once more than three rooms exist, a scroll bar is added: onTouchMove
 * drags it, and proc recomputes tile positions and visibility from its y every frame. While a
 * HelpAbout is open, proc, touch and back-key handling go to it, and draw paints it over the list.
 */
package com.milerix.android.game;

import android.os.Message;
import android.view.KeyEvent;

import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.HelpAbout;
import com.android.Bejeweled.Main;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;

public class RoomList extends Container{
	
	/**
	 * Written and read only in proc, each frame, from the scroll bar position.
	 */
	int scroll_temp;
	
	/**
	 * Vertical step between room tiles: the tile image height plus 10. It is set by addRoom, so it
	 * stays 0 until a room is added.
	 */
	int scroll_height;
	/**
	 * Travel range for the bar's y, set in addScrollBar. The top is just below the up arrow; the
	 * bottom is the down arrow's y minus the bar height.
	 */
	int scroll_miny;
	int scroll_maxy;
	/**
	 * Room count minus 2, used by proc as the number of scroll steps; for example, 5 rooms give 3
	 * steps.
	 */
	int scroll_maxparam;
	
	Image text;
	/**
	 * Digit frames chosen by drawImageNumber to draw the room count; text is the image drawn after
	 * the digits.
	 */
	Frame number;
	/**
	 * Non-null while the help overlay is open; proc clears it once the overlay reports IsDead.
	 */
	HelpAbout helpAbout;
	
	public RoomList() {
		init();
	}

	@SuppressWarnings("static-access")
	public void init() {
		
		
		ImageButton shengfu = new ImageButton("room_shengfu.tex");
		shengfu.setPosition(10, 360);
		
		ImageButton ib = new ImageButton("room_touxiang.tex");
		ib.setPosition(54, 54);
		ib.setName("touxiang");

		// headid is zero-based here, so headid 0 loads "pic_1.tex".
		ImageButton head = new ImageButton("pic_"+(GameView.headid+1)+".tex");
		head.setPosition(72, 71);
		
		ImageButton namePlate = new ImageButton("room_mame.tex");
		namePlate.setPosition(80, 235);
		
		ImageButton changeName = new ImageButton("room_name.tex");
		changeName.setSelectImage("room_name2.tex");
		changeName.setPosition(15, 300);
		changeName.setName("changename");
		// Opening the name dialog happens in the touch-thread callback; doAction is left empty.
		changeName.addOnTouchUPListener(new OnTouchUPListener() {
			
			@Override
			public void doTouchThreadAction() {
				Main.gameMIDlet.showPlayerNameDialog();
			}
			
			@Override
			public void doAction() {
				
			}
		});
		
		
		ImageButton changeHead = new ImageButton("room_xiuhaitouxiang.tex");
		changeHead.setPosition(175, 300);
		changeHead.setName("changehead");
		changeHead.setSelectImage("room_xiuhaitouxianganxia.tex");
		changeHead.addOnTouchUPListener(new OnTouchUPListener() {
			
			@Override
			public void doTouchThreadAction() {
				
			}
			
			@Override
			public void doAction() {
				
				// Frees GameView.rl and nulls it before the state switches to STATE_CHANGEHEAD.
				GameView.rl.free();
				GameView.rl = null;
				GameView.ch = new ChangeHead();
				GameView.gamestate = GameView.STATE_CHANGEHEAD;
				
			}
		});
		
		ImageButton back = new ImageButton("room_back.tex");
		back.setPosition(10, 410);
		back.setName("back");
		back.setSelectImage("room_back2.tex");
		back.addOnTouchUPListener(new OnTouchUPListener() {
			public void doAction() {
				
			}

			// Teardown order: stop discovery, clear the keepalive, notify the main handler, end
			// ehand's looper and drop it, then change state. keyPressed repeats the same steps for
			// the back key.
			public void doTouchThreadAction() {
				
				getLogic().stopFind(GameView.prefix);
				((RalleRaApplication)Main.gameMIDlet.getApplication())
				.clearKeepalive();
				
				Message msg2 = Message.obtain();
				msg2.what = 1;
				Main.gameMIDlet.hand.sendMessage(msg2);
				
				GameView.ehand.getLooper().quit();
				GameView.ehand = null;
				
				Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
				
				
			};
		});
		
		ImageButton background = new ImageButton("background.tex");
		background.setName("background");
		
		ImageButton muban = new ImageButton("room_muban.tex");
		muban.setPosition(334, 16);
		muban.setName("muban");
		
		ImageButton banner = new ImageButton("room_wifiname.tex");
		banner.setPosition(460, 27);
		
		ImageButton createRoom = new ImageButton("room_chuangjian.tex");
		createRoom.setSelectImage("room_chuangjiananxia.tex");
		createRoom.setPosition(385, 60);
		createRoom.setName("createRoom");
		createRoom.addOnTouchUPListener(new OnTouchUPListener() {
			
			public void doTouchThreadAction() {
				
			}
			
			public void doAction() {
				// Disposes this screen's content and images before the state switches to
				// STATE_CREATEROOM.
				free();
				GameView.rl = null;
				GameView.cr = new CreateRoom();
				GameView.gamestate = GameView.STATE_CREATEROOM;
				
				
			}
		});

		addContent(background);

		addContent(back);
		addContent(shengfu);
		addContent(ib);
		addContent(head);
		addContent(namePlate);
		addContent(changeName);
		addContent(changeHead);
		addContent(muban);
		addContent(banner);

		// The banner variable is reused for a second image named "textback", which draw uses to
		// place the room count. It is centred horizontally on muban with its bottom 13 pixels
		// above muban's bottom; a muban 300 wide and an image 200 wide give x = muban.x + 50.
		banner = new ImageButton("room_gongyou1.tex");
		banner.setName("textback");
		banner.setPosition(muban.x + (muban.width - banner.width) / 2, muban.y + muban.height - 13 - banner.height);
		addContent(banner);
		
		addContent(createRoom);
		
		
		// Adds the room tiles, and the scroll bar when needed, before the help button is created.
		showRoom();
		
		ImageButton help = new ImageButton("help.tex");
		help.setPosition(10, 7);
		help.setSelectImage("help2.tex");
		help.addOnTouchUPListener(new OnTouchUPListener() {
			
			@Override
			public void doTouchThreadAction() {
			}
			
			@Override
			public void doAction() {
				// Once set, this overlay takes all input until proc finds it dead.
				helpAbout = new HelpAbout(true, true, true, true);
				
			}
		});
		
		addContent(help);
		
		text = Image.createImage("room_gongyou.tex");
		number = new Frame(Image.createImage("room_123.tex"), 16, 17);
		
	}

	/**
	 * Deletes all content and releases text and number.
	 */
	public void free() {
		delAllContent();
		text.dispose();
		text = null;
		number.free();
	}

	public void showRoom() {
		
		// addScrollBar does nothing when an "up" button already exists or when three rooms or
		// fewer are listed.
		for(int a=0;a<GameView.room.size();a++) {
			addRoom(a);
		}
		
		addScrollBar();
	}
	
	/**
	 * Only the first room with a matching name is removed; the loop breaks because removal shifts
	 * later indices. The lock delete covers rooms without a password too.
	 */
	public void delRoom(final String name) {
		for(int a=0;a<GameView.room.size();a++) {
			final Room r = GameView.room.elementAt(a);
			if(r.roomName.equals(name)) {
				
				delContent("Room" + name);
				
				delContent("RoomName" + name);
				
				delContent("lock" + name);
				
				GameView.room.removeElementAt(a);
				
				// The bar exists only while more than three rooms are listed, and its steps follow
				// the room count.
				if(GameView.room.size() <= 3) {
					delScrollBar();
				} else {
					// For example, going from 5 rooms to 4 leaves 2 steps.
					scroll_maxparam = GameView.room.size() - 2;
				}
				break;
			}
		}
	}
	
	public void addScrollBar() {
		// The "up" button marks an existing bar, so a second set is never added.
		ImageButton ib = getContent("up");
		if(GameView.room.size()>3&&ib==null) {
			ImageButton up = new ImageButton("room_shangxia.tex");
			up.setEnlable(false);
			up.setPosition(725, 150);
			up.setName("up");
			ImageButton down = new ImageButton("room_shangxiaanxia.tex");
			down.setEnlable(false);
			down.setPosition(725, 405);
			down.setName("down");
			ImageButton scrollRect = new ImageButton("room_xuxian.tex");
			scrollRect.setEnlable(false);
			scrollRect.setPosition(733, 160);
			scrollRect.setName("xuxian");
			ImageButton scrollBar = new ImageButton("room_huadongniu.tex");
			// Centres the bar on the dashed track at x 733, with its top just below the up arrow.
			scrollBar.setPosition(733 - (scrollBar.width - scrollRect.width) / 2, up.y + up.height);
			scrollBar.setSelectImage("room_huadongniu2.tex");
			scrollBar.setName("scrollbar");
			
			scroll_miny = scrollBar.y;
			scroll_maxy = down.y - scrollBar.height;
			scroll_maxparam = GameView.room.size() - 2;
			
			addContent(scrollRect);
			addContent(up);
			addContent(down);
			addContent(scrollBar);
		}
	}
	
	/**
	 * Tile a sits at (height + 10) * (a + 1) + 60; a tile 90 high puts room 0 at y 160 and room 1
	 * at y 260. Only indexes 0 to 2 start visible, until proc repositions them.
	 */
	public void addRoom(int a) {
		final Room r = GameView.room.elementAt(a);
		ImageButton room1 = new ImageButton("room_fangjian.tex");
		room1.setSelectImage("room_fangjiananxia.tex");
		room1.setPosition(385, (room1.height + 10) * (a + 1) + 60);
		room1.setName("Room" + r.roomName);
		if(a > 2)
			room1.setVisible(false);
		room1.addOnTouchUPListener(new OnTouchUPListener() {
			
			public void doTouchThreadAction() {
				// The tapped room is recorded before joining; afterwards, message 0 goes to the
				// main handler.
				GameView.focusroom = r;
				getLogic().join(r.serverName, (short)413,GameView.headid, GameView.userName);
				
				Message msg = Message.obtain();
				msg.what =0;
				Main.gameMIDlet.hand.sendMessage(msg);
				
			}
			
			public void doAction() {
				
			}
		});
		addContent(room1);
		scroll_height = room1.height + 10;
		
		ImageButton room1name = new ImageButton(TextImage.CreateTextImage("" + r.roomName, 25, 44, 90, 26, Fstatic.typeFace));
		// Centres the label 205 pixels right of and 50 pixels below the tile's corner.
		room1name.setPosition(room1.x + 205 - room1name.width / 2, room1.y + 50 - room1name.height / 2);
		room1name.setEnlable(false);
		room1name.setName("RoomName" + r.roomName);
		if(a > 2)
			room1name.setVisible(false);
		addContent(room1name);
		
		if(r.havepassworld) {
			ImageButton lock = new ImageButton("room_suo.tex");
			lock.setEnlable(false);
			// Places the lock 10 pixels in from the tile's right edge and 38 pixels down.
			lock.setPosition(room1.x + room1.width - 10 - lock.width, room1.y + 38);
			lock.setName("lock" + r.roomName);
			if(a > 2)
				lock.setVisible(false);
			addContent(lock);
		}
		
		// Removing and re-adding rebuilds the bar for the new count and returns its slider to the
		// top.
		delScrollBar();
		addScrollBar();
		
		
	}
	
	public void delScrollBar() {
		delContent("xuxian");
		delContent("up");
		delContent("down");
		delContent("scrollbar");
	}
	
	public void proc(long time) {
		if(helpAbout == null) {
			super.proc();
			ImageButton bar = getContent("scrollbar");
			if(bar != null) {
				
				// index of the first visible room, derived from the scroll bar position
				scroll_temp = (bar.y - scroll_miny) / ((scroll_maxy - scroll_miny) / scroll_maxparam);
				if(scroll_temp == scroll_maxparam)
					scroll_temp = scroll_maxparam - 1;
				for(int a = 0;a < GameView.room.size();a++) {
					Room r = GameView.room.elementAt(a);
					ImageButton ib = getContent("Room" + r.roomName);
					ImageButton ibname = getContent("RoomName" + r.roomName);
					ImageButton lock = getContent("lock" + r.roomName);
					// If a room has no tile yet, this frame stops here and later rooms are not
					// moved.
					if(ib == null)
						return;
					ib.setPosition(385, scroll_height * (a + 1 - scroll_temp) + 60);
					ibname.setPosition(ib.x + 205 - ibname.width / 2, ib.y + 50 - ibname.height / 2);
					if(lock != null)
						lock.setPosition(ib.x + ib.width - 10 - lock.width, ib.y + 38);
					
					// Only the three rooms starting at scroll_temp are shown.
					if(a - scroll_temp < 3 && a - scroll_temp >= 0) {
						ib.setVisible(true);
						ibname.setVisible(true);
						if(lock != null)
							lock.setVisible(true);
					} else {
						ib.setVisible(false);
						ibname.setVisible(false);
						if(lock != null)
							lock.setVisible(false);
					}
					
				}
			} else {
				// With no bar, every tile is placed at its unscrolled position and shown.
				for(int a = 0;a < GameView.room.size();a++) {
					Room r = GameView.room.elementAt(a);
					ImageButton ib = getContent("Room" + r.roomName);
					ImageButton ibname = getContent("RoomName" + r.roomName);
					ImageButton lock = getContent("lock" + r.roomName);
					if(ib == null)
						return;
					ib.setPosition(385, scroll_height * (a + 1) + 60);
					ibname.setPosition(ib.x + 205 - ibname.width / 2, ib.y + 50 - ibname.height / 2);
					if(lock != null)
						lock.setPosition(ib.x + ib.width - 10 - lock.width, ib.y + 38);
					
					ib.setVisible(true);
					ibname.setVisible(true);
					if(lock != null)
						lock.setVisible(true);
					
				}
			}
		} else {
			// The list does not update while help is open; the overlay's resources are released
			// once it is dead.
			if(helpAbout.IsDead()) {
				helpAbout.releaseRes();
				helpAbout = null;
			} else
				helpAbout.proc(time);
		}
	}
	
	public void releaseRes() {
		super.releaseRes();
	}
	
	public void draw(Graphics g) {
		super.draw(g);
		ImageButton b = getContent("textback");
		if(b != null) {
			// The count's width is its digits times the digit width, plus 5, plus the text's
			// width, and this block is centred in "textback". For 12 rooms with digits 16 wide,
			// the digits take 32 pixels and the text starts at posx + 37.
			int length = text.getWidth() + ("" + GameView.room.size()).length() * number.Width + 5;
			int posx = b.x + (b.width - length) / 2;
			int posy = b.y + 7;
			g.drawImage(text, posx + 5 + ("" + GameView.room.size()).length() * number.Width, posy + 2);
			drawImageNumber(g, number, "" + GameView.room.size(), posx, posy + 1, false);
			
			// Win and lose images are centred at (120, 388) and (280, 388); like the name and
			// network images, they are drawn only while "textback" exists.
			g.drawImage(GameView.winTimesImage, 120 - GameView.winTimesImage.getWidth() / 2, 388 - GameView.winTimesImage.getHeight() / 2);
			g.drawImage(GameView.loseTimesImage, 280 - GameView.loseTimesImage.getWidth() / 2, 388 - GameView.loseTimesImage.getHeight() / 2);
			
			if(GameView.nameImage!= null) {
				g.drawImage(GameView.nameImage, 176 - GameView.nameImage.getWidth() / 2, 255 - GameView.nameImage.getHeight() / 2);
			}
			
			if(GameView.wlannameImage != null) {
				g.drawImage(GameView.wlannameImage, 587 - GameView.wlannameImage.getWidth() / 2, 42 - GameView.wlannameImage.getHeight() / 2);
			}
			
		}
		if(helpAbout != null)
			helpAbout.draw(g);
	}
	
	/**
	 * Each character selects its frame through Integer.parseInt, so number must hold only digits.
	 * When vcenter is true, x moves left by half the total width, centring the digits horizontally
	 * on x.
	 */
	public void drawImageNumber(Graphics g,Frame imagenumber, String number, int x, int y, boolean vcenter) {
		if(vcenter)
			x = x - imagenumber.Width * number.length() / 2;
		for(int a = 0;a < number.length();a++) {
			imagenumber.setFrame(Integer.parseInt("" + number.charAt(a)));
			imagenumber.setPosition(imagenumber.Width * a + x, y);
			imagenumber.paint(g);
		}
	}
	
	/**
	 * While help is open, its result is returned; otherwise the event goes to the container and
	 * true is returned.
	 */
	public boolean onTouchDown(float x, float y) {
		if(helpAbout != null)
			return helpAbout.onTouchDown(x, y);
		else {
			super.onTouchDown(x, y);
		}
		return true;
	}
	
	public boolean onTouchUp(float x, float y) {
		if(helpAbout != null)
			return helpAbout.onTouchUp(x, y);
		else {
			super.onTouchUp(x, y);
		}
		return true;	
	}
	
	public boolean onTouchMove(float x, float y) {
		if(helpAbout != null)
			return helpAbout.onTouchMove(x, y);
		else {
			super.onTouchMove(x, y);
			
			if(GameView.room.size() > 3) {
				ImageButton bar = getContent("scrollbar");
				// Dragging applies only when the focused content is the bar; its y follows the
				// touch, clamped to scroll_miny through scroll_maxy.
				if(focus == bar) {
					if((int)y > bar.y) {
						if((int)y > scroll_maxy)
							bar.y = scroll_maxy;
						else
							bar.y = (int)y;
					} else if((int)y < bar.y) {
						if((int)y < scroll_miny)
							bar.y = scroll_miny;
						else
							bar.y = (int)y;
					}
				}
			}
		}
		return true;
	}
	
	public boolean keyPressed(int keyCode) {
		// Back closes help through the overlay when it is open; otherwise it runs the same
		// teardown as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(helpAbout != null) {
				return helpAbout.keyPressed(keyCode);
			} else {
				getLogic().stopFind(GameView.prefix);
				((RalleRaApplication)Main.gameMIDlet.getApplication())
				.clearKeepalive();
				
				Message msg2 = Message.obtain();
				msg2.what = 1;
				Main.gameMIDlet.hand.sendMessage(msg2);
				
				GameView.ehand.getLooper().quit();
				GameView.ehand = null;
				
				Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
				return true;
			}
		} else
			return super.keyPressed(keyCode);
		
	}
	
	public boolean keyRelease(int keyCode) {
		super.keyRelease(keyCode);
		
		// Returns false whatever the container does with the release.
		return false;
	}
	
	public KeepaliveLogic getLogic()
    {
    	// Fetches the logic from the application on every call; the cast requires the application
    	// to be a RalleRaApplication.
    	KeepaliveLogic logic = ((RalleRaApplication)Main.gameMIDlet.getApplication())
				.getKeepalive();
    	return logic;
    }


	
}
