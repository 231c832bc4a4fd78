/*
 * Runs the per-frame game loop as the GLSurfaceView renderer: it initialises native rendering when
 * the surface appears, then on each frame either swaps in a pending State or advances and draws
 * the current one. changeWin only records the request in changeState. The releaseRes and init
 * calls happen on the next onDrawFrame. When a state is being replaced, m_bChangingState stays
 * true until then, and the view ignores input meanwhile.
 */
package com.milerix.android.framework;

import android.opengl.GLSurfaceView;

import com.android.Bejeweled.Main;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class COpenGL2DRender implements GLSurfaceView.Renderer{

	COpenGL2DRender(COpenGL2DActivity mainActivity ){
		
        m_actMain=mainActivity;
        g=new Graphics(mainActivity);
        m_bChangingState=false;
	}          

	private COpenGL2DActivity m_actMain;
	public State curState=null;
	public State changeState=null;
    Graphics g;
    boolean m_bChangingState;
    boolean m_bSurfaceCreated=false;
	  @Override
	  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		  m_actMain.nativeInitGL(m_actMain.srcWidth, m_actMain.srcHeight);
		  m_bSurfaceCreated=true;
		  last_frm_tick=System.currentTimeMillis();
		  last_tick=last_frm_tick;
	  }
	  /** 改变GLSurfaceView尺寸时调用 */
	  @Override
	  public void onSurfaceChanged(GL10 gl, int width, int height) {
		      m_actMain.nativeResize(width,height);
		      // After a resize, the current state is resumed once, unless the game is paused or
		      // bOnDeal already marks it as handled.
		      if (!Main.gameMIDlet.bOnDeal&&!Main.gameMIDlet.paused) {
                  if (COpenGL2DView.m_curState != null) {
                      COpenGL2DView.m_curState.onResume();
                  }
                  Main.gameMIDlet.bOnDeal=true;
              }
	  }
      private long last_frm_tick=0;
      public long last_tick=0;
      private long frm_interval=33;
      private long cur_tick=0,tickCnt=0;
      final int MIN_FRAME_INTERVAL=20;
	  /** 渲染图形时调用 */
	  @Override
	  public void onDrawFrame(GL10 gl) {
		  // Frames before onSurfaceCreated are skipped because nativeInitGL has not run yet.
		  if(m_bSurfaceCreated){
              cur_tick=System.currentTimeMillis();
              if(changeState!=null){
                  if(curState!=null){
                      curState.releaseRes();
                  }
                  curState=null;
		        System.gc();
		        curState=changeState;
		        changeState=null;
		        curState.init();
		        m_bChangingState=false;
		      }else if(curState!=null){
                // proc gets the milliseconds since the previous frame, for example cur_tick 1033
                // after last_tick 1000 gives 33. On a switch frame no proc runs, but last_tick
                // still advances.
                curState.proc(cur_tick-last_tick);
	            curState.draw(g);
	            g.update();
	            if(curState.bExit){
	                curState.releaseRes();
	                curState=null;
	            }
		      }
              last_tick=cur_tick;
		  }
	  }
	  public boolean changeWin(State state){
		  // Returns false only when a state is active and null is passed. A null request is never
		  // stored, so it cannot clear the current state.
		  boolean bChanged=true;
		  if(curState==null){
			  changeState=state;
			  m_bChangingState=false;
		  }else if(state!=null){
			  changeState=state;
			  m_bChangingState=true;
		  }else{
			  bChanged=false;
			  System.out.println("change state too frequent!!!!!");
		  }
		  return bChanged;
	  }
}
