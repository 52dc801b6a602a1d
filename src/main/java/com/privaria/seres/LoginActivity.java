/*
 * Shows a full-screen login page in a WebView, with a loading animation on top until a page
 * finishes. onCreate binds the views and starts the animation, then calls onFirstLoaded, which
 * loads the fixed host plus path through initWebView. initWebView sets up the JS bridge, download
 * and link handling, and the client callbacks. Whenever the network is down or a load fails, those
 * callbacks replace the page body with an offline message; tapping it reloads the same URL. The
 * error flag is shared across the callbacks to keep the animation's visibility in step, and
 * reuseLoginPage lets other code reload the existing WebView through the static loginActivity
 * reference.
 */
package com.privaria.seres;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privaria.util.Util;

public class LoginActivity extends Activity {
	/**
	 * Assigned at the end of onCreate so other classes can call reuseLoginPage; it is null until
	 * then.
	 */
	public static LoginActivity loginActivity;
	private WebView webView;
	private ImageView imageView;
	private AnimationDrawable anim;
	/**
	 * Appended to the fixed host on first load; reuseLoginPage later overwrites it with whatever
	 * URL it is given.
	 */
	private String path="/p/b/login";
	/**
	 * True while the offline message or a failed load is showing; onPageFinished only hides the
	 * animation when this is false.
	 */
	private boolean error=false;
	/**
	 * When true and error is false, onPageFinished swaps the finished page for the offline
	 * message; it is cleared whenever a same-site link is loaded online.
	 */
	private boolean pageTitleError=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		webView = findViewById(R.id.webView);
		imageView = findViewById(R.id.imageView);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();
		// Must run after webView and imageView are bound, because initWebView uses both.
		onFirstLoaded();
		loginActivity=this;
	}
	public void onFirstLoaded() {
		Log.w("Pager0","firstLoaded");
		initWebView(webView, "http://as.shop-app.example:8377"+path);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// the back key is swallowed so the login page cannot be dismissed
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			// Returning false without calling super skips the Activity's default back handling, so
			// the activity stays open; all other keys fall through to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    public void initWebView(WebView wv, String url) {
        wv.getSettings().setJavaScriptEnabled(true);
        // The bridge wraps MainActivity.mainActivity, which MainActivity assigns before it starts
        // this activity; page scripts reach it as window.androidJs.
        wv.addJavascriptInterface(new AndroidDataForJs(MainActivity.mainActivity), "androidJs");
        wv.getSettings().setDefaultFontSize(10);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Consuming every long click with true keeps the WebView's own long-press behaviour from
        // running.
        wv.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.v("ldm",url);
                if (url.contains(".apk")) {
                    Uri uri = Uri.parse(url.substring(0, url.indexOf(".apk") + 4));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
                    // ActivityNotFoundException if none does.
                    startActivity(intent);
                }
            }
        });

        if (url != null) {
            if (!Util.isNetworkConnected(this)) {
                error=true;
                Log.w("Pager Login","startPage error");
                imageView.setVisibility(ImageView.INVISIBLE);
                // Tapping anywhere on the div sets window.location to the escaped URL, which
                // retries the load. The link is only styled text. Attributes use single quotes so
                // the markup fits inside the double-quoted JS string below.
                String data="<div onclick=window.location='"+Util.escUrl(url)+"' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                        "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
                // The markup is written into the current document through a javascript: URL rather
                // than loading a new page.
                wv.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
            }else {
                wv.loadUrl(url);
            }
        }
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Off-site links open in an external app and never load here.
                if (Util.isOutside(url, "shop-app.example")) {// 站外网页交给浏览器: 不带androidJs
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (url.indexOf("www.shop-app.example") < 0) {
                    if (!Util.isNetworkConnected(LoginActivity.this)) {
                        error = false;
                    } else {
                        error = false;
                        pageTitleError=false;
                        imageView.setVisibility(ImageView.VISIBLE);
                        // Display settings are reapplied before every same-site load.
                        view.getSettings().setDefaultFontSize(10);
                        view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                        view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        view.setHorizontalScrollBarEnabled(false);
                        view.setVerticalScrollBarEnabled(false);
                        view.loadUrl(url);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.w("Pager0", "onPageStarted url=" + url);
                System.out.println("p0:onPageStarted url=" + url);
                // Connectivity is rechecked at each page start; when offline, the body is replaced
                // and the animation hidden.
                if (!Util.isNetworkConnected(LoginActivity.this)) {
                    error = true;
                    Log.w("Pager0", "startPage error");
                    imageView.setVisibility(ImageView.INVISIBLE);
                    String data = "<div onclick=window.location='" + Util.escUrl(url) + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                            "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
                    Log.w("Page0", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                } else {
                    error = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.w("Pager0", "onPageFinished url=" + url);
                // On the error path the animation was already hidden, so it is only hidden here
                // after a good load.
                if (!error) {
                    imageView.setVisibility(ImageView.INVISIBLE);
                }
                if ((pageTitleError) && !error) {
                    String data = "<div onclick=window.location='" + Util.escUrl(url) + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                            "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
                    Log.w("Page0", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }

                // Checked again at finish because the network can drop while a page is loading.
                if (!Util.isNetworkConnected(LoginActivity.this)) {
                    error = true;
                    Log.w("Pager0", "startPage error");
                    imageView.setVisibility(ImageView.INVISIBLE);
                    String data = "<div onclick=window.location='" + Util.escUrl(url) + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                            "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
                    Log.w("Page0", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }
            }

            /**
             * 网页加载失败
             */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Setting error first makes the following onPageFinished leave the animation state
                // alone.
                error = true;
                imageView.setVisibility(ImageView.INVISIBLE);
                Log.w("Pager0", "onReceivedError erroCode=" + errorCode);
                String data = "<div onclick=window.location='" + Util.escUrl(failingUrl) + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                        "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
                Log.w("Page0", "data=" + data);
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.w("wst", "title=" + title);
                // Only a title equal to SeresGlobalData.title is passed to the default handler;
                // any other title is just logged.
                if (!SeresGlobalData.title.equals(title)) {
                    Log.w("wst", "title error");
                } else {
                    super.onReceivedTitle(view, title);
                }
            }
        });
    }

    /**
     * Stores url in path and loads it; WebView calls are posted with runOnUiThread so this can be
     * called from another thread. path is read when the runnable runs, so a second call made
     * before then changes which URL loads.
     */
    public void reuseLoginPage(String url) {
        path=url;
        if (!Util.isNetworkConnected(LoginActivity.this)) {
            error = true;
            Log.w("Pager Login", "startPage error");
            imageView.setVisibility(ImageView.INVISIBLE);
            final String data = "<div onclick=window.location='" + Util.escUrl(url) + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
                    "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
            this.runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
                }
            });
        }else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl(path);
                }
            });
        }
    }
}
