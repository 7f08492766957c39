/*
 * Downloads the packages offered for the current IMSI and UA and builds a GetMonthlyPackagesResp
 * of Combo entries, each with its own PayChannel list. doSubmit posts the request and runs a SAX
 * parse with this object as the handler. startElement creates a Combo at each package tag and
 * fills it from the attributes, and each payChannel tag adds to the Combo currently open.
 * endElement appends that Combo to resp.combos when its package closes. Read the outcome through
 * getResult after doSubmit.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.GetMonthlyPackagesResp;
import com.galriria.rmi.bean.PayChannel;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 从服务器获取套餐列表
 */
public class GetPackageList extends DefaultHandler
{
	private Context context;

	private static String InterfaceUrl = "/MobileInterface/GetPackageList";

	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private GetMonthlyPackagesResp resp = null;

	/**
	 * The package being parsed. It stays set after its end tag until the next package start
	 * replaces it.
	 */
	Combo iCombo;

	public GetPackageList(Context context)
	{
		this.context = context;
	}

	public boolean doSubmit()
	{
		// A new response on each call, so combos never build up across calls.
		resp = new GetMonthlyPackagesResp();

		StringBuffer url = new StringBuffer();

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try
		{
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("IMSI", GlobalVariable.IMSI);
			jsonObject.put("UA", GlobalVariable.UA);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,
					jsonObject, url.toString());

			SAXParser parser = factory.newSAXParser();
			parser.parse(
					HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity),
					this);

			// Set only when the request and the parse both finish; exceptions are dropped silently
			// and leave false.
			iRet = true;
		}
		catch (Exception e)
		{
		}

		return iRet;
	}

	public GetMonthlyPackagesResp getResult()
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
		if (localName.equalsIgnoreCase("result"))
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);

				if (attName.equalsIgnoreCase("code"))
				{
					// The result element supplies only the code, and its other attributes are
					// ignored.
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}

			}
			return;
		}
		else if (localName.equalsIgnoreCase("package"))
		{
			iCombo = new Combo();

			for (int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("item"))
				{
					iCombo.iItem = Tools.nullToString(attributes.getValue(i));
				}
				if (attName.equalsIgnoreCase("icon"))
				{
					iCombo.iIcon = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("desc"))
				{
					iCombo.iDesc = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("amount"))
				{
					// amount, unit and disabled are turned into ints by Tools.stringToInt; the
					// rest are kept as strings through Tools.nullToString.
					iCombo.iAmount = Tools.stringToInt(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("residual"))
				{
					iCombo.iResidual = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("unit"))
				{
					iCombo.iUnit = Tools.stringToInt(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("title"))
				{
					iCombo.iTitle = Tools.nullToString(attributes.getValue(i));
				}
				
				else if (attName.equals("disabled"))
				{
					iCombo.iDisabled = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
		else if (localName.equalsIgnoreCase("payChannel"))
		{
			// Each payChannel element becomes one PayChannel with its name and payCode, appended
			// to the current iCombo, so payChannel tags belong inside a package. For example, a
			// package holding two payChannel tags gives a Combo with two channels in document
			// order.
			PayChannel payChannel = new PayChannel();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("name"))
				{
					payChannel.name = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("payCode"))
				{
					payChannel.payCode = Tools.nullToString(attributes.getValue(i));
				}
			}

			iCombo.payChannels.add(payChannel);
			return;
		}
	}

	/**
	 * Text content is not used; all data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// A Combo is added only at its end tag, so a package whose end tag the parse never reaches
		// is not listed.
		if (localName.equalsIgnoreCase("package"))
		{
			resp.combos.add(iCombo);
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

}
