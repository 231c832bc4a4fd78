/*
 * Queues Bundles first-in first-out in a Vector: addElementBundle appends at the tail, and
 * getTheFirstBundle takes the head, returning null when the queue is empty. The bundle field is a
 * separate single slot.
 */
package com.android.Bejeweled;

import android.os.Bundle;

import java.util.Vector;

/**
 * 发送和收到包的消息管理类
 */
public class MessageManager {
	
	
	private Bundle bundle = null;

	
	/**
	 * 消息池
	 */
	public Vector<Bundle> messageVector = null;
	public MessageManager(){
		messageVector = new Vector<Bundle>();
	}
	
	/**
	 * 添加一个包到消息池中
	 * @param msg
	 */
	public void addElementBundle(Bundle msg){
		if(messageVector != null){
			messageVector.add(msg);
		}
	}
	
	/**
	 * 取出并删除消息池中的第一个元素
	 */
	public Bundle getTheFirstBundle(){
		// This local shadows the field of the same name.
		Bundle bundle = null;
		if(messageVector != null && messageVector.size() > 0){
			bundle = messageVector.elementAt(0); 
			messageVector.remove(0);
		}
		
		return  bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}
