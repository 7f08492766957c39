// Stand-in for the app's /MobileInterface server, which can't be had (see the class comment).
package mobileinterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's /MobileInterface server (the real one can't be had). Reads the JSON the
 * app posts (Ping: a form) and answers the XML its parsers read, from the request and this
 * server's own state; fixed data comes from catalogue.json beside this file.
 * Codes: 0 done, 1 refused, 4 unknown number, 5 bad session, 6 bad request, 7 wrong password,
 * 19 code expired, 20 code mismatch; AccountRecharge also 2 card used, 3 wrong amount.
 * Numbers are kept in local form ("0086" / "+86" cut off).
 */
public class MobileInterfaceServer {
	/** One account; public for tests to look at. */
	public static class Account {
		public long id;
		public String mobile, password, key, uid, nick, token, uniqueId, signature = "";
		public boolean showCaller = true;
		public int balance;
		/** Roaming number -> Verified ("1"/"0"); the first is the default number. */
		public Map<String, String> roaming = new LinkedHashMap<>();
		public List<String> signDays = new ArrayList<>();
	}

	/** How long a verification code holds. */
	public long codeLifeMillis = 5 * 60 * 1000L;
	/** The heartbeat interval ActiveSession answers, in seconds (from the catalogue). */
	public int heartbeatSeconds;

	private final HttpServer http;
	/** The chat server stand-in, on a free port when this one is. */
	private final ChatServer chat;
	private final JSONObject cat;
	private final Random rnd = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final Map<String, String> channels = new HashMap<>();
	private final Map<String, List<String[]>> inbox = new HashMap<>();
	private final Map<String, String> schemes = new HashMap<>(), smsFrom = new HashMap<>();
	private final Set<String> usedCards = new HashSet<>();
	private final Map<String, String> orders = new LinkedHashMap<>();
	private final List<String> reports = new ArrayList<>();
	private final List<Map<String, String>> pings = new ArrayList<>();
	private int seq, beats;

	public MobileInterfaceServer(int port) {
		try {
			cat = new JSONObject(catalogue());
			heartbeatSeconds = cat.optInt("heartbeat", 60);
			JSONArray list = cat.getJSONArray("accounts");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Account a = add(o.getString("mobile"), o.getString("password"));
				a.token = o.optString("token", null);
				a.uniqueId = o.optString("uniqueId", null);
			}
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			JSONObject c = cat.getJSONObject("chat");
			chat = new ChatServer(port == 0 ? 0 : c.getInt("port"), c.getString("domain"), (id, key) -> session(id, key) != null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("catalogue.json: " + e.getMessage(), e);
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
		chat.start();
	}

	public void stop() {
		http.stop(0);
		chat.stop();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) {
		MobileInterfaceServer s = new MobileInterfaceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("MobileInterface stand-in at http://127.0.0.1:" + s.port() + ", chat on port " + s.chat.port());
	}

	// ---- for tests
	public synchronized Account account(String mobile) {
		return accounts.get(norm(mobile));
	}

	/** The verification code last made for the number and not yet used, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(norm(mobile));
	}

	/** The ChannelType of the number's last code request ("1" voice, "2" SMS). */
	public synchronized String lastChannel(String mobile) {
		return channels.get(norm(mobile));
	}

	/** Messages waiting for the number: {from, datetime, text}. */
	public synchronized List<String[]> messages(String mobile) {
		return new ArrayList<>(inbox.getOrDefault(norm(mobile), new ArrayList<>()));
	}

	/** "Down:pkg", "Install:pkg", "Evaluation:pkg" in arrival order. */
	public synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	/** The form fields of each Ping. */
	public synchronized List<Map<String, String>> pings() {
		return new ArrayList<>(pings);
	}

	/** Order number -> "kind mobile amount". None is ever paid. */
	public synchronized Map<String, String> orders() {
		return new LinkedHashMap<>(orders);
	}

	public synchronized int beats() {
		return beats;
	}

	/** An SMS with the scheme's content arrived from the number (GetMobileResult then tells it). */
	public synchronized void smsArrived(String content, String mobile) {
		smsFrom.put(content, norm(mobile));
	}

	/** The account whose id and current session key these are, or null; the chat logs in with them too. */
	private synchronized Account session(String id, String key) {
		for (Account c : accounts.values()) {
			if (String.valueOf(c.id).equals(id) && key.equals(c.key)) return c;
		}
		return null;
	}

	// ---- protocol
	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			if (path.equals("/MobileInterface/Ping")) {
				reply = ping(body);
			} else if (path.equals("/") || path.startsWith("/MobileInterface/")) {
				reply = answer(path.equals("/") ? "" : path.substring(17), new JSONObject(body));
			} else {
				reply = null;
			}
		} catch (Exception e) {
			reply = err(6);
		}
		byte[] out = reply == null ? new byte[0]
				: ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		x.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	private synchronized String ping(String form) throws Exception {
		Map<String, String> f = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		pings.add(f);
		return ok("");
	}

	private static final String OPEN = ",UserLogin,UserFastLogin,RequestVerifyNumber,GetNationCode,GetMobileScheme,"
			+ "GetMobileResult,,GetGlobalNoteInfos,GetRechargeAmount,GetWeiBoShare,GetPackageList,ReportAppStatus,";

	/** The reply to /MobileInterface/name ("" for the root path), or null for an unknown call. */
	private synchronized String answer(String name, JSONObject q) throws Exception {
		Account a = null;
		String key = q.optString("SessionKey");
		boolean login = name.matches("UserLogin|UserFastLogin|RequestVerifyNumber");
		if (!login && key.length() > 0) {
			// a carried session must be the account's current one
			a = session(q.optString("UserID"), key);
			// an ended session also ends the client's heartbeat
			if (a == null) return name.equals("ActiveSession") ? "<result code=\"5\" Runing=\"false\"/>" : err(5);
		}
		if (a == null && !OPEN.contains("," + name + ",")) return err(5);
		switch (name) {
		case "UserLogin": {
			Account u = accounts.get(norm(q.optString("Mobile")));
			if (u == null) return err(4);
			String p = q.optString("Password");
			// the session key logs in and stays; the password makes a new one
			if (!p.equals(u.key)) {
				if (!p.equals(u.password)) return err(7);
				u.key = newKey();
			}
			return auth(u);
		}
		case "UserFastLogin": {
			String m = norm(q.optString("Mobile"));
			String code = codes.get(m);
			if (code == null || !code.equals(q.optString("VerifyCode"))) return err(20);
			if (System.currentTimeMillis() - codeTimes.get(m) > codeLifeMillis) return err(19);
			codes.remove(m);
			Account u = accounts.get(m);
			if (u == null) u = add(m, String.valueOf(100000 + rnd.nextInt(900000)));
			if (q.optString("Uid").length() > 0) {
				u.uid = q.optString("Uid");
				u.nick = q.optString("NickName", null);
			}
			u.key = newKey();
			return auth(u);
		}
		case "RequestVerifyNumber": {
			String m = norm(q.optString("Number"));
			if (!m.matches("\\d{5,}")) return err(1);
			codes.put(m, String.format("%06d", rnd.nextInt(1000000)));
			codeTimes.put(m, System.currentTimeMillis());
			channels.put(m, q.optString("ChannelType"));
			return ok("");
		}
		case "ActiveSession":
			beats++;
			return "<result code=\"0\"" + at("next", heartbeatSeconds) + " Runing=\"true\"><config"
					+ attrs(cat.getJSONObject("config"), "") + "/></result>";
		case "SendMessage": {
			StringBuilder b = new StringBuilder();
			int n = 0;
			String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			for (String r : q.optString("RecvNumber").split(",")) {
				String to = norm(r);
				boolean good = to.matches("\\d{3,}");
				if (good) {
					n++;
					inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(new String[] {a.mobile, when, q.optString("MessageText")});
				}
				// an SMS is charged only to a number without an account
				b.append("<mobile").append(at("status", good ? 0 : 1))
						.append(at("sentfee", good && !accounts.containsKey(to) ? "0.1" : "0")).append('>')
						.append(esc(r.trim())).append("</mobile>");
			}
			return "<result" + at("code", n > 0 ? 0 : 1) + at("count", n) + ">" + b + "</result>";
		}
		case "ReceiveMessage": {
			List<String[]> in = inbox.remove(a.mobile);
			if (in == null) in = new ArrayList<>();
			StringBuilder b = new StringBuilder("<result code=\"0\"" + at("count", in.size()) + ">");
			for (String[] m : in) {
				b.append("<message").append(at("number", m[0])).append(at("datetime", m[1])).append('>')
						.append(esc(m[2])).append("</message>");
			}
			return b + "</result>";
		}
		case "SetRoamingNumber": {
			String m = norm(q.optString("RoamingNumber"));
			switch (q.optString("OperateType")) {
			case "1": // add
				if (!m.matches("\\d{3,}")) return err(1);
				a.roaming.putIfAbsent(m, "0");
				break;
			case "2": // remove
				if (a.roaming.remove(m) == null) return err(1);
				break;
			default:
				return err(6);
			}
			return "<result code=\"0\">" + roaming(a) + "</result>";
		}
		case "SetCallDisplay": {
			String s = q.optString("ShowCaller");
			a.showCaller = s.isEmpty() ? !a.showCaller : s.equals("1");
			return ok("");
		}
		case "SetSMSSignature":
			a.signature = q.optString("Signature");
			return ok("");
		case "SetUserPassword":
			if (q.optString("Password").isEmpty()) return err(6);
			a.password = q.optString("Password");
			a.key = newKey();
			return ok(at("sessionkey", a.key));
		case "Sign": {
			LocalDate day = LocalDate.now();
			boolean again = a.signDays.contains(day.toString());
			if (!again) a.signDays.add(day.toString());
			int streak = 0;
			while (a.signDays.contains(day.toString())) {
				streak++;
				day = day.minusDays(1);
			}
			return "<result" + at("code", again ? 1 : 0) + ">\n <day>" + a.signDays.size() + "</day>\n <effectDay>" + streak
					+ "</effectDay>\n <beginTime>" + a.signDays.get(0) + "</beginTime>\n</result>";
		}
		case "AccountRecharge": {
			String number = q.optString("CardNumber");
			JSONObject card = null;
			JSONArray cards = cat.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("number").equals(number)) card = cards.getJSONObject(i);
			}
			int code = card == null || !card.getString("password").equals(q.optString("CardPassword")) ? 1
					: usedCards.contains(number) ? 2 : card.getInt("amount") != q.optInt("CardAmount") ? 3 : 0;
			if (code == 0) {
				usedCards.add(number);
				a.balance += card.getInt("amount");
			}
			return "<result>" + code + "</result>";
		}
		case "AlipayOrderRSATrade": {
			double fee = q.optDouble("Total_fee");
			if (!(fee > 0)) return err(1);
			String content = "out_trade_no=\"" + order("alipay", a, fee) + "\"&subject=\""
					+ q.optString("ItemName", "recharge") + "\"&total_fee=\"" + fee + "\"";
			return "<result code=\"0\"><content>" + esc(content) + "</content><sign>"
					+ Integer.toHexString(content.hashCode()) + "</sign></result>";
		}
		case "UnionpayStandardOrderSubmit": {
			double amount = q.optDouble("Amount");
			if (!(amount > 0)) return err(1);
			return "<result code=\"0\"><tn>" + order("unionpay", a, amount) + "</tn></result>";
		}
		case "MobileTelecomSubmit": {
			double amount = q.optDouble("Amount");
			if (!(amount > 0)) return err(1);
			return ok(at("appID", cat.getString("telecomAppID")) + at("orderNo", order("telecom", a, amount)));
		}
		case "ReportAppStatus": {
			String type = q.optString("StatisticsType");
			if (!type.matches("Down|Install") || q.optString("PackageName").isEmpty()) return err(6);
			reports.add(type + ":" + q.optString("PackageName"));
			return ok("");
		}
		case "ReportEvaluation":
			if (q.optString("MarketPackage").isEmpty()) return err(6);
			reports.add("Evaluation:" + q.optString("MarketPackage"));
			return ok("");
		case "GetNationCode": {
			String l = q.optString("Locale");
			String code = cat.getJSONObject("nationCodes")
					.optString(l.substring(Math.max(l.lastIndexOf('_'), l.lastIndexOf('-')) + 1).toUpperCase(), null);
			return code == null ? err(1) : "<result" + at("nationcode", code) + ">0</result>";
		}
		case "GetMobileScheme": {
			String content = "ZC" + (++seq);
			schemes.put(q.optString("UA"), content);
			return ok(at("number", cat.getString("smsNumber")) + at("content", content));
		}
		case "GetMobileResult": {
			String m = smsFrom.get(schemes.get(q.optString("UA")));
			return m == null ? err(1) : ok(at("mobile", m));
		}
		case "": // GetMoblieNumberByAccessToken
			for (Account c : accounts.values()) {
				if (q.optString("accessToken").equals(c.token) && q.optString("uniqueId").equals(c.uniqueId)) {
					return ok(at("mobile", c.mobile) + at("password", c.password));
				}
			}
			return err(1);
		case "GetGlobalNoteInfos": {
			StringBuilder b = new StringBuilder();
			int n = 0;
			JSONArray notes = cat.getJSONArray("notes");
			for (int i = 0; i < notes.length(); i++) {
				JSONObject o = notes.getJSONObject(i);
				if (o.getString("type").equals(q.optString("InfoType"))) {
					n++;
					b.append("<info").append(at("title", o.getString("title"))).append('>')
							.append(esc(o.getString("text"))).append("</info>");
				}
			}
			return "<result code=\"0\"" + at("count", n) + ">" + b + "</result>";
		}
		case "GetPackageList":
			return "<result code=\"0\">" + items("package", cat.getJSONArray("packages"), null) + "</result>";
		case "GetRechargeAmount": {
			String list = items("amount", cat.getJSONArray("amounts"), q.optString("Channel"));
			return list.isEmpty() ? err(1) : "<result code=\"0\">" + list + "</result>";
		}
		case "GetWeiBoShare": {
			JSONObject s = cat.getJSONObject("share");
			// the link carries the inviting user
			return ok(at("url", s.getString("url") + (a == null ? "" : "?uid=" + a.id)) + at("content", s.getString("content"))
					+ at("img", s.getString("img")));
		}
		default:
			return null;
		}
	}

	private String auth(Account u) throws Exception {
		JSONObject sip = cat.getJSONObject("sip"), chat = cat.getJSONObject("chat");
		StringBuilder b = new StringBuilder("<result code=\"0\"").append(at("userid", u.id)).append(at("sessionkey", u.key))
				.append(at("mobile", u.mobile)).append("><config").append(attrs(cat.getJSONObject("config"), ""))
				.append(at("SmsSignature", u.signature)).append(at("DisplayCaller", u.showCaller ? 1 : 0))
				.append(at("VerifiedCaller", "1".equals(u.roaming.get(u.mobile)) ? 1 : 0)).append('>').append(roaming(u))
				.append("</config><phone").append(at("sipserver", sip.getString("server"))).append(at("sipaccount", u.id))
				.append(at("sippassword", u.key.substring(0, 8))).append('>');
		JSONArray codecs = sip.getJSONArray("codecs");
		for (int i = 0; i < codecs.length(); i++) {
			b.append("<codec>").append(esc(codecs.getString(i))).append("</codec>");
		}
		return b.append("</phone><chat").append(at("imserver", chat.getString("server"))).append(at("imaccount", u.id))
				.append(at("impassword", u.key)).append(at("imdomain", chat.getString("domain")))
				.append(at("import", this.chat.port())).append(" imenablessl=\"0\" imenablezip=\"0\"/></result>").toString();
	}

	private static String roaming(Account u) {
		StringBuilder b = new StringBuilder("<Roaming")
				.append(at("DefaultNumber", u.roaming.isEmpty() ? "" : u.roaming.keySet().iterator().next())).append('>');
		for (Map.Entry<String, String> e : u.roaming.entrySet()) {
			b.append("<Mobile").append(at("Number", e.getKey())).append(at("Verified", e.getValue())).append("/>");
		}
		return b.append("</Roaming>").toString();
	}

	/** Catalogue items as tag elements with payChannel children; with a channel, only items it pays. */
	private static String items(String tag, JSONArray list, String channel) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			JSONArray pcs = o.getJSONArray("payChannels");
			StringBuilder c = new StringBuilder();
			boolean pays = channel == null;
			for (int j = 0; j < pcs.length(); j++) {
				pays |= pcs.getJSONObject(j).getString("name").equals(channel);
				c.append("<payChannel").append(attrs(pcs.getJSONObject(j), "")).append("/>");
			}
			if (pays) b.append('<').append(tag).append(attrs(o, "payChannels")).append('>').append(c).append("</").append(tag).append('>');
		}
		return b.toString();
	}

	private Account add(String mobile, String password) {
		Account a = new Account();
		a.id = 10001 + accounts.size();
		a.mobile = norm(mobile);
		a.password = password;
		a.roaming.put(a.mobile, "1");
		accounts.put(a.mobile, a);
		return a;
	}

	private String order(String kind, Account a, double amount) {
		String no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++seq);
		orders.put(no, kind + " " + a.mobile + " " + amount);
		return no;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String norm(String n) {
		n = n == null ? "" : n.trim();
		return n.startsWith("0086") ? n.substring(4) : n.startsWith("+86") ? n.substring(3) : n;
	}

	private static String ok(String attrs) {
		return "<result code=\"0\"" + attrs + "/>";
	}

	/** Read both ways: parsers take the code attribute, AccountRecharge and GetNationCode the text. */
	private static String err(int code) {
		return "<result code=\"" + code + "\">" + code + "</result>";
	}

	private static String attrs(JSONObject o, String skip) {
		StringBuilder b = new StringBuilder();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String name = k.next();
			if (!name.equals(skip)) b.append(at(name, o.opt(name)));
		}
		return b.toString();
	}

	private static String at(String name, Object value) {
		return " " + name + "=\"" + esc(String.valueOf(value)) + "\"";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String catalogue() throws IOException {
		try (InputStream in = MobileInterfaceServer.class.getResourceAsStream("/mobileinterface/catalogue.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return new String(Files.readAllBytes(Paths.get("stubs/server/mobileinterface/catalogue.json")), StandardCharsets.UTF_8);
	}
}
