/*
 * Runs the push settings screen, with one switch that turns JPush on or off and one that turns
 * automatic location on or off. Both switch states and the chosen city list are kept in
 * SharePersistent, and the city list is stored as a JSON array under "cityList". City names from
 * Baidu location or the default are POSTed as "mc" to a server that answers {"mc":{"name","id"}}.
 * The returned ids become JPush tags. The shared fields set, locationId, cityList and locationName
 * carry state between the location callback, the HTTP callbacks, the switch listener and the
 * result from CityListActivity.
 */
package cneb.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.CityEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.service.LocateService;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ClassName:PushSetActivity <br/>
 * Description: 推送设置相关Activity. <br/>
 */
public class PushSetActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PushSetActivity.class.getSimpleName();

	private TextView tips1;
	private TextView tips2;
	private TextView tips3;
	private TextView mSelectCity;

	/**
	 * One listener serves both switches and tells them apart by view id: switcher1 controls push
	 * and switcher2 controls automatic location.
	 */
	private SwitchCompat switcher1, switcher2;
	private MyOnCheckedChangeListener mMyOnCheckedChangeListener;
	/**
	 * Mirrors the persisted boolean of the same name, which defaults to true when nothing is
	 * saved, so a first launch starts with push and auto-location both on.
	 */
	private boolean isPushOn;
	private boolean isAutoLocation;
	private LocationClient client;
	private HttpUtils http = new HttpUtils();
	/**
	 * Starts as "北京" and is replaced by the located city with a trailing "市" removed. This value
	 * is what gets sent as the "mc" body parameter.
	 */
	private String locationName = "北京";
	private List<CityEntity> cityList = new ArrayList<CityEntity>(5);
	private SharePersistent persistent = SharePersistent.getInstance();
	/**
	 * Holds the tag ids handed to JPush and lives across calls. reqCitesCode only adds to it,
	 * while onActivityResult and the switcher2 handler clear it and rebuild it from cityList.
	 */
	private Set<String> set = new HashSet<String>();
	/**
	 * Holds the id from the most recent reqCityCode answer. reqCitesCode adds it to set when it is
	 * non-empty, and switching auto-location on with a non-empty set resets it to "".
	 */
	private String locationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		setTopTitle(R.string.push_setting_title);
		// 初始化控件
		initViews();
	}

	/**
	 * 1. setLocationJpushCity:设置极光推送当前定位城市（设置标签）<br/>
	 * 
	 * @param set
	 */
	private void setLocationJpushCity(final Set<String> set) {

		// The callback forwards the resulting tags to handler only when responseCode is 0; any
		// other code is just logged.
		JPushInterface.setTags(this, set, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String responseMessage,
					Set<String> tags) {
				LogTools.d(TAG, responseCode, responseMessage);
				if (responseCode == 0) {
					Message msg = handler.obtainMessage();
					msg.obj = tags;
					handler.sendMessage(msg);
				}

			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			}
		};
	};

	/**
	 * 2.setJpushCity:设置极光推送 选择城市（设置标签） <br/>
	 * 
	 * @param set
	 */
	private void setJpushCity(final Set<String> set) {
		// Unlike setLocationJpushCity, this posts every result and puts responseCode in msg.what,
		// and it logs the success text whatever the code is.
		JPushInterface.setTags(this, set, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String responseMessage,
					Set<String> tags) {
				LogTools.d(TAG, "设置极光推送城市成功...");
				Message msg = handler.obtainMessage();
				msg.what = responseCode;
				msg.obj = tags;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 3. initViews:控件初始化. <br/>
	 */
	private void initViews() {
		// back is assigned here without a declaration in this class. Its click runs onBackPressed,
		// which saves cityList and notifies observers, before finish.
		back = findViewById(R.id.base_top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		mMyOnCheckedChangeListener = new MyOnCheckedChangeListener();

		tips1 = (TextView) findViewById(R.id.push_tips_1);
		tips2 = (TextView) findViewById(R.id.push_tips_2);
		tips3 = (TextView) findViewById(R.id.push_tips_3);
		switcher1 = (SwitchCompat) findViewById(R.id.switcher1);
		switcher2 = (SwitchCompat) findViewById(R.id.switcher2);

		isPushOn = persistent.getBoolean(this, "isPushOn", true);
		isAutoLocation = persistent.getBoolean(this,
				"isAutoLocation", true);

		LogTools.d(TAG, ("isPushOn" + isPushOn),
				("isAutoLocation" + isAutoLocation));
		findViewById(R.id.llAddOrDel).setOnClickListener(this);
		mSelectCity = (TextView) findViewById(R.id.push_city);

		Resources resources = getResources();
		SpannableStringBuilder tips1Spann = new SpannableStringBuilder(
				(resources.getString(R.string.push_tips1_left)
						+ resources.getString(R.string.push_tips1_center) + resources
							.getString(R.string.push_tips1_right)));
		SpannableStringBuilder tips2Spann = new SpannableStringBuilder(
				(resources.getString(R.string.push_tips2_left)
						+ resources.getString(R.string.push_tips2_center) + resources
							.getString(R.string.push_tips2_right)));
		SpannableStringBuilder tips3Spann = new SpannableStringBuilder(
				(resources.getString(R.string.push_tips3_left)
						+ resources.getString(R.string.push_tips3_center) + resources
							.getString(R.string.push_tips3_right)));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Tools.getColor(
				this, R.color.appThemTv));

		// The offsets are fixed character positions in the joined left+center+right text, with the
		// end index exclusive. For example, 5..9 colours the four characters at positions 5 to 8,
		// so the offsets only line up while the resource strings keep their lengths.
		tips1Spann.setSpan(blueSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips2Spann.setSpan(blueSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips3Spann.setSpan(blueSpan, 10, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tips1.setText(tips1Spann);
		tips2.setText(tips2Spann);
		tips3.setText(tips3Spann);

		if (isPushOn) {
			switcher1.setChecked(true);
		} else {
			switcher1.setChecked(false);
		}

		// 读取本地持久化列表
		String dataCity = persistent.getString(this, "cityList", "");

		// An empty string means no list was saved, so cityList stays the initial empty list and
		// the label keeps its layout text.
		if (!TextUtils.isEmpty(dataCity)) {
			cityList = JSON.parseArray(dataCity, CityEntity.class);
			LogTools.d(TAG, "已选择城市...", dataCity, cityList.size());

			/** 设置城市名字 */
			setCitiesName();

		}
		// With auto-location on and no saved cities, the location service starts and a code
		// request goes out at once. That request still carries the default locationName, because
		// the Baidu result arrives later through the listener.
		if (isAutoLocation) {
			switcher2.setChecked(true);
			if (cityList != null && !cityList.isEmpty()) {
			} else {
				mSelectCity.setText("未选择");

				// 开启定位
				openOrCloseLocation(isAutoLocation);
				// 请求服务器获取当前城市信息
				reqCitesCode(locationName);
			}

		} else {
			switcher2.setChecked(false);

		}
		// 初始状态设好后再监听，否则每次打开都把标签换成 {""}
		switcher1.setOnCheckedChangeListener(mMyOnCheckedChangeListener);
		switcher2.setOnCheckedChangeListener(mMyOnCheckedChangeListener);
	}

	/**
	 * 4. openOrCloseJpuh:打开或者关闭推送. <br/>
	 * 
	 * @param isOpen
	 */
	private void openOrCloseJpuh(boolean isOpen) {
		LogTools.d(TAG, ("是否关掉推送服务 true:打开 false:关掉" + isOpen));
		// resumePush restarts JPush delivery and stopPush halts it.
		if (isOpen) {
			JPushInterface.resumePush(this);
		} else {
			JPushInterface.stopPush(this);
		}

	}

	/**
	 * 5. openOrCloseLocation:打开定位，定位后请求当前城市编码. <br/>
	 * 
	 * @param isOpen
	 */
	private void openOrCloseLocation(boolean isOpen) {
		// 自动定位开启时由 LocateService 每 30 分钟定位并订阅所在城市，关闭时停止
		Intent locate = new Intent(this, LocateService.class);
		// Opening starts LocateService and also runs a one-shot LocationClient. setScanSpan(1000)
		// asks for repeated fixes, but the listener stops the client after the first result that
		// carries a non-null city. A null location or null city returns early without stopping, so
		// scanning continues.
		if (isOpen) {
			startService(locate);
			client = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			// 打开GPS
			option.setOpenGps(true);
			// 返回的定位结果是百度经纬度
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			client.setLocOption(option);

			client.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) {
						return;
					}
					locationName = location.getCity();
					if (locationName == null) {
						return;
					}
					// An empty city name while auto-location is on falls back to "北京".
					if (("").equals(locationName) && isAutoLocation) {
						locationName = "北京";
					}
					// For example, "上海市" becomes "上海" before it is sent to the server.
					if (!TextUtils.isEmpty(locationName)
							&& locationName.endsWith("市")) {
						locationName = locationName.substring(0,
								locationName.length() - 1);
					}
					if (cityList == null || cityList.isEmpty()) {
						mSelectCity.setText("未选择");
					}
					reqCityCode(locationName);
					client.stop();
				}
			});
			client.start();
		} else {
			stopService(locate);
		}
	}

	/**
	 * 6. reqCitesCode:发送http请求. <br/>
	 */
	private void reqCitesCode(String currentCity) {
		// On success this reads mc.name and mc.id from the JSON. It then adds the previous
		// locationId (if non-empty) and the new id to the shared set, so with set {A}, locationId
		// B and answer C, the tags sent become {A, B, C}. Failures are ignored, so set stays
		// unchanged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", currentCity);
		RequestCallBack<String> callback = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				String responseInfo = rs.result;
				if (responseInfo != null) {
					JSONObject job = JSON.parseObject(responseInfo);
					JSONObject jobMc = job.getJSONObject("mc");
					String name = jobMc.getString("name");
					if (name.endsWith("市")) {
						name = name.substring(0, name.length() - 1);
					}
					String id = jobMc.getString("id");

					CityEntity entity = new CityEntity();
					entity.setId(id);
					entity.setName(name);

					if (!TextUtils.isEmpty(locationId)) {
						set.add(locationId);
					}
					set.add(id);
					setJpushCity(set);

				}
			}

		};
		http.send(HttpRequest.HttpMethod.POST,
				"http://push-api.example:8080/GetJsonServlet", params, callback);

	}

	/**
	 * 7. setCitiesName:设置城市名字. <br/>
	 */
	private void setCitiesName() {
		// Each name gets "、" in front of it, and substring(1) then drops the leading one. For
		// example, [北京, 上海] gives "、北京、上海", which becomes "北京、上海".
		if (cityList.size() == 0) {
			mSelectCity.setText("未选择");
		} else {
			String cityName = "";
			for (int i = 0; i < cityList.size(); i++) {
				String mCity = cityList.get(i).getName();

				cityName += "、" + mCity;
			}
			cityName = cityName.substring(1, cityName.length());
			mSelectCity.setText(cityName);
		}
	}

	/**
	 * 8. reqCityCode:发送http请求. <br/>
	 */
	private void reqCityCode(String currentCity) {
		// Unlike reqCitesCode, this stores the answer id in locationId and sends a fresh
		// one-element tag set containing only that id, leaving the shared set untouched.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", currentCity);
		RequestCallBack<String> callback = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				String responseInfo = rs.result;
				if (responseInfo != null) {
					JSONObject job = JSON.parseObject(responseInfo);
					JSONObject jobMc = job.getJSONObject("mc");
					String name = jobMc.getString("name");
					locationId = jobMc.getString("id");
					if (name.endsWith("市")) {
						name = name.substring(0, name.length() - 1);
					}
					Set<String> jpushTag = new HashSet<String>();
					jpushTag.add(locationId);
					setLocationJpushCity(jpushTag);

				}

			}

		};
		http.send(HttpRequest.HttpMethod.POST,
				"http://push-api.example:8080/GetJsonServlet", params, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves cityList under the same "cityList" key that initViews and onActivityResult read
		// back.
		JSONArray jsArray = new JSONArray();
		jsArray.addAll(cityList);
		persistent.putString(this, "cityList", jsArray.toJSONString());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The list is saved after super.onBackPressed has begun finishing the activity. Observers
		// of Consts.sUpadteCitySuc receive the same JSON string that was stored.
		JSONArray jsArray = new JSONArray();
		jsArray.addAll(cityList);
		persistent.putString(this, "cityList", jsArray.toJSONString());
		AppObserverFactory.getInstance().notifyAppObservers(
				Consts.sUpadteCitySuc, jsArray.toJSONString());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// CityListActivity is opened with isPush set to true, the current list passed as a
		// Serializable extra, and request code 2.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.llAddOrDel:
			mIntent.setClass(this, CityListActivity.class);
			mIntent.putExtra("isPush", true);
			mIntent.putExtra("to_city_list", (Serializable) cityList);

			startActivityForResult(mIntent, 2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result with resultCode 2 is handled. The new list is read from the
		// persisted "cityList" string rather than from data. If that string is empty, cityList
		// stays cleared while set and the JPush tags are left as they were.
		if (data != null && resultCode == 2) {
			cityList.clear();
			// 读取本地持久化列表
			String dataCity = persistent.getString(this, "cityList",
					"");
			LogTools.d(TAG, "所选城市回调...", dataCity);

			if (!TextUtils.isEmpty(dataCity)) {
				cityList = JSON.parseArray(dataCity, CityEntity.class);
				LogTools.d(TAG, "已选择城市...", dataCity, cityList.size());

				/** 设置城市名字 */
				setCitiesName();

				// Rebuilds set from the chosen city ids only, which drops any location id that was
				// added earlier.
				set.clear();// 选中城市的编码放进字段 set 发给极光
				for (CityEntity entity : cityList) {
					String id = entity.getId();
					set.add(id);
				}

				/** 设置极光推送 切换城市（选择城市）标签 */
				setLocationJpushCity(this.set);

			} else {
				mSelectCity.setText("未选择");
			}

		}
	}

	private class MyOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// switcher1 applies the new push state to JPush first and then persists it.
			switch (buttonView.getId()) {
			case R.id.switcher1:
				isPushOn = isChecked;
				openOrCloseJpuh(isPushOn);
				persistent.putBoolean(PushSetActivity.this,
						"isPushOn", isPushOn);
				LogTools.d(TAG, ("isPushOn:" + isPushOn));
				break;
			case R.id.switcher2:
				isAutoLocation = isChecked;
				// Turning auto-location on with an empty set sends the single tag "". Otherwise it
				// clears locationId and replaces set with the ids from cityList, so an empty
				// cityList yields an empty tag set. Turning it off leaves the tags unchanged.
				if (isAutoLocation) {
					if (set.size() == 0) {
						set.add("");
						setJpushCity(set);
					} else {
						set.clear();
						locationId = "";
						for (int i = 0; i < cityList.size(); i++) {
							String cityId = cityList.get(i).getId();
							String cityName = cityList.get(i).getName();
							LogTools.d(TAG, cityId, cityName);
							set.add(cityId);
						}
						setJpushCity(set);
					}
				}

				persistent.putBoolean(PushSetActivity.this,
						"isAutoLocation", isAutoLocation);
				LogTools.d(TAG, ("isAutoLocation:" + isAutoLocation));
				// After persisting, location is started or stopped. When cityList is empty and
				// auto-location is on, a code request also goes out for locationName. Observers of
				// Consts.sSET_LOCA are notified on every toggle.
				openOrCloseLocation(isAutoLocation);
				if (cityList == null || cityList.isEmpty()) {
					if (isAutoLocation) {
						reqCitesCode(locationName);
					}
					mSelectCity.setText("未选择");
				}

				AppObserverFactory.getInstance().notifyAppObservers(
						Consts.sSET_LOCA, null);

				break;

			default:
				break;
			}

		}
	}
}
