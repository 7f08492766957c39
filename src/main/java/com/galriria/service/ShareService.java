package com.galriria.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Builds the links of the public share pages; it makes no network call. */
public class ShareService {

	/**
	 * type 1 Sina Weibo, 2 Tencent Weibo, 3 QQ zone (summary is used there only); "" for any
	 * other type. The third argument is not used by these pages.
	 */
	public String getShareURL(String url, String imgUrl, String a, String text, String summary, int type) {
		switch (type) {
		case 1:
			return "http://service.weibo.com/share/share.php?url=" + enc(url) + "&title=" + enc(text) + "&pic=" + enc(imgUrl);
		case 2:
			return "http://share.v.t.qq.com/index.php?c=share&a=index&url=" + enc(url) + "&title=" + enc(text) + "&pic=" + enc(imgUrl);
		case 3:
			return "http://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey?url=" + enc(url) + "&title=" + enc(text)
					+ "&pics=" + enc(imgUrl) + "&summary=" + enc(summary);
		default:
			return "";
		}
	}

	private static String enc(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
