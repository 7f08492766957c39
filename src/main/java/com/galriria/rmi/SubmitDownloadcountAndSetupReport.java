/*
 * Reports the download or installation of one app package to the app server's ReportAppStatus
 * endpoint and says whether the server accepted it. The constructor fixes the package name,
 * context and app ID. doSubmitDownload and doSubmitSetup each build a JSON body with a device ID
 * and a StatisticsType of Down or Install, post it, and pass the reply stream to parserXML. A
 * successful install report also adds the package name to the static list alreadySubmitPackage.
 */
package com.galriria.rmi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 上报应用下载与安装
 */
public class SubmitDownloadcountAndSetupReport {
	private  String packageName = "";
	private Context context;
	private int appID = 0;
	
	/**
	 * Shared by every instance and only ever appended to, so a package reported twice appears
	 * twice; it is a plain ArrayList with no synchronization.
	 */
	public static List<String> alreadySubmitPackage=new ArrayList<String>();

	public SubmitDownloadcountAndSetupReport(String packageName,Context context,int appID){
		this.packageName = packageName;
		this.context = context;
		this.appID =  appID;
	
	}

	public boolean doSubmitDownload() {
		try {			
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			// The device ID is the IMEI when one is known, otherwise the Wi-Fi MAC address, or an
			// empty string when the MAC is null.
			if(StringUtil.isNotEmpty(GlobalVariable.IMEI)){
				jsonObject.put("DeviceID", GlobalVariable.IMEI);					
			} else {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();

				String macAdress = info.getMacAddress();

				if (macAdress == null)
					macAdress = "";
				jsonObject.put("DeviceID", macAdress);
			}

			jsonObject.put("StatisticsType", "Down");
			// The app ID is sent as text, for example 42 becomes "42".
			jsonObject.put("AppID", appID+"");
			jsonObject.put("PackageName",packageName);
			jsonObject.put("AppKey", "YOUR_APP_KEY");

			HttpEntity httpEntity = HttpUtils_2
					.getHttpEntityFormJson(
							context,
							jsonObject,
							GlobalVariable.getAppServer()
									+ "/MobileInterface/ReportAppStatus");
			InputStream inputStream = HttpUtils_2
					.getPlaintextInputStreamFromHttpEntity(httpEntity);		
			return parserXML(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while building, sending or reading the request is printed and reported as
		// false.
		return false;
	}
	
	
	public boolean doSubmitSetup() {
		LogUtil.i("上报安装");
		try {
			
			// Unlike the download report, this body starts from an empty JSONObject rather than
			// the base object, and adds the user ID, version and client type itself.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppKey", "YOUR_APP_KEY");
			jsonObject.put("UserID",GlobalVariable.UserID+"");
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			if(StringUtil.isNotEmpty(GlobalVariable.IMEI)){
				jsonObject.put("DeviceID", GlobalVariable.IMEI);
			} else {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();

				String macAdress = info.getMacAddress();
				if (macAdress == null)
					macAdress = "";
				jsonObject.put("DeviceID", macAdress);
			}

			jsonObject.put("StatisticsType", "Install");
	
			jsonObject.put("PackageName",packageName);
			HttpEntity httpEntity = HttpUtils_2
					.getHttpEntityFormJson(
							context,
							jsonObject,
							GlobalVariable.getAppServer()
									+ "/MobileInterface/ReportAppStatus");
			InputStream is = HttpUtils_2
					.getPlaintextInputStreamFromHttpEntity(httpEntity);					
			Boolean b=parserXML(is);	
			if(b){
				alreadySubmitPackage.add(packageName);
			}			
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only when the first code attribute found on a result element equals "0". Any
	 * other value returns false at once, and a reply without such an attribute, or with malformed
	 * XML, also ends in false.
	 */
	private Boolean parserXML(InputStream is){
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(is, "utf-8");
		    int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:{
					String name = xmlPullParser.getName();
					if("result".equals(name)){
						int count = xmlPullParser.getAttributeCount();
						for(int i=0;i<count;i++){
							String key = xmlPullParser.getAttributeName(i);
							String value = xmlPullParser.getAttributeValue(i);
							if(key.equals("code")){
								if(value.equals("0")){
									return true;
								} else {
									return false;
								}
							}
						}
					}
				break;
				}
					
			}
			 // Advancing the parser is what changes eventType; without this step the loop would
			 // see the same event forever.
			 eventType = xmlPullParser.next();// 勿漏            
        }		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
