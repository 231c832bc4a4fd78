/*
 * Holds the server base address and the query parts that SoftUpdateUtils joins into request URLs.
 */
package com.rallera;

/**
 * The three addresses are built from URIID at class initialisation, so changing URIID later leaves
 * them unchanged.
 */
public class UrlInfo {
	
	/**
	 * 服务器资源标识
	 */
	public static String URIID = "http://updates.example/";  

		/** 更新服务器上的appid的参数 */
	public static final String paraApp = "appid=";
	/** 服务器上参数versionindex */
	public static final String paraVsIdx = "&versionindex=";
	/** 服务器上获取更新内容的地址 */
	public static final String updateAddress = URIID + "/RalleRaServer.svc/AutoUpdate?";
	/** 服务器上获取大厅推广内容的地址 */
	public static final String HallAddress = URIID + "/RalleRaServer.svc/GetBattleHall?";
	/**服务器上获取后台推送内容的地址*/
	public static final String PushAddress = URIID + "/RalleRaServer.svc/PushMsg?";
}
