/*
 * Robolectric tests of the password login screen and the screens reached from it. reset points the
 * app at the test server and clears user data, the nation code and SIP registration. open builds a
 * screen with a canback extra and a new random number as the mobile extra. login types a number
 * and password, taps login, and compares the latest toast with the expected one; null means no
 * toast. After a good login, the tests follow the app into MainActivity and wait for the user to
 * be applied, shown by SIP registration.
 */
package im.wecall.phone;

import static im.wecall.phone.AppStart.next;
import static im.wecall.phone.LauncherTest.waitApplied;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.csipsimple.utils.SipStack;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
	@Before
	public void reset() {
		TestServer.point();
		GlobalVariable.cleanUserData();
		GlobalVariable.iNationCode = null;
		SipStack.registered = false;
	}

	static <T extends Activity> T open(Class<T> c, boolean canback) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("canback", canback);
		// Each screen gets a new random number from Poll.fresh as its mobile extra, which
		// newPasswordByCode reads back from the number field.
		return Robolectric.buildActivity(c, i.putExtra("mobile", Poll.fresh())).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void login(Activity a, String number, String password, String toast) throws Exception {
		type(a, R.id.input_mobile_number, number);
		type(a, R.id.input_password, password);
		// Toasts from earlier steps are cleared, so the latest toast can only come from this tap.
		ShadowToast.reset();
		a.findViewById(R.id.login_immediately).performClick();
		// Waits only when a toast is expected; for a good login the assert checks at once that no
		// toast was shown.
		if (toast != null) Poll.until(50, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// the checks and the server's refusals each give their toast
	@Test
	public void refusedLogins() throws Exception {
		UserLoginActivity a = open(UserLoginActivity.class, false);
		login(a, "12ab", "1", str(R.string.auth_number_invalid));
		login(a, "13800000001", "", str(R.string.user_login_password_isnull));
		// The disabled-number message is shown with the typed number in front of it.
		login(a, "110", "1", "110" + str(R.string.auth_number_disable));
		// A well-formed number with a wrong password reaches the server and gets the
		// password-error toast.
		login(a, "13800000001", "bad", str(R.string.error_pwderr));
	}

	// a good login opens MainActivity (its list opens a screen) with the user applied; canback clears the old user first
	@Test
	public void goodLogin() throws Exception {
		// Opened first so later asserts can tell whether a login finishes screens that were
		// already open.
		Activity old = open(StartMode.class, true);
		// A marker setting shows whether a login clears the old user's config: it survives a login
		// without canback and is gone after a login with canback.
		ConfigService.getConfigService().setString("stale", "x");
		UserLoginActivity a = open(UserLoginActivity.class, false);
		login(a, "13800000001", "123456", null);
		assertEquals("13800000001", GlobalVariable.Mobile);
		Activity main = AppStart.follow(a);
		((ListView) main.findViewById(R.id.lv_main)).performItemClick(null, 1, 1);
		assertEquals(MicroPaymentActivity.class.getName(), next(main).getComponent().getClassName());
		waitApplied();
		assertEquals(TestServer.server().account("13800000001").id, GlobalVariable.UserID);
		assertFalse(old.isFinishing());
		assertEquals("x", ConfigService.getConfigService().getString("stale", null));

		SipStack.registered = false;
		// With canback true, this login clears the stored settings and finishes both the older
		// StartMode screen and this login screen.
		a = open(UserLoginActivity.class, true);
		login(a, "13800000002", "654321", null);
		AppStart.follow(a);
		waitApplied();
		assertTrue(old.isFinishing() && a.isFinishing());
		assertNull(ConfigService.getConfigService().getString("stale", null));
		assertEquals(TestServer.server().account("13800000002").id, GlobalVariable.UserID);
	}

	// a login connects the chat; the account logged in on another phone kicks it back to the login screen
	@Test
	public void chatKickedByOtherPhone() throws Exception {
		UserLoginActivity a = open(UserLoginActivity.class, false);
		login(a, "13800000002", "654321", null);
		AppStart.follow(a);
		// Waits for the app's chat connection to log in before a second client uses the same
		// account.
		Poll.until(50, () -> ASmackHelper.loginSuccess);
		AuthenticationResp.Chat c = TestServer.login("13800000002", "654321").iChat;
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(c.iIMServer, c.iIMPort, c.iIMDomain));
		other.connect();
		try {
			// The wrong password must fail, and the catch then disconnects, so the real login
			// starts on a new connection.
			other.login(c.iIMAccount, "bad");
			fail();
		} catch (XMPPException e) {
			other.disconnect();
		}
		other.connect();
		// This second connection logging in to the same account is what makes the app drop its
		// chat and start the login screen.
		other.login(c.iIMAccount, c.iIMPassword);
		Intent[] i = new Intent[1];
		// The poll stores the started intent in an array slot, because the lambda can only capture
		// effectively final locals.
		Poll.until(50, () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		other.disconnect();
		assertEquals(UserLoginActivity.class.getName(), i[0].getComponent().getClassName());
		assertTrue(i[0].getBooleanExtra("canback", false));
		// Being kicked also disconnects chat and clears the session key; the user then logs in
		// again from the intent the app started.
		Poll.until(50, () -> !ASmackHelper.connected && !ASmackHelper.loginSuccess);
		assertNull(GlobalVariable.SessionKey);
		a = Robolectric.buildActivity(UserLoginActivity.class, i[0]).setup().get();
		login(a, "13800000002", "654321", null);
		Poll.until(50, () -> ASmackHelper.loginSuccess);
	}

	// country code pick, forget-password and register buttons, the back key
	@Test
	public void loginScreenButtons() throws Exception {
		UserLoginActivity a = open(UserLoginActivity.class, false);
		TextView code = (TextView) a.findViewById(R.id.input_country_code);
		assertEquals("0086", code.getText().toString());
		code.performClick();
		// Tapping the country code starts CountryCodeActivity for a result; the activity is built
		// here from that intent so item 1 can be picked.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity cc = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
		ListView list = (ListView) cc.findViewById(R.id.lv_country_code);
		list.performItemClick(null, 1, 1);
		// The pick sets GlobalVariable.iNationCode itself, and receiveResult then makes the login
		// screen show the new code.
		assertEquals("00852", GlobalVariable.iNationCode);
		assertEquals(Activity.RESULT_OK, shadowOf(cc).getResultCode());
		assertTrue(cc.isFinishing());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("00852", code.getText().toString());

		a.findViewById(R.id.forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.Auth_regist_Button).performClick();
		assertEquals(UserRegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Without canback the back key leaves the login screen open; with canback it finishes.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a = open(UserLoginActivity.class, true);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// a number proven by a code gets a new password and logs in
	@Test
	public void newPasswordByCode() throws Exception {
		// ForgetPasswordActivity is handled through the UserRegistActivity type; its number field
		// holds the fresh number that open passed in.
		UserRegistActivity r = open(ForgetPasswordActivity.class, false);
		String n = ((TextView) r.findViewById(R.id.et_regist_mobile)).getText().toString();
		r.findViewById(R.id.btn_regist_get_code).performClick();
		// Waits until the server has issued a code for that number.
		Poll.until(50, () -> TestServer.server().lastCode(n) != null);
		type(r, R.id.et_regist_code, TestServer.server().lastCode(n));
		type(r, R.id.et_regist_password, "pw1234");
		r.findViewById(R.id.btn_regist_submit).performClick();
		assertTrue(AppStart.follow(r) instanceof MainActivity);
		waitApplied();
		assertEquals("pw1234", TestServer.server().account(n).password);
		assertEquals(TestServer.server().account(n).key, GlobalVariable.SessionKey);
		// After the password reset, the new session key is stored as both SessionKey and Password.
		assertEquals(GlobalVariable.SessionKey, GlobalVariable.Password);
	}
}
