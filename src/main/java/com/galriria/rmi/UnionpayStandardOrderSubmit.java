/*
 * Submits a payment order to the UnionpayStandardOrderSubmit endpoint and parses the XML reply
 * into a UnionpayStandardOrderSubmitResp. Both doSubmit overloads end in the six-argument form,
 * which posts amount, card type, mobile, pay type, item name and quantity, then runs a SAX parse
 * with this object as handler. startElement records the current tag and the result code, and
 * characters stores the text of a tn element. getResult returns the filled response.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.UnionpayStandardOrderSubmitResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnionpayStandardOrderSubmit extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/UnionpayStandardOrderSubmit";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private String tagName;
	private UnionpayStandardOrderSubmitResp resp = null;
	private Context context=null;

	public UnionpayStandardOrderSubmit(Context context){
		this.context=context;
	}
			
	public boolean doSubmit(double money,int cardType,String mobile,int payType) {	
		// The short form sends an empty item name and an empty quantity.
		return doSubmit(money,cardType,mobile, payType, "", "");
	}
	
	public boolean doSubmit(double money,int cardType,String mobile,int payType,String itemName,String quantity) {	
		resp=new UnionpayStandardOrderSubmitResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet=false;
		try {
			JSONObject jsonObject=HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Mobile", mobile);
			// Numbers are sent as strings, so a double amount of 10 becomes "10.0".
			jsonObject.put("Amount", String.valueOf(money));
			jsonObject.put("CardType", String.valueOf(cardType));
			jsonObject.put("PayType", String.valueOf(payType));
			jsonObject.put("ItemName", itemName);
			jsonObject.put("Quantity", quantity);			
		
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			// True means only that the parse completed; the outcome is in the response's iCode.
			iRet = true;
		} catch (Exception e) {
			iRet = false;
		}

		return iRet;
	}	
	
	
	public UnionpayStandardOrderSubmitResp getResult()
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
		// tagName is not cleared in endElement, so it keeps naming the last opened element until
		// the next element starts.
		tagName = localName;
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} 
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		// Whitespace-only text, such as indentation between tags, is skipped so it cannot
		// overwrite tn.
		if (StringUtil.isEmpty(data.trim())) {
			return;
		}else if("tn".equalsIgnoreCase(tagName)){
			// If the parser delivers the tn text in several chunks, each chunk replaces the
			// previous one, so the last chunk is what remains.
			resp.iTN=Tools.nullToString(data);
		}
	}	

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
