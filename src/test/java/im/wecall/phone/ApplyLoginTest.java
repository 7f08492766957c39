/*
 * Applies a login response from the local test server through UserAuthorize and checks its
 * effects: globals, SIP and chat accounts, saved config, the offer notification and its screen,
 * the heartbeat service and the resubmission of kept reports. Tests share static state in
 * GlobalVariable, SipStack and SaveCallApplication, so each one starts by clearing it, and apply
 * polls until SIP registration has finished.
 */
package im.wecall.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.csipsimple.utils.Compatibility;
import com.csipsimple.utils.SipStack;
import com.galriria.helper.*;
import com.galriria.push.PushActivity;
import com.galriria.rmi.bean.AuthenticationResp;
import com.galriria.service.Heartbeat;
import com.galriria.service.SaveCallService;

import java.util.Arrays;

import mobileinterface.MobileInterfaceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ApplyLoginTest {
	static final String M = "13800000002";
	Application app;

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts from the local server, no user and no offer or recommendation text, so
		// the first notice and the recommendation come from this test's own login.
		TestServer.point();
		GlobalVariable.cleanUserData();
		GlobalVariable.iPreferentialMd5 = GlobalVariable.iUserRecommend = null;
		SaveCallApplication.activitys.clear();
	}

	AuthenticationResp login() {
		return TestServer.login(M, "654321");
	}

	void apply(AuthenticationResp r) throws Exception {
		// Cleared before applying, so the poll waits for this login's registration and not one
		// left from an earlier call.
		SipStack.registered = false;
		new UserAuthorize().onAuthorizeSucced(r, app);
		Poll.until(0, () -> SipStack.registered);
	}

	@Test // globals, SIP, chat, saved config, heartbeat
	public void loginApplied() throws Exception {
		apply(login());
		MobileInterfaceServer.Account a = TestServer.server().account(M);
		String id = String.valueOf(a.id);
		assertEquals(a.id, GlobalVariable.UserID);
		assertEquals(a.key, GlobalVariable.SessionKey);
		assertEquals(M, GlobalVariable.Mobile);
		assertEquals(M, GlobalVariable.RoamMobile);
		assertTrue(GlobalVariable.iRoamVerify && GlobalVariable.isAuthed());
		assertEquals("4000000000", GlobalVariable.iForeignServicePhone);
		assertTrue(GlobalVariable.iUserRecommend.startsWith("我在用微话"));
		assertEquals(Arrays.asList("PCMU", "G729"), Compatibility.enabledCodecs);
		// The codec list of the login being applied is null once the apply has finished.
		assertNull(SaveCallApplication.sipCodecList);
		assertEquals(id, SipStack.account);
		assertEquals("localhost", SipStack.server);
		ChatDataCenter chat = ChatDataCenter.getChatDataCenter();
		assertEquals(id, chat.getIMAccount());
		assertEquals(a.key, ConfigService.getConfigService().getString("SessionKey", null));
		assertEquals(Heartbeat.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test // a new offer notifies once; its screen shows the text, the last one closing opens Launcher
	public void offerNotice() throws Exception {
		AuthenticationResp r = login();
		apply(r);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		ShadowNotificationManager s = shadowOf(nm);
		// One notice for a new offer; applying the same response again after cancelAll posts none,
		// and changing iPreferentialInfo makes the offer new again.
		assertEquals(1, s.size());
		nm.cancelAll();
		apply(r);
		assertEquals(0, s.size());
		r.iConfig.iPreferentialInfo = "新优惠";
		apply(r);
		Notification n = s.getAllNotifications().get(0);
		assertEquals("新优惠", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Two open copies from one intent: destroying a while b is still open must start nothing.
		ActivityController<PushActivity> a = Robolectric.buildActivity(PushActivity.class, open).setup();
		ActivityController<PushActivity> b = Robolectric.buildActivity(PushActivity.class, open).setup();
		assertEquals("新优惠", ((TextView) b.get().findViewById(R.id.tv_info)).getText().toString());
		a.destroy();
		assertNull(shadowOf(a.get()).getNextStartedActivity());
		b.destroy();
		assertEquals(Launcher.class.getName(), shadowOf(b.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // beats, again after the reply's 'next', none after stop
	public void heartbeat() throws Exception {
		TestServer.use(login());
		// A one-second interval keeps the test short; waiting for two beats past n shows a beat
		// was sent again after a reply.
		TestServer.server().heartbeatSeconds = 1;
		GlobalVariable.StartHeatbeat();
		ServiceController<Heartbeat> c = Robolectric.buildService(Heartbeat.class, shadowOf(app).getNextStartedService());
		int n = TestServer.server().beats();
		try {
			c.create().startCommand(0, 1);
			Poll.until(0, () -> TestServer.server().beats() >= n + 2);
			// Changing the session key makes the service stop itself, which is the condition the
			// next poll waits for.
			GlobalVariable.SessionKey = "ended";
			Poll.until(0, () -> shadowOf(c.get()).isStoppedBySelf());
		} finally {
			c.destroy();
			// Restored in finally, so later tests get the 60-second interval even if a poll fails.
			TestServer.server().heartbeatSeconds = 60;
		}
		int m = TestServer.server().beats();
		// 1.5 s is longer than one interval, so an unchanged count shows no beat followed the
		// stop.
		Thread.sleep(1500);
		assertEquals(m, TestServer.server().beats());
	}

	@Test // Launcher resubmits kept reports; done ones leave, failed ones count up
	public void resubmitReports() throws Exception {
		TestServer.use(login());
		GlobalVariable.lastTimeForAuth = 1;
		SharedPreferences sp = app.getSharedPreferences("ToMarketSp", 0);
		// Three kept reports with counts 1, 3 and 4; the two named ones are sent and removed,
		// while the entry under the empty key fails, leaving one entry whose count rises from 4 to
		// 5.
		sp.edit().putInt("com.m.a", 1).putInt("com.m.b", 3).putInt("", 4).commit();
		Robolectric.setupActivity(Launcher.class);
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(SaveCallService.class.getName(), i.getComponent().getClassName());
		Robolectric.buildService(SaveCallService.class, i).create().startCommand(0, 1);
		Poll.until(0, () -> sp.getAll().size() == 1 && sp.getInt("", 0) == 5);
		assertTrue(TestServer.server().reports().containsAll(Arrays.asList("Evaluation:com.m.a", "Evaluation:com.m.b")));
	}
}
