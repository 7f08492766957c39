package im.wecall.phone;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.SendMessage;

/**
 * SMS invite: the numbers entered (separated by commas, spaces or new lines) get the invite text
 * GlobalVariable.iUserRecommend through SendMessage.
 */
public class AddContactActivity extends BaseActivity {

	private static final String SEPARATORS = "[,，;；\\s]+";
	private EditText et_numbers;

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_contact);
		et_numbers = (EditText) findViewById(R.id.et_numbers);
	}

	@Override
	public void initData() {
	}

	@Override
	public void bindEvent() {
	}

	public void doClick(View view) {
		if (view.getId() != R.id.btn_send) return;
		String text = et_numbers.getText().toString().replaceAll("^" + SEPARATORS + "|" + SEPARATORS + "$", "");
		if (text.length() == 0) {
			ToastUtil.show(this, "请输入号码");
			return;
		}
		String[] numbers = text.split(SEPARATORS);
		new SendTask(numbers.length).execute(TextUtils.join(",", numbers));
	}

	private class SendTask extends AsyncTask<String, Void, Boolean> {
		SendMessage sendMessage;
		int count;

		SendTask(int count) {
			this.count = count;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			sendMessage = new SendMessage(AddContactActivity.this);
			return sendMessage.doSubmit(params[0], GlobalVariable.iUserRecommend, count);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && sendMessage.getResult().result.code == 0) {
				ToastUtil.show(AddContactActivity.this, "邀请已发送");
			} else {
				ToastUtil.show(AddContactActivity.this, "邀请发送失败");
			}
		}
	}
}
