/*
 * Runs the second pager screen built from two WebViews. The main view loads /p/b/s on a fixed host
 * with a u parameter, and a second view slides over it on request. initWebView gives both views
 * the same settings and handlers. Those handlers share the error flag, imageView and
 * SeresGlobalData.pageLoaded[1], and onResume reads that flag to retry a failed page.
 * showWV2WithUrl and hideWV2 start short threads that only send a message, and the Handler does
 * the view work. initView must run before onFirstLoaded so that imageView and both WebViews exist.
 */
package com.privaria.seres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privaria.util.Util;

public class Pager2Old extends AbstractBasePager{
	/**
	 * Frame animation from imageView's drawable, started in initView; this class never stops it
	 * and only hides it with imageView.
	 */
	private AnimationDrawable anim;
	/**
	 * Loading indicator, shown for each online in-app navigation and hidden when a page finishes
	 * without error or the offline notice appears.
	 */
	private ImageView imageView;
	/**
	 * Path appended to the fixed host by onFirstLoaded, followed by ?u= and base64Uuname.
	 */
	private String path = "/p/b/s";
	/**
	 * True after a failed network check or a reported load error and false once a page starts
	 * online; while it is set, onPageFinished does not touch imageView.
	 */
	private boolean error = false;
	/**
	 * Together with error being false, this makes onPageFinished swap the page for the offline
	 * notice; shouldOverrideUrlLoading clears it on each online reload.
	 */
	private boolean pageTitleError = false;
	
	@Override
	public void initData() {
		
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// A null parent leaves the pager2 root's layout params unresolved against any container.
		return inflater.inflate(R.layout.pager2, null);
	}
	
	@Override
	public void initView(View view) {
		// Base-class fields filled here; onFirstLoaded and the Handler assume both are already
		// set.
		webView = view.findViewById(R.id.webView);
		webView2 = view.findViewById(R.id.webView2);
		// webView2 stays hidden until a HANDLER_WV2 message shows it.
		webView2.setVisibility(View.INVISIBLE);
		
		imageView = view.findViewById(R.id.imageView);
		// The layout must give imageView an AnimationDrawable, or this cast throws
		// ClassCastException.
		anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();
	}
	
	@Override
	public void onResume() {
		Log.w("Pager2","resume");
		// Index 1 is this page's slot in pageLoaded; an error path clears it, a resume then
		// reloads once, and setting it true first stops repeated reloads.
		if(!SeresGlobalData.pageLoaded[1]){
			Log.w("Pager2","reload");
			SeresGlobalData.pageLoaded[1] = true;
			webView.reload();
		}
	}
	
	
	@Override
	public void onFirstLoaded() {
		// The page is marked loaded before loading; an offline start inside initWebView clears the
		// mark again.
		SeresGlobalData.pageLoaded[1] = true;
		// Example: path /p/b/s is requested as /p/b/s?u=<base64Uuname> on the fixed host.
		initWebView(webView, "http://as.pagehost.example:8377" + path + "?u=" + SeresGlobalData.base64Uuname);
		
		// A null url leaves webView2 configured but empty until showWV2WithUrl supplies a page.
		initWebView(webView2,null);
	}
	
	

	/**
	 * Applies settings and handlers to the given WebView, then loads url when it is non-null, or
	 * shows the offline notice if the network check fails. Both WebViews share this pager's error
	 * flag, imageView and pageLoaded[1].
	 */
	public void initWebView(WebView wv,String url) {
		
		wv.getSettings().setJavaScriptEnabled(true);
		// The bridge is registered as androidJs before any page loads, so scripts on the first
		// page can reach it.
		wv.addJavascriptInterface(new AndroidDataForJs(ct), "androidJs");
		
		wv.getSettings().setDefaultFontSize(10);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
		wv.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
		wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		// Case-sensitive .apk check: matching downloads open through ACTION_VIEW; all others are
		// logged only.
		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(
					String url, 
					String userAgent,
					String contentDisposition,
					String mimetype,
					long contentLength) {

				Log.v("ldm",url);
				if (url.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					ct.startActivity(intent);
				}
			}
		});
		
		if(url!=null){
			if(!Util.isNetworkConnected(ct)){
				error = true;
				SeresGlobalData.pageLoaded[1] = false;
				Log.w("Pager2","startPage error");
				imageView.setVisibility(View.INVISIBLE);
				// Single quotes inside the markup keep the double-quoted JavaScript string intact;
				// a tap on the div navigates to the escaped url to retry.
				String data="<div onclick=window.location='"+Util.escUrl(url)+"' " +
						"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
						"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
				// The javascript: URL replaces the body of whatever document is current and does
				// not start a navigation.
				wv.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			}else{
				wv.loadUrl(url);
			}
		}
		
		
		wv.setWebViewClient(new WebViewClient(){
			//覆写shouldOverrideUrlLoading实现内部显示网页   
            @Override   
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
            	// Returning true keeps this WebView from loading the link, so none of its page
            	// callbacks fire for it.
            	if (Util.isOutside(url, "pagehost.example")) {// 站外网页交给浏览器: 不带androidJs, 不加?u=
            		ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            		return true;
            	}
            	// Links not containing the www host are reissued online with u added and the
            	// indicator shown. Offline they reach the last return false and load natively,
            	// which leads onPageStarted to the notice. Links containing the www host return
            	// false at once.
            	if(url.indexOf("www.pagehost.example")<0){
            		if(!Util.isNetworkConnected(ct)){
	            		error = false;
    				}else{
		                error = false;
		                pageTitleError = false;
		                imageView.setVisibility(View.VISIBLE);
		                view.getSettings().setDefaultFontSize(10);
		                view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		                view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		                view.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
		                view.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
		            	// Example: /p/b/s2 becomes /p/b/s2?u=<base64Uuname>, but /p/b/s2?k=1
		            	// already has '?' and is loaded unchanged.
		            	view.loadUrl(url.indexOf("?")<0?(url + "?u="+SeresGlobalData.base64Uuname):url);   
		                // true discards the WebView's own navigation in favour of the loadUrl call
		                // above.
		                return true;   
    				}
            	}else{
            		return false;   
            	}
            	return false;
            }
            @Override   
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.w("Pager0","onPageStarted url="+url);
            	System.out.println("p0:onPageStarted url="+url);
            	// Each page start repeats the network check, so an offline navigation shows the
            	// notice and clears pageLoaded[1].
            	if(!Util.isNetworkConnected(ct)){
            		error = true;
            		SeresGlobalData.pageLoaded[1] = false;
            		Log.w("Pager0","startPage error");
            		imageView.setVisibility(View.INVISIBLE);
            		String data="<div onclick=window.location='"+Util.escUrl(url)+"' " +
    						"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
    						"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
            		Log.w("Page2","data="+data);
    				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
    			}else{
    				// An online start clears error so onPageFinished can hide the indicator.
    				error = false;
    			}
            }   

            @Override   
            public void onPageFinished(WebView view, String url){
            	Log.w("Pager0","onPageFinished url="+url);
            	// Skipped when error is set, because the error paths have already hidden
            	// imageView.
            	if(!error){
                    imageView.setVisibility(View.INVISIBLE);
                }
            	if(pageTitleError&&!error){
        			String data="<div onclick=window.location='"+Util.escUrl(url)+"' " +
        					"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
        					"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
        			Log.w("Page2","data="+data);
    				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
    			}
            	// A second check after finishing catches a network drop during the load;
            	// pageLoaded[1] is left unchanged on this path.
            	if(!Util.isNetworkConnected(ct)){
    				error = true;
    				Log.w("Pager0","startPage error");
    				imageView.setVisibility(View.INVISIBLE);
    				String data="<div onclick=window.location='"+Util.escUrl(url)+"' " +
    						"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
    						"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
    				Log.w("Page0","data="+data);
    				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
    			}
                
            }
            @Override   
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            	// Every load error clears pageLoaded[1] and binds the notice to failingUrl, so a
            	// tap retries the URL that failed.
            	error = true;
            	SeresGlobalData.pageLoaded[1] = false;
            	imageView.setVisibility(View.INVISIBLE);
            	Log.w("Pager0","onReceivedError erroCode="+errorCode);
            	String data = "<div onclick=window.location='"+Util.escUrl(failingUrl)+"' " +
						"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
						"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
            	Log.w("Page2","data="+data);
            	view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
            }
            
		});
		
		wv.setWebChromeClient(new WebChromeClient(){
			@Override  
	        public void onReceivedTitle(WebView view, String title) {  
				Log.w("wst","title="+title);
				// Titles other than SeresGlobalData.title skip the default handling and are only
				// logged; a null title is a mismatch, since equals runs on the stored value.
				if(SeresGlobalData.title.equals(title)){
		            super.onReceivedTitle(view, title);
				}else{
					Log.w("wst","title error");
				}
	        }
			
		});
		
		// Returning true consumes every long press before the WebView's own handling.
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the Looper of the thread
	 * that created this pager, not on the sender threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Show path: webView2's load is queued on webView2, webView is hidden, and webView2
			// slides in.
			if(msg.what==GlobalData.HANDLER_WV2){
				final Bundle bundle = msg.getData();
				webView2.postInvalidate(); 
				webView2.post(new Runnable() {
					@Override
					public void run() {
						// Offline, webView2 gets the notice for the requested url and
						// pageLoaded[1] is cleared; online, the url is loaded.
						if(!Util.isNetworkConnected(ct)){
		            		error = true;
		            		SeresGlobalData.pageLoaded[1] = false;
		            		Log.w("Pager2","startPage error");
		            		imageView.setVisibility(View.INVISIBLE);
		            		String data="<div onclick=window.location='"+Util.escUrl(bundle.getString("url"))+"' " +
		    						"style='width:100%;height:100%;line-height:30px;font-size:18px;text-align:center;'>网络连接不可用<br/>" +
		    						"<a href='javascript:void(0);' style='color:#265c9c;text-decoration:none;' >刷新</a></div>";
		            		Log.w("Page1","data="+data);
		            		webView2.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
	        			}else{
	        				webView2.loadUrl(bundle.getString("url"));
	        			}
					}
				});
				webView.setVisibility(View.INVISIBLE);
				// Slides from 0 to -1 of webView2's width in 500 ms; without fillAfter the view
				// snaps back to its layout position afterwards.
				TranslateAnimation mShowAction = new TranslateAnimation(  
		                   Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, 0.0f);
				mShowAction.setDuration(500);
	            webView2.startAnimation(mShowAction); 
				webView2.setVisibility(View.VISIBLE);
			}else if(msg.what==GlobalData.HANDLER_WV1){
				// Hide path: the reverse slide from -1 to 0 in 500 ms, then webView is shown
				// again.
				TranslateAnimation mHiddenAction = new TranslateAnimation(  
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);                  
				mHiddenAction.setDuration(500);  
				webView2.startAnimation(mHiddenAction);  
				webView2.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
				webView2.postInvalidate(); 
				// Empties webView2's body after it is hidden; the document stays loaded but its
				// content is gone.
				webView2.post(new Runnable() {
					@Override
					public void run() {
						String data = "<div></div>";
						webView2.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
					}
				});
			}
			
		}
		
	};
	
	private class ShowWebView2 extends Thread {
		String url;

		public ShowWebView2() {
		}

		public ShowWebView2(String url) {
			this.url = url;
		}

		/**
		 * The thread only carries the url, under the key url, into a HANDLER_WV2 message;
		 * handleMessage does all the view changes.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = GlobalData.HANDLER_WV2;
			Bundle bundle = new Bundle();
			bundle.putString("url", this.url);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	private class HideWebView2 extends Thread {
		String url;

		public HideWebView2() {
		}

		public HideWebView2(String url) {
			this.url = url;
		}

		/**
		 * The hide message carries no data.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = GlobalData.HANDLER_WV1;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void showWV2WithUrl(String url) {
		// A fresh thread per call; the handler runs the messages in the order it receives them.
		new ShowWebView2(url).start();
	}

	@Override
	public void hideWV2(){
		new HideWebView2().start();
	}

	public Pager2Old(Context context) {
		super(context);
	}

}
