/*
 * Robolectric tests that build the app's dialogs, list rows and chat screen inside a plain
 * Activity, click through them, and check the text, visibility and drawables they show and the
 * intents they start. The shared field a hosts every view and records the activities they start.
 * The static helpers advance the main looper (idle), read back a drawable's resource id (res) or a
 * TextView's text (text). next pops the intents that a started. The chat test also sends and reads
 * messages through TestServer and waits with Poll.
 */
package im.wecall.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.common.ui.*;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.RechargeAmount;
import com.galriria.rmi.SendMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own activity and
	 * its own queue of started intents.
	 */
	Activity a = Robolectric.setupActivity(Activity.class);

	static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs the tasks that come due in
		// that span, such as a media player's completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int res(android.graphics.drawable.Drawable d) {
		// Compares drawables by the resource id Robolectric recorded when it created them, not by
		// their pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	static String text(Object o, int id) {
		// Anything that is neither a View nor an Activity is cast to Dialog, so any other type
		// throws ClassCastException; the view found under id must be a TextView.
		View v = o instanceof View ? ((View) o).findViewById(id) : o instanceof Activity
				? ((Activity) o).findViewById(id) : ((android.app.Dialog) o).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	Intent next() {
		// Each call removes one intent from the queue, so successive calls return the started
		// intents in start order.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menu() {
		List<Integer> taps = new ArrayList<>();
		MenuDialog d = new MenuDialog(a, Arrays.asList("复制", "删除"), "菜单");
		d.setOnItemClickListener((p, v, i, id) -> taps.add(i));
		d.show();
		assertEquals("菜单", text(d, R.id.tv_dialog_title));
		ListView lv = d.findViewById(R.id.listview_dialog_menu);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("删除", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
		// Position 1 is "删除", so the listener records index 1.
		shadowOf(lv).performItemClick(1);
		assertEquals(Arrays.asList(1), taps);
		// obtain(downTime 0, eventTime 0, action 0 = ACTION_DOWN, x 1, y 1, meta 0): a single
		// press on the outside area is enough to dismiss the dialog.
		d.findViewById(R.id.linear_outside).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 1, 1, 0));
		assertFalse(d.isShowing());
		d = new MenuDialog(a, Arrays.asList("x"), "");
		d.show();
		// An empty title hides the title view instead of showing a blank line.
		assertEquals(View.GONE, d.findViewById(R.id.tv_dialog_title).getVisibility());
		InviteDialogView invite = new InviteDialogView(a);
		invite.show();
		assertTrue(invite.isShowing());
	}

	@Test
	public void recordListen() throws Exception {
		File f = File.createTempFile("rec", ".amr");
		// Gives ShadowMediaPlayer a 1000 ms duration and no preparation delay for the temp file,
		// so the player can open it and reach its end within idle(2000).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A one-element array lets the lambda set the flag, because a captured local must stay
		// effectively final.
		boolean[] sent = {false};
		RecordListenDialog d = new RecordListenDialog(a, "3\"", "试听", f.getPath());
		d.setSendListener(v -> sent[0] = true);
		d.show();
		TextView b = d.findViewById(R.id.btn_voice_listen);
		// Clicks alternate between playing (stop icon) and stopping (play icon). The third click
		// plays to the end, and completion alone puts the play icon back.
		b.performClick();
		assertEquals(R.drawable.voice_stop, res(b.getCompoundDrawables()[0]));
		b.performClick();
		assertEquals(R.drawable.voice_play, res(b.getCompoundDrawables()[0]));
		b.performClick();
		idle(2000);
		assertEquals("played to its end", R.drawable.voice_play, res(b.getCompoundDrawables()[0]));
		// The fourth click starts playback again; sending then closes the dialog in mid-play.
		b.performClick();
		d.findViewById(R.id.btn_choose_right).performClick();
		idle(2000);
		assertTrue(sent[0]);
		assertFalse(d.isShowing());
		assertEquals("stopped, so no completion", R.drawable.voice_stop, res(b.getCompoundDrawables()[0]));
		d = new RecordListenDialog(a, "1\"", "试听", f.getPath());
		d.show();
		d.findViewById(R.id.btn_choose_left).performClick();
		assertFalse(f.exists());
	}

	@Test
	public void gameHall() {
		ComponentName game = new ComponentName("com.game.one", "com.game.one.Main");
		// Only com.game.one gets a launcher activity, so the first entry is treated as installed
		// and the second is not.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(game, filter);
		GameHallMainTopContentView bar = new GameHallMainTopContentView(a);
		bar.addCurrentDataPlay("一号", "", 1, "com.game.one", "http://h/one.apk");
		bar.addCurrentDataPlay("二号", "", 2, "com.game.two", "http://h/two.apk");
		android.view.ViewGroup line = bar.findViewById(R.id.lineContainer);
		assertEquals(2, line.getChildCount());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_current_date).getVisibility());
		assertEquals("二号", text(line.getChildAt(1), R.id.name));
		// An installed game is launched by its component. A missing one opens its apk URL with
		// ACTION_VIEW.
		line.getChildAt(0).performClick();
		assertEquals(game, next().getComponent());
		line.getChildAt(1).performClick();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://h/two.apk", view.getDataString());
	}

	RechargeAmount amount(int value) {
		RechargeAmount r = new RechargeAmount();
		r.value = value;
		// For example, 50 gives the title "50元" and the description "送50".
		r.title = value + "元";
		r.description = "送" + value;
		return r;
	}

	@Test
	public void rechargeAmount() {
		RechargeAmount fifty = amount(50);
		// The two flag pairs give the first row the hot badge, the top-rounded background and the
		// spacer. The last row gets the bottom-rounded background, and its badge and spacer are
		// gone.
		RechargeAmountItemView first = new RechargeAmountItemView(a, fifty, true, false);
		RechargeAmountItemView last = new RechargeAmountItemView(a, amount(30), false, true);
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_recharge_hot).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.iv_recharge_hot).getVisibility());
		assertEquals("50元", text(first, R.id.tv_recharge_title));
		assertEquals(R.drawable.view_bg_top_rounded_selector, res(first.findViewById(R.id.linear_recharge_amount).getBackground()));
		assertEquals(R.drawable.view_bg_bottom_rounded_selector, res(last.findViewById(R.id.linear_recharge_amount).getBackground()));
		assertEquals(View.VISIBLE, first.findViewById(R.id.view_space).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.view_space).getVisibility());
		first.findViewById(R.id.linear_recharge_amount).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		assertEquals(RechargeTypeActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(50, r.intent.getIntExtra("amount", 0));
		assertEquals("送50", r.intent.getStringExtra("recharge_desc"));
		// The pay channels reach RechargeTypeActivity through a static field: the same list
		// instance is handed over, not one carried in the intent.
		assertSame(fifty.payChannels, RechargeTypeActivity.payChannels);
	}

	@Test
	public void contactRow() {
		ContactDetailItemView row = new ContactDetailItemView(a, "13800001234");
		assertEquals("13800001234", text(row, R.id.tv_telnum));
		// The row derives the area label from the number itself; this number is expected to show
		// 北京.
		assertEquals("北京", text(row, R.id.tv_area));
		row.findViewById(R.id.ib_call).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001234", call.getDataString());
		row.findViewById(R.id.ib_sms).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatEntity e = (ChatEntity) chat.getSerializableExtra("chatEntity");
		assertEquals("13800001234", e.partner);
		assertEquals(1, e.curSendType);
	}

	static android.content.Context ctx() {
		// Reads the application context from the app's static field rather than from the test
		// activity.
		return SaveCallApplication.appContext;
	}

	@Test
	public void chat() throws Exception {
		TestServer.point();
		// Cuts the first three characters off a fresh value to get a shared suffix. Prefixing it
		// with 135, 136 and 137 gives three distinct numbers for me, the partner and the sender.
		String n = Poll.fresh().substring(3);
		String me = "135" + n, partner = "136" + n;
		// While 137 plus the suffix is the account, two messages are submitted for me. The account
		// is then switched to me, so the chat screen should list both in order under the sender's
		// number.
		TestServer.account("137" + n);
		new SendMessage(ctx()).doSubmit(me, "你好", 1);
		new SendMessage(ctx()).doSubmit(me, "再见", 1);
		TestServer.account(me);
		ChatEntity e = new ChatEntity();
		e.partner = partner;
		e.showName = "小王";
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class,
				new Intent(ctx(), ChatActivity.class).putExtra("chatEntity", e)).setup().get();
		assertEquals("小王", text(c, R.id.tv_chat_title));
		Poll.until(100, () -> text(c, R.id.tv_chat_messages).contains("137" + n + ": 你好\n137" + n + ": 再见"));
		// With the input still empty, sending only shows the prompt toast.
		c.findViewById(R.id.btn_chat_send).performClick();
		Poll.toast("请输入消息内容");
		((TextView) c.findViewById(R.id.et_chat_input)).setText("在吗");
		c.findViewById(R.id.btn_chat_send).performClick();
		Poll.until(100, () -> text(c, R.id.tv_chat_messages).contains("我: 在吗"));
		// The messages waiting for the partner are read as sender at index 0 and text at index 2.
		List<String[]> got = TestServer.server().messages(partner);
		assertEquals(me, got.get(0)[0]);
		assertEquals("在吗", got.get(0)[2]);
	}
}
