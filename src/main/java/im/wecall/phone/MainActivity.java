/*
 * Shows a fixed list of titles and opens the activity at the same position in a parallel array of
 * classes, with the view, data and event steps split across the initView, initData and bindEvent
 * overrides of BaseActivity.
 */
package im.wecall.phone;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 登录后的主界面: a list of the logged-in screens; a tap opens one.
 */
public class MainActivity extends BaseActivity {

	/**
	 * TITLES and SCREENS are read with the same position, so they must keep the same length and
	 * order: position 1 shows 充值 and opens MicroPaymentActivity.
	 */
	private static final String[] TITLES = { "邀请好友", "充值" };
	private static final Class<?>[] SCREENS = { InviteActivity.class, MicroPaymentActivity.class };

	private ListView listView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.lv_main);
	}

	@Override
	public void initData() {
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TITLES));
	}

	@Override
	public void bindEvent() {
		listView.setOnScrollListener(new ListViewOnScrollListener(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, SCREENS[position]));
			}
		});
	}

	// 收起软键盘
	public void hideKeypad() {
		// With no focused view the decor view's token is used, so the call still has a window to
		// close the keypad on.
		View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
