/*
 * Stateless static helpers for a WebView-based app. They cover device and network queries,
 * encoding a user name and escaping a URL so both can ride in query strings and injected
 * javascript: markup, a host check against a domain, and the MD5 signature for a WeChat Pay
 * request. No method keeps state, so calls can come in any order.
 */
package com.privaria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	public static String getDeviceId(Context context) {
		// Reads ANDROID_ID through the context's content resolver; BridgeTest sets it with
		// putString and expects it back unchanged.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 用户名的base64编码(URL安全, 不换行), 用于?u=参数
	 */
	public static String encUname(String uname) {
		// NO_WRAP keeps long names on one line, and URL_SAFE writes - and _ in place of + and /.
		// The = padding is kept, so the output equals java.util.Base64's URL encoder, as UtilTest
		// checks.
		return Base64.encodeToString(uname.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * 网址的主机不在 domain 及其子域名下: 站外网页(没有主机的网址如 tel: 不算)
	 */
	public static boolean isOutside(String url, String domain) {
		String host = Uri.parse(url).getHost();
		return host != null && !host.equals(domain) && !host.endsWith("." + domain);
	}

	/**
	 * 网址放进 javascript:document.body.innerHTML="<div onclick=window.location='网址' ...>" 里:
	 * javascript:网址会先解码一次: %写成%25, 引号、反斜杠、尖括号和空白写成%25XX(解码后是%XX), &写成&amp;
	 */
	public static String escUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '%') {
				// After the single decode %25 becomes % again, so escapes already in the URL
				// survive.
				sb.append("%25");
			} else if (c <= ' ' || "'\"\\<>".indexOf(c) >= 0) {
				// Example: a single quote (0x27) becomes %2527, which decodes once to %27, so it
				// cannot close the quoted window.location string.
				sb.append(String.format("%%25%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null) and a network that exists but is not connected both give false.
		return info != null && info.isConnected();
	}

	/**
	 * 微信APP支付签名: 字段按ASCII排序, 末尾加key, MD5后转大写
	 */
	public static String wxpaySign(String appId, String nonceStr, String partnerId, String prepayId, String timeStamp, String key) {
		// The fields already stand in ASCII order of their names; package is the fixed Sign=WXPay,
		// and key is appended last.
		String str = "appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid=" + partnerId
				+ "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + key;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// For a byte, %02X adds 2^8 to negative values, so each byte gives exactly two
				// uppercase hex digits and the result is 32 characters.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected; wrapping keeps
			// the signature free of checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
