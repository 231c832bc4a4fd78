package com.android.SendData;

import org.alljoyn.bus.annotation.Position;

/*
 * ゲーム盤の初期化内容のクラス
 */
public class GemInitInfo {
	//ゲームの変化数
	@Position(0) 	
	public int nId;
	
	//ゲームの変化情報（変化したブロック状態）
	@Position(1) 
	public byte [] aStateBrick;
	//ゲームの変化情報（変化したブロック種類）
	@Position(2) 
	public byte [] aTypeBrick;
	
}
