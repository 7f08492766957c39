/*
 * A plain result holder; its fields stay 0 or null until they are filled.
 */
package com.galriria.rmi;

/** GetMoblieNumberByAccessToken's reply. */
public class GetMobileNumberByTokenResp {
	public int code;
	public String mobileNumber;
	public String password;
}
