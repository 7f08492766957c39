/*
 * Startup screen that decides where the user goes next. An intent carrying both an access token
 * and a unique id is exchanged for a mobile number and password before going to AutoAuthorize. An
 * already authorized user triggers a resubmit service and a heartbeat, then sees the logo fade in
 * before MainActivity opens. Otherwise a valid stored mobile number leads to AutoAuthorize;
 * failing that, the handler runs its checks in order: CHECK_NET_STATUS for local connectivity,
 * then CHECK_SERV_CONET, which starts CheckNetTask to ping the server, then APP_INIT_SUCCED, which
 * opens StartMode. A failed check opens ErrorActivity with error code 3 or 4 instead.
 */
package im.wecall.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.galriria.common.utils.HttpClient;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetMoblieNumberByAccessToken;
import com.galriria.service.SaveCallService;
import com.tencent.stat.StatConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Launcher extends UnloginActivity {
	private Context context;

	private Resources res = null;

	private static final int CHECK_NET_STATUS = 1;

	private static final int CHECK_SERV_CONET = 2;

	private static final int APP_INIT_SUCCED = 3;

	private boolean isCorrectCaller = false;

	private TextView tv_status;
	CheckNetTask checkNetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Defaults to false when the extra is absent.
		isCorrectCaller = getIntent().getBooleanExtra("isCorrectCaller", false);
		setContentView(R.layout.activity_lanucher);
		setTitle(R.string.app_full_name);

		res = getResources();

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setText(res.getString(R.string.service_state_initstarting));

		// Both extras must be present; the early return skips the statistics setup and all other
		// routing.
		if (getIntent().hasExtra("accessToken") && getIntent().hasExtra("uniqueId")) {
			new GetMobileNumberByAccessTokenTask(getIntent().getStringExtra("accessToken"),
					getIntent().getStringExtra("uniqueId")).execute();
			return;
		}
		if (GlobalVariable.isAuthed()) {
			startService(new Intent(context, SaveCallService.class)
					.setAction("com.galriria.ui.resubmit_earn_money"));
		}
		StatConfig.setDebugEnable(false);
		if (GlobalVariable.isAuthed()) {
			GlobalVariable.StartHeatbeat();
			tv_status.setText("");
			// The logo fades from 20% to full opacity over 1500 ms, and setFillAfter keeps it
			// opaque once the fade ends.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.2F, 1.0F);
			alphaAnimation.setDuration(1500);
			View iv_savecall_logo = findViewById(R.id.iv_savecall_logo);
			iv_savecall_logo.setVisibility(View.VISIBLE);
			iv_savecall_logo.setAnimation(alphaAnimation);
			alphaAnimation.setFillAfter(true);
			alphaAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							try {
								// Blocks the calling thread for one more second, so MainActivity
								// appears about 2.5 s after the fade starts.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startActivity(new Intent(Launcher.this,
									MainActivity.class));
							finish();
						}
					});
		} else {
			// A valid stored number goes straight to AutoAuthorize without any network or server
			// check.
			if (PhoneUtil.isValidNumber(GlobalVariable.Mobile)) {
				startActivity(new Intent(this, AutoAuthorize.class));
				finish();
			} else if (isCorrectCaller) {
				findViewById(R.id.iv_savecall_logo).setVisibility(
						View.VISIBLE);

				tv_status
						.setText(res.getString(R.string.service_state_initsucceed));
				handler.sendEmptyMessage(CHECK_NET_STATUS);
			} else {
				manulLogin();
			}
		}
	}
	
	/**
	 * Shows the logo and starts the handler's check sequence at CHECK_NET_STATUS.
	 */
	private void manulLogin() {
		findViewById(R.id.iv_savecall_logo).setVisibility(View.VISIBLE);
		tv_status.setText(res.getString(R.string.service_state_initsucceed));
		handler.sendEmptyMessage(CHECK_NET_STATUS);
	}

	/**
	 * Pings the server in the background; the result decides whether startup continues to
	 * StartMode or ends on the error screen.
	 */
	private class CheckNetTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isConnection=false;
			// The configuration is loaded before the server URLs are read, because those URLs come
			// from it.
			GlobalVariable.LoadConfig();
			StringBuffer url = new StringBuffer();
			// On 2G the plain HTTP base URL is used, and on other networks the HTTPS one.
			if (Tools.is2G(Launcher.this)) {
				url.append(GlobalVariable.iHttpServerUrl);
			} else {
				url.append(GlobalVariable.iHttpsServerUrl);
			}
			url.append("/MobileInterface/Ping");
			HttpClient httpClient = null;
			try {
				httpClient = new HttpClient(Launcher.this,
						HttpClient.getManager());
				HttpPost httpPost = new HttpPost(url.toString());
				List<NameValuePair> paramsPair = new ArrayList<NameValuePair>();
				// The device id is the IMEI when present; otherwise the Wi-Fi MAC address, or an
				// empty string if that is null.
				if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
					paramsPair.add(new BasicNameValuePair("DeviceID",
							GlobalVariable.IMEI));
				} else {
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					String macAddress = info.getMacAddress();
					if (macAddress == null) {
						macAddress = "";
					}
					paramsPair.add(new BasicNameValuePair("DeviceID",
							macAddress));

				}
				// 读取 是否为第一次运行
				SharedPreferences sp = context.getSharedPreferences(
						"systemLevelConfig", Context.MODE_PRIVATE);
				// A missing key reads as 1, so the very first run reports InstallFlag=1.
				int isFirstTimeRunSaveCall = sp.getInt("isFirstTimeRunSaveCall", 1);
				LogUtil.i("是否为第一运行:" + isFirstTimeRunSaveCall);
				paramsPair.add(new BasicNameValuePair("ClientType",
						GlobalVariable.ClientType));
				paramsPair.add(new BasicNameValuePair("AgentID", String
						.valueOf(GlobalVariable.AgentID)));
				paramsPair.add(new BasicNameValuePair("IMEI", String
						.valueOf(GlobalVariable.IMEI)));
				paramsPair.add(new BasicNameValuePair("IMSI", String
						.valueOf(GlobalVariable.IMSI)));
				// 第一次运行标志的值
				paramsPair.add(new BasicNameValuePair("InstallFlag", String
						.valueOf(isFirstTimeRunSaveCall)));
				paramsPair.add(new BasicNameValuePair("AgentID", String
						.valueOf(GlobalVariable.AgentID)));
							// The flag is cleared before the request is sent, so even a failed
							// ping makes later runs report 0.
							SharedPreferences.Editor editor = sp.edit();
					editor.putInt("isFirstTimeRunSaveCall", 0);
					editor.commit();

				httpPost.setEntity(new UrlEncodedFormEntity(paramsPair, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				LogUtil.i("软件调用Ping接口");
				LogUtil.logLink(httpPost, url);
				// Only HTTP 200 counts as connected; the body is logged but not inspected.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());				
					LogUtil.writeLog("result:" + result);
					isConnection=true;
				}
				
			} catch (Exception e) { 
				LogUtil.writeLog("Exception:" + e.getMessage());	
				isConnection=false;
			}finally{
				// Disconnect failures are swallowed so they can't replace the result.
				if (httpClient != null) {
					try {
						httpClient.disconnection();
					} catch (Exception e) {
					}
				} 
			}			
			 return isConnection;
		}

		/**
		 * Success waits 1000 ms before APP_INIT_SUCCED; failure opens ErrorActivity with code 4
		 * and closes this screen.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				tv_status.setText(res
						.getString(R.string.service_state_initstarting));
				handler.sendEmptyMessageDelayed(APP_INIT_SUCCED, 1000);
			} else {
				// 显示错误界面
				tv_status
						.setText(res
								.getString(R.string.service_state_netconnectfailed));
				Intent intentApp = new Intent(Launcher.this,
						ErrorActivity.class);
				intentApp.putExtra("ErrorCode", 4);
				intentApp.putExtra("ErrorTitle",
						res.getString(R.string.serv_not_response));
				intentApp.putExtra("ErrorDesc",
						res.getString(R.string.serv_not_response_reason));
				startActivity(intentApp);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing this activity from the shared list, cancelling the ping and dropping a pending
		// APP_INIT_SUCCED keep a dead activity from being routed on.
		SaveCallApplication.activitys.remove(this);
		if (checkNetTask != null)
			checkNetTask.cancel(true);
		handler.removeMessages(APP_INIT_SUCCED);
	}

	/**
	 * Each message advances one step: CHECK_NET_STATUS, then CHECK_SERV_CONET, then
	 * APP_INIT_SUCCED, which is sent only from CheckNetTask's success path.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			LogUtil.writeLog("msg.what:" + msg.what);
			switch (msg.what) {

			case CHECK_NET_STATUS:
				// 显示网络状态
				tv_status.setText(res
						.getString(R.string.service_state_netstatuscheck));
				// With no network the sequence stops at ErrorActivity with code 3.
				if (NetworkUtil.isNetworkAvailable()) {
					handler.sendEmptyMessage(CHECK_SERV_CONET);
				} else {
					tv_status
							.setText(res
									.getString(R.string.service_state_netunavailable));
					Intent errActivityIntent = new Intent(Launcher.this,
							ErrorActivity.class);
					errActivityIntent.putExtra("ErrorCode", 3);
					errActivityIntent.putExtra("ErrorTitle",
							res.getString(R.string.net_not_available));
					errActivityIntent
							.putExtra(
									"ErrorDesc",
									res.getString(R.string.net_not_available_reason));
					startActivity(errActivityIntent);
					finish();
				}
				break;

			case CHECK_SERV_CONET:
				// 显示网络状态
				tv_status
						.setText(res
								.getString(R.string.service_state_netconnectcheck));
				// If the network drops between the two steps, only a toast is shown and the screen
				// stays put with no retry.
				if (NetworkUtil.isNetworkAvailable()) {
					checkNetTask = new CheckNetTask();
					checkNetTask.execute();
				} else {
					ToastUtil.show(Launcher.this, R.string.net_not_available);
				}
				break;

			case APP_INIT_SUCCED:
				tv_status
						.setText(res.getString(R.string.service_state_initsucceed));
				// 打开开始模式界面
				Intent startActivityIntent = new Intent(Launcher.this,
						StartMode.class);
				startActivity(startActivityIntent);
				finish();

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Exchanges the access token and unique id for login credentials before auto-authorization.
	 */
	private class GetMobileNumberByAccessTokenTask extends
			AsyncTask<Boolean, Boolean, Boolean> {
		String accessToken;
		String uniqueId;
		GetMoblieNumberByAccessToken getMoblieNumberByAccessToken;

		public GetMobileNumberByAccessTokenTask(String accessToken,
				String uniqueId) {
			this.accessToken = accessToken;
			this.uniqueId = uniqueId;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			getMoblieNumberByAccessToken = new GetMoblieNumberByAccessToken(
					context);
			return getMoblieNumberByAccessToken
					.doSubmit(accessToken, uniqueId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false means the request failed; a null response or a non-zero code shows a toast,
			// e.g. "服务器响应错误#5" for code 5, and leaves the user on this screen.
			if (result) {
				if (getMoblieNumberByAccessToken.getMobileResp() == null) {
					ToastUtil.showBottom(context, "服务器响应错误");
				} else if (getMoblieNumberByAccessToken.getMobileResp().code == 0) {
					// Code 0 stores the returned number and password globally, where AutoAuthorize
					// picks them up.
					GlobalVariable.Mobile = getMoblieNumberByAccessToken
							.getMobileResp().mobileNumber;
					GlobalVariable.Password = getMoblieNumberByAccessToken
							.getMobileResp().password;
					startActivity(new Intent(Launcher.this, AutoAuthorize.class));
					finish();
				} else {
					ToastUtil
							.showBottom(
									context,
									"服务器响应错误#"
											+ getMoblieNumberByAccessToken
													.getMobileResp().code);
				}
			} else {
				ToastUtil.showBottom(context, "网络连接失败,请检查网络");
			}
		}
	}

}
