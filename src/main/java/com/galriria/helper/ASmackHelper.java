package com.galriria.helper;

import com.galriria.common.utils.LogUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Chat connection with ChatDataCenter's account. The flags are kept by this class and by
 * XMPPConnectionListener.
 */
public class ASmackHelper {

	public static boolean connected = false;
	public static boolean loginSuccess = false;

	private static XMPPConnection connection;

	/**
	 * Connects and logs in; blocks, so call it off the main thread. A server that can't be
	 * reached only leaves the flags false.
	 */
	public static synchronized boolean connectAndLogin() {
		// The old connection is closed first: a second login with the same account would get a
		// "conflict" on it.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		connected = false;
		loginSuccess = false;
		ChatDataCenter chat = ChatDataCenter.getChatDataCenter();
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					chat.getIMServer(), chat.getIMPort(), chat.getIMDomain());
			config.setSecurityMode(chat.isIMEnableSSL() ? ConnectionConfiguration.SecurityMode.enabled
					: ConnectionConfiguration.SecurityMode.disabled);
			config.setCompressionEnabled(chat.isIMEnableZip());
			connection = new XMPPConnection(config);
			connection.connect();
			connected = true;
			// Smack 3.2.1 refuses listeners before connect().
			connection.addConnectionListener(new XMPPConnectionListener());
			connection.login(chat.getIMAccount(), chat.getIMPassword());
			loginSuccess = true;
		} catch (Exception e) {
			LogUtil.e("聊天服务连接失败:" + e.toString());
		}
		return loginSuccess;
	}
}
