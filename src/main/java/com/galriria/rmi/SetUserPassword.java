/*
 * Sends a new password to the SetUserPassword endpoint and reads the XML reply into a
 * SetUserPasswordResp. doSubmit creates a fresh response, posts the request and lets the SAX
 * callbacks fill it; getResult then exposes that object. A returned session key is copied into
 * GlobalVariable and persisted through ConfigService while the reply is being parsed.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SetUserPasswordResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetUserPassword extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/SetUserPassword";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private SetUserPasswordResp resp = null;
	private Context context=null;
	
	public SetUserPassword(Context context){
		this.context=context;
	}
			
	public boolean doSubmit(String aPassword) {
		
		// An empty password returns false before any request is made, and leaves resp as an
		// earlier call left it, or null on the first call.
		if (StringUtil.isEmpty(aPassword))
			return false;

		// Created before parsing because startElement writes into it; after a failed call,
		// getResult still returns this possibly partly filled object.
		resp=new SetUserPasswordResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet=false;
		try {
			JSONObject jsonObject=HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Password", aPassword);
			
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			// True means only that the reply was fetched and parsed; the server's verdict is in
			// getResult().iCode.
			iRet = true;
		} catch (Exception e) {
			iRet = false;
		}

		return iRet;
	}	
	
	
	public SetUserPasswordResp getResult()
	{
		return resp;
	}		
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName=attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("sessionkey")) {
					resp.iSessionKey = attributes.getValue(i);
					// The same session key value is stored as both Password and SessionKey, first
					// in memory and then in ConfigService.
					GlobalVariable.Password=GlobalVariable.SessionKey = resp.iSessionKey;
					
					ConfigService.getConfigService().setString("SessionKey",GlobalVariable.SessionKey);
					ConfigService.getConfigService().setString("Password",GlobalVariable.Password);
				}
			}
		} 
	}	
}
