package com.android.SendData;

import org.alljoyn.bus.annotation.Position;

/*
 * ユーザーの情報のクラス
 */
public class UserInfo {
	
	/*ユーザードのNUMBER*/ 
	@Position(0) 	
	public int nId;
	/*ユーザーの最大复消し数*/ 
	@Position(1) 
	public int nMaxCombo;
	/*ユーザーの点数*/ 
	@Position(2) 
	public int nScore;
	/*ユーザーのゲーム初期化状態*/ 
	@Position(3) 
	public boolean isfinishInit;
	/*ユーザーのゲーム上対戦勝敗状態*/ 
	@Position(4) 
	public boolean isWin;
	/*ユーザーの位置*/
	@Position(5)
	public int nPosition;
	
}
