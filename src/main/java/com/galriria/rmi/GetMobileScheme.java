/*
 * Fetches a phone number and message content from the GetMobileScheme endpoint and exposes them
 * through getSchemeReq as a GetMobileSchemeResp. dosubmit adds client identification to
 * HttpUtils_2's base JSON object and posts it. parserXML then reads the result element's
 * attributes with a pull parser. Call dosubmit before getSchemeReq, which returns null until then;
 * after a call it holds what the last parse read, whether or not the code was 0.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetMobileSchemeResp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMobileScheme {
	private GetMobileSchemeResp schemeResp;
	
	private Context context;
	
	private StringBuffer url ;
	
	public GetMobileScheme(Context context){
		url = new StringBuffer();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append("/MobileInterface/GetMobileScheme");
	}
	
	
	/**
	 * 获取请求获取号码的短信号码
	 * @return
	 */
	public GetMobileSchemeResp getSchemeReq(){
		return schemeResp;
	}
	
	/**
	 * 提交请求
	 */
	public boolean dosubmit()
	{
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			jsonObject.put("SerialNumber", NumberUtil.getRandomSerialNumber());
			
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			InputStream inputStream = HttpUtils_2.getPlaintextInputStreamFromHttpEntity(httpEntity);
			
			parserXML(inputStream);
			// Only a code of exactly "0" counts as success. Putting the literal first means a null
			// code gives false instead of throwing.
			if("0".equals(schemeResp.code))
			{
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	/**
	 * 解析返回的xml
	 * @param is
	 */
	private void parserXML(InputStream is) {
		// Replaced on every parse, so values from an earlier call never mix with this one.
		schemeResp = new GetMobileSchemeResp();
		try {
			// A null stream is only logged here; parsing still goes ahead, and any error it raises
			// is caught below.
			if (is == null) {
				LogUtil.e("INPUTSTREAM为空");
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(is, "utf-8");
			int event = xmlPullParser.getEventType(); // 获得事件类型

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The attribute names code, number and content must match exactly, unlike the
					// result tag name, and any other attributes are ignored.
					if ("result".equalsIgnoreCase(xmlPullParser.getName())) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = xmlPullParser.getAttributeName(i);
							if (name.equals("code")) {
								String value = xmlPullParser
										.getAttributeValue(i);
								schemeResp.code = value;
							}else if(name.equals("number")){
								String value = xmlPullParser
								.getAttributeValue(i);
								schemeResp.number = value;
							}else if(name.equals("content")){
								String value = xmlPullParser
								.getAttributeValue(i);
								schemeResp.content = value;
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
			// Any error ends the parse early. Fields read so far stay in schemeResp, and dosubmit
			// still checks the code.
			LogUtil.e("解析XML发生错误" + e.toString());
		} catch (IOException e) {
			LogUtil.e("解析XML发生错误" + e.toString());
		}
		catch (Exception e) {
			LogUtil.e("解析XML发生错误" + e.toString());
		}
	
	}
}
