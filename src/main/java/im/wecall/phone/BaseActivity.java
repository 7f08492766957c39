package im.wecall.phone;

import android.app.Activity;
import android.os.Bundle;

/** A screen after login: initView, initData and bindEvent run in that order from onCreate. */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SaveCallApplication.activitys.add(this);
		initView();
		initData();
		bindEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SaveCallApplication.activitys.remove(this);
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void bindEvent();
}
