package com.android.SendData;

import org.alljoyn.bus.annotation.Position;

/*
 * ブロックの移転情報のクラス
 */
public class GemMoveInfo {
	//ブロックの移転数
	@Position(0) 	
	public int nId;
	//ブロックの移転情報
	@Position(1) 
	public int[] aBrick;
	//列情報
	@Position(2) 
	public byte nMovPosx;
	//段当情報
	@Position(3) 
	public byte nMovPosY;
	//種類情報
	@Position(4) 
	public byte nType;
	//ドラッグ方向情報
	@Position(5) 
	public byte nDirect;
	//コンボ情報
	@Position(6) 
	public byte nCombo;
	//一つの消し時間の設定情報
	@Position(7) 
	public int nComboTime; 
}
