/*
 * Drives XMPPConnectionListener's callbacks by hand and checks ASmackHelper's connected and
 * loginSuccess flags after each, plus that a stream error other than conflict keeps the session
 * and starts no screen.
 */
package com.galriria.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class XMPPConnectionListenerTest {
	/**
	 * True if either flag is set, so assertFalse(up()) proves both were cleared.
	 */
	static boolean up() {
		return ASmackHelper.connected || ASmackHelper.loginSuccess;
	}

	@Test // flags follow the connection; errors other than "conflict" ask for no new login
	public void flagsAndConflict() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		XMPPConnectionListener l = new XMPPConnectionListener();
		l.reconnectionSuccessful();
		assertTrue(ASmackHelper.connected && ASmackHelper.loginSuccess);
		l.connectionClosed();
		assertFalse(up());
		// Each close is preceded by a successful reconnection, so the flags start set and their
		// clearing can be observed.
		l.reconnectionSuccessful();
		l.reconnectionFailed(new Exception("x"));
		assertFalse(up());
		GlobalVariable.SessionKey = "k";
		l.reconnectionSuccessful();
		l.connectionClosedOnError(new XMPPException(new StreamError("system-shutdown")));
		assertFalse(up());
		assertEquals("k", GlobalVariable.SessionKey);
		assertNull(app.getNextStartedActivity());
	}
}
