/*
 * Displays one offline article. It reads a JSON string from the TO_OFFLINE_KEPU_DETAIL intent
 * extra and passes it to an ActivityFacory. That object goes into a map handed to
 * initWebViewSetting, and then a bundled asset page loads into the WebView.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cneb.app.BaseWebViewActivity;
import cneb.app.R;
import cneb.app.factory.ActivityFacory;
import cneb.app.utils.LogTools;

import java.util.HashMap;

public class OffLineWebViewActivity extends BaseWebViewActivity {
	private WebView mWebView;
	private static final String TAG = OffLineWebViewActivity.class.getSimpleName();
	private HashMap<String, Object> mHashMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_off_line_web_view);
		showBack();
		setTopTitle("离线科普");
		String offLineKepuData = getIntent().getStringExtra("TO_OFFLINE_KEPU_DETAIL");
		LogTools.d(TAG, "离线科普详情页...", offLineKepuData);
		ActivityFacory activityFacory = new ActivityFacory(this);
		activityFacory.setOffLineKepuJson(offLineKepuData);
		// html内容
		mWebView = (WebView) findViewById(R.id.H5Deatail);
		// Registered under the key "activityFacory", together with the article JSON set above.
		mHashMap.put("activityFacory", activityFacory);
		initWebViewSetting(mWebView, mHashMap);
		loadH5("file:///android_asset/artiInfoForPhon.html");
	}

}
