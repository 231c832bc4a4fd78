/*
 * Screen for creating a room. It shows the profile picture, buttons that open the room name and
 * password dialogs, and a start button that registers the room through the application's
 * KeepaliveLogic. On entry it puts a random six-letter room name and an empty password into
 * GameView and shows the name as text. Leaving by the back button or the back key frees all
 * buttons, clears GameView.cr and builds a new RoomList.
 */
package com.milerix.android.game;

import android.os.Message;
import android.view.KeyEvent;

import com.android.Bejeweled.Fstatic;
import com.android.Bejeweled.Main;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.TextImage;

import java.util.Random;

public class CreateRoom extends Container {

	boolean free;

	public CreateRoom() {
		init();
	}

	public void init() {

		ImageButton background = new ImageButton("background.tex");
		background.setName("background");
		addContent(background);

		ImageButton head = new ImageButton("room_touxiang.tex");
		head.setPosition(54, 54);
		ImageButton headimg = new ImageButton("pic_" + (GameView.headid + 1) + ".tex");
		headimg.setPosition(72, 71);
		headimg.setName("touxiang");
		addContent(head);
		addContent(headimg);

		ImageButton back = new ImageButton("room_back.tex");
		back.setPosition(15, 400);
		back.setName("back");
		back.setSelectImage("room_back2.tex");
		back.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
				delAllContent();
				GameView.cr = null;
				GameView.rl = new RoomList();
				GameView.gamestate = GameView.STATE_ROOMLIST;
			}

			@Override
			public void doTouchThreadAction() {
			}
		});
		addContent(back);

		ImageButton muban = new ImageButton("room_muban.tex");
		muban.setPosition(334, 16);
		muban.setName("muban");
		addContent(muban);

		ImageButton room = new ImageButton("room_fangjianmingcheng.tex");
		room.setPosition(400, 85);
		room.setName("room");
		room.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
			}

			@Override
			public void doTouchThreadAction() {
				// The dialogs open from the thread action, which runs when the finger is released,
				// not on the next proc.
				Main.gameMIDlet.showRoomNameDialog();
			}
		});
		addContent(room);

		ImageButton passworld = new ImageButton("room_fangjianmima.tex");
		passworld.setPosition(400, 236);
		passworld.setName("passworld");
		passworld.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
			}

			@Override
			public void doTouchThreadAction() {
				Main.gameMIDlet.showRoomPassworldDialog();
			}
		});
		addContent(passworld);

		ImageButton ok = new ImageButton("room_kaishiyouxi.tex");
		ok.setSelectImage("room_kaishiyouxianxia.tex");
		ok.setPosition(497, 377);
		ok.setName("ok");
		ok.addOnTouchUPListener(new OnTouchUPListener() {
			@Override
			public void doAction() {
			}

			@Override
			public void doTouchThreadAction() {
				// Scans every listed room. If the name is already in use, it sends a message with
				// what = 3 and the notice text to the activity's handler and stops before anything
				// is created.
				boolean too = false;
				for (int a = 0; a < GameView.room.size(); a++) {
					if (GameView.room.elementAt(a).roomName.equals(GameView.roomName)) {
						too = true;
					}
				}
				if (too) {
					Message msg1 = Message.obtain();
					msg1.what = 3;
					msg1.obj = "This room name has been used, please enter other name";
					Main.gameMIDlet.hand.sendMessage(msg1);
					return;
				}

				KeepaliveLogic logic = getLogic();
				// Produces "aone.rallera.gem.<room>.d.<flag>", where the flag is true only for a
				// non-null, non-empty password. For example, "abcdef" without a password gives
				// "aone.rallera.gem.abcdef.d.false".
				String nameString = GameView.prefix + "." + GameView.roomName + "." + 'd' + "." + (GameView.roomPassworld != null && GameView.roomPassworld.equals("") == false);
				// Passes the built name, the password, the head id and the user name; the what = 0
				// message is sent after this call returns.
				logic.create((short) 413, nameString, GameView.roomPassworld, 3, GameView.headid, GameView.userName);
				Message msg2 = Message.obtain();
				msg2.what = 0;
				Main.gameMIDlet.hand.sendMessage(msg2);
			}
		});
		addContent(ok);

		GameView.roomName = "Player";
		Random rand = new Random();
		// For each letter, the remainder of nextInt by 26 lies in -25..25, Math.abs maps it to
		// 0..25, and adding 'a' gives a..z; for example, -3 becomes 'd'.
		GameView.roomName = "" + (char) (Math.abs(rand.nextInt() % 26) + 'a') + (char) (Math.abs(rand.nextInt() % 26) + 'a') + (char) (Math.abs(rand.nextInt() % 26) + 'a') + (char) (Math.abs(rand.nextInt() % 26) + 'a')
				+ (char) (Math.abs(rand.nextInt() % 26) + 'a') + (char) (Math.abs(rand.nextInt() % 26) + 'a');
		GameView.roomPassworld = "";
		// Draws the name at size 25 in the shared typeface, with channels 0x02, 0x63 and 0x6c and
		// full alpha.
		ImageButton roomname = new ImageButton(TextImage.CreateTextImage(GameView.roomName, 25, 0x02, 0x63, 0x6c, Fstatic.typeFace));
		roomname.setEnlable(false);
		// Centres the label on x = 566 using the width of the text image.
		roomname.setPosition(566 - roomname.width / 2, 148);
		roomname.setName("roomname");
		addContent(roomname);

	}

	@Override
	public void releaseRes() {
		super.releaseRes();
	}

	@Override
	public void proc() {
		super.proc();
		// The back key sets this flag, and the switch is done here so that it runs in the frame
		// loop.
		if (free) {
			delAllContent();
			GameView.cr = null;
			GameView.rl = new RoomList();
			GameView.gamestate = GameView.STATE_ROOMLIST;
			free = false;
		}
	}

	public void free() {

	}

	public void draw(Graphics g) {
		super.draw(g);
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		super.onTouchDown(x, y);
		return true;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		super.onTouchUp(x, y);
		return true;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		super.onTouchMove(x, y);
		return true;
	}

	public boolean keyPressed(int keyCode) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			free = true;
		else
			handled = super.keyPressed(keyCode);
		return handled;
	}

	@Override
	public boolean keyRelease(int keyCode) {
		super.keyPressed(keyCode);
		return false;
	}

	/**
	 * The application object must be a RalleRaApplication, or the cast fails; the logic is created
	 * there on first use.
	 */
	public KeepaliveLogic getLogic() {
		return ((RalleRaApplication) Main.gameMIDlet.getApplication()).getKeepalive();
	}
}
