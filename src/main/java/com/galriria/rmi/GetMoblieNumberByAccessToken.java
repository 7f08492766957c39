/*
 * Exchanges an access token and unique id for a mobile number and password from the server,
 * storing them in a GetMobileNumberByTokenResp read through getMobileResp. doSubmit sends both
 * values on HttpUtils_2's base JSON object. parserXml then pulls the attributes of the reply's
 * result element. Unlike the catch-all parsers elsewhere, parserXml lets errors reach doSubmit.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMoblieNumberByAccessToken {
	private Context context;
	
	/**
	 * 接口地址 
	 */
	private final String mobileInteface = "/";
	
	/**
	 * Filled once in the constructor and reused by every doSubmit call.
	 */
	private StringBuffer url = new StringBuffer();
	
	private GetMobileNumberByTokenResp mobileResp;
	public GetMoblieNumberByAccessToken(Context context){
		this.context = context;
		url.append(GlobalVariable.getServerUrl(this.context));
		url.append(mobileInteface);
	}
	
	public GetMobileNumberByTokenResp getMobileResp(){
		return mobileResp;
	}

	/**
	 * 提交请求
	 */
	public boolean doSubmit(String accessToken,String uniqueId){
		// True when the reply was fetched and parsed; the outcome is in getMobileResp().code.
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("accessToken", accessToken);
			jsonObject.put("uniqueId", uniqueId);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputStream inputStream = HttpUtils_2.getPlaintextInputStreamFromHttpEntity(httpEntity);
			
			// A malformed reply throws out of parserXml, skips the next line and returns false;
			// mobileResp is then the new, partly filled object.
			parserXml(inputStream);
			iRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * Reads the code, mobile and password attributes of the result element. A broken reply
	 * throws, so doSubmit returns false.
	 */
	private void parserXml(InputStream inputStream) throws Exception{
		 mobileResp = new GetMobileNumberByTokenResp();
		 XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
		 xmlPullParser.setInput(inputStream, "utf-8");
		 // Only START_TAG events are examined; the loop ends when next() returns END_DOCUMENT.
		 for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
			 if (event == XmlPullParser.START_TAG && "result".equalsIgnoreCase(xmlPullParser.getName())) {
				 for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
					 String name = xmlPullParser.getAttributeName(i);
					 String value = xmlPullParser.getAttributeValue(i);
					 // All three attribute names match without case. code goes through
					 // Tools.stringToInt, and the others are stored as given.
					 if ("code".equalsIgnoreCase(name)) {
						 mobileResp.code = Tools.stringToInt(value);
					 } else if ("mobile".equalsIgnoreCase(name)) {
						 mobileResp.mobileNumber = value;
					 } else if ("password".equalsIgnoreCase(name)) {
						 mobileResp.password = value;
					 }
				 }
			 }
		 }
	}
}
