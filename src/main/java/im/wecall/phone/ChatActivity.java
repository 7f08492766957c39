package im.wecall.phone;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.utils.ToastUtil;
import com.galriria.entity.ChatEntity;
import com.galriria.rmi.ReceiveMessage;
import com.galriria.rmi.SendMessage;
import com.galriria.rmi.bean.ReceiveMessageResp;
import com.galriria.rmi.bean.SendMessageResp;

/**
 * Chat with the partner of the "chatEntity" extra: sends through SendMessage and shows what
 * ReceiveMessage returns.
 */
public class ChatActivity extends BaseActivity {
	ChatEntity chatEntity;
	TextView tv_chat_title;
	TextView tv_chat_messages;
	EditText et_chat_input;

	@Override
	public void initView() {
		setContentView(R.layout.activity_chat);
		tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);
		tv_chat_messages = (TextView) findViewById(R.id.tv_chat_messages);
		et_chat_input = (EditText) findViewById(R.id.et_chat_input);
	}

	@Override
	public void initData() {
		chatEntity = (ChatEntity) getIntent().getSerializableExtra("chatEntity");
		tv_chat_title.setText(chatEntity.showName);
		new ReceiveTask().execute();
	}

	@Override
	public void bindEvent() {
	}

	public void doClick(View view) {
		if (view.getId() == R.id.btn_chat_send) {
			if (et_chat_input.getText().length() == 0) {
				ToastUtil.show(this, R.string.chat_message_isnull);
				return;
			}
			new SendTask().execute(et_chat_input.getText().toString());
		}
	}

	class SendTask extends AsyncTask<String, Void, SendMessageResp> {
		String text;

		@Override
		protected SendMessageResp doInBackground(String... params) {
			text = params[0];
			SendMessage sendMessage = new SendMessage(ChatActivity.this);
			if (sendMessage.doSubmit(chatEntity.partner, text, 1)) {
				return sendMessage.getResult();
			}
			return null;
		}

		@Override
		protected void onPostExecute(SendMessageResp result) {
			if (result != null && result.result.code == 0) {
				tv_chat_messages.append("我: " + text + "\n");
				et_chat_input.setText("");
			} else {
				ToastUtil.show(ChatActivity.this, "发送失败");
			}
		}
	}

	class ReceiveTask extends AsyncTask<Void, Void, ReceiveMessageResp> {
		@Override
		protected ReceiveMessageResp doInBackground(Void... params) {
			ReceiveMessage receiveMessage = new ReceiveMessage(ChatActivity.this);
			if (receiveMessage.doSubmit()) {
				return receiveMessage.getResult();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReceiveMessageResp result) {
			if (result == null) return;
			// iMessages is newest first; shown oldest first
			for (int i = result.iMessages.size() - 1; i >= 0; i--) {
				ReceiveMessageResp.Message message = result.iMessages.get(i);
				tv_chat_messages.append(message.iNumber + ": " + message.iMessage + "\n");
			}
		}
	}
}
