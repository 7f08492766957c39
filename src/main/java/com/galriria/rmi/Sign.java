/*
 * Performs a check-in call against the Sign endpoint and collects the XML reply into a SignResp.
 * doSubmit posts the base JSON object with no extra fields and runs a SAX parse with this object
 * as handler. startElement records the current tag and the result code. characters converts the
 * text of day, effectDay and beginTime elements into fields, and endElement clears the tag.
 */
package com.galriria.rmi;

import android.content.Context;
import android.util.Log;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SignResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 签到
 */
public class Sign extends DefaultHandler {


	private static final String TAG = "GetGlobalNoteInfos";
	private static String InterfaceUrl = "/MobileInterface/Sign";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	/**
	 * Name of the element whose text is currently being read; characters uses it to choose which
	 * field receives the text.
	 */
	private String tagName;
	public SignResp resp = null;
	private Context context=null;

	public Sign(Context context) {
		this.context = context;
	}

	public boolean doSubmit() {


		resp = new SignResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();

			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,
					jsonObject, url.toString());
			InputSource inputSource = HttpUtils_2
					.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			// True says only that the parse finished; the result code is in resp.iCode.
			iRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			iRet = false;
			Log.i(TAG, "Exception=");
		}

		return iRet;
	}

	public SignResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (localName.equalsIgnoreCase("result")) {
			// A missing or non-numeric code makes parseInt throw, which ends the parse and makes
			// doSubmit return false.
			resp.iCode = Integer.parseInt(attributes.getValue("code"));

		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		Log.i(TAG, "resp.iMessages=" + String.valueOf(ch).trim());
		if (ch == null) {

			return;
		}

		String data = new String(ch, start, length);
		if ("day".equalsIgnoreCase(tagName)) {
			// Text such as "7" becomes 7; non-numeric text stops the parse the same way a bad code
			// does.
			resp.iDay = Integer.parseInt(data);
		}else if ("effectDay".equalsIgnoreCase(tagName)) {
			resp.ieffectDay = Integer.parseInt(data);
		}else if ("beginTime".equalsIgnoreCase(tagName)) {
			resp.iBeginTime = data;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text after a closing tag (such as indentation) belongs to no field.
		tagName = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
