package com.zlt.utils.sip;

import com.csipsimple.utils.SipStack;

/**
 * Hands the SIP account to the SIP stack.
 */
public class SipAccountHelper {

	public static void add(String server, String account, String password) {
		SipStack.addAccount(server, account, password);
	}
}
