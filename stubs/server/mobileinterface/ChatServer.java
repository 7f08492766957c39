// Stand-in for the app's chat (XMPP) server, which can't be had (see the class comment).
package mobileinterface;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the app's chat (XMPP) server (no served one sends a conflict that Smack 3.x reads),
 * started and stopped with MobileInterfaceServer. It serves what Smack 3.2.1 sends without TLS:
 * the stream header and features, SASL PLAIN checked against the server replacement's accounts
 * (IM account = user id, password = the current session key), resource binding and session; other
 * IQs get an empty result, presence and messages are ignored. One session a resource: a second
 * login of the same account and resource ends the older stream with a "conflict" stream error.
 */
class ChatServer {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private final ServerSocket socket;
	private final String domain;
	private final BiPredicate<String, String> accounts;
	/** Bound full JID -> its session. */
	private final Map<String, Session> bound = new HashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	ChatServer(int port, String domain, BiPredicate<String, String> accounts) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.domain = domain;
		this.accounts = accounts;
	}

	int port() {
		return socket.getLocalPort();
	}

	void start() {
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Session s = new Session(socket.accept());
					pool.execute(s);
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (bound) {
			for (Session s : bound.values()) s.close();
		}
		pool.shutdownNow();
	}

	private class Session implements Runnable {
		private final Socket s;
		private final Writer out;
		private String user, jid;

		Session(Socket s) throws IOException {
			this.s = s;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			try {
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					if (e == XmlPullParser.END_TAG && p.getName().equals("stream")) break;
					if (e != XmlPullParser.START_TAG) continue;
					switch (p.getName()) {
					case "stream": // a new stream, or the one restarted after SASL
						send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
								+ UUID.randomUUID() + "\" from=\"" + domain + "\" version=\"1.0\"><stream:features>"
								+ (user == null ? "<mechanisms xmlns=\"" + SASL + "\"><mechanism>PLAIN</mechanism></mechanisms>"
										: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>")
								+ "</stream:features>");
						break;
					case "auth": { // PLAIN: [authzid] NUL authcid NUL password
						boolean known = "PLAIN".equals(p.getAttributeValue(null, "mechanism"));
						String[] plain = new String(Base64.getMimeDecoder().decode(p.nextText().trim()), StandardCharsets.UTF_8)
								.split("\0", -1);
						int n = plain.length;
						if (known && n >= 2 && accounts.test(plain[n - 2], plain[n - 1])) {
							user = plain[n - 2];
							send("<success xmlns=\"" + SASL + "\"/>");
						} else {
							send("<failure xmlns=\"" + SASL + "\"><not-authorized/></failure>");
						}
						break;
					}
					case "iq":
						iq(p);
						break;
					default:
						skip(p);
					}
				}
			} catch (Exception e) {
				// the stream ended or was broken off
			} finally {
				synchronized (bound) {
					if (jid != null) bound.remove(jid, this);
				}
				close();
			}
		}

		private void iq(XmlPullParser p) throws Exception {
			String id = p.getAttributeValue(null, "id"), type = p.getAttributeValue(null, "type");
			String child = null, resource = null;
			int depth = p.getDepth();
			for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
				if (e != XmlPullParser.START_TAG) continue;
				if (child == null) child = p.getName();
				else if (p.getName().equals("resource")) resource = p.nextText().trim();
			}
			if (!"get".equals(type) && !"set".equals(type)) return;
			String reply = "<iq type=\"result\" id=\"" + MobileInterfaceServer.esc(String.valueOf(id)) + "\"";
			if ("bind".equals(child) && user != null) {
				Session old;
				synchronized (bound) {
					jid = user + "@" + domain + "/" + (resource == null || resource.isEmpty() ? UUID.randomUUID() : resource);
					old = bound.put(jid, this);
				}
				if (old != null && old != this) old.conflict();
				send(reply + "><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + MobileInterfaceServer.esc(jid)
						+ "</jid></bind></iq>");
			} else {
				send(reply + "/>");
			}
		}

		/** Ends this older session of a resource that logged in again. */
		void conflict() {
			try {
				send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			} catch (IOException e) {
			}
			close();
		}

		private synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void skip(XmlPullParser p) throws Exception {
		int depth = p.getDepth();
		for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
		}
	}
}
