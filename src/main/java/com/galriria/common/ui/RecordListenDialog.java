package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galriria.common.utils.FileUtil;
import com.galriria.helper.MediaHelper;

import im.wecall.phone.R;

public class RecordListenDialog extends Dialog {

	private String time;
	private String title;
	private String filePath;
	View.OnClickListener sendListener;
	Button btn_voice_listen;
	/**
	 * Tracks whether this dialog started playback. It is set back to false on stop and on
	 * completion.
	 */
	boolean playing = false;

	public RecordListenDialog(Context context, String time, String title,
			String filePath) {
		super(context, R.style.diyDialog);
		this.time = time;
		this.title = title;
		this.filePath = filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_record_voice);
		TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText(title);
		btn_voice_listen = (Button) findViewById(R.id.btn_voice_listen);
		btn_voice_listen.setText(time);
		btn_voice_listen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button both plays and stops; its icon shows the action the next tap will
				// take.
				if (playing) {
					btn_voice_listen
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.voice_play, 0, 0, 0);
					MediaHelper.getInstance().stopPlay();
					playing = false;
				} else {
					playing = true;
					btn_voice_listen
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.voice_stop, 0, 0, 0);
					MediaHelper.getInstance().playMedia(filePath,
							new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Resets the state when the clip ends on its own, so the next
									// tap plays again.
									playing = false;
									btn_voice_listen
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.voice_play, 0,
													0, 0);
								}
							});
				}
			}
		});
		findViewById(R.id.btn_choose_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// Discards the recording: playback stops and the file is deleted after the
						// dialog closes.
						MediaHelper.getInstance().stopPlay();
						FileUtil.deleteFile(filePath);
					}
				});
		findViewById(R.id.btn_choose_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// Stops any playback before handing off, so audio does not keep playing
						// after sending.
						MediaHelper.getInstance().stopPlay();
						// The send listener is optional; without one this button only closes the
						// dialog.
						if (sendListener != null) {
							sendListener.onClick(v);
						}
					}
				});
	}

	/**
	 * Read when the button is tapped, so it may be set before or after show().
	 */
	public void setSendListener(View.OnClickListener sendListener) {
		this.sendListener = sendListener;
	}
}
