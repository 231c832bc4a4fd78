/*
 * Wraps a shared texture record (ImageRef) in a handle that callers get from static factories and
 * release with dispose. createImage takes its record from Graphics.inst.nativeLoadTex.
 * createColorImage paints a solid bitmap, uploads its pixels through loadTexARGB and registers the
 * record with Graphics under a generated key, reusing a record already stored under that key.
 * bDisposed starts true and each factory clears it, so dispose reaches Graphics.deleteImage at
 * most once per handle.
 */
package com.milerix.android.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public  class Image {
	boolean bDisposed = true;
	ImageRef ref = null;
	Image(){}
	//从文件生成图形
	public static Image createImage(String path){
		Image r = new Image();
		r.ref = Graphics.inst.nativeLoadTex(path);
		r.bDisposed = false;//生成图形引用
		return r;
	}
	//构造纯色图形
	public static Image createColorImage(int w,int h,int r,int g,int b,int a){
		// Alpha goes in bits 24-31, red in 0-7, green in 8-15 and blue in 16-23; the masks keep
		// out-of-range channels from spilling into their neighbours.
		int color = a<<24;
		color|=(r&0xff) | ((g&0xff)<<8) | ((b&0xff)<<16);
		//计算生成位图的实际大小（2的N次）
        int tex_w = get2n(w);
        int tex_h = get2n(h);
        //制造图像资源
        Bitmap bmp = Bitmap.createBitmap(tex_w, tex_h, Bitmap.Config.ARGB_8888);
		//染色
        Canvas canvasTemp = new Canvas(bmp); 	
        canvasTemp.drawColor(color);
        //判断是否已经生成
        String path = String.format("recti://%x_%x_%x", w,h,color);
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

            //建立资源信息
            newRef.width = w;
            newRef.height = h;
            newRef.tex_w = tex_w;
            newRef.tex_h = tex_h;
            newRef.path = path;

            //向OpenGL申请材质ID
            int []pixels = new int[bmp.getWidth()*bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            newRef.tex = COpenGL2DActivity.inst.loadTexARGB(pixels,tex_w,tex_h);

            Graphics.inst.addRef(newRef,path);
            return img;
        }
	}
	//取2的N次值
    private static int get2n(int n)
    {
    	// Returns the smallest power of two that is at least n, but never less than 2: 100 gives
    	// 128, 128 stays 128, and 0 or 1 give 2.
    	int r = 2;
    	while(r<n)r*=2; 
        return r;
    }
	public int getWidth(){return ref!=null?ref.width:0;}
	public int getHeight(){return ref!=null?ref.height:0;}
	public int getTexWidth(){return ref!=null?ref.tex_w:0;}
	public int getTexHeight(){return ref!=null?ref.tex_h:0;}

	//释放图形引用
	public void dispose(){
		if(!bDisposed){
			Graphics.inst.deleteImage(this);
			bDisposed = true;
		}
	}
}
