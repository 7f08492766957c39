/*
 * Sends a heartbeat carrying the UA value and an applications string, then parses the XML reply
 * with the object as SAX handler. startElement reads the attributes of a `result` element into
 * `resp.iResult` and those of a `config` element into `resp.iConfig`. characters adds each
 * non-empty text chunk found directly inside an `action` element to `resp.iAction`. An
 * element-name stack in `elements` is pushed on each start tag and popped on each end tag, so
 * characters knows the innermost open element. One attribute writes to static GlobalVariable state
 * rather than the response, so parsing changes process-wide state as well.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ActiveSessionResp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 心跳接口信息类
 */
public class ActiveSession extends DefaultHandler{
	private Context context;
	private static String InterfaceUrl = "/MobileInterface/ActiveSession";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();  
	private ActiveSessionResp resp = null;
	private List<String> elements = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ActiveSession(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 提交信息
	 * @param aApplications 已安装的应用程序列表
	 * @return 是否成功
	 */
	public boolean doSubmit(String aApplications)
	{
		boolean iRet = false;
		
		// A fresh response on every call, so getResult reflects only the most recent doSubmit.
		resp = new ActiveSessionResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		LogUtil.i("心跳网络请求启动");
		try{
			//根据参数构建json串
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			// String.valueOf turns a null UA into the text "null" rather than leaving the field null.
			jsonObject.put("UA", String.valueOf(GlobalVariable.UA));
			jsonObject.put("Applications", aApplications);
			
			//连接指令服务器
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser(); 						
			parser.parse(HttpUtils_2.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			
			// True means no exception was thrown while posting and parsing, not that the server
			// accepted the heartbeat; check `resp.iResult.iCode`.
			iRet = true;
			
		}catch (Exception exception){

			exception.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * 返回结果
	 * @return
	 */
	public ActiveSessionResp	getResult()
	{
		return resp;
	}
	
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		// 不加载外部实体
		return new InputSource(new StringReader(""));
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		elements.add(localName);
		// Attribute names are matched case-insensitively, and any attribute not listed in this
		// chain is ignored.
		if(localName.equalsIgnoreCase("result"))
		{
			for(int i=0; i<attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				// Empty values are skipped, so the field keeps whatever default the response bean
				// gives it.
				if(attName.equalsIgnoreCase("code")
					&& !StringUtil.isEmpty(attValue))
				{
					resp.iResult.iCode = Tools.stringToInt(attValue);
				}
				else if(attName.equalsIgnoreCase("next"))
				{
					resp.iResult.iNext = Tools.stringToInt(attValue);
				}
				else if(attName.equalsIgnoreCase("UseLongConn")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iResult.iUseLongConn =  Tools.stringToInt(attValue);
				}
				else if(attName.equalsIgnoreCase("Runing")
						&&	!StringUtil.isEmpty(attValue))
				{
					// This writes to the static GlobalVariable.iActiveHeartbeat, not to `resp`, so
					// it takes effect as soon as the attribute is parsed.
					GlobalVariable.iActiveHeartbeat = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("Uninstallable")
						&& !StringUtil.isEmpty(attValue))
				{
					// `Uninstallable` is read both here and under `config`, and goes to two
					// separate fields.
					resp.iResult.iUninstallable = Tools.nullToBoolean(attValue);
				}
			}
		}
		else if(localName.equalsIgnoreCase("config"))
		{
			// Each matched non-empty attribute value is copied as is or turned into a boolean with
			// Tools.nullToBoolean; empty values leave the field untouched.
			for(int i=0; i<attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				if(attName.equalsIgnoreCase("ServicePhone")
					&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iServicePhone = attValue;
				}
				else if(attName.equalsIgnoreCase("iServerUrl")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iServerUrl = attValue;
				}
				else if(attName.equalsIgnoreCase("Uninstallable")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iUninstallable = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("SetStartupAutorun")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iSetStartupAutorun = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("ForceStartupAutorun")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iForceStartupAutorun = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("SetCallerNumber")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iSetCallerNumber = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("SetCallerDisplay")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iSetCallerDisplay = Tools.nullToBoolean(attValue);
				}
				else if(attName.equalsIgnoreCase("PreferentialInfo")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iPreferentialInfo = attValue;
				}
				else if(attName.equalsIgnoreCase("UserRecommend")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iUserRecommend = attValue;
				}
				else if(attName.equalsIgnoreCase("EnableSignIn")
						&& !StringUtil.isEmpty(attValue))
				{
					resp.iConfig.iEnableSignIn = Tools.nullToBoolean(attValue);
				}
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(ch!=null && elements!=null && elements.size()>=1
				&& "action".equalsIgnoreCase(elements.get(elements.size()-1)))
		{
			String strAction = new String(ch, start, length);
			if(!StringUtil.isEmpty(strAction))
			{
				// Each chunk becomes its own list entry, so if the parser splits one action's
				// text, it appears as several entries.
				resp.iAction.add(strAction);
			}
		}

	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Pops the name pushed in startElement; an unbalanced document would already have been
		// rejected by the parser.
		elements.remove(elements.size()-1);

	}
	
	public void endDocument() throws SAXException {
		super.endDocument();

	}
}
