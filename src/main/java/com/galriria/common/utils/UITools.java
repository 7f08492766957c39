package com.galriria.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class UITools {

	public interface DowncountListener {
		void finishDowncount();
	}

	/**
	 * Shows template with placeholder replaced by the seconds left, once a second on the main
	 * thread; at zero the listener is called.
	 */
	public static void countdownTextToZero(final TextView tv, final String template, final String placeholder,
			final int seconds, final DowncountListener l) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			int left = seconds;

			@Override
			public void run() {
				if (left > 0) {
					tv.setText(template.replace(placeholder, String.valueOf(left)));
					left--;
					handler.postDelayed(this, 1000);
				} else {
					l.finishDowncount();
				}
			}
		});
	}
}
