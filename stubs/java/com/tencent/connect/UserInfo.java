// Stand-in for the QQ sign-in SDK's UserInfo (not on Maven Central); no members are called.
package com.tencent.connect;

public class UserInfo {
}
