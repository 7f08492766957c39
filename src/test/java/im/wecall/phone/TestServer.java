package im.wecall.phone;

import static org.junit.Assert.*;

import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.RequestVerifyNumber;
import com.galriria.rmi.UserFastLogin;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.AuthenticationResp;

import mobileinterface.MobileInterfaceServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server once and points the app at it; logs numbers in on it. */
public class TestServer {
	private static MobileInterfaceServer server;

	static synchronized MobileInterfaceServer server() {
		if (server == null) {
			server = new MobileInterfaceServer(0);
			server.start();
		}
		return server;
	}

	/** Starts the server if needed, sets the URL fields and settings to it and returns its base URL. */
	static String point() {
		String url = "http://127.0.0.1:" + server().port();
		GlobalVariable.iHttpServerUrl = GlobalVariable.iHttpsServerUrl = GlobalVariable.iAppServerUrl = url;
		ConfigService config = ConfigService.getConfigService();
		config.setString("iHttpServerUrl", url);
		config.setString("iHttpsServerUrl", url);
		config.setString("iAppServerUrl", url);
		return url;
	}

	static AuthenticationResp login(String m, String p) {
		UserLogin l = new UserLogin(RuntimeEnvironment.getApplication());
		assertTrue(l.doSubmit(m, p));
		return l.getResult();
	}

	/** Makes the reply's user the current one. */
	static AuthenticationResp use(AuthenticationResp r) {
		GlobalVariable.UserID = r.iUserID;
		GlobalVariable.SessionKey = r.iSessionKey;
		return r;
	}

	static AuthenticationResp codeLogin(String m, String code) {
		UserFastLogin f = new UserFastLogin(RuntimeEnvironment.getApplication());
		assertTrue(f.doSubmit("uid" + m, "qq", "nick", null, 1, code, m));
		return use(f.getResult());
	}

	/** Logs m in by a code (making its account if new) as the current user; returns m. */
	static String account(String m) {
		RequestVerifyNumber v = new RequestVerifyNumber(RuntimeEnvironment.getApplication());
		assertTrue(v.doSubmit(m, 1));
		assertEquals(0, v.getResult().iCode);
		assertEquals(0, codeLogin(m, server().lastCode(m)).iResult);
		return m;
	}
}
