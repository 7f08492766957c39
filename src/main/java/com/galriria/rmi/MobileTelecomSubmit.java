package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 电信支付下单: the reply is result(code, appID, orderNo).
 */
public class MobileTelecomSubmit extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/MobileTelecomSubmit";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private Context context;
	private MobileTelecomSubmitResp resp = null;

	public MobileTelecomSubmit(Context context) {
		this.context = context;
	}

	/**
	 * Numbers are sent as decimal strings, a null itemName is left out. True when the reply was
	 * parsed; the outcome is in getResp().code.
	 */
	public boolean doSubmit(String amount, int cardType, String userId, int payType, String itemName) {
		resp = new MobileTelecomSubmitResp();
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Amount", amount);
			jsonObject.put("CardType", String.valueOf(cardType));
			jsonObject.put("UserID", userId);
			jsonObject.put("PayType", String.valueOf(payType));
			jsonObject.put("ItemName", itemName);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject,
					GlobalVariable.getServerUrl(context) + InterfaceUrl);
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public MobileTelecomSubmitResp getResp() {
		return resp;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// 不加载外部实体
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.code = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("appID")) {
					resp.appID = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("orderNo")) {
					resp.orderNo = attributes.getValue(i);
				}
			}
		}
	}
}
