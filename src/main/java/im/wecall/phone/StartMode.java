/*
 * Offers the two ways to log in: doClick opens the password or the verification-code login screen
 * by the clicked view's id, and ignores any other view.
 */
package im.wecall.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 开始模式: 密码登录(UserLoginActivity) 或 验证码登录(UserBinderActivity).
 */
public class StartMode extends UnloginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_mode);
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.btn_password_login:
			startActivity(new Intent(this, UserLoginActivity.class));
			break;
		case R.id.btn_code_login:
			startActivity(new Intent(this, UserBinderActivity.class));
			break;
		default:
			break;
		}
	}
}
