/*
 * Runs a session layer for hosting and joining over an AllJoyn bus. The public request methods
 * pack their arguments into messages for a KeepaliveBusHandler. That handler and a
 * KeepaliveEvtHandler share one HandlerThread created in the constructor, so bus actions, session
 * events and signal handling run one at a time in queue order. Bus-handler cases report back
 * through mEvtSender with the request's what, a status in arg1 and the caller's label in arg2. The
 * host registers local method, signal and auth objects, while a joiner authenticates and reaches
 * the host through proxies; a CheckOnline timer polls liveness on the same thread.
 */
package com.lantarel.rallera.alljoynkeepalive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lantarel.rallera.alljoynbase.AjnBus;
import com.lantarel.rallera.alljoynbase.EventHandler;
import com.lantarel.rallera.alljoynbase.EventSender;
import com.lantarel.rallera.alljoynbase.UserCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.alljoyn.bus.AuthListener;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SignalEmitter;

public class KeepaliveLogic {
	//逻辑层推送事件（发送给UI层）
	
	class KeepaliveEvtHandler extends EventHandler{
		//收到消息后先在逻辑层处理，再统一转发给上层
		
		public KeepaliveEvtHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * Listeners added here receive what handleEvent forwards; KeepaliveLogic.addHandler puts
		 * the same listener on both senders, so it gets action results and forwarded bus or signal
		 * events alike.
		 */
		public void addHandler(EventHandler eHandler){			
			mEvtHandler_evtSender.addHandler(eHandler);
		}
		public void deleteHandler(EventHandler eHandler){			
			mEvtHandler_evtSender.deleteHandler(eHandler);
		}
		public void clearHandler(){			
			mEvtHandler_evtSender.clearHandler();
		}		

		public EventSender mEvtHandler_evtSender= new EventSender();
		
		public void sentEvent(int nNotify) {
			mEvtHandler_evtSender.sentEvent(nNotify);
		}

		public void sentEvent(Message msg) {
			mEvtHandler_evtSender.sentEvent(msg);
		}

		/**
		 * Runs on the logic thread, startGame's message included. After the switch
		 * every message is copied and forwarded to the upper layer; a 2050 that does not include
		 * this user returns early and is not forwarded.
		 */
		@Override
		public void handleEvent(Message msg) {			
			switch(msg.what){
			case AjnBus.EVENT_SESSION_JOINED://有成员加入会话，为该会话创建信号发送接口
				{
					Bundle bundle=(Bundle)msg.obj;
					short nPort = bundle.getShort("sessionPort");
					int nSessionId=bundle.getInt("id");
					String strJoiner=bundle.getString("joiner");
					
					// The signal object is created by binderJoinIn or joinerJoinIn, so a join seen
					// before either has run leaves the emitter unset. Each join replaces the
					// emitter with one bound to the newest session id, and GlobalBroadcast.Off
					// keeps its signals inside that session.
					if(mKeepaliveSignalObject!=null){
						SignalEmitter emitter= new SignalEmitter(mKeepaliveSignalObject,nSessionId, SignalEmitter.GlobalBroadcast.Off);
						mKeepaliveSignalInterface=emitter.getInterface(KeepaliveSignalInterface.class);
					}
				}
				break;
				
			case AjnBus.EVENT_SESSION_LOST:
				// With the emitter gone, every NOTIFY_SEND_SIGNAL_* case below does nothing until
				// a later join or joinerJoinIn sets it again.
				mKeepaliveSignalInterface=null;	
				if(!isHost()){//joiner
					// The message is obtained from mBusHandler, but sendMessage retargets it to
					// this handler. No case here handles it, so it reaches the upper layer only
					// through the forwarding at the end; the client checker raises the same notice
					// the same way.
					this.sendMessage(mBusHandler.obtainMessage(KeepaliveSignalHandler.NOTIFY_ME_LOSTCONNECTION));
				}
				break;
				
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONEJOINED:
				// After a successful emit, the matching keep_signal_handler_* message is queued to
				// this handler, so local listeners see the same event that peers get from the
				// signal. A BusException skips that echo, and the NOTIFY_SEND message itself is
				// still forwarded below.
				if(mKeepaliveSignalInterface!=null){
					Integer intId=(Integer)msg.obj;
					try {
						mKeepaliveSignalInterface.oneJoinin(intId);
						Message message=Message.obtain();
						message.what=KeepaliveSignalHandler.keep_signal_handler_oneJoinin;
						message.obj=intId;
						sendMessage(message);
					} catch (BusException e) {
						e.printStackTrace();
					}		
				}	
				break;
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONELEAVE:				
				if(mKeepaliveSignalInterface!=null){
					KeepaliveUserInfo userinfo=(KeepaliveUserInfo)msg.obj;
					try {
						mKeepaliveSignalInterface.oneLeave(userinfo);
						Message message=Message.obtain();
						message.what=KeepaliveSignalHandler.keep_signal_handler_oneLeave;
						message.obj=userinfo;
						sendMessage(message);
					} catch (BusException e) {
						e.printStackTrace();
					}		
				}				
				break;
				
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_ONELOSTCONNECTION:
				// A null payload is skipped here as well as a missing emitter, so neither the
				// signal nor the echo is produced.
				if(mKeepaliveSignalInterface!=null&&msg.obj!=null){
					KeepaliveUserInfo userinfo=(KeepaliveUserInfo)msg.obj;
					try {
						mKeepaliveSignalInterface.oneLostConnection(userinfo);
						Message message=Message.obtain();
						message.what=KeepaliveSignalHandler.keep_signal_handler_oneLostConnection;
						message.obj=userinfo;
						sendMessage(message);
					} catch (BusException e) {
						e.printStackTrace();
					}		
				}
				break;
				
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_SERVERCLOSED:
				if(mKeepaliveSignalInterface!=null){
					String serverName=(String)msg.obj;
					try {
						// No echo is queued after serverClosed, so local listeners learn of the
						// close only from this NOTIFY_SEND message being forwarded.
						mKeepaliveSignalInterface.serverClosed(serverName);
					} catch (BusException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_START://开始游戏，广播参与者id
				if(mKeepaliveSignalInterface!=null){
					int[] ids=(int[])msg.obj;
					try {
						mKeepaliveSignalInterface.start(ids);
						
						Message message=Message.obtain();
						message.what=KeepaliveSignalHandler.keep_signal_handler_start;
						// The echo reuses the same int[] of ids, so the keep_signal_handler_start
						// case checks this side's own id against the list it just sent.
						message.obj=msg.obj;
						sendMessage(message);
					} catch (BusException e) {
						e.printStackTrace();
					}		
				}
				break;				
			case KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_FORCEREFRUSH:
				if(mKeepaliveSignalInterface!=null){						
					try {
						mKeepaliveSignalInterface.forceRefrush();						
						Message message=Message.obtain();
						message.what=KeepaliveSignalHandler.keep_signal_handler_forceRefrush;
						sendMessage(message);
					} catch (BusException e) {
						e.printStackTrace();
					}						
				}					
				break;					
				
			case KeepaliveSignalHandler.keep_signal_handler_serverClosed:
				// Once the host announces its close, every METHOD_* request from this side finds
				// no interface and reports -1 until a new join sets one.
				me.mKeepaliveMethodInterface=null;
				break;
				
			case KeepaliveSignalHandler.keep_signal_handler_start:
				{
					boolean bCanStart=false;
					// With ids {3, 7}, a user whose id is 7 passes and the event is forwarded. An
					// id of 5, or 0 because no join-in has completed, makes handleEvent return
					// before forwarding.
					if(msg.obj!=null&&getMyUserId()!=0){//自己已经有id，说明参与了游戏
						int[] users=(int[])msg.obj;
						
						for(int i=0;i<users.length;i++){
							if(users[i]==getMyUserId()){							
								bCanStart=true;
								break;
							}
						}		
					}
					if(!bCanStart){
						return;
					}
				}
				break;	
				
			case KeepaliveSignalHandler.keep_signal_handler_forceRefrush://刷新userinfos
				// This posts METHOD_USER_INFOS to the bus handler instead of fetching here, so the
				// refreshed set and its result event arrive later on the same thread.
				refrushUserInfos();
				break;
				
			default:
				break;				
				
			}//end of switch
			 if(msg.what==KeepaliveSignalHandler.keep_signal_handler_start){
				System.out.println("receive signal game_start!!!!!!!!!!!!!!!");
			 }		
			//统一的公共转发
			Message msgNew=Message.obtain(msg);
			sentEvent(msgNew);
		}		
		
	}

	/**
	 * The thread must be started before getLooper, and both handlers take its looper so bus
	 * actions and events share one queue. AjnBus receives mEvtHandler to deliver session events,
	 * and the auth listener is built from mAjnBus, so it can only come after it.
	 */
	public KeepaliveLogic(Context ctx){
		mContext=ctx;
		me=this;		
		
		//create the handlerthread first
		//then the others			
		mHandlerThread = new HandlerThread("keepalivelogic_thread");
		mHandlerThread.start();
		mEvtHandler= new KeepaliveEvtHandler(mHandlerThread.getLooper());
		mBusHandler = new KeepaliveBusHandler(mHandlerThread.getLooper());		
		mAjnBus=new AjnBus(mEvtHandler,mContext);
		klAuthListener = new KeepaliveAuthListener(mAjnBus,mContext);
		mAjnBus.setMyAuthListener(klAuthListener);
	}
	
	
	/**
	 * Supplies SRP passwords for the bus. The host answers every request with the password set at
	 * create, while a joiner tries a fixed password first and then waits for the user through
	 * inputPassword or cancelInputPassword. While mbValid is false, the setup and password-input
	 * methods return without effect.
	 */
	class KeepaliveAuthListener extends AjnBus.MyAuthListener{
		public KeepaliveAuthListener(AjnBus ajnBus,Context ctx){
			// ajnBus.super(ctx) supplies the enclosing AjnBus instance that the inner class
			// MyAuthListener needs.
			ajnBus.super(ctx);
		}
		
		boolean mbValid=true;
		void setValid(boolean bValid){
			mbValid=bValid;
		}
		boolean getValid(){
			return mbValid;
		}
		
		
		//和密码验证相关的 Object 和 Interface
		KeepaliveAuthInterface mKeepaliveAuthInterface=null;
		KeepaliveAuthObject mKeepaliveAuthObject=null;		
		String mKeepaliveAuthObjPath="/keepaliveauthclient";
		
	
		/**
		 * Registers the host's auth object at mKeepaliveAuthObjPath. On success the key store is
		 * cleared, dropping keys kept from earlier authentications before a peer connects.
		 */
		public boolean initBusObject(AjnBus ajnBus){			
			if(!getValid()){
				return false;
			}
			mKeepaliveAuthObject= new KeepaliveAuthObject();
			if(ajnBus.regBusObject(mKeepaliveAuthObject,mKeepaliveAuthObjPath)){
				mAjnBus.getBusAttachment().clearKeyStore();
				return true;
			}
			else{
				return false;
			}
		}
		/**
		 * Builds the joiner's proxy to the host's auth object within session sid. It returns true
		 * when getInterface yields an interface, and then clears the key store as the host does.
		 */
		public boolean initInterface(String serverName,int sid,AjnBus ajnBus){		
			if(!getValid()){
				return false;
			}
			ProxyBusObject proxyBusObject=ajnBus.getBusAttachment().getProxyBusObject(serverName, mKeepaliveAuthObjPath, sid, new Class<?>[] {KeepaliveAuthInterface.class});
	        mKeepaliveAuthInterface= proxyBusObject.getInterface(KeepaliveAuthInterface.class);
	        if(mKeepaliveAuthInterface!=null){
				mAjnBus.getBusAttachment().clearKeyStore();
	        	return true;
	        }
	        return false;
		}
		/**
		 * The side released depends on isHost, so it must run before mbIsHost changes, as
		 * ACTION_CLOSE and binderLeave arrange. Both references are nulled afterwards whatever the
		 * valid flag.
		 */
		public void releaseInterface(AjnBus ajnBus){
			if(getValid()){
				if(isHost()){
					ajnBus.unregBusObject(mKeepaliveAuthObject);
					mKeepaliveAuthObject=null;
				}
				else{
					mKeepaliveAuthInterface=null;
				}
			}
			mKeepaliveAuthObject=null;
			mKeepaliveAuthInterface=null;
		}
		
		/**
		 * requested creates a new latch for each prompt. inputPassword and cancelInputPassword
		 * count it down from the caller's thread. Before any prompt exists, inputPassword only
		 * stores the password and cancel does nothing.
		 */
		CountDownLatch mPassworDownLatch;
		boolean mbCancel=false;
		public void inputPassword(String pwd){//上层输入password
			if(!getValid()){
				return ;
			}	
			setPassword(pwd);
			if(mPassworDownLatch!=null){
				mPassworDownLatch.countDown();
			}			
		}		
		public void cancelInputPassword(){//上层取消输入password
			if(!getValid()){
				return ;
			}	
			if(mPassworDownLatch!=null){
				// mbCancel is set before the countdown, so the waiting requested sees it, resets
				// it and refuses.
				mbCancel=true;
				mPassworDownLatch.countDown();
			}			
		}
		
		@Override
		public String getMechanisms(){
			return "ALLJOYN_SRP_KEYX";
		}		
		
		@Override
		public boolean requested(String mechanism,
				String authPeer, int count, String userName,
				AuthListener.AuthRequest[] requests) {	
			// The host never prompts: every password request gets mPassword, which ACTION_CREATE
			// set from create's argument.
			if(isHost()){
				for(AuthListener.AuthRequest request : requests) {
					if(request instanceof AuthListener.PasswordRequest) {
						((AuthListener.PasswordRequest)request).setPassword(mPassword.toCharArray());
					}
				}
				return true;	
			}

			// A joiner's attempts go by count. Attempt 1 uses a fixed password and attempt 2
			// prompts the user. Attempts 3 and 4 send NOTIFY_INCORRECT_PASSWORD and then prompt
			// again. From attempt 5 on, the request is refused, so authentication fails.
			if(count>4){
				return false;
			}
			
			
			try {	
				
				if(count==1){//第一次先用默认密码尝试
					for(AuthListener.AuthRequest request : requests) {
						if(request instanceof AuthListener.PasswordRequest) {
							((AuthListener.PasswordRequest)request).setPassword("default".toCharArray());
						}
					}
					return true;
				}

				
				if(count>2){KeepaliveLogic.this.sentEvent(KeepaliveBusHandler.NOTIFY_INCORRECT_PASSWORD);				
				}
				//通知上层去请求密码
				mPassworDownLatch = new CountDownLatch(1);
				KeepaliveLogic.this.sentEvent(KeepaliveBusHandler.NOTIFY_NEED_PASSWORD);				
				// Blocks the calling thread until inputPassword or cancelInputPassword counts
				// down. An interrupt while waiting sends NOTIFY_WAITFOR_PASSWORD_TIMEOUT and
				// returns false.
				mPassworDownLatch.await();
				if(mbCancel){
					mbCancel=false;
					return false;
				}
				
				for(AuthListener.AuthRequest request : requests) {
					if(request instanceof AuthListener.PasswordRequest) {
						((AuthListener.PasswordRequest)request).setPassword(mPassword.toCharArray());								
					}
				}
				return true;
				
			} catch(InterruptedException ex) {				
				KeepaliveLogic.this.sentEvent(KeepaliveBusHandler.NOTIFY_WAITFOR_PASSWORD_TIMEOUT);
			}
			
			return false;		
		}
		
		@Override
		public void completed(String mechanism, String authPeer,
				boolean authenticated) {
			// Only a joiner reports the outcome, as NOTIFY_AUTHPASSWORD_SUCCESS or FAILED through
			// the logic's sender.
			if(isHost()){
				return;
			}
			
			if(authenticated){
				KeepaliveLogic.this.sentEvent(KeepaliveBusHandler.NOTIFY_AUTHPASSWORD_SUCCESS);
			}
			else{
				KeepaliveLogic.this.sentEvent(KeepaliveBusHandler.NOTIFY_AUTHPASSWORD_FAILED);
			}
		}
	}	
	//KeepaliveCtrl_variable	
	public final static int ERROR_CODE_SUCCESS=0;
	/**
	 * joinerJoinIn returns these codes. ACTION_JOIN maps ERROR_CODE_FAILED, given when the host
	 * hands out id 0, to arg1 -2, and ERROR_CODE_OTHER to -1.
	 */
	public final static int ERROR_CODE_FAILED=-1;
	public final static int ERROR_CODE_OTHER=-2;
	
	/**
	 * mMyId is 0 while this side has no id from create or join; the start check and joinerJoinIn
	 * treat 0 as no id.
	 */
	private int mMyId=0;
	private HashSet<KeepaliveUserInfo> mUserInfos=null;
	/**
	 * Returns a new set on each call, empty while mUserInfos is null, so callers can iterate or
	 * change it without touching the stored set that METHOD_USER_INFOS replaces.
	 */
	public final HashSet<KeepaliveUserInfo> getUserInfos(){
		HashSet<KeepaliveUserInfo> uInfos= new HashSet<KeepaliveUserInfo>();	
		if(mUserInfos!=null){
			uInfos.addAll(mUserInfos);
		}
		return uInfos;
	}
	private int mnLimit=0;	
	private String mKeepaliveServerName=null;
	private short mnKeepalivePort=0;
	private boolean mbIsHost=false;
	
	
	public final int getMyUserId(){
		return mMyId;
	}
	
	public final int getUserLimit(){
		return mnLimit;
	}	
	public final String getServerName(){
		return mKeepaliveServerName;
	}
	public final short getServerPort(){
		return mnKeepalivePort;
	}
	public final AjnBus getAjnBus(){
		return mAjnBus;
	}
	/**
	 * The host looks its session up by the bound port and a joiner by the server name it joined,
	 * matching the keys each side records in AjnBus.
	 */
	public final Integer getSessionId(){		
		Integer intId;
		if(isHost()){
			intId=mAjnBus.mBindedHashMap.get(mnKeepalivePort);
		}
		else{
			intId=mAjnBus.mJoinedHashMap.get(mKeepaliveServerName);
		}
		
		return intId;
	}
	public final String getUniqueName(){
		String name=null;
		if(mAjnBus!=null&&mAjnBus.getBusAttachment()!=null){
			name=mAjnBus.getBusAttachment().getUniqueName();
		}
		return name;
	}
	
	/**
	 * Scans a copy of the user set for the first entry with id nId, skipping null entries, and
	 * returns null when none matches.
	 */
	public final KeepaliveUserInfo getUserInfo(int nId){
		HashSet<KeepaliveUserInfo> uInfos= getUserInfos();
		Iterator<KeepaliveUserInfo> it=uInfos.iterator();
		while(it.hasNext()){
			KeepaliveUserInfo userinfo=it.next();
			if(userinfo!=null){
				if( userinfo.id==nId){
					return userinfo;							
				}	
			}													
		}
		return null;
	}
	
	private KeepaliveBusHandler mBusHandler;
	KeepaliveEvtHandler mEvtHandler=null;
	EventSender mEvtSender= new EventSender();	
	
	private Context mContext;
	private AjnBus mAjnBus;
	private HandlerThread mHandlerThread;
	private KeepaliveAuthListener klAuthListener= null;
	/**
	 * Liveness timer posted on mBusHandler. On the host, each tick runs the user manager's
	 * check-in; on a joiner, each tick calls checkIn on the host. mbRunning keeps start from
	 * scheduling a second chain.
	 */
	class CheckOnline{
		boolean mbRunning=false;
		long mTimeOutMs=check_timeout_ms;
		boolean mbIsServer=false;
		Runnable runnable=null;
		final int mMaxCheckFailed=1;
		int mCheckFail=0;
		
		public void clientCheckIn(){
			runnable= new Runnable(){   
                @Override    
                public void run() {     
                	// A successful check-in reschedules the tick and clears the failures. A failed
                	// or impossible one counts toward mMaxCheckFailed. With the limit at 1 and
                	// 10000 ms ticks, the first failure retries after 10 s, and a second failure in
                	// a row stops the checker and raises 1590.
                	if(null!=mKeepaliveMethodInterface){
						try {	
							if(mKeepaliveMethodInterface.checkIn()){
								mCheckFail=0;
								mBusHandler.postDelayed(runnable, mTimeOutMs);     
								return;
							}
						} catch (BusException e) {
							e.printStackTrace();
						}	
					}	
					if(mCheckFail>=mMaxCheckFailed){
						mbRunning=false;
						//与服务端失去连接
						mEvtHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveSignalHandler.NOTIFY_ME_LOSTCONNECTION));
					}							
					else{
						mCheckFail++;
						mBusHandler.postDelayed(runnable, mTimeOutMs);  
					}
                }    
			};     
			// The first check runs one interval after start, not at once.
			mBusHandler.postDelayed(runnable, mTimeOutMs);// 打开定时器，执行操作    
		}
		
		public void serverCheckIn(){
			runnable=new Runnable(){   
				@Override    
				public void run() {     
					// The server chain reposts on every tick whatever the check finds, so only
					// stop ends it.
					if(mbIsServer){
						if(mKeepaliveMethodBusObject!=null&&
								mKeepaliveMethodBusObject.mUserInfoMgr!=null){
									mKeepaliveMethodBusObject.mUserInfoMgr.runCheckIn();
						}
					}
					mBusHandler.postDelayed(runnable, mTimeOutMs);     
				}    
			};     
			mBusHandler.postDelayed(runnable, mTimeOutMs);// 打开定时器，执行操作    		
		}
		
		public void start(long nTimeOutMs){
			// The interval is stored even when a chain is already running. Each repost reads
			// mTimeOutMs, so after start(10000) a later start(5000) makes the following ticks come
			// every 5000 ms.
			mTimeOutMs=nTimeOutMs;
			if(!mbRunning){				
				mCheckFail=0;
				// The mode is fixed here from isHost, which is why create and join set mbIsHost
				// before starting the checker.
				mbIsServer=isHost();
				if(mbIsServer){
					serverCheckIn();
				}
				else{
					clientCheckIn();
				}				
				mbRunning=true;
			}
		}
		
		public void stop(){
			// Removing the pending runnable ends either chain, since each tick reschedules only
			// through mBusHandler.
			mBusHandler.removeCallbacks(runnable);  
			mbRunning=false;
		}
		
	} 
	
	/**
	 * Both create and join start the checker with this 10000 ms interval.
	 */
	final static int check_timeout_ms=10000;
	CheckOnline mChecker = new CheckOnline();
	
	
	/**
	 * mEvtSender carries action results, and the event handler has its own sender for forwarded
	 * events, which is why the listener methods below update both.
	 */
	public void sentEvent(int nNotify) {
		mEvtSender.sentEvent(nNotify);
	}
	public void sentEvent(Message msg) {
		mEvtSender.sentEvent(msg);
	}
	
	
	public void addHandler(EventHandler eHandler){		
		
		mEvtSender.addHandler(eHandler);
		mEvtHandler.addHandler(eHandler);
	}
	public void deleteHandler(EventHandler eHandler){			
		mEvtSender.deleteHandler(eHandler);
		mEvtHandler.deleteHandler(eHandler);
	}
	public void clearHandler(){		
		mEvtSender.clearHandler();
		mEvtHandler.clearHandler();
	}
	
	
	/**
	 * Executes queued bus actions and method calls on the logic thread. Each result is sent with
	 * the request's what; arg1 is 0 on success, -1 on failure and -2 for a join the host refused,
	 * and arg2 echoes the request's label.
	 */
	public class KeepaliveBusHandler extends Handler {
		//KeepaliveCtrl action
		private static final int keepalive_action_base=600;
		/**
		 * Request codes double as result codes: the 6xx and 7xx values are bus actions, and 800 to
		 * 834 are method calls.
		 */
		public static final int ACTION_CONNECT=600;
		public static final int ACTION_DISCONNECT=605;	
		public static final int ACTION_CREATE=610;
		public static final int ACTION_CLOSE=620;	
		public static final int ACTION_JOIN=630;
		public static final int ACTION_LEAVE=640;	
		public static final int ACTION_START_FIND=650;
		public static final int ACTION_STOP_FIND=660;	
		public static final int ACTION_REG_OBJ=670;
		public static final int ACTION_REG_SIGNAL_HANDLER=674;
		public static final int ACTION_UNREG_SIGNAL_HANDLER=676;
		public static final int ACTION_UNREG_OBJ=680;
		public static final int ACTION_EXIT=690;
		public static final int ACTION_ADVERTISE=700;
		public static final int ACTION_CANCEL_ADVERTISE=710;	
		public static final int ACTION_REQUIRE_NAME=720;
		public static final int ACTION_RELEASE_NAME=730;	
		
		public static final int METHOD_USER_INFOS=800;	
		public static final int METHOD_ALTER_INGAME=820;
		public static final int METHOD_GET_USERLIMIT=830;	
		public static final int METHOD_SET_SCORE=832;
		public static final int METHOD_SET_WONLOSE=834;
		
		/**
		 * These notices share this class's numbering but are sent by the auth listener through the
		 * logic's sender, not by handleMessage.
		 */
		public static final int NOTIFY_NEED_PASSWORD=840;//等待上层输入密码 	
		public static final int NOTIFY_INCORRECT_PASSWORD=850;
		public static final int NOTIFY_AUTHPASSWORD_FAILED=860;
		public static final int NOTIFY_AUTHPASSWORD_SUCCESS=870;
		public static final int NOTIFY_WAITFOR_PASSWORD_TIMEOUT=880;
		
		public KeepaliveBusHandler(Looper looper){			
			super(looper);
		}
		

		@Override
		public void handleMessage(Message msg) {
			// AjnBus's label is switched to the request's label for the whole action and restored
			// after the switch, so whatever AjnBus does with its label during this action sees the
			// requester's value.
			int bak=mAjnBus.setLabel(msg.arg2);			
			switch(msg.what){
			case ACTION_CONNECT:
				if(mAjnBus.connectBus()){
					me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				}
				else{
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));//ERROR
				}					
				break;
				
			case ACTION_DISCONNECT:
				if(mAjnBus.disconnectBus()){
					me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				}
				else{
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));//ERROR
				}
				break;
				
			case ACTION_CREATE:
				if(msg.obj!=null){
					Bundle bundle=(Bundle)msg.obj;
					short nPort = bundle.getShort("port");		
					String serverName=bundle.getString("serverName");
					String password = bundle.getString("password");
					int nLimit=bundle.getInt("limit");
					int nAvatar=bundle.getInt("avatar");
					String name = bundle.getString("userName");		
				
					// mbIsHost is set before the steps because binderJoinIn's release path and the
					// checker consult isHost.
					mbIsHost=true;
					if(mAjnBus.bindSession(nPort)
						&&binderJoinIn(nLimit,nAvatar,name)
						&&mAjnBus.requireName(serverName, 4)
						&&mAjnBus.advertiseName(serverName)
					 	){
						// Server name, password and port are recorded only after all four steps
						// succeed; ACTION_CLOSE later needs the same port and name in its bundle.
						mKeepaliveServerName=serverName;
						if(klAuthListener!=null){
							klAuthListener.setPassword(password);
						}
							
						mnKeepalivePort=nPort;
						mChecker.start(check_timeout_ms);
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					}
					else{				
						// A failed step can be any of the four, so every step is undone in reverse
						// order whatever got done, the local join-in as at close. The host flag is
						// cleared last.
						mAjnBus.setSessionJoinedCallback(null);
						mAjnBus.cancelAdvertiseName(serverName);
						mAjnBus.releaseName(serverName);
						binderLeave();
						mAjnBus.unbindSession(nPort);
						mbIsHost=false;	
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
						break;
					}
				}
				else{
					// A create without a bundle reports -1 without touching the bus.
					mbIsHost=false;
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				}				
				break;				
			case ACTION_CLOSE:
				{					
					// The bundle is read without a null check, so a close request must carry one,
					// as the public close always builds.
					Bundle bundle=(Bundle)msg.obj;
					short nPort = bundle.getShort("port");
					String name=bundle.getString("name");
					
					mAjnBus.cancelAdvertiseName(name);
					mAjnBus.releaseName(name);
					// The local teardown runs before unbindSession, so the serverClosed signal
					// still has a session to go out on; it runs as the host, which unregisters
					// its auth object, so a later create can register one again.
					binderLeave();
					mbIsHost=false;
					
					// The reported status comes from unbindSession alone; the cancel and release
					// results above are ignored.
					if(mAjnBus.unbindSession(nPort)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}
					
				}
				break;				
			case ACTION_JOIN:
				{					
					Bundle bundle=(Bundle)msg.obj;
					String serverName=bundle.getString("serverName");
					short nPort=bundle.getShort("port");
					int nAvatar=bundle.getInt("avatar");
					String name=bundle.getString("userName");

					// mbIsHost is cleared first so the auth listener and checker take the joiner
					// path.
					mbIsHost=false;
					if(mAjnBus.joinSession(serverName, nPort)){
						
						// On success the event is sent first, then the server name and port are
						// stored and the checker starts in joiner mode.
						int nRet=joinerJoinIn(serverName,nAvatar,name);
						if(nRet==ERROR_CODE_SUCCESS){
							me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
							mKeepaliveServerName=serverName;
							mnKeepalivePort=nPort;
							mChecker.start(check_timeout_ms);
							break;
						}
						else{
							// Any join-in failure leaves the session. ERROR_CODE_FAILED reports
							// -2, while ERROR_CODE_OTHER falls through to the -1 below, as a
							// failed joinSession does.
							mAjnBus.leaveSession(serverName);
							if(ERROR_CODE_FAILED==nRet){
								me.sentEvent(obtainMessage(msg.what, -2, msg.arg2));
								break;
							}
						}						
					}
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));			
				}
				
				break;
				
			case ACTION_LEAVE:
				{
					Bundle bundle=(Bundle)msg.obj;
					String serverName=bundle.getString("serverName");
					
					mbIsHost=false;
					// joinerLeave runs before leaveSession, so its leave call to the host still
					// has the session to travel over; the status reflects leaveSession only.
					joinerLeave();					
					if(mAjnBus.leaveSession(serverName)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}
				}
				break;
				
			case ACTION_START_FIND:
				{
					String namePrefix=(String)msg.obj;
					if(mAjnBus.findNamePrefix(namePrefix)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}
				}		
				break;
				
			case ACTION_STOP_FIND:
				{	
					String namePrefix=(String)msg.obj;
					if(mAjnBus.stopFindNamePrefix(namePrefix)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}	
				}	
				
				break;
				
			case ACTION_REG_OBJ:
				// Only the first map entry is registered and reported. An empty map or a payload
				// that is not a map reports -1.
				if((msg.obj instanceof HashMap<?, ?>)){					
					HashMap<String,BusObject> map=(HashMap<String,BusObject>) msg.obj;
					if(!map.isEmpty()){
						Set<String> set=map.keySet();
						//只注册第一个
						for( Iterator<String> iterator = set.iterator() ; iterator.hasNext(); )
						{
						    String objPath = iterator.next();
						    BusObject busObject=map.get(objPath);
						    if(busObject!=null&&mAjnBus.regBusObject(busObject, objPath)){
								me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						    }
						    else{
								me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
						    }
							break;
						}
						break;
					}					
					
				}
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				break;
			case ACTION_REG_SIGNAL_HANDLER:
				if(mAjnBus.registerSignalHandlers(msg.obj)){
					me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				}
				else{
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				}					
				
				break;
			case ACTION_UNREG_SIGNAL_HANDLER:
				// Unregistering always reports success, whatever the bus did.
				mAjnBus.unregisterSignalHandlers(msg.obj);
				me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				break;
			case ACTION_UNREG_OBJ:
				BusObject busObject=(BusObject)msg.obj;
				if(mAjnBus.unregBusObject(busObject)){
					me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				}
				else{
					me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				}		
				
				break;
				
			case ACTION_EXIT:
				
				// After quit, messages sent to this looper are not delivered, so requests made
				// afterwards get no result.
				mAjnBus._exit();
				me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
				mHandlerThread.quit();
				break;		
				
			case ACTION_ADVERTISE:
				{
					String name=(String)msg.obj;
					if(mAjnBus.advertiseName(name)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}						
				}					
				break;
				
			case ACTION_CANCEL_ADVERTISE:
				{
					String name1=(String)msg.obj;
					if(mAjnBus.cancelAdvertiseName(name1)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}						
				}					
				break;
				
			case ACTION_REQUIRE_NAME:
				{
					Bundle bundle=(Bundle)msg.obj;
					String name=bundle.getString("name");
					int nFlags=bundle.getInt("flag");
					if(mAjnBus.requireName(name, nFlags)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}						
				}					
				break;
				
			case ACTION_RELEASE_NAME:
				{
					String name1=(String)msg.obj;					
					if(mAjnBus.releaseName(name1)){
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
					}
					else{
						me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
					}						
				}					
				break;	
				
			case METHOD_USER_INFOS:
				// On the host mKeepaliveMethodInterface is the local method object, on a joiner a
				// proxy. When it is null, as after serverClosed, every METHOD_* case reports -1.
				if(mKeepaliveMethodInterface!=null){
					KeepaliveUserInfo[] uiInfos;
					try {
						uiInfos = mKeepaliveMethodInterface.userInfos();
						// The whole set is replaced from the array, and getUserInfos then hands
						// out copies of it.
						mUserInfos=arrayToCollection(uiInfos);
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					} catch (BusException e) {						
						e.printStackTrace();	
					}									
				}
				
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				
				break;	
			case METHOD_ALTER_INGAME:
				if(msg.obj!=null&&mKeepaliveMethodInterface!=null){
					// msg.obj is the Boolean boxed by alterInGame; a null payload or a
					// BusException reports -1.
					boolean bInGame=(Boolean)msg.obj;	
					try {
						mKeepaliveMethodInterface.iamInGame(bInGame,isHost());		
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					} catch (BusException e) {
						
						e.printStackTrace();
					}						
				}
								
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				break;
			case METHOD_GET_USERLIMIT:
				if(mKeepaliveMethodInterface!=null){
					try {							
						// The fetched limit replaces the one set at create or join and is what
						// getUserLimit returns.
						mnLimit=mKeepaliveMethodInterface.getUserLimit();						
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					} catch (BusException e) {						
						e.printStackTrace();	
					}									
				}
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				break;
			case METHOD_SET_SCORE:
				if(msg.obj!=null&&mKeepaliveMethodInterface!=null){
					// The cast unboxes the Integer that setScore boxed into msg.obj.
					int nScore=(int) msg.obj;
					try {
						mKeepaliveMethodInterface.setScore(nScore,isHost());
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					} catch (BusException e) {						
						e.printStackTrace();
					}					
				}
				
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				break;				
			case METHOD_SET_WONLOSE:
				if(msg.obj!=null&&mKeepaliveMethodInterface!=null){
					Bundle bundle=(Bundle)msg.obj;
					// Missing keys read as 0 from the Bundle.
					int nWon=bundle.getInt("won");
					int nLose=bundle.getInt("lose");
					
					try {
						mKeepaliveMethodInterface.SetWonLose(nWon, nLose,isHost());
						me.sentEvent(obtainMessage(msg.what, 0, msg.arg2));
						break;
					} catch (BusException e) {						
						e.printStackTrace();
					}		
				}
				me.sentEvent(obtainMessage(msg.what, -1, msg.arg2));
				break;				

			default:
				break;					
			}
			mAjnBus.setLabel(bak);
		}// end of Handler message	
		
	}
	
	/**
	 * Inner handlers send their results through me.sentEvent.
	 */
	private KeepaliveLogic me;

	/*******com客户端**********/
	private KeepaliveSignalHandler mKeepaliveSignalHandler;
	/**
	 * On the host this is the local method object, and on a joiner a proxy to the host's; it is
	 * nulled on leave, close and serverClosed.
	 */
	private KeepaliveMethodInterface mKeepaliveMethodInterface; 	
	private KeepaliveMethodObject mKeepaliveMethodBusObject; 
	/**
	 * A session-bound emitter, replaced on each session join and cleared on session loss, leave
	 * and close.
	 */
	private KeepaliveSignalInterface mKeepaliveSignalInterface; 	
	private KeepaliveSignalObject mKeepaliveSignalObject;
	
	
	/**
	 * Both sides use these paths, so a joiner builds its method proxy from the same path the host
	 * registered.
	 */
	private static String keep_method_busobject_path="/keepmethod";	
	private static String keep_signal_busobject_path="/keepsignal";
	
	/**
	 * The array must not be null, since the for-each would throw NullPointerException. Entries
	 * equal under KeepaliveUserInfo's equals collapse to one.
	 */
	public HashSet<KeepaliveUserInfo> arrayToCollection(KeepaliveUserInfo[] array){
		HashSet<KeepaliveUserInfo> uInfos= new HashSet<KeepaliveUserInfo>();
		for(KeepaliveUserInfo info:array){
			uInfos.add(info);
		}
		return uInfos;		
	}
	
	
	//////////keepalivelogic BusHandler_assist_method	
	boolean binderJoinIn(int nLimit,int nAvatar,String name){
		// Host setup: the auth object must register first, then the method and signal objects and
		// the signal handler are registered. serverCreate on the local method object returns the
		// host's id, with 0 meaning failure. The user manager then reports to mEvtHandler, so
		// membership changes reach handleEvent.
		if(klAuthListener.initBusObject(mAjnBus)){
			mKeepaliveMethodBusObject= new KeepaliveMethodObject(mAjnBus.getBusAttachment());
			
			//generate all the  obj and handler	
			mKeepaliveSignalObject= new KeepaliveSignalObject();
			mKeepaliveSignalHandler= new KeepaliveSignalHandler(getAjnBus().getBusAttachment());
			
			if(mAjnBus.regBusObject(mKeepaliveMethodBusObject, keep_method_busobject_path)
			&&mAjnBus.regBusObject(mKeepaliveSignalObject, keep_signal_busobject_path)//server or client，都要注册一个
			&&mAjnBus.registerSignalHandlers(mKeepaliveSignalHandler)
			){						
				// The host calls its own method object through the same interface type a joiner
				// reaches by proxy, so the METHOD_* cases serve both.
				mKeepaliveMethodInterface=mKeepaliveMethodBusObject;		
				
				mKeepaliveSignalHandler.addHandler(mEvtHandler);
				if(mKeepaliveMethodInterface!=null){
					mnLimit=nLimit;
					mMyId=0;
					try {
						mMyId=mKeepaliveMethodBusObject.serverCreate(nAvatar, name, nLimit);	
						if(mMyId!=0){
							KeepaliveUserInfo[] uiInfos=mKeepaliveMethodInterface.userInfos();
							mUserInfos=arrayToCollection(uiInfos);
							mKeepaliveMethodBusObject.mUserInfoMgr.addHandler(mEvtHandler);
							return true;
						}						
					} catch (BusException e) {
						e.printStackTrace();
					}						
				}				
						
				// Reached when serverCreate returns 0 or throws: the registrations made above are
				// undone and false is returned.
				mKeepaliveMethodInterface=null;
				mAjnBus.unregBusObject(mKeepaliveMethodBusObject);
				mKeepaliveMethodBusObject=null;		
				klAuthListener.releaseInterface(mAjnBus);
				mKeepaliveSignalHandler.deleteHandler(mEvtHandler);
				mAjnBus.unregisterSignalHandlers(mKeepaliveSignalHandler);
				mAjnBus.unregBusObject(mKeepaliveSignalObject);
			}	
			else{
				// whichever registrations went through are undone
				mAjnBus.unregBusObject(mKeepaliveMethodBusObject);
				mKeepaliveMethodBusObject=null;
				mAjnBus.unregBusObject(mKeepaliveSignalObject);
				klAuthListener.releaseInterface(mAjnBus);
			}
			
		}
		return false;
	}
	/**
	 * The serverClosed signal goes out while the emitter and session still exist. releaseInterface
	 * runs while isHost is still true, so the auth object is unregistered. Afterwards every
	 * session reference is null and mMyId is 0.
	 */
	void binderLeave(){//binder离开的时候其实是在close
		mUserInfos=null;
		mMyId=0;	
		mChecker.stop();	
		
		if(mKeepaliveSignalInterface!=null){
			try {
				mKeepaliveSignalInterface.serverClosed(mKeepaliveServerName);
			} catch (BusException e) {
				e.printStackTrace();
			}
		}
		if(klAuthListener!=null){
			klAuthListener.releaseInterface(mAjnBus);
		}
		if(mKeepaliveMethodBusObject!=null){
			mKeepaliveMethodBusObject.serverClosed();
			mKeepaliveMethodBusObject.mUserInfoMgr.deleteHandler(mEvtHandler);
		}

		if(mKeepaliveSignalHandler!=null){
			mKeepaliveSignalHandler.deleteHandler(mEvtHandler);
		}		
		mAjnBus.unregBusObject(mKeepaliveMethodBusObject);
	
		mAjnBus.unregisterSignalHandlers(mKeepaliveSignalHandler);
		mAjnBus.unregBusObject(mKeepaliveSignalObject);

		mKeepaliveSignalObject=null;
		mKeepaliveSignalInterface=null;
		mKeepaliveMethodBusObject=null;
		mKeepaliveMethodInterface=null;     
		mKeepaliveSignalHandler=null;
	}
	
	/**
	 * Joiner setup runs in order: session id, auth proxy and auth() call, signal object and
	 * handler, method proxy, user limit, joinin, emitter. Each failure unwinds what was built, in
	 * reverse. nRet stays ERROR_CODE_OTHER except when joinin returns id 0, which gives
	 * ERROR_CODE_FAILED.
	 */
	int joinerJoinIn(String serverName,int nAvatar,String name){ 
		int nRet=ERROR_CODE_OTHER;
		// A null id ends the join-in at once with ERROR_CODE_OTHER, before the auth listener is
		// touched.
		Integer sid= mAjnBus.mJoinedHashMap.get(serverName);
		if(sid!=null){	
			if(klAuthListener.initInterface(serverName,sid,mAjnBus)){
				
				boolean bAuthSuccess=false;
				if(klAuthListener.mKeepaliveAuthInterface!=null){
					try {
						bAuthSuccess=klAuthListener.mKeepaliveAuthInterface.auth();
					} catch (BusException e2) {
						e2.printStackTrace();
					}
				}
				if(bAuthSuccess){
					mKeepaliveSignalObject=new KeepaliveSignalObject();	
					if(mAjnBus.regBusObject(mKeepaliveSignalObject, keep_signal_busobject_path)){
									
						mKeepaliveSignalHandler= new KeepaliveSignalHandler(mAjnBus.getBusAttachment());
						if(mAjnBus.registerSignalHandlers(mKeepaliveSignalHandler)){
							
							mKeepaliveSignalHandler.addHandler(mEvtHandler);
									
							ProxyBusObject mProxyServerObj=mAjnBus.getBusAttachment().getProxyBusObject(serverName, keep_method_busobject_path, sid, new Class<?>[] {KeepaliveMethodInterface.class});
							if(mProxyServerObj!=null){
								mKeepaliveMethodInterface= mProxyServerObj.getInterface(KeepaliveMethodInterface.class);
	
								if(mKeepaliveMethodInterface!=null){
									
									try {
										// A failed limit fetch is only printed; mnLimit keeps its
										// old value and the join continues.
										mnLimit = mKeepaliveMethodInterface.getUserLimit();
									} catch (BusException e1) {
										e1.printStackTrace();
									}									
									
									mMyId = 0;
									if(mKeepaliveMethodInterface!=null){															
										try {
											mMyId=mKeepaliveMethodInterface.joinin(nAvatar, name);
											if(mMyId!=0){
												KeepaliveUserInfo[] uiInfos=mKeepaliveMethodInterface.userInfos();
												mUserInfos=arrayToCollection(uiInfos);
											}
											else{
												nRet=ERROR_CODE_FAILED;
											}
										} catch (BusException e) {
											e.printStackTrace();
										}	
									}
									// With mMyId 0, whether joinin refused or threw, or with no
									// emitter, success is skipped and leave() tells the host this
									// side is going.
									if(mMyId!=0){
										SignalEmitter emitter = new SignalEmitter(mKeepaliveSignalObject, sid, SignalEmitter.GlobalBroadcast.Off);
										mKeepaliveSignalInterface=emitter.getInterface(KeepaliveSignalInterface.class);	
										if(mKeepaliveSignalInterface!=null){		
											return ERROR_CODE_SUCCESS;
										}
										
									}
									//加入失败，通知服务端退出
									try
									{
										mKeepaliveMethodInterface.leave();
									} catch (BusException e) {
										e.printStackTrace();
									}	finally{
										mKeepaliveMethodInterface=null;
									}							

								}
							}
							// Reached when the method proxy or the emitter could not be had. The
							// signal handler is released, then the signal object, then the auth
							// proxy at the end.
							mKeepaliveSignalHandler.deleteHandler(mEvtHandler);
							mAjnBus.unregisterSignalHandlers(mKeepaliveSignalHandler);
							mKeepaliveSignalHandler=null;														
						}	
						
						mAjnBus.unregBusObject(mKeepaliveSignalObject);
						mKeepaliveSignalObject=null;	
					}			
					
				}
			}
			klAuthListener.releaseInterface(mAjnBus);
		}			
		return nRet;
	}
	
	/**
	 * Calls leave() on the host while the proxy still exists, then removes listeners, unregisters
	 * the signal object and handler, and clears every session reference. It returns true whatever
	 * the calls did.
	 */
	boolean joinerLeave(){
		mUserInfos=null;
		mMyId=0;	
		if(mChecker!=null){
			mChecker.stop();
		}		
		if(klAuthListener!=null){
			klAuthListener.releaseInterface(mAjnBus);
		}
		if(mKeepaliveMethodInterface!=null){
			try {
				mKeepaliveMethodInterface.leave();
			} catch (BusException e) {
				e.printStackTrace();
			}
		}
		
		if(mKeepaliveSignalHandler!=null){
			mKeepaliveSignalHandler.deleteHandler(mEvtHandler);
		}
		
		
		mAjnBus.unregBusObject(mKeepaliveSignalObject);
		mAjnBus.unregisterSignalHandlers(mKeepaliveSignalHandler);	
		mAjnBus.unregBusObject(mKeepaliveSignalObject);
		
	
		mKeepaliveSignalInterface=null;
		mKeepaliveSignalObject=null;
		mKeepaliveSignalHandler=null;
		
		mKeepaliveMethodBusObject=null;
		mKeepaliveMethodInterface=null;                  
		
		return true;
	}

	
	//UI interface
	public void setScore(int nScore){//server和client
		// Each request captures mnLabel when it is posted, so the result event's arg2 is the label
		// current at call time, not when the bus thread runs the request.
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.METHOD_SET_SCORE,0, mnLabel, nScore));
	}	
	public void setWonLose(int nWon,int nLose){//server和client
		Bundle bundle=new Bundle();
		bundle.putInt("won", nWon);
		bundle.putInt("lose", nLose);
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.METHOD_SET_WONLOSE,0, mnLabel, bundle));
	}		
	
	public void alterInGame(boolean isInGame){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.METHOD_ALTER_INGAME,0, mnLabel, Boolean.valueOf(isInGame)));
	}
	
	public void refrushUserInfos(){//server和client
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.METHOD_USER_INFOS,0, mnLabel));
	}
	public void refrushUserLimit(){//server和client
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.METHOD_GET_USERLIMIT,0, mnLabel));
	}
	public void create(short nPort,String serverName,String password,  int nLimit,int nBinderAvatarNo, String userName){
		// Null names and passwords are normalized before the bundle is built, so ACTION_CREATE
		// reads non-null strings.
		if (userName == null) {
			userName = "";
		}
		Bundle bundle=new Bundle();
		bundle.putShort("port",  nPort);
		bundle.putString("serverName", serverName);
		if (password == null||"".equals(password)) {
			bundle.putString("password", "");
		}
		else{
			bundle.putString("password", password);
		}	
		bundle.putInt("limit", nLimit);
		bundle.putInt("avatar", nBinderAvatarNo);
		bundle.putString("userName", userName);		
		
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_CREATE,0, mnLabel, bundle));
	}
	
	public void close(short nPort,String name){
		Bundle bundle=new Bundle();
		bundle.putShort("port",  nPort);
		bundle.putString("name", name);	
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_CLOSE,0, mnLabel,bundle));
	}

	public void inputPassword(String pwd){//server和client
		// Acts on the auth listener directly instead of posting to the bus thread.
		klAuthListener.inputPassword(pwd);
	}
	public void cancelInputPassword(){//server和client
		klAuthListener.cancelInputPassword();
	}
	
	public void join(String serverName,short nPort ,int nAvatarNo,String userName){
		if(userName==null){
			userName="";
		}
		Bundle bundle=new Bundle();
		bundle.putString("serverName", serverName);
		bundle.putShort("port", nPort);
		bundle.putInt("avatar",  nAvatarNo);
		bundle.putString("userName",  userName);
		
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_JOIN,0, mnLabel, bundle));
	}
	public void leave(String serverName){

		Bundle bundle=new Bundle();
		bundle.putString("serverName", serverName);		
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_LEAVE,0, mnLabel, bundle));
	}
	public void startFind(String namePrefix){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_START_FIND,0, mnLabel, namePrefix));	
	}
	public void stopFind(String namePrefix){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_STOP_FIND,0, mnLabel, namePrefix));	
	}
	public void regBusObject(BusObject busObject, String objPath){		
		HashMap<String,BusObject> map=new HashMap<String,BusObject>();
		map.put(objPath, busObject);
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_REG_OBJ,0, mnLabel, map));	
	}
	public void regSignalHandler(Object signalHandler){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_REG_SIGNAL_HANDLER,0, mnLabel, signalHandler));	
	}
	public void unregSignalHandler(Object signalHandler){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_UNREG_SIGNAL_HANDLER,0, mnLabel, signalHandler));	
	}
	public void unregBusObject(BusObject busObject){
		if(busObject!=null){
			mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_UNREG_OBJ,0, mnLabel, busObject));	
		}		
	}
	public void exit(){
		// Listeners are cleared and the thread quits right after the asynchronous bus exit, so
		// requests still queued are discarded and nothing more reaches the upper layer.
		mAjnBus.asyn_exit();
				
		clearHandler();//确保下面的退出不会影响上层
		mHandlerThread.quit();
	}
	
	
	public void advertise(String name){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_ADVERTISE,0, mnLabel, name));	
	}
	
	public void cancel_advertise(String name){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_CANCEL_ADVERTISE,0, mnLabel, name));	
	}
	
	public void require_name(String name, int nFlags){
		Bundle bundle=new Bundle();
		bundle.putString("name", name);
		bundle.putInt("flag", nFlags);
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_REQUIRE_NAME,0, mnLabel, bundle));	
	}
	public void release_name(String name){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_RELEASE_NAME,0, mnLabel, name));	
	}
	
	public void startGame(){
		// Ids are copied from a snapshot of the user set and null entries are skipped, leaving
		// trailing zeros: a set of three with one null gives {a, b, 0}.
		HashSet<KeepaliveUserInfo> uinfos=getUserInfos();
		if(uinfos!=null){
			int i=0;
			int[] ids=new int[uinfos.size()];
			Iterator<KeepaliveUserInfo> it=uinfos.iterator();
			while(it.hasNext()){
				KeepaliveUserInfo info=it.next();
				if(info!=null){
					ids[i++]=info.id;						
				}											
			}	
			// queued to the logic thread, which alone reads and replaces the signal emitter
			mEvtHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveSignalHandler.NOTIFY_SEND_SIGNAL_START,0, mnLabel,ids));
		}
	}
	int mnLabel=0;
	/**
	 * Returns the old label so callers can restore it: setLabel(5), then create(...), then
	 * setLabel(old) tags only the create's result with 5.
	 */
	public int setLabel(int nLabel){
		int nBak=mnLabel;
		mnLabel=nLabel;
		return nBak;
	}
	
	
	/**
	 * These callbacks go straight to AjnBus, not through the logic thread.
	 */
	public void setFoundAdvertiseCB(UserCallback foundCallback,UserCallback lostCallback){
		mAjnBus.setFoundAdvertiseCallback(foundCallback);
		mAjnBus.setLostAdvertiseCallback(lostCallback);
	}
	
	public void connect(){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_CONNECT,0, mnLabel));
	}
	
	public void disconnect(){
		mBusHandler.sendMessage(mBusHandler.obtainMessage(KeepaliveBusHandler.ACTION_DISCONNECT,0, mnLabel));
	}
	
	/**
	 * These read AjnBus's last recorded error; the label can be compared with the arg2 of a
	 * request's result.
	 */
	public int getLastErrorLabel(){
		return mAjnBus.getLastErrorLabel();
	}
	public int getLastErrorType(){
		return mAjnBus.getLastErrorType();
	}
	public int getLastErrorCode(){
		return mAjnBus.getLastErrorCode();
	}
	public Object getLastErrorMsg(){
		return mAjnBus.getLastErrorMsg();
	}
	
	/**
	 * True from the start of a create until that create fails, or until a close, join or leave
	 * clears it.
	 */
	public boolean isHost(){
		return mbIsHost;
	}
	
}
