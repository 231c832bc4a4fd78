/*
 * Abstract base for game states. A state gets init, per-frame proc and draw, touch and key events,
 * and pause and resume calls, and frees its own resources in releaseRes.
 */
package com.milerix.android.framework;

//基本状态类
public abstract class State {
	//数据文件后缀字符串
	public static String suffixPng = ".tex";
    //屏幕大小
	public int m_nScrWidth = 0;
	public int m_nScrHeight = 0;
    //字体大小
	public int fontWidth = 0;
	public int fontHeight = 0;
    //按键编码
	public int keyCode = 0;
    //退出标识
	public boolean bExit = false;
    //每帧间隔时间
	protected long m_nCurrMillisecond;
	protected long m_nFrontMillisecond;
	/**
	 * The argument is ignored; the screen size is copied from the view's static fields, so those
	 * must be set before any state is built.
	 */
	public State(COpenGL2DView maincanvas) 
	{
		m_nScrWidth = COpenGL2DView.m_nScrWidth;
		m_nScrHeight = COpenGL2DView.m_nScrHeight;
	}
	public abstract void init();//状态初始化
	public abstract void releaseRes();//释放NEW资源
	public abstract void proc(long currentMillisecond);//游戏过程
	public abstract void draw(Graphics g);//活动时绘画

	//消息接口
	public abstract boolean onTouchDown(float x, float y);

	public abstract boolean onTouchUp(float x, float y);

	public abstract boolean onTouchMove(float x, float y);

	//按键接口
	public abstract boolean keyPressed(int keyCode);

	public abstract boolean keyRelease(int keyCode);

	//暂停与继续
	public abstract void onPause();
	public abstract void onResume();
}
