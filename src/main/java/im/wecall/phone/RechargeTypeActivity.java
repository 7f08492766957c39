/*
 * Lists payChannels by name beside the amount from the intent; only a channel named mmiap starts a
 * purchase, and its outcome becomes this screen's result before it closes.
 */
package im.wecall.phone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.common.utils.ToastUtil;
import com.galriria.rmi.MobileMarketTask;
import com.galriria.rmi.bean.PayChannel;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

/**
 * Shows the amount and its pay channels (set in payChannels before start); a tap on "mmiap" buys
 * through the channel's payCode and returns the outcome as the result (extra "result").
 */
public class RechargeTypeActivity extends BaseActivity {

	/**
	 * Static and filled by the caller before start; initData and the click handler both read it,
	 * so it must hold the shown list for the whole visit.
	 */
	public static List<PayChannel> payChannels;
	private int amount;
	private ListView lv_pay_channels;

	@Override
	public void initView() {
		setContentView(R.layout.activity_recharge_type);
		lv_pay_channels = (ListView) findViewById(R.id.lv_pay_channels);
	}

	@Override
	public void initData() {
		amount = getIntent().getIntExtra("amount", 0);
		((TextView) findViewById(R.id.tv_amount)).setText("充值金额：" + amount + "元");
		((TextView) findViewById(R.id.tv_recharge_desc)).setText(getIntent().getStringExtra("recharge_desc"));
		// Names are added in payChannels order, so a tapped list position is also an index into
		// payChannels.
		List<String> names = new ArrayList<String>();
		for (PayChannel channel : payChannels) {
			names.add(channel.name);
		}
		lv_pay_channels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void bindEvent() {
		lv_pay_channels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any other channel name only shows a toast; the screen stays open and no result
				// is set.
				if (!"mmiap".equals(payChannels.get(position).name)) {
					ToastUtil.showBottom(RechargeTypeActivity.this, "没有找到相应的充值方案");
					return;
				}
				new MobileMarketTask("", 1, RechargeTypeActivity.this, 0, amount, payChannels.get(position).payCode) {
					@Override
					protected void onPostExecute(Integer code) {
						super.onPostExecute(code);
						// The result is read after super.onPostExecute has run; only Purchase.PAID
						// maps to RESULT_OK, every other outcome is RESULT_CANCELED, and the raw
						// value goes in the extra so the caller can tell them apart.
						RechargeTypeActivity.this.setResult(result == Purchase.PAID ? RESULT_OK : RESULT_CANCELED,
								new Intent().putExtra("result", result));
						RechargeTypeActivity.this.finish();
					}
				}.execute();
			}
		});
	}
}
