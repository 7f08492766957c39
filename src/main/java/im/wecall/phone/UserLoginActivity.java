/*
 * Password login screen for a phone number with a selectable country code. The login handler joins
 * the code and the typed number and validates the result. It then normalizes it, keeps a trimmed
 * copy in GlobalVariable, and submits UserLogin on a worker thread. Nonzero results become error
 * messages. On success, when the screen was opened as back-able, prior user state, config and
 * tracked activities are cleared first; it then authorizes and opens MainActivity.
 * CountryCodeActivity returns the chosen code through GlobalVariable.iNationCode.
 */
package im.wecall.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.AuthenticationResp;
import com.galriria.service.Heartbeat;

public class UserLoginActivity extends UnloginActivity {

	private ProgressDialog waitDlg;
	private Resources res;
	private String strPassword;
	private String strMobileNumber;
	private Button spCountry;
	private TextView forgetPswd;
	private Activity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_login);
		super.onCreate(savedInstanceState);
		
		// The canback extra, false by default, also decides whether a successful login resets
		// existing user state, and it is forwarded to registration.
		boolean canback = getIntent().getBooleanExtra("canback", false);
		setCanBackable(canback);
		res = getResources();
		
		forgetPswd = (TextView)this.findViewById(R.id.forget_password);
		forgetPswd.setText(Html.fromHtml("<u>忘记密码</u>"));
		//电话号码前缀
		spCountry = (Button )findViewById(R.id.input_country_code);
	    // A null or empty nation code is shown as "0086".
	    spCountry.setText(StringUtil.isEmpty(GlobalVariable.iNationCode) ? "0086" : GlobalVariable.iNationCode);
	    spCountry.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this,CountryCodeActivity.class);
				startActivityForResult(intent, 1); 	
			}
		});
		
		//读取手机号
 		final EditText tvInputNumber = (EditText)findViewById(R.id.input_mobile_number);		
		if(GlobalVariable.user_sim_type!=1048729)
 		{
			// Keeps only the last 11 characters and writes them back to the global. For example
			// "+8613800000000" becomes "13800000000"; numbers shorter than 11 are not prefilled.
			if(StringUtil.isNotEmpty(GlobalVariable.MobileFromTM)&&GlobalVariable.MobileFromTM.length()>=11 )//最多取最后11位
	 		{			
 				GlobalVariable.MobileFromTM=GlobalVariable.MobileFromTM.substring(GlobalVariable.MobileFromTM.length()-11);
 				tvInputNumber.setText(GlobalVariable.MobileFromTM);	 		
				
	 		}		
 		}
 		
 		//登录按钮
 		Button btnSubmit = (Button)findViewById(R.id.login_immediately);
 		btnSubmit.setOnClickListener(new View.OnClickListener()
 		{
			@Override
			public void onClick(View v) 
			{
				LogUtil.i("nationalCode："+GlobalVariable.iNationCode);
				// A null iNationCode falls back to "0086". With the input "13800000000" this gives
				// "008613800000000", which already starts with "00", so both prefix branches below
				// are skipped.
				strMobileNumber = (GlobalVariable.iNationCode==null?"0086":GlobalVariable.iNationCode)+tvInputNumber.getText().toString();
				if(PhoneUtil.isValidNumber(strMobileNumber)==false)
				{
					ToastUtil.show(UserLoginActivity.this,R.string.auth_number_invalid);
					return;
				}			
				EditText tvInputPassword = (EditText)findViewById(R.id.input_password);					
				strPassword = tvInputPassword.getText().toString();
				if(StringUtil.isEmpty(strPassword))
				{
					ToastUtil.show(UserLoginActivity.this,R.string.user_login_password_isnull);
					return;					
				}
				String nationCode = spCountry.getText().toString().trim();
				// These branches apply only when the prefix added above does not begin with "00".
				// A leading trunk 0 is replaced by the code, so "0213…" becomes "0086213…".
				if(!strMobileNumber.startsWith("00") && nationCode.equals("0086"))//中国号码补上国家码
				{
					if(strMobileNumber.startsWith("0"))
					{
						strMobileNumber = nationCode + strMobileNumber.substring(1);
					}
					else
					{
						strMobileNumber = nationCode + strMobileNumber;
					}
				}
				if(!strMobileNumber.startsWith("00") && !strMobileNumber.startsWith(nationCode))
				{
					strMobileNumber = nationCode + strMobileNumber;
				}
				// The message quotes the raw typed input, not the normalized number.
				if(PhoneUtil.isPeculiarNumber(strMobileNumber)) //特殊号码
				{				
					String msg=tvInputNumber.getText()+res.getString(R.string.auth_number_disable);
					ToastUtil.show(UserLoginActivity.this,msg);
					return ;
				}			
 				GlobalVariable.Mobile = strMobileNumber;
				GlobalVariable.Password = strPassword;				
            	// Strips "0086" for the stored copy and re-adds a trunk 0 for numbers not starting
            	// with 1. "008613800000000" is stored as "13800000000", while "00862112345678" is
            	// stored as "02112345678".
            	if(GlobalVariable.Mobile.startsWith("0086"))
           	 	{//去掉最前面的"0086"
           	 		GlobalVariable.Mobile = GlobalVariable.Mobile.substring(4);
	           	 	if( !GlobalVariable.Mobile.startsWith("1"))
	           	 	{//非手机号补上长途前缀0
	           	 		GlobalVariable.Mobile = "0"+GlobalVariable.Mobile;
	           	 	}
           	 	}	
            	// Captured because cleanUserData below wipes GlobalVariable.Mobile, which is
            	// restored from this copy.
            	final String tmpMobile =GlobalVariable.Mobile;
				waitDlg = ProgressDialog.show(UserLoginActivity.this
						,null
						,res.getString(R.string.service_state_authstarting)
						, true);
				waitDlg.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						UserLogin iUserLogin = new UserLogin(UserLoginActivity.this);
						// The request sends strMobileNumber with its country prefix, not the
						// trimmed GlobalVariable.Mobile. A false return means the submit itself
						// failed.
						if(!iUserLogin.doSubmit(strMobileNumber,strPassword))
		 		 		{							 			
		 					waitDlg.dismiss();
		 		 			ToastUtil.show(UserLoginActivity.this,R.string.user_login_submit_failed);
		 		 			return;
		 		 		}						 		 		
		 		 		waitDlg.dismiss();
		 		 		
		 		 		final AuthenticationResp resp = iUserLogin.getResult();
		 			    LogUtil.writeLog("AuthenticationResp:"+resp);
		 			    if (resp == null) 
		 			    {
			                ToastUtil.show(UserLoginActivity.this,R.string.user_login_submit_retnull);
			                return;
		 			    }
		 			    // Codes 6 and 536870913 share one message, and any code not listed gets
		 			    // the default message; the screen stays open in every error case.
		 			    if(0 != resp.iResult)
		 			    {
		 			    	LogUtil.i("result是："+resp.iResult);
		 			    	switch(resp.iResult)
	 			    		{
		 		 				//数据错误  	
		 		 				case 6: 	
		 		 				case 536870913: 					
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.user_regist_error);						
		 		 					break;
		 		 				case 4: 
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.error_numerr);
		 		 					break;
		 		 				case 7: 
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.error_pwderr);
		 		 					break;
		 		 				case 536870929://客户端版本已经无法使用
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.error_clientlaw);
		 		 					break;
		 		 				case 536870914://已经停止使用
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.error_user_stopservice);
		 		 					break;
		 		 				default:
		 		 					ToastUtil.show(UserLoginActivity.this, R.string.error_auth_default);
		 			    		
	 			    		}
		 		    		return;
		 			    }
		 			    else
		 			    {
		 			    	// Only on a back-able screen: user data is wiped, then the number and
		 			    	// password are restored. The Heartbeat service is stopped, config is
		 			    	// cleared and its two flags reset. Every tracked unlogin and regular
		 			    	// activity is finished before authorization.
		 			    	if(getCanBackable())
		 			    	{
			 			    	GlobalVariable.cleanUserData();
			 			    	GlobalVariable.Mobile = tmpMobile;
			 			    	GlobalVariable.Password = strPassword;
			 			    	//停心跳服务
			 			    	UserLoginActivity.this.stopService(new Intent(UserLoginActivity.this,Heartbeat.class));
					           
			 			    	//清配置
			 			    	ConfigService config=ConfigService.getConfigService();
			 			    	config.clear();
			 			    	
			 			    	//清标志位
			 			    	config.setBoolean("iFirstRun", false);		
			 			    	config.setBoolean("activateInstallFlag", false);
			 			    	GlobalVariable.activateInstallFlag = false;
			 			    	GlobalVariable.iGetMobilefinished = false;
			 			    	//关闭所有界面
			 			    	for(Activity act:SaveCallApplication.unloginActivities)
		     			    	{
		     			    		act.finish();
		     			    	}
			 			    	for(Activity act:SaveCallApplication.activitys)
		     			    	{
		     			    		act.finish();
		     			    	}
		 			    	}
		 			    	//登录成功
		 			    	UserAuthorize userAuthorize = new UserAuthorize();
	 			    		userAuthorize.onAuthorizeSucced(resp, UserLoginActivity.this);
	 			    		UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, MainActivity.class));		 			    		
		 			    }
		 		      
					}
				}).start();
				
		    }		
 		});
 		
 		 //忘记密码按钮	
 		TextView btnGetPwd = (TextView)this.findViewById(R.id.forget_password);
 		btnGetPwd.setOnClickListener(new View.OnClickListener() 
 		{
 		 	@Override
 		 	public void onClick(View v) {
 		 		Intent intent = new Intent(UserLoginActivity.this,ForgetPasswordActivity.class);
 		 		startActivity(intent);
 		 	}
 		});
  	 
 		// 立即注册按钮
 		Button btnRegist = (Button)this.findViewById(R.id.Auth_regist_Button);
 		btnRegist.setOnClickListener(new View.OnClickListener()
 		{			
 			@Override
 			public void onClick(View v) 
 			{
 				Intent intent = new Intent(UserLoginActivity.this, UserRegistActivity.class);
 				intent.putExtra("canback", getCanBackable());
 				startActivity(intent);
 			}
 		});
 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code and the returned intent are not checked; the chosen code is read from
		// GlobalVariable.iNationCode, and cancelling leaves the button unchanged.
		if (resultCode == RESULT_OK) 
	   	 {
			 spCountry.setText(GlobalVariable.iNationCode);  
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
