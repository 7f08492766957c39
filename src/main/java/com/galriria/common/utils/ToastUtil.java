package com.galriria.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Toasts are posted to the main looper, so any thread may call these. */
public class ToastUtil {

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		show(context, text, 0);
	}

	/** A gravity of 0 keeps the toast's default position. */
	public static void show(final Context context, final String text, final int gravity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				if (gravity != 0) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		});
	}

	public static void showBottom(Context context, String text) {
		show(context, text, Gravity.BOTTOM);
	}

	/** Debug text: logged only, never shown. */
	public static void debugApp(Context context, String text) {
		LogUtil.i(text);
	}
}
