package im.wecall.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.AuthenticationResp;

/**
 * 自动登录: logs in with the stored Mobile and Password (the SessionKey when no Password is stored,
 * as after a code login). Success opens MainActivity, anything else UserLoginActivity.
 */
public class AutoAuthorize extends UnloginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_authorize);
		new AutoLoginTask().execute();
	}

	/**
	 * The server form UserLoginActivity sends: "13812345678" -> "008613812345678",
	 * "02112345678" -> "00862112345678", "00..." unchanged.
	 */
	static String toServerNumber(String mobile) {
		if (mobile.startsWith("00"))
			return mobile;
		return "0086" + (mobile.startsWith("0") ? mobile.substring(1) : mobile);
	}

	private class AutoLoginTask extends AsyncTask<Void, Void, AuthenticationResp> {
		@Override
		protected AuthenticationResp doInBackground(Void... params) {
			UserLogin userLogin = new UserLogin(AutoAuthorize.this);
			if (!userLogin.doSubmit(toServerNumber(GlobalVariable.Mobile),
					GlobalVariable.Password != null ? GlobalVariable.Password : GlobalVariable.SessionKey))
				return null;
			return userLogin.getResult();
		}

		@Override
		protected void onPostExecute(AuthenticationResp resp) {
			if (resp != null && resp.iResult == 0) {
				new UserAuthorize().onAuthorizeSucced(resp, AutoAuthorize.this);
				startActivity(new Intent(AutoAuthorize.this, MainActivity.class));
			} else {
				startActivity(new Intent(AutoAuthorize.this, UserLoginActivity.class));
			}
			finish();
		}
	}
}
