/*
 * Hosts the app's four tab pagers in a view pager switched by a radio group, and forwards activity
 * lifecycle calls to the selected pager. onCreate registers the WX API, loads saved user data into
 * SeresGlobalData and builds the tabs. On the first call, if no login flag is saved, it starts
 * LoginActivity for result. oldPosition tracks the selected tab: both the radio listener and
 * showPageTab pause the old pager before switching, and onPageSelected runs a pager's first-load
 * hook lazily. It also offers share, pay and refresh helpers that other classes reach through the
 * static mainActivity reference.
 */
package com.privaria.seres;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privaria.util.Util;
import com.privaria.util.WXUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate after the tabs are built and before the login page can be started, since
	 * LoginActivity's bridge reads it.
	 */
	public static MainActivity mainActivity;
	/**
	 * List order fixes the tab index: positions 0 to 3 hold Pager1 to Pager4 and match rb1 to rb4.
	 */
	private List<AbstractBasePager> pages = new ArrayList<AbstractBasePager>();
	private MyViewPager viewpager;
	private RadioGroup main_radio;
	/**
	 * The checked radio id, passed to main_radio.check each time showNormalPage runs.
	 */
	private int currentItem=R.id.rb1; 
	private ViewPageAdapter viewPageAdapter;
	/**
	 * Tab index used for pause and resume. It starts at 2 while currentItem starts at rb1, so the
	 * first check of rb1 pauses pages.get(2) and sets this to 0.
	 */
	private int oldPosition = 2;
	private WebView webView;
	private ImageView imageView;
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime = 0;
	private AnimationDrawable anim;
	private boolean error=false;
	private IWXAPI iwxapi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iwxapi= WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
		loadData();
		Log.w("wst", "encyptUname:" + SeresGlobalData.encyptUname + " tag=" + SeresGlobalData.tag);
		if ((SeresGlobalData.encyptUname != null) && (!SeresGlobalData.encyptUname.equals(""))) {
			Set<String> tagSet=new HashSet<String>();
			tagSet.add(SeresGlobalData.tag);
		}
		// Must run before onResume, which indexes pages with oldPosition.
		showNormalPage();
		mainActivity=this;
		showLoginPage(false);
	}
	
	/**
	 * Missing keys default to empty strings and tag "all"; base64Uuname is derived from the stored
	 * name by Util.encUname.
	 */
	public void loadData() {
		SharedPreferences settings = this.getSharedPreferences(SeresGlobalData.PREFS_NAME, MODE_PRIVATE);
		SeresGlobalData.uname=settings.getString("uname", "");
		SeresGlobalData.encyptUname=settings.getString("encyptUname", "");
		SeresGlobalData.base64Uuname=Util.encUname(SeresGlobalData.uname);
		SeresGlobalData.tag=settings.getString("tag", "all");
	}
	 
	public void showNormalPage() {
		setContentView(R.layout.activity_main);
		viewpager = findViewById(R.id.viewpager);
		main_radio = findViewById(R.id.main_radio);
		// Cleared first so a repeat call does not stack a second set of pagers.
		pages.clear();
		pages.add(new Pager1(MainActivity.this));
		pages.add(new Pager2(MainActivity.this));
		pages.add(new Pager3(MainActivity.this));
		pages.add(new Pager4(MainActivity.this));
		
		viewPageAdapter = new ViewPageAdapter(pages);
		viewpager.setAdapter(viewPageAdapter);
		viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The first selection of a pager marks it loaded before calling onFirstLoaded, so
				// that hook runs once; onResume and initData then run on every selection.
				AbstractBasePager pager = pages.get(position);
				if (!pager.isLoaded()) {
					pager.setLoaded(true);
					pager.onFirstLoaded();
				}
				pager.onResume();
				pager.initData();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case pauses the previous pager only when the tab really changes, then
				// records the new index. For example, going from tab 2 to rb1 pauses pages.get(2)
				// and sets oldPosition to 0.
				switch (checkedId) {
				case R.id.rb1:
					if (oldPosition != 0) {
						AbstractBasePager pager = pages.get(oldPosition);
						pager.onPause();
						oldPosition = 0;
					}
					viewpager.setCurrentItem(0, true);
					break;
				case R.id.rb2:
					if (oldPosition != 1) {
						AbstractBasePager pager = pages.get(oldPosition);
						pager.onPause();
						oldPosition = 1;
					}
					viewpager.setCurrentItem(1, true);
					break;
				case R.id.rb3:
					if (oldPosition != 2) {
						AbstractBasePager pager = pages.get(oldPosition);
						pager.onPause();
						oldPosition = 2;
					}
					viewpager.setCurrentItem(2, true);
					break;
				case R.id.rb4:
					if (oldPosition != 3) {
						AbstractBasePager pager = pages.get(oldPosition);
						pager.onPause();
						oldPosition = 3;
					}
					viewpager.setCurrentItem(3, true);
					break;
				default:
					break;
				}
				currentItem=checkedId;
			}
		});
		
		// If this changes the checked button, the listener above runs, so the first tab is
		// selected through the same path as a user tap.
		main_radio.check(currentItem);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the tab at oldPosition, running its first-load hook first if that has not
		// happened yet.
		AbstractBasePager pager = pages.get(oldPosition);
		if (!pager.isLoaded()) {
			pager.setLoaded(true);
			pager.onFirstLoaded();
		}
		pager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AbstractBasePager pager = pages.get(oldPosition);
		pager.onPause();
	}

	@Override
	protected void onDestroy() {
		if (pages != null) {
			// Every pager gets onDestroy, not just the selected one, before the activity is
			// destroyed.
			for (AbstractBasePager pager : pages) {
				pager.onDestroy();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms finish the activity. A press at t=0 shows the toast;
			// a press at t=1500 finishes; a press at t=2500 would show the toast again. Back is
			// consumed either way.
			if(System.currentTimeMillis() - exitTime > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Each page's root view is added at container index 0 and returned as the page key, so
	 * isViewFromObject is a plain reference comparison.
	 */
	public class ViewPageAdapter extends PagerAdapter {
		private List<AbstractBasePager> list;

		public ViewPageAdapter(List<AbstractBasePager> pages) {
			list = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position).getRootView());
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position).getRootView(),	0);

			return list.get(position).getRootView();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	
	/**
	 * Swaps the whole content view for a login WebView. Every link is loaded inside it, and any
	 * failure replaces the body with a one-line offline notice.
	 */
	public void showLoginPageOld() {
		setContentView(R.layout.login_view);
		webView = findViewById(R.id.webView);
		imageView = findViewById(R.id.imageView);
		anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();
		
		webView.getSettings().setDefaultFontSize(10);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.loadUrl("http://as.shop-app.example:8377/p/b/login");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation clears the error, shows the animation again and loads in this
				// same WebView.
				error=false;
				imageView.setVisibility(ImageView.VISIBLE);
				webView.getSettings().setDefaultFontSize(10);
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.w("PagerLogin", "onPageLoginStarted");
				error=false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!error) imageView.setVisibility(ImageView.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				error=true;
				String data="<div style='width:100%;height:30px;font-size:18px;text-align:center;'>网络连接不可用！</div>";
				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//这里加入登录业务处理
		Log.w("MainActivity", "resultCode="+resultCode);
		// Only resultCode 1 marks pages as not loaded in SeresGlobalData; requestCode is not
		// checked.
		if(resultCode==1){
			SeresGlobalData.setPageLoaded(false);
		}
	}

	/**
	 * A timeline value of 1 posts to the timeline scene and any other value to a chat session; the
	 * current millisecond time serves as the transaction id.
	 */
	public void sendWXShareText(String text, String desc, int timeline) {
		WXTextObject wxTextObject = new WXTextObject();
		wxTextObject.text = text;
		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		wxMediaMessage.mediaObject = wxTextObject;
		wxMediaMessage.description=desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMediaMessage;
		req.scene = timeline==1?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}

	public void sendWXShareLink(String text, String desc, String link, int timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		msg.description = desc;
		// The app logo is decoded and turned into bytes by WXUtil.bmpToByteArray to serve as the
		// link's thumbnail.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seres_logo);
		msg.thumbData = WXUtil.bmpToByteArray(bitmap, true);  // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = WXUtil.buildTransaction("webpage");
		req.message = msg;
		req.scene =timeline==1?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}

	public void sendWXPay(String prepayId, String nonceStr) {
		PayReq payReq=new PayReq();
		payReq.appId="YOUR_WX_APP_ID";
		payReq.partnerId="YOUR_WX_PARTNER_ID";
		// Milliseconds are divided down to whole seconds, e.g. 123456789 ms gives "123456".
		payReq.timeStamp=String.valueOf((new Date()).getTime()/1000);
		payReq.packageValue="Sign=WXPay";
		payReq.prepayId=prepayId;
		payReq.nonceStr=nonceStr;
		// The signature covers app id, nonce, partner id, prepay id and timestamp, and must be
		// computed after all of them are set.
		payReq.sign = Util.wxpaySign(payReq.appId, payReq.nonceStr, payReq.partnerId, prepayId, payReq.timeStamp, "YOUR_WX_PARTNER_KEY");
		Log.w("wst", "sendWXPay sign=" + payReq.sign);
		iwxapi.sendReq(payReq);
	}

	private boolean firstIn=true;
	public void showLoginPage(boolean switchTag) {
		// Only the first call with switchTag false gets past this; any call with true, and every
		// later call, returns at once.
		if (!firstIn || switchTag) return;
		firstIn=false;
		SharedPreferences settings = this.getSharedPreferences(SeresGlobalData.PREFS_NAME, MODE_PRIVATE);
		String loginFlag=settings.getString("loginFlag", "");
		// Any stored loginFlag other than "1", including the empty default, opens LoginActivity
		// with request code 1.
		if (!loginFlag.equals("1")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	
	public AbstractBasePager getCurrentViewItem() {
		// Reads the view pager directly, so it can differ from oldPosition after a swipe.
		return pages.get(viewpager.getCurrentItem());
	}

	public int getCurrentViewItemIndex() {
		return viewpager.getCurrentItem();
	}
	
	/**
	 * Tags the Message that carries a payment result to mHandler.
	 */
	private int ALI_SDK_PAY_FLAG = 0x4d;
	/**
	 * payV2 blocks, so it runs on a new thread and the result map is posted back through mHandler.
	 */
	public void jumpToAlipay(String orderInfo) {
		final String payInfo = orderInfo;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(MainActivity.this);
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = ALI_SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so the
	 * no-argument Handler binds to that thread's looper and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;
		};
	};

	/**
	 * Does the same bookkeeping as the radio listener but leaves the radio group as it is, so
	 * currentItem is not updated.
	 */
	public void showPageTab(int menuIndex) {
		if (oldPosition != menuIndex) {
			AbstractBasePager pager = pages.get(oldPosition);
			pager.onPause();
			oldPosition = menuIndex;
		}
		viewpager.setCurrentItem(menuIndex, true);
	}

	public void refreshPage(int menuIndex) {
		// An index outside 0 to 3 throws IndexOutOfBoundsException.
		AbstractBasePager page=pages.get(menuIndex);
		page.refresh();
	}

	public void refreshAllPages() {
		for(int i=0;i<pages.size();i++) {
			AbstractBasePager page=pages.get(i);
			page.refresh();
		}
	}

}
