/*
 * Holds one player's 7x7 gem board for a match-three game and runs its turn cycle: swap, match
 * detection, clearing with special gems, refilling from a per-column queue, and the drop-in and
 * drop-out animations. The board is box[x][y], with a matching clear[][] counter grid. checkClear
 * marks matches, isClear plays them out and then sets isSendDrop, and isDown pulls new gems
 * through doDown from the downBox/downStateBox queues. isSelf separates the local board, which
 * rolls random colours and specials, from a remote board drawn at 0.45 scale, which only reads
 * queued values. In the networked mode, swaps, drops, refills and score changes are packed into
 * arrays and posted to a Handler on gameMain's handler thread, which passes them to the bus
 * interface.
 */
package com.android.Bejeweled;

import android.os.Handler;
import android.os.Message;

import com.android.SendData.GemDropInfo;
import com.android.SendData.GemFitInfo;
import com.android.SendData.GemInitInfo;
import com.android.SendData.GemMoveInfo;
import com.android.SendData.UserInfo;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveLogic;
import com.lantarel.rallera.alljoynkeepalive.KeepaliveUserInfo;
import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;
import com.milerix.android.framework.TextImage;
import com.milerix.android.game.RalleRaApplication;
import com.milerix.android.game.GameView;

import java.util.Vector;

import org.alljoyn.bus.BusException;

public abstract class GamerView {
	/**
	 * Direction codes sent with a swap; doExchange picks one from the offset between currentX/Y
	 * and selectedX/Y, and STAND (0) is what it keeps when the two cells are equal.
	 */
	public static final int MOVELEFT = 1;
	public static final int MOVERIGHT = 2;
	public static final int MOVEUP = 3;
	public static final int MOVEDOWN = 4;
	public static final int STAND = 0;
	/**
	 * Message "what" codes for mHandler; each one maps to a single call on
	 * gameMain.mGemRalleraInterface.
	 */
	public static final int SIGNAL_SEND_MOVE = 0;
	public static final int SIGNAL_SEND_DROP = 10;
	public static final int SIGNAL_SEND_FIT = 20;
	public static final int SIGNAL_SEND_SCORE = 30;
	public static final int SIGNAL_SEND_INIT = 40;
	
	public int userID = 0;
	public Image userNameImage = null;
	public GameMain gameMain = null;
	
	/**
	 * Per-cell match counter. 0 means untouched; checkClear adds one for every three-in-a-line the
	 * cell belongs to, match centres are then brought back to 1, and 10 parks a special gem whose
	 * effect has fired until its clear cycle ends.
	 */
	public int[][] clear;
	/**
	 * Indexed box[x][y]: the first index is the column (drawn at x*EACH_ELEMENT), the second is
	 * the row, and y grows downward.
	 */
	public RandPos[][] box;
	
	public boolean isSelf = true;
	public boolean isStartTime = true;
	public boolean isClear;
	public boolean isExchange;
	public boolean isReExchange;
	
	public int gamerScore = 0;
	public int lastGameScore = 0;
	public int titleCount = 0;
	public int titleMaxcount = 4;
	public int change_x;
	public int change_y;
	public int combo = 0;
	public int comboKeepTime = 0;
	
	public boolean isZding = false;
	
	/**
	 * Per-column refill queues: entry [x][0] is the next colour (and, in downStateBox, the next
	 * special state) to enter the top of column x; -1 marks an empty slot.
	 */
	public byte[][] downBox = null;
	public byte[][] downStateBox = null;
	
	public int selectedX, selectedY;// selected first chessman location
	public int currentX, currentY;// current chessman location
	/**
	 * Swap animation timer; procBox measures it against 200 to slide the swapped gems, and
	 * exChange/reExchange wait for it to reach 0.
	 */
	public int exchangeTime = Fstatic.EXCHANGE_TIME;
	public int beginDrawW = Fstatic.EACH_ELEMENT;// draw startpoint
	public int beginDrawH = Fstatic.EACH_ELEMENT;// draw startpoint

	public boolean isDown = true;
	public boolean isSelected;
	public boolean isLeft = false;
	public boolean isRight = false;
	public boolean isUp = false;
	public boolean isCombo = false;// special effert determine parameter
	public boolean temp_bo = false;// timer parameter
	public boolean temp_Claer = false;
	public long noActionTime = 0;
	public boolean reStart = false;
	/**
	 * One speed factor per column, used by procBoxStart and procBoxEnd so the columns enter and
	 * leave at different rates.
	 */
	public float [] startDelay = new float[7];
	public int startBoxDownTime = 1000;
	boolean isScreenShake = false;
	int nShakeTime = 0;
	
	UserInfo userInfo = null;
	UserInfo sendUserInfo = null;
	int sendGemScoreInfo = 0;
	
	int ralleraOrder = 0;
	
	boolean isDisconnect = false;
	
	/**
	 * Hint target written by isHaveClear: the cell to move and a 1..4 code that drawBox turns into
	 * an arrow.
	 */
	public int flag_X = -1;
	public int flag_Y = -1;
	public int flag_Direct = 0;
	public int temp_Count = 0;
	public int temp_Count2 = 0;
	
	public int saveenergy = 0;
	public int addenergy = 0;
	public int commonClear = 0;
	public int multiClear = 0;
	public int goStep = 0;
	public int goTime = 0;

	public String userName;
	public Vector<AddScore> scoreEffect = null;
	int nComboAlphaTime = 0;

	public boolean timeup = false;	
	public boolean downFlag = false;
	
	public int lvTime = 0;
	public boolean isleveluprestart = false;
	
	public boolean isnomove = false;
	public boolean isSendDrop = false;
	public int curLv = 1;
	
	Handler mHandler = null;
	public int gameoverTime = 0;
	public boolean haveState4 = false;
	public GamerView(GameMain _GameMain,int _userID,int alljoynorder)
	{
		// Looks up this player's name in the keepalive user list and renders it as a text image;
		// ralleraOrder is the bus order shifted to start at 1.
		gameMain = _GameMain;	//EXPL: acquire game main object reference.
		userID = _userID;
		for (KeepaliveUserInfo info : getLogic().getUserInfos()) {
        	if (info != null) {
        		if (info.id == userID)
        		{
        			userName = info.name;
        			userNameImage = TextImage.CreateTextImage(userName,20, -1,Fstatic.typeFace);
        		}
        	}
        }
		ralleraOrder = alljoynorder + 1;
		for (int i=0;i<7;i++)
		{
			// Each column's factor is 0.5 plus CTools.getRandom(10)/20, so the columns fall at
			// unequal speeds.
			startDelay[i] = 0.5f + CTools.getRandom(10)/20.f;
		}
		if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL)
		{
			// The handler runs on gameMain.handlerThread's looper, so the bus calls below happen
			// off the thread that posts them. Every message carries the sender's userID in arg1
			// and its payload in obj. A null payload is dropped, and a BusException is only
			// printed, so a failed send is not retried.
			mHandler = new Handler(gameMain.handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what)
					{
					case SIGNAL_SEND_MOVE:
						if (msg.obj != null)
						{
							try {
								GemMoveInfo moveinfo = (GemMoveInfo)msg.obj;
								gameMain.mGemRalleraInterface.moveBox(msg.arg1, moveinfo.aBrick
										,moveinfo.nMovPosx, moveinfo.nMovPosY
										,moveinfo.nType, moveinfo.nDirect);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
						break;
					case SIGNAL_SEND_INIT:
						if (msg.obj != null)
						{
							try {
								GemInitInfo thisInfo = (GemInitInfo)msg.obj;
								gameMain.mGemRalleraInterface.initBox(msg.arg1, thisInfo.aStateBrick
										,thisInfo.aTypeBrick);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
						break;
					case SIGNAL_SEND_DROP:
						if (msg.obj != null)
						{
							try {
								gameMain.mGemRalleraInterface.dropBox(msg.arg1, ((GemDropInfo)msg.obj).aBrick
										,((GemDropInfo)msg.obj).aTypeBrick
										,((GemDropInfo)msg.obj).aStateBrick);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
						break;
					case SIGNAL_SEND_FIT:
						if (msg.obj != null)
						{
							try {
								GemFitInfo thisInfo = (GemFitInfo)msg.obj;
								gameMain.mGemRalleraInterface.fitBox(thisInfo.id, thisInfo.changeState);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
						break;
					case SIGNAL_SEND_SCORE:
						if (msg.obj != null)
						{
							try {
								gameMain.mGemRalleraInterface.sendMyUserInfo(msg.arg1,(Integer)msg.obj);
							} catch (BusException e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}
	
	/** call when logic process start */
	public abstract void logic(long _tick);

	/** call when draw process start */
	public abstract void draw(Graphics g);

	/** call when generate global static resource */
	public void initData()
	{
	}	
	/** call when initialize the variable which belong to this object*/
	public void initArray()
	{
		// scoreEffect exists only on the local board; addScore, procAddScore and drawAddScore all
		// skip it when it is null.
		if (isSelf){
			scoreEffect = new Vector<AddScore>();
		}
		// Frees every old RandPos before the grid is dropped, so a restart releases whatever the
		// previous round held.
		if(box!=null){
			for ( int i = 0 ;i < 7 ;i++ ){
				for ( int j = 0 ;j < 7 ;j++ ){
					if (box[i][j]!=null) {
						box[i][j].Free();
						box[i][j] = null;
					}
				}
			}
			box = null;
		}
		// The new grid holds null cells until initBox fills them, and initBox has to run before
		// any routine here that reads box[i][j].
		box = new RandPos[7][7];

		clear = null;
		clear = new int[7][7];
		
		downBox = null;
		downBox = new byte[7][7];
		
		downStateBox = null;
		downStateBox = new byte[7][7];
		if (isSelf)
		{
			// Centres the three countdown frames that drawReadyGo paints.
			gameMain.oneFrame.setPosition(Fstatic.imageWidth >> 1, Fstatic.imageHeight >> 1);
			gameMain.twoFrame.setPosition(Fstatic.imageWidth >> 1, Fstatic.imageHeight >> 1);
			gameMain.threeFrame.setPosition(Fstatic.imageWidth >> 1, Fstatic.imageHeight >> 1);
		}
	}
	
	public void initBox()
	{
		// Any mode other than single player marks each new RandPos as networked.
		boolean isalljoyn = false;
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL)
			isalljoyn = false;
		else
			isalljoyn = true;
		int each_element = 0;
		if (isSelf)
		{
			for(int i = 0;i<7;i++){
				for(int j = 0;j<7;j++){
					if(box[i][j]!=null ){
						box[i][j].Free();
						box[i][j] = null;
					}
					box[i][j] = new RandPos(isSelf,isalljoyn);
					// If RandPos comes back without a colour (type -1), one is drawn here from
					// 1..jewelType.
					if (box[i][j].type == -1){
						box[i][j].type = (byte)(Math.abs(Fstatic.random.nextInt()%gameMain.jewelType)+1);
					}
					//when initializing, ensure that the jewels nether equals the same color lined up vertically or horizontally
					if (j>=2){
						// A repeat of the two cells above (same column, rows j-1 and j-2) moves
						// the colour one step along the cycle type%jewelType+1; with 6 colours, 3
						// becomes 4 and 6 wraps to 1.
						if (box[i][j].type==box[i][j-1].type&&box[i][j].type==box[i][j-2].type){
							box[i][j].type = (byte)(box[i][j].type%gameMain.jewelType+1);	//EXPL: color changed.
						}
					}
					if (i>=2){
						// The same test against the two cells to the left in the same row.
						if (box[i][j].type==box[i-1][j].type&&box[i][j].type==box[i-2][j].type){
							box[i][j].type = (byte)(box[i][j].type%gameMain.jewelType+1);	//EXPL: color changed.
						}
					}
					// The vertical test runs a second time because the horizontal change may have
					// just recreated a vertical run.
					if (j>=2){
						if (box[i][j].type==box[i][j-1].type&&box[i][j].type==box[i][j-2].type){
							box[i][j].type = (byte)(box[i][j].type%gameMain.jewelType+1);	//EXPL: color changed.
						}
					}
					box[i][j].initDate();//reset the frame
					// Every row starts one full board height above its slot ((j-7) cells up), so
					// procBoxStart can drop it into place.
					box[i][j].setPosition(i*Fstatic.EACH_ELEMENT,(j-7)*Fstatic.EACH_ELEMENT,isSelf);
				}
			}
			// Only a restart pushes the new layout to the other players from here.
			if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL && reStart == true)
			{
				sendInitBox();
			}
		}
		else
		{
			// This branch is only taken for a remote board, so the factor is always 0.45, and
			// every cell is left with type -1 and no direction; no random colours are rolled.
			each_element = (int)(isSelf?Fstatic.EACH_ELEMENT:Fstatic.EACH_ELEMENT*0.45);
			for(int i = 0;i<7;i++){
				for(int j = 0;j<7;j++){
					if(box[i][j]!=null ){
						box[i][j].Free();
						box[i][j] = null;
					}
					box[i][j]=new RandPos(isSelf,isalljoyn);
					box[i][j].initDate();//reset the frame
					box[i][j].setPosition(i*each_element,(j-7)*each_element,isSelf);
					box[i][j].type = -1;
					box[i][j].nDir = 0;
				}
			}
		}
	}

	/**
	 * Adds to the running score, broadcasts the new total in networked mode, and queues a floating
	 * score effect at the cell; _VorH is passed to AddScore unchanged.
	 */
	public void addScore(int _x,int _y,int _value,int _VorH){
		gamerScore += _value;
		
		if(Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL)
		{
			sendmyScoreInfo();	
		}
		
		AddScore tempAddScore = new AddScore( _x, _y, _value, _VorH);
		if(scoreEffect!=null){
			scoreEffect.addElement(tempAddScore);
		}
	}
	public void procAddScore(long tick){
		if (isSelf){
			if ( scoreEffect != null ){
				for (int i = 0 ;i < scoreEffect.size() ;i++){
					AddScore temp = scoreEffect.elementAt( i );
					if ( temp.isFinish() ){
						// i-- stops the next element, which shifts into slot i, from being
						// skipped.
						scoreEffect.remove( i );
						i--;
					}
					else{
						temp.proc(tick);
					}
				}
			}
		}
	}
	
	public void drawAddScore(Graphics g){
		if (isSelf){
			if ( scoreEffect != null ){
				for (int i = 0 ;i < scoreEffect.size() ;i++){
					AddScore temp = scoreEffect.elementAt( i );
					temp.draw( g );
				}
			}
		}
	}
	
	public void sendMessage(int type) {}
	
	public abstract void keyPressed(int _keyCode);
	
	public abstract void input();
	
	public abstract void pointerButtonPressed(int _x, int _y);
	
	public abstract void pointerButtonReleased(int _x, int _y);
	
	public abstract void pointerButtonDragged(int _x, int _y);
	
	public abstract boolean pointerPressed(int _x, int _y);
	
	public abstract boolean pointerReleased(int _x, int _y);
	
	public abstract boolean pointerDragged(int _x, int _y);
	
	public abstract boolean pointerInRectPressed(int _x, int _y, int _w, int _h);
	
	public abstract boolean pointerInRectRelease(int _x, int _y, int _w, int _h);
			
	public abstract void release();
	
	public abstract void changeToPause();
	
	/**
	 * Returns true when both cells are on the board and they either share a colour or one of them
	 * is the wildcard state 4. The bounds test comes first, so isHaveClear can pass coordinates
	 * such as i-1 or j+3 without checking them.
	 */
	public boolean checkRule(int _currentX, int _currentY,/*src point*/ int _selectedX, int _selectedY/*dest point*/) {
		int maxX = 7;
		int maxY = 7;
		if (_currentX < 0|| _currentX >= maxX || _selectedX < 0|| _selectedX >= maxX
				|| _currentY < 0 || _currentY >= maxY||_selectedY < 0|| _selectedY >= maxY){
			return false;
		}
		// jewelen-->Is the jewels the same
		boolean jewelen = (box[_currentX][_currentY].type == box[_selectedX][_selectedY].type);
		
		// validtype-->whether one of the two gems is a state 4 gem
		boolean validtype = ((box[_currentX][_currentY].state == 4)||(box[_selectedX][_selectedY].state == 4));
		if(jewelen||validtype){	//EXPL: same color okay.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looks for any swap that would make a match and stores the first one it finds through
	 * setFlagPoint, for the hint. An empty cell (type -1) returns true at once, so a board that is
	 * still refilling counts as playable. The first double loop checks vertical pairs in column i;
	 * the second checks horizontal pairs, with box[j][i] meaning x=j, y=i. The flag codes follow
	 * the arrows drawBox paints: 1 up, 2 right, 3 down, 4 left.
	 */
	public boolean isHaveClear() {
		boolean isHaveClear = false;
		for (int i=0; i<7; i++) {
			for (int j=0; j<7; j++) {
				if (-1 == box[i][j].type) {
					return true;
				}
			}
		}
		for(int i = 0; i < 7; i++){
			for(int j = 0; j < 6; j++){
				// A wildcard at (i,j) could be moved next to two equal gems; each checkRule call
				// compares the two cells that would then line up with it.
				if (box[i][j].state == 4)
				{
					if( checkRule( i, j + 1, i, j + 3 ) ){	//right    ++ - ++ - ||
						isHaveClear = true;
						setFlagPoint( i, j + 3, 1 );
						return isHaveClear;
					}
					if( checkRule( i, j + 1, i - 1, j + 2 ) ){	//right    ++ - ++ left - ||
						isHaveClear = true;
						setFlagPoint( i - 1, j + 2, 2 );
						return isHaveClear;
					}
					if( checkRule( i, j + 1, i + 1, j + 2 ) ){	//right    ++ - ++ -  right||
						isHaveClear = true;
						setFlagPoint( i + 1, j + 2, 4 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i, j - 3 ) ){	//left    ++ - ++ - ||
						isHaveClear = true;
						setFlagPoint( i, j - 3, 3 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i - 1, j - 2 ) ){	//left    ++ - ++ left - ||
						isHaveClear = true;
						setFlagPoint( i - 1, j - 2, 2 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i + 1, j - 2 ) ){	//left    ++ - ++ right - ||
						isHaveClear = true;
						setFlagPoint( i + 1, j - 2, 4 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i, j + 2 ) ){	//left-right    ++ - ++ - ||
						isHaveClear = true;
						setFlagPoint( i, j + 2, 1 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i - 1, j + 1 ) ){	//left-right    ++ - ++ left - ||
						isHaveClear = true;
						setFlagPoint( i - 1, j + 1, 2 );
						return isHaveClear;
					}
					if( checkRule( i, j - 1, i + 1, j + 1 ) ){	//left-right    ++ - ++ right - ||
						isHaveClear = true;
						setFlagPoint( i + 1, j + 1, 4 );
						return isHaveClear;
					}
					if( checkRule( i, j - 2, i, j + 1 ) ){	//left - left    ++ - ++ - ||
						isHaveClear = true;
						setFlagPoint( i, j - 2, 3 );
						return isHaveClear;
					}
					if( checkRule( i - 1, j - 1, i, j + 1 ) ){	//left - left     ++ left - ++ - ||
						isHaveClear = true;
						setFlagPoint( i - 1, j - 1, 2 );
						return isHaveClear;
					}
					if( checkRule( i + 1, j - 1, i, j + 1 ) ){	//left - left     ++ left - ++ - ||
						isHaveClear = true;
						setFlagPoint( i + 1, j - 1, 4 );
						return isHaveClear;
					}
				}
				else
				{
					// Pair at rows j and j+1 of column i: a third gem of that colour (or a
					// wildcard) one step off either end gives a move. Example: if (i-1,j-1)
					// matches, moving it right into (i,j-1) makes rows j-1..j+1, so the hint code
					// is 2.
					if( box[i][j].type == box[i][j + 1].type ){
						if( i - 1 >= 0 && j - 1 >= 0 )
							if (( box[i][j].type == box[i - 1][j - 1].type )||
								(box[i - 1][j - 1].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i - 1, j - 1, 2 );
								return isHaveClear;
							}
						
						if( i - 1 >= 0 && j + 2 < 7){
							if (( box[i][j].type == box[i - 1][j + 2].type )||
								(box[i - 1][j + 2].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i - 1, j + 2, 2 );
								return isHaveClear;
						}
						}
						
						if( j - 2 >= 0 ){
							if (( box[i][j].type == box[i][j - 2].type )||
								(box[i][j - 2].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i, j - 2, 3 );
								return isHaveClear;
							}
						}
						
						if( j + 3 < 7){
							if (( box[i][j].type == box[i][j + 3].type )||
								(box[i][j + 3].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i, j + 3, 1 );
								return isHaveClear;
							}
						}
		
						if( i + 1 < 7 && j - 1 >= 0){
							if (( box[i][j].type == box[i + 1][j - 1].type )||
								(box[i + 1][j - 1].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i + 1, j - 1, 4 );
								return isHaveClear;
							}
						}
						
						if( i + 1 < 7 && j + 2 < 7){
							if (( box[i][j].type == box[i + 1][j + 2].type )||
								(box[i + 1][j + 2].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i + 1, j + 2, 4 );
								return isHaveClear;
						}
						}
					}
					else if(j + 2 < 7 && box[i][j].type == box[i][j + 2].type)	//right - left
					{
						if( i - 1 >= 0 ){
							if (( box[i][j].type == box[i - 1][j + 1].type )||
								(box[i - 1][j + 1].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i - 1, j + 1, 2 );
								return isHaveClear;
						}
						}
						
						if( i + 1 < 7 ){
							if (( box[i][j].type == box[i + 1][j + 1].type )||
								(box[i + 1][j + 1].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i + 1, j + 1, 4 );
								return isHaveClear;
						}
						}
						
						if( j - 1 >= 0){
							if (( box[i][j].type == box[i][j - 1].type )||
								(box[i][j - 1].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i, j + 2, 1 );
								return isHaveClear;
							}
						}
			
						if( j + 3 < 7){
							if (( box[i][j].type == box[i][j + 3].type )||
								(box[i][j + 3].state == 4))
							{
								isHaveClear = true;
								setFlagPoint( i, j, 3 );
								return isHaveClear;
							}
						}
					}
				}
			}
		}
		for(int i = 0; i < 7; i++){
			for(int j = 0; j < 6; j++){
				// Horizontal pass: here the first index j is the column and i is the row.
				if (box[j][i].state == 4)
				{
					if( ( j - 1 >= 0 ) && j + 2 < 7)
					{
						if( box[j - 1][i].type == box[j + 2][i].type )
						{
							isHaveClear = true;
							setFlagPoint( j + 2, i, 4 );
							return isHaveClear;
						}
					}
					else if( j - 2 >= 0 && j + 1 < 7)
					{
						if( box[j - 2][i].type == box[j + 1][i].type )
						{
							isHaveClear = true;
							setFlagPoint( j - 2, i, 2 );
							return isHaveClear;
						}
					}
				}
				// Pair at columns j and j+1 in row i. For example, a match at (j-1,i-1) can move
				// down into (j-1,i), which is hint code 3.
				if( box[j][i].type == box[j + 1][i].type ){
					if( j - 2 >= 0 ){
						if (( box[j][i].type == box[j - 2][i].type )||box[j - 2][i].state == 4){								
							isHaveClear = true;
							setFlagPoint( j - 2, i, 2 );
							return isHaveClear;
						}
					}
					if( j - 1 >= 0 && i - 1 >= 0 ){
						if (( box[j][i].type == box[j - 1][i - 1].type )||box[j - 1][i - 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j - 1, i - 1, 3 );
							return isHaveClear;
						}
					}
					if( j - 1 >= 0 && i + 1 < 7 ){
						if (( box[j][i].type == box[j - 1][i + 1].type )||box[j - 1][i + 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j - 1, i + 1, 1 );
							return isHaveClear;
						}
					}
					if( j + 2 < 7 && i - 1 >= 0 ){
						if (( box[j][i].type == box[j + 2][i - 1].type )||box[j + 2][i - 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 2, i - 1, 3 );
							return isHaveClear;
						}
					}
					if( j + 2 < 7 && i + 1 < 7 ){
						if (( box[j][i].type == box[j + 2][i + 1].type )||box[j + 2][i + 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 2, i + 1, 1 );
							return isHaveClear;
						}
					}
					if( j + 3 < 7 )
					{
						if (( box[j][i].type == box[j + 3][i].type )||box[j+3][i].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 3, i, 4 );
							return isHaveClear;
						}
					}
				}
				else if( j + 2 < 7 && box[j][i].type == box[j + 2][i].type ){
					if( i - 1 >= 0 ){
						if (( box[j][i].type == box[j + 1][i - 1].type )||box[j + 1][i - 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 1, i - 1, 3 );
							return isHaveClear;
						}
					}
					if( i + 1 < 7 ){
						if (( box[j][i].type == box[j + 1][i + 1].type )||box[j + 1][i + 1].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 1, i + 1, 1 );
							return isHaveClear;
						}
					}
					if( j - 1 >= 0){
						if (( box[j][i].type == box[j - 1][i].type )||box[j - 1][i].state == 4){								
							isHaveClear = true;
							setFlagPoint( j + 2, i, 4 );
							return isHaveClear;
						}
					}
					if( j + 3 < 7 )
					{
						if (( box[j][i].type == box[j + 3][i].type )||box[j+3][i].state == 4){								
							isHaveClear = true;
							setFlagPoint( j, i, 2 );
							return isHaveClear;
						}
					}
				}
			}
		}

		// Reached with false only when no pattern matched on a full board.
		return isHaveClear;
	}

	public void setFlagPoint( int _x, int _y, int _direct ){
		// drawBox reads these values when gameMain.bUseLarge is set.
		flag_X = _x;
		flag_Y = _y;
		flag_Direct = _direct;
	}
	
	
	
	/**
	 * random number between the two bounds
	 * @param i lower bound
	 * @param j upper bound (inclusive)
	 */
	public int randNew(int i,int j){
		// Takes the magnitude of a random int, reduces it modulo the span and shifts it to the
		// lower bound; for i=2, j=5 the span is 4, giving 2..5.
		int r=Fstatic.random.nextInt();
		if(r<0){
			r=-r;
		}
		return r%(j+1-i)+i;
		
	}
	
	public void doDown(int i,int j){
		// Shifts column i down one cell, from row j up to row 0. Each cell takes the colour, clear
		// count and any special state of the cell above it, and row 0 pops the next queue entry.
		// Each moved cell is flagged as falling, and its step time shrinks by 15 for every step
		// already taken in this fall, never going below 40. Example: on the third step downNum is
		// 3, so 30 comes off downBaseTime.
		for (int l=j;l>=0;l--){			
			box[i][l].isFall = true;
			box[i][l].downNum ++;
			box[i][l].downBaseTime -= (box[i][l].downNum-1)*15;
			if(box[i][l].downBaseTime < 40)
				box[i][l].downBaseTime = 40;
			// A negative downTime is the overshoot from the previous step; adding it to the new
			// base keeps that leftover tick time instead of losing it.
			if (box[i][l].downTime < 0 )
				box[i][l].downTime = box[i][l].downBaseTime + box[i][l].downTime;
			else
				box[i][l].downTime = box[i][l].downBaseTime;
			if(l == 0)
			{
				box[i][l].type = GetDownGemType(i,l);
				box[i][l].initDate();
				
				box[i][l].state = GetDownGemState(i,l);
				box[i][l].InitSpecialGem();
				
				clear[i][l] = 0;
			}
			else
			{
				box[i][l].type = box[i][l-1].type;
				clear[i][l] = clear[i][l-1];
				box[i][l].initDate();
				// The special state moves with the gem, and the source is reset so that the next
				// iteration, which copies row l-2 into l-1, cannot leave a duplicate behind.
				if (box[i][l-1].state > 0)
				{
					box[i][l].state = box[i][l-1].state;
					box[i][l].changState = box[i][l-1].changState;
					box[i][l].InitSpecialGem();
					
					box[i][l-1].state = 0;
					box[i][l-1].changState = 0;
				}
			}
		}
	}
	
	public byte setDownPosType( int _row, int _line )
	{
		byte temp_Type = 0;
		// The local board rolls a colour from 1..jewelType and records it in the queue so it can
		// be sent; a remote board reads the value already queued.
		if( isSelf ){
			temp_Type = (byte)( Math.abs( Fstatic.random.nextInt() % gameMain.jewelType ) + 1 );
			downBox[_row][_line] = temp_Type;
		}
		else
			temp_Type = downBox[_row][_line];
		return temp_Type;
	}

	/**
	 * draw box
	 * @param _g
	 */	
	public abstract void drawGamerView( Graphics _g, int _mx, int _my );
	
	public void drawGameBj( Graphics _g, int _alph )
	{
	}

	public boolean procBoxEnd(long tick)
	{
		// Moves every visible gem down by (startDelay[x] + 0.2*y) * tick pixels and returns true
		// while any gem with a colour is still at y ≤ 600; StartLogic keeps calling it until it
		// returns false. Example: factor 0.5 in row 3 with tick 40 moves (0.5+0.6)*40 = 44 pixels.
		boolean temp = false;
		if ( box == null )
			return temp;
		for( int i = 0; i < 7; i++ )
			for( int j = 0; j < 7; j++ ){
				int temp_X = box[i][j].getPosX();
				int temp_Y = box[i][j].getPosY();
				if( temp_Y > 600 || box[i][j].type < 0 )
					continue;
				temp = true;
				int t = (int)((startDelay[i] + 0.2f*j) * tick);
				temp_Y += t;
				box[i][j].setPosition( temp_X, temp_Y, isSelf );
			}
		
		return temp;
	}
	
	public void procBoxStart(long tick)
	{
		// Uses the same speed formula as procBoxEnd but stops each gem at its slot, y times the
		// cell size. Every gem starts seven cells up, so lower rows, which move faster, land
		// first.
		if (box != null){
			int each_element = (int)(isSelf?Fstatic.EACH_ELEMENT:Fstatic.EACH_ELEMENT*0.45);
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ ){
					int temp_X = box[i][j].getPosX();
					int temp_Y = box[i][j].getPosY();
					int t = (int)((startDelay[i] + 0.2f*j) * tick);
					temp_Y += t;
					// limit the box position.
					if (temp_Y > j * each_element)
					{
						temp_Y = j * each_element;
					}
					box[i][j].setPosition( temp_X, temp_Y, isSelf );
				}
		}
	}
	
	public void drawBoxStart(Graphics g)
	{
		if (box != null){
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ ){
					if (box[i][j] != null){
						box[i][j].draw( g );
					}
				}
		}
	}
	
	/**
	 * logic process box
	 * @param tick
	 */
	public void procBox(long tick){
		// Sets each gem's drawn position from its animation state, then runs its own Logic(tick).
		// Positions are held while timeup or downFlag is set, which leaves the end drop to
		// procBoxEnd.
		if ( box != null ){
			int each_element = (int)(isSelf?Fstatic.EACH_ELEMENT:Fstatic.EACH_ELEMENT*0.45);
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ ){
					if (!timeup && !downFlag)
					{
						float temp_shift = 0;
						int temp_X, temp_Y;
						if ( box[i][j].isFall ){// if box falls
							// downTime counts toward 0, so the gem starts one cell above its slot
							// and slides in; downTime 50 of a base of 100, with 60-pixel cells,
							// draws it 30 pixels high.
							temp_shift = (float)box[i][j].downTime/box[i][j].downBaseTime * each_element;
							if ( temp_shift < 0 )
								temp_shift = 0;
							temp_X = i * each_element;
							temp_Y = j * each_element - (int)temp_shift;
							box[i][j].setPosition( temp_X, temp_Y, isSelf );
						}
						else if ( box[i][j].cushion ){// if box fall on the ground
							box[i][j].cushionTime -= tick;
							if(box[i][j].cushionTime<=0){
								box[i][j].cushion=false;
								box[i][j].cushionTime = Fstatic.CUSHION_TIME;
							}
							// Landing bounce: shift = cushionTime/100*40 pixels, drawn as shift
							// while it is at most 20 and as 40-shift above that, so it peaks 20
							// pixels below the slot. Example: cushionTime 50 gives 20; 75 gives 30
							// and so an offset of 10.
							temp_shift=box[i][j].cushionTime/100f * 20;
							temp_shift *= 2;
							temp_X = i * each_element;
							temp_Y = j * each_element + (((int)temp_shift <= 20 )?(int)temp_shift:( 40 - (int)temp_shift ));
							box[i][j].setPosition( temp_X, temp_Y, isSelf );
						}
						else
							switch ( box[i][j].nDir ){
							// Odd codes leave the position unchanged.
							case 1:
							case 3:
							case 5:
							case 7:
							case 9:
								break;
							// Swap codes: each gem slides in from the neighbouring cell it came
							// from (6 from the left, 2 from above, 4 from the right, 8 from
							// below), covering (200-exchangeTime)/200 of a cell.
							case 6:{
								temp_shift = (float)( 200-exchangeTime )/200.f* each_element;
								temp_X = ( i - 1 ) * each_element + (int)temp_shift;
								temp_Y = j * each_element;
								box[i][j].setPosition( temp_X, temp_Y, isSelf );
								break;
							}
							case 2:{
								temp_shift = (float)( 200-exchangeTime )/200.f* each_element;
								temp_X = i * each_element;
								temp_Y = ( j - 1 ) * each_element + (int)temp_shift;
								box[i][j].setPosition( temp_X, temp_Y, isSelf );
								break;
							}	
							case 4:{
								temp_shift = (float)( 200-exchangeTime )/200.f* each_element;
								temp_X = ( i + 1 ) * each_element - (int)temp_shift;
								temp_Y = j * each_element;
								box[i][j].setPosition( temp_X, temp_Y, isSelf );
								break;
							}
							case 8:{
								temp_shift = (float)( 200-exchangeTime )/200.f* each_element;
								temp_X = i * each_element;
								temp_Y = ( j + 1 ) * each_element - (int)temp_shift;
								box[i][j].setPosition( temp_X, temp_Y, isSelf );
								break;
							}
							// Fit codes 10 to 13 slide a cleared gem toward its merge centre by a
							// share of distance equal to how much of its 180-unit fitTime has run:
							// 10 moves up, 11 left, 12 right, 13 down.
							case 10:
							{
								temp_shift = (float)(180-box[i][j].fitTime)/180.f * box[i][j].distance;
								temp_X = i * each_element;
								temp_Y = j * each_element - (int)temp_shift;
								box[i][j].setPosition(temp_X,temp_Y, isSelf);
								break;
							}
							case 11:
							{
								temp_shift = (float)(180-box[i][j].fitTime)/180.f*box[i][j].distance;
								temp_X = i * each_element - (int)temp_shift;
								temp_Y = j * each_element;
								box[i][j].setPosition(temp_X,temp_Y, isSelf);
								break;
							}
							case 12:
							{
								temp_shift = (float)(180-box[i][j].fitTime)/180.f * box[i][j].distance;
								temp_X = i * each_element + (int)temp_shift;
								temp_Y = j * each_element;
								box[i][j].setPosition(temp_X,temp_Y, isSelf);
								break;
							}
							case 13:
							{
								temp_shift = (float)(180-box[i][j].fitTime)/180.f * box[i][j].distance;
								temp_X = i * each_element;
								temp_Y = j * each_element + (int)temp_shift;
								box[i][j].setPosition(temp_X,temp_Y, isSelf);
								break;
							}
							default:{
								temp_X = i * each_element;
								temp_Y = j * each_element;
								box[i][j].setPosition( temp_X, temp_Y, isSelf );
							}
							}
					}
					box[i][j].Logic(tick);
				}
				
		}
	}
	
	// screen shake proc.
	public void procScreenShake(long _tick)
	{
		// The shake ends once 400 tick units have built up; isClear restarts it by setting
		// isScreenShake and zeroing nShakeTime.
		if (isScreenShake)
		{
			nShakeTime += _tick;
			if (nShakeTime >= 400)
			{
				isScreenShake = false;
			}
		}
	}
	
	/**
	 * draw box
	 * @param _g
	 */
	public void drawBox(Graphics g){
		// Gems are drawn first; in the networked game-over state nothing else is drawn on top of
		// them.
		if ( box != null ){
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ ){
					box[i][j].draw( g );
				}
		
			if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL && gameMain.isRalleraGameOver == true)
			{
				return;
			}
			// draw the effect of add score .
			drawAddScore(g);
			// draw the combo effect
			if (isSelf) {
				// The combo banner shows while nComboAlphaTime is at most 500; on its
				// second-to-last frame it fades as 255 - nComboAlphaTime/2, for example 105 at
				// 300.
				if (!gameMain.combofFrame.isFinish() && nComboAlphaTime <= 500) {
					int nalpha = 255;
					gameMain.combofFrame.setPosition(Fstatic.imageWidth/2 - 50,Fstatic.imageHeight/2);
					if(gameMain.combofFrame.curFrm == gameMain.combofFrame.max_frame-2){
						nalpha = 255 - nComboAlphaTime/2;
					}
					gameMain.combofFrame.SetAlpha(nalpha);
					gameMain.combofFrame.paint(g);
					int nOffX = 0;
					// From combo 4 up, the number jitters by a random offset during the first 400
					// units.
					if (combo >= 4
							&& nComboAlphaTime <= 400)
					{
						nOffX = CTools.getRandom(2);
					}
					int i = 0;
					if (combo >= 4
							&& nComboAlphaTime <= 400)
					{
						i = CTools.getRandom(3);
					}
					CTools.DrawScore(g,Fstatic.comboNumImage,
									combo,
									Fstatic.imageWidth/2 + 50 + nOffX,
									Fstatic.imageHeight/2 - Fstatic.comboNumImage.getHeight()/2 + 2 + i,
									0,nalpha);
				}
				
				// Hint: four glow pieces, taken from the quarters of props[0], go around the flag
				// cell; then the quarter of props[1] picked by flag_Direct is drawn, shifted by
				// temp_Count2 so the arrow moves.
				if (gameMain.bUseLarge)
				{ 
					Image temp_Image = Fstatic.props[0];	//EXPL: SIX STYLE glow 
					int temp_Width = temp_Image.getWidth()/4;
					int temp_Height = temp_Image.getHeight();
					int temp_X = flag_X * Fstatic.EACH_ELEMENT - 2;
					int temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 + 2;
					g.drawRegion( temp_Image, 0, 0, temp_Width, temp_Height, 0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
					temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 ;
					temp_Y = flag_Y * Fstatic.EACH_ELEMENT + 1;
					g.drawRegion( temp_Image, temp_Width, 0, temp_Width, temp_Height, 0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
					temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT - 2;
					temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 + 2;
					g.drawRegion( temp_Image, 2 * temp_Width, 0, temp_Width, temp_Height, 0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
					temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2;
					temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT + 2;
					g.drawRegion( temp_Image, 3 * temp_Width, 0, temp_Width, temp_Height, 0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
					temp_Image = Fstatic.props[1];	//EXPL: arrow. 
					temp_Width = temp_Image.getWidth()/4;
					temp_Height = temp_Image.getHeight();
					switch( flag_Direct ){
						case 1 :{
							temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2;
							temp_Y = flag_Y * Fstatic.EACH_ELEMENT + temp_Height/6 - temp_Count2 * temp_Height/12;
							g.drawRegion( temp_Image, 0,0, temp_Width, temp_Height,
									0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
							break;
						}
						case 2 :{
							temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT - temp_Height/6 + temp_Count2 * temp_Height/12;
							temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 + 3;
							g.drawRegion( temp_Image, temp_Width,0, temp_Width, temp_Height,
									0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
							break;
						}
						case 3 :{
							temp_X = flag_X * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2;
							temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT - temp_Height/6 + temp_Count2 * temp_Height/12;
							g.drawRegion( temp_Image, 2 * temp_Width,0, temp_Width, temp_Height,
									0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
							break;
						}
						case 4 :{
							temp_X = flag_X * Fstatic.EACH_ELEMENT - temp_Height/4 + temp_Count2 * temp_Height/12;
							temp_Y = flag_Y * Fstatic.EACH_ELEMENT + Fstatic.EACH_ELEMENT/2 + 3;
							g.drawRegion( temp_Image, 3 * temp_Width,0, temp_Width, temp_Height,
									0, temp_X, temp_Y, Graphics.HCENTER | Graphics.VCENTER );
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * checks whether two gems on one line are connected by clearable gems of one type
	 * @param _x
	 * @param _y
	 * @param _x2
	 * @param _y2
	 * @return
	 */
	boolean connect(int _x, int _y, int _x2, int _y2){
				
		// Both ends must be on the board, share a colour or include a wildcard, and lie on one row
		// or column. Every cell from the lower end up to, but not including, the higher end must
		// pass canClear and, wildcards aside, match the first non-wild colour found. Example:
		// (2,1) to (2,4) checks rows 1, 2 and 3.
		if(_x>=0&&_x<7&&_x2>=0&&_x2<7
				&&_y>=0&&_y<7&&_y2>=0&&_y2<7){
			if( box[_x][_y].type == box[_x2][_y2].type 
					|| box[_x][_y].state  == 4||box[_x2][_y2].state  == 4){	//EXPL: same color okay.
				if(_x==_x2||_y==_y2){//in one line
					if(_x==_x2&&_y==_y2){
						return true;
					}else{
						if(_x==_x2){
							int temp=_y<_y2?_y:_y2;
							int temp2=_y>_y2?_y:_y2;
							byte type=-1;
							boolean isFished=false;
							for(int i=temp;i<temp2;i++){
								if(canClear(_x, i)){
									if(!isFished&&box[_x][i].state  != 4){
										type=box[_x][i].type;
										isFished=true; 
									}
									if(isFished){
										if(box[_x][i].type != type 
												&&box[_x][i].state  != 4){
											return false;
										}
									}
								}else{
									return false;
								}
							}
						}else{
							int temp=_x<_x2?_x:_x2;
							int temp2=_x>_x2?_x:_x2;
							byte type=-1;
							boolean isFished=false;
							for(int i=temp;i<temp2;i++){
								if(canClear(i, _y)){
									if(!isFished&&box[i][_y].state  != 4){
										type=box[i][_y].type;
										isFished=true; 
									}
									if(isFished){
										if(box[i][_y].type != type 
												&&box[i][_y].state  != 4){
											return false;
										}
									}
								}else{
									return false;
								}
							}
						}
						return true;
					}
				}else {
					return false;
				}
			}
		}
		return false;
	}

	public void drawTitle(Graphics g) {
		// Cycles titleCount through 0..titleMaxcount-1; with 4 it runs 1, 2, 3, 0.
		titleCount++;
		if(titleCount%titleMaxcount == 0)
			titleCount = 0;
	}

	/**
	 * draw current box different animation
	 * @param g
	 */
	public void drawTframe(Graphics g) {
		// The selection frame is centred on the current cell, 3 pixels lower.
		int temp_CurrentX = currentX * beginDrawW;
		int temp_CurrentY = currentY * beginDrawH;
		gameMain.tFrame.setPosition( Fstatic.EACH_ELEMENT/2 + temp_CurrentX, Fstatic.EACH_ELEMENT/2 + temp_CurrentY + 3);
		gameMain.tFrame.paint( g );
	}
	/**
	 * judge gems whether can be removed
	 * @param tick
	 */
	public void isClear(long tick) {
		// Clearing state machine, run every frame while checkClear has isClear set.
		if (isClear) {
			//determine timer is over
			if(isLeft) { //EXPL: when a step clear finished in true.
				// Phase one, while gems slide into a merge centre: once a moving gem's boxing
				// animation finishes, its fitTime counts down, and at 0 the cell is emptied and
				// reset.
				boolean isFited = true;
				for(int i=0;i<7;i++){
					for(int j=0;j<7;j++){
						if(box[i][j].isMove){
							if(box[i][j].boxing.isFinish){
								box[i][j].fitTime-=tick;
							}
							if(box[i][j].fitTime<=0){
								box[i][j].distance=0;
								box[i][j].isMove = false;
								box[i][j].type=-1;
								box[i][j].state = 0;
								box[i][j].fitTime = Fstatic.FIT_TIME;
								box[i][j].nStep = 1;
								box[i][j].nDir = 0;
								clear[i][j] = 0;
							}
						}
					}
				}
				for(int i=0;i<7;i++)
				{
					for(int j=0;j<7;j++)
					{
						if(box[i][j].isMove)
						{
							isFited=false;
							break;
						}
					}					
				}
				// Only when no gem is still moving do the pending changState values turn into real
				// special gems at the centres, paying out the score stored on them.
				if(isFited)
				{
					for(int i=0;i<7;i++)
					{
						for(int j=0;j<7;j++)
						{
							if (box[i][j].changState > 0)
							{
								box[i][j].state = (byte)box[i][j].changState;
								box[i][j].changState = 0;
								box[i][j].InitSpecialGem();
								
								clear[i][j] = 0;
								box[i][j].nStep = 1;
								box[i][j].SetBoxFinish(false);
								
								if (box[i][j].GetClearScore() > 0)
								{
									addScore(i,j,box[i][j].GetClearScore(),1);
									box[i][j].SetClearScore(0);
								}
							}
						}
					}
					isLeft=false;
				}
			}
			// Phase two, for each marked gem, where nStep 1 picks the path: a bomb (state 1)
			// explodes at once through isStyleBox and is parked with clear 10, wildcards (4 and
			// 14) go to step 3, and ordinary gems go to step 2.
			for (int i=0;i<7;i++){
				for(int j=0;j<7;j++){
					if (clear[i][j]>0&&box[i][j].isMove==false&&box[i][j].changState == 0&&box[i][j].type>0){
						if(box[i][j].nStep==1){				
							if(box[i][j].state  == 1)//EXPL: boom first. 
							{
								isStyleBox(i,j);
								clear[i][j] = 10;	//EXPL: for in next time procedure is 1.
								box[i][j].nStep = 3;
								
								isScreenShake = true;
								nShakeTime = 0;
							}
							else if(box[i][j].state  == 4||box[i][j].state  == 14)
							{
								box[i][j].nStep=3;
							}
							else
								box[i][j].nStep=2;
						}
						// A clear count of exactly 1 at step 3 sets off the colour (2) and
						// lightning (3) effects; setting clear to 10 afterwards stops them firing
						// twice.
						if(clear[i][j] == 1&&box[i][j].nStep == 3){
							if(box[i][j].state  == 2)//EXPL: for 2 state 
							{
								isThecolor(i,j);
								clear[i][j] = 10;
							}
							else if(box[i][j].state  == 3)//EXPL: for 3 state 
							{
								isLighting(i,j);
								clear[i][j] = 10;
								
								isScreenShake = true;
								nShakeTime = 0;
							}
							else if(box[i][j].state  == 4){
								clear[i][j] = 10;
							}
						}
						if(box[i][j].nStep == 3 && box[i][j].GetClearScore() > 0)
						{
							addScore(i,j,box[i][j].GetClearScore(),1);
							box[i][j].SetClearScore(0);
						}
						// When the gem's clear animation ends, the cell becomes empty. A cleared
						// wildcard on the local single-player board adds 15 energy and lets
						// GenerateSpecialType make a new one.
						if (box[i][j].Endcycle()){
							box[i][j].type = -1;
							if(box[i][j].state == 4&&isSelf&&Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
								addenergy = addenergy + 15;
								haveState4 = false;
							}
							box[i][j].state = 0;
							clear[i][j] = 0;

						}
					}	
				}
			}
			
			if (isSelf && isZding
					&& Main.gameMIDlet.isSoundEffect)
			{
				Main.gameMIDlet.soundPool.PlaySound(gameMain.bombexplodeSoundID, 0);
				isZding = false;
			}
					
			// Clearing ends when no cell has a positive count and no fit is pending. The remaining
			// step-3 gems are emptied, isSendDrop lets isDown start the refill, and isClear is
			// switched off.
			temp_Claer = true;
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ )
					if( clear[i][j] > 0 ){
						temp_Claer = false;
						break;
					}
			if( temp_Claer && !isLeft ){
				for (int i=0;i<7;i++){
					for(int j=0;j<7;j++){
						box[i][j].nDir = 0;
						if (box[i][j].nStep==3 && box[i][j].type!=-1){
							box[i][j].type = -1;
							if(box[i][j].state == 4&&isSelf&&Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
								addenergy = addenergy + 15;
								haveState4 = false;
							}
							box[i][j].state = 0;
						}
					}
				}
				if( isSelf )
					isSendDrop = true;
				
				temp_Claer = false;
				
				isClear = false;
				// Energy stops at 180: once saveenergy has reached it, new energy is thrown away,
				// and crossing it plays a sound once. Example: 170 + 12 gives 182 and the sound.
				if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL&&isSelf)
				{
					if (saveenergy >= 180)
					{
						addenergy = 0;
						return; 
					}
					saveenergy += addenergy;
					if (saveenergy >= 180
							&& Main.gameMIDlet.isSoundEffect)
					{
						Main.gameMIDlet.soundPool.PlaySound(gameMain.boxscoreeffectSoundID, 0);
					}
					addenergy = 0;
				}
			}
		}
	}

	public void preGenerateType()
	{	
		// For each column, counts the empty cells and fills that many queue entries from the head
		// with random colours and refill specials; the rest of the queue is reset to -1 and 0.
		// Example: a column with 3 gaps gets entries 0..2.
		if( isSelf ){
			for( int i = 0; i < 7; i++ ){
				int newtypes = 0;
				for( int j = 0; j < 7; j++ ){
					downBox[ i ][ j ] = -1;
					downStateBox[i][j] = 0;
					if( box[i][j].type ==  -1 ){
						newtypes++;
					}
				}
				for( int j = 0; j < newtypes; j++ ){
					setDownPosType( i, j );
					downStateBox[i][j] = GenerateSpecialType(1,i,j);
				}
			}
		}
	}
	
	public byte GetDownGemType(int x,int y)
	{
		// Pops the head of column x's queue, shifts the rest up and marks the tail -1.
		byte newtype = downBox[x][0]; 
		for (int j=0;j<6;j++)
		{
			downBox[x][j] = downBox[x][j+1];
		}
		downBox[x][6] = -1;
		return newtype;
	}
	public byte GetDownGemState(int x,int y)
	{
		// The same pop for the special-state queue.
		byte newstate = downStateBox[x][0];
		for (int j=0;j<6;j++)
		{
			downStateBox[x][j] = downStateBox[x][j+1];
		}
		return newstate;
	}
	/**determine whether box can fall*/
	public void isDown(long tick) {
		// isDown is cleared here and set again if any column is still moving, so callers can tell
		// when the board has settled.
		isDown = false;
		// The queue has to be filled before the scan below, because doDown reaches row 0 and pops
		// from it.
		if (isSelf && isSendDrop)
		{
			// auto generate the type information on the head of empty.
			preGenerateType();
		}		
		if (isSelf && isSendDrop && Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL)
		{
			// send the drop information to the other players.
			sendGemDropInfo();
			isSendDrop = false;
		}	
		// Each column is scanned from the bottom; the break after any action means at most one
		// action per column per call.
		for(int i=0;i<7;i++){
			for(int j=6;j>=0;j--){
				// A bouncing gem is skipped, so the scan moves on to the cell above it.
				if( box[i][j].cushion )
					continue;
				if (box[i][j].isFall){
					// A falling gem with time left counts down its own timer and those of all gems
					// above it, which keeps the column moving together.
					if (box[i][j].downTime>0){
						isDown=true;
						for (int k=j;k>=0;k--){
							box[i][k].downTime-=tick;
						}
						break;
					}else{
						boolean needFall = false;
						//down is -1
						if (j<6&&box[i][j+1].type == -1){
							isDown=true;
							doDown(i, j+1);
							break;
						}
						if(!needFall){
							//consider the above
							for( int l = j; l >= 0; l-- ){
								if(box[i][l] .type == -1 ){
									isDown = true;
									doDown( i, l );
									break;
								}
								else
								{
									box[i][l].isFall = false;
									if(box[i][l].downNum > 2)
									{
										box[i][l].cushion = true;
										box[i][l].cushionTime = Fstatic.CUSHION_TIME;
									}
									box[i][l].downNum = 0;
									box[i][l].downBaseTime = Fstatic.DOWN_TIME;
									box[i][l].downTime = Fstatic.DOWN_TIME;
								}
							}
							break;
						}
					}
				}else if( j < 6 ){
					//consider the above
					if(box[i][j + 1].type == -1 && !isClear){
						isDown = true;
						doDown( i, j + 1 );
						break;
					}else if( j == 0 &&box[i][j].type == -1 && !isClear){
						isDown = true;
						doDown( i, j );
						break;
					}
				}
			}
		}
		
		if ( isSelf ){
		}
	}
	
	
	/** judge gems whether can be exchanged*/
	public void exChange(){
		// After the swap animation ends, a swap that made no match (both cells unmarked, idle and
		// coloured) is undone by a second doExchange; isReExchange stops that reversal from being
		// sent to other players.
		if( isExchange && exchangeTime<=0 ){//exchangeTime time--timer
			isExchange = false;
			box[currentX][currentY].nDir = 0;
			box[selectedX][selectedY].nDir = 0;
			if (clear[currentX][currentY]==0&&clear[selectedX][selectedY]==0
					&&box[currentX][currentY].nStep==1
					&&box[selectedX][selectedY].nStep==1
					&&box[currentX][currentY].type!=-1&&box[selectedX][selectedY].type!=-1
					){
				isReExchange=true;
				doExchange();
			}				
		}
	}

	/** exchange again*/
	public void reExchange(){
		if( isReExchange && exchangeTime <= 0 ){
			// Ends the reverse swap: the timer is reset and every gem's direction is cleared.
			isReExchange = false;
			exchangeTime = Fstatic.EXCHANGE_TIME;
			//modify the current box exchange status to original status
			for( int i = 0; i < 7; i++ )
				for( int j = 0; j < 7; j++ ){
					box[i][j].nDir = 0;
				}
		}
	}
	
	/**selecting the box bottom white border following the rhythm*/
	public void selecUpdate( long tick ){
		// With nothing selected, titleCount cycles as in drawTitle; with a selection, the
		// selection frame animates instead.
		if ( !isSelected ){
			titleCount++;
			if ( titleCount % titleMaxcount == 0 )
				titleCount = 0;
		}else if ( gameMain.tFrame != null ){
			gameMain.tFrame.updateframe( tick );
		}
	}

	/**
	 * set the interchange. three parameters that you need: two gems source (direction) and normalize the state
	 * @param _x original x
	 * @param _y original y
	 * @param _direction
	 */
	public void setExchangeXY( int _x, int _y, int _direction ){
		this.currentX = _x;
		this.currentY = _y;
		// These direction codes differ from the hint codes: 1 is x-1, 2 is x+1, 3 is y+1, 4 is
		// y-1; any other value keeps the previous selected cell.
		switch( _direction ){
		case 1 :
			selectedX = _x - 1;
			selectedY = _y;
			break;
		case 2 :
			selectedX = _x + 1;
			selectedY = _y;
			break;
		case 3 :
			selectedX = _x;
			selectedY = _y + 1;
			break;
		case 4 :
			selectedX = _x;
			selectedY = _y - 1;
			break;
		default:
		}
		isExchange = true;
		isSelected = true;
	}
	
	private void doExchange()
	{
		// Each gem's nDir is set before the two array slots are swapped, so after the swap every
		// RandPos carries the code for where it came from, and procBox animates from that.
		// Example: current at x=2 and selected at x=3 gives current 6 and selected 4; the current
		// gem ends at x=3 and slides in from the left.
		exchangeTime = Fstatic.EXCHANGE_TIME;//animation timer
		int temp_Direct = 0;
		
		// An x offset of -1 maps to MOVELEFT, +1 to MOVERIGHT, a y offset of -1 to MOVEDOWN and +1
		// to MOVEUP; when the cells are not side by side, nDir is left alone.
		if( currentX - selectedX ==  -1 ){
			if(currentY - selectedY ==  0){
				box[currentX][currentY].nDir = 6;
				box[selectedX][selectedY].nDir = 4;
			}
			temp_Direct = MOVELEFT;
		}
		else if( currentX - selectedX ==  1 ){
			if(currentY - selectedY ==  0){
				box[currentX][currentY].nDir = 4;
				box[selectedX][selectedY].nDir = 6;
			}
			temp_Direct = MOVERIGHT;
		}
		else if( currentY - selectedY ==  -1 ){
			if(currentX - selectedX ==  0){
				box[currentX][currentY].nDir  = 2;
				box[selectedX][selectedY].nDir = 8;
			}
			temp_Direct = MOVEDOWN;
		}
		else if( currentY - selectedY ==  1 ){
			if(currentX - selectedX ==  0){
				box[currentX][currentY].nDir = 8;
				box[selectedX][selectedY].nDir = 2;
			}
			temp_Direct = MOVEUP;
		}
		
		if (isSelf && !isReExchange && Main.gameMIDlet.gamemodel==Fstatic.RALLERA_MODEL)
		{
			// send the move information to the other players.
			sendGemMoveInfo(temp_Direct);
		}
		
		//exchange the jewels information
		RandPos temp = box[selectedX][selectedY];
		box[selectedX][selectedY] = box[currentX][currentY];
		box[currentX][currentY] = temp;
	}
	
	/**
	 * Under what circumstances the judge gems can be removed
	 * @param i  try to consider 7 jewels as linked one row/column
	 * @param j
	 * @param isrow adjust the row for the column 
	 * @return true--can delete  false--can not delete
	 */
	public boolean isSameType(int i, int j, boolean isrow) {
		// isrow false tests the column triple (i,j-1),(i,j),(i,j+1); true tests the row triple.
		// The two outer cells must pass canClear, while the middle one is left to the caller. A
		// triple matches if all three share a colour, if two share one and the third is a
		// wildcard, or if any two are wildcards. The caller keeps the middle off the edges so both
		// neighbours stay in range.
		if (!isrow) {
			//considering the safe of the index
			if (canClear(i, j-1)&&canClear(i, j+1)) {
				if ((box[i][j].type==box[i][j-1].type&&box[i][j].type==box[i][j+1].type)
						||(box[i][j].type==box[i][j-1].type&&box[i][j+1].state  ==4)
						||(box[i][j].type==box[i][j+1].type&&box[i][j-1].state  ==4)
						||(box[i][j+1].type==box[i][j-1].type&&box[i][j].state  ==4)
						||(box[i][j].state  ==4&&box[i][j-1].state  ==4)
						||(box[i][j].state  ==4&&box[i][j+1].state  ==4)
						||(box[i][j+1].state  ==4&&box[i][j-1].state  ==4)
						) {//consider ordinal jewels or 4 magic beans
					return true;
				} else {// only the same type test
					return false;		
				}
			} else {// can not delete
				return false;	
			}	
		} else {
			//considering the safe of the index
			if (canClear(i-1, j)&&canClear(i+1, j)) {
				if ((box[i][j].type==box[i-1][j].type&&box[i][j].type==box[i+1][j].type)
					||(box[i-1][j].type==box[i][j].type&&box[i+1][j].state  ==4)
					||(box[i-1][j].type==box[i+1][j].type&&box[i][j].state  ==4)
					||(box[i+1][j].type==box[i][j].type&&box[i-1][j].state  ==4)
					||(box[i-1][j].state  ==4&&box[i][j].state  ==4)
					||(box[i-1][j].state  ==4&&box[i+1][j].state  ==4)
					||(box[i][j].state  ==4&&box[i+1][j].state  ==4)
						) {//consider ordinal jewels or 4 magic beans
					return true;	
				}else {// only the same type test
					return false;
				}
			} else {// can not delete
				return false;	
			}
		}
	}
	public boolean canClear(int i,int j){
		// A gem can join a match only when it has a colour, no pending special change, has not
		// gone past step 1 of clearing, and is not falling.
		return box[i][j].type>0&&box[i][j].changState<=0&&box[i][j].nStep<=1&&!box[i][j].isFall;
	}
	
	public void clearOthers(int x,int y,int[] dir,byte[] type)
	{
		// Used when the centre is a wildcard. The first arm found sets the colour; any later arm
		// of another colour has its cells reset to clear 0 and is switched off with -1. Arm 0
		// covers rows dir..y-1, 1 rows y+1..dir, 2 columns dir..x-1, and 3 columns x+1..dir.
		boolean flag = false;
		byte temp = -1;
		for (int l=0;l<4;l++)
		{
			if (!flag && dir[l] >= 0)
			{
				flag = true;
				temp = type[l];
			}
			else if (dir[l] >= 0)
			{
				switch (l)
				{
				case 0:
					if (dir[l] >= 0 && type[l] != temp)
					{
						for (int i=dir[l];i<y;i++)
						{
							clear[x][i] = 0;
						}
						dir[l] = -1;
					}
					break;
				case 1:
					if (dir[l] >= 0 && type[l] != temp)
					{
						for (int i=y+1;i<=dir[l];i++)
						{
							clear[x][i] = 0;
						}
						dir[l] = -1;
					}
					break;
				case 2:
					if (dir[l] >= 0 && type[l] != temp)
					{
						for (int i=dir[l];i<x;i++)
						{
							clear[i][y] = 0;
						}
						dir[l] = -1;
					}
					break;
				case 3:
					if (dir[l] >= 0 && type[l] != temp)
					{
						for (int i=x+1;i<=dir[l];i++)
						{
							clear[i][y] = 0;
						}
						dir[l] = -1;
					}
					break;
				}
			}
		}
	}
	
	/** 
	 * considering the consecutive and same jewels neighbor
	 */
	public void  checkClear() {

		// Pass one adds 1 to all three cells of every clearable triple, so overlaps build up: five
		// in a row counts 1,2,3,2,1, maxclear is 3, and the middle cell becomes the centre.
		int nFind = 0;
		int maxclear = 0;
		for (int i=0;i<7;i++){
			for (int j=0;j<7;j++){				
				if( canClear( i, j ) ){
					if(j>0&&j<6&&isSameType(i, j,false)){
						clear[i][j]++;
						clear[i][j-1]++;
						clear[i][j+1]++;
						int temp = j-1;
						for (int k=0;k<3;k++)
						{
							if (clear[i][temp] > maxclear)
							{
								maxclear = clear[i][temp];
							}
							temp++;	
						}
						isClear = true;
						nFind ++;
					}
					if(i>0&&i<6&&isSameType(i, j,true)){
						clear[i][j]++;
						clear[i-1][j]++;
						clear[i+1][j]++;
						int temp = i-1;
						for (int k=0;k<3;k++)
						{
							if (clear[temp][j] > maxclear)
							{
								maxclear = clear[temp][j];
							}
							temp++;	
						}
						isClear = true;
						nFind ++;	
					}
				} 	
			}
		}
		boolean bSendFit = false;
		if (nFind > 0)
		{
			// The combo, then the plain three-cell groups in each column and row, are counted
			// before the centres rewrite clear[][].
			SetCombo(true);
			
			
			for (int i=0;i<7;i++)
			{
				CountGroup(i,false);
				CountGroup(i,true);
			}
			noActionTime = 0;
			gameMain.bUseLarge = false;
			// Centres are taken from the highest count down. Example: four in a row counts
			// 1,2,2,1; the first count-2 cell in scan order becomes the centre, and its arm loop
			// sets the other one to 1, so it does not become a second centre.
			for (int k=maxclear;k>1;k--)
			{
				for( int i = 0; i < 7; i++ )
					for( int j = 0; j < 7; j++ )
					{
						int nSame = 0;
						if (clear[i][j]==k && box[i][j].changState == 0)//make it can not to change state again.		
						{
							int[] nDir = new int[4];
							byte[] isHaveSpeGem = new byte[4];
							byte[] nType = new byte[4];
							byte[] isState4 = new byte[4];
							
							CheckFitGem(i,j,nDir,isHaveSpeGem,nType,isState4);
							boolean bNeedFit = false;
							// A plain centre with no special gem in its arms becomes a new special
							// through a fit; otherwise the existing specials or wildcards decide
							// how the arms are cleared.
							if (box[i][j].state <= 0)
								bNeedFit = true;
							else
								bNeedFit = false;
							boolean isHaveState4 = true;
							if (box[i][j].state == 4)
								isHaveState4 = true;
							else
								isHaveState4 = false;

							if (isHaveSpeGem[0] > 0 || isHaveSpeGem[1] > 0
								|| isHaveSpeGem[2] > 0 || isHaveSpeGem[3] > 0)
								bNeedFit = false;
							if (isState4[0] > 0 || isState4[1] > 0
								|| isState4[2] > 0 || isState4[3] > 0)
								isHaveState4 = true;
							
							// A wildcard centre can touch arms of different colours; clearOthers
							// keeps only the arms that match the first one.
							if (box[i][j].state == 4)
							{
								byte SaveType = 0;
								for (int m=0;m<4;m++)
								{
									if (nDir[m] >= 0 && SaveType == 0)
									{
										SaveType = nType[m];
									}
									if (nDir[m] >= 0 && SaveType > 0
											&& SaveType != nType[m])
									{
										clearOthers(i,j,nDir,nType);
										break;
									}
								}
							}
							
							//clear the jewels
							nSame++;
							for (int n=0;n<4;n++)
							{
								if (nDir[n] >= 0)
								{
									switch(n)
									{
									case 0:
										// Arm cells are marked 1; in a fit they slide toward the
										// centre, with the upper arm moving down (13), the lower
										// arm up (10), the left arm right (12) and the right arm
										// left (11).
										while(nDir[n] < j )
										{
											clear[i][nDir[n]] = 1;
											nSame++;
											if (bNeedFit)
											{
												isLeft = true;
												SetFit(i,j,i,nDir[n],13);
											}
											else if (isHaveState4)
											{
												box[i][nDir[n]].SetOtherSpecialState((byte)14);
											}
											nDir[n]++;
										}
										break;
									case 1:
										while (nDir[n] >= j + 1)
										{
											clear[i][nDir[n]] = 1;
											nSame++;
											if (bNeedFit)
											{
												isLeft = true;
												SetFit(i,j,i,nDir[n],10);
											}
											
											else if (isHaveState4)
											{
												box[i][nDir[n]].SetOtherSpecialState((byte)14);
											}
											nDir[n]--;
										}
										break;
									case 2:
										while (nDir[n] < i)
										{
											clear[nDir[n]][j] = 1;
											nSame++;
											if (bNeedFit)
											{
												isLeft = true;
												SetFit(i,j,nDir[n],j,12);
											}
											
											else if (isHaveState4)
											{
												box[nDir[n]][j].SetOtherSpecialState((byte)14);
											}
											nDir[n]++;
										}
										break;
									case 3:
										while (nDir[n] >= i + 1)
										{
											clear[nDir[n]][j] = 1;
											nSame++;
											if (bNeedFit)
											{
												isLeft = true;
												SetFit(i,j,nDir[n],j,11);
											}
											
											else if (isHaveState4)
											{
												box[nDir[n]][j].SetOtherSpecialState((byte)14);
											}
											nDir[n]--;
										}
										break;
									default:
										break;
									}
								}
							}				
							box[i][j].changState = 0;
							box[i][j].nDir = 0;
							// The centre gets its future special state and, unless wildcards are
							// involved, waits at step 2 until the fit ends.
							if (bNeedFit)
							{
								bSendFit = true;
								box[i][j].changState = GenerateSpecialType(2,i,j);
								if (!isHaveState4)
								{
									box[i][j].nStep = 2;
								}
							}
							if (isHaveState4)
							{
								box[i][j].SetOtherSpecialState((byte)14);
							}
							
							clear[i][j] = 1;
							if (isSelf && Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL)
							{
								addenergy = addenergy + nSame;
								multiClear = multiClear + nSame;
							}
							// The score is stored on the centre and paid later by isClear: 50 per
							// gem plus 50 per combo step, so 5 gems at combo 2 give 350.
							if (isSelf)
								box[i][j].SetClearScore(nSame*50 + combo*50);
							nDir = null;isHaveSpeGem = null;nType = null;
						}
					}
			}
		}
		if (isSelf)
		{
			// The first match of a chain (combo still 0) plays the base sound; initCombo plays the
			// others.
			if (nFind > 0 &&combo == 0
					&& isSelf
					&& Main.gameMIDlet.isSoundEffect)
			{
				Main.gameMIDlet.soundPool.PlaySound(gameMain.combo32SoundID, 0);
			}
			if (Main.gameMIDlet.gamemodel == Fstatic.RALLERA_MODEL && bSendFit)
			{
			}
		}
	}
	
	public void SetCombo(boolean bHaveClear)
	{
		// Once the combo timer has run out, a match that uses either swapped cell starts a new
		// chain at 0 with 2000 units. While the timer still runs, any new match extends the chain
		// through initCombo.
		if (bHaveClear)
		{
			if (comboKeepTime <= 0)
			{
				if (clear[currentX][currentY] > 0
						|| clear[selectedX][selectedY] > 0)
				{
					comboKeepTime = 2000;
					combo = 0;
				}
			}
			else
			{
				initCombo(2000);
			}
		}
	}
	
	public void initCombo(int time)
	{
		combo ++;
		comboKeepTime = time;
		if (isSelf){
			gameMain.combofFrame.setFinish(false);
			gameMain.combofFrame.setCurrentFrame(0,0);
			nComboAlphaTime = 0;
			if (Main.gameMIDlet.isSoundEffect)
			{
				// The sounds cycle every four steps by (combo-1)%4, so combo 5 uses the first one
				// again.
				int comboFileCount = (combo - 1)%4;
				switch (comboFileCount)
				{
				case 0:
					Main.gameMIDlet.soundPool.PlaySound(gameMain.combo42SoundID, 0);
					break;
				case 1:
					Main.gameMIDlet.soundPool.PlaySound(gameMain.combo52SoundID, 0);
					break;
				case 2:
					Main.gameMIDlet.soundPool.PlaySound(gameMain.combo62SoundID, 0);
					break;
				case 3:
					Main.gameMIDlet.soundPool.PlaySound(gameMain.combo72SoundID, 0);
					break;
				}
			}
			if (combo > gameMain.maxCombo)
			{
				gameMain.maxCombo = combo;
			}
		}
	}
	
	public int CountGroup(int n,boolean bRow)
	{
		int nScore = 0;
		// Walks column n (bRow false) or row n looking for three consecutive clearable cells whose
		// clear is exactly 1, meaning a plain triple not shared with another line. Each one found
		// scores combo*50+150 on its first cell and marks all three when a wildcard is among them.
		// Returns the last group's score, or 0.
		if (!bRow)
		{
			for (int j=1;j<6;)
			{
				boolean bFound = false;
				if (canClear( n, j )&& canClear( n, j - 1 ) && canClear(n, j + 1))
				{
					if (clear[n][j-1] == 1 && clear[n][j] == 1 && clear[n][j+1] == 1)
					{
						if (isSelf)
						{
							nScore = combo*50 + 150;
							box[n][j-1].SetClearScore( nScore );
						}
						if (box[n][j-1].state == 4 || box[n][j].state == 4 || box[n][j+1].state == 4)
						{
							box[n][j-1].SetOtherSpecialState((byte)14);
							box[n][j].SetOtherSpecialState((byte)14);
							box[n][j+1].SetOtherSpecialState((byte)14);
						}
						bFound = true;
						// Moving on by 2 without the extra increment centres the next window two
						// cells further on, so it shares one cell with this one.
						j+=2;
						if (Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL
								&&isSelf){
							addenergy += 3;
							commonClear += 3;
						}
					}
				}
				if (!bFound)
					j++;
			}
		}
		else
		{
			for (int i=1;i<6;)
			{
				boolean bFound = false;
				if (canClear( i, n )&& canClear(i - 1, n ) && canClear(i + 1, n))
				{
					if (clear[i-1][n] == 1 && clear[i][n] == 1 && clear[i+1][n] == 1)
					{
						if (isSelf)
						{
							nScore = combo*50 + 150;
							box[i-1][n].SetClearScore( nScore );
						}
						if (box[i-1][n].state == 4 || box[i][n].state == 4 || box[i+1][n].state == 4)
						{
							box[i-1][n].SetOtherSpecialState((byte)14);
							box[i][n].SetOtherSpecialState((byte)14);
							box[i+1][n].SetOtherSpecialState((byte)14);
						}
						bFound = true;
						i+=2;
						if (isSelf && Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
							commonClear += 3;
							addenergy += 3;
						}
					}
				}
				if (!bFound)
					i++;
			}
		}
		return nScore;	
	}
	
	public void CheckFitGem(int x,int y,int[] dir,byte[] bspe,byte[] ntype,byte[] state4)
	{
		// For each arm (0 up, 1 down, 2 left, 3 right), scans from the board edge inward and keeps
		// the farthest marked cell that connects to (x,y), or -1. Over the cells from that end to
		// the centre inclusive, it records the last non-wild colour, whether any cell is a
		// wildcard, and the OR of all states, so the centre's own state goes into every arm found.
		for (int n=0;n<4;n++)
		{
			dir[n] = -1;
			bspe[n] = 0;
			ntype[n] = -1;
			state4[n] = 0;
			switch(n)
			{
			case 0:
				for ( int temp = 0;  temp < y; temp++)
				{
					if (clear[x][temp] >= 1 && connect(x, y, x, temp))
					{
						dir[n] = temp;
						break;
					}
				}
				if (dir[n]>=0)
				{
					for (int i = dir[n];i<=y;++i)
					{
						
						if (box[x][i].state != 4)
							ntype[n] = box[x][i].type;
						else
							state4[n] = 1;
						bspe[n] |= box[x][i].state;
					}
				}
				break;
			case 1:
				for ( int temp = 6;  temp > y; temp--)
				{
					if (clear[x][temp] >= 1 && connect(x, y, x, temp))
					{
						dir[n] = temp;
						break;
					}
				}
				if (dir[n]>=0)
				{
					for (int i = y;i<=dir[n];++i)
					{
						if (box[x][i].state != 4)
							ntype[n] = box[x][i].type;
						else
							state4[n] = 1;
						bspe[n] |= box[x][i].state;
					}
				}
				break;
			case 2:
				for ( int temp = 0;  temp < x; temp++)
				{
					if (clear[temp][y] >= 1 && connect(x, y, temp, y))
					{
						dir[n] = temp;
						break;
					}
				}
				if (dir[n]>=0)
				{
					for (int i = dir[n];i<=x;++i)
					{
						if (box[i][y].state != 4)
							ntype[n] = box[i][y].type;
						else
							state4[n] = 1;
						bspe[n] |= box[i][y].state;
					}
				}
				break;
			case 3:
				for ( int temp = 6;  temp > x; temp--)
				{
					if (clear[temp][y] >= 1 && connect(x, y, temp, y))
					{
						dir[n] = temp;
						break;
					}
				}
				if (dir[n]>=0)
				{
					for (int i = x;i<=dir[n];++i)
					{
						if (box[i][y].state != 4)
							ntype[n] = box[i][y].type;
						else
							state4[n] = 1;
						bspe[n] |= box[i][y].state;
					}
				}
				break;
			}
		}
	}
	
	public void SetFit(int nCenterX,int nCenterY,int x,int y,int nDir)
	{
		// Puts the gem into the fit step (nStep 4, isMove) and stores its distance to the centre
		// in pixels; with the codes checkClear passes this is positive. Example: an arm cell 2
		// rows above the centre with code 13 gets 2 cells.
		box[x][y].nStep = 4;
		box[x][y].isMove = true;
		box[x][y].nDir = (byte)nDir;
		int each_element = (int)(isSelf?Fstatic.EACH_ELEMENT:Fstatic.EACH_ELEMENT*0.45);
		switch(nDir)
		{
		case 10:
			box[x][y].distance = (y-nCenterY)*each_element;
			break;
		case 11:
			box[x][y].distance = (x-nCenterX)*each_element;
			break;
		case 12:
			box[x][y].distance = (nCenterX - x) * each_element;
			break;
		case 13:
			box[x][y].distance = (nCenterY - y) * each_element;
			break;
		}
		if (box[x][y].distance % each_element != 0 )
			box[x][y].distance = box[x][y].distance / each_element * each_element;
	}
	
	public boolean CheckAroundGem(int a,int b)
	{
		// Like canClear, but accepts any step and rejects a gem that is sliding toward a centre.
		if (box[a][b].type > 0
				&& box[a][b].changState <= 0
				&&!box[a][b].isMove
				&&!box[a][b].isFall)
			return true;
		else
			return false;
	}
	
	/**
	 * Bomb: marks up to 8 neighbours through setClear at step 3 and, while a combo is running, the
	 * four cells two away, each earning combo*50 extra. setClear pays 50 only for cells not yet
	 * marked, so a bomb in the corner (0,0) at combo 0 scores at most 3 cells and 150 points. The
	 * total is stored on the bomb for isClear to pay, and any hit extends the combo by 3000 units.
	 */
	public boolean isStyleBox(int a,int b){/*EXPL: for state = 1*/
				
		boolean isSb = false;	
		int nScore = 0;
		byte nextStep = 3;
		
		int nClearCount = 0;
		if( box[a][b].state  == 1 )
		{
			isSb = true;
			clear[a][b] = 1;
			
			if(b>=1&&CheckAroundGem(a, b-1) ){
				nScore += setClear(a, b-1,nextStep);
				nClearCount ++;
			}
			if(a>=1&&CheckAroundGem(a-1,b)){
				nScore += setClear(a-1, b,nextStep);
				nClearCount ++;
			}
			if(a<=5&&CheckAroundGem(a+1,b)){
				nScore += setClear(a+1, b,nextStep);
				nClearCount ++;
			}
			if(a>=1&&b>=1&&CheckAroundGem(a-1,b-1)){
				nScore += setClear(a-1, b-1,nextStep);
				nClearCount ++;
			}
			if(a<=5&&b>=1&&CheckAroundGem(a+1,b-1)){
				nScore += setClear(a+1, b-1,nextStep);
				nClearCount ++;
			}
			if(a>=1&&b<=5&&CheckAroundGem(a-1,b+1)){
				nScore += setClear(a-1, b+1,nextStep);
				nClearCount ++;
			}
			if(b<=5&&CheckAroundGem(a,b+1)){
				nScore += setClear(a, b+1,nextStep);
				nClearCount ++;
			}
			if(a<=5&&b<=5&&CheckAroundGem(a+1,b+1)){
				nScore += setClear(a+1, b+1,nextStep);
				nClearCount ++;
			}

			if (combo >0)
			{
				if(a>=2&&CheckAroundGem(a-2, b)){
					nScore += setClear(a-2, b,nextStep);
					nScore+=combo*50;
					nClearCount ++;
				}
				if(a<=4&&CheckAroundGem(a+2, b)){
					nScore += setClear(a+2, b,nextStep);
					nScore+=combo*50;
					nClearCount ++;
				}
				if(b>=2&&CheckAroundGem(a, b-2)){
					nScore += setClear(a, b-2,nextStep);
					nScore+=combo*50;
					nClearCount ++;
				}
				if(b<=4&&CheckAroundGem(a, b+2)){
					nScore += setClear(a , b+2,nextStep);
					nScore+=combo*50;
					nClearCount ++;
				}
			}
			if (isSelf && Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
				addenergy += nClearCount;
				multiClear += nClearCount;
			}
			if (nScore > 0 && isSelf)
			{
				box[a][b].SetClearScore(nScore);
				isZding = true;
			}
			if (nClearCount > 0) {
				initCombo(3000);
			}
		}
		return isSb;
	}
	
	public int setClear(int x,int y,byte nextStep)
	{
		int nScore = 0;
		if (clear[x][y] == 0)
		{
			nScore = 50;
		}
		// A cell already at 10 keeps that value so its own special effect still waits; another
		// bomb keeps nStep 1, so isClear sets it off in turn and the explosions chain.
		if (clear[x][y] != 10)	//EXPL:for styleBox wait for next time procedure.
			clear[x][y] = 1;
		
		if (box[x][y].state != 1)
			box[x][y].nStep = nextStep;
		return nScore;
	}
	
	public boolean isThecolor(int a,int b)//EXPL: for 2 state.
	{
		boolean isTo = false;
		// Marks every gem of the source's colour, the source included; the points setClear returns
		// are not added up here.
		if( box[a][b].state  == 2 ){
			int type = box[a][b].type;
			for (int i=0;i<7;i++){
				for (int j=0;j<7;j++){
					if(type== box[i][j].type){
						isTo = true;
						setClear(i,j,(byte)3);
					}					
				}
			}				
		}
		return isTo;
	}
	
	public boolean isLighting(int a,int b)//EXPL: for 3 state.
	{
		boolean isLi = false;
		int VorP = 0;
		// With a combo running, clears all of column a and row b, with combo*50 extra per gem.
		// Otherwise it clears one line: in single player VorP comes from CTools.getRandom(2),
		// where 0 means column a, and other modes keep it at 0. Hit cells are tagged with state
		// 13.
		if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL)
		{
			VorP = CTools.getRandom(2);
		}
		
		int nScore = 0;
		byte nextstep = 3;
		
		int nClearCount = 0;
		if( box[a][b].state  == 3 ){
			isLi = true;
			for (int i=0;i<7;i++){
				if (combo >0){
					if (CheckAroundGem(a,i))
					{
						nScore += setClear(a,i,nextstep);
						nScore+=combo*50;
						nClearCount ++;
						box[a][i].SetOtherSpecialState((byte)13);
					}
					if (CheckAroundGem(i,b))
					{
						nScore += setClear(i,b,nextstep);
						nScore+=combo*50;
						nClearCount ++;
						box[i][b].SetOtherSpecialState((byte)13);
					}
					
				} else {
					if (VorP == 0) {
						if (CheckAroundGem(a,i))
						{
							nScore += setClear(a,i,nextstep);
							nClearCount ++;
							box[a][i].SetOtherSpecialState((byte)13);
						}
					} else {
						if (CheckAroundGem(i,b))
						{
							nScore += setClear(i,b,nextstep);
							nClearCount ++;
							box[i][b].SetOtherSpecialState((byte)13);
						}
					}
				}
			}		
			if (isSelf && Main.gameMIDlet.gamemodel==Fstatic.SINGLE_MODEL){
				addenergy += nClearCount;
				multiClear += nClearCount;
			}
			if (nScore > 0 && isSelf)
			{
				box[a][b].SetClearScore(nScore);
				isZding = true;
			}
			if (nClearCount > 0) {
				initCombo(3000);
			}
		}
		return isLi;
	}
	
	/** set exchanged to start status again*/
	public void setExchange(){
		// Only acts when a gem is selected: starts the swap animation and uses up the selection.
		if( isSelected ){
			isExchange = true;
			exchangeTime = Fstatic.EXCHANGE_TIME;
			isSelected = false;
			doExchange();
		}
	}
	/**moving up in the direction*/
	public void moveUp(){
		// Deselecting at the edge stops a swap across the board, while the cursor itself wraps: 0
		// becomes (-1+7)%7 = 6.
		if (currentY==0) {
			isSelected=false;
		}
		currentY=(--currentY+7)%7;
		setExchange();
	}
	
	/**moving down in the direction */
	public void moveDown(){
		// Row 6 wraps to 0.
		if (currentY==6) {
			isSelected=false;
		}
		currentY=++currentY%7;
		setExchange();
	}
	
	/** moving left*/
	public void moveLeft(){
		// Column 0 wraps to 6, as in moveUp.
		if (currentX==0) {
			isSelected=false;
		}
		currentX=(--currentX+7)%7;
		setExchange();
	}
	
	/** moving right*/
	public void moveRight(){
		if (currentX==6) {
			isSelected=false;
		}
		currentX=++currentX%7;
		setExchange();
	}
	
	/** press enter key*/
	public void ok(){
		// Ignored while a swap or its reversal is running.
		if(!isReExchange&&!isExchange){
			selectedX = currentX;
			selectedY = currentY;
		}
	}
	
	public void drawReadyGo(Graphics g)
	{
		// The countdown runs only on the local board before the first start: goStep 0, 1 and 2
		// paint threeFrame, twoFrame and oneFrame.
		if (!reStart && isSelf)
		{
			if (gameMain.oneFrame != null && gameMain.twoFrame != null
					&& gameMain.threeFrame != null)
			{
				switch (goStep)
				{
				case 0:
					gameMain.threeFrame.paint(g);
					break;
				case 1:
					gameMain.twoFrame.paint(g);
					break;
				case 2:
					// After its first frame, oneFrame's position moves 20 pixels down on each
					// draw.
					gameMain.oneFrame.setPosition(gameMain.oneFrame.x,
							gameMain.oneFrame.y + (gameMain.oneFrame.getCurrentFrame() == 0?0:20));
					gameMain.oneFrame.paint(g);
					break;
				}
			}
		}
	}

	
	public boolean StartLogic(long tick)
	{
		// Returns false when there is nothing to run (time is up, or a restart whose drop-in has
		// finished) and while oneFrame plays out; otherwise true.
		if (timeup
				|| (startBoxDownTime == 0 && reStart))
		{
			return false;
		}
		
		if (!reStart && this.gameMain.oneFrame.getCurrentFrame() > 0)
		{
			this.gameMain.oneFrame.setFPS(50);
			this.gameMain.oneFrame.updateframe(tick);
			return false;
		}
		if (!reStart && startBoxDownTime == 0)
		{
			switch (goStep)
			{
			case 0:
			case 1:
				// Each countdown step lasts 500 tick units: goTime is reset and goStep moves on.
				if (goTime >= 0)
				{
					goTime += tick;
					if (goTime >= 500)
					{
						goTime = 0;
						goStep = goStep + 1;
					}
				}
				break;
			case 2:
				this.gameMain.oneFrame.updateframe(tick);
				break;
			}
		}

		// circleTime counts down first, and any overshoot below 0 is taken off startBoxDownTime.
		// Example: 30 left with tick 50 leaves -20, so 1000 becomes 980.
		if (this.gameMain.circleTime != 0)
		{	
			this.gameMain.circleTime -= tick;
			if(this.gameMain.circleTime < 0){
				startBoxDownTime += this.gameMain.circleTime;
				this.gameMain.circleTime = 0;
			}
		}
		else
		{
			// in the case, it is gem dropping , ensure that box not to run animation.
			if( downFlag ){
				// End drop: while gems are still on screen the board keeps falling; when it is
				// done a new board is built, and for a level-up restart the level banner is reset.
				downFlag = procBoxEnd( tick );
				if( !downFlag ){
					initBox();
					if ( isleveluprestart ){
						Fstatic.lvFrame.setFinish(false);
						lvTime = 0;
					}
				}
				return true;
			}
			// level animation, only in game mode 0 and not for a nomove player.
			if (Main.gameMIDlet.gamemodel == Fstatic.SINGLE_MODEL
				&& !isnomove							// this player is not nomove player.
				&& Fstatic.lvFrame != null
				&& !Fstatic.lvFrame.isFinish())
			{
				if ((Fstatic.lvFrame.getCurrentFrame() == 0) && Fstatic.lvFrame.tick == 0
						&& Main.gameMIDlet.isSoundEffect)
				{
					Main.gameMIDlet.soundPool.PlaySound(this.gameMain.levelnumSoundID, 0);
				}
				lvTime += tick;
				Fstatic.lvFrame.updateframe(tick);
			}
			else
			{
				// The drop-in runs for startBoxDownTime units; at the end the gems snap to their
				// slots and the round state (nomove, idle time, hint and combo) is reset.
				if( startBoxDownTime != 0 ){
					procBoxStart( tick );
					startBoxDownTime -= tick;
					if(startBoxDownTime <= 0){
						initBoxPostion();
						startBoxDownTime = 0;
						isleveluprestart = false;
						
						isnomove = false;
						
						noActionTime = 0;
						gameMain.bUseLarge = false;
						combo = 0;
					}
				}
			}
		}
		return true;
	}
	
	public void initBoxPostion()
	{
		// Snaps every gem onto its slot, removing any drop-in rounding.
		int each_element = (int)(isSelf?Fstatic.EACH_ELEMENT:Fstatic.EACH_ELEMENT*0.45);
		for( int i = 0; i < 7; i++ )
			for( int j = 0; j < 7; j++ ){
				box[i][j].setPosition( i * each_element, j * each_element, isSelf);
			}
	}

	public void drawDrop(Graphics g, String _title) {}
	
	/**
	 * Refill gems (nType 1) become special only when getRandom(100) returns 52 or 53. Centre gems
	 * (2 to 4) always become special. For both, only one state 4 is allowed at a time, and an
	 * extra 4 becomes 1. On the local board, state 2 is always turned into 3. Remote boards take
	 * refill states from the received queue and 0 otherwise.
	 */
	public byte GenerateSpecialType(int nType,int x,int y)
	{
		int nSpecial = 0;
		if (isSelf)
		{
			switch(nType)
			{
			case 1:
				//we need to limit the appearance of magic beans 
				 nSpecial = CTools.getRandom(100);
				if( (nSpecial > 51) && (nSpecial <54) ){
					nSpecial = CTools.getRandom(4) + 1;
					if (!haveState4 && nSpecial == 4)
						haveState4 = true;
					else if (nSpecial == 4)
						nSpecial = 1;
				}
				else{
					nSpecial = 0;
				}
				break;
			case 2:
			case 3:
			case 4:
				nSpecial = CTools.getRandom(4) + 1;
				if (!haveState4 && nSpecial == 4)
				{
					haveState4 = true;
				}
				else if (nSpecial == 4)
				{
					nSpecial = 1;
				}
				break;
			}
			
			if (nSpecial == 2)
			{
				nSpecial = 3;
			}
		}
		else
		{
			if (nType == 1)
				nSpecial = downStateBox[x][y];
			else
				nSpecial = 0;
		}	
		return (byte)nSpecial;
	}
	
	public byte GetRandType(int num)
	{
		byte nRand = 0;
		// num below 2 gives 0. A num of 4 gives 2 for an odd draw and 0 for an even one; 5 gives 3
		// for draws 0..80 (81 of 100) and 0 otherwise; every other count gives 4.
		if (num > 1)
		{
			nRand = (byte)( Math.abs(Fstatic.random.nextInt(100)%100));
		
			switch(num)
			{
			case 4://4 peers
				if (nRand % 2 == 1)
				{
					nRand = 2;
				}
				else
				{
					nRand = 0;	
				}
				break;
			case 5://5 peers
				if (nRand <= 80)
				{
					nRand = 3;
				}
				else
				{
					nRand = 0;
				}
				break;
			default:
				nRand = 4;
			}
		}
		return nRand;
	}
	
	public void sendInitBox()
	{
		byte[] tempstatebrick = new byte[49];
		byte[] temptypebrick = new byte[49];
		
		// Flattens the grid as index x*7+y, so cell (2,3) lands at 17; the message is sent only if
		// the handler's thread is alive.
		for (int i=0;i<7;i++)
		{
			for (int j=0;j<7;j++)
			{
				temptypebrick[i*7+j] = box[i][j].type;
				tempstatebrick[i*7+j] = box[i][j].state;
			}
		}
		GemInitInfo tempinitinfo = new GemInitInfo();
		tempinitinfo.nId = userID;
		tempinitinfo.aStateBrick = tempstatebrick;
		tempinitinfo.aTypeBrick = temptypebrick;
		
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_INIT, userID, 0, tempinitinfo));
		}
	}
	public void sendGemDropInfo()
	{
		GemDropInfo tempgemDropInfo = new GemDropInfo();
		
		int[] tempbrick = new int[49];
		tempgemDropInfo.aBrick = tempbrick;
		byte[] temptypebrick = new byte[49];
		tempgemDropInfo.aTypeBrick = temptypebrick;
		byte[] tempstatebrick = new byte[49];
		tempgemDropInfo.aStateBrick = tempstatebrick;
		tempgemDropInfo.nId = userID;
		
		// Uses the same x*7+y order, with i/7 as x. Each cell is packed into one int: colour from
		// bit 24, state from bit 18, falling at bit 17, moving at bit 16, nStep from bit 12,
		// changState from bit 8, nDir from bit 4, and clear in the low bits. Example: colour 3 and
		// nStep 1, with everything else 0, give 0x03001000. The refill queues are sent alongside,
		// unpacked.
		for (int i=0;i<49;i++)
		{
			tempgemDropInfo.aBrick[i] = 0x0;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].type << 24;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].state << 18;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].isFall?(0x1 << 17):0;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].isMove?(0x1 << 16):0;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].nStep << 12;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].changState << 8;
			tempgemDropInfo.aBrick[i] |= box[i/7][i%7].nDir << 4;
			tempgemDropInfo.aBrick[i] |= clear[i/7][i%7];
			
			tempgemDropInfo.aTypeBrick[i] = downBox[i/7][i%7];
			tempgemDropInfo.aStateBrick[i] = downStateBox[i/7][i%7]; 
		}
		
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_DROP, userID, 0, tempgemDropInfo));
		}
	}
	
	public void sendGemMoveInfo(int ndir)
	{
		GemMoveInfo tempmoveinfo = new GemMoveInfo();
		int[] tempsimples = new int[49];
		tempmoveinfo.aBrick = tempsimples;
		tempmoveinfo.nId = userID;
		tempmoveinfo.nDirect = (byte)ndir;
		tempmoveinfo.nMovPosx = (byte)currentX;
		tempmoveinfo.nMovPosY = (byte)currentY;
		tempmoveinfo.nCombo = (byte)combo;
		tempmoveinfo.nComboTime = comboKeepTime;
		// Same packing as sendGemDropInfo, plus the moved cell, the MOVE* code from doExchange,
		// and the combo count and timer.
		for (int i=0;i<49;i++)
		{
			tempmoveinfo.aBrick[i] = 0x0;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].type << 24;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].state << 18;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].isFall?(0x1 << 17):0;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].isMove?(0x1 << 16):0;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].nStep << 12;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].changState << 8;
			tempmoveinfo.aBrick[i] |= box[i/7][i%7].nDir << 4;
			tempmoveinfo.aBrick[i] |= clear[i/7][i%7];
		}
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_MOVE, userID, 0, tempmoveinfo));
		}
	}
	
	public void sendGemFitInfo()
	{
		GemFitInfo tempfitinfo = new GemFitInfo();
		tempfitinfo.id = userID;
		tempfitinfo.changeState = new byte[49];
		// Pending special state for each cell, indexed x*7+y.
		for (int i=0;i<7;i++)
		{
			for (int j=0;j<7;j++)
			{
				tempfitinfo.changeState[i*7+j] = (byte)box[i][j].changState;
			}
		}
		
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_FIT, userID, 0, tempfitinfo));
		}	
	}
	
	public void sendmyUserInfo()
	{
		// Posts whatever sendUserInfo holds, which sendmyScoreInfo builds.
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_SCORE, userID, 0, sendUserInfo));
		}
	}
	
	public void sendmyScoreInfo()
	{
		((RalleRaApplication)Main.gameMIDlet.getApplication()).getKeepalive();
		// A new UserInfo is built for each call and sent to GameMain.mMethodCallHandler when one
		// is set; the bare score is also posted to this board's handler for the bus.
		if (GameMain.mMethodCallHandler != null) {
			sendUserInfo = new UserInfo();
			sendUserInfo.nId = userID;
			sendUserInfo.nScore = gamerScore;
			sendUserInfo.nMaxCombo = gameMain.maxCombo;	
			Message msg = Message.obtain();
			msg.what = GameMain.METHOD_CALL_SCORE_CHANGE;
			msg.arg1 = userID;
			msg.obj = sendUserInfo;
			GameMain.mMethodCallHandler.sendMessage(msg);
		}
		
		if (mHandler.getLooper() != null && mHandler.getLooper().getThread().isAlive())
		{
			mHandler.sendMessage(mHandler.obtainMessage(SIGNAL_SEND_SCORE, userID, 0, gamerScore));
		}
	}
	
	public void sendMyOverScore() {
		KeepaliveLogic logic = ((RalleRaApplication)Main.gameMIDlet.getApplication()).getKeepalive();
		// Reports the final score, then looks up this player's win flag in alluserinfos (no entry
		// counts as a loss), adds to the stored win or loss count, saves it and reports both
		// totals.
		if (null != logic) {
			logic.setScore(gamerScore);
			// record the win or loss of this player.
			boolean iswin = false;
			if (gameMain.alluserinfos != null)
			{
				for (int i=0;i<gameMain.alluserinfos.length;i++)
				{
					if (gameMain.alluserinfos[i].nId == userID)
					{
						iswin = gameMain.alluserinfos[i].isWin;
						break;
					}
				}
			}

			if (iswin)
			{
				Main.gameMIDlet.setmyalljoynWins(1);
				GameView.winTimes++;
				GameView.freshTimes = true;
				Main.gameMIDlet.SaveRalleraInfo();
			}
			else
			{
				Main.gameMIDlet.setmyalljoynLoses(1);
				GameView.loseTimes++;
				GameView.freshTimes = true;
				Main.gameMIDlet.SaveRalleraInfo();
			}
			logic.setWonLose(Main.gameMIDlet.getmyalljoynWins(), Main.gameMIDlet.getmyalljoynLoses());
		}
	}
	
	public KeepaliveLogic getLogic() {
        return ((RalleRaApplication)Main.gameMIDlet.getApplication()).getKeepalive();
    }
	
	public abstract void handleMessage(Message msg);
}
