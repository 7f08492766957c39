package im.wecall.phone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 错误界面: shows the ErrorTitle and ErrorDesc extras (ErrorCode 3 no network, 4 no server reply).
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		((TextView) findViewById(R.id.tv_error_title)).setText(getIntent().getStringExtra("ErrorTitle"));
		((TextView) findViewById(R.id.tv_error_desc)).setText(getIntent().getStringExtra("ErrorDesc"));
	}
}
