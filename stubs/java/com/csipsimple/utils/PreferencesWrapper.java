// Stand-in for CSipSimple's PreferencesWrapper (SIP stack settings, not on Maven Central).
package com.csipsimple.utils;

import android.content.Context;

public class PreferencesWrapper {

	public PreferencesWrapper(Context context) {
	}
}
