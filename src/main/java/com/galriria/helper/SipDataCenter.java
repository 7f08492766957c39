/*
 * An eagerly created singleton holds the SIP server, account and password in plain fields with
 * getters and setters. The values are null until set, and nothing here synchronizes access from
 * different threads.
 */
package com.galriria.helper;

/**
 * Holds the SIP account the last login gave.
 */
public class SipDataCenter {

	private static final SipDataCenter sipDataCenter = new SipDataCenter();

	private String sipServer;
	private String sipAccount;
	private String sipPassword;

	public static SipDataCenter getSipDataCenter() {
		return sipDataCenter;
	}

	public String getSipServer() {
		return sipServer;
	}

	public void setSipServer(String sipServer) {
		this.sipServer = sipServer;
	}

	public String getSipAccount() {
		return sipAccount;
	}

	public void setSipAccount(String sipAccount) {
		this.sipAccount = sipAccount;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public void setSipPassword(String sipPassword) {
		this.sipPassword = sipPassword;
	}
}
