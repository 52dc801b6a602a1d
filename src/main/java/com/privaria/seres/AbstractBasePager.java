/*
 * Base for pages whose root view comes from the subclass: the constructor gets a LayoutInflater
 * from the context, asks initView(LayoutInflater) for the root view, then hands that view to
 * initView(View) so the subclass can look up its child widgets. Lifecycle, refresh and
 * second-web-view hooks are empty defaults for subclasses to override. isLoaded is a plain flag
 * that this class stores but never acts on.
 */
package com.privaria.seres;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public abstract class AbstractBasePager {
	public Context ct;
	private LayoutInflater inflater;
	private View view;

	private boolean isLoaded;
	WebView webView;
	WebView webView2;
	public AbstractBasePager(Context ct) {
		this.ct = ct;
		inflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both initView calls run inside this constructor, before subclass field initializers. A
		// field set there that also has an initializer in the subclass is overwritten afterwards.
		view=initView(inflater);
		initView(view);
	}
	public View getRootView(){
		return view;
	}
	public abstract View initView(LayoutInflater inflater);

	public void initView(View view) {
		
	}

	public abstract void initData();

	public void onDestroy() {
	}

	public void onPause() {
		
	}

	public void reload(){}

	public void onResume() {
		
	}
	/**
	 * 当这个页面第一次加载后被调用
	 */
	public void onFirstLoaded(){
		
	}
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		
	}
	public boolean isLoaded() {
		return isLoaded;
	}
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	public void showWV2WithUrl(String str){
		
	}
	public void hideWV2(){
		
	}
	public void refresh(){
		
	}
}
