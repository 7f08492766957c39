/*
 * Wraps the private "config" SharedPreferences file, which GlobalVariable.SaveConfig and
 * LoadConfig use. Each setter commits synchronously on its own, so writing many keys costs one
 * disk write per key.
 */
package com.galriria.helper;

import android.content.Context;
import android.content.SharedPreferences;

import im.wecall.phone.SaveCallApplication;

/** The app's saved settings, all in one SharedPreferences file. */
public class ConfigService {
	private final SharedPreferences sp;

	private ConfigService(SharedPreferences sp) {
		this.sp = sp;
	}

	public static ConfigService getConfigService() {
		// Each call builds a new wrapper, but every wrapper reads and writes the same preferences
		// file through the application context.
		return new ConfigService(SaveCallApplication.appContext.getSharedPreferences("config", Context.MODE_PRIVATE));
	}

	public void clear() {
		sp.edit().clear().commit();
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void setLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	/**
	 * Each getter returns def when its key was never written.
	 */
	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public long getLong(String key, long def) {
		return sp.getLong(key, def);
	}
}
