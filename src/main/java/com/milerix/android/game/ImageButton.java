/*
 * Draws a base image at a stored position, with an optional overlay drawn on top when focused and
 * enabled. It also tests a point against its bounds and passes touch-up events to a single
 * listener. Width and height follow the base image: the constructors and both setBackGraoud
 * methods set them. Being visible gates painting, hit-testing and listener calls. Being enabled
 * additionally gates hit-testing, the overlay and listener calls. free disposes both images and
 * clears the references.
 */
package com.milerix.android.game;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class ImageButton {
	protected Image img,selectimg;
	protected int width,height,x,y;
	protected boolean visible=true,focus=false,enlable=true;
	protected String name;
	int multiple;
	public ImageButton(Image img) {
		this.img=img;
        width=img.getWidth();
        height=img.getHeight();
	}
	public ImageButton(String path){
		img=Image.createImage(path);
		width=img.getWidth();
		height=img.getHeight();
	}
	public ImageButton(String path,String selectPath){
		img=Image.createImage(path);
		selectimg=Image.createImage(selectPath);
		width=img.getWidth();
		height=img.getHeight();
	}
	public ImageButton(String path,String selectPath,int x,int y){
		img=Image.createImage(path);
		selectimg=Image.createImage(selectPath);
		this.x=x;
		this.y=y;
		width=img.getWidth();
		height=img.getHeight();
	}
	/**
	 * Disposes the current base image before loading the new one, so any other holder of that
	 * Image object loses it too.
	 */
	public void setBackGraoud(String path){
		if(img!=null){
			img.dispose();
			img=null;
		}
		img=Image.createImage(path);
		width=img.getWidth();
		height=img.getHeight();
	}
	/**
	 * The old image is disposed only when it is a different object, so passing the current image
	 * again keeps it alive.
	 */
	public void setBackGraoud(Image img){
		if(this.img!=null&&this.img!=img){
			this.img.dispose();
			this.img=null;
		}
		this.img=img;
		width=img.getWidth();
		height=img.getHeight();
	}
	public void setSelectImage(String path){
		if(selectimg!=null){
			selectimg.dispose();
			selectimg=null;
		}
		selectimg=Image.createImage(path);
	}
	public void setFocus(boolean focus){
		this.focus=focus;
	}
	public void setVisible(boolean visible){
		this.visible=visible;
	}
	public void setEnlable(boolean enlable){
		this.enlable=enlable;
	}
	public void setPosition(int x,int y){
		this.x=x;
		this.y=y;
	}
	public void setName(String name) {
		this.name=name;
	}
	public void paint(Graphics g) {
		paint(g, x, y);
	}
	/**
	 * Draws at the given coordinates without changing the stored x and y, so isin still tests
	 * against the stored position.
	 */
	public void paint(Graphics g,int x,int y){
		if(!this.visible)return;
		g.drawImage(img, x, y);
		if(focus!=false&&selectimg!=null&&enlable!=false)
			g.drawImage(selectimg, x, y);
	}
	/**
	 * The point is tested as a 1x1 rectangle against the stored bounds through
	 * GameView.intersectRect.
	 */
	public boolean isin(int x,int y){
		if(!this.visible)return false;
		if(this.enlable==false)return false;
		if(!GameView.intersectRect(x, y, 1,1, this.x, this.y, width, height))
			return false;
		return true;
	}
	public void free(){
		if(img!=null){
			img.dispose();
			img=null;
		}
		if(selectimg!=null){
			selectimg.dispose();
			selectimg=null;
		}
	}
	/**
	 * Only one listener is held; each call to addOnTouchUPListener replaces the previous one.
	 */
	OnTouchUPListener uplistener;
	/**
	 * Both dispatch methods apply the same gate: a listener exists, and the button is visible and
	 * enabled.
	 */
	public void doTouchUPThreadAction() {
		if(uplistener!=null&&visible!=false&&enlable!=false)
			uplistener.doTouchThreadAction();
	}
	public void doTouchUPAction() {
		if(uplistener!=null&&visible!=false&&enlable!=false)
			uplistener.doAction();
	}
	public void addOnTouchUPListener(OnTouchUPListener l){
		uplistener=l;
	}
}
