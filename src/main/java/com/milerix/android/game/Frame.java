/*
 * Plays an animation from a sprite sheet cut into Width×Height cells. The constructor counts the
 * cells, updateframe advances the current cell on a tick counter, and paint draws that cell at (x,
 * y). Once the last cell passes, the frame wraps to 0 when Cycle is set; otherwise it stays at
 * max_frame, where paint draws nothing and isPlayOver is true.
 */
package com.milerix.android.game;

import com.milerix.android.framework.Graphics;
import com.milerix.android.framework.Image;

public class Frame {

    boolean Cycle = false;
    double Angle=0;
    Image img;
    int x;
    int y;
    int Width;
    int Height;
    int frame;
    int time;
    int sleeptime;
    int ClipHeight;

    boolean Endcycle;

    int max_x;
    int max_y;
    int max_frame;

    /**
     * Integer division drops partial cells: a 256×128 image with 64×64 cells gives max_x 4, max_y
     * 2, max_frame 8.
     */
    public Frame(Image img, int w, int h) {
        this.img = img;
        this.Width=w;
        this.Height=h;
        ClipHeight=h;
        max_x = img.getWidth() / w;
        max_y = img.getHeight() / h;
        max_frame = max_x * max_y;
        sleeptime = 0;
    }

    public void setRotateAngle(double Angle){this.Angle=Angle;}

    public void changestime(int time) {
        this.sleeptime = time;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int index) {
        frame = index;
    }

    public void setCycle(boolean state) {
        this.Cycle = state;
    }

    /**
     * time is reset to 0 and then incremented, so after the first step the frame advances every
     * sleeptime calls. With sleeptime 0 or 1 it advances on every call.
     */
    public void updateframe(){
        if(time>=sleeptime){
            time=0;
            frame++;
            if(frame>=max_frame){
                if(Cycle)
                {
                    frame=0;
                }
                else
                {
                    frame=max_frame;
                }
                Endcycle=true;
            }
        }
        time++;
    }

    public int getFrame(){return frame;}

    public boolean isPlayOver(){
        return frame>=max_frame;
    }

    public void setClipHeight(int ClipHeight){
        this.ClipHeight=ClipHeight;
    }
    public void changeClipHeightToHeight(){
        ClipHeight=Height;
    }



    public void paint(Graphics g) {
        if(frame<max_frame&&frame>=0){
            if (img != null) {
                // Frame 5 on a 4-column sheet reads column 5%4=1 and row 5/4=1, so the source is
                // (64, 64) for 64-pixel cells.
                g.drawImage(img, x, y, Width, Height, (frame % max_x) * Width, (frame / max_x) * Height);
            }
        }
    }
    
    public void free() {
    	img.dispose();
    	img = null;
    }
    
};
