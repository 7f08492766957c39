package im.wecall.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the server replacement on 127.0.0.1, the app pointed at it, Launcher started
 * and each screen it reaches printed with its visible text (a password login on the way).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("server " + TestServer.point());
		Activity screen = Robolectric.setupActivity(Launcher.class);
		print(screen);
		screen = follow(screen);
		print(screen);
		((TextView) screen.findViewById(R.id.btn_password_login)).performClick();
		screen = follow(screen);
		((EditText) screen.findViewById(R.id.input_mobile_number)).setText("13800000001");
		((EditText) screen.findViewById(R.id.input_password)).setText("123456");
		print(screen);
		screen.findViewById(R.id.login_immediately).performClick();
		print(follow(screen));
	}

	/** Runs the app (500 ms a step) until the given screen starts another one, and returns its intent. */
	static Intent next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		Poll.until(500, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the app until the given screen starts another one, and returns that one. */
	static Activity follow(Activity from) throws Exception {
		Intent next = next(from);
		return Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	static void print(Activity a) {
		StringBuilder text = new StringBuilder();
		collect(a.getWindow().getDecorView(), text);
		System.out.println("[" + a.getClass().getSimpleName() + "]" + text);
	}

	private static void collect(View v, StringBuilder text) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) text.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text);
	}
}
