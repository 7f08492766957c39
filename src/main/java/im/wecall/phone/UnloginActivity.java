package im.wecall.phone;

import android.app.Activity;
import android.os.Bundle;

/** A screen before login; the back key leaves it only when it can go back. */
public class UnloginActivity extends Activity {
	private boolean canBackable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SaveCallApplication.unloginActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SaveCallApplication.unloginActivities.remove(this);
	}

	@Override
	public void onBackPressed() {
		if (getCanBackable()) {
			finish();
		}
	}

	public void setCanBackable(boolean canBackable) {
		this.canBackable = canBackable;
	}

	public boolean getCanBackable() {
		return canBackable;
	}
}
