/*
 * Requests a signed payment order: it posts the fee, a mobile value and optional pay type, item
 * name and quantity, then parses the XML reply. The reply yields a result code, a sign string and
 * a content string. The two shorter doSubmit overloads delegate to the five-argument one, filling
 * the missing fields with empty strings. Instead of a stack, only the most recent start-tag name
 * is kept in `tagName`, and endElement leaves it unchanged. So text after a closing tag is
 * attributed to the last element opened, while whitespace-only text is ignored.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AlipayOrderRSATradeResp;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlipayOrderRSATrade extends DefaultHandler {
	private Context context;
	private static String InterfaceUrl = "/MobileInterface/AlipayOrderRSATrade";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private AlipayOrderRSATradeResp resp = null;
	private String tagName;
	
	/**
	 * 构建实例
	 * @param context
	 */
	public AlipayOrderRSATrade(Context context) {
		this.context = context;
	}

	public boolean doSubmit(double totalFee) {
		// Mobile is still sent as an empty string, while the empty pay type, item name and
		// quantity are left out of the JSON.
		return doSubmit(totalFee, "", "", "", "");
	}

	public boolean doSubmit(int totalFee, String payType, String packageID,String quantity) {
		// The int fee is widened to double, and packageID is sent as the ItemName field.
		return doSubmit(totalFee, "", payType, packageID, quantity);
	}

	public boolean doSubmit(double totalFee,String mobile, String payType,String ItemName, String quantity) {
		resp = new AlipayOrderRSATradeResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		boolean iRet  = false;
		try {
			// 根据参数构建json串
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			// String.valueOf on a double always includes a fraction, so a fee of 10 is sent as
			// "10.0".
			jsonObject.put("Total_fee", String.valueOf(totalFee));
			jsonObject.put("Mobile", mobile);
			if (StringUtil.isNotEmpty(payType)) {
				jsonObject.put("PayType", payType);
			}
			if (StringUtil.isNotEmpty(ItemName)) {
				jsonObject.put("ItemName", ItemName);
			}
			if (StringUtil.isNotEmpty(quantity)) {
				jsonObject.put("Quantity", quantity);
			}
			
			// 连接指令服务器
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,jsonObject, url.toString());
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity),this);

			// Failures are swallowed with no logging; the method then returns false, and `resp`
			// may hold partly parsed values.
			iRet = true;
		} catch (Exception exception) {

		}
		return iRet;
	}
	
	public AlipayOrderRSATradeResp getResult() {
		return resp;
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		// 不加载外部实体
		return new InputSource(new StringReader(""));
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Never cleared, so later characters calls use this name until another element starts.
		tagName = localName;
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					// Only the `code` attribute of `result` is read; any other attribute is
					// ignored.
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} 
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		String data = new String(ch, start, length);
		if(!StringUtil.isEmpty(data.trim()))
		{
			if("sign".equalsIgnoreCase(tagName))
			{
				// The parser may split the sign into chunks, so each one is appended.
				resp.sign = Tools.nullToString(resp.sign) + data;
			}
			else if("content".equalsIgnoreCase(tagName))
			{
				// Content chunks are concatenated. The parser has already decoded one level of
				// entities, so "&amp;amp;" in the XML becomes "&amp;" here and then "&".
				resp.content += Tools.nullToString(data).replaceAll("&amp;", "&");
			}
		}
	}

	/**
	 * Does nothing, so `tagName` still names the element that has just closed.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
