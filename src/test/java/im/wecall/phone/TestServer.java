package im.wecall.phone;

import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

import mobileinterface.MobileInterfaceServer;

/** Starts the stand-in server once and points the app at it. */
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
}
