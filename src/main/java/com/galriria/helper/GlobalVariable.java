/*
 * Static fields shared by the whole app. They hold the logged-in account, flags and server
 * addresses, which SaveConfig writes to ConfigService and LoadConfig reads back. They also hold
 * device and session values that last for one run and are never saved. HttpUtils_2 reads UserID,
 * SessionKey, Version and ClientType for every request. cleanUserData resets the account fields in
 * memory only; only a later SaveConfig changes what is on disk.
 */
package com.galriria.helper;

import android.content.Context;
import android.content.Intent;

import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.service.Heartbeat;

import im.wecall.phone.SaveCallApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's shared state. SaveConfig/LoadConfig keep the account and settings fields in
 * ConfigService, each under its own field name.
 */
public class GlobalVariable {
	// account, saved
	public static long UserID;
	/**
	 * Null until it is loaded or set. getBaseJsonObject sends it as it is, and isAuthed requires
	 * it to be non-empty.
	 */
	public static String SessionKey;
	public static String Mobile;
	public static String Password;
	public static String RoamMobile;
	public static String ConfigVersion;
	public static String iNationCode;
	public static boolean iRoamVerify;
	public static boolean iCallerVerify;
	public static boolean iShowCaller;
	public static boolean iEnableIntegralWall;
	public static boolean iEnableReviewing;
	public static boolean registerInstallFlag;
	public static boolean activateInstallFlag;
	public static String iForeignServicePhone;
	public static String iPreferentialInfo;
	public static String iPreferentialMd5;
	public static String iUserRecommend;
	public static String ServiceTime;
	// server addresses, saved settings
	public static String iHttpServerUrl = "http://localhost:8080";
	/**
	 * The localhost defaults stay until LoadConfig finds saved values. getServerUrl chooses
	 * between this URL and iHttpServerUrl.
	 */
	public static String iHttpsServerUrl = "http://localhost:8080";
	public static String iAppServerUrl = "http://localhost:8080";

	// this run only
	public static Map<String, String> RoamMobileMap = new HashMap<String, String>();
	/**
	 * Sent unchanged in every request body and never saved.
	 */
	public static String Version = "1.0";
	public static String ClientType = "android";
	public static int AgentID = 0;
	public static String IMEI;
	public static String IMSI;
	public static String SMSC;
	public static String Locale;
	public static String UA;
	public static String MobileFromTM;
	public static int user_sim_type;
	public static String thirdPartyUid;
	public static String thirdPartyNikeName;
	public static String thirdPartyIcon;
	public static boolean iGetMobilefinished;
	public static boolean iActiveHeartbeat;
	/** Set by UserAuthorize when it applies a login. */
	public static long lastTimeForAuth;
	public static long iNextUpdateShareTime;
	public static long iNextUpdatePrefTime;

	/** The plain URL over 2G, else the https one. */
	public static String getServerUrl(Context context) {
		// Example: on an EDGE mobile network Tools.is2G is true, so iHttpServerUrl is returned; on
		// Wi-Fi or LTE iHttpsServerUrl is returned. No path is appended here; callers add the
		// interface path themselves.
		return Tools.is2G(context) ? iHttpServerUrl : iHttpsServerUrl;
	}

	/** The report server. */
	public static String getAppServer() {
		return iAppServerUrl;
	}

	/** A login was applied in this run and not cleaned since. */
	public static boolean isAuthed() {
		// Both conditions are needed. A SessionKey restored by LoadConfig leaves lastTimeForAuth
		// at 0, so after a restart this stays false until a login is applied.
		return lastTimeForAuth > 0 && StringUtil.isNotEmpty(SessionKey);
	}

	public static void StartHeatbeat() {
		Context context = SaveCallApplication.appContext;
		// Uses the application context, so any caller can start it. Starting a service that is
		// already running only delivers another start to it.
		context.startService(new Intent(context, Heartbeat.class));
	}

	/**
	 * Only the account fields are cleared. Flags and server URLs stay, and the saved preferences
	 * keep the old values until SaveConfig runs.
	 */
	public static void cleanUserData() {
		UserID = 0;
		SessionKey = null;
		Mobile = null;
		Password = null;
		lastTimeForAuth = 0;
		RoamMobile = null;
		// A new map is assigned instead of clearing the old one, so any reference held elsewhere
		// keeps the old entries.
		RoamMobileMap = new HashMap<String, String>();
	}

	public static void SaveConfig() {
		// Every set call below commits on its own, so this makes twenty-two separate synchronous
		// writes.
		ConfigService c = ConfigService.getConfigService();
		// Keys equal the field names, and LoadConfig must use exactly the same strings, or the
		// value is not found on reload.
		c.setLong("UserID", UserID);
		// SharedPreferences removes a key that is given null. A null SessionKey is therefore not
		// stored, and the next LoadConfig keeps whatever value is in memory.
		c.setString("SessionKey", SessionKey);
		c.setString("Mobile", Mobile);
		c.setString("Password", Password);
		c.setString("RoamMobile", RoamMobile);
		c.setString("ConfigVersion", ConfigVersion);
		c.setString("iNationCode", iNationCode);
		c.setBoolean("iRoamVerify", iRoamVerify);
		c.setBoolean("iCallerVerify", iCallerVerify);
		c.setBoolean("iShowCaller", iShowCaller);
		c.setBoolean("iEnableIntegralWall", iEnableIntegralWall);
		c.setBoolean("iEnableReviewing", iEnableReviewing);
		c.setBoolean("registerInstallFlag", registerInstallFlag);
		c.setBoolean("activateInstallFlag", activateInstallFlag);
		c.setString("iForeignServicePhone", iForeignServicePhone);
		c.setString("iPreferentialInfo", iPreferentialInfo);
		c.setString("iPreferentialMd5", iPreferentialMd5);
		c.setString("iUserRecommend", iUserRecommend);
		c.setString("ServiceTime", ServiceTime);
		// The server URLs are saved too, so URLs changed at runtime survive restarts.
		c.setString("iHttpServerUrl", iHttpServerUrl);
		c.setString("iHttpsServerUrl", iHttpsServerUrl);
		c.setString("iAppServerUrl", iAppServerUrl);
	}

	/** A key never saved leaves its field as it is. */
	public static void LoadConfig() {
		ConfigService c = ConfigService.getConfigService();
		// Each field's current value is passed as the default. For example, iHttpServerUrl stays
		// at the localhost default on the first run.
		UserID = c.getLong("UserID", UserID);
		SessionKey = c.getString("SessionKey", SessionKey);
		Mobile = c.getString("Mobile", Mobile);
		Password = c.getString("Password", Password);
		RoamMobile = c.getString("RoamMobile", RoamMobile);
		ConfigVersion = c.getString("ConfigVersion", ConfigVersion);
		iNationCode = c.getString("iNationCode", iNationCode);
		iRoamVerify = c.getBoolean("iRoamVerify", iRoamVerify);
		iCallerVerify = c.getBoolean("iCallerVerify", iCallerVerify);
		iShowCaller = c.getBoolean("iShowCaller", iShowCaller);
		iEnableIntegralWall = c.getBoolean("iEnableIntegralWall", iEnableIntegralWall);
		iEnableReviewing = c.getBoolean("iEnableReviewing", iEnableReviewing);
		registerInstallFlag = c.getBoolean("registerInstallFlag", registerInstallFlag);
		activateInstallFlag = c.getBoolean("activateInstallFlag", activateInstallFlag);
		iForeignServicePhone = c.getString("iForeignServicePhone", iForeignServicePhone);
		iPreferentialInfo = c.getString("iPreferentialInfo", iPreferentialInfo);
		iPreferentialMd5 = c.getString("iPreferentialMd5", iPreferentialMd5);
		iUserRecommend = c.getString("iUserRecommend", iUserRecommend);
		ServiceTime = c.getString("ServiceTime", ServiceTime);
		iHttpServerUrl = c.getString("iHttpServerUrl", iHttpServerUrl);
		iHttpsServerUrl = c.getString("iHttpsServerUrl", iHttpsServerUrl);
		iAppServerUrl = c.getString("iAppServerUrl", iAppServerUrl);
	}
}
