/*
 * Gathers device and app details into static fields when constructed, so other code can read the
 * model, OS release, app version name and telephony device ID. appId is the identifier
 * SoftUpdateUtils sends in every server query. It can also look up a non-loopback local IP
 * address.
 */
package com.rallera;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PhoneInfo {
	
	public static int appId = 176;
	public static String Model,Release,appVersion,IMEI;
	public static String channelSite;
	public static String UserKey;
	
	public Context context;
	
	/**
	 * Each construction overwrites the shared static fields; only appId, channelSite and UserKey
	 * are left as they were.
	 */
	public PhoneInfo(Context c){
		context=c;
		Model = android.os.Build.MODEL;// 手机型号
		Release = android.os.Build.VERSION.RELEASE;// 系统版本号
		appVersion = SoftUpdateUtils.getAppVersionName(context);//应用版本号
		/*获取手机唯一标识码*/
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		IMEI=telephonyManager.getDeviceId();
	}
	
	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * one, so the result may be IPv4 or IPv6. It returns null when no such address exists or when
	 * listing interfaces throws SocketException.
	 */
	public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
            en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString();
                }
            }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

}
