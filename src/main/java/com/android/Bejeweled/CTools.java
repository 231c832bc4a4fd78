/*
 * Groups static helpers used by the game screens: loading a texture by short name, bounded random
 * numbers and random picks, a rectangle hit test for touches, and drawing numbers or a
 * minutes:seconds timer. The drawing helpers read horizontal strips of equal-width glyph frames.
 * They crop one frame per character with drawImageEx, passing zero rotation and mirror values and
 * scale 65536, and vary only position and alpha.
 */
package com.android.Bejeweled;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class CTools  {
	
	/**
	 * Loads gaming/<name>.tex; on failure it prints the name and returns null, so callers must
	 * handle a null image.
	 */
	public static Image getImage(String name)
	{
		Image img = null;
		try
	    {
			img = Image.createImage("gaming/" + name + ".tex");
	    }
		catch(Exception e)
		{
			System.out.println("!!!!!!name = " +  name);
		}
	    if(img == null)
	    {
	    	System.out.println("!!!!!!,load img fail,name=" + name);
	    }
	    return img;
	}

    public static int getRandom(int rand)
    {
		// The result lies in 0 to rand-1 for positive rand; a rand of zero makes the remainder
		// throw ArithmeticException.
		return Math.abs(Fstatic.random.nextInt() % rand);
    }
		
  	static public void drawRimString(Graphics g, String s, int X, int Y,
  			int font_color, int back_color, int type) {   
    }   

    	// 指定矩形区域是否在被点中
        public static boolean pointerInRectPressed(int pointerPressedX, int pointerPressedY, int x, int y, int w, int h) {
        	// The bounds are strict, so edge pixels miss: with x 10 and w 20, only 11 to 29 hit.
        	if((pointerPressedX > x) && (pointerPressedX < x + w) && (pointerPressedY > y) && (pointerPressedY < y + h))
    			return true;
        	return false;
        }
        
        // 取n个随机数 用随机交换法
        public static int[] getRandomNumArray(int num , int[] srcArray) {
                // Each pick comes from the first length-i entries and is then swapped to the end,
                // so no entry is picked twice. srcArray is reordered in place, and num must not
                // exceed its length, since getRandom(0) throws.
                int[] temp_Int = new int[num];
                for(int i = 0; i < temp_Int.length; i++) {
                        int currentIndex = getRandom(srcArray.length - i);
                        temp_Int[i] = srcArray[currentIndex];
                        swap(srcArray, currentIndex, srcArray.length - 1 - i);
                }
                return temp_Int;
        }
       
        public static void swap(int[] data, int x, int y) {
                int temp = data[x];
    		    data[x] = data[y];
    		    data[y] = temp; 
        }		
		
       	public static final void DrawScore(Graphics g, Image img, int score, int x, int y, int hor, int nalpha) 
    	{
			if(img == null)
    		{
    			return;
    		}
    		int nLayout = 0 ;
    		int nRotate_angle = 0;					// 顺时针旋转角度
    		int nMirror = 0;	   					// 镜像
    		int nAlpha = nalpha;					// 透明度
    		int nScale = 65536;  					// 放大倍数

    		// The sign is dropped, so negative scores render as their magnitude.
    		int abs = Math.abs(score);
    		// The strip holds ten equal frames, and digit d is cropped at d times w.
    		int w = img.getWidth() / 10;
    		if(hor == 0) // 水平-方向
    		{
    			String scores = "" + abs;
    			for(int i = 0; i < scores.length(); i++)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x + w * i, y, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    		else if(hor == 1) // 水平+方向
    		{
    			String scores = "" + abs;
    			for(int i = scores.length() - 1; i >= 0; i--)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x - (scores.length() - i) * w, y, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    		else if(hor == 2) // 居中
    		{
    			String scores = "" + abs;
    			// For score 305 with a 200-wide strip, w is 20 and tmpW is 60, so the digits start
    			// at x-30, x-10 and x+10.
    			int tmpW = w * scores.length();
    			for(int i = 0; i < scores.length(); i++)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x - tmpW / 2 + w * i, y - img.getHeight() / 2, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    	}
       
       	// 计算数字有多少位
       	public static int CountDigit(int num)
       	{
       		// Counts the characters of the decimal text, so a minus sign counts too: -42 gives 3.
       		int i = 0;
       		String numString = "" + num;
       		i = numString.length();
       		return i;
       	}
       	
       	// 绘制图片上的数字(如1234567890)
       	public static final void DrawScore(Graphics g, Image img, int score, int x, int y, int hor, int nalpha, int frame, boolean flag) 
    	{
			if(img == null)
    		{
    			return;
    		}
    		int nLayout = 0 ;
    		int nRotate_angle = 0;					// 顺时针旋转角度
    		int nMirror = 0;	   					// 镜像
    		int nAlpha = nalpha;					// 透明度
    		int nScale = 65536;  					// 放大倍数

    		int abs = Math.abs(score);
    		// The strip holds frame glyphs: digits 0 to 9 first, with the last frame an extra
    		// glyph drawn before the digits when flag is set; AddScore passes 11.
    		int w = img.getWidth() / frame;
    		if(hor == 0) // 水平-方向
    		{
    			if(flag)
    			{
    				g.drawImageEx(img, x, y, w, img.getHeight(), (frame - 1) * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);  
    			}
    			
    			String scores = "" + abs;
    			for(int i = 0; i < scores.length(); i++)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x + w * i + (flag ? w : 0), y, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    		else if(hor == 1) // 水平+方向(右对齐)
    		{
    			String scores = "" + abs;
    			if(flag)
    			{
    				// The prefix sits one slot to the left of the first digit in the right-aligned
    				// run.
    				g.drawImageEx(img, x - (scores.length() + 1) * w, y, w, img.getHeight(), (frame - 1) * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);  
    			}
        			
    			for(int i = scores.length() - 1; i >= 0; i--)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x - (scores.length() - i) * w, y, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    		else if(hor == 2) // 居中
    		{
    			String scores = "" + abs;
    			// With flag set, the prefix is centred together with the digits, so each digit
    			// shifts right by one w.
    			int tmpW = w * (scores.length() + (flag? 1:0));
    			if(flag)
    			{
    				g.drawImageEx(img, x - tmpW / 2, y - img.getHeight() / 2, w, img.getHeight(), (frame - 1) * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);  
    			}
    			
    			for(int i = 0; i < scores.length(); i++)
    			{
    				int temp = Integer.parseInt("" + scores.charAt(i));
    				g.drawImageEx(img, x - tmpW / 2 + w * ((flag ? 1:0) + i), y - img.getHeight() / 2, w, img.getHeight(), temp * w, 0,
    			   		nRotate_angle, nMirror, nAlpha, nScale, nLayout);
    			}
    		}
    	}    	
       	
       	// 绘制倒计时器(如03:26)
       	public static final void drawTime(Graphics g, Image img, long time_ms, int x, int y, boolean flag)
       	{
       		if(g == null || img == null)
       		{
       			return;
       		}
       		
       		if(time_ms < 0)
       		{
       			time_ms = 0;
       		}
       		// Minutes are not capped at 59 while seconds wrap; 75000 ms gives m 1 and s 15.
       		int s = (int)(time_ms / 1000) % 60;
       		int m = (int)(time_ms / 1000) / 60;
       		
       		int width = img.getWidth() / 11;
       		int height = img.getHeight();
       		// Five slots, each one pixel wider than a glyph, are centred on x: minute tens, minute
       		// units, separator frame 10, second tens, second units. For 75000 ms this shows a zero
       		// glyph, then 1, the separator, then 1 and 5.
       		int w = (width + 1) * 5;
       		int alpha = 255;
       		
       		if(flag)
       		{
       			// Alpha follows a 500 ms triangle, 255 at each multiple of 500 and 0 at 250, then
       			// is clamped to 128 to 255; at remainder 100 it is 153.
       			if(time_ms % 500 <= 250)
       			{
       				alpha = (int)((250.0f - time_ms % 500.0f) / 250.0f * 255);
       			}
       			else
       			{
       				alpha = (int)((time_ms % 500.0f - 250.0f) / 250.0f * 255);
       			}
       			if(alpha < 128)
       			{
       				alpha = 128;
       			}
       			if(alpha > 255)
       			{
       				alpha = 255;
       			}
       		}

       		String str_m = "" + m;
       		String str_s = "" + s;
       		
       		if(m < 10)
       		{
       			g.drawImageEx(img, x - w / 2, y - height / 2, width, height, 0, 0,
    			   		0, 0, alpha, 65536, Graphics.VCENTER); 
       		}
       		
			// Minute digits are laid right to left, ending at the separator; three or more minute
			// digits run left past the first slot.
			for(int i = str_m.length() - 1; i >= 0; i--)
			{
				int temp = Integer.parseInt("" + str_m.charAt(i));
				g.drawImageEx(img, x - w / 2 + (width + 1) * 2 - (width + 1)  * (str_m.length() - i), y - img.getHeight() / 2, width, height, temp * width, 0,
			   		0, 0, alpha, 65536, Graphics.VCENTER);
			}
 
    		g.drawImageEx(img, x - w / 2 + (width + 1) * 2, y - img.getHeight() / 2, width, height, width * 10, 0,
			   		0, 0, alpha, 65536, Graphics.VCENTER); 
    		
    		if(s < 10)
       		{
       			g.drawImageEx(img, x - w / 2 + (width + 1) * 3, y - height / 2, width, height, 0, 0,
    			   		0, 0, alpha, 65536, Graphics.VCENTER); 
       		}
    		
			// Seconds are right-aligned to the box's right edge at x + w/2, so a single digit
			// lands in the last slot after the drawn zero.
			for(int i = str_s.length() - 1; i >= 0; i--)
			{
				int temp = Integer.parseInt("" + str_s.charAt(i));
				g.drawImageEx(img, w / 2 + x - (width + 1) * (str_s.length() - i), y - img.getHeight() / 2, width, height, temp * width, 0,
			   		0, 0, alpha, 65536, Graphics.VCENTER);
			}
       	}

}
