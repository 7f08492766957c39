/*
 * Robolectric tests that call request classes from com.galriria.rmi against the shared test
 * server, checking both the parsed reply and the account state the server keeps. up points the app
 * at the server, clears the current user and sets a new UA for each test. TestServer helpers log
 * numbers in and set GlobalVariable.UserID and SessionKey, so the requests built after account or
 * codeLogin act for that user. inXml feeds hand-written XML straight into a request's SAX handler,
 * which tests parsing without the network.
 */
package im.wecall.phone;

import static im.wecall.phone.Poll.fresh;
import static im.wecall.phone.TestServer.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.*;
import com.galriria.rmi.bean.*;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import mobileinterface.MobileInterfaceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	/**
	 * Application context given to most of the request objects built below.
	 */
	Context c = RuntimeEnvironment.getApplication();
	MobileInterfaceServer s;

	@Before
	public void up() {
		point();
		s = server();
		GlobalVariable.UserID = 0;
		GlobalVariable.SessionKey = null;
		// nanoTime makes the user agent string differ from one test to the next.
		GlobalVariable.UA = "ua" + System.nanoTime();
	}

	void inXml(DefaultHandler h, String xml) throws Exception {
		// Parses the string with a new SAX parser, using the request object as the handler, so its
		// result is filled as if the reply had come from the server; parse errors propagate as
		// exceptions.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), h);
	}

	// UserLogin: good password fills every part, wrong password 7, unknown number 4
	@Test
	public void userLogin() {
		AuthenticationResp r = login("13800000002", "654321");
		MobileInterfaceServer.Account a = s.account("13800000002");
		assertEquals(0, r.iResult);
		assertEquals(a.id, r.iUserID);
		assertEquals(a.key, r.iSessionKey);
		assertEquals("13800000002", r.iMobile);
		assertEquals("1", r.iConfig.iMobile.get("13800000002"));
		assertEquals("4000000000", r.iConfig.iServicePhone);
		assertEquals(List.of("PCMU", "G729"), r.iPhone.sipCodecList);
		assertEquals(String.valueOf(a.id), r.iChat.iIMAccount);
		assertEquals(a.key, r.iChat.iIMPassword);
		// The same number with a wrong password is refused with result 7; a fresh number, which
		// has no account, gets 4.
		assertEquals(7, login("13800000002", "bad").iResult);
		assertEquals(4, login(fresh(), "x").iResult);
	}

	// UserFastLogin: mismatch 20, right code makes the account and binds the uid, expired 19
	@Test
	public void fastLogin() {
		String m = fresh();
		// Channel 2 asks the server for a code for m; the server keeps it, and lastCode returns
		// it.
		new RequestVerifyNumber(c).doSubmit(m, 2);
		assertEquals(20, codeLogin(m, "x").iResult);
		AuthenticationResp r = codeLogin(m, s.lastCode(m));
		assertEquals(0, r.iResult);
		assertEquals(s.account(m).id, r.iUserID);
		assertEquals("uid" + m, s.account(m).uid);
		new RequestVerifyNumber(c).doSubmit(m, 2);
		// A negative code life makes any code already expired, so the login gets 19; the finally
		// restores the 300000 ms life for later tests.
		s.codeLifeMillis = -1;
		try {
			assertEquals(19, codeLogin(m, s.lastCode(m)).iResult);
		} finally {
			s.codeLifeMillis = 300000;
		}
	}

	// SetUserPassword: new session key saved as SessionKey/Password, which then logs in
	@Test
	public void setPassword() {
		// account logs a fresh number in by code and makes it the current user, so SetUserPassword
		// acts on that account.
		String m = account(fresh());
		SetUserPassword p = new SetUserPassword(c);
		assertTrue(p.doSubmit("pw2"));
		String key = s.account(m).key;
		assertEquals(key, p.getResult().iSessionKey);
		assertEquals(key, ConfigService.getConfigService().getString("Password", null));
		assertEquals("pw2", s.account(m).password);
		// The new session key, stored as Password, works as the password for a normal login.
		assertEquals(key, login(m, GlobalVariable.Password).iSessionKey);
	}

	// SetCallDisplay, SetSMSSignature, SetRoamingNumber, Sign change the account on the server
	@Test
	public void settings() {
		String m = account(fresh());
		GlobalVariable.iShowCaller = true;
		SetCallDisplay d = new SetCallDisplay(Robolectric.buildActivity(Activity.class).get());
		assertTrue(d.doSubmit(false));
		assertFalse(s.account(m).showCaller);
		assertFalse(ConfigService.getConfigService().getBoolean("iShowCaller", true));
		assertEquals(0, new SetSMSSignature().doSubmit("sig"));
		assertEquals("sig", s.account(m).signature);
		SetRoamingNumber r = new SetRoamingNumber(c);
		// Action 1 adds the roaming number, marked "0" in the reply's number map; action 2 removes
		// it, and removing it a second time fails with code 1.
		assertTrue(r.doSubmit(1, "02112345678"));
		assertEquals("0", r.getResult().iMobile.get("02112345678"));
		assertEquals(m, r.getResult().iDefaultNumber);
		r.doSubmit(2, "02112345678");
		assertFalse(r.getResult().iMobile.containsKey("02112345678"));
		r.doSubmit(2, "02112345678");
		assertEquals(1, r.getResult().iCode);
		Sign g = new Sign(c);
		// The first sign-in counts day 1 beginning today; a second sign-in on the same day returns
		// code 1.
		assertTrue(g.doSubmit());
		assertEquals(1, g.resp.iDay);
		assertEquals(LocalDate.now().toString(), g.resp.iBeginTime);
		g.doSubmit();
		assertEquals(1, g.resp.iCode);
	}

	// SendMessage (skipped mobiles when counts match) then ReceiveMessage newest first, text whole
	@Test
	public void messages() {
		String to = account(fresh());
		// The recipient's id and key are saved because logging in the sender replaces the current
		// user; they are restored before ReceiveMessage reads the recipient's inbox.
		long id = GlobalVariable.UserID;
		String key = GlobalVariable.SessionKey;
		String from = account(fresh());
		SendMessage send = new SendMessage(c);
		// The recipient list has one real number and the invalid entry "ab": the sent count is 1
		// and the second entry's status is 1. The text has XML special characters, to check that
		// they survive the round trip.
		assertTrue(send.doSubmit(to + ",ab", "A&B <ok>", 2));
		SendMessageResp r = send.getResult();
		assertEquals(1, r.result.count);
		assertEquals(to, r.sendInfoList.get(0).recNumber);
		assertEquals(1, r.sendInfoList.get(1).status);
		send.doSubmit(to, "bye", 1);
		// Sending to a single valid number gives no per-recipient list.
		assertNull(send.getResult().sendInfoList);
		GlobalVariable.UserID = id;
		GlobalVariable.SessionKey = key;
		ReceiveMessage rec = new ReceiveMessage(c);
		assertTrue(rec.doSubmit());
		List<ReceiveMessageResp.Message> in = rec.getResult().iMessages;
		// Messages come newest first, so "bye" is ahead of the earlier message.
		assertEquals("bye", in.get(0).iMessage);
		assertEquals("A&B <ok>", in.get(1).iMessage);
		assertEquals(from, in.get(1).iNumber);
	}

	// AccountRecharge, AlipayOrderRSATrade, UnionpayStandardOrderSubmit, MobileTelecomSubmit
	@Test
	public void payments() throws Exception {
		String m = account(fresh());
		AccountRecharge ar = new AccountRecharge(c);
		// Card 880000002 with a wrong PIN gives 1; with PIN 222222 it credits 100 to the balance,
		// and using it again gives 2.
		ar.doSubmit(100, (byte) 1, "880000002", "bad");
		assertEquals(1, ar.getResult().iResult);
		ar.doSubmit(100, (byte) 1, "880000002", "222222");
		assertEquals(0, ar.getResult().iResult);
		assertEquals(100, s.account(m).balance);
		ar.doSubmit(100, (byte) 1, "880000002", "222222");
		assertEquals(2, ar.getResult().iResult);
		AlipayOrderRSATrade ali = new AlipayOrderRSATrade(c);
		assertTrue(ali.doSubmit(10.0));
		// The regex pulls the out_trade_no digits out of the order string, so the server's order
		// map can be checked by that key.
		String no = ali.getResult().content.replaceAll("out_trade_no=\"(\\d+)\".*", "$1");
		assertEquals("alipay " + m + " 10.0", s.orders().get(no));
		// The expected sign is the hex form of the content string's hashCode.
		assertEquals(Integer.toHexString(ali.getResult().content.hashCode()), ali.getResult().sign);
		String sign = "ab+/".repeat(5000); // a long sign comes in pieces
		// The 20000-character sign may reach the SAX handler in several character calls; endsWith
		// checks that the handler joined them.
		inXml(ali, "<result code=\"0\"><sign>" + sign + "</sign></result>");
		assertTrue(ali.getResult().sign.endsWith(sign));
		UnionpayStandardOrderSubmit u = new UnionpayStandardOrderSubmit(c);
		assertTrue(u.doSubmit(50, 1, m, 1));
		assertEquals("unionpay " + m + " 50.0", s.orders().get(u.getResult().iTN));
		MobileTelecomSubmit t = new MobileTelecomSubmit(c);
		assertTrue(t.doSubmit("20", 1, "" + GlobalVariable.UserID, 1, "x"));
		assertEquals("telecom-app-1", t.getResp().appID);
		assertEquals("telecom " + m + " 20.0", s.orders().get(t.getResp().orderNo));
	}

	// catalogue calls: ActiveSession, GetWeiBoShare, GetRechargeAmount, GetPackageList, GetGlobalNoteInfos, GetNationCode
	@Test
	public void catalogue() {
		account(fresh());
		// Heartbeat count before the call; ActiveSession must add exactly one.
		int beats = s.beats();
		ActiveSession a = new ActiveSession(c);
		assertTrue(a.doSubmit("apps"));
		assertEquals(beats + 1, s.beats());
		assertEquals(60, a.getResult().iResult.iNext);
		assertTrue(a.getResult().iConfig.iEnableSignIn);
		GetWeiBoShare w = new GetWeiBoShare(c);
		assertTrue(w.doSubmit());
		assertEquals("http://share.example.com/invite?uid=" + GlobalVariable.UserID, w.getResp().iURL);
		// Amount lists are asked for per pay channel; the channel "none" returns code 1.
		GetRechargeAmount ra = new GetRechargeAmount(c, "telecomiap");
		assertTrue(ra.doSubmit());
		assertEquals(20, ra.resp.amounts.get(1).value);
		assertEquals("T10", ra.resp.amounts.get(0).payChannels.get(1).payCode);
		GetRechargeAmount none = new GetRechargeAmount(c, "none");
		none.doSubmit();
		assertEquals(1, none.resp.iCode);
		GetPackageList p = new GetPackageList(c);
		assertTrue(p.doSubmit());
		assertEquals("P30M", p.getResult().combos.get(0).payChannels.get(1).payCode);
		assertEquals(50, p.getResult().combos.get(1).iAmount);
		GetGlobalNoteInfos n = new GetGlobalNoteInfos(c);
		assertTrue(n.doSubmit("2"));
		assertEquals("本月充值享九折", n.getResult().iInfos.get(0).iMessages);
		assertEquals(1, n.getResult().iResult.iCount);
		// GetNationCode depends on Locale: en_US gives 001, and a locale the server does not know
		// gives code 1.
		GlobalVariable.Locale = "en_US";
		GetNationCode g = new GetNationCode(c);
		assertTrue(g.doSubmit());
		assertEquals("001", GlobalVariable.iNationCode);
		GlobalVariable.Locale = "xx_ZZ";
		g.doSubmit();
		assertEquals(1, g.getResp().iCode);
	}

	// GetMobileScheme + SMS + GetMobileResult, GetMoblieNumberByAccessToken
	@Test
	public void mobileNumber() {
		GetMobileScheme sc = new GetMobileScheme(c);
		// The scheme gives a number and content to send by SMS. GetMobileResult is false until the
		// server records that SMS as coming from m, and then it sets GlobalVariable.Mobile.
		assertTrue(sc.dosubmit());
		assertEquals("10690000", sc.getSchemeReq().number);
		assertFalse(new GetMobileResult(c).dosubmit());
		String m = fresh();
		s.smsArrived(sc.getSchemeReq().content, m);
		assertTrue(new GetMobileResult(c).dosubmit());
		assertEquals(m, GlobalVariable.Mobile);
		GetMoblieNumberByAccessToken t = new GetMoblieNumberByAccessToken(c);
		// The same token from another device id gives code 1.
		assertTrue(t.doSubmit("token-13800000001", "device-1"));
		assertEquals("13800000001", t.getMobileResp().mobileNumber);
		assertEquals(s.account("13800000001").password, t.getMobileResp().password);
		t.doSubmit("token-13800000001", "other");
		assertEquals(1, t.getMobileResp().code);
	}

	// download/install reports and ReportEvaluation: success clears the retry entry
	@Test
	public void reports() {
		account(fresh());
		String pkg = "app" + System.nanoTime();
		// nanoTime makes the package name new, so the static alreadySubmitPackage set cannot hold
		// it from an earlier test.
		SubmitDownloadcountAndSetupReport r = new SubmitDownloadcountAndSetupReport(pkg, c, 7);
		assertTrue(r.doSubmitDownload());
		assertTrue(r.doSubmitSetup());
		assertTrue(SubmitDownloadcountAndSetupReport.alreadySubmitPackage.contains(pkg));
		SharedPreferences sp = c.getSharedPreferences("ToMarketSp", 0);
		// A pending retry count is stored for the package; a successful ReportEvaluation must
		// remove it.
		sp.edit().putInt(pkg, 2).commit();
		assertTrue(new ReportEvaluation(c, pkg, 2).doSubmit());
		assertFalse(sp.contains(pkg));
		List<String> got = s.reports();
		// Only the last three reports are compared, because the server's report list collects
		// entries from every test.
		assertEquals(List.of("Down:" + pkg, "Install:" + pkg, "Evaluation:" + pkg), got.subList(got.size() - 3, got.size()));
	}

	// ReportEvaluation failure: count kept and raised, dropped at 5
	@Test
	public void evaluationRetry() {
		// Nothing listens on port 1, so every report attempt fails.
		GlobalVariable.iHttpServerUrl = GlobalVariable.iHttpsServerUrl = "http://127.0.0.1:1";
		SharedPreferences sp = c.getSharedPreferences("ToMarketSp", 0);
		// A failed report with count 4 stores 5; a failure at 5 removes the entry instead of
		// storing it.
		assertFalse(new ReportEvaluation(c, "m", 4).doSubmit());
		assertEquals(5, sp.getInt("m", 0));
		assertFalse(new ReportEvaluation(c, "m", 5).doSubmit());
		assertFalse(sp.contains("m"));
	}

	// GetPackageList: a payChannel before any package fails the parse
	@Test
	public void payChannelFirst() throws Exception {
		GetPackageList p = new GetPackageList(c);
		// The handler throws when a payChannel element comes before any package element.
		assertThrows(Exception.class, () -> inXml(p, "<packages><payChannel name=\"a\"/></packages>"));
	}
}
