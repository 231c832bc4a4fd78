/*
 * Receives the game's bus signals and turns each into an Android Message passed to the inherited
 * sentEvent. Each handler copies its arguments into a small data object or into the message
 * itself. It sets what to one of the codes below and, where the signal names a player, arg1 to
 * that player's id. The host-side method object reuses the gameover, gamestart and init_timeout
 * codes, so listeners handle both paths by code alone.
 */
package com.android.GemRallera;

import android.os.Message;

import com.android.SendData.GemDropInfo;
import com.android.SendData.GemFitInfo;
import com.android.SendData.GemInitInfo;
import com.android.SendData.GemMoveInfo;
import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynbase.EventSender;

import org.alljoyn.bus.annotation.BusSignalHandler;

public class GemRalleraSingalHandler extends EventSender 
{
	//android->message type
	private static final int rallera_singal_handler_receive_base = 2500;
	public static final int rallera_receive_geminit = rallera_singal_handler_receive_base + 10;
	public static final int rallera_receive_gemmove = rallera_singal_handler_receive_base + 20;
	public static final int rallera_receive_gemdrop = rallera_singal_handler_receive_base + 30;
	public static final int rallera_receive_gemfit = rallera_singal_handler_receive_base + 40;
	public static final int rallera_receive_userinfo = rallera_singal_handler_receive_base + 50;
	public static final int rallera_receive_gamestart = rallera_singal_handler_receive_base + 60;
	public static final int rallera_receive_gameover = rallera_singal_handler_receive_base + 70;
	public static final int rallera_receive_init_timeout = rallera_singal_handler_receive_base + 80;

	
	/**
	 * The brick arrays are stored by reference in the info object, not copied.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "initBox")
	public void initBox(int nid, byte[] aStateBrick, byte[] aTypeBrick) 
	{
		GemInitInfo gemInfo = new GemInitInfo();
		gemInfo.nId = nid ;
		gemInfo.aStateBrick = aStateBrick;
		gemInfo.aTypeBrick = aTypeBrick;
		
		Message msg = Message.obtain();
		msg.what = rallera_receive_geminit;
		msg.arg1 = nid ;
		msg.obj = gemInfo ;
		sentEvent(msg);
	}

	/**
	 * simpleRandPos becomes aBrick, and the four bytes become position, type and direction fields.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "moveBox")
	public void moveBox(int nid, int[] simpleRandPos, byte moveX, byte moveY,byte type,byte dir) 
	{
		GemMoveInfo moveInfo = new GemMoveInfo();
		moveInfo.nId = nid;
		moveInfo.aBrick = simpleRandPos;
		moveInfo.nMovPosx = moveX;
		moveInfo.nMovPosY = moveY;
		moveInfo.nType = type ;
		moveInfo.nDirect = dir ;
		
		Message msg = Message.obtain();
		msg.what = rallera_receive_gemmove;
		msg.arg1 = nid ;
		msg.obj = moveInfo ;
		sentEvent(msg);
	}

	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "dropBox")
	public void dropBox(int nid, int[] simpleRandPos, byte[] typeBrick,byte[] stateBrick) 
	{
		GemDropInfo dropInfo = new GemDropInfo();
		dropInfo.nId = nid ;
		dropInfo.aBrick = simpleRandPos;
		dropInfo.aTypeBrick = typeBrick;
		dropInfo.aStateBrick = stateBrick;
		
		Message msg = Message.obtain();
		msg.what = rallera_receive_gemdrop;
		msg.arg1 =nid;
		msg.obj = dropInfo ;
		sentEvent(msg);
	}

	/**
	 * The fit array travels unchanged as changeState, with the id repeated in arg1.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "fitBox")
	public void fitBox(int nid, byte[] aFit)
	{
		GemFitInfo fitInfo = new GemFitInfo();
		fitInfo.id= nid;
		fitInfo.changeState = aFit;
		
		Message msg = Message.obtain();
		msg.what = rallera_receive_gemfit;
		msg.arg1 = nid ;
		msg.obj = fitInfo;
		sentEvent(msg);
	}
	
	/**
	 * The score is boxed into obj as an Integer, so listeners read arg1 for the id and cast obj
	 * for the score.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "sendMyUserInfo")
	public void sendMyUserInfo(int nid, int nscore) 
	{
		Message msg = Message.obtain();
		msg.what =rallera_receive_userinfo;
		msg.arg1 = nid;
		msg.obj = nscore;
		sentEvent(msg);
	}

	/**
	 * Start and timeout carry no data; only the code matters.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "sendGameStart")
	public void sendGameStart() 
	{
		Message msg = Message.obtain();
		msg.what = rallera_receive_gamestart;
		sentEvent(msg);
		
	}

	/**
	 * obj holds the whole user table exactly as the signal delivered it.
	 */
	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "sendGameOver")
	public void sendGameOver(UserInfo[] userInfos)
	{
		Message msg = Message.obtain();
		msg.what = rallera_receive_gameover;
		msg.obj = userInfos;
		sentEvent(msg);
	}

	@BusSignalHandler(iface = "rallera.aone.gem.gemalljoyn", signal = "sendInitTimeout")
	public void sendInitTimeout()
	{
		Message msg = Message.obtain();
		msg.what = rallera_receive_init_timeout;
		sentEvent(msg);
	}
}
