package com.android.SendData;

import org.alljoyn.bus.annotation.Position;

/*
 * ゲームの変化情報のクラス
 */
public class GemDropInfo {
	//ゲームの変化数
	@Position(0) 	
	public int nId;
	//ゲームの変化情報（変化したブロック）
	@Position(1) 
	public int[] aBrick;
	//ゲームの変化情報（変化したブロック種類）
	@Position(2) 
	public byte[] aTypeBrick;
	//ゲームの変化情報（変化したブロック状態）
	@Position(3) 
	public byte[] aStateBrick;
}
