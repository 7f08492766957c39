/*
 * Sends an optional caller-display flag to the server, keeps the locally cached flag in step when
 * the server reports success, and reads back a result code and a list of packages with their
 * payment channels. doSubmit posts the flag and parses the XML reply with this object as the SAX
 * handler. startElement records the code, updates and saves the cached flag on code 0, and builds
 * one Combo per package element, attaching each payChannel to the current one. endElement adds the
 * finished Combo to resp.combos.
 */
package com.galriria.rmi;

import android.app.Activity;
import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.PayChannel;
import com.galriria.rmi.bean.SetCallDisplayResp;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetCallDisplay extends DefaultHandler{
	private static String InterfaceUrl = "/MobileInterface/SetCallDisplay";
	private static SAXParserFactory factory = SAXParserFactory.newInstance() ;
	private Context context;
	private SetCallDisplayResp resp = null;
	/**
	 * Value passed to the latest doSubmit; startElement reads it when the result code arrives, to
	 * decide the new cached flag.
	 */
	private Boolean showCaller;
	
	public SetCallDisplay(Activity con) {
		context = con;
	}
	
	/**
	 * A null showCaller leaves the ShowCaller key out of the request entirely. Returns true when
	 * the exchange and the parse finish without an exception, whatever the result code is.
	 */
	public boolean doSubmit(Boolean showCaller) {
		
		boolean iRet = false;    
		
    	/* 用于保存返回的结果 */
        resp = new SetCallDisplayResp();
        this.showCaller = showCaller;
    	StringBuffer url = new StringBuffer();
        url.append(GlobalVariable.getServerUrl(context)); 
        url.append(InterfaceUrl);
        
        try {    
        	JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
        	if (showCaller != null) {
        		jsonObject.put("ShowCaller", showCaller ? "1" : "0");
        	}
			HttpEntity httpEntity  = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
            SAXParser parser = factory.newSAXParser();
            parser.parse(inputSource, this);
            iRet = true;
        }
        catch (Exception e)
        {
			e.printStackTrace();
		}
        
        return iRet;
	}
	
	public SetCallDisplayResp getResult() {
		return resp;
	}
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// external entities are never loaded
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("result")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
                    resp.iCode = Tools.stringToInt(attributes.getValue(i));
                    LogUtil.i("Code=="+resp.iCode);
                    // On code 0 the cached flag is set to the requested value (toggled when none was
                    // sent) and saved as "iShowCaller".
                    if(resp.iCode == 0){
                    	// Example: with showCaller null and a cached value of true, the flag
                    	// becomes false and is saved; with showCaller false, it becomes false
                    	// whatever it was before.
                    	GlobalVariable.iShowCaller = showCaller != null ? showCaller : !GlobalVariable.iShowCaller;
						ConfigService.getConfigService().setBoolean("iShowCaller", GlobalVariable.iShowCaller);
					}
                }
            } 
        }else if(localName.equalsIgnoreCase("package")){
        	
        	// A fresh Combo for each package element. Its attributes are copied as strings or
        	// parsed to int, and the Combo is only added to the response when the package element
        	// closes.
        	iCombo = new Combo();
        	for (int i = 0; i < attributes.getLength(); i++) {
                String attName = attributes.getLocalName(i);
        		if(attName.equalsIgnoreCase("item")){
        			LogUtil.i("Code=="+resp.iCode);
        			iCombo.iItem = Tools.nullToString(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("icon")){
        			
        			iCombo.iIcon = Tools.nullToString(attributes.getValue(i));
        			LogUtil.i("iIcon=="+iCombo.iIcon);
        		}else if(attName.equalsIgnoreCase("desc")){
        			iCombo.iDesc = Tools.nullToString(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("amount")){
        			iCombo.iAmount = Tools.stringToInt(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("residual")){
        			iCombo.iResidual = Tools.nullToString(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("unit")){
        			iCombo.iUnit = Tools.stringToInt(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("title")){
        			iCombo.iTitle = Tools.nullToString(attributes.getValue(i));
        		}else if(attName.equals("disabled")){
        			iCombo.iDisabled = Tools.stringToInt(attributes.getValue(i));
        		}
            }
        }else if(localName.equalsIgnoreCase("payChannel")){
        	// Only the name and payCode attributes are read; any others are ignored.
        	PayChannel payChannel = new PayChannel();
        	for (int i = 0; i < attributes.getLength(); i++) {
                String attName = attributes.getLocalName(i);
        		if(attName.equalsIgnoreCase("name")){
        			payChannel.name = Tools.nullToString(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("payCode")){
        			payChannel.payCode = Tools.nullToString(attributes.getValue(i));
        		}
            }
        	LogUtil.i("添加到payChannels"+payChannel);
        	
        	// Attaches to the Combo opened by the most recent package start, so payChannel
        	// elements are expected inside a package element.
        	iCombo.payChannels.add(payChannel);
        }
	}
	
	/**
	 * Combo being filled between a package start tag and its end tag; startElement and endElement
	 * share it, and it is not reset between calls.
	 */
	Combo iCombo;
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("package")){
			LogUtil.i("加入列表");
			// Adds the same object that the payChannel elements were attached to, so each
			// package's channels travel with its combo.
			resp.combos.add(iCombo);
		}
	}
	
		
}
