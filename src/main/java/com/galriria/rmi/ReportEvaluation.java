/*
 * Reports a market package name to the server and keeps a per-package retry count in the
 * "ToMarketSp" preferences. doSubmit posts the name, and parserXML scans the XML reply for a
 * result element whose code is "0"; that success removes the package's entry. Any other outcome,
 * including network or parse exceptions, raises the stored count by one, until a count of 5
 * removes the entry instead.
 */
package com.galriria.rmi;

import android.content.Context;
import android.content.SharedPreferences;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReportEvaluation
{

	private static String             interfaceUrl   = "/MobileInterface/ReportEvaluation";

	private Context                    context;

	private String                     marketPackageName;
	/**
	 * Retry count supplied by the caller; after a failure doSubmit increments it and stores it
	 * under the package name key.
	 */
	int                     submitTimes;
	SharedPreferences.Editor editor;

	private StringBuffer              url            = new StringBuffer();
	public ReportEvaluation(Context con, String marketPackageName,int submitTimes)
	{
		this.context = con;
		this.marketPackageName = marketPackageName;
		url.append(GlobalVariable.getServerUrl(context)).append(
				interfaceUrl);
		SharedPreferences sp = context.getSharedPreferences("ToMarketSp",android.content.Context.MODE_PRIVATE);
		editor = sp.edit();
		this.submitTimes = submitTimes;
	}

	public boolean doSubmit()
	{	
		boolean parserXML;
		try
		{
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("MarketPackage", marketPackageName);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context,
					jsonObject, url.toString());
			InputStream inputStream = HttpUtils_2
					.getPlaintextInputStreamFromHttpEntity(httpEntity);
			parserXML = parserXML(inputStream, marketPackageName);
			if (parserXML)
			{
				LogUtil.i("重传成功市场名:" + marketPackageName + "已经重传的次数:"
						+ this.submitTimes);
				return parserXML;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The count is only compared for equality with 5. A failure at 3 stores 4, and a failure
		// at 5 drops the entry, so no count remains for that package.
		if (this.submitTimes == 5)
		{
			editor.remove(marketPackageName);
			editor.commit();
			LogUtil.i("重传失败，次数已经达到5次:" + marketPackageName + "已经重传的次数:"
					+ this.submitTimes);
			parserXML = false;
		}
		else
		{
			this.submitTimes += 1;
			editor.putInt(marketPackageName, this.submitTimes);
			editor.commit();
			LogUtil.i("重传失败:"+ marketPackageName + "已经重传的次数+1:" + this.submitTimes);
			parserXML = false;
		}

		return parserXML;
	}
	
	/**
	 * Returns true at the first result start tag that has a code attribute of exactly "0", and
	 * commits removal of the retry entry before returning. Tag and attribute names are compared
	 * case-sensitively. Any other code, a missing result element, or a parse or read error gives
	 * false.
	 */
	private boolean parserXML(InputStream instr, String marketPackageName)
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParse = factory.newPullParser();
			pullParse.setInput(instr, "utf-8");
			int eventcode = pullParse.getEventType();

			while (eventcode != XmlPullParser.END_DOCUMENT)
			{
				switch (eventcode)
				{
					case XmlPullParser.START_TAG :
						if (pullParse.getName().equals("result"))
						{
							int count = pullParse.getAttributeCount();
							for (int i = 0; i < count; i++)
							{
								if (pullParse.getAttributeName(i)
										.equals("code"))
								{
									if (pullParse.getAttributeValue(i).equals(
											"0"))
									{
										editor.remove(marketPackageName);
										editor.commit();
										return true;
									}
								}
							}
						}
						break;
				}
				eventcode = pullParse.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			LogUtil.e("XML解析异常" + e.toString());
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			LogUtil.e("XML解析异常" + e.toString());
			return false;
		}
		return false;
	}

}
