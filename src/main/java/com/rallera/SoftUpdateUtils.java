/*
 * Checks a server for an app upgrade, a hall promotion or a push message, and offers helpers to
 * open links and launch other apps. checkVersion, getHallApp and getPushInfo each clear their
 * stored result and build a query from PhoneInfo.appId and the version code. They then call
 * compareWithVersionOnServer, which fetches the reply over HTTP and hands it to
 * hasNewVersionAndAnalyzeData. That parser fills a VersionInfo and stores it in the static field
 * for the type; callers read that field after a 0 result.
 */
package com.rallera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoftUpdateUtils {

	/**
	 * Attribute name on a Button element whose value becomes the button's type.
	 */
	public static final String key_type = "type";		//type键
	/**
	 * These three type codes select the server address, the flag tag the parser looks for, and
	 * which static field receives the parsed reply.
	 */
	public static final int TYPE_UPGRADE = 0;	//升级
	public static final int TYPE_HALL = 1;		//大厅推广
	public static final int TYPE_PUSH = 2;		//后台推送
	
	/**保存最后服务器获取到的升级信息和大厅推广信息*/
	public static VersionInfo mVersionInfo_upgrade = null;
	/**
	 * Each field is null until a check of its type parses a reply, and it is reset to null when
	 * that check starts again.
	 */
	public static VersionInfo mVersionInfo_hall = null;
	public static VersionInfo mVersionInfo_push = null;


	/**获取联网状态*/
	public static boolean isNetWorkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when no network is active and when the active one is not yet connected.
		return info != null && info.isConnected();
	}

	/**获取内部版本号*/
	public static int getAppVersionIndex(Context context) {
		// Falls back to 0 if the package lookup fails, and that 0 is then sent to the server as
		// versionindex.
		int versionCode =0;
		try {
			PackageManager pm = context.getPackageManager();    
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);    
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();    
		}
		return versionCode;
	}

	/**获取版本号*/
	public static String getAppVersionName(Context context) {
		// Returns an empty string when the lookup fails; PhoneInfo stores this value.
		String versionName ="";
		try {
			PackageManager pm = context.getPackageManager();    
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);    
			versionName = pi.versionName;                                          
		} catch (Exception e) {    
		}
		return versionName;
	}

	/**
	 * 根据从服务器上获取的XML内容，解析出版本信息
	  * <p>返回的结果：0有更新，1没有更新，2:网络异常</p>
	 * @param uri 服务器地址
	 * @param context 上下文
	 * @param type 升级，大厅推广，推送：0，1，2
	 * @return 0有更新，1没有更新，2:网络异常
	 */
	private static int compareWithVersionOnServer(final String uri,final Context context,final int type){
		
		log("uri==>" + uri);
	
		String strXml = "";
		long t = System.currentTimeMillis();
		try {
			 final HttpParams httpParams = new BasicHttpParams();  
			 // The connect timeout is 20000 ms, longer than the 5000 ms wait below, so the wait
			 // settles the outcome first.
			 HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 10000);  
			final HttpClient httpClient = new DefaultHttpClient(httpParams);  
			final HttpGet get = new HttpGet(uri);
			// this request's own result, which no other check reads or overwrites
			final HttpResponse[] response = {null};
			// The request runs on its own thread so the caller can give up after a fixed wait; the
			// one-element array carries the response back.
			Thread thread = new Thread(){
				public void run() {
					try {
						response[0] = httpClient.execute(get); 
						log("  execute:" + (System.currentTimeMillis() - t));
					} catch (Exception e) {
						e.printStackTrace();
						log("e =" + e.getMessage());
						response[0] = null;
						interrupted();
					}
				};
			};
			thread.start();
		//5秒超时
			try {
				// The caller always sleeps the full 5000 ms, even if the response came sooner. A
				// response still missing then counts as a network error, and the connection
				// manager is shut down.
				Thread.sleep(5000);
				if(response[0] == null){
					thread.interrupt();
					httpClient.getConnectionManager().shutdown();
					return MsgInfo.RESULT_NET_ERROR;
				}				
			} catch (Exception e) {
			}
			
			// If the sleep was interrupted, the null check is skipped; a null response then throws
			// here and the outer catch returns RESULT_NET_ERROR.
			int statusCode = response[0].getStatusLine().getStatusCode();
			log("statusCode = " + statusCode);
			if(statusCode == 200){//请求成功  
				log("  联网成功耗时：" + (System.currentTimeMillis() - t));				
				// Only a 200 response has its body read, decoded as UTF-8.
				byte[] bResultXml = EntityUtils.toByteArray(response[0].getEntity()); 
				
				if(bResultXml != null)
					strXml = new String(bResultXml, "utf-8");
			     }
			// The connection is released before parsing; any status other than 200 maps to
			// RESULT_NET_ERROR.
			httpClient.getConnectionManager().shutdown();
			if(statusCode != 200)
				return MsgInfo.RESULT_NET_ERROR;
			 log("接收到的字符串==>" + strXml);
			// Errors the parser does not catch itself, such as a non-numeric integer field, reach
			// the catch below and become RESULT_NET_ERROR.
			return hasNewVersionAndAnalyzeData(strXml,type);			 
		} catch (Exception e) {
			e.printStackTrace();
			log(" >_< 异常了：【" + (System.currentTimeMillis() - t)+ "】" + e.toString());
			return MsgInfo.RESULT_NET_ERROR;
		}
		
	}
	
	/**从服务器中获取更新信息*/
	public static int checkVersion(final Context context){
		mVersionInfo_upgrade = null;
		final String vsIdx = getAppVersionIndex(context)+"";
		log("当前版本号：" + vsIdx);
		// Example: appId 176 and versionCode 5 give updateAddress followed by
		// appid=176&versionindex=5.
		String uri = UrlInfo.updateAddress + UrlInfo.paraApp + PhoneInfo.appId + UrlInfo.paraVsIdx + vsIdx;
		return compareWithVersionOnServer(uri, context, TYPE_UPGRADE);
	}
	
	/**从服务器中获取大厅推广应用信息*/
	public static int getHallApp(final Context context){
		mVersionInfo_hall = null;
		final String vsIdx = getAppVersionIndex(context)+"";
		log("当前版本号：" + vsIdx);
		// Same query as checkVersion, sent to HallAddress.
		String uri = UrlInfo.HallAddress + UrlInfo.paraApp + PhoneInfo.appId + UrlInfo.paraVsIdx + vsIdx;
		return compareWithVersionOnServer(uri, context, TYPE_HALL);
	}
	
	/**从服务器中获取推送应用信息*/
	public static int getPushInfo(final Context context){
		mVersionInfo_push = null;
		final String vsIdx = getAppVersionIndex(context)+"";
		log("当前版本号：" + vsIdx);
		// Same query again, sent to PushAddress.
		String uri = UrlInfo.PushAddress + UrlInfo.paraApp + PhoneInfo.appId + UrlInfo.paraVsIdx + vsIdx;
		return compareWithVersionOnServer(uri, context, TYPE_PUSH);
	}
	
	
	/**
	 * 解析服务器上的XML内容<p>返回：是否有更新数据</p>
	 * @return 0有更新，1没有更新
	 */
	private static int hasNewVersionAndAnalyzeData(String xml,int type){
		log("解析数据开始====>");
		// Null or empty text counts as no update (1), and nothing is stored.
		if(xml == null || xml.length() == 0){
			log("<====");
			return 1;
		}
		
		VersionInfo mVersionInfo = null;
		VersionInfo.UpdateButton btn = null;
		
		// The flag tag is NeedUpdate for upgrade and push replies and HaveRelease for hall
		// replies; for push, neither branch below reads a matching tag.
		String needUpdateOrNewVS = "NeedUpdate";
		if(type == TYPE_HALL){
			needUpdateOrNewVS = "HaveRelease";
		}
		
		try 
		{   
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			//可以理解为打开了命名空间
			factory.setNamespaceAware(true);
			//可以理解为通过factory得到了pull的解析器。
			XmlPullParser xpp = factory.newPullParser();
			//设置输入内容
			xpp.setInput(new StringReader(xml));   
			//得到当前的事件点类型。 
			int eventType = xpp.getEventType();
			//   START_DOCUMENT,    START_TAG,    TEXT,    END_TAG,END_DOCUMENT
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
			   switch (eventType) 
			   {
				   // The parser's first event is START_DOCUMENT, so the VersionInfo exists before
				   // any tag is handled.
				   case XmlPullParser.START_DOCUMENT:
					   log("  !!START_DOCUMENT");
					   mVersionInfo=new VersionInfo();
					   break;
				   case XmlPullParser.START_TAG:
					   String startTag = xpp.getName();
					   log("  !!START_TAG =>" + startTag);					   
					   // nextText reads an element's text and moves to its end tag, so each
					   // handled element is consumed in one step.
					   if (startTag.equals("AppId")) {
						   mVersionInfo.setAppId(xpp.nextText());
					 	} else if (startTag.equals(needUpdateOrNewVS)) {
					 		if(type == TYPE_UPGRADE)
					 			mVersionInfo.setNeedUpdate(Boolean.valueOf(xpp.nextText()));
					 		else if(type == TYPE_HALL){
					 			mVersionInfo.setHaveHallRelease(Boolean.valueOf(xpp.nextText()));
					 			}	
						} else if (startTag.equals("PackName")) {
							mVersionInfo.setPackName(xpp.nextText());
						} else if (startTag.equals("Version index")) {
							mVersionInfo.setVersionIdx(Integer.parseInt(xpp.nextText()));
						} else if (startTag.equals("Title")) {
							mVersionInfo.setTitle(xpp.nextText());
						} else if (startTag.equals("Content")) {
							mVersionInfo.setContent(xpp.nextText());
						} else if (startTag.equals("Button")) {							
								// Each Button element becomes a new UpdateButton: its type and url
								// attributes are copied, its text becomes the label, and buttons
								// are appended in document order.
								btn = mVersionInfo.new UpdateButton();
								int arrCnt = xpp.getAttributeCount();
								if (arrCnt > 0){
									for(int i = 0;i < arrCnt;i ++){
										String arrName = xpp.getAttributeName(i);
										String typeValue = xpp.getAttributeValue(i);
										if(arrName.equals(key_type)){
											btn.setType(typeValue);
										}
										else if(arrName.equals("url")){
											btn.setUrl(typeValue);
										}
									}			
								}
								btn.setText(xpp.nextText());
								mVersionInfo.addButton(btn);
							
						}	
					   break;
				   case XmlPullParser.END_TAG:
					   log("  !!END_TAG =>" + xpp.getName());		
					   break;
				   default:
					   break;
			   }
			   
			  eventType=xpp.next();
			}
			} 
			catch (XmlPullParserException e) 
			{
			   // A malformed document or a read error yields 1, the no-update code, and nothing is
			   // stored.
			   e.printStackTrace();
			     return 1;
			}
			catch(IOException e)
			{
			   e.printStackTrace();
			   return 1;
			} 
			// Only a reply that parsed to the end is published to the field for its type.
			if(type == TYPE_UPGRADE)
				mVersionInfo_upgrade = mVersionInfo;
			else if(type == TYPE_HALL)
				mVersionInfo_hall = mVersionInfo;
			else if(type == TYPE_PUSH){
				mVersionInfo_push = mVersionInfo;				
			}
			log("<====解析数据结束");
			boolean isNeedUpdateOrVs = false;
			if(type == TYPE_UPGRADE)
				isNeedUpdateOrVs = mVersionInfo_upgrade.isNeedUpdate();
			else if(type == TYPE_HALL)
				isNeedUpdateOrVs = mVersionInfo_hall.isHaveHallRelease();
			else if(type == TYPE_PUSH){
				// Push replies always report 0 once parsed, whatever they contain.
				isNeedUpdateOrVs = true;
			}
			
			// For example, an upgrade reply whose NeedUpdate text is true gives 0. A false,
			// missing or other value gives 1, since Boolean.valueOf is true only for "true",
			// ignoring case.
			return isNeedUpdateOrVs?MsgInfo.RESULT_OK_NeedUpdate:MsgInfo.RESULT_OK_NoUpdate;
	}
	
	
	
	/**升级应用*/
	public static void updateApp(Context ctx,String downLink)
	{
		// A null or empty link does nothing; otherwise ACTION_VIEW hands the link to whichever app
		// handles its scheme.
		if(downLink == null || downLink.equals(""))
			return;
		Uri uri = Uri.parse(downLink);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		ctx.startActivity(intent);
	}
	
	/**
	 * 判断应用包名是否存在
	 * @param context 上下文
	 * @param packageName 包名
	 * @return true存在，false不存在
	 */
	public static boolean isAppHaveInstalled(Context context,String packageName) {
        if (packageName == null || "".equals(packageName))  
            return false;  
        try  
        {  
            // The flag also counts packages that were uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(packageName,  
                            PackageManager.GET_UNINSTALLED_PACKAGES);  
            return true;  
        } catch (PackageManager.NameNotFoundException e)  
        {  
            return false;  
        }  
    }
	/**
	 * 启动外部应用程序
	 * @param context 当前的Activity窗体
	 * @param packageName 需要启动的应用程序包名
	 */
	public static void startOuterApp(Context context,String packageName){
		PackageManager packageManager = context.getPackageManager();
		// Uses the launch intent that the package manager reports for the package.
		Intent  intent=packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(intent);
	}
	
	/**清除跟版本有关的变量*/
	public static void clearAllVersionInfo(){
		// After this, each stored result reads null until the next successful parse.
		mVersionInfo_upgrade = null;
		mVersionInfo_hall = null;
		mVersionInfo_push = null;
	}
	
	public static void log(String msg){
		// All messages go to the info log under the tag upgrade.
		Log.i("upgrade", msg);
	}
	
}
