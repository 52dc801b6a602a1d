/*
 * Robolectric tests of MainActivity's four tab pages and the older Pager*Old screens. They cover
 * first-show loading, link and download routing, error blocks without network and the reload when
 * it returns, the exit key, the second WebView, and the bridge's refresh calls. Before each test a
 * login for alice is committed, so every expected page URL carries the same u value. Helpers read
 * private state by reflection, switch the network Util.isNetworkConnected sees, and run the main
 * looper by hand.
 */
package com.privaria.seres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private static final String HOST = "http://as.webapp.example:8377";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startApp() {
		// Committed before setup, so the activity sees a logged-in user and starts no login
		// screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("seres", Context.MODE_PRIVATE).edit()
				.putString("loginFlag", "1").putString("uname", "alice").commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private static String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private AndroidDataForJs bridge() {
		return (AndroidDataForJs) shadowOf(main.getCurrentViewItem().webView).getJavascriptInterface("androidJs");
	}

	@SuppressWarnings("unchecked")
	private AbstractBasePager page(int i) throws Exception {
		java.lang.reflect.Field pages = MainActivity.class.getDeclaredField("pages");
		pages.setAccessible(true);
		return ((List<AbstractBasePager>) pages.get(main)).get(i);
	}

	private void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi info when on, or null for no network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * wv1 and wv2 are expected to switch views through a handler, so this runs the main looper up
	 * to 200 times at 5 ms, about one second, until the view shows. It then runs the looper once
	 * more for anything still queued.
	 */
	private void runPageHandler(View until) throws InterruptedException {
		for (int i = 0; i < 200 && until.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsShowTheirPagesAndLoadThemOnFirstShow() {
		RadioGroup tabs = main.findViewById(R.id.main_radio);
		// Tabs rb2 to rb4 map to page indexes 1 to 3, each expected to load its path with u on
		// first show.
		int[] ids = {R.id.rb2, R.id.rb3, R.id.rb4};
		Class<?>[] pagers = {Pager2.class, Pager3.class, Pager4.class};
		String[] paths = {"/p/b/s", "/p/b/al", "/p/b/myseres"};
		for (int i = 0; i < 3; i++) {
			tabs.check(ids[i]);
			assertEquals(i + 1, main.getCurrentViewItemIndex());
			assertEquals(pagers[i], main.getCurrentViewItem().getClass());
			assertEquals(HOST + paths[i] + "?u=YWxpY2U=", loaded(main.getCurrentViewItem().webView));
		}
		// showPageTab(0) goes back to the first page by index.
		main.showPageTab(0);
		assertEquals(Pager1.class, main.getCurrentViewItem().getClass());
	}

	@Test
	public void noNetworkShowsErrorBlockAndReloadsWhenBack() {
		setNetwork(false);
		((RadioGroup) main.findViewById(R.id.main_radio)).check(R.id.rb2);
		AbstractBasePager page = main.getCurrentViewItem();
		// Without network the page gets a javascript: error block instead of its URL, and the
		// loading image stays hidden.
		assertTrue(loaded(page.webView).startsWith("javascript:document.body.innerHTML=\"<div"));
		assertTrue(loaded(page.webView).contains("网络连接不可用<br/>"));
		assertEquals(View.INVISIBLE, page.getRootView().findViewById(R.id.imageView).getVisibility());
		// the WebView reloads as the page's onResume asked, and reports the start of that load
		shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, HOST + "/p/b/s?u=YWxpY2U=", null);
		assertFalse(SeresGlobalData.pageLoaded[1]);
		// The failing URL is escaped as escUrl does: %22 becomes %2522, ' becomes %2527, a double
		// quote becomes %2522 and & becomes &amp;.
		shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "", HOST + "/p/b/s?q=%22'\"&x");
		assertTrue(loaded(page.webView).contains("window.location='" + HOST + "/p/b/s?q=%2522%2527%2522&amp;x' style="));

		setNetwork(true);
		int reloads = shadowOf(page.webView).getReloadInvocations();
		// With the network back, the resume is expected to reload the page once and mark it
		// loaded.
		controller.pause().resume();
		assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
		assertTrue(SeresGlobalData.pageLoaded[1]);
	}

	@Test
	public void inPageLinksStayInTheWebViewAndOutsideLinksOpenInTheBrowser() {
		WebView webView = main.getCurrentViewItem().webView;
		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
		// An in-site link without a query is loaded in place with ?u= appended; one that already
		// has a query is loaded unchanged.
		assertTrue(client.shouldOverrideUrlLoading(webView, HOST + "/p/b/news"));
		assertEquals(HOST + "/p/b/news?u=YWxpY2U=", loaded(webView));
		assertTrue(client.shouldOverrideUrlLoading(webView, HOST + "/p/b/news?id=3"));
		assertEquals(HOST + "/p/b/news?id=3", loaded(webView));
		// false lets the WebView load the subdomain itself, while other.example opens in the
		// browser even though its query names the site: only the host decides.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.webapp.example/about"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/news?r=www.webapp.example"));
		assertEquals(HOST + "/p/b/news?id=3", loaded(webView));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://other.example/news?r=www.webapp.example", intent.getDataString());
	}

	@Test
	public void apkDownloadOpensItsUrl() {
		// The listener is expected to open the URL, with its query dropped, in an ACTION_VIEW
		// intent.
		shadowOf(main.getCurrentViewItem().webView).getDownloadListener()
				.onDownloadStart("http://as.webapp.example/app.apk?v=2", "", "", "application/octet-stream", 10);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://as.webapp.example/app.apk", intent.getDataString());
	}

	@Test
	public void backTwiceExits() {
		// The first back only shows the exit toast; the second one finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void secondWebViewShowsAndHides() throws Exception {
		AbstractBasePager page = main.getCurrentViewItem();
		// wv2 is expected to show the second WebView over the first with the given URL, and wv1 to
		// hide it again and blank it with an empty div.
		bridge().wv2("http://as.webapp.example:8377/p/b/detail");
		runPageHandler(page.webView2);
		assertEquals(View.VISIBLE, page.webView2.getVisibility());
		assertEquals(View.INVISIBLE, page.webView.getVisibility());
		assertEquals("http://as.webapp.example:8377/p/b/detail", loaded(page.webView2));

		bridge().wv1();
		runPageHandler(page.webView);
		assertEquals(View.INVISIBLE, page.webView2.getVisibility());
		assertEquals(View.VISIBLE, page.webView.getVisibility());
		assertEquals("javascript:document.body.innerHTML=\"<div></div>\"", loaded(page.webView2));

		setNetwork(false);
		bridge().wv2("http://as.webapp.example:8377/p/b/detail");
		runPageHandler(page.webView2);
		assertTrue(loaded(page.webView2).contains("网络连接不可用"));
	}

	@Test
	public void refreshLoadsPagesAgain() throws Exception {
		String[] paths = {"/p/b/index", "/p/b/s", "/p/b/al", "/p/b/myseres"};
		// refreshPage(n) loads only page n, and pages never shown have loaded nothing, so their
		// URL is null.
		bridge().refreshPage(2);
		assertEquals(HOST + paths[2] + "?u=YWxpY2U=", loaded(page(2).webView));
		assertNull(loaded(page(1).webView));
		bridge().showPageTab(1);
		assertEquals(HOST + paths[1] + "?u=YWxpY2U=", loaded(page(1).webView));
		assertNull(loaded(page(3).webView));
		// refreshAllPages loads all four pages, and without network it puts the error block in
		// each.
		bridge().refreshAllPages();
		for (int i = 0; i < 4; i++) {
			assertEquals(HOST + paths[i] + "?u=YWxpY2U=", loaded(page(i).webView));
		}
		setNetwork(false);
		bridge().refreshAllPages();
		for (int i = 0; i < 4; i++) {
			assertTrue(loaded(page(i).webView).contains("网络连接不可用"));
		}
	}

	@Test
	public void legacyScreensLoadTheirPages() {
		// The older pagers load nothing until onFirstLoaded and then use their own hosts. They are
		// expected to send outside links to the browser, keep in-site links with u appended, and
		// escape ' as %2527 in the error block.
		AbstractBasePager[] olds = {new Pager1Old(main), new Pager2Old(main), new Pager3Old(main), new Pager4Old(main)};
		String[] urls = {"http://as.pagehost.example:8377/p/b/index", "http://as.pagehost.example:8377/p/b/s",
				"http://api.portal.example:8377/p/b/fr", "http://api.portal.example:8377/p/b/myseres"};
		for (int i = 0; i < 4; i++) {
			assertNull(loaded(olds[i].webView));
			olds[i].onFirstLoaded();
			assertEquals(urls[i] + "?u=YWxpY2U=", loaded(olds[i].webView));
			android.webkit.WebViewClient client = shadowOf(olds[i].webView).getWebViewClient();
			assertTrue(client.shouldOverrideUrlLoading(olds[i].webView, "http://other.example/news"));
			assertEquals("http://other.example/news", shadowOf(main).getNextStartedActivity().getDataString());
			assertTrue(client.shouldOverrideUrlLoading(olds[i].webView, urls[i] + "/more"));
			assertEquals(urls[i] + "/more?u=YWxpY2U=", loaded(olds[i].webView));
			client.onReceivedError(olds[i].webView, -2, "", urls[i] + "?q='");
			assertTrue(loaded(olds[i].webView).contains("window.location='" + urls[i] + "?q=%2527' style="));
		}
		// showLoginPageOld is expected to load the login page into the activity's webView view.
		main.showLoginPageOld();
		assertEquals("http://as.shop-app.example:8377/p/b/login", loaded(main.findViewById(R.id.webView)));
	}
}
