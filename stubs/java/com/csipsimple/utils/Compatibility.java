// Stand-in for CSipSimple's Compatibility (SIP stack, not on Maven Central): keeps the codec list
// the app publishes in SaveCallApplication.sipCodecList as the enabled codecs.
package com.csipsimple.utils;

import java.util.ArrayList;
import java.util.List;

import im.wecall.phone.SaveCallApplication;

public class Compatibility {

	public static List<String> enabledCodecs = new ArrayList<String>();

	public static void resetCodecsSettings(PreferencesWrapper prefs) {
		List<String> codecs = SaveCallApplication.sipCodecList;
		enabledCodecs = codecs == null ? new ArrayList<String>() : new ArrayList<String>(codecs);
	}
}
