/*
 * Plays a frame animation, either from one sheet cut into Width×Height cells or from an array of
 * images. updateframe advances it by elapsed ticks, and paint draws the current frame at x,y.
 * curFrm and tick are the state the two share. Once a non-looping animation runs past its last
 * frame, isFinish stops both updating and drawing until setFinish(false) rewinds it.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class Frame {

	/*切割的图片*/
 Image img = null;
	
 Image[] imgArray = null;  /*由多个序列帧组成的动画*/
 
 int Width;
 int Height;
	/*图片座标值, 必须*/
 int  x,y;                   
	
	
 int Angle = 0;  /*选择角度*/
	
 /*定义3个变量*/
 long tick = 0;       //累计时间
 int  curFrm = 0;    //当前帧
 int fpsInterval = 1;//每帧显示的时间
	
 boolean isLoop = false;
 boolean isFinish = false; /*动画是否结束*/
	
 int nAlpha = 255; /*Alpha值*/
	
 public Frame(Image img, int Width, int Height, boolean loop,
			int fps) {
		super();
		this.img = img;
		this.Width = Width;
		this.Height = Height;
		
		// Integer division drops partial cells: a 256×128 sheet with 64×64 cells gives 4 columns,
		// 2 rows and 8 frames.
		this.max_x = img.getWidth()/ Width;
		this.max_y = img.getHeight()/ Height;

		max_frame =  max_x * max_y;
		
		isLoop = loop;
		fpsInterval = fps;
	}
	
 /*切割后的列数、行数和总帧数*/
 int max_x,max_y,max_frame;      
	
 public Frame(Image[] img1, boolean loop,
			int fps) {
		super();
		
		// On null or empty input max_frame stays 0, so paint always returns early.
		if(img1 == null || img1.length == 0)
			return ;
		
		
		this.imgArray = img1;

		max_frame =  imgArray.length;
		
		isLoop = loop;
		fpsInterval = fps;
	}
	
 public void setFPS(int value){
		fpsInterval = value;
	}
	
 public boolean isLoop()
	{
		return isLoop;
	}

	/*设置是否循环播放*/
 public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

 public boolean isFinish()
 {
		return isFinish;		
	}
 
	/*设置动画是否结束*/
	public void setFinish(boolean isFinish)
	{
		this.isFinish = isFinish;		
		// Rewinds to frame 0 with no carried time whenever the flag is set, in either direction.
		setCurrentFrame(0,0);
	}

	/*直接设置帧的角度*/	
 public void setRotateAngle(int Angle)
	{
		this.Angle = Angle;
	}
	
	/*设置动画的当前帧*/	
 public void setCurrentFrame(int _curframe, long _tick)
	{
		curFrm = _curframe;
		tick = _tick;
	}
	
	/*返回动画的当前帧*/	
 public int getCurrentFrame()
	{
			return curFrm;
	}
	
	/*按照默认的x和y*/
 public void setPosition(int X, int Y)
	{
		this.x = X;
		this.y = Y;
	}

	/*由 tick 来控制动画的帧的 更新*/
 public void updateframe(long _tick)
	{
		if (isFinish) return;
		
		tick += _tick;
 		    if ((tick) >= fpsInterval)
 		    {      		        
 		        // Whole intervals are consumed and the remainder is kept: fpsInterval 100 and tick
 		        // 250 advance two frames and leave tick 50.
 		        while (tick - fpsInterval > 0)
 		        {
 		            tick -= fpsInterval;
 		            curFrm++;
 		        }
 		        // A looping animation restarts at frame 0 with the leftover tick, even if several
 		        // frames were stepped past the end.
 		        if (curFrm > max_frame - 1)
 		        {
 		            if (isLoop)
 		                setCurrentFrame(0, tick);
 		            else
 		                isFinish = true;
 		        }
 		        else
 		        {
 		            setCurrentFrame(curFrm, tick);
 		        }
 		    }
	}
	
	/*根据当前的帧指针和传递过来的Graphics绘制帧动画*/
 public void paint(Graphics g)
	{
		if ((curFrm >= max_frame) || curFrm < 0 || isFinish)
		 return;
		
		if (img != null || imgArray != null)
	    {
			if(img!= null)
			{
				int tx = x;
				int ty = y;
				// The cell is picked row by row: with 4 columns, frame 5 reads column 1, row 1,
				// which is source offset (Width, Height).
				g.drawImageEx(img,tx,ty, Width, Height,
		            				(curFrm % max_x) * Width,
		            				(curFrm / max_x) * Height,
		            				 Angle, 0, nAlpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
			}
			else if(imgArray != null)
			{
				if(curFrm >= 0 && curFrm < imgArray.length)
				if( imgArray[curFrm] != null )
				g.drawImageEx(imgArray[curFrm],
						 x,
						 y,
						 imgArray[curFrm].getWidth(), imgArray[curFrm].getHeight(),
            				0,0,
            				 Angle, 0, nAlpha, 65536, Graphics.HCENTER | Graphics.VCENTER);
			}
	    }
		
	}
	
 public void free()
	{
		img = null;
		imgArray = null;
	}
	
 public void SetAlpha(int nalpha)
 {
		nAlpha = nalpha;
	}
}
