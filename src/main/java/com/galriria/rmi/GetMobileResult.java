/*
 * Asks the GetMobileResult endpoint for the device's mobile number and stores it in
 * GlobalVariable.Mobile when the reply is accepted. dosubmit sends client identification as JSON
 * and parses the reply with an XmlPullParser into resultResp. It then checks the code, whether the
 * mobile is empty, and whether PhoneUtil accepts it, in that order. The URL is built once in the
 * constructor from the server URL known at that time.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetMobileResultResp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMobileResult {
	GetMobileResultResp resultResp;

	Context context;
	
	/**
	 * Fixed at construction, so a later change of the server URL does not reach this instance.
	 */
	StringBuffer url ;
	public GetMobileResult(Context context){
		url = new StringBuffer();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append( "/MobileInterface/GetMobileResult");
	}

	/**
	 * 提交请求
	 */
	public boolean dosubmit() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			jsonObject.put("SerialNumber", NumberUtil.getRandomSerialNumber());
			
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			// Created before parsing so parserXML has an object to fill; fields the reply lacks
			// keep whatever defaults GetMobileResultResp gives them.
			resultResp = new GetMobileResultResp();
			parserXML(HttpUtils_2.getPlaintextInputStreamFromHttpEntity(httpEntity));
			// Success needs all three conditions: code "0", a non-empty mobile, and a number
			// PhoneUtil accepts. Anything else, including an exception, falls through to false and
			// leaves GlobalVariable.Mobile untouched.
			if (resultResp.code.equals("0")) {
				if (StringUtil.isNotEmpty(resultResp.mobile)) {
					if(PhoneUtil.isValidNumber(resultResp.mobile)){
						GlobalVariable.Mobile = resultResp.mobile;
						return true;
					}
					
				}
			}
		} catch (Exception e) {
			LogUtil.e("连接异常GetMobileResult:"+e.getMessage());
		}
		return false;
	}

	/**
	 * Parse errors are logged and swallowed here, so dosubmit still goes on to check whatever was
	 * read before the error.
	 */
	private void parserXML(InputStream inputstream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(inputstream, "utf-8");
			int event = xmlPullParser.getEventType(); // 获得事件类型

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Only the result element's code and mobile attributes are read; every other
					// tag and attribute is skipped. The tag name and the mobile attribute match
					// without case, but code must be lower case.
					if ("result".equalsIgnoreCase(xmlPullParser.getName())) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = xmlPullParser.getAttributeName(i);
							if ("code".equals(name)) {
								String value = xmlPullParser
										.getAttributeValue(i);
								resultResp.code = value;
							}else if("mobile".equalsIgnoreCase(name)){
								String value = xmlPullParser
										.getAttributeValue(i);
								resultResp.mobile = value;
							}
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				event = xmlPullParser.next(); // 进入下一个元素并触发相应事件

			}
		} catch (XmlPullParserException e) {
			LogUtil.e("解析XML发生错误" + e.getMessage());
		} catch (IOException e) {
			LogUtil.e("解析XML发生错误" + e.getMessage());
		}
		catch (Exception e) {
			LogUtil.e("解析XML发生错误" + e.getMessage());
		}
	}
}
