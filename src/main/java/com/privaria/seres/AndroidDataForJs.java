/*
 * Object exposed to page JavaScript, where each @JavascriptInterface method either works on the
 * context directly or casts it to MainActivity and forwards the call. The context-only methods
 * cover toasts, the clipboard and the "seres" SharedPreferences file. The casting methods require
 * the context to be MainActivity, and the login ones use the static LoginActivity.loginActivity.
 * saveUserInfo and addClientInfo also keep SeresGlobalData.uname and base64Uuname in step with
 * storage, and BasePager appends base64Uuname to page URLs as ?u=.
 */
package com.privaria.seres;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.privaria.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDataForJs {

	/**
	 * Name of the private preferences file shared by saveUserInfo, addClientInfo and
	 * getClientInfo.
	 */
	public static final String PREFS_NAME = "seres";
	private Context mContext;
	public AndroidDataForJs(Context context) {
		mContext = context;
		Log.w("AndroidDataForJs", "mcontext=" + context
				);
	}

	@JavascriptInterface
	public void appExit() {
		MainActivity fa = (MainActivity) mContext;
		fa.finish();
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Delegates to the two-argument copy, passing a fixed label as the toast prefix.
	 */
	@JavascriptInterface
	public void copy(String str) {
		copy(str, "内容");
	}

	@JavascriptInterface
	public void copy(String str, String tip) {
		Toast.makeText(mContext, tip + "已经复制在剪切板中", Toast.LENGTH_SHORT)
				.show();
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(str);
	}

	@JavascriptInterface
	public String getDeviceId() {
		return Util.getDeviceId(mContext);
	}

	@JavascriptInterface
	public int getVersion() {
		return GlobalData.version;
	}

	@JavascriptInterface
	public int getMiniVersion() {
		return GlobalData.miniVersion;
	}

	/**
	 * Forwards to whichever pager MainActivity shows now. That pager hands the work through its
	 * Handler instead of touching views from the JavaScript call.
	 */
	@JavascriptInterface
	public void wv2(String url) {
		Log.w("androidJs", url);
		MainActivity fa = (MainActivity)mContext;
		Log.w("androidJs", " currentIndex"+
				fa.getCurrentViewItemIndex());
		AbstractBasePager p=fa.getCurrentViewItem();
		p.showWV2WithUrl(url);
	}

	/**
	 * Counterpart of wv2: asks the current pager to slide its second web view away.
	 */
	@JavascriptInterface
	public void wv1() {
		MainActivity fa = (MainActivity)mContext;
		AbstractBasePager p=fa.getCurrentViewItem();
		p.hideWV2();
	}
	@JavascriptInterface
	public void alipay(String orderInfo){
		MainActivity fa = (MainActivity) mContext;
		fa.jumpToAlipay(orderInfo);
	}
	@JavascriptInterface
	public void wxShareText(String text,String desc,int timeline){
		MainActivity fa = (MainActivity) mContext;
		fa.sendWXShareText(text, desc, timeline);
	}
	@JavascriptInterface
	public void wxShareLink(String text,String desc,String link,int timeline){
		MainActivity fa = (MainActivity) mContext;
		fa.sendWXShareLink(text, desc, link, timeline);
	}
	@JavascriptInterface
	public void wxPay(String prepayId,String nonceStr){
		MainActivity fa = (MainActivity) mContext;
		Log.w("wst","wxPay prepayId="+prepayId+" nonceStr="+nonceStr);
		fa.sendWXPay(prepayId, nonceStr);
	}
	/**
	 * Behaves exactly like refreshPage, since both forward index to MainActivity.refreshPage.
	 */
	@JavascriptInterface
	public void showPageTab(int index) {
		MainActivity fa = (MainActivity) mContext;
		fa.refreshPage(index);
		
	}
	@JavascriptInterface
	public void refreshPage(int index) {
		MainActivity fa = (MainActivity) mContext;
		fa.refreshPage(index);
	}
	@JavascriptInterface
	public void refreshAllPages() {
		MainActivity fa = (MainActivity) mContext;
		fa.refreshAllPages();
	}
	
	/**
	 * First stores a logged-out state (flag "0", empty names), then starts LoginActivity with
	 * request code 1, so MainActivity receives the outcome in onActivityResult with requestCode 1.
	 */
	@JavascriptInterface
	public void showLoginPage() {
		saveUserInfo("0","","");
		MainActivity fa = (MainActivity) mContext;
		Intent intent = new Intent();
		intent.setClass(fa, LoginActivity.class);
		fa.startActivityForResult(intent, 1);
	}
	@JavascriptInterface
	public void hideLoginPage(int freshCode) {
		LoginActivity activity = LoginActivity.loginActivity;
		if (freshCode == 0) {
			activity.setResult(0);
			activity.finish();
		} else {
			activity.setResult(1);
			activity.finish();
		}
	}
	@JavascriptInterface
	public void reuseLoginPage(String url) {
		LoginActivity activity = LoginActivity.loginActivity;
		activity.reuseLoginPage(url);
	}
	@JavascriptInterface
	public int sum(int a,int b){
		return a+b;
	}
	/**
	 * Writes all three keys in one synchronous commit, then mirrors uname into SeresGlobalData. An
	 * empty uname gives an empty base64Uuname; any other value goes through Util.encUname. For
	 * example, showLoginPage's call ("0","","") leaves later page URLs ending in "?u=". Always
	 * returns 0.
	 */
	@JavascriptInterface
	public int saveUserInfo(String loginFlag,String uname,String encyptUname){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("loginFlag", loginFlag);
		editor.putString("uname",uname);
		editor.putString("encyptUname",encyptUname);
		editor.commit();

		SeresGlobalData.uname=uname;
		if(uname.equals("")){
			SeresGlobalData.base64Uuname="";
		}else{
			SeresGlobalData.base64Uuname=Util.encUname(SeresGlobalData.uname);
		}
		return 0;
	}
	@JavascriptInterface
	public int getAppType() {
		return 2;
	}
	/**
	 * Stores any key. Only "uname" also refreshes the globals, reading back the value just
	 * committed with value as the fallback. Always returns 0.
	 */
	@JavascriptInterface
	public int addClientInfo(String key,String value){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
		
		if(key.equals("uname")){
			SeresGlobalData.uname= settings.getString("uname", value);
			SeresGlobalData.base64Uuname=Util.encUname(SeresGlobalData.uname);
		}
 		return 0;
	}
	/**
	 * Returns "" for a key that was never stored.
	 */
	@JavascriptInterface
	public String getClientInfo(String key){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(key, "");
	}
	/**
	 * Builds a fixed three-entry JSON array in code, with the third entry carrying an extra phone
	 * field. A JSONException is only printed, and whatever was built so far is returned.
	 */
	@JavascriptInterface
	public String jsontohtml() {

		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("name", "aaron");
			jsonobject.put("age", 25);
			jsonobject.put("address", "中国上海");
			jsonArray.put(jsonobject);

			JSONObject jsonobject1 = new JSONObject();
			jsonobject1.put("name", "jacky");
			jsonobject1.put("age", 22);
			jsonobject1.put("address", "中国北京");
			jsonArray.put(jsonobject1);

			JSONObject jsonobject2 = new JSONObject();
			jsonobject2.put("name", "vans");
			jsonobject2.put("age", 26);
			jsonobject2.put("address", "中国深圳");
			jsonobject2.put("phone", "13888888888");
			jsonArray.put(jsonobject2);

		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();

		}
		return jsonArray.toString();
	}

}
