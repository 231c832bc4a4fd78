/*
 * Mirrors another player's board from received network messages instead of local input.
 * handleMessage unpacks each message into the inherited 7x7 box grid and the clear and downBox
 * arrays, unless the rallera game is over. logic then runs the inherited drop, clear and exchange
 * animations on that state. drawGamerView shows the board at 0.45 scale inside a panel with the
 * player's name and a percentage score, plus a tiled shade when the player is disconnected. Every
 * pointer and key method does nothing, so the view changes only through received messages.
 */
package com.android.Bejeweled;

import android.os.Message;

import com.android.GemRallera.GemRalleraSingalHandler;
import com.android.SendData.GemDropInfo;
import com.android.SendData.GemFitInfo;
import com.android.SendData.GemInitInfo;
import com.android.SendData.GemMoveInfo;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class OtherGamerView extends GamerView {
	
	/**
	 * False while handleMessage is applying a message and true once it finishes. drawGamerView and
	 * logic skip the board until a message has been handled, so a board that has not been filled
	 * is not drawn or advanced.
	 */
	boolean recvMsgProcDone;
	public OtherGamerView(GameMain gameMain,int useID,int order) {
		super(gameMain,useID,order);
		isSelf = false;
		// A nonzero startBoxDownTime or a set downFlag makes draw use drawBoxStart instead of the
		// normal board.
		startBoxDownTime = 1000;
		reStart = false;
		downFlag = false;
		
		System.out.println("othuserId = " + this.userID);
	}
	boolean isDrop = false;
	boolean isCheckClear = false;
	boolean isGameStart = true;
	
	Image otherplayerBjImage = null;
	@Override
	public void draw(Graphics g) {
		// The normal board and the ready/go overlay are drawn only once the start countdown is
		// zero and downFlag is clear; otherwise the start animation is drawn.
		if((downFlag==false)&&(startBoxDownTime==0)){
			if(startBoxDownTime==0){
				drawBox(g);
				drawReadyGo(g);
			}
		}else{
			drawBoxStart(g);
		}
		
		if(isSelected)
			drawTframe(g);
	}
	public void drawGamerView(Graphics g, int x, int y) {
		// The board sits 37 by 25 pixels inside the panel, and the disconnect shade uses the same
		// origin.
		int tx = x + 37;
		int ty = y + 25;
		drawgameBj(g,x,y);
		if(box != null){
			if(recvMsgProcDone){
				// Translate first, then scale to 0.45, so draw works in board coordinates. Both
				// are undone afterwards so the score and later panel drawing are not scaled.
				g.translate(tx, ty);
				g.setScale(0.45);
				draw(g);
				g.setScale(1);
				g.translate(-tx, -ty);
			}
		}
		drawScore(g, x, y);
		if (isDisconnect){
			drawDisconnect(g, tx, ty);				
		}
	}
	/**
	 * Shows the score as a percentage of Fstatic.ALLJONY_MAX_SCORE, capped at 100, centred in a
	 * 262 by 237 area. The digit strip has 11 cells. nwidth1 is the width of the digits and
	 * nwidth2 is one more cell drawn after them.
	 */
	public void drawScore(Graphics g, int x, int y){		
		if(gamerScore >= 0&&Fstatic.alljoynamountImage != null){
			int nwidth2 = Fstatic.alljoynamountImage.getWidth() / 11;
			int nwidth1;
			// Below a tenth of the maximum the percentage has one digit. At or above the maximum
			// it is 100, which has three digits. Anything in between has two.
			if(gamerScore<Fstatic.ALLJONY_MAX_SCORE/10){
				nwidth1 = Fstatic.alljoynamountImage.getWidth() / 11;
			}else if(gamerScore >= Fstatic.ALLJONY_MAX_SCORE ){
				nwidth1 = Fstatic.alljoynamountImage.getWidth() / 11*3;
			}else{
				nwidth1 = Fstatic.alljoynamountImage.getWidth() / 11 * 2;
			}
			
			int nx = x + (262 - nwidth1 - nwidth2) / 2;
			int ny = y + (237 - Fstatic.alljoynamountImage.getHeight()) / 2;

			if(Fstatic.ralleraLightBjImage != null){
				g.drawImage(Fstatic.ralleraLightBjImage , (nwidth1+nwidth2)/2 + nx - Fstatic.ralleraLightBjImage.getWidth()/2,
																Fstatic.alljoynamountImage.getHeight()/2 + ny - Fstatic.ralleraLightBjImage.getHeight()/2 );
			}
			
			// For example, a score of three quarters of the maximum gives 75, and any score above
			// the maximum is clamped to 100.
			int value = gamerScore*100/Fstatic.ALLJONY_MAX_SCORE;
			if (value >100){
				value = 100;
			}
			CTools.DrawScore(g, Fstatic.alljoynamountImage , value, nx, ny,
							0, 255, 11, false);
			// Draws the strip's last cell directly after the digits.
			g.drawImageEx(Fstatic.alljoynamountImage, nx + nwidth1, ny, Fstatic.alljoynamountImage.getWidth() / 11,
					Fstatic.alljoynamountImage.getHeight(),
					Fstatic.alljoynamountImage.getWidth() / 11 * 10, 0, 0, 0, 255, 65536, 0);
		}
	}
	
	public void drawgameBj(Graphics g, int x, int y){		
		if(Fstatic.otherplayerBjImage != null ){
			g.drawImage(Fstatic.otherplayerBjImage, x, y);
		}
		if (userNameImage != null){
			int nx = x + Fstatic.otherplayerBjImage.getWidth()/2 - userNameImage.getWidth()/2;
			g.drawImage(userNameImage, nx + 2, y + 5);
		}
	}
	public void input() {
	}

	/**
	 * Advances the mirrored board by t only when it has data, the player is connected and
	 * gameMain.otherState is 0. After game over, only the end animation runs, and only while
	 * gameoverTime is at most 2000. Otherwise, while StartLogic returns true the rest of the step
	 * is skipped. After that the steps run in order: drop scan, clear check, clear animation,
	 * exchange countdown, then the swap and swap-back animations.
	 */
	public void logic(long t) {
		if(box!= null)
		{
			if(recvMsgProcDone){
				if(isDisconnect == false  &&  gameMain.otherState == 0 )
				{
					if(gameMain.isRalleraGameOver){
						if(gameoverTime <=2000)
							procBoxEnd(t);
					}else{
						if(StartLogic(t)){
							isGameStart = false;
							return ;
						}
						if(!downFlag){
							boolean needdown = false;
							boolean isfall = false;
							// Looks for any cell with a pending replacement gem in downBox, or any
							// gem that is falling or cushioning; either case triggers isDown. The
							// break leaves only the inner loop, which is enough because one hit
							// settles the flags.
							for(int i = 0;i < 7;i++){
								for(int j =0;j < 7;j++){
									if(downBox[i][j]>0){
										needdown = true;										
										break;
									}else if(box[i][j].isFall || box[i][j].cushion){
										isfall = true;										 
										break;
									}
								}
							}
							if(needdown || isfall){
								isDown(t);
							}
							checkClear();
						}
						isClear(t);
						// The exchange timer counts down only while a swap or swap-back is
						// animating, and it is clamped at zero.
						if(isExchange || isReExchange){
							exchangeTime -= t;
							if(exchangeTime <= 0)
							    exchangeTime = 0;
						}
						exChange();
						reExchange();
						procBox(t);
					}
				}
			}
		}
	}
	/**
	 * Sends the message to the unpack method that matches msg.what. Messages arriving after game
	 * over are ignored, so the final board stays as it was.
	 */
	public void handleMessage(Message msg) {
		if(!gameMain.isRalleraGameOver) {
			recvMsgProcDone = false;
			
			switch(msg.what)
			{
			case GemRalleraSingalHandler.rallera_receive_geminit:
				receiveInitBoxData(msg);
				break;
			case GemRalleraSingalHandler.rallera_receive_gemmove:
				receiveMoveData(msg);
				break;
			case GemRalleraSingalHandler.rallera_receive_gemdrop:
				receiveDropData(msg);
				break;
			case GemRalleraSingalHandler.rallera_receive_gemfit:
				receiveFitData(msg);
				break;
			case GemRalleraSingalHandler.rallera_receive_userinfo:
				receiveMyScore(msg);
				break;
			
			}
			recvMsgProcDone = true;
		}


	}
	
	public void keyPressed(int keyCode) {
		
	}
	/**
	 * Finds the swap partner from currentX/currentY and a direction code: 1 is x+1, 2 is x-1, 3 is
	 * y-1, 4 is y+1. Any other code leaves selectedX/selectedY unchanged. For example, current
	 * (3,4) with code 3 selects (3,3).
	 */
	public void restoreMove(int tempDir){
		switch(tempDir){
		case 1:
			selectedY = currentY ;
			selectedX = currentX + 1;
			break;
		case 2:
			selectedY = currentY ;
			selectedX = currentX - 1;
			break;
		case 3:
			selectedY = currentY - 1;
			selectedX = currentX ;
			break;
		case 4:
			selectedY = currentY + 1;
			selectedX = currentX;
			break;
		}		
	}
	/**
	 * Swaps the two gems in the grid. Both cells must lie inside the board, which receiveMoveData
	 * checks before calling this.
	 */
	public void changeMovePos(){
		RandPos temp = box[selectedX][selectedY];
		box[selectedX][selectedY] = box[currentX][currentY];
		box[currentX][currentY] = temp;
	}
	public boolean pointerInRectPressed(int x, int y, int w, int h) {
		return false;
	}

	public boolean pointerInRectRelease(int x, int y, int w, int h) {
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		return false;
	}

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		return false;
	}
	
	
	
	
	/**
	 * Resets the clear flags, start countdown, selection and combo state but leaves gem types
	 * alone. receiveInitBoxData calls this after the board has been filled.
	 */
	private void InitData(){
		for(int i = 0;i < 7;i++)
			for(int j =0;j <7;j++){
				clear[i][j] = 0;
			}
		startBoxDownTime = 1000;
		reStart = false;
		downFlag = false;
		isSelected = false;

		
		combo = 0;
		comboKeepTime = 0;
		isCombo = false;
	}
	/**
	 * Frees each gem and the name image, then drops the grid arrays and gameMain. Afterwards logic
	 * and the board part of drawGamerView do nothing, because box is null.
	 */
	public void release(){
		if(userNameImage != null){
			userNameImage.dispose();
			userNameImage = null;
		}
		if(box != null){
			for(int i = 0;i < 7;i++)
				for(int j =0;j < 7;j++){
					if(box[i][j]!=null){						
						box[i][j].Free();
						box[i][j] = null;
					}
				}
		}
		box = null;
		clear = null;
		downBox = null;
		downStateBox = null;
		startDelay = null;
		
		gameMain = null;
    }
	public void pointerButtonDragged(int x, int y) {

	}

	public void pointerButtonPressed(int x, int y) {

	}

	public void pointerButtonReleased(int x, int y) {

	}


	/**
	 * Fills the board from a GemInitInfo whose arrays hold 49 entries in row-major order, with
	 * index i*7+j for cell (i,j). The grid is allocated only when box is null, but initBox runs on
	 * every call. Special-gem setup runs for every nonzero state. isDown is set so that logic
	 * starts with the drop pass.
	 */
	public void receiveInitBoxData(Message msg){

		if(box == null) {
        	initArray();
		}
		initBox();
        GemInitInfo info = (GemInitInfo)msg.obj;
        for(int i = 0; i < 7; i++) {
        	for(int j = 0; j < 7; j++) {
        		box[i][j].type = info.aTypeBrick[i*7+j];
        		box[i][j].initDate();		
        		box[i][j].state = info.aStateBrick[i*7+j];
        		if(box[i][j].state != 0){
	        		box[i][j].InitSpecialGem();
        		}
        	}
        }
        InitData();
		isExchange = false;
		isReExchange = false;
		isDown = true;
		isClear = false;
		isLeft = false;		
		temp_bo = false;
	}
	/**
	 * Applies a drop update. Each cell is rewritten from the packed aBrick words, and the incoming
	 * replacement gems are loaded into downBox/downStateBox, where the scan in logic hands them to
	 * isDown.
	 */
	public void receiveDropData(Message msg){
		isDrop = true;
		if(box == null) 
        	initArray();
		{
			GemDropInfo gemDropInfo = (GemDropInfo) msg.obj;
			// each brick is packed: type, state, fall/move flags, step, change state, direction and clear flag
			for(int i = 0;i<49;i++){
				// Bit layout: bits 24 and up hold the type, 18 to 23 the state, 17 fall, 16 move,
				// 12 to 15 the step, 8 to 11 the change state, 4 to 7 the direction, and 0 to 3
				// the clear value. Cell i maps to (i/7, i%7), so i=10 is (1,3).
				box[i / 7][i % 7].type = (byte)(gemDropInfo.aBrick[i] >>24);
				byte state = box[i / 7][i % 7].state;
				box[i / 7][i % 7].isMove = ((gemDropInfo.aBrick[i] >>16) & 0x1)>0?true:false;
				box[i / 7][i % 7].state = (byte)((gemDropInfo.aBrick[i] >>18) & 0x3f);
				// States 1 to 4 and 11 to 20 each get their own special-gem setup; any other state
				// gets none.
				if(box[i / 7][i % 7].state >0&&box[i / 7][i % 7].state <= 4)
				{
					box[i / 7][i % 7].InitSpecialGem();
					
					if(box[i / 7][i % 7].state == 4){
						boolean isMove = box[i / 7][i % 7].isMove;
					}
				}
				else if(box[i / 7][i % 7].state > 10 && box[i / 7][i % 7].state <= 20)
				{
					box[i / 7][i % 7].initOtherSpecalGem();
				}
				int fallFlag = ((gemDropInfo.aBrick[i] >>17) & 0x1)>0?1:0;
				box[i / 7][i % 7].nStep  = (byte)((gemDropInfo.aBrick[i] >>12) & 0xf);
				initRandposStep(i / 7, i % 7);
				{
					box[i / 7][i % 7].changState = (gemDropInfo.aBrick[i] >>8) & 0xf;
				}
				box[i / 7][i % 7].nDir = (byte)((gemDropInfo.aBrick[i] >>4) & 0xf);
				clear[i / 7][i % 7] = gemDropInfo.aBrick[i] & 0xf;		
				// A gem that was falling here but is not falling in the update stops, and its drop
				// counters reset to Fstatic.DOWN_TIME.
				if(box[i / 7][i % 7].isFall && fallFlag==0){
					box[i / 7][i % 7].isFall = false;
					box[i / 7][i % 7].downNum = 0;
					box[i / 7][i % 7].downBaseTime = Fstatic.DOWN_TIME;
					box[i / 7][i % 7].downTime = Fstatic.DOWN_TIME;	
				}		
				
				downBox[i / 7][i % 7] = -1;
				downStateBox[i / 7][i % 7] = 0;
				
				downBox[i / 7][i % 7] = gemDropInfo.aTypeBrick[i];
				downStateBox[i / 7][i % 7] = gemDropInfo.aStateBrick[i];
			}
		}
	}
	/**
	 * Applies a swap. A pending swap-back is cancelled first, then every cell is rewritten from
	 * packed words laid out as in drops. Last, the swap at nMovPosx/nMovPosY in direction nDirect
	 * is replayed and the exchange animation starts.
	 */
	public void receiveMoveData(Message msg){
		if(isReExchange){
			isReExchange = false;
			box[currentX][currentY].nDir = 0;
			box[selectedX][selectedY].nDir = 0;
		}
		if(box == null) 
        	initArray();
		GemMoveInfo gemMoveInfo = (GemMoveInfo)msg.obj;
		for(int i = 0;i<49;i++){
			box[i / 7][i % 7].type = (byte)(gemMoveInfo.aBrick[i] >>24);
			box[i / 7][i % 7].state = (byte)((gemMoveInfo.aBrick[i] >>18) & 0x3f);
			box[i / 7][i % 7].nStep  = (byte)((gemMoveInfo.aBrick[i] >>12) & 0xf);
			initRandposStep(i / 7, i % 7);
			{
				box[i / 7][i % 7].changState = (gemMoveInfo.aBrick[i] >>8) & 0xf;
			}
			box[i / 7][i % 7].nDir = (byte)((gemMoveInfo.aBrick[i] >>4) & 0xf);
			clear[i / 7][i % 7] = gemMoveInfo.aBrick[i] & 0xf;			
			
			boolean tmpFall = false;
			tmpFall = ((gemMoveInfo.aBrick[i] >>17) & 0x1)> 0?true:false;
			if(box[i / 7][i % 7].isFall && !tmpFall){
				box[i / 7][i % 7].isFall = false;
				box[i / 7][i % 7].downNum = 0;
				box[i / 7][i % 7].downBaseTime = Fstatic.DOWN_TIME;
				box[i / 7][i % 7].downTime = Fstatic.DOWN_TIME;	
			}		
			int moveFlag = ((gemMoveInfo.aBrick[i] >>16) & 0x1)>0?1:0;
			// A gem that has stopped moving in the update is emptied: its type becomes -1, its
			// state 0 and its step 1, it gets no direction or clear flag, and its move animation
			// is marked finished.
			if(box[i / 7][i % 7].isMove && moveFlag ==0 )
			{
				box[i / 7][i % 7].isMove = false;
				box[i / 7][i % 7].boxing.setFinish(true);
				box[i / 7][i % 7].distance = 0;
				
				box[i / 7][i % 7].type = -1;
				box[i / 7][i % 7].state = 0;
				box[i / 7][i % 7].fitTime = Fstatic.FIT_TIME;
				
				box[i / 7][i % 7].nStep  = 1;
				box[i / 7][i % 7].nDir = 0;
				
				clear[i / 7][i % 7] = 0;
			}		
		}
		int posX = gemMoveInfo.nMovPosx;
		int posY = gemMoveInfo.nMovPosY;
		int dir = gemMoveInfo.nDirect;
		// Works out the partner cell the same way restoreMove does, so a move outside the board is
		// dropped before any grid access. An unknown direction falls back to the current
		// selection.
		int selX = dir == 1 ? posX + 1 : dir == 2 ? posX - 1 : (dir == 3 || dir == 4) ? posX : selectedX;
		int selY = dir == 3 ? posY - 1 : dir == 4 ? posY + 1 : (dir == 1 || dir == 2) ? posY : selectedY;
		if(!isInBoard(posX, posY) || !isInBoard(selX, selY))
			return;
		currentX = gemMoveInfo.nMovPosx;
		currentY = gemMoveInfo.nMovPosY;
		restoreMove(gemMoveInfo.nDirect);	
		changeMovePos();
		
		exchangeTime = Fstatic.EXCHANGE_TIME;
		// The combo count and keep time are copied from the message, so the mirrored combo matches
		// the sender's.
		combo = gemMoveInfo.nCombo;
		comboKeepTime = gemMoveInfo.nComboTime;
		isExchange = true;
		
	}
	private boolean isInBoard(int x, int y){
		return box != null && x >= 0 && x < box.length && y >= 0 && y < box[x].length;
	}
	/**
	 * Applies only while a clear is in progress. A cell takes the incoming change state only if it
	 * has none yet, so an existing one is never overwritten.
	 */
	public void receiveFitData(Message msg){
		if(isClear){
			GemFitInfo gemFitInfo = (GemFitInfo)msg.obj;
			for(int i = 0;i< 7;i++){
				for(int j = 0;j< 7;j++){
					if(box[i][j].changState ==0 && gemFitInfo.changeState[i*7+j] > 0){
						box[i][j].changState = gemFitInfo.changeState[i*7+j];
						box[i][j].InitSpecialGem();
					}
				}
			}
		}
	}
	
	public void receiveMyScore(Message msg){

		// A null payload leaves the score unchanged; otherwise the payload must be an Integer.
		if(msg.obj != null)
			gamerScore = (Integer)msg.obj;

	}
	
	public void changeToPause(){
		
	}
	
	/**
	 * Covers a 192 by 192 area at (x,y) with tiles of the rect image, with partial tiles for the
	 * right and bottom remainders. For example, with 50 pixel tiles, 3 full tiles fit each way and
	 * 42 pixel strips fill the rest.
	 */
	public void drawDisconnect(Graphics g, int x, int y){
		
		if(gameMain.img_rectImage != null)
		{
			int nTileW = gameMain.img_rectImage.getWidth();
			int nTileH = gameMain.img_rectImage.getHeight();
			int nshadowW = 192;
			int nshadowH = 192;
			
			int nTileVCnt = nshadowW / nTileW ;
			int nTileHCnt = nshadowH  / nTileH;
			int nV1 = nshadowW %nTileW;
			int nH1 = nshadowH  % nTileH;
			for(int i = 0; i < nTileVCnt; i++){				
				for(int j = 0; j < nTileHCnt; j++){
					g.drawImage(gameMain.img_rectImage, i*nTileW + x, j*nTileH + y);
				}
				if(nH1 > 0)
					g.drawImageEx(gameMain.img_rectImage, x + i*nTileW, y +nTileHCnt*nTileH, 
							nTileW,nH1, 0, 0, 0,0, 255, 65536, 0);
			}
			if(nV1 > 0){
				for(int j = 0; j < nTileHCnt; j++)
					g.drawImageEx(gameMain.img_rectImage, x +nTileVCnt*nTileW, y +j*nTileH, 
							nV1, nTileH, 0, 0, 0,0, 255, 65536, 0);
				if(nH1 > 0)
					g.drawImageEx(gameMain.img_rectImage, x + nTileVCnt*nTileW, y +nTileHCnt*nTileH, 
							nV1,nH1, 0, 0, 0,0, 255, 65536, 0);
			}
		}
				
	}
	
	/**
	 * Restarts a gem's frame animation when its step is 1, so each new step begins at frame 0.
	 */
	public void initRandposStep(int i,int j)
	{
		if(box != null && box[i][j].nStep == 1 && box[i][j].frameGem != null)
		{
			box[i][j].frameGem.curFrm = 0;
			box[i][j].frameGem.setFinish(false);
		}
	}
	
	
}
