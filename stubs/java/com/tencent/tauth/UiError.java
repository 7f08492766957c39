// Stand-in for the QQ sign-in SDK's error object (not on Maven Central).
package com.tencent.tauth;

public class UiError {
	public String errorDetail;
}
