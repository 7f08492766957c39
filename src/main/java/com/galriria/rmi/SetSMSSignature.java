/*
 * Posts a signature text to the server's SetSMSSignature endpoint and turns the XML reply into an
 * integer code. doSubmit builds the request URL and JSON body, then hands this object to a SAX
 * parser. During the parse, startElement stores the code attribute of a result element in iRet,
 * which doSubmit then returns.
 */
package com.galriria.rmi;

import android.app.ProgressDialog;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import im.wecall.phone.SaveCallApplication;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 设置短信签名
 */
public class SetSMSSignature extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/SetSMSSignature";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	ProgressDialog dialog;
	/**
	 * Starts at -1 and is reset to -1 only on failure, so a reply without a result code returns
	 * whatever an earlier call on the same instance left here.
	 */
	int iRet = -1;

	public int doSubmit(String sign) {

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(SaveCallApplication.appContext));
		url.append(InterfaceUrl);

		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Signature", sign);

			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(
					SaveCallApplication.appContext, jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2
					.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
		} catch (Exception e) {
			// Any network, JSON or parse failure is reported as -1, the same value as the initial
			// state.
			iRet = -1;
		}

		return iRet;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attribute names are matched ignoring case, so Code and CODE also count; if
				// several match, the last one wins.
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					iRet = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
	}
}
