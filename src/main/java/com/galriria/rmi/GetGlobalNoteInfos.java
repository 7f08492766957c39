/*
 * Posts an info type to the GetGlobalNoteInfos endpoint and turns the XML reply into a
 * GetGlobalNoteInfosResp, acting as its own SAX handler. doSubmit creates a fresh response and
 * sends the JSON body through HttpUtils_2. It then hands the plain-text reply to a SAX parser with
 * this object as the callback. startElement, characters and endElement fill the response through
 * the shared fields tagName, content and info. Read the outcome through getResult after doSubmit
 * returns.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetGlobalNoteInfosResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetGlobalNoteInfos extends DefaultHandler {
	private static final String TAG = "GetGlobalNoteInfos";

	private Context context;

	private static String InterfaceUrl = "/MobileInterface/GetGlobalNoteInfos";

	/**
	 * Shared by all instances; each doSubmit call asks it for a new parser.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private GetGlobalNoteInfosResp resp = null;
	
	private String tagName;
	
	/**
	 * Text gathered for the current info element; endElement resets it to empty after every
	 * closing tag.
	 */
	private String content = "";

	/**
	 * The info entry being built. It is created at each info start tag and added to the list only
	 * when its text is non-empty.
	 */
	GetGlobalNoteInfosResp.Info info;

	public GetGlobalNoteInfos(Context context) {
		this.context = context;
	}

	public boolean doSubmit(String infoType) {
		// A new response on each call, so results from an earlier call are dropped and the
		// callbacks below write into this one.
		resp = new GetGlobalNoteInfosResp();

		StringBuffer url = new StringBuffer();

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("InfoType", infoType);

			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,
					jsonObject, url.toString());

			SAXParser parser = factory.newSAXParser();
			parser.parse(
					HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity),
					this);

			// Reached only if the request and the whole parse finish. Any exception is swallowed
			// and leaves false, though resp may already hold partly parsed data.
			iRet = true;
		} catch (Exception e) {
		}

		return iRet;
	}

	public GetGlobalNoteInfosResp getResult() {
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
		// Element and attribute names are compared without case, so RESULT or Code also match. The
		// time below is set each time a code attribute is read, whatever its value.
		if(localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				
				if(attName.equalsIgnoreCase("code")) {
					resp.iResult.iCode = Tools.stringToInt(attributes
							.getValue(i));
					// next preference update due in two hours
					GlobalVariable.iNextUpdatePrefTime = System
							.currentTimeMillis() + 7200000L;
				}else if(attName.equalsIgnoreCase("count")) {
					resp.iResult.iCount = Tools.stringToInt(attributes
							.getValue(i));
				}
			}
		}else if (localName.equalsIgnoreCase("info")) {
			info = new GetGlobalNoteInfosResp.Info();

			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);

				if (attName.equalsIgnoreCase("title")) {
					info.iTitle = Tools.nullToString(attributes.getValue(i));
				}
			}
		} 
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only text read while the last opened element is info is kept. SAX may deliver one text
		// run in several calls, so the pieces are appended rather than assigned.
		if(tagName != null && "info".equalsIgnoreCase(tagName)){
			content += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// An info with no text is not added. For example, <info title="A">Hello</info> adds an
		// Info with title A and message Hello, while <info title="B"/> adds nothing.
		if(!StringUtil.isEmpty(content) && "info".equals(localName)){
			info.iMessages = content;
			resp.iInfos.add(info);
		}
		content = "";
		// Clearing tagName keeps text that follows a closing tag from being added to the next
		// info.
		tagName = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
