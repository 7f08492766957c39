package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 密码登录. Also the parser of every login reply (UserFastLogin extends it):
 * result(code, userid, sessionkey, mobile) holding config(attributes) with Roaming(DefaultNumber)
 * and its Mobile(Number, Verified) children, phone(sipserver, sipaccount, sippassword) with codec
 * texts, and chat(imserver, imaccount, impassword, imdomain, import, imenablessl, imenablezip).
 */
public class UserLogin extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/UserLogin";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	protected Context context;
	private AuthenticationResp resp = null;
	private StringBuilder text = new StringBuilder();

	public UserLogin(Context context) {
		this.context = context;
	}

	/**
	 * aPassword may be the password or the current session key. True when the reply was parsed;
	 * the outcome is in getResult().iResult.
	 */
	public boolean doSubmit(String aMobile, String aPassword) {
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Mobile", aMobile);
			jsonObject.put("Password", aPassword);
			return submit(InterfaceUrl, jsonObject);
		} catch (Exception e) {
			return false;
		}
	}

	/** Posts the JSON and parses the login reply into a fresh response. */
	protected boolean submit(String interfaceUrl, JSONObject jsonObject) {
		resp = new AuthenticationResp();
		try {
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject,
					GlobalVariable.getServerUrl(context) + interfaceUrl);
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public AuthenticationResp getResult() {
		return resp;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// 不加载外部实体
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
		if (localName.equalsIgnoreCase("Mobile")) {
			AuthenticationResp.Config.Mobile iMobile = new AuthenticationResp.Config.Mobile();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("Number")) {
					iMobile.iNumber = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("Verified")) {
					iMobile.iVerified = Tools.nullToString(attributes.getValue(i));
				}
			}
			resp.iConfig.iMobile.put(iMobile.iNumber, iMobile.iVerified);
			return;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			String v = attributes.getValue(i);
			switch ((localName + "." + attributes.getLocalName(i)).toLowerCase(Locale.US)) {
			case "result.code": resp.iResult = Tools.stringToInt(v); break;
			case "result.userid": resp.iUserID = Long.parseLong(v.trim()); break;
			case "result.sessionkey": resp.iSessionKey = v; break;
			case "result.mobile": resp.iMobile = v; break;
			case "config.verifiedcaller": resp.iConfig.iVerifiedCallerFlag = Tools.nullToBoolean(v); break;
			case "config.displaycaller": resp.iConfig.iDisplayCallerFlag = Tools.nullToBoolean(v); break;
			case "config.enableintegralwall": resp.iConfig.iEnableIntegralWall = Tools.nullToBoolean(v); break;
			case "config.enablereviewing": resp.iConfig.iEnableReviewing = Tools.nullToBoolean(v); break;
			case "config.servicephone": resp.iConfig.iServicePhone = v; break;
			case "config.preferentialinfo": resp.iConfig.iPreferentialInfo = v; break;
			case "config.userrecommend": resp.iConfig.iUserRecommend = v; break;
			case "config.smssignature": resp.iConfig.iSmsSignature = v; break;
			case "config.servicetime": resp.iConfig.iServiceTime = v; break;
			case "roaming.defaultnumber": resp.iConfig.iDefaultNumber = v; break;
			case "phone.sipserver": resp.iPhone.iSipServer = v; break;
			case "phone.sipaccount": resp.iPhone.iSipAccount = v; break;
			case "phone.sippassword": resp.iPhone.iSipPassword = v; break;
			case "chat.imserver": resp.iChat.iIMServer = v; break;
			case "chat.imaccount": resp.iChat.iIMAccount = v; break;
			case "chat.impassword": resp.iChat.iIMPassword = v; break;
			case "chat.imdomain": resp.iChat.iIMDomain = v; break;
			case "chat.import": resp.iChat.iIMPort = Tools.stringToInt(v); break;
			case "chat.imenablessl": resp.iChat.iIMEnableSSL = Tools.nullToBoolean(v); break;
			case "chat.imenablezip": resp.iChat.iIMEnableZip = Tools.nullToBoolean(v); break;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A codec's text may come in several chunks, so it is taken at its end tag.
		if (localName.equalsIgnoreCase("codec") && text.toString().trim().length() > 0) {
			resp.iPhone.sipCodecList.add(text.toString().trim());
		}
		text.setLength(0);
	}
}
