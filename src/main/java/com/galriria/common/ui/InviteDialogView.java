package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;

import im.wecall.phone.R;

public class InviteDialogView extends Dialog {

	/**
	 * Uses the default dialog theme, unlike the diyDialog-styled dialogs.
	 */
	public InviteDialogView(Context context) {
		super(context);
		setContentView(R.layout.dialog_general_cantact_invite);
	}

}
