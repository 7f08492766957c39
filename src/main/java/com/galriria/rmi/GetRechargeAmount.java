/*
 * Requests the recharge amounts for one channel and parses the XML reply, with this class as the
 * SAX handler. doSubmit builds the base JSON plus a Channel key and posts it through HttpUtils_2
 * to the server URL plus the interface path. It then feeds the reply to startElement, which fills
 * resp as elements arrive. Names are matched ignoring case, and each payChannel is added to the
 * amount started most recently, so element order in the reply decides which amount owns it.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.entity.RechargeAmount;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetRechargeAmountResp;
import com.galriria.rmi.bean.PayChannel;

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
 * 充值面额 of one pay channel: the reply is result(code) holding amount(title, icon, description,
 * value) elements, each with payChannel(name, payCode) children.
 */
public class GetRechargeAmount extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/GetRechargeAmount";
	/**
	 * One factory is shared by all instances; each doSubmit asks it for a new parser.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private Context context;
	private String channel;
	/** Made before the request, so it is never null after doSubmit, even when it fails. */
	public GetRechargeAmountResp resp = null;
	private RechargeAmount amount;

	public GetRechargeAmount(Context context, String channel) {
		this.context = context;
		this.channel = channel;
	}

	/** True when the reply was parsed; the outcome is in resp.iCode. */
	public boolean doSubmit() {
		// A new resp is made on each call, so a repeated doSubmit does not append to the earlier
		// amounts.
		resp = new GetRechargeAmountResp();
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Channel", channel);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject,
					GlobalVariable.getServerUrl(context) + InterfaceUrl);
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			iRet = true;
		} catch (Exception e) {
		}
		// Any failure leaves this false, including network errors, a status other than 200 and
		// malformed XML. resp keeps whatever was parsed before the failure.
		return iRet;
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
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					// iCode stays 0 when the attribute is missing or not a number, because
					// Tools.stringToInt returns 0 in those cases.
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} else if (localName.equalsIgnoreCase("amount")) {
			amount = new RechargeAmount();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("title")) {
					amount.title = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("icon")) {
					amount.icon = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("description")) {
					amount.description = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("value")) {
					amount.value = Tools.stringToInt(attributes.getValue(i));
				}
			}
			// The amount is added as soon as its start tag is read. Its payChannel children are
			// appended afterwards through the amount field.
			resp.amounts.add(amount);
		} else if (localName.equalsIgnoreCase("payChannel")) {
			PayChannel payChannel = new PayChannel();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("name")) {
					payChannel.name = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("payCode")) {
					payChannel.payCode = Tools.nullToString(attributes.getValue(i));
				}
			}
			// payChannel elements belong to the amount element around them.
			amount.payChannels.add(payChannel);
		}
	}
}
