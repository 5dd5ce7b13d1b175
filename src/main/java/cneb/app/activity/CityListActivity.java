/*
 * Lets the user pick up to three cities from a scrolling list and returns the choice to the
 * caller. The list is built once in onCreate: row 0 is a header that shows the located city, then
 * come the hot cities built in code, then the cities read from a SQLite "city" table and filtered
 * against an assets JSON file. Selection state lives on the City objects and is kept in step by
 * name across mAllCityLists, mCityLists and mSearchLists. Typing in the search box swaps in a
 * filtered adapter. The letter sidebar jumps to a section and flashes an overlay letter.
 * Confirming writes the chosen cities as JSON to SharePersistent and finishes with result code 2.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.SearchCityListAdapter;
import cneb.app.entity.City;
import cneb.app.entity.CityEntity;
import cneb.app.entity.SearchCityEntity;
import cneb.app.utils.DBTools;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.widget.MyLetterListView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = CityListActivity.class.getSimpleName();
	public final static int REUQEST_CITY = 1099;

	private ListView personList;
	private TextView mAphlaTv;
	private AllCityListApdater adapter;

	/**
	 * Placeholder text shown in the header row until the first location callback replaces it;
	 * sureCityChoose returns it as is if no fix has arrived.
	 */
	private String lngCityName = "正在定位所在位置..";

	/**
	 * Cities preselected by the caller; onCreate reads its size, so the launching intent must
	 * carry "to_city_list".
	 */
	private ArrayList<CityEntity> mCheckCityList;
	/**
	 * Count of currently checked cities; onItemClick refuses to raise it past 3 and
	 * cancelCityChoose resets it to 0.
	 */
	private int mCheckNum = 0;

	private ImageView mIconStar;

	private boolean isPush;

	/**
	 * Holds the header row's views once getView has built row 0; GetCityName only refreshes the
	 * list after this is set.
	 */
	AllCityListApdater.TopViewHolder topViewHolder;

	private volatile boolean isFristLocation = true;
	
	/**
	 * Index 0 is an empty placeholder for the header row, then the hot cities, then every object
	 * of mCityLists appended by reference, so selecting one of those also changes the matching row
	 * here.
	 */
	private ArrayList<City> mAllCityLists;
	/**
	 * Besides holding the search results, its emptiness tells onItemClick whether the clicked
	 * position indexes the search results or mAllCityLists.
	 */
	private ArrayList<City> mSearchLists;
	
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_activity);

		isPush = getIntent().getBooleanExtra("isPush", false);
		
		mCheckCityList = (ArrayList<CityEntity>) getIntent().getSerializableExtra("to_city_list");
		mCheckNum = mCheckCityList.size();
		LogTools.d(TAG, "选择城市个数：" + mCheckNum);

		personList = (ListView) findViewById(R.id.list_view);
		
		mAllCityLists = new ArrayList<City>();
		mSearchLists = new ArrayList<City>();

		mMyLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		mMyLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// GetCityName is the sink for location results; it stores the city name and redraws the
		// header.
		setLocateIn(new GetCityName());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		etSearch = (EditText) findViewById(R.id.etSearch);
		setEtCursorColor(etSearch);
		personList.setOnItemClickListener(this);
		// The overlay must be attached before any sidebar touch, because LetterListViewListener
		// writes into mAphlaTv.
		initAplhaView();
		// 热点城市    
		hotCityInit();

		setAdapter(mAllCityLists);
		// Creates mLocationClient here because onStart, which runs after onCreate, uses it without
		// a null check.
		getLocation();
		
		mIconStar = (ImageView) findViewById(R.id.ivStar);

		findViewById(R.id.btnClearChoice).setOnClickListener(this);
		findViewById(R.id.btnConfirmCity).setOnClickListener(this);
		findViewById(R.id.btnCancelSearch).setOnClickListener(this);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogTools.d(TAG, s);
				String searchTv = String.valueOf(s);
				// Clearing the text leaves search mode: emptying mSearchLists switches onItemClick
				// back to the main list and the full adapter is restored.
				if (TextUtils.isEmpty(s)) {
					mSearchLists.clear();
					mIconStar.setVisibility(View.VISIBLE);
					mMyLetterListView.setVisibility(View.VISIBLE);
					personList.setAdapter(adapter);
				} else {
					mIconStar.setVisibility(View.INVISIBLE);
					mSearchLists.clear();
					// Only mCityLists is searched, so hot cities appear in results only through
					// their entries from the database list. A match is a substring of the name or
					// of the full pinyin, e.g. typing "bei" matches any city whose full pinyin
					// contains it.
					for (City city : mCityLists) {
						if (!TextUtils.isEmpty(city.getName()) && city.getName().contains(searchTv) ||
								!TextUtils.isEmpty(city.getQuanPinYin()) && city.getQuanPinYin().contains(searchTv)) {
							LogTools.d(TAG, "搜索到的数据...", city.getName(), city.isSelected());
							mSearchLists.add(city);
						}
					}
					if (mMyLetterListView.getVisibility() != View.GONE) {
						mMyLetterListView.setVisibility(View.GONE);
					}
					// The search adapter is created once and afterwards refilled in place, so
					// later searches reuse it.
					if (mSearchCityListAdapter == null) {
						mSearchCityListAdapter = new SearchCityListAdapter(
								CityListActivity.this, mSearchLists);
						personList.setAdapter(mSearchCityListAdapter);
					} else {
						personList.setAdapter(mSearchCityListAdapter);
						mSearchCityListAdapter.setData(mSearchLists);
						mSearchCityListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; the switch then handles this screen's buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCancelSearch:
			// Leaves without calling setResult, so the caller receives no result data.
			finish();
			break;
		case R.id.btnClearChoice:
			cancelCityChoose();
			break;
		case R.id.btnConfirmCity:
			sureCityChoose();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void sureCityChoose() {
		Intent intent = new Intent();
		
		// Distinct names of every selected row; a city checked both as a hot city and in the
		// letter list yields one name.
		List<String> tmpArrList = new ArrayList<String>();
		//选中的城市
		for (City allCityList : mAllCityLists) {
			if (allCityList.isSelected()) {
				if (tmpArrList.isEmpty()) {
					tmpArrList.add(allCityList.getName());
				} else if (!tmpArrList.contains(allCityList.getName())){
					tmpArrList.add(allCityList.getName());
				}
			}
		}
		
		List<CityEntity> checkCityList = new ArrayList<CityEntity>();
		// Builds one CityEntity for each mCityLists city whose name is contained in a selected
		// name, taking its code from the JSON-derived cityCode. A selected hot city with no
		// same-named database city produces no entity.
		for (String cityName : tmpArrList) {
			for (City allCityList : mCityLists) {
				if (!TextUtils.isEmpty(cityName) && ! TextUtils.isEmpty(allCityList.getName()) 
							&& cityName.contains(allCityList.getName())) {
						CityEntity cityEntity = new CityEntity();
						cityEntity.setId(allCityList.getCityCode());
						cityEntity.setName(allCityList.getName());
						cityEntity.setPinyin(allCityList.getPinyi());
						cityEntity.setSelect(true);
						checkCityList.add(cityEntity);
				}
			}
		}
		JSONArray array = new JSONArray();
		array.addAll(checkCityList);
		// The saved list replaces the previous "cityList" value; the caller gets only the located
		// city name in the intent.
		SharePersistent.getInstance().putString(this, "cityList",
				array.toJSONString());
		intent.putExtra("curr_city_name", lngCityName);
		setResult(2, intent);
		finish();
	}

	private void cancelCityChoose() {
		// Because mCityLists and the search results hold the same objects as the tail of
		// mAllCityLists, these two loops clear every list.
		for (int i = 0; i < mAllCityLists.size(); i++) {
			if (mAllCityLists.get(i).isSelected()) {
				mAllCityLists.get(i).setSelected(false);
			}
		}
		if (mSearchLists != null && !mSearchLists.isEmpty()) {
			for (City searchList : mSearchLists) {
				searchList.setSelected(false);
			}
		}
		mCheckNum = 0;
		dataChanged();
	}

	/**
	 * 刷新listview和TextView的显示
	 */
	private void dataChanged() {
		// 通知listView刷新
		adapter.notifyDataSetChanged();
		if (mSearchCityListAdapter != null) {
			mSearchCityListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		//非搜索状态下，点击顶部定位项无效
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_cb);
		
		// In the full list, position 0 is the location header, which has no checkbox state to
		// change.
		if (mSearchLists.isEmpty()) {
			if (pos == 0) {
				return;
			}
		} else {
			// This copy runs before the toggle below, so it stores the box's current state; the
			// state after the toggle is copied into mAllCityLists further down.
			LogTools.d(TAG, mSearchLists.get(pos).getName());
			mSearchLists.get(pos).setSelected(checkBox.isChecked());
			for (City city : mCityLists) {
				if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mSearchLists.get(pos).getName())) {
					city.setSelected(checkBox.isChecked());
				}
			}
		}
		// The box is still unchanged here, so "not checked" means this click would add a city.
		// With three selected, clicking a fourth only shows the toast; clicking a checked one
		// unchecks it and the count drops to 2.
		if (mCheckNum >= 3 && !checkBox.isChecked()) {
			ToastUtils.showToast(getApplicationContext(), "所选城市不能大于3");
		} else {
			checkBox.toggle();
			if (checkBox.isChecked()) {
				mCheckNum++;
			} else {
				mCheckNum--;
			}
			ToastUtils.showToast(getApplicationContext(), "已选中" + mCheckNum
					+ "项");
			if (mSearchLists != null && !mSearchLists.isEmpty()) {
				for (City city : mAllCityLists) {
					if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mSearchLists.get(pos).getName())) {
						city.setSelected(checkBox.isChecked());				
					}
				}
			} else {
				// A hot city also appears in the database part of mAllCityLists, so the loops
				// below copy the new state by name to every row and to mCityLists to keep both
				// rows consistent.
				mAllCityLists.get(pos).setSelected(checkBox.isChecked());
				
				
				LogTools.e(TAG, pos, mAllCityLists.get(pos).getName(), mAllCityLists.get(pos).isSelected());
				for (City city : mCityLists) {
					if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mAllCityLists.get(pos).getName())) {
						city.setSelected(checkBox.isChecked());
					}
				}
				for (City allCityList : mAllCityLists) {
					if (!TextUtils.isEmpty(allCityList.getName()) && allCityList.getName().equals(mAllCityLists.get(pos).getName())) {
						allCityList.setSelected(checkBox.isChecked());
					}
				}
			}
		}
	}

	/**
	 * Hides the overlay letter; posted with a delay after each sidebar touch.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			mAphlaTv.setVisibility(View.GONE);
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no section in the list have no index entry and are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				// mFirstLetterArr holds a value only at section-start positions, which are exactly
				// the positions stored in alphaIndexer.
				mAphlaTv.setText(mFirstLetterArr[position]);
				mAphlaTv.setVisibility(View.VISIBLE);
				// Removing the pending hide before reposting restarts the 1500 ms timer, so the
				// letter stays visible while the finger keeps moving.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}
	
	@Override
	protected void onStart() {
		// Location runs only while the screen is visible; onStop stops it and the next onStart
		// restarts it.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}
	
	private void getLocation() {
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// GPS on, bd09ll coordinates, address lookup on so getCity is filled, and a 1000 ms scan
		// span so fixes keep coming while the client is started.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// A fix without a city name changes nothing; each named fix overwrites lngCityName
				// through a new GetCityName.
				if (location.getCity() != null) {
					GetCityName cityname = new GetCityName();
					cityname.getCityName(location.getCity());
					LogTools.d(TAG, "定位回调：" + location.getCity());
					// Only the first fix flips the flag; the LatLng it builds is not stored.
					if (isFristLocation) {
						isFristLocation = false;
						Log.i("Location", "create image");
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());
					}

				}
			}
		}
	}
	
	public void hotCityInit() {
		// Empty City that fills index 0 so the list lines up with the adapter's header row.
		City city = new City();
		mAllCityLists.add(city);
		
		// Hot cities are built with an empty second argument; when getPinyi yields an empty
		// string, getAlpha maps it to "#", which getView labels as the hot-city section.
		City city0 = new City("上海", "");
		city0.setCityCode("3101");
		city0.setType(1);
		city0.setQuanPinYin(PinyinUtil.toPinyin(this, city0.getName()));
		for (CityEntity cityEntity : mCheckCityList) {
			if (city0.getName().equals(cityEntity.getName())) {
				city0.setSelected(true);
			}
		}
		mAllCityLists.add(city0);

		City city2 = new City("北京", "");
		city2.setCityCode("1101");
		city2.setType(1);
		city2.setQuanPinYin(PinyinUtil.toPinyin(this, city2.getName()));
		for (CityEntity cityEntity : mCheckCityList) {
			if (city2.getName().equals(cityEntity.getName())) {
				city2.setSelected(true);
			}
		}
		mAllCityLists.add(city2);
		
		City city1 = new City("广州", "");
		city1.setCityCode("4401");
		city1.setType(1);
		city1.setQuanPinYin(PinyinUtil.toPinyin(this, city1.getName()));
		for (CityEntity cityEntity : mCheckCityList) {
			if (city1.getName().equals(cityEntity.getName())) {
				city1.setSelected(true);
			}
		}
		mAllCityLists.add(city1);

		City city4 = new City("深圳", "");
		city4.setCityCode("4403");
		city4.setType(1);
		city4.setQuanPinYin(PinyinUtil.toPinyin(this, city4.getName()));
		mAllCityLists.add(city4);
		
		City city5 = new City("武汉", "");
		city5.setCityCode("4201");
		city5.setType(1);
		city5.setQuanPinYin(PinyinUtil.toPinyin(this, city5.getName()));
		mAllCityLists.add(city5);
		
		City city6 = new City("天津", "");
		city6.setCityCode("1201");
		city6.setType(1);
		city6.setQuanPinYin(PinyinUtil.toPinyin(this, city6.getName()));
		mAllCityLists.add(city6);
		
		City city7 = new City("西安", "");
		city7.setCityCode("6101");
		city7.setType(1);
		city7.setQuanPinYin(PinyinUtil.toPinyin(this, city7.getName()));
		mAllCityLists.add(city7);
		
		City city8 = new City("南京", "");
		city8.setCityCode("3201");
		city8.setType(1);
		city8.setQuanPinYin(PinyinUtil.toPinyin(this, city8.getName()));
		mAllCityLists.add(city8);
		
		City city9 = new City("杭州", "");
		city9.setCityCode("3301");
		city9.setType(1);
		city9.setQuanPinYin(PinyinUtil.toPinyin(this, city9.getName()));
		mAllCityLists.add(city9);
		
		City city10 = new City("成都", "");
		city10.setCityCode("5101");
		city10.setType(1);
		city10.setQuanPinYin(PinyinUtil.toPinyin(this, city10.getName()));
		mAllCityLists.add(city10);
		
		city10.setType(1);
		city10.setQuanPinYin(PinyinUtil.toPinyin(this, city10.getName()));
		City city3 = new City("重庆", "");
		city3.setCityCode("5001");
		city3.setType(1);
		city3.setQuanPinYin(PinyinUtil.toPinyin(this, city3.getName()));
		mAllCityLists.add(city3);
		
		//设置热门城市的选中状态
		for (CityEntity cityEntity : mCheckCityList) {
			for (City allCityList : mAllCityLists) {
				if (cityEntity.getName().equals(allCityList.getName())) {
					allCityList.setSelected(true);
				}
			}
		}

		mCityLists = getCityList();
		//设置普通城市的选中状态
		for (CityEntity cityEntity : mCheckCityList) {
			for (City cityList : mCityLists) {
				if (cityEntity.getName().equals(cityList.getName())) {
					cityList.setSelected(true);
				}
			}
		}
		// Appends the same objects, not copies, which the selection syncing elsewhere relies on.
		mAllCityLists.addAll(mCityLists);
	}
	
	/**
	 * For each database row, adds one City for every JSON entry whose cityName contains the row's
	 * name, so one row can yield several Cities or none. Name is column 1; column 2 serves as both
	 * pinyin and full pinyin.
	 */
	private ArrayList<City> getCityList() {
		SQLiteDatabase citydb = DBTools.openDatabase(getApplicationContext());
		ArrayList<City> list = new ArrayList<City>();
		String result = FileUtils.getFromAssets(this, "searchArea.json");
		ArrayList<SearchCityEntity> searchCityEntities = new Gson().fromJson(result, new TypeToken<ArrayList<SearchCityEntity>>(){}.getType());
		
		Cursor cursor = citydb.query("city", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String cityName = cursor.getString(1);
			String cityPinyin = cursor.getString(2);
			String cityQuanPinyin = cursor.getString(2); // 全拼
			for (SearchCityEntity searchCityEntity : searchCityEntities) {
				if (searchCityEntity.getCityName().indexOf(cityName) > -1) {
					City city = new City(cityName, cityPinyin, cityQuanPinyin);
					city.setType(0);
					city.setCityCode(searchCityEntity.getCityId());
					list.add(city);
				}
			}
		}
		cursor.close();
		citydb.close();
		// Sorts by the first pinyin character only; Collections.sort is stable, so cities sharing
		// a first letter keep database order. Each getPinyi must be non-empty for substring(0, 1).
		Collections.sort(list, comparator);
		return list;
	}
	
	private void setAdapter(List<City> list) {
		adapter = new AllCityListApdater(this, list);
		personList.setAdapter(adapter);
	}
	private Handler handler;
	private OverlayThread overlayThread;
	private LocateIn locateIn;
	private ArrayList<City> mCityLists;
	private MyLetterListView mMyLetterListView;
	private HashMap<String, Integer> alphaIndexer;
	private String[] mFirstLetterArr;
	private WindowManager windowManager;
	private EditText etSearch;
	private SearchCityListAdapter mSearchCityListAdapter;

	@SuppressLint("InflateParams")
	private void initAplhaView() {
		mAphlaTv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		mAphlaTv.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so the overlay floats above the list without taking
		// touches or key input; onDestroy removes it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mAphlaTv, lp);
	}

	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		if (str == null) {
			return "";
		}
		if (str.equals("-")) {
			return "&";
		}
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		String strs = "" + c;
		if (pattern.matcher(strs).matches()) {
			return ("" + c).toUpperCase();
		} else {
			return "#";
		}
	}

	public void setLocateIn(LocateIn in) {
		locateIn = in;
	}

	Comparator comparator = new Comparator<City>() {
		@Override
		public int compare(City city, City city2) {
			String a = city.getPinyi().substring(0, 1);
			String b = city2.getPinyi().substring(0, 1);
			int flag = a.compareTo(b);
			if (flag == 0) {
				return a.compareTo(b);
			} else {
				return flag;
			}
		}
	};

	public interface LocateIn {
		void getCityName(String name);
	}

	private class GetCityName implements LocateIn {

		@Override
		public void getCityName(String name) {
			// topViewHolder is set only when getView builds row 0; getView shows lngCityName, so a
			// name that comes earlier is shown once the header exists.
			lngCityName = name;
			if (topViewHolder != null && topViewHolder.name != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public class AllCityListApdater extends BaseAdapter {
		private LayoutInflater inflater;
		private List<City> list;
		private Drawable mDrawable;
		final int VIEW_TYPE = 2;

		public AllCityListApdater(Context context, List<City> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			mDrawable = context.getResources().getDrawable(R.drawable.icon_star);
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());// 设置边界
			// Replaces the map created in onCreate. Each key maps to the first position where the
			// section key differs from the previous row's, e.g. "#" to 1 for the first hot city
			// and "A" to the first database city starting with A.
			alphaIndexer = new HashMap<String, Integer>();
			mFirstLetterArr = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getPinyi());
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
						.getPinyi()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyi());
					alphaIndexer.put(name, i);
					mFirstLetterArr[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only position 0 uses the header layout; every other row shares the checkbox layout,
		 * which is why getViewTypeCount returns 2.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position < 1) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					// Recording the holder here is what allows GetCityName to refresh the header
					// once a location arrives.
					topViewHolder = new TopViewHolder();
					convertView = inflater.inflate(R.layout.frist_list_item, null);
					topViewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
					// 所在城市
					topViewHolder.name = (TextView) convertView.findViewById(R.id.lng_city);
					convertView.setTag(topViewHolder);
				} else {
					topViewHolder = (TopViewHolder) convertView.getTag();
				}
				// 设置默认显示
				topViewHolder.name.setText(lngCityName);
			} else {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					viewHolder.checkBox = (CheckBox) convertView
							.findViewById(R.id.item_cb);

					viewHolder.name = (TextView) convertView
							.findViewById(R.id.name);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				if (position >= 1) {
					viewHolder.name.setText(list.get(position).getName());
					viewHolder.checkBox.setChecked(list.get(position)
							.isSelected());

					// 当前汉语拼音首字母
					String currentStr = getAlpha(list.get(position).getPinyi());
					// 上一个汉语拼音首字母，如果不存在为“ ”
					String previewStr = (position - 1) >= 0 ? getAlpha(list
							.get(position - 1).getPinyi()) : " ";
					// A section title is shown only on the first row of each letter group; the "#"
					// group gets the hot-city text with the star drawable, others plain letters
					// with no drawable.
					if (!previewStr.equals(currentStr)) {
						viewHolder.alpha.setVisibility(View.VISIBLE);
						if (currentStr.equals("#")) {
							currentStr = "   热门城市";
							viewHolder.alpha.setText(currentStr);
							viewHolder.alpha.setCompoundDrawables(mDrawable, null,
									null, null);
						} else {
							viewHolder.alpha.setCompoundDrawables(null, null, null,
									null);
							viewHolder.alpha.setText(currentStr);
						}
					} else {
						viewHolder.alpha.setVisibility(View.GONE);
					}
				}
			}

			return convertView;
		}

		private class TopViewHolder {
			CheckBox checkBox;
			TextView alpha;
			TextView name;
		}

		public class ViewHolder {
			TextView alpha;
			TextView name;
			CheckBox checkBox;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addView in initAplhaView; the overlay was added straight to the window
		// manager, so it is not removed with the activity's views.
		windowManager.removeView(mAphlaTv);
	}
}
