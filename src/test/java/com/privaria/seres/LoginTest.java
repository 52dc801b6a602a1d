/*
 * Robolectric tests of the login flow: when MainActivity opens LoginActivity for a result, what
 * the login page loads, how its back key and outside links behave, and how a result from
 * hideLoginPage returns to the main activity. Robolectric resets the application between tests, so
 * these preferences start empty and a test without a saved loginFlag sees a first start.
 */
package com.privaria.seres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("seres", Context.MODE_PRIVATE);

	private static String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private static AndroidDataForJs bridge(WebView webView) {
		return (AndroidDataForJs) shadowOf(webView).getJavascriptInterface("androidJs");
	}

	@Test
	public void firstStartShowsLoginOnlyWithoutSavedLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no loginFlag saved, LoginActivity is expected to be started with request code 1.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		assertEquals("http://as.shop-app.example:8377/p/b/login", loaded(login.findViewById(R.id.webView)));
		ImageView imageView = login.findViewById(R.id.imageView);
		// The loading animation is expected to be running once the login page starts.
		assertTrue(((AnimationDrawable) imageView.getDrawable()).isRunning());

		// commit writes synchronously, so the next MainActivity already sees loginFlag 1 and is
		// expected to start no login screen.
		prefs.edit().putString("loginFlag", "1").commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void backOnLoginIsSwallowed() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both key down and key up are sent, so back must not finish the activity whichever event
		// it handles.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
	}

	@Test
	public void hideLoginPageReturnsResultAndReloadsOnlyAfterLogin() {
		// One round with result code 0 and one with 1, each with its own pair of activities.
		for (int code = 0; code <= 1; code++) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();

			bridge(login.findViewById(R.id.webView)).hideLoginPage(code);
			assertTrue(login.isFinishing());
			assertEquals(code, shadowOf(login).getResultCode());

			// Hands LoginActivity's result to MainActivity as the system would after it finishes.
			shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			if (code == 1) {
				// After code 1 every tab's pageLoaded flag is expected to be cleared, so the tabs
				// load again.
				for (boolean loaded : SeresGlobalData.pageLoaded) assertFalse(loaded);
			}
			controller.pause().resume();
			// The reload count is expected to equal the code: no reload without a login, one after
			// it.
			assertEquals(code, shadowOf(main.getCurrentViewItem().webView).getReloadInvocations());
		}
	}

	@Test
	public void loginPageLoadsItsUrlsOrErrorBlockAndOutsideLinksInTheBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView webView = login.findViewById(R.id.webView);
		bridge(webView).reuseLoginPage("http://as.shop-app.example:8377/p/b/reg");
		assertEquals("http://as.shop-app.example:8377/p/b/reg", loaded(webView));
		// true with the WebView URL unchanged means the outside link went to another activity,
		// whose data is that link.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/x"));
		assertEquals("http://as.shop-app.example:8377/p/b/reg", loaded(webView));
		assertEquals("http://other.example/x", shadowOf(login).getNextStartedActivity().getDataString());

		// A null active network makes Util.isNetworkConnected false, so an injected error block is
		// expected instead of the URL.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		bridge(webView).reuseLoginPage("http://as.shop-app.example:8377/p/b/reg?q='");
		assertTrue(loaded(webView).startsWith("javascript:document.body.innerHTML="));
		// The quote shows escUrl at work: ' becomes %2527 inside window.location.
		assertTrue(loaded(webView).contains("window.location='http://as.shop-app.example:8377/p/b/reg?q=%2527' style="));
		assertTrue(loaded(webView).contains("网络连接不可用"));
	}

	@Test
	public void tabPageShowLoginPageClearsLoginAndStartsLogin() {
		prefs.edit().putString("loginFlag", "1").putString("uname", "alice").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Called from a tab page, showLoginPage is expected to reset loginFlag to 0 and uname to
		// empty, then open LoginActivity for request 1.
		bridge(main.getCurrentViewItem().webView).showLoginPage();

		assertEquals("0", prefs.getString("loginFlag", null));
		assertEquals("", prefs.getString("uname", null));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
	}
}
