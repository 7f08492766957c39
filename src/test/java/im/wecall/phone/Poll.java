package im.wecall.phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper, its clock moved ms a step (0: held), until a condition holds; then idles once more. */
class Poll {
	static void until(long ms, BooleanSupplier c) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (c.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}
		throw new AssertionError("timed out");
	}

	static void toast(String text) throws Exception {
		until(0, () -> ShadowToast.showedToast(text));
	}

	static String fresh() {
		return "139" + (10000000 + (int) (Math.random() * 89999999));
	}
}
