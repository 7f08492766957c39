/*
 * Sends a roaming-number operation to the server and parses the reply into a SetRoamingNumberResp.
 * doSubmit posts the number and the operation type as JSON, then runs a SAX parse with this object
 * as the handler. startElement takes the result code, the default number from a Roaming element,
 * and one number/verified pair from each Mobile element. getResult returns the response built by
 * the latest call.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;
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

public class SetRoamingNumber extends DefaultHandler {
	private static String				InterfaceUrl = "/MobileInterface/SetRoamingNumber";
	private Context							context = null;
	private SetRoamingNumberResp	resp = null;
	private static SAXParserFactory	factory = SAXParserFactory.newInstance() ;
	
	public SetRoamingNumber(Context con)
	{
		context = con;
	}
	
	/**
	 * Returns false on any exception without printing or logging it, so the return value and a
	 * possibly partly filled response are the only signs of failure. True only means the parse
	 * completed; the outcome is in getResult().iCode.
	 */
	public boolean doSubmit(int operateType, String phoneNumber)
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
			jsonObject.put("RoamingNumber", phoneNumber);
			jsonObject.put("OperateType", String.valueOf(operateType));
			HttpEntity httpEntity  = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			iRet = true;
		}
		catch(Exception e)
		{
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
		// Element and attribute names are matched case-insensitively, so roaming, ROAMING and
		// Roaming are all read.
		if(localName.equalsIgnoreCase("result")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
                    resp.iCode = Tools.stringToInt(attributes.getValue(i));
                }
            }
        }else if(localName.equalsIgnoreCase("Roaming")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("DefaultNumber")) {
                    resp.iDefaultNumber = Tools.nullToString(attributes.getValue(i));
                }
            }
        }else if(localName.equalsIgnoreCase("Mobile")){
        	// The Mobile object only gathers the two attributes; its number and verified strings
        	// are what get stored in resp.iMobile, keyed by number.
        	AuthenticationResp.Config.Mobile iMobile = new AuthenticationResp.Config.Mobile();
        	for (int i = 0; i < attributes.getLength(); i++) {
                String attName = attributes.getLocalName(i);
        		if(attName.equalsIgnoreCase("Number")){
        			iMobile.iNumber = Tools.nullToString(attributes.getValue(i));
        		}
        		if(attName.equalsIgnoreCase("Verified")){
        			iMobile.iVerified = Tools.nullToString(attributes.getValue(i));
        		}
            }
        	resp.iMobile.put(iMobile.iNumber, iMobile.iVerified);
        }
	}
}
