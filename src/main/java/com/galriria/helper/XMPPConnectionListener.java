/*
 * Reacts to XMPP connection events by logging them and keeping ASmackHelper's connected and
 * loginSuccess flags in step. A successful reconnection sets both flags true and every close or
 * failure sets both false. A stream error with the code "conflict" also triggers a fresh login
 * through the application.
 */
package com.galriria.helper;

import com.galriria.common.utils.LogUtil;

import im.wecall.phone.SaveCallApplication;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

class XMPPConnectionListener implements ConnectionListener {
	
	@Override
	public void connectionClosed() {
		LogUtil.writeLog("connectionClosed");
		
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		LogUtil.writeLog("connectionClosedOnError Exception toString:"+e.toString());
		
		// Only an XMPPException carries a stream error; any other exception just clears the flags.
		if (e instanceof XMPPException) {
			XMPPException xmppEx = (XMPPException) e;
			StreamError error = xmppEx.getStreamError();
			if (error != null) {
				String reason = error.getCode();

				// -conflict:	"account online in another place"
				//				这种情况即被踢掉，在这里发起登陆
				// -system-shutdown:	"server shut down"
				if ("conflict".equals(reason)) {
					LogUtil.writeLog("账号在其他地方登录或者被移除");
					// Relogin is started before the flags are cleared below, and the flags end
					// false whatever the reason code.
					SaveCallApplication.reLoginByUser();
					
				} else if ("system-shutdown".equals(reason)) {
					LogUtil.writeLog("服务器异常关闭");
				}
			}
		}
		
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}

	@Override
	public void reconnectingIn(int seconds) {
		// Only logs the countdown; the flags are left unchanged while a reconnect is pending.
		LogUtil.writeLog("seconds:"+seconds);

	}

	@Override
	public void reconnectionSuccessful() {
		LogUtil.writeLog("reconnectionSuccessful");
		
		ASmackHelper.connected = true;
		ASmackHelper.loginSuccess = true;
	}

	@Override
	public void reconnectionFailed(Exception e) {
		LogUtil.writeLog("reconnectionFailed exception:"+e.getMessage());
		
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}
}
