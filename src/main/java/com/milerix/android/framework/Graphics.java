/*
 * Collects one frame's draw calls as int records and sends them to native code in a single batch,
 * and keeps a reference-counted cache of asset textures. Draw methods apply anchor flags,
 * translation and scale, then append a record to lstDraw. update packs the records, clears the
 * list and calls nativeDraw; the renderer calls it after each state's draw. nativeLoadTex, addRef
 * and deleteImage keep one counted entry per asset path, and gcImages and reloadImg drop every
 * entry whatever its count.
 */
package com.milerix.android.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Graphics {
     /**
      * The flags are bits combined with |. VCENTER takes precedence over BOTTOM and HCENTER over
      * RIGHT, and with neither the point is the top-left corner.
      */
     public static final int HCENTER = 1;
    /**
     * Constant for centering graphics elements vertically.
     */
    public static final int VCENTER = 2;
    /**
     * Constant for using the "top" anchor point. The specified text position is
     * for the top of the text's bounding box.
     */
    public static final int TOP = 4;
    /**
     * Constant for using the "right" anchor point. The specified text position
     * is for the right of the text's bounding box (bidirectional text is
     * typically right-justified).
     */
    public static final int RIGHT = 8;
    /**
     * Constant for using the "bottom" anchor point. The specified text position
     * is for the bottom of the text's bounding box.
     */
    public static final int BOTTOM = 16;
	private COpenGL2DActivity m_actMain;
    static Graphics inst=null;
    /**
     * Added to positions by drawImage and the int-scale drawImageEx, but not by the float-scale
     * drawImageEx.
     */
    private int translate_x=0,translate_y=0;
	public Graphics(COpenGL2DActivity mainActivity ){
		super();
		inst=this;
		m_actMain=mainActivity;
	}
	/**
	 * Each texture is reloaded into its shared ImageRef, so holders keep drawing. The map is then
	 * emptied, so a later load of the same path reads the asset again.
	 */
	public void reloadImg(){
		Set<Map.Entry<String,ImageRec>> set=lstSceneImages.entrySet();
		  Iterator<Map.Entry<String,ImageRec>> iter=set.iterator();
		  while(iter.hasNext()){
			  Map.Entry<String,ImageRec> entry =iter.next();
			   ImageRec ref=entry.getValue(); 
			   m_actMain.deleteTex(ref.inst.tex);
			   try (InputStream is = m_actMain.getAssets().open(ref.inst.path)) {
					
					byte dat[]=new byte[is.available()];//创建合适文件大小的数组
					is.read(dat);  
					
					ref.inst.tex=m_actMain.loadTex(dat);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		  }
		  lstSceneImages.clear();
	}
    /**
     * Returns the loadBmp handle, or 0 if the asset fails to open; the result is not cached.
     */
    int nativeLoadBmp(String path){
    	int r=0;
    	
		try (InputStream is = m_actMain.getAssets().open(path)) {
			
			byte dat[]=new byte[is.available()];//创建合适文件大小的数组
			is.read(dat);  
			
			r=m_actMain.loadBmp(dat);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
  	
    	return r;
    }
    /**
     * Little-endian 32-bit read, for example the bytes 0x20 0x03 0x00 0x00 give 800.
     */
    private int getInt(byte[] pro,int star) {
        int temp = 0;
        temp |= pro[star] & 0xff;
        temp |= (pro[star + 1] & 0xff) << 8;
        temp |= (pro[star + 2] & 0xff) << 16;
        temp |= (pro[star + 3] & 0xff) << 24;
        return temp;

    }
     /**
      * A cache hit only bumps nRef. On a miss, the sizes come from the file header at byte offsets
      * 12, 16, 20 and 24. If the asset fails to open, the returned ImageRef has none of these
      * fields set and is not cached.
      */
     ImageRef nativeLoadTex(String path){
    	int r=0;
    	ImageRef img_r=null;
    	if(lstSceneImages.containsKey(path)){
    		ImageRec img=lstSceneImages.get(path);
    		img.nRef++;
    		img_r=img.inst;	
    	}else{
        	img_r=new ImageRef();
    		try (InputStream is = m_actMain.getAssets().open(path)) {
    		
    			byte dat[]=new byte[is.available()];//创建合适文件大小的数组
    			is.read(dat);  
    			r=m_actMain.loadTex(dat);
    			img_r.width=getInt(dat,12);
    			img_r.height=getInt(dat,16);
    			img_r.tex_w=getInt(dat,20);
    			img_r.tex_h=getInt(dat,24);
    			img_r.path=path;
    			img_r.tex=r;

    			ImageRec rec=new ImageRec();
    			rec.inst=img_r;
    			rec.nRef=1;
    			lstSceneImages.put(path, rec);
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	}
    	
    	return img_r;
    }
    	
     /**
      * If the path is already cached, only its count rises and img is not stored.
      */
     void addRef(ImageRef img,String path){
     	if(haveRef(path)){
     		ImageRec r=lstSceneImages.get(path);
     		r.nRef++;
     	}else{
 			ImageRec ref=new ImageRec();
 			ref.inst=img;
 			ref.nRef=1;
 			lstSceneImages.put(path, ref);
     	}
     }
     boolean haveRef(String path){
     	return lstSceneImages.containsKey(path);
     }
     ImageRef getRef(String path){
     	ImageRef ref=null;
     	if(lstSceneImages.containsKey(path)){
     		ref=lstSceneImages.get(path).inst;
     	}
     	return ref;
     }
	//////////////////////////////////////////////////////////////////////////////
	public int getScreenWidth(){
		return m_actMain.srcWidth;
	}		
	public int getScreenHeight(){
		return m_actMain.srcHeight;		
	}	
	public void drawImage(Image img, int x, int y, int layout){
		drawRegion(img,0,0,img.getWidth(),img.getHeight(),0,x,y,layout); 
	}
	/**
	 * Unlike the overload above, this one skips anchoring.
	 */
	public void drawImage(Image img, int x, int y){	
		drawImage(img,x,y,img.getWidth(),img.getHeight(),0,0);
	}
	/**
	 * Anchoring uses the size times nScale: with height 100, scale 1.5 and VCENTER, y moves up by
	 * 150/2 = 75. no_use is ignored.
	 */
	public void drawRegion(Image img, int offset_x, int offset_y, int width, int height, int no_use, int x, int y, int layout){
		//compute real image offset
		if ((layout & VCENTER) > 0){
			y -= (int)(height*nScale)/2;
		}else if((layout & BOTTOM)>0){
			y -= (int)(height*nScale);	
		}
				
		if ((layout & HCENTER) > 0){
			x -= (int)(width*nScale)/2;
		}else if((layout & RIGHT)>0){
			x -= (int)(width*nScale);
		}
		//for android,has no CEM_FLIPHORIZONTAL and CEM_FLIPVERTICAL
		//so the has no MirrorX,MirrorY parameter.
		drawImage(img,x,y,width,height,offset_x,offset_y);
	}

    /**
     * Element 0 of each record holds its length, which update relies on.
     */
    ArrayList<int[]> lstDraw=new ArrayList<int[]>();
	public void drawImage(Image img, int x, int y, int width, int height, int offset_x, int offset_y){
		
		if(img.bDisposed)
			System.out.println("warning:you'r trying to draw a disposed image:"+img.ref.path+","+img.ref.tex);
		
		// Record type 0 has 11 ints: texture handle and size, translated position, source size and
		// source offset.
		int iDraw[]=new int[11];
		iDraw[0]= 11;
		iDraw[1]=0;//simple
		iDraw[2]=img.ref.tex;
		iDraw[3]=img.ref.tex_w;
		iDraw[4]=img.ref.tex_h;
		iDraw[5]=translate_x+x;
		iDraw[6]=translate_y+y;
		iDraw[7]=width;
		iDraw[8]=height;
		iDraw[9]=offset_x;
		iDraw[10]=offset_y;

		lstDraw.add(iDraw);
	}
    public void drawImageEx(Image img, int x, int y, int width, int height, int offset_x, int offset_y, int rotate_angle, int mirror, int alpha, int scale/*65536.0 for 1.0*/, int layout){
		
		if(img.bDisposed)
			System.out.println("warning:you'r trying to draw a disposed image:"+img.ref.path+","+img.ref.tex);
		//compute real image offset
		if ((layout & VCENTER) > 0){
			y -= (int)(height*nScale)/2;
		}else if((layout & BOTTOM)>0){
			y -= (int)(height*nScale);	
		}
				
		if ((layout & HCENTER) > 0){
			x -= (int)(width*nScale)/2;
		}else if((layout & RIGHT)>0){
			x -= (int)(width*nScale);
		}
		
		// With nScale other than 1.0, the caller's scale is replaced by nScale in 16.16 form, for
		// example 0.5 gives 32768.
		if(nScale==1.0)
			scale*=1.0;
		else
			scale=(int)(nScale*65536.0);
		int iDraw[]={ 
				15, 1,
				img.ref.tex,
				img.ref.tex_w,
				img.ref.tex_h,
				
				translate_x+x,
				translate_y+y,
				width,
				height,
				offset_x,
				offset_y,
				rotate_angle,
				mirror,
				alpha,
				scale
		};
		lstDraw.add(iDraw);
	}
    public void drawImageEx(Image img, int x, int y, int width, int height, int offset_x, int offset_y, int rotate_angle, int mirror, int alpha, float scalef){
		
		if(img.bDisposed)
			System.out.println("warning:you'r trying to draw a disposed image:"+img.ref.path+","+img.ref.tex);
		
		// 16.16 fixed-point scale
		int scaleu=0;
		// For example, 1.25 gives (1<<16) | 16384 = 81920. Anchors, translation and nScale are not
		// applied in this overload.
		scaleu|=((int)scalef)<<16;
		scaleu|=(int)((scalef-(int)scalef)*65536.0f);
		int iDraw[]={ 
				15, 1,
				img.ref.tex,
				img.ref.tex_w,
				img.ref.tex_h,
				
				x,
				y	,
				width,
				height,
				offset_x,
				offset_y,
				rotate_angle,
				mirror,
				alpha,
				scaleu
		};
		lstDraw.add(iDraw);
	}
	public void update(){
		int total_len=0;
		for(int i=0;i<lstDraw.size();i++)
			total_len+=lstDraw.get(i).length;
		
		int dat[]=new int[total_len];
		int cur_index=0;
		for(int i=0;i<lstDraw.size();i++){
			int ary[]=lstDraw.get(i);			
			
			// Copies ary[0] ints, which equals the array length for records built here, so the
			// records sit back to back.
			System.arraycopy(ary, 0,dat,cur_index, ary[0]);
			cur_index+=ary.length;
		}
		
		lstDraw.clear();
		
		// Called every frame, even with an empty array.
		m_actMain.nativeDraw(dat);
		
	}
	//////////////////////////////////////////////////////
	//cache map
	HashMap<String,ImageRec> lstSceneImages=new HashMap<String,ImageRec>();
	//////////////////////////////////////////////////////
	
	
	public void gcImages(){
		// Deletes all cached textures regardless of nRef, then empties the cache.
		Set<Map.Entry<String,ImageRec>> set=lstSceneImages.entrySet();
		  Iterator<Map.Entry<String,ImageRec>> iter=set.iterator();
		  while(iter.hasNext()){
			   Map.Entry<String,ImageRec> entry=iter.next();
			   String key=entry.getKey();
			   ImageRec ref=entry.getValue(); 
				   System.out.println("gcImages "+key);
				   m_actMain.deleteTex(ref.inst.tex);
			   
		   }
		 lstSceneImages.clear();
	}
	/**
	 * Acts on inst, the most recently constructed Graphics.
	 */
	public static void gcT(){
		inst.gcImages();		
	}
	
	/**
	 * A count above 1 is only decremented; the last release deletes the texture and its entry.
	 */
	void deleteImage(Image img){
		if(lstSceneImages.containsKey(img.ref.path)){
			ImageRec ref=lstSceneImages.get(img.ref.path);
			if(ref.nRef>1)
				ref.nRef--;
			else{
				m_actMain.deleteTex(ref.inst.tex);
				lstSceneImages.remove(img.ref.path);
			}
			
		}

	}	
	/**
	 * Offsets accumulate and persist across frames; translate(-x,-y) undoes translate(x,y).
	 */
	public void translate(int x, int y){
		translate_x+=x;
		translate_y+=y;
	}
	double nScale=1;
	public void setScale(double nscale){
		nScale=nscale;
	}
	public double getScale(){
		return nScale;
	}

}
