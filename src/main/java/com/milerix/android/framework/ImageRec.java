package com.milerix.android.framework;

//资源使用记录
class ImageRec{
    //资源
	ImageRef inst;
    //引用计数
    int nRef;
}
