/*
 * Applies a successful authentication reply to process-wide state and then starts the app's
 * services. onAuthorizeSucced returns at once and does the work on a new thread: it copies user,
 * roaming, config and SIP/IM values into GlobalVariable, SipDataCenter and ChatDataCenter, resets
 * codec settings, and may post a notification for new preferential text. It then saves the config,
 * starts the heartbeat, initialises account data, starts chat, registers the SIP account and
 * finally starts the SIP service, in that order.
 */
package com.galriria.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.csipsimple.utils.Compatibility;
import com.csipsimple.utils.PreferencesWrapper;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.push.PushActivity;
import com.galriria.rmi.bean.AuthenticationResp;
import com.zlt.utils.sip.SipAccountHelper;

import im.wecall.phone.R;
import im.wecall.phone.SaveCallApplication;

public class UserAuthorize {

	public UserAuthorize() {
	}


	public void onAuthorizeSucced(final AuthenticationResp resp,
			final Context context) {
		// A null reply changes nothing. Past this check the code reads resp.iConfig, resp.iPhone
		// and resp.iChat directly, so callers pass a reply with all three set.
		if (resp == null) {
			return;
		}
		// The thread captures resp and context; the caller's thread is not blocked and gets no
		// signal when setup completes.
		new Thread() {

			@Override
			public void run() {
				GlobalVariable.lastTimeForAuth = System.currentTimeMillis();
				GlobalVariable.UserID = resp.iUserID;
				
				LogUtil.i("SessionKey是：" + (StringUtil.isNotEmpty(resp.iSessionKey) ? "******" : resp.iSessionKey));
				if (StringUtil.isNotEmpty(resp.iSessionKey)) {
					GlobalVariable.SessionKey = resp.iSessionKey;
				}
				GlobalVariable.ConfigVersion = GlobalVariable.Version;
				GlobalVariable.registerInstallFlag = false;
				GlobalVariable.RoamMobile = resp.iConfig.iDefaultNumber;
				GlobalVariable.RoamMobileMap=resp.iConfig.iMobile;
				GlobalVariable.iRoamVerify=Tools.nullToBoolean(GlobalVariable.RoamMobileMap.get(GlobalVariable.RoamMobile));
				LogUtil.i("号码是：" + resp.iMobile);
				if (StringUtil.isNotEmpty(resp.iMobile)) {
					GlobalVariable.Mobile = resp.iMobile;
				}
				// Optional config fields overwrite the globals only when present (non-null flags,
				// non-empty strings); otherwise the values already held are kept.
				if(resp.iConfig.iVerifiedCallerFlag != null)GlobalVariable.iCallerVerify = resp.iConfig.iVerifiedCallerFlag;
				if(!StringUtil.isEmpty(resp.iConfig.iServicePhone))GlobalVariable.iForeignServicePhone = resp.iConfig.iServicePhone;
				if(!StringUtil.isEmpty(resp.iConfig.iPreferentialInfo))GlobalVariable.iPreferentialInfo = resp.iConfig.iPreferentialInfo;
				if(!StringUtil.isEmpty(resp.iConfig.iUserRecommend))GlobalVariable.iUserRecommend = resp.iConfig.iUserRecommend;
				SipDataCenter sipDataCenter = SipDataCenter.getSipDataCenter();
				if (!StringUtil.isEmpty(resp.iPhone.iSipServer)) {
					sipDataCenter.setSipServer(resp.iPhone.iSipServer);
				}
				if (!StringUtil.isEmpty(resp.iPhone.iSipAccount)) {
					sipDataCenter.setSipAccount(resp.iPhone.iSipAccount);
				}
				if (!StringUtil.isEmpty(resp.iPhone.iSipPassword)) {
					sipDataCenter.setSipPassword(resp.iPhone.iSipPassword);
				}
				// The codec list sits on the application only around the codec reset and is
				// cleared right after.
				SaveCallApplication.sipCodecList = resp.iPhone.sipCodecList;
				
				PreferencesWrapper preferencesWrapper = new PreferencesWrapper(SaveCallApplication.appContext);
				Compatibility.resetCodecsSettings(preferencesWrapper);
				SaveCallApplication.sipCodecList =  null;
				
				
				ChatDataCenter.getChatDataCenter().setIMInfo(
						resp.iChat.iIMServer, resp.iChat.iIMAccount,
						resp.iChat.iIMPassword, resp.iChat.iIMDomain,
						resp.iChat.iIMPort, resp.iChat.iIMEnableSSL,
						resp.iChat.iIMEnableZip);
				ChatDataCenter.getChatDataCenter().setSmsSignName(
						resp.iConfig.iSmsSignature);
				if(resp.iConfig.iDisplayCallerFlag != null)GlobalVariable.iShowCaller = resp.iConfig.iDisplayCallerFlag;
				if(!StringUtil.isEmpty(resp.iConfig.iServiceTime))GlobalVariable.ServiceTime = resp.iConfig.iServiceTime;
				if(resp.iConfig.iEnableIntegralWall != null)GlobalVariable.iEnableIntegralWall = resp.iConfig.iEnableIntegralWall;
				if(resp.iConfig.iEnableReviewing!= null){
					GlobalVariable.iEnableReviewing = resp.iConfig.iEnableReviewing;
					LogUtil.i("是否正在审核"+GlobalVariable.iEnableReviewing);
				}
				Resources res = context.getResources();
				// The notification is posted only when the MD5 of the current preferential text
				// differs from the stored one, so the same text is not announced again on a later
				// login.
				String tmpPreferentialMd5 = Md5Util.toMd5(GlobalVariable.iPreferentialInfo);
				if(StringUtil.isNotEmpty(tmpPreferentialMd5) && !tmpPreferentialMd5.equalsIgnoreCase(GlobalVariable.iPreferentialMd5)){
					//更新MD5，生成通知栏
					GlobalVariable.iPreferentialMd5 = tmpPreferentialMd5;
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					// The text is passed to PushActivity through a static field, not an Intent
					// extra, so it must be set before the activity opens.
					PushActivity.content = GlobalVariable.iPreferentialInfo;
					Intent intent = new Intent(context, PushActivity.class);
					// On API 23 and above the PendingIntent is marked immutable; older levels pass
					// no flags.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0); 
					Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
							.setTicker(GlobalVariable.iPreferentialInfo).setDefaults(Notification.DEFAULT_SOUND)
							.setContentTitle(res.getString(R.string.preferential_notify)).setContentText(GlobalVariable.iPreferentialInfo)
							.setContentIntent(pendingIntent);
					if (Build.VERSION.SDK_INT >= 26) {
						// Since API 26 a notification is posted only on a channel.
						nm.createNotificationChannel(new NotificationChannel("preferential", res.getString(R.string.preferential_notify), NotificationManager.IMPORTANCE_DEFAULT));
						builder.setChannelId("preferential");
					}
					// Using a fixed id means a newer preferential notice replaces the previous one
					// rather than adding another.
					nm.notify(R.string.preferential_notify, builder.build());
					
				}
				
				// Saving happens after the MD5 update above, so the new hash is part of what
				// SaveConfig gets.
				GlobalVariable.SaveConfig();
				
				// 启动定时开始发送心跳包
				GlobalVariable.StartHeatbeat();

				SaveCallApplication.initBaseInfo();
				
				SaveCallApplication.loadAccountInfo();
				SaveCallApplication.startChatService();
				// The SIP account is registered before the SIP service starts, with SipDataCenter's
				// values, which keep the stored ones where the reply's are empty.
				SipAccountHelper.add(sipDataCenter.getSipServer(), sipDataCenter.getSipAccount(), sipDataCenter.getSipPassword());
				SaveCallApplication.startSipService();
				
			}
		}.start();
	}
}
