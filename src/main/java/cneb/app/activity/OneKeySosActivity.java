/*
 * An emergency help screen that, for a logged-in user, shows their profile, emergency contacts,
 * recorded alarm voice, preset emergency words and home address, locates the device and then sends
 * all of it as one SOS upload. Each onResume calls checkLogin, which fills the views from
 * BaseApplication, requests the profile over HTTP and starts a location request. The location
 * listener writes the coordinates, address, city and province into fields that the main-looper
 * handler and sendSosInfo read later. A worker thread downloads the head photo and posts it back
 * to the handler, which renders it as a map marker above the user's position. The confirm button
 * starts the looping alarm at full music volume and uploads the SOS.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.EmergencyContact;
import cneb.app.entity.User;
import cneb.app.entity.UserInfoEntity;
import cneb.app.net.NetUtil;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.app.widget.CircularImage;
import cneb.app.widget.MyDialog;
import cneb.app.widget.RoundedImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Every clickable view registered in initEvent and checkLogin goes to the single onClick below,
 * which picks the action by view id.
 */
public class OneKeySosActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = OneKeySosActivity.class.getSimpleName();
	private CircularImage mUserIcon;
	private RoundedImageView ivLocation;
	private TextView tvName, tvNum, tvAddress, tvEmergencyContact,
			tvEmergencyVoice, tvEmergencyWords, tvLonLat;
	private Button btnConfirm;
	private TextView tvContactSetting, tvVoiceSetting, tvWordsSetting,
			tvAddressSetting, tvmLocation;
	/**
	 * Loading overlay: hidden in initView, made visible when sendSosInfo starts, and hidden again
	 * in every branch of the upload callback.
	 */
	private FrameLayout flLoading;
	/**
	 * Covers the form when no user is logged in. checkLogin shows or hides it and turns its
	 * clickability on or off on every resume.
	 */
	private FrameLayout frame;
	private ImageView ivPlayBtn, ivGoToLogin;
	// 百度地图相关
	private MapView mMapView;
	private BitmapUtils mBitmapUtils;
	/**
	 * Written on the worker thread in reqHeadPhotoBitmap and read on the main thread by handler
	 * case 5. It holds a 56x56 rounded copy of the head photo.
	 */
	private Bitmap mHeadBitmap;
	/**
	 * Off-screen view that is never added to the layout. checkLogin creates it only when logged
	 * in, sized to the descriptor background. addInfosOverlay renders it into the marker icon, so
	 * handler cases 5 and 10 rely on it existing.
	 */
	private CircularImage mIvSmallIcon;
	private BaiduMap mBaiduMap;
	/**
	 * Registered with each LocationClient that initMapView creates, so every resume reuses this
	 * one listener.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Only the first fix after the activity is created re-centres the map, because later resumes
	 * find this already false.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private BitmapDescriptor mCurrentMarker;
	private Marker mMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Raw decimal degrees from the last fix. They stay 0.0 until the first fix arrives, and
	 * sendSosInfo and addInfosOverlay read them as they are.
	 */
	private double mLongitude;// 经度
	private double mLantitude;// 纬度
	/**
	 * Degree-minute-second strings made by convertToSexagesimal and shown by handler case 33.
	 */
	private String mCurrentLongitude, mCurrentLantitude;// 经、纬度
	private String mAddrs;// 地址
	/**
	 * Built by initData from the stored voice name. It stays null when no name is stored and is
	 * passed unchanged to the SOS upload.
	 */
	private String voicePath;

	private String telNum;
	private String address;
	private String emergencyWord;
	private String person1, person2, num1, num2;

	private AudioManager audioManager;
	/**
	 * Music-stream volume captured once in initView. stopPlay restores it after playMedia has
	 * raised the volume to maximum.
	 */
	private int currentVolume;
	private MediaPlayer mPlayer;
	private boolean isPlaying = false;

	private boolean stop = false;

	private HttpUtils http = new HttpUtils();

	/**
	 * Shared by all four edit dialogs. Each show method replaces it, and their OK and Cancel
	 * handlers dismiss whatever this field refers to when they are clicked.
	 */
	private MyDialog dialog;

	/**
	 * Filled from the last fix and sent with the SOS upload. They are null until a fix with
	 * address data arrives.
	 */
	private String city;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before setContentView inflates the layout that contains
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_one_key_sos);

		LogTools.d(TAG,
				"百度地图版本号：" + VersionInfo.getApiVersion(),
				"百度地图版本描述：" + VersionInfo.getVersionDesc());
		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();

		setTopTitle(R.string.selfhelp_menu1);
		showBack();
		// Used later by initUserInfo to load the head photo into mUserIcon from the profile
		// response.
		mBitmapUtils = new BitmapUtils(this);
	}

	/**
	 * Runs on every resume, so coming back from LoginActivity reveals the form. When logged in,
	 * each call builds a new marker icon view, requests the profile again and starts a new
	 * location client.
	 */
	private void checkLogin() {
		boolean hasLogin = BaseApplication.getInstance().isLogin();
		if (hasLogin) {
			frame.setVisibility(View.INVISIBLE);
			frame.setClickable(false);
			mIvSmallIcon = new CircularImage(this);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.iv_descriptor_bg);
			// The drawable's intrinsic size becomes the view's size, so
			// BitmapDescriptorFactory.fromView renders the marker at the background's dimensions.
			int width = drawable.getMinimumWidth();
			int height = drawable.getMinimumHeight();
			LayoutParams p = new LayoutParams(width, height);
			mIvSmallIcon.setLayoutParams(p);
			mIvSmallIcon.setBackgroundResource(R.drawable.iv_descriptor_bg);
			initData();
			initNetWork();
			initMapView();
		} else {
			frame.setVisibility(View.VISIBLE);
			frame.setOnClickListener(this);
			frame.setClickable(true);

		}
	}

	/**
	 * Sends nothing when the stored user id is empty. Failures are ignored. On success the JSON
	 * body is parsed into a list and only its first entry is applied.
	 */
	private void initNetWork() {
		String id = BaseApplication.getInstance().getUserId_2();
		if (!TextUtils.isEmpty(id)) {
			http.send(HttpRequest.HttpMethod.POST,
					"http://uc.example:8080/personalInfo?user_id=" + id,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							String data = response.result;
							if (!TextUtils.isEmpty(data)) {
								List<UserInfoEntity> userList = JsonParser
										.getUserInfoData(data);
								if (userList != null && userList.size() > 0) {
									UserInfoEntity userInfo = userList.get(0);
									initUserInfo(userInfo);
								}
							}

						}
					});
		}
	}

	/**
	 * When getHeadPhoto is empty, the cached URL under USR_HEAD_KEY is copied into headPhotohead.
	 * A non-empty headPhotohead is cached again, shown in mUserIcon and fetched in the background
	 * for the map marker.
	 */
	protected void initUserInfo(UserInfoEntity userInfo) {
		if (userInfo != null) {
			if (TextUtils.isEmpty(userInfo.getHeadPhoto())) {
				userInfo.setHeadPhotohead(SharePersistent.getInstance()
						.getString(OneKeySosActivity.this,
								Consts.USR_HEAD_KEY, ""));
			}
			if (!TextUtils.isEmpty(userInfo.getHeadPhotohead())) {
				SharePersistent.getInstance().putString(
						OneKeySosActivity.this, Consts.USR_HEAD_KEY,
						userInfo.getHeadPhotohead());
				mBitmapUtils.display(mUserIcon, userInfo.getHeadPhotohead());
				reqHeadPhotoBitmap();
			}

			if (!TextUtils.isEmpty(userInfo.getName())) {
				tvName.setText(userInfo.getName());
			}
			// Adds the head marker 1.5 s later with whatever icon and coordinates exist then.
			// Before any fix this means latitude 0.0012 and longitude 0. onStop removes the
			// pending message.
			mhandler.sendEmptyMessageDelayed(10, 1500);
		}
	}

	/**
	 * Zoom 14, location layer on, GPS enabled. The listener stops the client after each fix, so
	 * the 1000 ms scan span yields a single update per start.
	 */
	private void initMapView() {
		mCurrentMode = LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the map's own system, so a fix can go straight into
		// MyLocationData and LatLng.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		// Needed for getAddrStr, getCity and getProvince on each fix to carry values.
		option.setIsNeedAddress(true);
		hideMapControl();
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Hides the first ZoomControls child found among the MapView's children and turns the compass
	 * on.
	 */
	private void hideMapControl() {
		View zoom = null;
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {

			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		if (zoom != null) {
			zoom.setVisibility(View.GONE);
		}

		View zoom2 = null;
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {

			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom2 = child;
				break;
			}
		}
		if (zoom2 != null) {
			zoom2.setVisibility(View.GONE);
		}
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);

		// 隐藏百度地图Logo
		if ((mMapView != null) && (mMapView.getChildCount() > 1)) {
			// Depends on the map SDK's child order. Index 1 is removed only when the map view has
			// at least two children.
			mMapView.removeViewAt(1);
		}

	}

	/**
	 * Fills the views from values held by BaseApplication. Views whose value is empty keep their
	 * previous text. The local telNum and address variables do not touch the fields of the same
	 * names.
	 */
	private void initData() {
		boolean loginStatus = BaseApplication.getInstance().isLogin();
		if (loginStatus) {
			String name = BaseApplication.getInstance().getUserName();
			String telNum = BaseApplication.getInstance().getUserTelNum();

			tvName.setText(name);
			if (!TextUtils.isEmpty(telNum)) {
				tvNum.setText(telNum);
			}

			EmergencyContact ec = BaseApplication.getInstance()
					.getEmergencyContact();
			if (ec != null) {
				// With person1 "A" and num1 "123", this gives the header line, then "A: 123", then
				// a line break. The second contact is appended only when person2 is non-empty.
				String s = "紧急联系人:\r\n" + ec.person1 + ": " + ec.num1 + "\r\n";
				if (!TextUtils.isEmpty(ec.person2)) {
					s += ec.person2 + ": " + ec.num2;
				}
				tvEmergencyContact.setText(s);
			}

			String voiceName = BaseApplication.getInstance()
					.getEmergencyVocieName();
			if (!TextUtils.isEmpty(voiceName)) {
				tvEmergencyVoice.setText(voiceName);
				// Uses the same directory, trimming and .amr suffix as playMedia, so the uploaded
				// file is the one that plays.
				voicePath = Tools.getExtranlCnebFilePath()
						+ "/cneb2016/sosarm/" + voiceName.trim() + ".amr";
			}

			String words = BaseApplication.getInstance().getEmergencyWords();
			if (!TextUtils.isEmpty(words)) {
				tvEmergencyWords.setText(words);
			}

			String address = BaseApplication.getInstance().getAddress();
			if (!TextUtils.isEmpty(address)) {
				tvAddress.setText(address);
			}
		}

	}

	/**
	 * mUserIcon, tvAddress, tvLonLat and tvName have no case in onClick, so clicking them does
	 * nothing.
	 */
	private void initEvent() {
		mUserIcon.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		tvEmergencyContact.setOnClickListener(this);
		tvEmergencyVoice.setOnClickListener(this);
		tvEmergencyWords.setOnClickListener(this);
		tvLonLat.setOnClickListener(this);
		tvName.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvContactSetting.setOnClickListener(this);
		tvVoiceSetting.setOnClickListener(this);
		tvWordsSetting.setOnClickListener(this);
		tvAddressSetting.setOnClickListener(this);
		tvNum.setOnClickListener(this);
		ivGoToLogin.setOnClickListener(this);
		ivPlayBtn.setOnClickListener(this);
	}

	private void initView() {
		// This volume is taken once, at creation, so later changes the user makes outside playback
		// are not what stopPlay restores.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		mUserIcon = (CircularImage) findViewById(R.id.iv_user_icon);
		mMapView = (MapView) findViewById(R.id.bmapView);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvEmergencyContact = (TextView) findViewById(R.id.tv_emergency_contact);
		tvEmergencyVoice = (TextView) findViewById(R.id.tv_emergency_voice);
		tvEmergencyWords = (TextView) findViewById(R.id.tv_emergency_words);
		tvLonLat = (TextView) findViewById(R.id.tv_lon_lat);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvNum = (TextView) findViewById(R.id.tv_num);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		tvContactSetting = (TextView) findViewById(R.id.tv_click_contact);
		tvVoiceSetting = (TextView) findViewById(R.id.tv_click_voice);
		tvWordsSetting = (TextView) findViewById(R.id.tv_click_word);
		tvAddressSetting = (TextView) findViewById(R.id.tv_click_address);
		tvmLocation = (TextView) findViewById(R.id.tv_mlocation);
		frame = (FrameLayout) findViewById(R.id.fl_frame);
		flLoading = (FrameLayout) findViewById(R.id.fl_loading);
		ivGoToLogin = (ImageView) findViewById(R.id.iv_to_login);
		ivPlayBtn = (ImageView) findViewById(R.id.iv_play_btn);
		// Starts hidden; only sendSosInfo shows it.
		flLoading.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		// Login is checked before the map resumes, and again on each return to this screen.
		checkLogin();
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Drops the pending overlay message so the marker is not added while the activity is
		// stopped.
		mhandler.removeMessages(10);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used to start RecordVoiceActivity. The label changes only when
		// that activity returns hasSave true, and playMedia later reads the label text as the file
		// name.
		if (requestCode == 111) {
			if (data != null) {
				boolean hasSave = data.getBooleanExtra("hasSave", false);
				if (hasSave) {
					String saveName = data.getStringExtra("saveName");
					tvEmergencyVoice.setText(saveName);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Location stops first, then playback (which restores the volume), then the location
		// layer, then the map. Setting mMapView to null makes late fixes return early in the
		// listener.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (isPlaying) {
			stopPlay();
		}
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}

		super.onDestroy();
	}

	/**
	 * Each fix is stored, drawn on the map, converted to text through handler message 33 and
	 * centres the map the first time. Then the client is stopped.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			mAddrs = location.getAddrStr();
			city = location.getCity();
			province = location.getProvince();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			mLongitude = location.getLongitude();
			mLantitude = location.getLatitude();
			// convertToSexagesimal(39.5) gives "39 ° 30 ′ 0 ″ ", and a negative value gets a
			// leading " -".
			mCurrentLantitude = convertToSexagesimal(mLantitude);
			mCurrentLongitude = convertToSexagesimal(mLongitude);
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.map_descriptor);
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker);
			mBaiduMap.setMyLocationConfigeration(config);
			// The text views are updated through the main-looper handler, not here.
			mhandler.sendEmptyMessage(33);

			Log.i("sosdebug", "city = " + location.getCity() + "addr "
					+ location.getAddrStr());

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
			// Stopping after every fix means a new fix comes only when checkLogin starts another
			// client on the next resume.
			mLocClient.stop();
		}

	}

	/**
	 * Bound to the main looper so all view updates run on the UI thread. Codes: 5 = head bitmap
	 * ready, 10 = add marker, 22 = contact text from the dialog, 33 = coordinates and address
	 * text.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				mIvSmallIcon.setImageBitmap(mHeadBitmap);
				break;
			case 10:
				addInfosOverlay();
				break;
			case 22:
				String s = msg.obj.toString();
				tvEmergencyContact.setText(s);
				break;
			case 33:
				// The longitude and latitude labels are fixed text. A negative value still appears
				// under them, shown with a minus sign.
				tvLonLat.setText("东经：" + mCurrentLongitude + "  北纬："
						+ mCurrentLantitude);
				if (!TextUtils.isEmpty(mAddrs)) {
					tvmLocation.setText(mAddrs);
				}
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_num:
			showTelnumEditDialog();
			break;
		case R.id.tv_click_address:
			showAddressSettingDialog();
			break;
		case R.id.tv_emergency_contact:
		case R.id.tv_click_contact:
			// 紧急联系人
			showEmergencyContactSettingDialog();
			break;
		case R.id.tv_emergency_voice:
			if (!isPlaying) {
				stop = false;
				// The label text is used as the recording's file name stem.
				playMedia(tvEmergencyVoice.getText().toString());
			} else {
				stopPlay();
			}
			break;
		case R.id.tv_click_voice:
			Intent intent = new Intent(this, RecordVoiceActivity.class);
			// The result comes back through onActivityResult under request code 111.
			startActivityForResult(intent, 111);
			break;
		case R.id.iv_play_btn:
			if (isPlaying) {
				stopPlay();
			} else {
				playMedia(tvEmergencyVoice.getText().toString());
			}
			break;
		case R.id.tv_click_word:
			showEmergencyWordSettingDialog();
			break;
		case R.id.btn_confirm:
			sendSosInfo();
			break;
		case R.id.iv_to_login:
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Shows the loading overlay, starts the alarm and uploads the words and address as shown in
	 * the views, the contacts, the voice path, the last coordinates and city/province.
	 */
	private void sendSosInfo() {
		flLoading.setVisibility(View.VISIBLE);
		String infoDesc = tvEmergencyWords.getText().toString();
		String userAddress = tvAddress.getText().toString();
		EmergencyContact ec = BaseApplication.getInstance()
				.getEmergencyContact();
		String namenum = "";
		if (ec != null) {
			namenum = namenum + ec.person1 + ":" + ec.num1;
			if (!TextUtils.isEmpty(ec.person2)) {
				// With contacts A/111 and B/222 this gives "A:111,B:222". With only one contact it
				// gives "A:111", and with none it sends an empty string.
				namenum = namenum + "," + ec.person2 + ":" + ec.num2;
			}
		}
		// The alarm starts before the upload. A missing recording only shows a toast, and the
		// upload still goes ahead with voicePath.
		playMedia(tvEmergencyVoice.getText().toString());
		NetWorkManager.getInstance(this).uploadSosInfo(
				new RequestCallback() {

					@Override
					public void afterReq(Task tInfo) {
						flLoading.setVisibility(View.GONE);
						User u = (User) tInfo.mResult;
						if (u != null) {
							// Codes: -1 server error, 0 success, -5 failure, -6 not logged in. Any
							// other code shows no message, while a null result counts as a server
							// error.
							if (u.getResult() == -1) {
								Toast.makeText(OneKeySosActivity.this,
										"服务器异常，上传失败!", Toast.LENGTH_SHORT)
										.show();
							} else if (u.getResult() == 0) {
								Toast.makeText(OneKeySosActivity.this,
										"上传成功！", Toast.LENGTH_SHORT).show();
							} else if (u.getResult() == -5) {
								Toast.makeText(OneKeySosActivity.this,
										"上传失败！", Toast.LENGTH_SHORT).show();
							} else if (u.getResult() == -6) {
								Toast.makeText(OneKeySosActivity.this,
										"您还没有登录，请先登录!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(OneKeySosActivity.this,
									"服务器异常，上传失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}, voicePath, infoDesc, mLongitude, mLantitude, namenum,
				userAddress, city, province);

	}

	// 停止音频播放
	private void stopPlay() {
		// Acts only while the player is actually playing. It releases the player, restores the
		// saved music volume and hides the play button.
		if ((mPlayer != null) && (mPlayer.isPlaying())) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			stop = true;
			isPlaying = false;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
			ivPlayBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A name of " alarm " resolves to the external base path plus /cneb2016/sosarm/alarm.amr. A
	 * call while the player is already playing is ignored.
	 */
	private void playMedia(String name) {
		String localPath = Tools.getExtranlCnebFilePath();
		String path = localPath + "/cneb2016/sosarm/" + name.trim() + ".amr";
		Log.i("sosdebug", "path =" + path);
		File file = new File(path);
		if (file.exists()) {
			try {
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				if (!mPlayer.isPlaying()) {
					// reset returns a reused player to the idle state that setDataSource requires.
					mPlayer.reset();
					mPlayer.setDataSource(path);
					mPlayer.setLooping(true);
					mPlayer.prepare();
					// Forces the music stream to its maximum with no UI flags (0), so no volume
					// panel appears. stopPlay later restores the captured level.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							audioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							0);
					mPlayer.start();
					isPlaying = true;
					ivPlayBtn.setVisibility(View.VISIBLE);
				}

			} catch (IllegalStateException e) {
				// After either exception isPlaying stays false, so the next tap tries to play
				// again.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this, "找不到该录音文件，请重新录入。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reuses the save_dialog layout with its own title and hint. Empty input leaves the number
	 * unchanged, but the dialog still closes.
	 */
	private void showTelnumEditDialog() {// 显示修改联系电话
		Tools.delayShowKeyBoard(this, 200);
		dialog = new MyDialog(this);
		View view = View.inflate(this, R.layout.save_dialog, null);
		// The window feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText et = (EditText) view.findViewById(R.id.et_savename);
		et.setHint("请填写联系电话");
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
		tvTittle.setText("联系电话");
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		tvOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				telNum = et.getText().toString();
				if (!TextUtils.isEmpty(telNum)) {
					tvNum.setText(telNum);
					BaseApplication.getInstance().setUserTelNum(telNum);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same dialog pattern, anchored to the bottom of the screen. A non-empty entry updates both
	 * the label and BaseApplication.
	 */
	private void showAddressSettingDialog() {// 设置常住地址
		Tools.delayShowKeyBoard(this, 200);
		dialog = new MyDialog(this);
		View view = View.inflate(this, R.layout.save_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText et = (EditText) view.findViewById(R.id.et_savename);
		et.setHint("请填写您的常住地址");
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
		tvTittle.setText("常住地址");
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tvOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				address = et.getText().toString();
				if (!TextUtils.isEmpty(address)) {
					tvAddress.setText(address);
					BaseApplication.getInstance().setAddress(address);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same dialog pattern for the preset words. These words are what sendSosInfo later sends as
	 * the description.
	 */
	private void showEmergencyWordSettingDialog() {// 显示修改紧急文字
		Tools.delayShowKeyBoard(this, 200);
		dialog = new MyDialog(this);
		View view = View.inflate(this, R.layout.save_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText et = (EditText) view.findViewById(R.id.et_savename);
		et.setHint("请预设紧急文字");
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
		tvTittle.setText("紧急文字设置");
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tvOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				emergencyWord = et.getText().toString();
				if (!TextUtils.isEmpty(emergencyWord)) {
					tvEmergencyWords.setText(emergencyWord);
					BaseApplication.getInstance()
							.setEmergencyWords(emergencyWord);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The dialog is prefilled from the stored contacts, and the second pair is filled only when
	 * person2 exists. Incomplete input shows a toast and keeps the dialog open.
	 */
	private void showEmergencyContactSettingDialog() {
		/**
		 * 显示紧急联系人对话框
		 */

		Tools.delayShowKeyBoard(this, 200);
		dialog = new MyDialog(this);
		View view = View.inflate(this, R.layout.emergency_contact_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText etPerson1 = (EditText) view
				.findViewById(R.id.et_contact1);
		final EditText etPerson2 = (EditText) view
				.findViewById(R.id.et_contact2);
		final EditText etNum1 = (EditText) view.findViewById(R.id.et_number1);
		final EditText etNum2 = (EditText) view.findViewById(R.id.et_number2);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		EmergencyContact ec = BaseApplication.getInstance()
				.getEmergencyContact();

		if (ec != null) {
			etPerson1.setText(ec.person1);
			etNum1.setText(ec.num1);
			if (!TextUtils.isEmpty(ec.person2)) {
				etPerson2.setText(ec.person2);
				etNum2.setText(ec.num2);
			}
		}

		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tvOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EmergencyContact ec = new EmergencyContact();
				// Created up front but sent only from the branches that save. Handler case 22
				// shows msg.obj in the contact label.
				Message msg = new Message();
				msg.what = 22;
				person1 = etPerson1.getText().toString();
				person2 = etPerson2.getText().toString();
				num1 = etNum1.getText().toString();
				num2 = etNum2.getText().toString();
				// All four fields filled: both contacts are stored.
				if (!TextUtils.isEmpty(person1) && !TextUtils.isEmpty(person2)
						&& !TextUtils.isEmpty(num1)
						&& !TextUtils.isEmpty(num2)) {
					ec.person1 = person1;
					ec.num1 = num1;
					ec.person2 = person2;
					ec.num2 = num2;
					String s = "紧急联系人: \r\n" + person1 + ": " + num1 + "\r\n"
							+ person2 + ": " + num2;
					msg.obj = s;
					mhandler.sendMessage(msg);
					BaseApplication.getInstance().setEmergencyContact(ec);
					dialog.dismiss();
				} else if (!TextUtils.isEmpty(person1)
						&& !TextUtils.isEmpty(num1)) {
					// First pair complete and second pair empty: a single contact is saved. A
					// half-filled second pair asks for completion.
					if (TextUtils.isEmpty(person2) && TextUtils.isEmpty(num2)
							|| !TextUtils.isEmpty(person2)
							&& !TextUtils.isEmpty(num2)) {
						ec.person1 = person1;
						ec.num1 = num1;
						String s = "紧急联系人:\r\n" + person1 + ": " + num1;
						msg.obj = s;
						mhandler.sendMessage(msg);
						BaseApplication.getInstance().setEmergencyContact(ec);
						dialog.dismiss();
					} else {
						Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息",
								Toast.LENGTH_SHORT).show();
					}

				} else if (!TextUtils.isEmpty(person2)
						&& !TextUtils.isEmpty(num2)) {

					if (TextUtils.isEmpty(person1) && TextUtils.isEmpty(num1)
							|| !TextUtils.isEmpty(person1)
							&& !TextUtils.isEmpty(num1)) {
						// Only the second pair is complete and the first is empty: it is saved
						// into the first slot. With B/222 this gives ec.person1 "B" and ec.num1
						// "222".
						ec.person1 = person2;
						ec.num1 = num2;
						String s = "紧急联系人:\r\n" + person2 + ": " + num2;
						msg.obj = s;
						mhandler.sendMessage(msg);
						BaseApplication.getInstance().setEmergencyContact(ec);
						dialog.dismiss();
					} else {
						Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Reached when neither pair has both a name and a number.
					Toast.makeText(OneKeySosActivity.this, "请您填写紧急联系人信息",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 在当前位置上方添加头像覆盖物
	 */
	public void addInfosOverlay() {
		// 0.0012 degrees of latitude is about 133 m north, which puts the icon above the location
		// dot. Each call adds a new marker, and mMarker keeps only the latest.
		LatLng latLng = new LatLng(mLantitude + 0.0012, mLongitude);

		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromView(mIvSmallIcon))
				.zIndex(5);

		if (mBaiduMap != null) {
			mMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
		}
	}

	/**
	 * 将小数形式的经纬度转为60进制
	 */
	public String convertToSexagesimal(double num) {
		// the integer part of num
		int du = (int) Math.floor(Math.abs(num));
		// the decimal dot part of num
		double temp = getdPoint(Math.abs(num)) * 60;
		// the integer part of temp
		int fen = (int) Math.floor(temp);
		// Both the minutes and the seconds are truncated, not rounded. For 39.5 the fraction 0.5
		// times 60 gives 30 minutes and 0 seconds.
		double miao = getdPoint(temp) * 60;

		// convert no minus to minus if num < 0
		return (num < 0 ? " -" + du + " ° " + fen + " ′ " + (int) miao + " ″ "
				: du + " ° " + fen + " ′ " + (int) miao + " ″ ");
	}

	/**
	 * Expects a non-negative input, which callers ensure with Math.abs. It subtracts the integer
	 * part through decimal strings, then narrows to float precision, so 2.75 gives 0.75.
	 */
	public double getdPoint(double num) {
		int fInt = (int) num;
		BigDecimal b1 = new BigDecimal(Double.toString(num));
		BigDecimal b2 = new BigDecimal(Integer.toString(fInt));
		return b1.subtract(b2).floatValue();
	}

	/**
	 * Reads the URL cached under USR_HEAD_KEY, which initUserInfo writes just before calling this.
	 * The download runs off the main thread because Android forbids network I/O there.
	 */
	private void reqHeadPhotoBitmap() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				LogTools.d(
						TAG,
						SharePersistent.getInstance().getString(
								OneKeySosActivity.this, Consts.USR_HEAD_KEY,
								""));
				String path = SharePersistent.getInstance().getString(
						OneKeySosActivity.this, Consts.USR_HEAD_KEY, "");
				if (!TextUtils.isEmpty(path)) {
					mHeadBitmap = NetUtil.getNetWorkBitmap(path);
					// The photo is scaled to 56x56 and made round before handler case 5 puts it
					// into the marker icon view.
					mHeadBitmap = ThumbnailUtils.extractThumbnail(mHeadBitmap,
							56, 56);
					mHeadBitmap = Tools.toRoundBitmap(mHeadBitmap);
					mhandler.sendEmptyMessage(5);
				}
			}
		}.start();

	}

}
