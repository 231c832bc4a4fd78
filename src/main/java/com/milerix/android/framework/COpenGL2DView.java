/*
 * GLSurfaceView that owns the renderer and turns touches and keys into calls on the current State.
 * Its fields are static, so other classes such as the renderer reach the activity and current
 * state through them. m_curState changes as soon as a switch is accepted, before the renderer
 * performs it. Input is dropped while the renderer reports m_bChangingState.
 */
package com.milerix.android.framework;

import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class COpenGL2DView extends GLSurfaceView {
	public static COpenGL2DActivity m_actMain;
	public static COpenGL2DRender m_renderer;
	
	public static State m_curState;
	public static int m_nScrWidth=0,m_nScrHeight=0;
	COpenGL2DView(COpenGL2DActivity actMain){
		super(actMain);
		m_actMain=actMain;
		
		
		m_renderer=new COpenGL2DRender(actMain);  
		this.setRenderer(m_renderer);
        // This is the activity's logical srcWidth and srcHeight, not the physical display size.
        m_nScrWidth=m_renderer.g.getScreenWidth();
        m_nScrHeight=m_renderer.g.getScreenHeight();
        this.setKeepScreenOn(true);
	}

	public static AssetsSoundManager soundMgr = null;
	public static boolean isSound = true, isEffect = true;

	public void changeWin(State state){
		if(m_renderer.changeWin(state)){
			// Updated only if the renderer accepted the request.
			COpenGL2DView.m_curState=state;
		}
	}
    public boolean onTouchEvent(MotionEvent me){
  		boolean bHandled=false;
  	     if(m_renderer.m_bChangingState){
	        	bHandled=false;
        	}else{
		    	if(m_curState!=null){
		    	    
		    		// 将屏幕触摸坐标映射到800x480的逻辑坐标
                    Display display = m_actMain.getWindowManager().getDefaultDisplay();
                    
                    // For example, on a 1280x720 display a raw touch at (640,360) becomes
                    // (400,240). The 800 and 480 are fixed here and are not read from srcWidth or
                    // srcHeight.
                    float fx = me.getRawX() * 800 / display.getWidth();
                    float fy = me.getRawY() * 480 / display.getHeight();

		    		switch(me.getAction()){
			    	    case MotionEvent.ACTION_DOWN:
			    	    	bHandled=m_curState.onTouchDown(fx,fy);
			    	    	break;
			    	    case MotionEvent.ACTION_UP:
			    	    	bHandled=m_curState.onTouchUp(fx,fy);
			    	    	break;
			    	    case MotionEvent.ACTION_MOVE:
			    	    	bHandled=m_curState.onTouchMove(fx,fy);
			    	    	break;
			    	    default:
			    	    	bHandled=super.onTouchEvent(me);
			    	    	break;
		    	    }
		    	}else{
		    		bHandled=super.onTouchEvent(me);
		        }
        	}
        	
		return bHandled;    	
    }
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bHandled = false ;
		
		// Keys reach the state only when one exists and no switch is pending; otherwise they are
		// reported unhandled.
		if( m_curState != null && !m_renderer.m_bChangingState ){
			bHandled = m_curState.keyPressed(keyCode);
		}

		return bHandled ;
	}
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean bHandled = false ;
		
		if( m_curState != null && !m_renderer.m_bChangingState ){
			bHandled = m_curState.keyRelease(keyCode);
		}

		return bHandled ;	
		
	}	
}
