// Stand-in for the CSipSimple SIP stack (not on Maven Central): keeps the account it is handed
// and reports it registered once started.
package com.csipsimple.utils;

public class SipStack {

	public static String server, account, password;
	public static boolean registered = false;

	public static void addAccount(String server, String account, String password) {
		SipStack.server = server;
		SipStack.account = account;
		SipStack.password = password;
		registered = false;
	}

	public static void start(String server, String account, String password) {
		addAccount(server, account, password);
		registered = account != null && account.length() > 0;
	}
}
