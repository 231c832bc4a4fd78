package com.android.SendData;

import org.alljoyn.bus.annotation.Position;

/*
 * セットしたブロックの情報のクラス
 */
public class GemFitInfo {
	//セットされたブロックの電数を覚える
	@Position(0) 	
	public int id;
	//セットされたブロックの状態
	@Position(1) 
	public byte[] changeState;
}
