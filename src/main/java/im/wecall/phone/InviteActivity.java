/*
 * Runs the invite screen, which shares a promotional link or text through several channels.
 * initData loads the cached share URL, text and image URL from the "SystemConfig" preferences.
 * When no URL is cached or the shared refresh time has passed, it starts GetWeiBoShareTask, which
 * fetches fresh values and writes them back to both the fields and the preferences. doClick reads
 * those fields: the QQ zone, Sina and Tencent buttons build a share URL and open it in a viewer,
 * the SMS button opens AddContactActivity, and the two WeChat buttons send a text message through
 * the WeChat SDK.
 */
package im.wecall.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetWeiBoShare;
import com.galriria.service.ShareService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InviteActivity extends BaseActivity{

	private SharedPreferences sp;
	private ClipboardManager cm;	
	private String strUrl,strContent,strImgUrl;
	private GetWeiBoShare WBShare;
	GetWeiBoShareTask getWeiBoShareTask;
	
    /**
     * Compared against the API level reported by the installed WeChat app; a lower value means
     * sharing to the timeline is refused.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;	
	
	@Override 
	public void initView(){
		setContentView(R.layout.activity_invite);
	}

	@Override 
	public void initData(){
		sp = getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);		 
		strUrl = sp.getString("url", null);
		strContent = sp.getString("content", null);
		strImgUrl = sp.getString("img", null);
		LogUtil.writeLog("strUrl:"+strUrl+",strContent:"+strContent+",strImgUrl:"+strImgUrl);				
		// A refresh runs when nothing was ever cached or when the global next-update time is
		// reached; otherwise the cached values are used unchanged.
		if((strUrl==null)||(System.currentTimeMillis() >= GlobalVariable.iNextUpdateShareTime)){
			if(NetworkUtil.isNetworkAvailable()){
				getWeiBoShareTask = new GetWeiBoShareTask();
				getWeiBoShareTask.execute("");
			}
			// The next update is pushed two hours ahead (60*60*2*1000 = 7,200,000 ms) even when no
			// network was available, so no fetch is tried again until then.
			GlobalVariable.iNextUpdateShareTime = System.currentTimeMillis() + 60*60*2*1000;
		}		
	}
	
	@Override 
	public void bindEvent(){	
		
	}
	
	@SuppressLint("NewApi") 
	public void doClick(View view){		
		String url = "";
		ShareService share = new ShareService();		
		switch (view.getId()) {
		case R.id.btn_invite_qqzone:
			if(StringUtil.isEmpty(strUrl)){
				ToastUtil.show(this, "获取相关信息失败，请稍后再试");
			}else{
				// QQ zone gets a fixed title instead of the fetched text, so the text goes to the
				// clipboard for the user to paste by hand.
				url = share.getShareURL(strUrl,strImgUrl, "", "微电话网络电话", "", 3);
				Toast.makeText(this, "分享的内容已经复制，请在网页内长按输入框进行粘贴", Toast.LENGTH_LONG).show();
				cm.setText(strContent);					
			}
			break;
		case R.id.btn_invite_blog_sina:
			if(StringUtil.isEmpty(strUrl)){
				ToastUtil.show(this, "获取相关信息失败，请稍后再试");
			}else{
				url = share.getShareURL(strUrl,strImgUrl, "", strContent, "", 1);
			}			
			break;
		case R.id.btn_invite_blog_tencent:
			if(StringUtil.isEmpty(strUrl)){
				ToastUtil.show(this, "获取相关信息失败，请稍后再试");
			}else{
				// Tencent's share URL is built without the image URL.
				url = share.getShareURL(strUrl,"", "", strContent, "", 2);
			}			
			break;		
		case R.id.btn_invite_sms:
			Intent intent = new Intent(this, AddContactActivity.class);
			startActivity(intent);
			break;		
		case R.id.btn_invite_pyq:
		case R.id.btn_invite_wx:
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			api.registerApp("YOUR_WEIXIN_APP_ID");			
			int wxSdkVersion = api.getWXAppSupportAPI();			
			// A non-positive supported API means WeChat isn't installed; the method returns before
			// the URL step below.
			if (wxSdkVersion <= 0) { 
			    Toast.makeText(this, "未安装微信应用", Toast.LENGTH_SHORT).show();
			    return; 
			}
			// The WeChat message uses the global recommendation text, not the fetched share
			// content.
			String strToWx = GlobalVariable.iUserRecommend;
			
			WXTextObject textObj = new WXTextObject();
			textObj.text = strToWx;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = strToWx;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "text" followed by the current milliseconds, e.g. "text123456"
			// at 123456 ms.
			req.transaction = buildTransaction("text");
			req.message = msg;
			if (R.id.btn_invite_wx == view.getId()) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else { // pyq
				if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) { 
					Toast.makeText(this, "版本过低，不支持上传到朋友圈", Toast.LENGTH_SHORT).show();
				} else {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
			}
			api.sendReq(req); 
			break;			
		default:
			break;
		}				
		// Only the three share-link buttons can leave url non-empty, so the SMS and WeChat paths
		// never open a viewer here.
		if(StringUtil.isNotEmpty(url)){
			LogUtil.writeLog("url:"+url);
            Intent intentIte = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intentIte);
		}
	}	
	
	/**
	 * A null type gives just the millisecond count as the id.
	 */
	private String buildTransaction(final String type){
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Fetches share data off the main thread; the result is applied on the main thread, where the
	 * fields and preferences are updated together.
	 */
	private class GetWeiBoShareTask extends AsyncTask<String, String, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			// WBShare is assigned here and read in onPostExecute, which runs only after this
			// returns.
			WBShare = new GetWeiBoShare(InviteActivity.this);
			return WBShare.doSubmit();			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);					
			if(result){
				// A non-zero response code leaves both the fields and the stored preferences
				// untouched.
				if(WBShare.getResp().iCode!=0){
					return;
				}
				strUrl = WBShare.getResp().iURL;
				strContent = WBShare.getResp().iContent;
				strImgUrl = WBShare.getResp().iImgURL;				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("url", strUrl);
				editor.putString("content", strContent);
				editor.putString("img", strImgUrl);
				editor.commit();
			}
		}		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask doesn't run onPostExecute, so no result is applied to a destroyed
		// activity.
		if(getWeiBoShareTask!=null){
			getWeiBoShareTask.cancel(true);
		}
		LogUtil.writeLog("onDestroy-invite");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		LogUtil.writeLog("onCreate-invite");
	}
	

	@Override
	protected void onResume() {
		super.onResume();		
		LogUtil.writeLog("onResume-invite");
	}

	@Override
	protected void onPause() {
		super.onPause();		
		LogUtil.writeLog("onPause-invite");
	}

	@Override
	protected void onStop() {
		super.onStop();				
		LogUtil.writeLog("onStop-invite");
	}
}
