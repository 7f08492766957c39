package com.galriria.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.PhoneLoc;

import im.wecall.phone.ChatActivity;
import im.wecall.phone.R;

/**
 * Row for one phone number of a contact, with buttons to call it or open a chat with it.
 */
public class ContactDetailItemView extends LinearLayout {
	Activity activity;
	String tel;

	public ContactDetailItemView(Activity activity, String tel) {
		super(activity);
		// Attaching to this view makes the layout's children ours, so init() can find them by id.
		LayoutInflater.from(activity).inflate(R.layout.view_contact_detail_item,
				this, true);
		this.tel = tel;
		this.activity = activity;
		// Runs after tel is stored, because init() reads it.
		init();
	}

	private void init() {
		TextView tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		TextView tv_area = (TextView) findViewById(R.id.tv_area);
		tv_telnum.setText(tel);
		tv_area.setText(PhoneLoc.getLocName(tel));
		findViewById(R.id.ib_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact name is looked up on each tap, not once when the row is built.
				PhoneUtil.saveCall(activity, tel, ZLTContactUtil.getContactNameByPhoneNumber(tel));
			}
		});
		findViewById(R.id.ib_sms).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatEntity chatEntity = new ChatEntity();
				Intent intent = new Intent(activity, ChatActivity.class);
				ZLTContact zltContact = ZLTContactUtil.getZLTContactByPhonenumber(tel);
				// chat-enabled users get an in-app chat, everyone else an SMS conversation
				if (StringUtil.isNotEmpty(zltContact.userNumber) && zltContact.chat > 0) {
					chatEntity.curSendType = 2;
					chatEntity.partner = zltContact.userNumber;
					chatEntity.partnerType = 2;
				} else {
					chatEntity.curSendType = 1;
					chatEntity.partner = zltContact.fullNumber;
					chatEntity.partnerType = 1;
				}
				// Copied in both branches, so the chat screen gets both numbers whichever send
				// type was chosen.
				chatEntity.userNumber = zltContact.userNumber;
				chatEntity.fullNumber = zltContact.fullNumber;
				chatEntity.showName = zltContact.displayName;
				intent.putExtra("chatEntity", chatEntity);
				activity.startActivity(intent);
			}
		});
	}
}
