package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils_2;

import org.json.JSONObject;

/**
 * 验证码登录: logs in (the server makes the account if the number is new) and binds the third-party
 * uid. The reply is a login reply, parsed by UserLogin.
 */
public class UserFastLogin extends UserLogin {
	private static String InterfaceUrl = "/MobileInterface/UserFastLogin";

	public UserFastLogin(Context context) {
		super(context);
	}

	/**
	 * Null arguments are left out of the JSON. True when the reply was parsed; the outcome is in
	 * getResult().iResult (19 code expired, 20 code mismatch).
	 */
	public boolean doSubmit(String uid, String loginMode, String nickName, String icon, int channelType,
			String verifyCode, String phone) {
		try {
			JSONObject jsonObject = HttpUtils_2.getBaseJsonObject();
			jsonObject.put("Uid", uid);
			jsonObject.put("LoginMode", loginMode);
			jsonObject.put("NickName", nickName);
			jsonObject.put("Icon", icon);
			jsonObject.put("ChannelType", String.valueOf(channelType));
			jsonObject.put("VerifyCode", verifyCode);
			jsonObject.put("Mobile", phone);
			return submit(InterfaceUrl, jsonObject);
		} catch (Exception e) {
			return false;
		}
	}
}
