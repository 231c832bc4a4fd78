/*
 * Runs the multiplayer lobby. The constructor loads the saved head id and the player stats, builds
 * the room list, starts a HandlerThread whose EventHandler receives bus and keepalive events, and
 * then connects. Room discoveries and screen changes seen by that handler are mostly recorded as
 * flags or queued rooms. proc, called each tick with elapsed dt, applies them and then runs the
 * sub-screen chosen by gamestate. draw and the touch and key methods route to that same sub-screen
 * and skip it when it is null.
 */
package com.milerix.android.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.GameMain;
import com.android.Bejeweled.Main;
import com.lantarel.rallera.alljoynbase.AjnBus;
import com.lantarel.rallera.alljoynbase.EventHandler;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic.KeepaliveBusHandler;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveSignalHandler;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;

import java.util.Vector;

public class GameView {
	public static final int STATE_ROOMLIST = 0;
	public static final int STATE_CHANGEHEAD = 1;
	public static final int STATE_CREATEROOM = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_PAUSE = 4;

	/**
	 * Preference key under which saveHeadId stores the chosen head.
	 */
	static final String HEAD_ID = "bsmz_headid";
	
	static ChangeHead ch;
	static CreateRoom cr;
	/**
	 * One of the STATE_* values. It selects which of rl, ch, cr or rv receives proc, draw, input
	 * and releaseRes.
	 */
	static int gamestate;
	
	static int headid;
	static RoomList rl;
	static ReadyView rv;
	
	/**
	 * config 
	 * 
	 */
	public static final short port = 413;
	public static final String prefix = "aone.rallera.gem";
	public static EventHandler ehand;
	
	static Room focusroom;
	/**
	 * Rooms queued by the event thread while a room list exists. proc drains them into room in the
	 * order found.
	 */
	static Vector<Room> addroomfocus=new Vector<Room>();
	/**
	 * Lost rooms queued by the event thread. proc hands each one to rl.delRoom.
	 */
	static Vector<Room> delroomfocus=new Vector<Room>();
	static boolean leave;
	/**
	 * Known rooms. Found rooms are appended straight here when rl is null; otherwise they are
	 * appended by proc from addroomfocus.
	 */
	static Vector<Room> room=new Vector<Room>();
	/**
	 * Created when the class loads, so Main.gameMIDlet must already exist the first time GameView
	 * is touched.
	 */
	static SharedPreferences sp = Main.gameMIDlet.getPreferences(Context.MODE_PRIVATE);
    static SharedPreferences.Editor editor = sp.edit();
	public static boolean changeName;
	public static boolean changePassworld;
	/**
	 * While set, join failures and the three-wrong-passwords notice post no message. The join
	 * branches clear it again.
	 */
	public static boolean iscel = false;
	public static int id;
	public static String userName;
	public static String wlannameString;
	public static int winTimes = 0;
	public static int loseTimes = 0;
	public static String roomName;
	public static String roomPassworld;
	public static boolean freshName = false;
	public static Image nameImage = null;
	public static Image winTimesImage = null;
	public static Image loseTimesImage = null;
	public static boolean freshTimes = false;
	public static Image wlannameImage = null;
	boolean addRoom;
	boolean delRoom;
	boolean changetoready;
	boolean joynroom;
	/**
	 * Countdown in dt units until the WLAN name is read and rendered again. At 0 or below, the
	 * next proc refreshes it.
	 */
	int freshwlanname = 0;
	
	public void startGame() {
		GameMain.gm.StartRalleraGame();
	}
	
	/**
	 * Keeps cr's "passworldnum" label in step with roomPassworld. A non-empty password reuses the
	 * label or creates it; a null or empty one removes it. cr must be non-null.
	 */
	public static void createRoomPassworld() {
		if(roomPassworld != null && !roomPassworld.equals("")){
			ImageButton passworld = cr.getContent("passworldnum");
			if(passworld != null){
				passworld.setBackGraoud(TextImage.CreateTextImage(roomPassworld, 25, 59, 134, 33, Fstatic.typeFace));
			} else {
				passworld = new ImageButton(TextImage.CreateTextImage(roomPassworld, 25, 59, 134, 33, Fstatic.typeFace));
				passworld.setEnlable(false);
				passworld.setPosition(566 - passworld.width/2, 300);
				passworld.setName("passworldnum");
				cr.addContent(passworld);
			}
		} else {
			cr.delContent("passworldnum");
		}
	}

	/**
	 * Keeps the "roomname" label in step with roomName. "ok" is enabled when the label is created
	 * and disabled when it is removed, so the button is usable only while a name exists.
	 */
	public static void createRoomName() {
		if(roomName != null && !roomName.equals("")){
			ImageButton roomname = cr.getContent("roomname");
			if(roomname != null){
				roomname.setBackGraoud(TextImage.CreateTextImage(roomName, 25, 2, 99, 108, Fstatic.typeFace));
				roomname.setPosition(566 - roomname.width/2, 148);
			} else {
				roomname = new ImageButton(TextImage.CreateTextImage(roomName, 25, 2, 99, 108, Fstatic.typeFace));
				roomname.setEnlable(false);
				roomname.setPosition(566 - roomname.width/2, 148);
				roomname.setName("roomname");
				cr.addContent(roomname);
				cr.getContent("ok").setBackGraoud("room_kaishiyouxi.tex");
				cr.getContent("ok").setEnlable(true);
			}
		} else {
			cr.delContent("roomname");
			cr.getContent("ok").setBackGraoud("room_kaishiyouxihui.tex");
			cr.getContent("ok").setEnlable(false);
		}
	}
	
	public GameView() {
		headid = sp.getInt(HEAD_ID, 0);
		Main.gameMIDlet.LoadRalleraInfo();
        winTimesImage = TextImage.CreateTextImage(winTimes + "", 30, 64, 30, 2, Fstatic.typeFace);
        loseTimesImage = TextImage.CreateTextImage(loseTimes + "", 30, 64, 30, 2, Fstatic.typeFace);
        Main.gameMIDlet.LoadUserInfo();
        // An empty name falls back to the phone type, cut to 6 characters, so "ABCDEFGH" becomes
        // "ABCDEF".
        if(userName.equals("")){
            userName = Main.gameMIDlet.getPhoneType();
            if(userName.length()>6)
                userName = userName.substring(0, 6);
        }
        nameImage = TextImage.CreateTextImage(userName, 30, -1, Fstatic.typeFace);
		rl = new RoomList();
		
		// handleEvent runs on this thread's looper, not on the thread calling proc. That is why
		// changes to screens and rooms pass through flags and the focus vectors.
		HandlerThread ht = new HandlerThread("gameview_evthandler_thread");
		ht.start();
		
		final KeepaliveLogic logic = getLogic();
		
		ehand = new EventHandler(ht.getLooper()) {

			@Override
			public void handleEvent(Message msg) {
				switch (msg.what) {
					default:
						break;
						
					// connection result
					case KeepaliveBusHandler.ACTION_CONNECT:
						// Result 0 posts what=1 and starts finding names under prefix. Result -1
						// posts what=1 and an error, clears the keepalive, quits this handler's
						// thread and returns to the main menu. Any other value does nothing.
						if(msg.arg1 == 0) {
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							logic.startFind(prefix);
						} else if(msg.arg1 == -1){
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							msg2 = Message.obtain();
							msg2.what = 2;
							msg2.obj = "Connection failed. Please check the network and try again.";
							Main.gameMIDlet.hand.sendMessage(msg2);
							((RalleRaApplication) Main.gameMIDlet.getApplication()).clearKeepalive();
							((HandlerThread) getLooper().getThread()).quit();
							Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
						}
						break;
						
					// join room result
					case KeepaliveBusHandler.ACTION_JOIN:
						if(msg.arg1 == 0) {
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							joynroom = true;
						} else if(msg.arg1 == -1) {
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							// A failed join reports nothing when iscel is set, and only clears the
							// flag.
							if(iscel){
								iscel = false;
							}else{
								msg2 = Message.obtain();
								msg2.what = 4;
								msg2.obj = "Failed to enter the room";
								Main.gameMIDlet.hand.sendMessage(msg2);
							}
						} else if(msg.arg1 == -2){
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							if(iscel){
								iscel = false;
							}else{
								msg2 = Message.obtain();
								msg2.what = 4;
								msg2.obj = "This room is occupied,failed to enter.";
								Main.gameMIDlet.hand.sendMessage(msg2);
							}
						}
						// Both branches reset the stored win and loss counts to -1, whatever arg1
						// was.
						Main.gameMIDlet.setmyalljoynLoses(-1);
						Main.gameMIDlet.setmyalljoynWins(-1);
						break;
						
					case KeepaliveBusHandler.ACTION_CLOSE:
					case KeepaliveBusHandler.ACTION_LEAVE:
						// proc acts on this: it frees the ready view, builds a new room list and
						// returns to STATE_ROOMLIST.
						leave = true;
						break;
						
					// create room result
					case KeepaliveBusHandler.ACTION_CREATE:
						if(msg.arg1 == 0) {
							// A created room counts only if the game initialises. Otherwise the
							// session on port is closed and the same failure message is posted as
							// for result -1.
							if(GameMain.gm != null && GameMain.gm.InitRalleraMethod()) {
								Message msg2 = Message.obtain();
								msg2.what = 1;
								Main.gameMIDlet.hand.sendMessage(msg2);
                                changetoready = true;
							} else {
								GameView.this.getLogic().close(port, GameView.this.getLogic().getServerName());
								Message msg2 = Message.obtain();
								msg2.what = 1;
								Main.gameMIDlet.hand.sendMessage(msg2);
								msg2 = Message.obtain();
								msg2.what = 3;
								msg2.obj = "Failed to create the room. Please try again.";
								Main.gameMIDlet.hand.sendMessage(msg2);
							}
						} else if(msg.arg1 == -1) {
							Message msg2 = Message.obtain();
							msg2.what = 1;
							Main.gameMIDlet.hand.sendMessage(msg2);
							msg2 = Message.obtain();
							msg2.what = 3;
							msg2.obj = "Failed to create the room. Please try again.";
							Main.gameMIDlet.hand.sendMessage(msg2);
						}
						Main.gameMIDlet.setmyalljoynLoses(-1);
						Main.gameMIDlet.setmyalljoynWins(-1);
						break;
						
					// a room was found
					case AjnBus.EVENT_FOUND_NAME:
						Bundle b = (Bundle) msg.obj;
						if (b != null) {
							String cname = (String) b.get("name");
							if (cname != null) {
								// The name is split on dots and needs at least 6 parts with a
								// non-empty fifth. For example, "aone.rallera.gem.MyRoom.c.true"
								// gives the room name MyRoom, max 99-97=2 from the code of 'c',
								// and password true.
								String[] cons = splitString(cname, '.');
								if (cons.length < 6 || cons[4].length() == 0) {
									break;
								}
								
								Room room=new Room();
								room.setServerName(cname);
								room.setRoomName(cons[3]);
								room.setMax(cons[4].charAt(0) - 97);
								room.setPassWorld(Boolean.parseBoolean(cons[5]));
								
								// Duplicates are matched by room name against room only.
								boolean too = false;
								for(int i=0;i<GameView.room.size();i++){
									if(GameView.room.elementAt(i).roomName.equals(cons[3])){
										too=true;
										break;
									}
								}
								// With a room list open, the room is handed to proc through the
								// queue. Otherwise it goes straight into room.
								if(!too){
									if(rl != null){
										addroomfocus.addElement(room);
										addRoom = true;
									} else {
										GameView.room.addElement(room);
									}
								}
							}
						}
						break;
						
					// a room was lost
					case AjnBus.EVENT_LOST_NAME:
						b = (Bundle) msg.obj;
						if(b != null) {
							String cname = (String) b.get("name");
							if (cname != null) {
								String[] cons = splitString(cname, '.');
								// Only the room-name part is needed here, so 4 parts suffice.
								if (cons.length < 4) {
									break;
								}
								// only a listed room is taken off; one never listed changes nothing
								for(int i=0;i<GameView.room.size();i++){
									if(GameView.room.elementAt(i).roomName.equals(cons[3])){
										if(rl != null){
											delroomfocus.addElement(GameView.room.elementAt(i));
											delRoom = true;
										} else {
											GameView.room.removeElementAt(i);
										}
										break;
									}
								}
							}
						}
						break;
						
					case KeepaliveBusHandler.ACTION_START_FIND:
						// A failed find tears down the same way as a failed connect, but without
						// posting what=1 first.
						if(msg.arg1 == -1){
							Message msg3 = Message.obtain();
							msg3.what = 2;
							msg3.obj = "Connection failed. Please check the network and try again.";
							Main.gameMIDlet.hand.sendMessage(msg3);
							((RalleRaApplication) Main.gameMIDlet.getApplication()).clearKeepalive();
							((HandlerThread) getLooper().getThread()).quit();
							Main.gameMIDlet.changeState(Fstatic.MAIN_MENU);
						}
						break;
            		
            		case KeepaliveBusHandler.ACTION_STOP_FIND:
            			// Stopping discovery forgets every known room.
            			room.removeAllElements();
            			break;
            			
            		case KeepaliveSignalHandler.keep_signal_handler_start:
            			// The start signal marks the session as in game before starting the game.
            			getLogic().alterInGame(true);
            			startGame();
            			break;
            			
            		case KeepaliveBusHandler.NOTIFY_NEED_PASSWORD:
            			Main.gameMIDlet.inputRoomPassWorld();
            			break;
            			
            		case KeepaliveBusHandler.NOTIFY_INCORRECT_PASSWORD: {
            			Message msg2 = Message.obtain();
            			msg2.what = 4;
            			msg2.obj = "Incorrect password! Please try again.";
            			Main.gameMIDlet.hand.sendMessage(msg2);
            			break;
            		}
            		
            		case KeepaliveBusHandler.NOTIFY_AUTHPASSWORD_FAILED:
            			// Unlike the join branches, iscel is left unchanged here.
            			if(!iscel){
            				Message msg2 = Message.obtain();
            				msg2.what = 4;
            				msg2.obj = "You have entered the wrong password for 3 times, please try other rooms.";
            				Main.gameMIDlet.hand.sendMessage(msg2);
            			}
            			break;
            			
            		case KeepaliveSignalHandler.NOTIFY_ME_LOSTCONNECTION:
            		// A lost connection or a closed server makes this device leave the current
            		// server.
            		case KeepaliveSignalHandler.keep_signal_handler_serverClosed:
            			getLogic().leave(getLogic().getServerName());
            			break;
			}
            }
		};
		
		logic.addHandler(ehand);
		logic.connect();
		
		// Posts what=0 to the main handler once connect has been called.
		Message msg = Message.obtain();
		msg.what = 0;
		Main.gameMIDlet.hand.sendMessage(msg);
	}
	
	/**
	 * Updates the in-memory head id and persists it, so a later constructor reads it back from
	 * HEAD_ID.
	 */
	public static void saveHeadId(int id) {
		headid = id;
		saveInt(HEAD_ID, id);
	}
	
	public static void saveInt(String key, int value) {
        // commit writes synchronously on the calling thread.
        editor.putInt(key, value);
        editor.commit();
    }
	
	public static void saveString(String key, String str) {
        editor.putString(key, str);
        editor.commit();
    }
	
	/**
	 * Flags are applied in a fixed order: queued adds, then leave, then queued deletes, then join
	 * or create. If leave and joynroom are both set in one tick, the ready screen wins, because
	 * joynroom runs after leave has rebuilt rl.
	 */
	public void proc(long dt) {
		if(freshwlanname <= 0){
			freshwlanname = 1000;
			wlannameString = Main.gameMIDlet.getWlanName();
			int w = Main.gameMIDlet.getStringWeith(wlannameString);
			boolean nametoolong = false;
			// Characters are dropped from the end until the width is 88 or less, and ".." is then
			// appended after the trimmed text.
			while(w > 88){
				nametoolong = true;
				wlannameString = wlannameString.substring(0, wlannameString.length() - 1);
				w = Main.gameMIDlet.getStringWeith(wlannameString);
			}
			if(nametoolong){
				wlannameString += "..";
			}
			if(wlannameImage != null){
				wlannameImage.dispose();
				wlannameImage = null;
			}
			wlannameImage = TextImage.CreateTextImage(wlannameString, 18, 230, 185, 118, Fstatic.typeFace);
		} else {
			// With dt 16, the countdown from 1000 reaches zero after 63 ticks, and the name is
			// rebuilt on the next tick.
			freshwlanname -= dt;
		}
		if(freshName){
			nameImage.dispose();
			nameImage = null;
			nameImage = TextImage.CreateTextImage(userName, 30, -1, Fstatic.typeFace);
			freshName = false;
		}
		if(freshTimes){
			freshTimes = false;
			winTimesImage.dispose();
			winTimesImage = null;
			loseTimesImage.dispose();
			loseTimesImage = null;
	        winTimesImage = TextImage.CreateTextImage(winTimes + "", 30, 64, 30, 2, Fstatic.typeFace);
	        loseTimesImage = TextImage.CreateTextImage(loseTimes + "", 30, 64, 30, 2, Fstatic.typeFace);
		}
		// The create-room labels are rebuilt here, on the proc thread, and cr must exist while
		// changeName or changePassworld is set.
		if(changeName) {
			createRoomName();
			changeName=false;
		}
		if(changePassworld) {
			createRoomPassworld();
			changePassworld = false;
		}
		
		if(addRoom){
			addRoom = false;
			// every room found since the last frame, in the order found
			while(!addroomfocus.isEmpty()){
				room.addElement(addroomfocus.remove(0));
				if(rl != null){
					// The index passed is that of the room just appended.
					rl.addRoom(room.size() - 1);
				}
			}
		}
		
		if(leave){
			leave=false;
			if(rv!=null){
				rv.free();
				rv=null;
			}
			rl = new RoomList();
			gamestate = STATE_ROOMLIST;
		}
		
		if(delRoom){
			delRoom = false;
			// Each queued room is handed to rl by name and then dropped from the queue.
			while(!delroomfocus.isEmpty()){
				Room lost = delroomfocus.remove(0);
				if(rl != null){
					rl.delRoom(lost.roomName);
				}
			}
		}
		
		// A successful join replaces the room list with a ready view built with false. rl must be
		// non-null at this point.
		if(joynroom){
			joynroom = false;
			rl.free();
			rl = null;
			rv = new ReadyView(false);
			gamestate = STATE_READY;
		}
		
		// After creating a room, the create screen is emptied and dropped, and the ready view is
		// built with true.
		if(changetoready){
			changetoready = false;
			cr.delAllContent();
			cr=null;
			rv = new ReadyView(true);
			gamestate = STATE_READY;
		}
		
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.proc(dt);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.proc();
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.proc();
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.proc();
			break;
		}
	}
	
	/**
	 * Disposes the shared text images, but only the current sub-screen's resources. Screens not
	 * selected by gamestate are left alone.
	 */
	public void releaseRes() {
		if(nameImage != null){
			nameImage.dispose();
			nameImage = null;
		}
		if(winTimesImage != null){
			winTimesImage.dispose();
			winTimesImage = null;
		}
		if(loseTimesImage != null){
			loseTimesImage.dispose();
			loseTimesImage = null;
		}
		if(wlannameImage != null){
			wlannameImage.dispose();
			wlannameImage = null;
		}
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.releaseRes();
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.releaseRes();
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.releaseRes();
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.releaseRes();
			break;
		}
	}
	
	public void draw(Graphics g) {
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.draw(g);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.draw(g);
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.draw(g);
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.draw(g);
			break;
		}
	}

	public boolean onTouchDown(float x, float y) {
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.onTouchDown(x, y);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.onTouchDown(x, y);
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.onTouchDown(x, y);
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.onTouchDown(x, y);
			break;
		}
		return true;
	}

	public boolean onTouchUp(float x, float y) {
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.onTouchUp(x, y);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.onTouchUp(x, y);
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.onTouchUp(x, y);
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.onTouchUp(x, y);
			break;
		}
		return true;
	}

	public boolean onTouchMove(float x, float y) {
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				rl.onTouchMove(x, y);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				ch.onTouchMove(x, y);
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				cr.onTouchMove(x, y);
			break;
			
		case STATE_READY:
			if(rv != null)
				rv.onTouchMove(x, y);
			break;
		}
		return true;
	}

	/**
	 * Returns the sub-screen's answer, or false when that screen is null or gamestate matches no
	 * case.
	 */
	public boolean keyPressed(int keyCode) {
		switch (gamestate) {
		case STATE_ROOMLIST:
			if(rl != null)
				return rl.keyPressed(keyCode);
			break;
			
		case STATE_CHANGEHEAD:
			if(ch != null)
				return ch.keyPressed(keyCode);
			break;
			
		case STATE_CREATEROOM:
			if(cr != null)
				return cr.keyPressed(keyCode);
			break;
			
		case STATE_READY:
			if(rv != null)
				return rv.keyPressed(keyCode);
			break;
		}
		return false;
	}
	
	/**
	 * No state handles key release, so this always returns false.
	 */
	public boolean keyRelease(int keyCode) {
		switch (gamestate) {
		}
		return false;
	}
	
	/**
	 * The tests are strict, so rectangles that only touch count as intersecting. For example,
	 * (0,0,10,10) and (10,0,5,5) return true, because 10 > 0+10 is false.
	 */
	public static boolean intersectRect(int x1, int y1, int width1,int height1, int x2, int y2, int width2, int height2) {
        if ((y2 + height2) < y1 || y2 > (y1 + height1))
            return false;
        if ((x2 + width2) < x1 || x2 > (x1 + width1))
            return false;
        return true;
    }
	
	public KeepaliveLogic getLogic() {
		// The keepalive object is fetched from the application on every call rather than kept.
		return ((RalleRaApplication) Main.gameMIDlet.getApplication()).getKeepalive();
	}
	
	/**
	 * Splits on every occurrence and keeps empty parts: "a..b" gives ["a","","b"], a trailing dot
	 * gives a final "", and "" gives [""].
	 */
	public static String[] splitString(String str,char Symbol){
        Vector<String> v = new Vector<String>();
        int id = 0;
        while ((id = str.indexOf(Symbol)) >= 0) {
            v.addElement(str.substring(0, id));
            str = str.substring(id + 1);
        }
        v.addElement(str);

        String[] strTxt = new String[v.size()];
        for (int j = 0; j < v.size(); j++) {
            strTxt[j] = v.elementAt(j);
        }
        v.removeAllElements();
        return strTxt;
    }
	
	/**
	 * Does nothing unless a ready view exists.
	 */
	public static void exitToRoomList(){
		if(rv != null)
			rv.leave();
	}
}
