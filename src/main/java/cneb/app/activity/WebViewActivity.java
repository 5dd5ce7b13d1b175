/*
 * Shows a web page in a screen whose title and address come from the launching Intent: the
 * "pageTitle" extra, with all spaces stripped, becomes the header (a fixed string resource is used
 * when it is null or empty), and the "DETAIL_URL" extra is the page loaded. A factory bound to
 * this activity is put in a map under "activityFacory" and handed to the base class's WebView
 * setup before the page loads.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cneb.app.BaseWebViewActivity;
import cneb.app.R;
import cneb.app.factory.ActivityFacory;
import cneb.app.utils.LogTools;

import java.util.HashMap;

/**
 * h5 响应界面
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseWebViewActivity {
	private static final String TAG = WebViewActivity.class.getSimpleName();
	private String mUrl;
	private WebView mWebView;
	private HashMap<String, Object> mHashMap = new HashMap<>();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		this.showBack();
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("DETAIL_URL");
		String pageTilte = intent.getStringExtra("pageTitle");
		
		LogTools.e(TAG, pageTilte, mUrl);
		
		if (!TextUtils.isEmpty(pageTilte)) {
			this.setTopTitle(pageTilte.replace(" ", ""));
		} else {
			this.setTopTitle(R.string.detail_title_tips);
		}
		mWebView = (WebView) findViewById(R.id.h5WebView);

		ActivityFacory activityFacory = new ActivityFacory(this);
		mHashMap.put("activityFacory", activityFacory);
		this.initWebViewSetting(mWebView, mHashMap);
		this.loadH5(mUrl);
	}
}
