/*
 * Exercises InviteActivity against the local server: the share link it fetches and caches in the
 * SystemConfig prefs with a deadline in GlobalVariable.iNextUpdateShareTime, the three share
 * buttons that open it, and the SMS and chat-app invites.
 */
package im.wecall.phone;

import static im.wecall.phone.TestServer.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.galriria.helper.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	static final String URL = "http://share.example.com/invite";

	@Before
	public void setUp() {
		TestServer.point();
		// A deadline of 0 is already past, so the first open fetches.
		GlobalVariable.SessionKey = null;
		GlobalVariable.iNextUpdateShareTime = 0;
	}

	Activity open() {
		return Robolectric.setupActivity(InviteActivity.class);
	}

	/**
	 * Clicks a share button and returns the data of the ACTION_VIEW intent it must have started.
	 */
	static Uri link(Activity a, int button) {
		a.findViewById(button).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData();
	}

	// share info fetched, kept till its deadline, refetched after; each button opens its share page
	@Test
	public void shareLinks() throws Exception {
		Activity a = open();
		SharedPreferences sp = a.getSharedPreferences("SystemConfig", 0);
		Poll.until(0, () -> URL.equals(sp.getString("url", null)));
		assertTrue(GlobalVariable.iNextUpdateShareTime > System.currentTimeMillis());
		assertEquals("sns.qzone.qq.com", link(a, R.id.btn_invite_qqzone).getHost());
		assertEquals("service.weibo.com", link(a, R.id.btn_invite_blog_sina).getHost());
		Uri u = link(a, R.id.btn_invite_blog_tencent);
		assertEquals("share.v.t.qq.com", u.getHost());
		assertEquals(URL, u.getQueryParameter("url"));
		// With a stale url stored before the deadline, the reopened screen gets half a second and
		// a main-looper idle to fetch; the url staying old proves it reused the cache.
		sp.edit().putString("url", "http://old").commit();
		a = open();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://old", link(a, R.id.btn_invite_blog_sina).getQueryParameter("url"));
		assertEquals("http://old", sp.getString("url", null));
		// Moving the deadline 1 ms into the past makes the next open fetch again.
		GlobalVariable.iNextUpdateShareTime = System.currentTimeMillis() - 1;
		open();
		Poll.until(0, () -> URL.equals(sp.getString("url", null)));
	}

	// no share info toast, SMS invite to the numbers entered, WeChat absent and present
	@Test
	public void invites() throws Exception {
		// Both server URLs point at port 1 of the loopback, where the fetch is expected to fail,
		// so the click shows the failure toast.
		GlobalVariable.iHttpServerUrl = GlobalVariable.iHttpsServerUrl = "http://127.0.0.1:1";
		Activity a = open();
		a.findViewById(R.id.btn_invite_qqzone).performClick();
		Poll.toast("获取相关信息失败，请稍后再试");
		TestServer.point();
		TestServer.use(TestServer.login("13800000002", "654321"));
		GlobalVariable.iUserRecommend = "来用微话吧";
		a.findViewById(R.id.btn_invite_sms).performClick();
		Activity add = AppStart.follow(a);
		add.findViewById(R.id.btn_send).performClick();
		Poll.toast("请输入号码");
		// Two fresh numbers joined by a comma and a space; each must get its own message whose
		// third field is the recommendation text.
		String n1 = Poll.fresh(), n2 = Poll.fresh();
		((EditText) add.findViewById(R.id.et_numbers)).setText(n1 + ", " + n2);
		add.findViewById(R.id.btn_send).performClick();
		Poll.toast("邀请已发送");
		assertEquals("来用微话吧", server().messages(n1).get(0)[2]);
		assertEquals("来用微话吧", server().messages(n2).get(0)[2]);
		// Without the package the click only shows a toast; after addPackage it sends ACTION_SEND
		// with the recommendation text straight to that package.
		a.findViewById(R.id.btn_invite_wx).performClick();
		assertEquals("未安装微信应用", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getPackageManager()).addPackage("com.tencent.mm");
		a.findViewById(R.id.btn_invite_wx).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.tencent.mm", i.getPackage());
		assertEquals("来用微话吧", i.getStringExtra(Intent.EXTRA_TEXT));
	}
}
