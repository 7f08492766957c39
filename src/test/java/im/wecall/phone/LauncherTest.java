/*
 * Robolectric tests of the Launcher start screen and the routes it picks from network state,
 * server reachability and stored credentials. Before each test, reset points the app at the shared
 * test server, clears user data and marks the SIP stack unregistered. That last step lets
 * waitApplied detect a new registration. launch builds a Launcher and runs it through setup.
 * AppStart.next then gives the intent it started, and AppStart.follow the activity it started. The
 * tests share static GlobalVariable and ConfigService state, so they rely on reset running first.
 */
package im.wecall.phone;

import static im.wecall.phone.AppStart.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.csipsimple.utils.SipStack;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void reset() {
		TestServer.point();
		GlobalVariable.cleanUserData();
		// Cleared here because waitApplied polls for it to become true; a value left over from an
		// earlier test would end that wait at once.
		SipStack.registered = false;
	}

	static void waitApplied() throws Exception {
		// Moves the looper clock 50 ms per step until the SIP stack reports registration, which
		// shows the logged-in user was applied; Poll gives up after 100 tries.
		Poll.until(50, () -> SipStack.registered);
	}

	static Activity launch(Intent i) {
		// setup takes the activity through create, start and resume, so any start it makes on
		// launch has been requested by the time this returns.
		return Robolectric.buildActivity(Launcher.class, i).setup().get();
	}

	static Activity launch() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), Launcher.class));
	}

	// no network -> 3, ping refused -> 4, ping answered -> StartMode (code login button); InstallFlag 1 only on a first run
	@Test
	public void checkRoutes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the launcher takes its no-network route, ErrorCode 3; the saved
		// info is put back afterwards so later launches see a network.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(3, next(launch()).getIntExtra("ErrorCode", 0));
		shadowOf(cm).setActiveNetworkInfo(on);

		int port;
		// Opening and closing a socket on port 0 yields a free local port with nothing listening
		// on it, so a ping there is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		for (String k : new String[] { "iHttpServerUrl", "iHttpsServerUrl" })
			ConfigService.getConfigService().setString(k, "http://127.0.0.1:" + port);
		Activity e = AppStart.follow(launch());
		assertEquals(4, e.getIntent().getIntExtra("ErrorCode", 0));
		assertEquals(e.getString(R.string.serv_not_response), ((TextView) e.findViewById(R.id.tv_error_title)).getText().toString());

		// Pointing back at the live server lets the ping succeed; the pings recorded so far are
		// counted so this launch's ping can be found at index pings.
		TestServer.point();
		int pings = TestServer.server().pings().size();
		Activity m = AppStart.follow(launch());
		m.findViewById(R.id.btn_code_login).performClick();
		assertEquals(UserBinderActivity.class.getName(), next(m).getComponent().getClassName());
		assertEquals("0", TestServer.server().pings().get(pings).get("InstallFlag"));
		// Clearing this preferences file makes the next launch a first run, so its ping, at index
		// pings + 1, carries InstallFlag 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("systemLevelConfig", 0).edit().clear().commit();
		next(launch());
		assertEquals("1", TestServer.server().pings().get(pings + 1).get("InstallFlag"));
	}

	// a stored valid number logs in by itself; a refused one goes to UserLoginActivity
	@Test
	public void storedMobileLogsIn() throws Exception {
		GlobalVariable.Mobile = "13800000001";
		GlobalVariable.Password = "bad";
		assertTrue(AppStart.follow(Robolectric.setupActivity(AutoAuthorize.class)) instanceof UserLoginActivity);
		GlobalVariable.Password = "123456";
		Activity auto = AppStart.follow(launch());
		assertTrue(auto instanceof AutoAuthorize);
		assertTrue(AppStart.follow(auto) instanceof MainActivity);
		waitApplied();
		assertEquals(TestServer.server().account("13800000001").id, GlobalVariable.UserID);
	}

	// an authed user sees the logo fade, then MainActivity
	@Test
	public void authedFadesToMain() throws Exception {
		// A nonzero auth time plus a session key is the authed case: the launcher shows its logo
		// fade before starting MainActivity, which must take at least 1500 ms of uptime.
		GlobalVariable.lastTimeForAuth = 1;
		GlobalVariable.SessionKey = "k";
		long t0 = SystemClock.uptimeMillis();
		assertEquals(MainActivity.class.getName(), next(launch()).getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - t0 >= 1500);
	}

	// an access token gives the number and password, then AutoAuthorize
	@Test
	public void accessTokenLogsIn() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Launcher.class)
				.putExtra("accessToken", "token-13800000001").putExtra("uniqueId", "device-1");
		assertEquals(AutoAuthorize.class.getName(), next(launch(i)).getComponent().getClassName());
		assertEquals("13800000001", GlobalVariable.Mobile);
		assertEquals("123456", GlobalVariable.Password);
	}

	@Test
	public void layoutsInflate() {
		LayoutInflater inf = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// Inflating each layout without a parent checks that every listed resource builds under
		// Robolectric; an unknown view class or bad attribute would throw here.
		for (int id : new int[] { R.layout.activity_lanucher, R.layout.user_login, R.layout.activity_user_binder_phone,
				R.layout.pop_userbinder, R.layout.activity_invite, R.layout.micro_payment_activity,
				R.layout.popview_phone_payment, R.layout.recharge_list_item, R.layout.preferential_notice,
				R.layout.view_contact_detail_item, R.layout.gamehall_top_view, R.layout.gamehall_top_item,
				R.layout.dialog_general_cantact_invite, R.layout.dialog_menu, R.layout.dialog_menu_item,
				R.layout.dialog_record_voice, R.layout.view_recharge_amount })
			assertNotNull(inf.inflate(id, null));
	}
}
