/*
 * A process-wide singleton holds the chat server settings. setIMInfo sets them all together, and
 * ASmackHelper.connectAndLogin reads them to build its connection. Until setIMInfo runs, the
 * fields stay null, 0 or false.
 */
package com.galriria.helper;

/**
 * Holds the chat (XMPP) account and the SMS signature the last login gave.
 */
public class ChatDataCenter {

	/**
	 * Created eagerly and static, so getChatDataCenter never returns null and needs no locking.
	 */
	private static final ChatDataCenter chatDataCenter = new ChatDataCenter();

	private String iIMServer;
	private String iIMAccount;
	private String iIMPassword;
	private String iIMDomain;
	private int iIMPort;
	private boolean iIMEnableSSL;
	private boolean iIMEnableZip;
	private String iSmsSignName;

	public static ChatDataCenter getChatDataCenter() {
		return chatDataCenter;
	}

	/**
	 * Replaces all seven chat settings at once. Nothing is checked, so a null server or port 0
	 * reaches the connection configuration as given.
	 */
	public void setIMInfo(String server, String account, String password,
			String domain, int port, boolean ssl, boolean zip) {
		iIMServer = server;
		iIMAccount = account;
		iIMPassword = password;
		iIMDomain = domain;
		iIMPort = port;
		iIMEnableSSL = ssl;
		iIMEnableZip = zip;
	}

	public void setSmsSignName(String smsSignName) {
		iSmsSignName = smsSignName;
	}

	public String getIMServer() {
		return iIMServer;
	}

	public String getIMAccount() {
		return iIMAccount;
	}

	public String getIMPassword() {
		return iIMPassword;
	}

	public String getIMDomain() {
		return iIMDomain;
	}

	public int getIMPort() {
		return iIMPort;
	}

	public boolean isIMEnableSSL() {
		return iIMEnableSSL;
	}

	public boolean isIMEnableZip() {
		return iIMEnableZip;
	}

	public String getSmsSignName() {
		return iSmsSignName;
	}
}
