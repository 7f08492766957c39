/*
 * Robolectric tests of UserBinderActivity, which binds a phone number by a verification code and
 * logs in with it. setUp points the app at the test server, clears user data and opens a new
 * activity. ask taps the get-code button, picks voice or SMS in the popup, and waits until the
 * button is disabled for its countdown. bindAndLogin follows the code from the server into an SMS
 * the activity reads, and on to MainActivity.
 */
package im.wecall.phone;

import static im.wecall.phone.TestServer.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.csipsimple.utils.SipStack;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.RequestVerifyNumber;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class UserBinderTest {
	UserBinderActivity a;

	@Before
	public void setUp() {
		TestServer.point();
		GlobalVariable.cleanUserData();
		a = Robolectric.setupActivity(UserBinderActivity.class);
	}

	TextView v(int id) {
		return (TextView) a.findViewById(id);
	}

	void ask(int channel) throws Exception {
		v(R.id.btn_get_verification).performClick();
		// The channel choice is in a popup window, so its button is found through the latest popup
		// rather than the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(channel).performClick();
		// The button becoming disabled shows that the request went through and the countdown
		// started.
		Poll.until(0, () -> !v(R.id.btn_get_verification).isEnabled());
	}

	// READ_SMS asked; voice then SMS code, 60 s countdown, code read from the SMS, fast login -> MainActivity, also after a restart
	@Test
	public void bindAndLogin() throws Exception {
		assertEquals("android.permission.READ_SMS", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Takes the started activity left by the permission request, so later
		// getNextStartedActivity calls see only the app's own starts.
		shadowOf(a).getNextStartedActivity(); // the permission request
		String n = Poll.fresh();
		v(R.id.et_phone_number).setText(n);
		ask(R.id.vioce_verification);
		assertEquals("1", server().lastChannel(n));
		Button b = (Button) v(R.id.btn_get_verification);
		assertEquals("重新获取(60)", b.getText().toString());
		// After 55 of the 60 seconds the button is still counting and disabled, and the register
		// button stays hidden. Nine more seconds pass the end, re-enabling the button with its
		// plain label and showing register.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertTrue(b.getText().toString().startsWith("重新获取("));
		assertFalse(b.isEnabled());
		assertEquals(View.GONE, v(R.id.btn_qiute).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals("重新获取", b.getText().toString());
		assertTrue(b.isEnabled());
		assertEquals(View.VISIBLE, v(R.id.btn_qiute).getVisibility());
		ask(R.id.sms_verification);
		assertEquals("2", server().lastChannel(n));
		String code = server().lastCode(n);
		// A RoboCursor with one body column holds an SMS containing the code; the change
		// notification below makes the activity query the inbox and fill in the code field.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList("body"));
		c.setResults(new Object[][] { { "【微话】验证码" + code + "，5分钟内有效" } });
		shadowOf(a.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), c);
		// Reset so the later poll waits for the registration made by this login.
		SipStack.registered = false;
		a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/9"), null);
		Poll.until(0, () -> code.equals(v(R.id.et_verification_code).getText().toString()));
		v(R.id.btn_binder_login).performClick();
		assertTrue(AppStart.follow(a) instanceof MainActivity);
		Poll.until(0, () -> SipStack.registered);
		assertEquals(String.valueOf(server().account(n).id), SipStack.account);
		// Clearing user data and reloading config gives the state after a restart; a launch must
		// still reach MainActivity from the stored settings, in two follow steps.
		GlobalVariable.cleanUserData();
		GlobalVariable.LoadConfig();
		assertTrue(AppStart.follow(AppStart.follow(LauncherTest.launch())) instanceof MainActivity);
	}

	// empty fields, codes 20 and 19, register button with the number
	@Test
	public void refusals() throws Exception {
		v(R.id.btn_binder_login).performClick();
		Poll.toast("请输入手机号码");
		String n = Poll.fresh();
		v(R.id.et_phone_number).setText(n);
		v(R.id.btn_binder_login).performClick();
		Poll.toast("请输入验证码");
		v(R.id.et_verification_code).setText("000000");
		v(R.id.btn_binder_login).performClick();
		Poll.toast("验证码不匹配");
		// A real code is requested so the typed code matches; its life is then made negative so
		// the login hits the expired-code case.
		new RequestVerifyNumber(a).doSubmit(n, 1);
		v(R.id.et_verification_code).setText(server().lastCode(n));
		long life = server().codeLifeMillis;
		server().codeLifeMillis = -1;
		try {
			v(R.id.btn_binder_login).performClick();
			Poll.toast("验证码超时");
		} finally {
			// Restored in finally so later tests get codes that do not expire at once.
			server().codeLifeMillis = life;
		}
		v(R.id.btn_qiute).performClick();
		// The register button passes the typed number on as the mobile extra.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserRegistActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(n, i.getStringExtra("mobile"));
	}
}
