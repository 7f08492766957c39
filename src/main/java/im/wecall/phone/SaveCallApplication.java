/*
 * Holds app-wide static state and start-up steps: on creation it keeps the context, loads the
 * saved config and fills GlobalVariable's device fields, and other code calls its static methods
 * to start the chat and SIP connections or force a new login. initBaseInfo, getImageLoader and
 * reLoginByUser read appContext, so they need onCreate to have run first. The two activity lists
 * are copy-on-write, so adding or removing a screen while one of them is being iterated does not
 * throw.
 */
package im.wecall.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.csipsimple.utils.SipStack;
import com.galriria.common.utils.Tools;
import com.galriria.entity.RechargeAmount;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.SipDataCenter;
import com.galriria.service.Heartbeat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaveCallApplication extends Application {
	/** Open screens after login (BaseActivity) and before it (UnloginActivity). */
	public static List<Activity> activitys = new CopyOnWriteArrayList<Activity>();
	public static List<Activity> unloginActivities = new CopyOnWriteArrayList<Activity>();
	public static Context appContext;
	/** The SIP codecs of the login being applied. */
	public static List<String> sipCodecList;
	public static List<RechargeAmount> moblieRechargeAmounts;

	private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46007");
	private static final List<String> CHINA_TELECOM = Arrays.asList("46003", "46005", "46011");

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: initBaseInfo reads appContext to get the telephony service.
		appContext = this;
		GlobalVariable.LoadConfig();
		initBaseInfo();
	}

	/** Fills GlobalVariable's device fields. */
	public static void initBaseInfo() {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Each telephony read is guarded on its own, so a denied permission blanks only that
			// field; a null answer goes through Tools.nullToString.
			GlobalVariable.IMEI = Tools.nullToString(tm.getDeviceId());
		} catch (SecurityException e) {
			GlobalVariable.IMEI = "";
		}
		try {
			GlobalVariable.IMSI = Tools.nullToString(tm.getSubscriberId());
		} catch (SecurityException e) {
			GlobalVariable.IMSI = "";
		}
		try {
			GlobalVariable.MobileFromTM = Tools.nullToString(tm.getLine1Number());
		} catch (SecurityException e) {
			GlobalVariable.MobileFromTM = "";
		}
		GlobalVariable.SMSC = "";
		GlobalVariable.Locale = Locale.getDefault().toString();
		GlobalVariable.UA = Build.MODEL;
		String operator = tm.getSimOperator();
		// The SIM operator code is matched against the two lists; a code in neither list gives
		// user_sim_type 0.
		if (CHINA_MOBILE.contains(operator)) {
			GlobalVariable.user_sim_type = 16777217;
		} else if (CHINA_TELECOM.contains(operator)) {
			GlobalVariable.user_sim_type = 16777219;
		} else {
			GlobalVariable.user_sim_type = 0;
		}
	}

	/** Reloads the saved account. */
	public static void loadAccountInfo() {
		GlobalVariable.LoadConfig();
	}

	/**
	 * Synchronized so two first callers cannot both initialise the shared ImageLoader; later calls
	 * just return the instance.
	 */
	public static synchronized ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(appContext));
		}
		return loader;
	}

	/** Connects and logs in to the chat server off the main thread. */
	public static void startChatService() {
		// A separate thread because connecting and logging in is network work, which Android does
		// not allow on the main thread; nothing here waits for it or reports its outcome.
		new Thread() {
			@Override
			public void run() {
				ASmackHelper.connectAndLogin();
			}
		}.start();
	}

	/** Starts the SIP stack with SipDataCenter's account, which registers it. */
	public static void startSipService() {
		SipDataCenter sip = SipDataCenter.getSipDataCenter();
		SipStack.start(sip.getSipServer(), sip.getSipAccount(), sip.getSipPassword());
	}

	/** The account logged in elsewhere: clears the user, stops the heartbeat, asks for a new login. */
	public static void reLoginByUser() {
		GlobalVariable.cleanUserData();
		appContext.stopService(new Intent(appContext, Heartbeat.class));
		Intent intent = new Intent(appContext, UserLoginActivity.class);
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("canback", true);
		appContext.startActivity(intent);
	}
}
