/*
 * Contact record that ZLTContactUtil fills with a number and a display name.
 */
package com.galriria.entity;

public class ZLTContact {
	public String userNumber;
	public String fullNumber;
	public String displayName;
	public int chat;
}
