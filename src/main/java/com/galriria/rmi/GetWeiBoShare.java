package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetWeiBoShareResp;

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
 * 分享信息: the reply is result(code, url, content, img).
 */
public class GetWeiBoShare extends DefaultHandler {
	private static String InterfaceUrl = "/MobileInterface/GetWeiBoShare";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private Context context;
	private GetWeiBoShareResp resp = null;

	public GetWeiBoShare(Context context) {
		this.context = context;
	}

	/** True when the reply was parsed; the outcome is in getResp().iCode. */
	public boolean doSubmit() {
		resp = new GetWeiBoShareResp();
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject,
					GlobalVariable.getServerUrl(context) + InterfaceUrl);
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public GetWeiBoShareResp getResp() {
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
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("url")) {
					resp.iURL = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("content")) {
					resp.iContent = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("img")) {
					resp.iImgURL = attributes.getValue(i);
				}
			}
		}
	}
}
