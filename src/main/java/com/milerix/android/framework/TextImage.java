/*
 * Renders a string into a transparent power-of-two bitmap, uploads it as a texture and returns a
 * plain Image. Graphics caches the record under a key built from the text, size and color, so
 * identical requests share one texture. Both public factories lead into getTextImage and differ
 * only in how the color is given.
 */
package com.milerix.android.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextImage extends Image {
	/**
	 * These use the same layout as Image.createColorImage, with red in the low byte and blue in
	 * bits 16-23.
	 */
	public static final int TEX_RED = 0xFF0000FF;//红色
	public static final int TEX_GREEN = 0xFF00FF00;
	public static final int TEX_BLUE = 0xFFFF0000;
	public static final int TEX_BLACK = 0xFF000000;
	public static final int TEX_WHITE = 0xFFFFFFFF;
    //生成文字图片
    private static Image getTextImage(String s,int size,int color,Typeface typeface)
    {
        if (s==null) 
            return null;
        
        //判断是否已经生成
        String path = String.format("font://%s,s%x,c%x", s,size,color);
        ImageRef ref = Graphics.inst.getRef(path);
        if(ref!=null){
        	//有此图形资源直接引用
        	Image img = new Image();        	
        	img.ref = ref;
        	Graphics.inst.addRef(ref,path);
    		img.bDisposed = false;//生成图形引用
    		return img;
        }else{
        	//新建资源
    		Image img = new Image();
    		img.bDisposed = false;//生成图形引用
        	ImageRef newRef = new ImageRef();
        	img.ref = newRef;

            //生成字体并计算显示开销
            Paint paint = new Paint();
            if(typeface==null){
            	android.graphics.Typeface font = android.graphics.Typeface.create("Courier", android.graphics.Typeface.NORMAL);
            	paint.setTypeface(font);
            }
            else{
                paint.setTypeface(typeface);
            }
            paint.setColor(color);
            paint.setTextSize(size);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Width is the measured text plus 4 pixels. Height is one and a half times the font
            // size, so size 25 gives 37 and a texture 64 pixels high.
            int w = (int)paint.measureText(s)+4;
            int h = size*3/2;
            //计算生成位图的实际大小（2的N次）
            int tex_w = get2n(w);
            int tex_h = get2n(h);
            //制造TEXT图像资源
            Bitmap bmp = Bitmap.createBitmap(tex_w, tex_h, Bitmap.Config.ARGB_8888);
            //染色
            Canvas canvasTemp = new Canvas(bmp);
            // Color 0 clears the whole bitmap to transparent before the text is drawn.
            canvasTemp.drawColor(0);
            //建立资源信息
            newRef.width = w;
            newRef.height = h;
            newRef.tex_w = tex_w;
            newRef.tex_h = tex_h;
            // The baseline sits at y = size, which leaves the lower half-size band for descenders.
            canvasTemp.drawText(s, 0, size, paint);
            
            //向OpenGL申请材质ID
            int []pixels = new int[bmp.getWidth()*bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            newRef.tex = COpenGL2DActivity.inst.loadTexARGB(pixels,tex_w,tex_h);
                        
            newRef.path = path;
            Graphics.inst.addRef(newRef,path);
            return img;
        }
    }
	//取2的N次值
    private static int get2n(int n)
    {
    	int r = 2;
    	while(r<n)r*=2; 
        return r;
    }
    //生成文字图片（r,g,b)
    public static Image CreateTextImage(String s,int size,int r,int g,int b,Typeface typeface){
    	// Alpha is forced to 0xff here. With the other overload the caller must set the top byte,
    	// or the text is drawn fully transparent.
    	int color = 0xff000000;
    	color |= ((r&0xff))|((g&0xff)<<8)|((b&0xff)<<16);
        return getTextImage(s,size,color,typeface);
    }

    //生成文字图片
    public static Image CreateTextImage(String s,int size,int color,Typeface typeface){
        return getTextImage(s,size,color,typeface);
    }

}
