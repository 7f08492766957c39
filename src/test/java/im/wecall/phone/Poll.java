package im.wecall.phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper (clock held) until a condition holds. */
class Poll {
	static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static void toast(String text) throws Exception {
		until(() -> ShadowToast.showedToast(text));
	}

	static String fresh() {
		return "139" + (10000000 + (int) (Math.random() * 89999999));
	}
}
