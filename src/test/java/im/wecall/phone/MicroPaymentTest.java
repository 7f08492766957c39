/*
 * Robolectric tests of the recharge screens. MicroPaymentActivity lists recharge amounts for the
 * SIM type set before it opens. RechargeTypeActivity shows one amount with its pay channels and
 * returns the purchase outcome as its result. setUp points the app at the test server, clears the
 * session key and the cached recharge amounts, and makes Purchase report unpaid, so each case
 * loads the amounts fresh.
 */
package im.wecall.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.PayChannel;

import java.util.Arrays;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicroPaymentTest {
	@Before
	public void setUp() {
		TestServer.point();
		GlobalVariable.SessionKey = null;
		SaveCallApplication.moblieRechargeAmounts = null;
		Purchase.setPaid(false);
	}

	/**
	 * The SIM type is a static value read while the activity is created, so it has to be set
	 * before setupActivity.
	 */
	static LinearLayout open(int sim) {
		GlobalVariable.user_sim_type = sim;
		return (LinearLayout) Robolectric.setupActivity(MicroPaymentActivity.class).findViewById(R.id.ll_container);
	}

	static void loaded(LinearLayout c, String... titles) throws Exception {
		// Waits with the clock held until the container has exactly as many children as titles and
		// has a title view, then checks the children's titles in order.
		Poll.until(0, () -> c.getChildCount() == titles.length && c.findViewById(R.id.title) != null);
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) c.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
	}

	// China Mobile SIM: mmiap amounts at once, a tap buys and tells the unpaid outcome
	@Test
	public void chinaMobileBuys() throws Exception {
		LinearLayout c = open(16777217);
		loaded(c, "10元", "30元");
		// setUp left Purchase unpaid, so buying the second amount ends in the unpaid toast.
		c.getChildAt(1).performClick();
		Poll.toast("购买未完成 #" + Purchase.UNPAID);
	}

	// unknown SIM: picker, China Mobile or China Telecom picked; failed load
	@Test
	public void pickerAndFailure() throws Exception {
		LinearLayout c = open(0);
		assertEquals(1, c.getChildCount());
		c.findViewById(R.id.rl_cmcc).performClick();
		loaded(c, "10元", "30元");
		// Reopening gives a new picker, because the first container now holds the amount list
		// instead.
		c = open(0);
		c.findViewById(R.id.rl_cnnet).performClick();
		loaded(c, "10元", "20元");
		c.getChildAt(0).performClick();
		Poll.toast("没有找到相应的充值方案");
		// Nothing listens on port 1 of the local host, so the amount request fails and the
		// activity shows its failure toast.
		GlobalVariable.iHttpServerUrl = GlobalVariable.iHttpsServerUrl = "http://127.0.0.1:1";
		open(16777217);
		Poll.toast("充值信息获取失败，请稍后再试。#0");
	}

	static Activity pay() throws Exception {
		PayChannel p = new PayChannel();
		p.name = "mmiap";
		p.payCode = "30000001";
		// The activity reads its channels from this static list, so the list is set before the
		// activity is built.
		RechargeTypeActivity.payChannels = Arrays.asList(p);
		Activity a = Robolectric.buildActivity(RechargeTypeActivity.class,
				new Intent().putExtra("amount", 10).putExtra("recharge_desc", "充10元得10元话费")).setup().get();
		assertEquals("充值金额：10元", ((TextView) a.findViewById(R.id.tv_amount)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.lv_pay_channels);
		assertEquals("mmiap", lv.getAdapter().getItem(0));
		lv.performItemClick(null, 0, 0);
		// Waits until the item click has run the purchase and finished the activity, so the result
		// code is in place when the caller reads it.
		Poll.until(0, a::isFinishing);
		return a;
	}

	// RechargeTypeActivity: amount and channels shown; the purchase outcome is the result; not mmiap: refused
	@Test
	public void rechargeType() throws Exception {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay()).getResultCode());
		Poll.toast("购买未完成 #" + Purchase.UNPAID);
		// The finally block turns Purchase back to unpaid even if an assertion fails, so the rest
		// of this test runs unpaid.
		Purchase.setPaid(true);
		try {
			Activity a = pay();
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals(Purchase.PAID, shadowOf(a).getResultIntent().getIntExtra("result", 0));
		} finally {
			Purchase.setPaid(false);
		}
		PayChannel t = new PayChannel();
		t.name = "telecomiap";
		// A channel other than mmiap makes the click refuse with the no-plan toast.
		RechargeTypeActivity.payChannels = Arrays.asList(t);
		((ListView) Robolectric.setupActivity(RechargeTypeActivity.class).findViewById(R.id.lv_pay_channels)).performItemClick(null, 0, 0);
		Poll.toast("没有找到相应的充值方案");
	}
}
