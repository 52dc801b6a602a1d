/*
 * Robolectric tests of the JavaScript bridge that MainActivity registers on its current page's
 * WebView under the name androidJs. Each test starts a fresh activity, takes the bridge from the
 * WebView shadow and calls it as page script would. It then checks the effects through the seres
 * preferences, the page URL, toasts, the clipboard, the request WXAPIFactory.lastReq last kept,
 * and the activity's handler.
 */
package com.privaria.seres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private MainActivity main;
	private AndroidDataForJs js;

	/**
	 * Runs before each test, so every test gets a new activity and the bridge from its current
	 * page.
	 */
	@Before
	public void startApp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		js = (AndroidDataForJs) shadowOf(main.getCurrentViewItem().webView).getJavascriptInterface("androidJs");
	}

	/**
	 * The test relies on refreshPage(0) loading the first tab again, so the returned URL reflects
	 * user info saved after the activity started.
	 */
	private String pageUrl() {
		main.refreshPage(0);
		return shadowOf(main.getCurrentViewItem().webView).getLastLoadedUrl();
	}

	@Test
	public void userInfoIsSavedAndCarriedByPageLoads() {
		SharedPreferences prefs = main.getSharedPreferences("seres", Context.MODE_PRIVATE);
		// The three arguments are expected under the keys loginFlag, uname and encyptUname.
		js.saveUserInfo("1", "bob", "enc-bob");
		assertEquals("1", prefs.getString("loginFlag", null));
		assertEquals("bob", prefs.getString("uname", null));
		assertEquals("enc-bob", prefs.getString("encyptUname", null));
		// The u parameter carries encUname of the saved name, and an empty name gives an empty u.
		assertEquals("http://as.webapp.example:8377/p/b/index?u=Ym9i", pageUrl());
		js.saveUserInfo("0", "", "");
		assertEquals("http://as.webapp.example:8377/p/b/index?u=", pageUrl());

		// An unknown key reads back as an empty string rather than null, and addClientInfo with
		// key uname is expected to replace the name that the next page URL carries.
		js.addClientInfo("city", "Chongqing");
		assertEquals("Chongqing", js.getClientInfo("city"));
		assertEquals("", js.getClientInfo("never"));
		js.addClientInfo("uname", "carol");
		assertEquals("carol", js.getClientInfo("uname"));
		assertEquals("http://as.webapp.example:8377/p/b/index?u=Y2Fyb2w=", pageUrl());
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		assertEquals("device-42", js.getDeviceId());
		assertEquals(15, js.getVersion());
		assertEquals(2, js.getMiniVersion());
		assertEquals(2, js.getAppType());
		assertEquals(7, js.sum(3, 4));
		// jsontohtml returns JSON array text; three records with name and phone fields are
		// expected.
		JSONArray records = new JSONArray(js.jsontohtml());
		assertEquals(3, records.length());
		assertEquals("jacky", records.getJSONObject(1).getString("name"));
		assertEquals("13888888888", records.getJSONObject(2).getString("phone"));
	}

	@Test
	public void toastsClipboardAndExit() {
		js.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// With one argument the toast uses a default wording; with a second argument that label
		// opens the message instead.
		js.copy("ABC123");
		assertEquals("ABC123", clipboard.getText().toString());
		assertEquals("内容已经复制在剪切板中", ShadowToast.getTextOfLatestToast());
		js.copy("XYZ", "订单号");
		assertEquals("XYZ", clipboard.getText().toString());
		assertEquals("订单号已经复制在剪切板中", ShadowToast.getTextOfLatestToast());
		// appExit is expected to finish the activity.
		js.appExit();
		assertTrue(main.isFinishing());
	}

	@Test
	public void wxShareHandsWeChatTheMessage() {
		// The last argument chooses the scene: 1 is expected as WXSceneTimeline and 0 as
		// WXSceneSession.
		js.wxShareText("text", "desc", 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("text", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("desc", req.message.description);

		js.wxShareLink("title", "about", "http://as.webapp.example:8377/p/b/s", 0);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://as.webapp.example:8377/p/b/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("title", req.message.title);
		assertEquals("about", req.message.description);
		// The thumbnail is decoded back and compared by size with the seres_logo drawable, so the
		// logo is expected to be sent at its own dimensions.
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		Bitmap logo = BitmapFactory.decodeResource(main.getResources(), R.drawable.seres_logo);
		assertEquals(logo.getWidth(), thumb.getWidth());
		assertEquals(logo.getHeight(), thumb.getHeight());
	}

	@Test
	public void wxPayIsSigned() throws Exception {
		// Seconds before the call; the timestamp check below allows one second either way.
		long now = System.currentTimeMillis() / 1000;
		js.wxPay("wx-prepay-1", "nonce-9");
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		assertEquals("wx-prepay-1", req.prepayId);
		assertEquals("nonce-9", req.nonceStr);
		assertEquals("Sign=WXPay", req.packageValue);
		assertTrue(Math.abs(Long.parseLong(req.timeStamp) - now) <= 1);
		// Rebuilds the signing string in the field order Util.wxpaySign uses, so the expected MD5
		// is computed independently of the app.
		String fields = "appid=" + req.appId + "&noncestr=nonce-9&package=Sign=WXPay&partnerid=" + req.partnerId
				+ "&prepayid=wx-prepay-1&timestamp=" + req.timeStamp + "&key=YOUR_WX_PARTNER_KEY";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
		// %032X of the digest as a positive BigInteger gives 32 uppercase hex digits with leading
		// zeros kept, the same form wxpaySign builds byte by byte.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
	}

	@Test
	public void alipayRunsInBackgroundAndReportsToHandler() throws Exception {
		// mHandler is private, so reflection reads it to watch for the message alipay posts.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(main);
		js.alipay("order=1&total=9.90");
		// alipay is expected to pay off the main thread, so this polls up to 400 times at 5 ms,
		// about two seconds, for a message with what 0x4d.
		for (int i = 0; i < 400 && !handler.hasMessages(0x4d); i++) {
			Thread.sleep(5);
		}
		// PayTask.payV2 keeps the order string it receives in lastOrderInfo.
		assertEquals("order=1&total=9.90", PayTask.lastOrderInfo);
		assertTrue(handler.hasMessages(0x4d));
	}
}
