/*
 * Two background tasks drive the screen: GetCodeTask asks the server to send a code to the typed
 * number, and SubmitTask logs in with that code, writes the session into GlobalVariable, sets the
 * password, then hands the response to UserAuthorize and moves to MainActivity. Input checks run
 * on the main thread in doClick before either task starts, and every failure ends in a bottom
 * toast while the screen stays open.
 */
package im.wecall.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.RequestVerifyNumber;
import com.galriria.rmi.SetUserPassword;
import com.galriria.rmi.UserFastLogin;
import com.galriria.rmi.bean.AuthenticationResp;

/**
 * 注册: sets the password of a number proven by an SMS code (RequestVerifyNumber, UserFastLogin,
 * SetUserPassword), then logs in. ForgetPasswordActivity is the same screen.
 */
public class UserRegistActivity extends UnloginActivity {

	private EditText et_mobile;
	private EditText et_code;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back does nothing unless the starter passes canback as true.
		setCanBackable(getIntent().getBooleanExtra("canback", false));
		setContentView(R.layout.activity_user_regist);
		setTitle("注册");
		et_mobile = (EditText) findViewById(R.id.et_regist_mobile);
		et_code = (EditText) findViewById(R.id.et_regist_code);
		et_password = (EditText) findViewById(R.id.et_regist_password);
		et_mobile.setText(getIntent().getStringExtra("mobile"));
	}

	public void doClick(View view) {
		String number = et_mobile.getText().toString();
		String code = et_code.getText().toString();
		String password = et_password.getText().toString();
		// The number is checked before the button id, so both buttons need it; only the submit
		// path also needs a code and then a password, checked in that order.
		if (number.length() == 0) {
			show("请输入手机号码");
		} else if (view.getId() == R.id.btn_regist_get_code) {
			new GetCodeTask().execute(number);
		} else if (code.length() == 0) {
			show("请输入验证码");
		} else if (password.length() == 0) {
			show("请输入新密码");
		} else {
			new SubmitTask().execute(number, code, password);
		}
	}

	private void show(String msg) {
		ToastUtil.show(this, msg, Gravity.BOTTOM);
	}

	private class GetCodeTask extends AsyncTask<String, Void, Boolean> {
		RequestVerifyNumber verifyNumber;

		@Override
		protected Boolean doInBackground(String... params) {
			verifyNumber = new RequestVerifyNumber(UserRegistActivity.this);
			return verifyNumber.doSubmit(params[0], 2);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success needs all three: the request went through, a result came back, and its iCode
			// is 0; anything else shows the same server error.
			show(result && verifyNumber.getResult() != null && verifyNumber.getResult().iCode == 0
					? "获取验证码成功" : "服务器响应错误");
		}
	}

	/** params: number, code, password. Returns the toast text, or null on success. */
	private class SubmitTask extends AsyncTask<String, Void, String> {
		AuthenticationResp resp;

		@Override
		protected String doInBackground(String... params) {
			UserFastLogin fastLogin = new UserFastLogin(UserRegistActivity.this);
			if (!fastLogin.doSubmit(GlobalVariable.thirdPartyUid, null, GlobalVariable.thirdPartyNikeName,
					GlobalVariable.thirdPartyIcon, 2, params[1], params[0]))
				return "网络连接失败，请稍后再试";
			resp = fastLogin.getResult();
			if (resp == null)
				return "服务器响应错误";
			// Only iResult 0 continues; 19 and 20 get their own messages and any other value gets
			// the generic server error.
			switch (resp.iResult) {
			case 0:
				break;
			case 19:
				return "验证码超时";
			case 20:
				return "验证码不匹配";
			default:
				return "服务器响应错误";
			}
			// SetUserPassword runs in the session this login returned.
			GlobalVariable.Mobile = params[0];
			GlobalVariable.UserID = resp.iUserID;
			GlobalVariable.SessionKey = resp.iSessionKey;
			SetUserPassword setPassword = new SetUserPassword(UserRegistActivity.this);
			if (!setPassword.doSubmit(params[2]))
				return "网络连接失败，请稍后再试";
			if (setPassword.getResult().iCode != 0)
				return "服务器响应错误";
			// SetUserPassword may hand back a new session key; UserAuthorize must keep it.
			resp.iSessionKey = GlobalVariable.SessionKey;
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				show(error);
				return;
			}
			// resp carries the session key copied back after SetUserPassword; finishing afterwards
			// keeps the register screen off the back stack.
			new UserAuthorize().onAuthorizeSucced(resp, UserRegistActivity.this);
			startActivity(new Intent(UserRegistActivity.this, MainActivity.class));
			finish();
		}
	}
}
