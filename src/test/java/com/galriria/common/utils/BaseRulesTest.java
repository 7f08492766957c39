/*
 * Host-side checks under Robolectric of shared helpers: integer parsing, phone number
 * classification on numbers built with a nation code prefix, and saving and loading the config
 * held in GlobalVariable.
 */
package com.galriria.common.utils;

import static org.junit.Assert.*;

import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
	// stringToInt never throws: bad, empty or null text gives 0
	@Test
	public void stringToInt() {
		// Surrounding spaces are ignored, as 12 shows; a decimal point makes the text bad, so 1.5
		// gives 0.
		assertEquals(12, Tools.stringToInt(" 12 "));
		assertEquals(0, Tools.stringToInt("1.5"));
		assertEquals(0, Tools.stringToInt("abc"));
		assertEquals(0, Tools.stringToInt(""));
		assertEquals(0, Tools.stringToInt(null));
	}

	// numbers as UserLoginActivity builds them: nation code + typed text
	@Test
	public void numbers() {
		// An eleven-digit mobile is valid and not peculiar, short numbers such as 110 and 10086
		// are peculiar, a nine-digit number starting with 0 is not, the + form is valid too, and
		// the prefix alone or with letters is invalid.
		assertTrue(PhoneUtil.isValidNumber("0086" + "13812345678"));
		assertFalse(PhoneUtil.isPeculiarNumber("0086" + "13812345678"));
		assertTrue(PhoneUtil.isValidNumber("0086" + "110"));
		assertTrue(PhoneUtil.isPeculiarNumber("0086" + "110"));
		assertTrue(PhoneUtil.isPeculiarNumber("0086" + "10086"));
		assertFalse(PhoneUtil.isPeculiarNumber("0086" + "021123456"));
		assertTrue(PhoneUtil.isValidNumber("+8613812345678"));
		assertFalse(PhoneUtil.isValidNumber("0086" + "abc"));
		assertFalse(PhoneUtil.isValidNumber("0086"));
	}

	// SaveConfig/LoadConfig round trip, and LoadConfig reads the keys other code writes
	@Test
	public void config() {
		GlobalVariable.UserID = 10009;
		GlobalVariable.Mobile = "13800000009";
		GlobalVariable.iPreferentialMd5 = "md5a";
		GlobalVariable.iShowCaller = true;
		GlobalVariable.SaveConfig();
		// Every saved field is changed before LoadConfig, so the assertions can pass only from
		// what was stored.
		GlobalVariable.UserID = 1;
		GlobalVariable.Mobile = GlobalVariable.iPreferentialMd5 = null;
		GlobalVariable.iShowCaller = false;
		GlobalVariable.LoadConfig();
		assertEquals(10009, GlobalVariable.UserID);
		assertEquals("13800000009", GlobalVariable.Mobile);
		assertEquals("md5a", GlobalVariable.iPreferentialMd5);
		assertTrue(GlobalVariable.iShowCaller);
		ConfigService cs = ConfigService.getConfigService();
		// Writing through ConfigService under these key names and then loading shows LoadConfig
		// reads those exact keys.
		cs.setString("SessionKey", "k2");
		cs.setString("Password", "k2");
		cs.setBoolean("iShowCaller", false);
		cs.setBoolean("activateInstallFlag", true);
		GlobalVariable.LoadConfig();
		assertEquals("k2", GlobalVariable.SessionKey);
		assertEquals("k2", GlobalVariable.Password);
		assertFalse(GlobalVariable.iShowCaller);
		assertTrue(GlobalVariable.activateInstallFlag);
	}
}
