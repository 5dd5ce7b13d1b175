/*
 * Hosts four tab activities inside a TabHost, switched by a RadioGroup, and turns JPush
 * notifications into a jump to the detail screen. On create it either sets up Baidu location or
 * takes the saved city. The city name, with a trailing 市 stripped, is posted to the server for a
 * city code, and that code is set as the device's JPush tag set. A push whose payload type is "0"
 * has its link expanded through a short-link service when needed; toDetailActivity then cuts an id
 * and a time value from the link and starts DetailActivity. The isFirstLocation flag is shared by
 * the location callback, GetCityName and requestCityCode, and it limits the city-code request to
 * the first location fix.
 */
package cneb.app.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.SinaUpdateUrls;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.TimeTools;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class HomeActivity extends ActivityGroup {
	private static final String TAG = HomeActivity.class.getSimpleName();
	private static final String TAG_NEWS = "TAG_NEWS";
	private static final String TAG_KEPU = "TAG_KEPU";
	private static final String TAG_SELFHELP = "TAG_SELFHELP";
	private static final String TAG_USR = "TAG_USR";

	private TabHost mTabHost;
	private TabHost.TabSpec mTsNews, mTsKepu, mTsSelfHelp, mTsUsr, mTsYuJin;
	private Intent mIntentNews = null;
	private Intent mIntentKepu = null;
	private Intent mIntentSelfHelp = null;
	private Intent mIntentUsr = null;

	private RadioGroup mMainGraoup;
	private RadioButton mTabNews, mTabKepu, mTabSelfHelp, mTabUsr;

	private SharePersistent persistent = SharePersistent.getInstance();
	private HttpUtils utils;

	/* 百度定位SDK */
	private LocationClient locationClient;
	/**
	 * Cleared by GetCityName after the first location fix, so requestCityCode posts only once. In
	 * the manual-city branch it stays true.
	 */
	private boolean isFirstLocation = true;
	private String mCityKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passing null makes initPushToPage read the launch intent, so a notification that
		// cold-starts the app still opens its article.
		initPushToPage(null);
		setContentView(R.layout.activity_home);
		Tools.setStatusBarColor(this);
		// The update check runs on any connection, not only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		utils = new HttpUtils();

		// 定位城市
		boolean isAutoLocation = persistent.getBoolean(this, "isAutoLocation", true);
		// When the stored flag is true, the SDK locator is created. Otherwise the saved city is
		// used directly, or 北京市 if none is saved.
		if (isAutoLocation) {
			// This only builds the client and its listener. Locating begins in onStart, which runs
			// after onCreate.
			getLocation(); // 开启定位
		} else {
			// 手动选择
			String city = persistent.getString(this, "LOCATE_CITY", "");
			if (TextUtils.isEmpty(city)) {
				city = "北京市";
			}
			if (city != null && !"".equals(city)) {
				// For example, "北京市" becomes "北京" before it is stored and sent.
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				// The stripped name goes under loca_city here, while requestCityCode saves the
				// same name under LOCATE_CITY.
				SharePersistent.getInstance()
						.putString(HomeActivity.this, "loca_city", city);
				requestCityCode(city);
			}
		}
		initTab();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Needed because initPushToPage reads its extras from getIntent(), not from its argument.
		setIntent(intent);
		LogTools.d(TAG, "已存在在HomeActivity接收到再次启动的标识");
		if (intent != null) {
			// An intent without to_tab_indext_page yields 0. Unless 0 matches one of the Consts
			// cases, it falls to the default branch and is handled as a push.
			int indexPage = intent.getIntExtra("to_tab_indext_page", 0);
			switch (indexPage) {
				case Consts.sTO_TAB_INDEX:
					// Checking a button inside the RadioGroup also fires the listener in initTab,
					// which selects the tab by tag. The explicit index follows the order in which
					// the tabs were added: 0 is news.
					mTabUsr.setChecked(false);
					mTabNews.setChecked(true);
					mTabHost.setCurrentTab(0);
					break;
				case Consts.sTO_TAB_SELF:
					mTabNews.setChecked(false);
					mTabKepu.setChecked(false);
					mTabSelfHelp.setChecked(false);
					mTabUsr.setChecked(true);
					// Index 3 is the user tab, the fourth one added in initTab.
					mTabHost.setCurrentTab(3);
					break;
				default:
					initPushToPage(intent);
					break;
			}
		}
	}

	/**
	 * 初始化TAB选项
	 */
	private void initTab() {
		// tab各个选项
		mMainGraoup = (RadioGroup) findViewById(R.id.rootRl);
		mTabNews = (RadioButton) findViewById(R.id.tabNews);
		mTabKepu = (RadioButton) findViewById(R.id.tabKepu);
		mTabSelfHelp = (RadioButton) findViewById(R.id.tabSelfHelp);
		mTabUsr = (RadioButton) findViewById(R.id.tabUser);

		mIntentNews = new Intent(this, TabNewsActivity.class);
		mIntentKepu = new Intent(this, TabKepuActivity.class);
		mIntentSelfHelp = new Intent(this, TabSlefHelpActivity.class);
		mIntentUsr = new Intent(this, TabUsrActivity.class);
		mTabHost = (TabHost) findViewById(R.id.m_tabHost);
		// The LocalActivityManager is required because each tab's content is an Intent that starts
		// an activity inside this group.
		mTabHost.setup(this.getLocalActivityManager());
		addMenuItem(mTsNews, TAG_NEWS, "首 页 ", R.drawable.ic_launcher, mIntentNews);
		addMenuItem(mTsKepu, TAG_KEPU, "科 普", R.drawable.ic_launcher, mIntentKepu);
		addMenuItem(mTsSelfHelp, TAG_SELFHELP, "自 救", R.drawable.ic_launcher, mIntentSelfHelp);
		addMenuItem(mTsUsr, TAG_USR, "个 人", R.drawable.ic_launcher, mIntentUsr);
		// Selecting index 2 first makes the TabHost start the self-help activity before it returns
		// to the first tab.
		mTabHost.setCurrentTab(2);
		mTabHost.setCurrentTab(0);

		mMainGraoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to the tag that addMenuItem registered for that tab.
				switch (checkedId) {
					case R.id.tabNews:
						LogTools.d(TAG, TAG_NEWS);
						mTabHost.setCurrentTabByTag(TAG_NEWS);
						break;
					case R.id.tabKepu:
						LogTools.d(TAG, TAG_KEPU);
						mTabHost.setCurrentTabByTag(TAG_KEPU);
						break;
					case R.id.tabSelfHelp:
						LogTools.d(TAG, TAG_SELFHELP);
						mTabHost.setCurrentTabByTag(TAG_SELFHELP);
						break;
					case R.id.tabUser:
						LogTools.d(TAG, TAG_USR);
						mTabHost.setCurrentTabByTag(TAG_USR);
						break;

					default:
						break;
				}

			}
		});
	}

	/**
	 * 添加menu项
	 *
	 * @param tab
	 * @param tag
	 * @param title
	 * @param drawable
	 * @param mIntent
	 */
	public void addMenuItem(TabHost.TabSpec tab, String tag, String title, int drawable, Intent mIntent) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);

		spec.setIndicator(title, getResources().getDrawable(drawable));
		// Because the content is an Intent, the TabHost starts that activity when the tab is first
		// shown.
		spec.setContent(mIntent);
		mTabHost.addTab(spec);
	}

	@Override
	protected void onStart() {
		// The client is non-null only when getLocation ran, which means auto-location is on. The
		// isStarted check avoids a second start when the activity returns from onStop.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null) {
			// After a stop and restart, isFirstLocation is already false, so later fixes do not
			// post the city again.
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开启定位
	 */
	private void getLocation() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// With no city in the fix, nothing is requested or stored.
					if (location.getCity() != null) {
						String city = location.getCity();
						if (TextUtils.isEmpty(city)) {
							city = "北京市";
						}
						if (city != null && !"".equals(city)) {
							if (city.endsWith("市")) {
								city = city.substring(0, city.length() - 1);
							}
							// requestCityCode must run before GetCityName clears isFirstLocation;
							// in the reverse order the first fix would never be posted.
							requestCityCode(city);
							GetCityName cityName = new GetCityName();
							cityName.getCityName(location.getCity());
							Log.i("Locationcity", location.getCity());
							// Unlike the manual branch, this stores the unstripped name under
							// loca_city.
							SharePersistent.getInstance()
									.putString(HomeActivity.this, "loca_city", location.getCity());
						}
					}

				}

			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A 1000 ms span reports fixes repeatedly. Each fix rewrites loca_city, but only the first
		// one posts the city.
		option.setScanSpan(1000);
		// Without address data, getCity() has nothing to return and the listener does nothing.
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	/**
	 * 获取定位的城市ID
	 *
	 * @param cityName
	 */
	private void requestCityCode(String cityName) {
		if (isFirstLocation) {
			// Saved before the request, so the name is kept even when the request fails.
			persistent.putString(this, "LOCATE_CITY", cityName);// 保存城市名称
			final String url = "http://cneb.example:8080/GetJsonServlet";

			RequestParams params = new RequestParams();
			// The server receives the stripped city name as the body field "mc".
			params.addBodyParameter("mc", cityName);
			utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					LogTools.e(TAG, "获取城市编码失败", url, msg);
					error.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogTools.e(TAG, "获取城市编码成功...",
							url, responseInfo.result);
					// An empty code leaves the push tags unchanged.
					String cityCode = JsonParser.getCityId(responseInfo.result);
					if (!TextUtils.isEmpty(cityCode))
						setCityTag(cityCode);
				}
			});
		}
	}

	/**
	 * 以城市ID设置推送标签
	 *
	 * @param cityCode
	 */
	private void setCityTag(String cityCode) {
		Set<String> set = new HashSet<>();
		set.add(cityCode);
		// The set holds exactly one code, so the tag set becomes just the current city.
		JPushInterface.setTags(this, set, new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {

			}
		});
	}

	/**
	 * 获取定位
	 */
	private class GetCityName implements CityListActivity.LocateIn {

		@Override
		public void getCityName(String name) {

			// Only the first name reported is kept. After that, every later call does nothing.
			if (isFirstLocation) {
				mCityKey = name;
				isFirstLocation = false;
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 推送的信息处理，跳转到文章详细页
	 *
	 * @param intent
	 */
	private void initPushToPage(Intent intent) {
		// 若无则取系统intent
		Intent mIntent = intent == null ? getIntent() : intent;
		if (mIntent != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
				// The payload must be JSON with "type" and "link". A missing key throws
				// JSONException, which is printed, and the push is dropped. Extras without a
				// payload (to_tab_indext_page) are not a push.
				String net = bundle.getString(JPushInterface.EXTRA_EXTRA);
				try {
					JSONObject json = new JSONObject(net);
					String type = json.getString("type"); /*自定义json数据：链接分类标识*/
					String link = json.getString("link");/*自定义json数据：长连接/短链接*/
					LogTools.d(TAG, "type" + type, "type：" + link);

					// A push is ignored when its type is anything other than "0" or when there is
					// no network.
					if (type.equals("0") && NetUtil.hasNetwork(this)) {
						if (!TextUtils.isEmpty(link)) {
							LogTools.d(TAG, "短连接tmpUrl:" + link);
							// Links from the two known short-link hosts are expanded first. Any
							// other link is opened as it is.
							if (link.startsWith("http://t.cn/")) {// 将短连接转换成长连接
								sinaUpdateLongUrl(bundle, link);
							} else if (link.startsWith("http://dwz.cn/")) {
								baiduUpdateLongUrl(bundle, link);
							} else {
								toDetailActivity(bundle, link);
							}
						} else {
							// toDetailActivity returns at once for an empty link, so nothing opens
							// here.
							toDetailActivity(bundle, link);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 百度短连接转换成长连接
	 *
	 * @param bundle 推送数据
	 * @param link   短链接
	 */
	private void baiduUpdateLongUrl(final Bundle bundle, final String link) {
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://dwz.cn/query.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("tinyurl", link);

		// The service's answer is JSON where status 0 means expanded and longurl carries the
		// target.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogTools.e(TAG, "长连接转换短连接失败...", msg);
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						com.alibaba.fastjson.JSONObject jsonObject;
						int status;
						try { // 不是JSON或没有status的应答：转换失败
							jsonObject = JSON
									.parseObject(result);
							// A missing status makes Integer.valueOf throw NumberFormatException,
							// which the RuntimeException catch turns into a failed conversion.
							status = Integer.valueOf(jsonObject
									.getString("status"));
						} catch (RuntimeException e) {
							LogTools.e(TAG, "长连接转换短连接失败...", result);
							return;
						}
						String longUrl = jsonObject.getString("longurl");
						LogTools.d(
								TAG,
								"长连接转换短连接请求接口成功...",
								link,
								"返回json数据：" + result,
								"status:" + status,
								"longUrl:" + longUrl);
						switch (status) {
							case 0:
								toDetailActivity(bundle, longUrl);
								break;

							default:
								LogTools.e(TAG,
										"长连接转换短连接失败...");
								break;
						}
					}

				});

	}

	/**
	 * 新浪短连接转换成长连接
	 *
	 * @param bundle 推送数据
	 * @param link   短链接
	 */
	private void sinaUpdateLongUrl(final Bundle bundle, final String link) {
		HttpUtils httpUtils = new HttpUtils();
		// The short link is appended without encoding as the url_short query value.
		String url = "http://api.weibo.com/2/short_url/expand.json?source=YOUR_WEIBO_APP_KEY&url_short=" + link;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogTools.e(TAG, "长连接转换短连接失败...", msg);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				SinaUpdateUrls updateUrls = null;
				try { // 不是JSON的应答：转换失败
					updateUrls = new Gson()
							.fromJson(
									result,
									new TypeToken<SinaUpdateUrls>() {
									}.getType());
				} catch (com.google.gson.JsonSyntaxException e) {
					e.printStackTrace();
				}
				// Only the first expanded entry is used. An error object, an empty list or an answer that is not JSON is a failed expansion.
				if (updateUrls == null || updateUrls.getUrls() == null || updateUrls.getUrls().isEmpty()) {
					LogTools.e(TAG, "长连接转换短连接失败...", result);
					return;
				}
				// getUrl_long() may still be null or empty, and toDetailActivity then returns
				// without opening anything.
				String longUrl = updateUrls.getUrls().get(0).getUrl_long();
				LogTools.e(TAG, "长连接转换短连接成功...",
						link,
						"返回json数据：" + result,
						"长连接url:" + longUrl);
				toDetailActivity(bundle, longUrl);
			}
		});
	}

	/**
	 * 跳转详情页
	 *
	 * @param bundle
	 * @param link
	 */
	private void toDetailActivity(Bundle bundle, String link) {
		// The notification's alert text serves as both the title and the brief of the entity.
		String content = bundle.getString(JPushInterface.EXTRA_ALERT);

		Intent mIntent = new Intent(this, DetailActivity.class);
		DetailEntity main = new DetailEntity();
		LogTools.d(TAG, "link" + link);
		if (TextUtils.isEmpty(link)) {
			return;
		}
		// The id is the last path segment minus its extension. For example,
		// ".../abcd123456789.html" gives the id "abcd123456789". A link whose last dot comes
		// before its last slash is rejected.
		int slashIndex = link.lastIndexOf("/");
		int dotIndex = link.lastIndexOf(".");
		if (dotIndex <= slashIndex) {
			return;
		}
		String id = link.substring(slashIndex + 1, dotIndex);
		main.setId(id);

		// Characters 4 to 12 must exist and parse as an int. For "abcd123456789", this gives
		// "123456789", which TimeTools.getTime turns into the publish date; any non-digit there
		// aborts the jump.
		if (id.length() < 13) {
			return;
		}
		String timeStamp = id.substring(4, 13);
		int time;
		try {
			time = Integer.parseInt(timeStamp);
		} catch (NumberFormatException e) {
			return;
		}
		main.setPublishdate(TimeTools.getTime(time));

		main.setId(id);
		main.setTitle(content);
		main.setBrief(content);
		main.setUrl(link);
		mIntent.putExtra("DETAIL_ENTITY", main);
		mIntent.putExtra("DETAIL_URL", link);
		// The page title is fixed, whatever the push contains.
		mIntent.putExtra("pageTitle", "国家应急广播");
		startActivity(mIntent);
		LogTools.d(TAG, "跳转详情页",
				"brief" + main.getBrief(),
				"id:" + main.getId(),
				"publishdate:" + main.getPublishdate(),
				"main:" + main.getTitle(),
				"url:" + main.getUrl());
	}
}
