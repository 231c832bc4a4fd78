/*
 * Integer result codes for the server checks in SoftUpdateUtils.
 */
package com.rallera;

public class MsgInfo {
	
	/**返回的结果：0有更新，1没有更新，2:网络异常，3：未联网*/
	public static final int RESULT_OK_NeedUpdate = 0,RESULT_OK_NoUpdate = 1,RESULT_NET_ERROR = 2,RESULT_NO_INTERNET = 3;

}
