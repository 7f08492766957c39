/*
 * Sends a text to one or more recipients through the server and collects the outcome for each
 * recipient. doSubmit posts the recipient string, the text and a forced-SMS flag, stores the
 * expected recipient count, then runs a SAX parse with this object as the handler. The result
 * element supplies the code and count. Each mobile element then becomes an SMSSendInfo, built
 * across startElement, characters and endElement and linked through the tagName and messageInfo
 * fields.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SendMessageResp;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendMessage extends DefaultHandler {

	private static String                        InterfaceUrl = "/MobileInterface/SendMessage";
	private Context                              context = null;
    /**
     * Recipient count the caller expects; startElement compares it with the reported count to
     * decide whether per-mobile details are kept.
     */
    private int numberCount = 0;
	private SendMessageResp resp = null;
	/**
	 * Entry currently being filled; it only means something while tagName is "mobile".
	 */
	SendMessageResp.SMSSendInfo messageInfo;
	private String tagName;
	private static SAXParserFactory factory = SAXParserFactory.newInstance() ;
	
	public SendMessage(Context con) {
		context = con;
	}
	
	/**
	 * Returns true when the exchange and parse finish without an exception, whatever the result
	 * code is; the response object is replaced on every call.
	 */
	public boolean doSubmit(String recvNumber, String content, int numberCount) {
        boolean iRet = false;    
        
    	/* 用于保存返回的结果 */
        resp = new SendMessageResp();
        this.numberCount = numberCount;
    	StringBuffer url = new StringBuffer();
        url.append(GlobalVariable.getServerUrl(context)); 
        url.append(InterfaceUrl);
        try {    
        	JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
        	jsonObject.put("RecvNumber", recvNumber);
        	jsonObject.put("MessageText", content);
        	jsonObject.put("ForceSMS", "true");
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
	
	public SendMessageResp getResult() {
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
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {

		if(localName.equalsIgnoreCase("result")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                String attName = attributes.getLocalName(i);
                
                if (attName.equalsIgnoreCase("code")) {
                    resp.result.code = Tools.stringToInt(attributes.getValue(i));
                }else if (attName.equalsIgnoreCase("count")) {
                    resp.result.count = Tools.stringToInt(attributes.getValue(i));
                }
            } 
        }else if(localName.equalsIgnoreCase("mobile")){
        	// Details are skipped when the reported count equals numberCount. For example, 3
        	// expected with count 3 leaves sendInfoList untouched, while count 2 records each
        	// mobile. This relies on the result element coming before the mobile elements;
        	// otherwise the comparison runs before count has been set from the reply.
        	if(resp.result.count == numberCount)return;
        	tagName = "mobile";
        	// The list is only created once a mobile entry is actually recorded.
        	if(resp.sendInfoList == null){
        		resp.sendInfoList = new ArrayList<SendMessageResp.SMSSendInfo>();
        	}
        	messageInfo = new SendMessageResp.SMSSendInfo();
        	for(int i = 0; i < attributes.getLength(); i++){
        		String attName = attributes.getLocalName(i);
        		if(attName.equalsIgnoreCase("status")){
        			messageInfo.status = Tools.stringToInt(attributes.getValue(i));
        		}else if(attName.equalsIgnoreCase("sentfee")){
        			messageInfo.sentfee = Tools.stringToDouble(attributes.getValue(i));
        		}
        	}
        }
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if("mobile".equals(tagName)){
			// The text of a mobile element is the recipient number. The parser may split it, so
			// each piece is appended.
			messageInfo.recNumber = Tools.nullToString(messageInfo.recNumber) + new String(ch, start, length);   
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("mobile".equals(localName)){
			if("mobile".equals(tagName)){
				resp.sendInfoList.add(messageInfo);
			}
		}
		// Cleared on every end tag, so a child element closing inside mobile stops text collection
		// and also keeps that entry from being added.
		tagName = null; 
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
