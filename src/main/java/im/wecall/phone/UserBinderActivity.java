/*
 * Binds a phone number to a third-party account and logs in with it. The user picks a voice or SMS
 * channel from a bottom popup, which sets chanelType and starts GetVerificationCodeTask. While the
 * code is awaited, smsHandler can fill it in from an incoming SMS. FastLoginTask then sends the
 * stored third-party uid, nickname and icon with the same channel, code and number. On a zero
 * result it authorizes the user, starts the heartbeat, opens MainActivity and finishes. Both tasks
 * share the dialog field and read their inputs straight from the text fields.
 */
package im.wecall.phone;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.UITools;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.RequestVerifyNumber;
import com.galriria.rmi.UserFastLogin;
import com.galriria.service.SmsContentObserver;
import com.galriria.weibo.AccessTokenKeeper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBinderActivity extends UnloginActivity  {

	private Context context = this;// 上下文
	private UserInfo userInfo;// 用户信息存储的对象
	public static final String EXTRA_BINDER_MODE = "get_binder_moer";
	private FastLoginTask fastLoginTask;
	/**
	 * Each task's onPreExecute assigns a new dialog here, and its onPostExecute dismisses
	 * whichever dialog the field holds at that moment.
	 */
	public ProgressDialog dialog;
	public static final int QQ = 1;
	public static final int WEIBO = 2;
	public static final int WECHAT = 3;
	public static final int CHINA_MOBILE = 4;
	
	private Button btn_get_verification;
	private EditText et_verification_code;
	private EditText et_phone_number;
	private Button btn_qiute;
	private PopupWindow popupWindow;
	private GetVerificationCodeTask task;
	/**
	 * Set to 1 for the voice button and 2 for the SMS button before each code request.
	 * FastLoginTask sends the same value, so the login carries the channel last used to request a
	 * code; it starts at 1.
	 */
	private int chanelType = 1;
	SmsContentObserver contentObserver ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		// Runs after initView because smsHandler writes into et_verification_code, which must
		// already be bound.
		registerObserver();
		// READ_SMS is granted only when asked for at run time (API 23 on), else no code is read.
		if (Build.VERSION.SDK_INT >= 23) requestPermissions(new String[] { Manifest.permission.READ_SMS }, 0);
	}
	
	// 初始化View
	public void initView() {		
		setContentView(R.layout.activity_user_binder_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		btn_get_verification = (Button) findViewById(R.id.btn_get_verification);
		btn_qiute = (Button) findViewById(R.id.btn_qiute);
		initPopView();
	}
	
	/**
	 * Builds the full-width popup shown at the bottom by the get-code button; its voice and SMS
	 * choices are dispatched by id in doClick. A transparent ColorDrawable is set as the
	 * background, and the popup is focusable so it takes input while shown.
	 */
	private void initPopView(){
		View popView = LayoutInflater.from(context).inflate(R.layout.pop_userbinder, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));  
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.appwall_anim);
	}

	// 初始化数据来源
	public void initData() {
		Intent intent = getIntent();
		// A missing intent only shows a toast; the screen stays open and usable.
		if (intent == null) {
			ToastUtil.show(context, "登陆失败，请尝试其它的登陆方式", Gravity.BOTTOM);
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 unregisterObserver();
	}

	/**
	 * One handler for every clickable view, dispatching on the clicked view's id; unknown ids fall
	 * to default and do nothing.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_verification:
			// Hides the keyboard first so it does not cover the popup shown at the bottom of the
			// window.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_qiute:
			// Hands the typed number to registration under the extra "mobile"; it may be empty.
			startActivity(new Intent(context,UserRegistActivity.class).putExtra("mobile", et_phone_number.getText().toString()));
			break;
		case R.id.btn_binder_login:
			// Only emptiness is checked for both fields before the request; no format check is
			// done here.
			if(et_phone_number.getText().toString().length() == 0){
				ToastUtil.show(context, "请输入手机号码", Gravity.BOTTOM);
				break;
			}
			
			if(et_verification_code.getText().length() == 0){
				ToastUtil.show(context, "请输入验证码", Gravity.BOTTOM);
				break;
			}
			
			this.fastLoginTask = new FastLoginTask();
			this.fastLoginTask.execute();
			
			break;
			
		case R.id.vioce_verification:
			popupWindow.dismiss();
			this.chanelType = 1;
			task = new GetVerificationCodeTask();
			task.execute();
			break;
		case R.id.sms_verification:
			popupWindow.dismiss();
			this.chanelType = 2;
			task = new GetVerificationCodeTask();
			task.execute();
			break;
		default:
			break;		
		}
	}

	/**
	 * 异步方式绑定手机号并登陆
	 * 
	 */
	private class FastLoginTask extends AsyncTask<Boolean,Boolean,Boolean> {
			/**
			 * Held as a field so onPostExecute can read getResult() from the same object that
			 * doInBackground submitted.
			 */
			UserFastLogin fastLogin;
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(context);
				dialog.setTitle("请稍后");
				dialog.setMessage("正在绑定并登陆");
				dialog.show();
			}
			@Override
			protected Boolean doInBackground(Boolean... params) {
				 fastLogin = new UserFastLogin(context);
				// loginMode stays null and is both logged and passed to doSubmit as null.
				String loginMode = null;
				String VerifyCode = et_verification_code.getText().toString();
				ToastUtil.debugApp(context," 昵称："+GlobalVariable.thirdPartyNikeName +"登陆模式："+loginMode);
				// A false return is shown as a network failure in onPostExecute; true means a
				// reply arrived, whose iResult is examined there.
				return fastLogin.doSubmit(GlobalVariable.thirdPartyUid,loginMode,
											GlobalVariable.thirdPartyNikeName,GlobalVariable.thirdPartyIcon,chanelType,VerifyCode,et_phone_number.getText().toString());
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(dialog != null) dialog.dismiss();
				// 如果数据访问成功
				if(result){
					// Success needs a non-null result with iResult 0. The number is stored, the
					// session authorized and the heartbeat started before MainActivity opens; the
					// saved access token is then cleared and this screen finished.
					if(fastLogin.getResult() != null&&fastLogin.getResult().iResult == 0){
							GlobalVariable.Mobile = et_phone_number.getText().toString();
							UserAuthorize userAuthorize = new UserAuthorize();
							userAuthorize.onAuthorizeSucced(fastLogin.getResult(), context);
							GlobalVariable.StartHeatbeat();	
							UserBinderActivity.this.startActivity(new Intent(context, MainActivity.class));
							AccessTokenKeeper.clear(context);
					        finish();
					           
					}else if(fastLogin.getResult() != null){
						// Only codes 19 (code timed out) and 20 (code mismatch) show a message;
						// any other nonzero code shows nothing.
						switch(fastLogin.getResult().iResult){
							case 19 :
								ToastUtil.show(context, "验证码超时", Gravity.BOTTOM);
								break;
							case 20 :
								ToastUtil.show(context, "验证码不匹配", Gravity.BOTTOM);
								break;
						}
					}else{
						ToastUtil.show(context, "服务器响应错误", Gravity.BOTTOM);
					}
				}else{
					ToastUtil.show(context, "网络连接失败，请稍后再试", Gravity.BOTTOM);
				}
			}
	}
	
	private class GetVerificationCodeTask extends AsyncTask<Boolean,Boolean,Boolean> {
		RequestVerifyNumber verifyNumber;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setTitle("请稍后");
			dialog.setMessage("正在获取验证码……");
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(Boolean... params) {
			 verifyNumber = new RequestVerifyNumber(context);
			 
			 return verifyNumber.doSubmit(et_phone_number.getText().toString(),chanelType);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(dialog != null) dialog.dismiss();
			// 如果数据访问成功
			if(!result){
				ToastUtil.show(context, "网络连接失败，请稍后再试", Gravity.BOTTOM);
			}else if(verifyNumber.getResult() != null&&verifyNumber.getResult().iCode == 0){
				ToastUtil.show(context, "获取验证码成功", Gravity.BOTTOM);
				try{
					btn_get_verification.setEnabled(false);
					btn_get_verification.setBackgroundResource(R.drawable.gray_button);
					// Counts down from 60, replacing "#Number#" in the template on each tick, so
					// the button reads 重新获取(60), then 重新获取(59), and so on down to zero. Only then
					// does the listener re-enable it.
					UITools.countdownTextToZero(btn_get_verification, "重新获取(#Number#)", "#Number#", 60, new UITools.DowncountListener(){
						@Override
						public void finishDowncount() {
							btn_get_verification.setEnabled(true);
							btn_get_verification.setText("重新获取");
							btn_get_verification.setBackgroundResource(R.drawable.button_green_selector);
							// The button leading to registration is revealed only after a
							// countdown completes, not when the code request succeeds.
							btn_qiute.setVisibility(View.VISIBLE);
						}
							
					});
					
				}catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("倒计时异常"+e.getMessage());
				}
			}else{
				ToastUtil.show(context, "服务器响应错误", Gravity.BOTTOM);
			}
		}
	}
		

	 private void registerObserver() {
	        // Watches the whole SMS provider; true also reports changes on descendant URIs such as
	        // individual messages.
	        Uri smsUri = Uri.parse("content://sms");
	        contentObserver = new SmsContentObserver(context, smsHandler);
	        getContentResolver().registerContentObserver(smsUri, true, contentObserver);
	    }

	    /**
	     * The null check covers the case where the activity is destroyed before registerObserver
	     * has run.
	     */
	    private void unregisterObserver() {
	        if (contentObserver != null) {
	            getContentResolver().unregisterContentObserver(contentObserver);
	        }
	    }
	    
	    /**
	     * Created during field initialization on the activity's thread, so its messages are
	     * handled where views may be touched. what == 0 carries the extracted code as a String in
	     * obj; a null code leaves the field unchanged.
	     */
	    Handler smsHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == 0) {
	                String code = (String)msg.obj;
	                LogUtil.i("code"+code);
	                if (code != null) {
	                    et_verification_code.setText(code);
	                }
	            }
	        }
	    };
	
	/**
	 * Filled by qqGetInfoListener.onComplete from the "nickname" and "figureurl" fields of the
	 * JSON reply.
	 */
	String qqNikeName = null;
	String qqIcon = null;
	private IUiListener qqGetInfoListener = new IUiListener(){
		@Override
		public void onError(UiError e) {
			LogUtil.i( "qq自动登陆异常"+e.errorDetail);
		}

		@Override
		public void onComplete(Object response) {

			JSONObject json = (JSONObject)response;
			try {
				qqNikeName = json.getString("nickname");
				qqIcon = json.getString("figureurl");
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.i("qq自动登陆json解析异常"+e.toString());
			}
		}	
		
		@Override
		public void onCancel() {
			
		}
	};

}
