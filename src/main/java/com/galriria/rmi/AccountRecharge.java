/*
 * Sends a prepaid-card recharge request to the server as JSON and parses the XML reply, using the
 * object itself as the SAX handler. doSubmit builds the address from the configured server URL
 * plus a fixed path, then posts the card fields. It then streams the reply through startElement,
 * characters and endElement. Those callbacks keep a stack of open element names and store the text
 * of a `result` element into the response. The `resp` and `elements` fields are instance state
 * that each doSubmit call replaces, and getResult reads them afterwards.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AccountRechargeResp;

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

public class AccountRecharge extends DefaultHandler{
	private Context context;
	private static String InterfaceUrl = "/MobileInterface/AccountRecharge";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();  
	private AccountRechargeResp resp = null;
	private List<String> elements = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public 	AccountRecharge(Context context)
	{
		this.context = context;
	}
	/**
	 * 提交充值
	 * @param aCardAmount
	 * @param aCardType
	 * @param aCardNumber
	 * @param aCardPassword
	 * @return
	 */
	public boolean doSubmit(int aCardAmount, byte aCardType, String aCardNumber, String aCardPassword)
	{
		boolean iRet = false;
		
		// Only returns early when both the number and the password are empty; a single empty value
		// still gets sent. On this path `resp` is not replaced, so getResult still returns the
		// earlier response, or null.
		if(StringUtil.isEmpty(aCardNumber) && StringUtil.isEmpty(aCardPassword))
		{
			return false;
		}
		
		resp = new AccountRechargeResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try{
			//根据参数构建json串
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("CardType", String.valueOf(aCardType));
			jsonObject.put("CardNumber", aCardNumber);
			jsonObject.put("CardPassword", aCardPassword);
			jsonObject.put("CardAmount", String.valueOf(aCardAmount));

			//连接指令服务器
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser(); 						
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			
			// True only means the request and parse finished without an exception; the outcome the
			// server reported is in `resp.iResult`.
			iRet = true;
			
		}catch (Exception exception){

			exception.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * 返回结果
	 * @return
	 */
	public AccountRechargeResp	getResult()
	{
		return resp;
	}
	
	/**
	 * Gives the parser empty input for every external entity, so none is fetched while parsing the
	 * reply.
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		// 不加载外部实体
		return new InputSource(new StringReader(""));
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		// Pushes the element name, and endElement pops it, so the last list entry is always the
		// innermost open element.
		elements.add(localName);

	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(ch!=null && elements!=null && elements.size()>=1
				&& "result".equalsIgnoreCase(elements.get(elements.size()-1)))
		{
			// The parser may call this more than once for one text node, and each call overwrites
			// iResult with the value of that chunk alone.
			resp.iResult = Tools.stringToInt(new String(ch, start, length));
		}

	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		elements.remove(elements.size()-1);

	}
	
	public void endDocument() throws SAXException {
		super.endDocument();

	}
}
