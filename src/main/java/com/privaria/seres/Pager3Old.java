/*
 * Shows one portal page inside a WebView with a loading animation, and replaces the page with an
 * offline notice when the network is down or a load fails. onFirstLoaded builds the start URL and
 * calls initWebView, which configures the view, loads the URL and installs the clients that keep
 * the error flag and the spinner's visibility in step with each load. Slot 2 of
 * SeresGlobalData.pageLoaded records whether the last load went through: failure paths clear it,
 * and onResume reloads when it is clear. initView must run first, because initWebView uses the
 * webView and imageView it assigns.
 */
package com.privaria.seres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privaria.util.Util;

public class Pager3Old extends AbstractBasePager {

    /**
     * Frame animation taken from the image view's drawable; the callbacks below show or hide it by
     * toggling imageView's visibility.
     */
    private AnimationDrawable anim;
    /**
     * Appended to SeresGlobalData.serverUrl to form the start URL.
     */
    private String path = "/p/b/fr";
    private ImageView imageView;
    /**
     * True once the current load is known to have failed or the device is offline; onPageFinished
     * hides the spinner only while it is false.
     */
    private boolean error = false;
    /**
     * Read only by onPageFinished; in this class it is only ever assigned false, on each in-site
     * navigation.
     */
    private boolean pageTitleError = false;

    public Pager3Old(Context context) {
        super(context);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflates with a null root, so the layout's root parameters are not resolved against a
        // parent.
        return inflater.inflate(R.layout.pager3, null);
    }

    @Override
    public void initView(View view) {

        webView = view.findViewById(R.id.webView);
        imageView = view.findViewById(R.id.imageView);
        // The cast requires the image view's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        anim = (AnimationDrawable) imageView.getDrawable();
        anim.start();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        Log.w("Pager3", "resume");
        // The offline and error paths clear slot 2, so returning to this page after a failed load
        // retries it; setting the flag before reload stops repeated reloads until another failure
        // clears it.
        if (!SeresGlobalData.pageLoaded[2]) {
            Log.w("Pager3", "reload");
            SeresGlobalData.pageLoaded[2] = true;
            webView.reload();
        }

    }

    @Override
    public void onFirstLoaded() {
        SeresGlobalData.pageLoaded[2] = true;

        initWebView(webView, SeresGlobalData.serverUrl + path + "?u="
                + SeresGlobalData.base64Uuname);
    }

    /**
     * Settings and listeners apply to wv, while the callbacks below use the inherited ct context
     * and this pager's imageView and flags.
     */
    public void initWebView(WebView wv, String url) {

        wv.getSettings().setJavaScriptEnabled(true);

        // Page scripts see an AndroidDataForJs instance as window.androidJs; links judged outside
        // portal.example leave this WebView, so those pages never get it.
        wv.addJavascriptInterface(new AndroidDataForJs(ct), "androidJs");

        wv.getSettings().setDefaultFontSize(10);

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        wv.setHorizontalScrollBarEnabled(false);// 水平不显示
        wv.setVerticalScrollBarEnabled(false); // 垂直不显示

        wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // support download apk
        wv.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {

                Log.v("ldm", url);
                // Only downloads whose URL ends in .apk are handed to an ACTION_VIEW intent; every
                // other download is ignored.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ct.startActivity(intent);
                }
            }
        });

        if (url != null) {
            // Offline at start: rather than requesting the URL, the notice is written into the
            // current document and slot 2 is cleared so onResume retries.
            if (!Util.isNetworkConnected(ct)) {
                error = true;
                // page not loaded correctlly
                SeresGlobalData.pageLoaded[2] = false;
                Log.w("Pager3", "startPage error");
                imageView.setVisibility(View.INVISIBLE);
                // The markup uses only single quotes because it is embedded in a double-quoted
                // JavaScript string; a click anywhere in the div navigates to url, which is what
                // makes the refresh text work.
                String data = "<div onclick=window.location='"
                        + Util.escUrl(url)
                        + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>"
                        + "网络连接不可用<br/>"
                        + "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >"
                        + "刷新" + "</a>" + "</div>";
                // A javascript: URL runs the assignment in the current document instead of
                // navigating, replacing its body with the notice.
                wv.loadUrl("javascript:document.body.innerHTML=\"" + data
                        + "\"");
            } else {

                wv.loadUrl(url);
            }
        }

        wv.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that Util.isOutside places outside portal.example go to an external app
                // via ACTION_VIEW, and returning true stops the WebView loading them.
                if (Util.isOutside(url, "portal.example")) {// 站外网页交给浏览器: 不带androidJs, 不加?u=
                    ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (url.indexOf("www.portal.example") < 0) {

                    // Offline: falls through to return false, so the WebView attempts the load
                    // itself and onPageStarted then shows the notice.
                    if (!Util.isNetworkConnected(ct)) {
                        error = false;
                    } else {
                        error = false;
                        pageTitleError = false;
                        imageView.setVisibility(View.VISIBLE);

                        view.getSettings().setDefaultFontSize(10);

                        view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

                        view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        view.setHorizontalScrollBarEnabled(false);// 水平不显示
                        view.setVerticalScrollBarEnabled(false); // 垂直不显示

                        // append the encoded user name when the url has no query
                        if (url.indexOf("?") < 0) {
                            url += "?u="
                                    + SeresGlobalData.base64Uuname;
                        }

                        // Loading the rewritten URL here and returning true cancels the original
                        // navigation, so only the version carrying the user parameter is
                        // requested.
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

                // The network is checked again at each page start, since the connection can drop
                // after a link was accepted.
                if (!Util.isNetworkConnected(ct)) {
                    error = true;
                    // page not loaded correctlly
                    SeresGlobalData.pageLoaded[2] = false;
                    Log.w("Pager0", "startPage error");
                    imageView.setVisibility(View.INVISIBLE);
                    String data = "<div onclick=window.location='"
                            + Util.escUrl(url)
                            + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>"
                            + "网络连接不可用<br/>"
                            + "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >"
                            + "刷新" + "</a>" + "</div>";
                    Log.w("Page3", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data
                            + "\"");
                } else {
                    // A connected start clears error, so a failure from an earlier load does not
                    // keep the spinner visible.
                    error = false;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.w("Pager0", "onPageFinished url=" + url);
                // The spinner is hidden here only for loads not marked failed; the failure paths
                // hide it themselves.
                if (!error) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                // A title failure on an otherwise good load also gets the offline notice.
                if (pageTitleError && !error) {

                    String data = "<div onclick=window.location='"
                            + Util.escUrl(url)
                            + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>"
                            + "网络连接不可用<br/>"
                            + "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >"
                            + "刷新" + "</a>" + "</div>";
                    Log.w("Page3", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data
                            + "\"");
                }

                // Checked once more at finish; unlike the start and error paths, this branch
                // leaves slot 2 as it is.
                if (!Util.isNetworkConnected(ct)) {
                    error = true;
                    Log.w("Pager0", "startPage error");

                    imageView.setVisibility(View.INVISIBLE);

                    String data = "<div onclick=window.location='"
                            + Util.escUrl(url)
                            + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>"
                            + "网络连接不可用<br/>"
                            + "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >"
                            + "刷新" + "</a>" + "</div>";
                    Log.w("Page0", "data=" + data);
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data
                            + "\"");
                }
            }

            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Any reported load error marks failure, clears slot 2 for a retry on resume and
                // replaces the body with a notice that reloads failingUrl on click.
                error = true;
                // page not loaded correctlly
                SeresGlobalData.pageLoaded[2] = false;
                imageView.setVisibility(View.INVISIBLE);

                Log.w("Pager0", "onReceivedError erroCode=" + errorCode);

                String data = "<div onclick=window.location='"
                        + Util.escUrl(failingUrl)
                        + "' style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>"
                        + "网络连接不可用<br/>"
                        + "<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >"
                        + "刷新" + "</a>" + "</div>";
                Log.w("Page3", "data=" + data);
                view.loadUrl("javascript:document.body.innerHTML=\"" + data
                        + "\"");
            }
        });

        // reveice title
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.w("wst", "title=" + title);
                // default value:"WST"
                if (SeresGlobalData.title.equals(title)) {
                    super.onReceivedTitle(view, title);
                } else {
                    Log.w("wst", "title error");
                }
            }

        });

        // disable selection function
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });

    }

}
