/*
 * Fetches pending messages from the server and turns the XML reply into a ReceiveMessageResp.
 * doSubmit posts the base JSON object to the ReceiveMessage path and feeds the reply to a SAX
 * parser, with this object as the handler, so the callbacks fill the response as events arrive.
 * startElement reads the result code and count and opens a new message at the head of the list.
 * characters appends body text to that head entry, and endElement trims it. doSubmit resets both
 * the elements stack and resp, so the callbacks only make sense during its parse.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ReceiveMessageResp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReceiveMessage extends DefaultHandler
{
	private static String             				InterfaceUrl = "/MobileInterface/ReceiveMessage";
	private Context                              context = null;
	// XML文件在SAX解析下的产物
	private ReceiveMessageResp resp = null;
	/**
	 * Stack of the local names of the currently open elements; characters checks the top entry to
	 * decide whether text belongs to a message body.
	 */
	private List<String>                         elements = null;
	private static SAXParserFactory factory = SAXParserFactory.newInstance() ;
	
	public ReceiveMessage(Context con)
	{
		context = con;
	}

	/**
	 * Returns true only when the request and the whole parse finish without an exception, whatever
	 * the server's result code says; callers read that code from getResult(). On failure the
	 * exception is printed and the response may be only partly filled.
	 */
	public boolean doSubmit()
	{
		boolean iRet = false;	
		
    	/* 用于保存返回的结果 */
		resp = new ReceiveMessageResp();
    	StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		try
		{	
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			HttpEntity httpEntity  = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
			// Reset before each parse because startElement pushes onto this list and endElement
			// pops from it.
			elements = new ArrayList<String>();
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
	
	public ReceiveMessageResp getResult() {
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
		elements.add(localName);
		// Element and attribute names are matched case-insensitively, so RESULT and Code are read
		// as well.
		if(localName.equalsIgnoreCase("result")){
        	for (int i = 0; i < attributes.getLength(); i++) {
                String attName = attributes.getLocalName(i);
                String attValue = attributes.getValue(i);
                
                if (attName.equalsIgnoreCase("code")) {
                    resp.iResult.iCode = Tools.stringToInt(attValue);
                }else if (attName.equalsIgnoreCase("count")) {
                    resp.iResult.iCount = Tools.stringToInt(attValue);
                }
            } 
        }else if(localName.equalsIgnoreCase("message")){
        	ReceiveMessageResp.Message iMessage = new ReceiveMessageResp.Message();
        	for(int i = 0; i < attributes.getLength(); i++){
        		String attName = attributes.getLocalName(i);
        		String attValue = attributes.getValue(i);
        		if(attName.equalsIgnoreCase("number")){
        			iMessage.iNumber = attValue;
        		}else if(attName.equalsIgnoreCase("datetime")){
        			iMessage.iDateTime =  Tools.stringToDate(attValue, "yyyy-MM-dd HH:mm:ss");
        		}
        	}
        	// Inserting at index 0 keeps the message being parsed at the head, which characters
        	// and endElement rely on. The finished list is therefore in reverse document order:
        	// messages A then B give [B, A].
        	resp.iMessages.add(0,iMessage);
        }
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if(ch == null)return;
		if(elements == null || elements.size() < 1)return;
		if("message".equalsIgnoreCase(elements.get(elements.size() - 1)))
		{
			// The parser may split the text (at entity references), so each piece is added to the
			// body of the message at index 0; endElement trims it once the message ends.
			ReceiveMessageResp.Message message = resp.iMessages.get(0);
			message.iMessage = Tools.nullToString(message.iMessage) + new String(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		elements.remove(elements.size() - 1);
		if(localName.equalsIgnoreCase("message") && resp.iMessages.get(0).iMessage != null){
			resp.iMessages.get(0).iMessage = resp.iMessages.get(0).iMessage.trim();
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
