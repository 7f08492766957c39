package com.galriria.common.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galriria.entity.ZLTContact;

import im.wecall.phone.SaveCallApplication;

public class ZLTContactUtil {

	/**
	 * Name of the phone contact with this number, "" when there is none.
	 */
	public static String getContactNameByPhoneNumber(String number) {
		String name = "";
		if (StringUtil.isEmpty(number)) return name;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try {
			Cursor cursor = SaveCallApplication.appContext.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			LogUtil.e("getContactNameByPhoneNumber: " + e);
		}
		return name;
	}

	/**
	 * Never null. There is no chat-user directory here, so userNumber stays null and chat 0.
	 */
	public static ZLTContact getZLTContactByPhonenumber(String number) {
		ZLTContact contact = new ZLTContact();
		contact.fullNumber = number;
		String name = getContactNameByPhoneNumber(number);
		contact.displayName = StringUtil.isEmpty(name) ? number : name;
		return contact;
	}
}
