package com.galriria.entity;

import java.io.Serializable;

/**
 * Who a chat is with; passed to ChatActivity as the "chatEntity" extra.
 */
public class ChatEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int curSendType;
	public int partnerType;
	public String partner;
	public String userNumber;
	public String fullNumber;
	public String showName;
}
