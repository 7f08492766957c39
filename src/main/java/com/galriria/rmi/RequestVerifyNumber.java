/*
 * Posts a phone number and channel type to the RequestVerifyNumber path and records the result
 * code from the XML reply. doSubmit builds the JSON request and runs a SAX parse with this object
 * as the handler. startElement copies the code attribute of any result element into the fresh
 * SetRoamingNumberResp that each call creates and getResult returns.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SetRoamingNumberResp;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RequestVerifyNumber extends DefaultHandler {
	private static String					InterfaceUrl = "/MobileInterface/RequestVerifyNumber";
	private Context								context = null;
	private SetRoamingNumberResp	resp = null;
	private static SAXParserFactory	factory = SAXParserFactory.newInstance() ;
	
	public RequestVerifyNumber(Context con)
	{
		context = con;
	}
	
	/**
	 * True means the exchange and the parse completed, not that the server accepted the request;
	 * check getResult().iCode for that. Each call replaces the previous response object.
	 */
	public boolean doSubmit(String phoneNumber, int channelType)
	{
		boolean iRet = false;	
		
    	/* 用于保存返回的结果 */
		resp = new SetRoamingNumberResp();
    	StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try
		{	
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("ChannelType", String.valueOf(channelType));
			jsonObject.put("Number", phoneNumber);
			jsonObject.put("ChannelType", String.valueOf(channelType));
			HttpEntity httpEntity  = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			iRet = true;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	public SetRoamingNumberResp getResult() {
		return resp;
	}
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// external entities are never loaded
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Element and attribute names match case-insensitively, and other elements are ignored; if
		// several result elements appear, the last code wins.
		if(localName.equalsIgnoreCase("result")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
                    resp.iCode = Tools.stringToInt(attributes.getValue(i));
                }
            } 
        }
	}
}
