package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;
import com.galriria.helper.GlobalVariable;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Posts an accessToken and a uniqueId to the server's root path.
 */
public class GetMoblieNumberByAccessToken {
	private Context context;
	
	/**
	 * 接口地址 
	 */
	private final String mobileInteface = "/";
	
	private StringBuffer url = new StringBuffer();
	
	private GetMobileNumberByTokenResp mobileResp;
	public GetMoblieNumberByAccessToken(Context context){
		this.context = context;
		url.append(GlobalVariable.getServerUrl(this.context));
		url.append(mobileInteface);
	}
	
	public GetMobileNumberByTokenResp getMobileResp(){
		return mobileResp;
	}

	/**
	 * 提交请求
	 */
	public boolean doSubmit(String accessToken,String uniqueId){
		// parserXml creates an empty response and reads nothing from the stream, so true only
		// means the request did not throw.
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("accessToken", accessToken);
			jsonObject.put("uniqueId", uniqueId);
			HttpEntity httpEntity = HttpUtils_2.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputStream inputStream = HttpUtils_2.getPlaintextInputStreamFromHttpEntity(httpEntity);
			
			parserXml(inputStream);
			iRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	private void parserXml(InputStream inputStream){
		 mobileResp = new GetMobileNumberByTokenResp();
	}
}
