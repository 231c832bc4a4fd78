/*
 * Base activity that loads the ngraphics native library and shows a full-screen landscape GL view.
 * onCreate builds a COpenGL2DView, which creates the renderer and Graphics, installs it as the
 * content view, and only then calls the subclass hook onMain, so onMain can already call
 * changeWin. Key events go to that view once it exists. The native methods declared here are
 * called by the renderer and Graphics.
 */
package com.milerix.android.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

abstract  public class COpenGL2DActivity extends Activity {
	/**
	 * Set by each constructor; getFreeMem reaches the system service through it.
	 */
	public static COpenGL2DActivity inst=null;
	static{
		// Runs when the class is first loaded, before any native method below can be called.
		System.loadLibrary("ngraphics");
	}
    /**
     * Logical resolution passed to nativeInitGL and reported by Graphics; 800x480 unless the
     * two-argument constructor supplies other values.
     */
    int srcWidth = 800, srcHeight = 480;
	protected COpenGL2DView m_glvMain;
    public COpenGL2DActivity() {
    	super();
    	inst=this;
    }
    public COpenGL2DActivity(int nSrcWidth, int nSrcHeight) {
    	super();
    	inst=this;
    	srcWidth = nSrcWidth;
    	srcHeight = nSrcHeight;
	}
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState); 
        
        Window win = getWindow();
	   	win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//窗口全屏无标题
		// Android requires window features to be requested before setContentView, which comes
		// later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        m_glvMain = new COpenGL2DView(this);
        this.setContentView(m_glvMain);
                		
	    onMain();
	} 
    protected abstract void onMain();

    ////////////////////////////////////////////////////////
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Before m_glvMain exists, Back finishes the activity and other keys get the default
    	// handling; afterwards the view's result is returned unchanged.
    	boolean bHandled=false;
    	if(m_glvMain!=null){
    		bHandled=m_glvMain.onKeyDown(keyCode, event);
    	}else{
    		if(keyCode==KeyEvent.KEYCODE_BACK){
    			this.finish();
    			bHandled=true;
    		}else
    			bHandled=super.onKeyDown(keyCode, event);
    	}
       	return bHandled;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	boolean bHandled=false;
    	if(m_glvMain!=null){
    		bHandled=m_glvMain.onKeyUp(keyCode, event);
    	}else{
    		if(keyCode==KeyEvent.KEYCODE_BACK){
    			this.finish();
    			bHandled=true;
    		}else
    			bHandled=super.onKeyUp(keyCode, event);
    		
    	}
		return bHandled;   
    
    }
    //////////////////////////////////////////////////////
    native void nativeInitGL(int width,int height);
    native void nativeResize(int w, int h);
    native void nativeDraw(int[] lst_draw);
    native int loadBmp(byte[] bmp_file_dat);
    native int loadTex(byte[] tex_file_dat);
    native int loadTexARGB(int[] dat, int tex_w, int tex_h);
    native void deleteTex(int tex);
	//////////////////////////////////////////////////////
    public void changeWin(State state){
    	m_glvMain.changeWin(state);
    }
    public static String getFreeMem() {
		// Relies on inst, which both constructors assign.
		ActivityManager am = (ActivityManager) inst.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes; formatFileSize turns it into a readable size string.
		return Formatter.formatFileSize(inst.getBaseContext(), mi.availMem);
	}

}
