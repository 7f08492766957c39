package im.wecall.phone;

import android.os.Bundle;

/**
 * 找回密码: the register screen under its own title.
 */
public class ForgetPasswordActivity extends UserRegistActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("找回密码");
	}
}
