package com.milerix.android.framework;

/**
 * width/height is the requested display size; tex_w/tex_h is the power-of-two texture holding it,
 * never smaller.
 */
public class ImageRef {
    //材质ID
	int tex;
    //显示区域大小
	int width;
	int height;
    //材质大小
	int tex_w;
	int tex_h;
    //材质文件名
	String path;
}
