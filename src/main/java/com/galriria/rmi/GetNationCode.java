/*
 * Gets the nation code from the GetNationCode endpoint and copies it into
 * GlobalVariable.iNationCode as soon as it is parsed. doSubmit posts UA, SMSC, Version, Locale and
 * ClientType as JSON and runs a SAX parse with this object as the handler. startElement reads the
 * nationcode attribute of result, and characters reads the result element's text as the numeric
 * code. tagName carries the last opened element between those callbacks.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetNationCodeResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 从服务器获取国家代码
 */
public class GetNationCode extends DefaultHandler
{
	private Context context;

	private static String InterfaceUrl = "/MobileInterface/GetNationCode";

	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private GetNationCodeResp resp = null;

	private String tagName;

	public GetNationCode(Context context)
	{
		this.context = context;
	}

	/**
	 * True when the request and the parse finish without an exception. Failures are printed and
	 * return false.
	 */
	public boolean doSubmit()
	{
		// A fresh response on each call; getResp returns it even when doSubmit fails, holding
		// whatever the parse reached.
		resp = new GetNationCodeResp();

		StringBuffer url = new StringBuffer();

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try
		{
			// Built from an empty JSONObject rather than HttpUtils_2.getBaseJsonObject, so it
			// carries only these five fields.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("SMSC", GlobalVariable.SMSC);
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("Locale", GlobalVariable.Locale);
			jsonObject.put("ClientType", GlobalVariable.ClientType);

			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,
					jsonObject, url.toString());

			SAXParser parser = factory.newSAXParser();
			parser.parse(
					HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity),
					this);

			iRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return iRet;
	}

	public GetNationCodeResp getResp()
	{
		return resp;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		tagName = localName;
		if (localName.equalsIgnoreCase("result"))
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);

				if (attName.equalsIgnoreCase("nationcode"))
				{
					resp.iNationCode = Tools.nullToString(attributes
							.getValue(i));

					// Set during parsing, so the global changes even if a later part of the parse
					// fails and doSubmit returns false.
					GlobalVariable.iNationCode = resp.iNationCode;
				}

			}
			return;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		String data = new String(ch, start, length);

		// Text that is only whitespace, such as line breaks between tags, is ignored.
		if ("".equals(data.trim())) {
			return;
		}
		
		// endElement does nothing, so tagName keeps the last opened element's name until the next
		// start tag. For example, <result nationcode="86">0</result> sets iNationCode to 86 and
		// iCode to 0.
		if ("result".equalsIgnoreCase(tagName)) {
			resp.iCode = Tools.stringToInt(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{

	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

}
