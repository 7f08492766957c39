/*
 * Screen that shows the preferential text held in the static content field; when it is destroyed
 * with no tracked activities left, it opens the Launcher.
 */
package com.galriria.push;

import android.content.Intent;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;

import im.wecall.phone.BaseActivity;
import im.wecall.phone.Launcher;
import im.wecall.phone.R;
import im.wecall.phone.SaveCallApplication;

public class PushActivity extends BaseActivity {
	
	TextView tv_info;
	/**
	 * Shared across instances and written by the code that posts the notification; while it is
	 * null, the text view stays as the layout defines it.
	 */
	public static String content = null;
	
	@Override
	public void initView() {
		LogUtil.i("Activity被打开了");
		setContentView(R.layout.preferential_notice);
		
		tv_info = (TextView)findViewById(R.id.tv_info);
	}
	
	@Override
	public void initData() {
		if (content!=null) {
			tv_info.setText(content);
		}
	}

	@Override
	public void bindEvent() {
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.i("大小："+SaveCallApplication.activitys.size());
		
		super.onDestroy();
		// The count is read after super.onDestroy(); an empty list means the app would otherwise
		// have no screen left, so Launcher is opened.
		if (SaveCallApplication.activitys.size() == 0) {
			startActivity(new Intent(this, Launcher.class));
		}
	}
}
