/*
 * Activity that shows and edits the logged-in user's profile: nickname, gender and portrait, plus
 * password change and logout. Profile fields are first filled from the global user info, each
 * falling back to shared preferences when empty, and then refreshed from the personalInfo request,
 * whose success overwrites the fields and the global copy. Name and gender edits are posted to the
 * savePerson endpoint, and on status 1 the profile is fetched again with the HTTP cache disabled.
 * A portrait goes from camera (request 0) or album (request 1) to the crop screen (request 2). The
 * cropped bitmap is written to a file and uploaded, and a successful upload also triggers a
 * refetch.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.Result;
import cneb.app.entity.UserInfoEntity;
import cneb.app.factory.KeyboardWatcher;
import cneb.app.utils.FileUtils;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CheckBoxDialog;
import cneb.app.widget.CircleImageView;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.EditPortraitPopup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles its own button clicks and listens for the soft keyboard so the nickname popup can close
 * when the keyboard hides.
 */
public class SelfInfoActivity extends BaseActivity implements View.OnClickListener,
		KeyboardWatcher.OnKeyboardToggleListener {

	private CircleImageView mIvSlefHead;
	private HttpUtils mHttpUtils;
	/**
	 * Absolute path of the camera output file, set by createImageFile before the camera starts and
	 * read back in processPhoto for request 0.
	 */
	private String mCurrentPhotoPath;
	private TextView mTvSlefName, mTvUserName, mTvUserGender;
	/**
	 * The user fields below are filled in initData and overwritten by every successful getUserInfo
	 * response.
	 */
	private String mUserName;
	private Context mContext;

	private UserInfoEntity mUserInfoEntity;
	private EditText mNameExt;
	private String mUserId;
	private String mUserPhone;
	private String mUserHeadUrl;
	private String mGender;
	private KeyboardWatcher mKeyboardWatcher;
	protected static final String TAG = SelfInfoActivity.class.getSimpleName();

	/**
	 * The dialogs are kept in fields because their listeners read them later: the gender confirm
	 * reads checkBoxDialog, and the upload callback dismisses editPortraitPopup.
	 */
	private CommonDialog dialog = null;
	private CheckBoxDialog checkBoxDialog = null;
	private EditPortraitPopup editPortraitPopup = null;

	/**
	 * Kept in a field so onKeyboardClosed can dismiss the nickname popup.
	 */
	private PopupWindow popupWindow;
	private View contentView = null;
	private Bitmap bitmapForStream = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		setContentView(R.layout.activity_self_info);

		setTopTitle(R.string.userinfo_title_text);

		showBack();

		// initView must run before initData, because initData writes text and images into the
		// views it looks up.
		initView();
		initData();
	}

	public void initView() {

		mTvSlefName = (TextView) findViewById(R.id.tvSlefName);
		mIvSlefHead = (CircleImageView) findViewById(R.id.ivSlefHead);

		mTvUserName = (TextView) findViewById(R.id.tvUserName);
		mTvUserGender = (TextView) findViewById(R.id.tvUserGender);

		bindListener(mIvSlefHead);
		bindListener(findViewById(R.id.btnUserName));
		bindListener(findViewById(R.id.btnUserGender));
		bindListener(findViewById(R.id.btnUpdatePwd));
		bindListener(findViewById(R.id.btnLogout));

	}

	private void initData() {

		// Shared by every getUserInfo call, so a cache size set there stays on this instance.
		mHttpUtils = new HttpUtils();

		mUserInfoEntity = BaseApplication.USER_INFO;

		if (mUserInfoEntity != null) {
			mUserId = mUserInfoEntity.getUserId();
			mUserName = mUserInfoEntity.getName();
			mUserPhone = mUserInfoEntity.getMobile();
			mUserHeadUrl = mUserInfoEntity.getHeadPhotohead();
			mGender = mUserInfoEntity.getGender();
		}

		// Each field falls back on its own; for example, a global entity with a name but an empty
		// id keeps that name and takes the id from LOGIN_USER_ID.
		if (TextUtils.isEmpty(mUserId)) {
			mUserId = SharePersistent.getInstance().getString(this,
					"LOGIN_USER_ID", "");
		}

		if (TextUtils.isEmpty(mUserName)) {
			mUserName = SharePersistent.getInstance().getString(this,
					"LOGIN_NAME", "");
		}

		if (TextUtils.isEmpty(mUserPhone)) {
			mUserPhone = SharePersistent.getInstance().getString(this,
					"LOGIN_PHONE", "");
		}

		if (TextUtils.isEmpty(mGender)) {
			mGender = SharePersistent.getInstance().getString(this,
					"LOGIN_GENDER", "");
		}

		if (TextUtils.isEmpty(mUserHeadUrl)) {
			mUserHeadUrl = SharePersistent.getInstance().getString(this,
					getUserId_2() + Consts.USR_HEAD_KEY, "");
		}

		// Shows the cached portrait at once, before the network refresh finishes.
		BitmapUtils utils = new BitmapUtils(this);
		utils.display(mIvSlefHead, mUserHeadUrl);

		mTvSlefName.setText(mUserName);
		mTvUserName.setText(mUserName);

		this.setGenderText();

		// false leaves the HTTP cache settings unchanged on the first load.
		this.getUserInfo(false);

		/** 键盘监听 */
		mKeyboardWatcher = new KeyboardWatcher(this);
		mKeyboardWatcher.setListener(this);

	}

	public void bindListener(View view) {
		view.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher is created in initData during onCreate, so it exists by the time the
		// activity is destroyed.
		mKeyboardWatcher.destroy();
	}

	/**
	 * 获取个人信息
	 * 
	 * @param isUpdate
	 */
	public void getUserInfo(boolean isUpdate) {

		// The id is appended as is, so an empty id sends the query with an empty user_id value.
		StringBuilder urlBuilder = new StringBuilder("http://userinfo.example:8080/personalInfo?user_id=");
		urlBuilder.append(mUserId);
		String url = urlBuilder.toString();

		LogTools.e(TAG, "getUserInfo", url);

		if (isUpdate) {
			// Setting the cache size to 0 makes the refetch after an edit go to the server; the
			// setting is not reset afterwards.
			mHttpUtils.configHttpCacheSize(0);
		}

		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				dismissLoadingDialog();
				ToastUtils.showToast(getApplicationContext(),
						R.string.network_fail);
				LogTools.e(TAG, "获取个人信息失败...", message);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				dismissLoadingDialog();

				String result = responseInfo.result;
				LogTools.e(
						TAG,
						"----------------------------------------------------------------------------------------->");

				LogTools.e(TAG, "获取个人信息成功...", responseInfo.result);

				// 获取个人信息失败
				if (TextUtils.isEmpty(result.trim())) {
					ToastUtils.showToast(getApplicationContext(),
							R.string.userinfo_fail_tips);
				} else {

					// 真正获取到数据
					List<UserInfoEntity> users = JsonParser.getUserInfoData(
							responseInfo.result);
					// Only the first parsed user is used; a null or empty list counts as a
					// failure.
					mUserInfoEntity = users == null || users.isEmpty() ? null : users.get(0);

					if (mUserInfoEntity == null) {
						ToastUtils.showToast(getApplicationContext(),
								R.string.userinfo_fail_tips);
					} else {

						// 存一份到全局
						BaseApplication.USER_INFO = mUserInfoEntity;

						mUserId = mUserInfoEntity.getUserId();

						// 用户名
						mUserName = mUserInfoEntity.getName();

						// Only the name and gender are written to preferences here; the phone and
						// portrait URL stay in memory.
						SharePersistent.getInstance().putString(
								getApplicationContext(), "LOGIN_NAME",
								mUserName);
						// 手机号
						mUserPhone = mUserInfoEntity.getMobile();

						// 被存入的数据，为1代表男，2代表女
						mGender = mUserInfoEntity.getGender();

						SharePersistent.getInstance().putString(
								getApplicationContext(), "LOGIN_GENDER",
								mGender);
						// 获取用户名后进行赋值
						mTvSlefName.setText(mUserName);
						mTvUserName.setText(mUserName);

						// 显示性别
						setGenderText();

						// 头像地址
						mUserHeadUrl = mUserInfoEntity.getHeadPhotohead();

						// When the server sends no portrait URL, the entity takes the cached one
						// from preferences, but mUserHeadUrl stays empty and the image view is
						// left as it was.
						if (TextUtils.isEmpty(mUserHeadUrl)) {
							mUserInfoEntity.setHeadPhotohead(SharePersistent
									.getInstance().getString(
											SelfInfoActivity.this,
											getUserId_2()
													+ Consts.USR_HEAD_KEY, ""));
						} else {
							if (!TextUtils.isEmpty(mUserHeadUrl)) {

								BitmapUtils utils = new BitmapUtils(
										SelfInfoActivity.this);
								utils.display(mIvSlefHead, mUserHeadUrl);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// The intent is used only by the password case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ivSlefHead:
			// 修改头像
			// 弹窗
			editPortraitPopup = new EditPortraitPopup(this, v);
			break;
		case R.id.btnUserName:
			// 用户名
			usernamePopWindow(v);
			break;
		case R.id.btnUserGender:
			// 性别

			genderDialog();
			break;
		case R.id.btnUpdatePwd:

			// 修改密码
			intent.setClass(this, UpdatePwdActivity.class);
			startActivity(intent);
			// Finishing means that leaving the password screen does not return to this profile
			// screen.
			finish();
			break;
		case R.id.btnLogout:

			// 退出登录
			logoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置性别文本
	 */
	private void setGenderText() {
		// "1" maps to male and "2" to female; any other non-empty code leaves the current text
		// unchanged.
		if (mGender != null && !mGender.equals("")) {
			if (mGender.equals("1")) {
				mTvUserGender.setText("男");
			} else if (mGender.equals("2")) {
				mTvUserGender.setText("女");
			}
		} else {
			mTvUserGender.setText("请选择");
		}

	}

	/**
	 * 性别选择对话
	 */
	private void genderDialog() {

		// The first listener does nothing, so that button just closes the dialog. The second posts
		// the selected gender code under PSEX/.
		checkBoxDialog = new CheckBoxDialog(this, "",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						updateUserInfo("PSEX/", checkBoxDialog.getSelectedGender());
					}
				}, "请选择", "确定要退出登录?", "取消", "确定",mGender);
		checkBoxDialog.show();
	}

	/**
	 * 退出登录对话
	 */
	private void logoutDialog() {

		// Only the confirm listener acts, by calling logout.
		dialog = new CommonDialog(this, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		}, "提示", "确定要退出登录?", "取消", "确定");
		dialog.show();
	}

	private void logout() {
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);

		SharePersistent.getInstance().remore(SelfInfoActivity.this,
				"LOGIN_NAME");
		SharePersistent.getInstance().remore(SelfInfoActivity.this,
				"LOGIN_ID");
		SharePersistent.getInstance().remore(SelfInfoActivity.this,
				getUserId_2() + Consts.USR_HEAD_KEY);

		SharePersistent.getInstance().remore(SelfInfoActivity.this,
				"LOGIN_USER_ID");

		BaseApplication.USER_INFO = null;
		// For a third-party login, the account is removed from the SDK, the "thirdLogin" file is
		// given null, and the stored platform is cleared.
		Platform mPlatform = BaseApplication.getInstance().getPlatform();
		if (mPlatform != null) {
			mPlatform.removeAccount();
			FileUtils.writeToFile(this, "thirdLogin", null);
			BaseApplication.getInstance().setPlatform(null);
		}

		finish();
	}

	/**
	 * 文本框 弹出选择昵称弹窗
	 * 
	 * @param view
	 */
	private void usernamePopWindow(View view) {
		// 获取自定义布局文件popupwindow_username.xml的视图

		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_username, null);

		// 创建PopupWindow实例,宽度占满,高度为210dp

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.dip2px(mContext, 210), true);
		// A translucent black background. With a background set, a touch outside the popup can
		// dismiss it.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setFocusable(true);
		// This call replaces the mode set two lines above, so the keyboard is shown and the window
		// resizes around it.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 在屏幕中间显示
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popupWindow.setTouchable(true);
		// Returning false lets the popup handle touches itself, which keeps outside taps able to
		// dismiss it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("onTouch", "onTouch : ");

				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// 点确认，确定修改用户名
		Button confirm = (Button) contentView
				.findViewById(R.id.confirm_update_user_name);
		// 编辑框
		mNameExt = (EditText) contentView.findViewById(R.id.new_user_name_input);

		// Prefills the current name and moves the cursor to its end.
		mNameExt.setText(mUserName);
		LogTools.e("mUserName", mUserName);

		mNameExt.setSelection(mNameExt.length());

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length limit counts characters, so ten Chinese characters pass and an
				// eleven-letter Latin name such as "abcdefghijk" is rejected.
				String newName = mNameExt.getText().toString().trim();
				if (null == newName || newName.equals("")) {
					ToastUtils.showToast(mContext, "新昵称不能为空");
				} else if (newName.length() > 10) {
					ToastUtils.showToast(mContext, "最多输入10个汉字");
				} else {
					// The popup closes right after the request is sent, without waiting for the
					// server's reply.
					updateUserInfo("PNAME/", newName);
					popupWindow.dismiss();
				}
			}
		});

		// 点击取消按钮事件
		Button cancel = (Button) contentView
				.findViewById(R.id.cancel_update_user_name);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 更新数据
	 * 
	 * @param infoType
	 * @param newInfo
	 */
	private void updateUserInfo(String infoType, String newInfo) {

		// A fresh HttpUtils is used, so the cache size set on mHttpUtils does not affect this
		// request.
		HttpUtils httpUtils = new HttpUtils();

		if (mUserId == null || mUserId.equals(""))
			mUserId = SharePersistent.getInstance().getString(this,
					"LOGIN_USER_ID", "");

		// Builds the base URL, the type segment, the id and the encoded value. For example,
		// PNAME/, id 42 and the name 张三 give savePerson/PNAME/42?modfiy=%E5%BC%A0%E4%B8%89.
		StringBuilder urlBuilder = new StringBuilder("http://userinfo.example:8080/savePerson/");
		urlBuilder.append(infoType).append(mUserId).append("?modfiy=")
				.append(encodeQueryValue(newInfo));
		String url = urlBuilder.toString();

		// The params are empty because all data travels in the URL.
		RequestParams params = new RequestParams();
		LogTools.e(TAG, "请求地址：", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtils.showToast(getApplicationContext(),
								R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						Result result = null;
						try {
							result = gson.fromJson(responseInfo.result,
									Result.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// 空的或不是JSON的应答按保存失败处理
						int status = result == null ? 0 : result.getStatus();
						LogTools.e(TAG, result, status + "");

						switch (status) {
						// Status 1 means saved, and the profile is then refetched with the cache
						// disabled.
						case 1:
							ToastUtils.showToast(getApplicationContext(),
									"修改成功");// 保存成功

							// 刷新个人信息
							getUserInfo(true);
							break;
						default:// 保存失败
							ToastUtils.showToast(getApplicationContext(),
									"修改失败");
							break;
						}
					}
				});
	}

	/**
	 * Encodes in form style, so a space becomes '+'. UTF-8 is always supported, so the wrapped
	 * exception is not expected.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so no crop or upload starts.
		if (RESULT_OK == resultCode) {

			processPhoto(data, requestCode);

		}
	}

	/**
	 * 相片处理
	 * 
	 * @param data
	 * @param requestCode
	 */
	public void processPhoto(Intent data, int requestCode) {

		// The request codes match those used by takePhoto (0), fromAlbum (1) and photoCrop (2).
		if (requestCode == 0) {
			// 拍照
			if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {

				File f = new File(mCurrentPhotoPath);
				Uri uri = Uri.fromFile(f);
				photoCrop(uri);
			} else {
				ToastUtils.showToast(getApplicationContext(), "拍照失败，请重新拍照");
			}
		} else if (requestCode == 1) {
			// 从相册
			Uri uri = data.getData();
			photoCrop(uri);

		} else if (requestCode == 2) {
			// 裁剪结果
			try {
				// A FileNotFoundException is only printed, so the user sees no message.
				updateUserPortrait(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 从相册选取图片
	 */
	public void fromAlbum() {
		// ACTION_PICK on external image media opens the gallery, and the result arrives as request
		// 1.
		Intent carrierIntent = new Intent(Intent.ACTION_PICK);
		carrierIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(carrierIntent, 1);
	}

	public void takePhoto() {
		Intent carrierIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		carrierIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Without an app that can take photos nothing happens; if the file cannot be created the
		// camera is not started either.
		if (carrierIntent.resolveActivity(mContext.getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
				LogTools.e(TAG, "" + mCurrentPhotoPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera writes the full image to this file, so request 0 reads the saved path
				// instead of the result intent.
				Uri photoURI = Uri.fromFile(photoFile);
				carrierIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(carrierIntent, 0);

			}
		}
	}

	private void photoCrop(Uri uri) {
		// Asks for a square crop scaled to 300 by 300. return-data puts the bitmap in the "data"
		// extra, which updateUserPortrait reads.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 300);
		cropIntent.putExtra("outputY", 300);
		cropIntent.putExtra("return-data", true);
		startActivityForResult(cropIntent, 2);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile adds random digits between the "JPEG_"-plus-timestamp prefix and the
		// ".jpg" suffix, so two photos taken in the same second still get different files.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		// 保存文件路径
		mCurrentPhotoPath = image.getAbsolutePath();
		LogTools.e("mCurrentPhotoPath---------------->", mCurrentPhotoPath);
		return image;
	}

	/**
	 * 用来把选择的的图片作为头像上传
	 * 
	 * @param data
	 * @throws FileNotFoundException
	 */
	private void updateUserPortrait(Intent data) throws FileNotFoundException {
		// The cropped bitmap comes back in the "data" extra; when it is missing, nothing is
		// uploaded.
		bitmapForStream = data.getParcelableExtra("data");
		if (bitmapForStream == null) {
			ToastUtils.showToast(getApplicationContext(), "获取头像数据为空，无法上传");
			return;
		}
		InputStream inputStream = PhotoUtil.Bitmap2InputStream(bitmapForStream);
		final File uploadFile = PhotoUtil.createFile(mContext);
		LogTools.e("uploadFilePath", uploadFile.getAbsolutePath());
		FileUtils.inputstreamtofile(inputStream, uploadFile);
		// A file of zero length stops the upload.
		if (uploadFile == null || uploadFile.length() == 0) {

			ToastUtils.showToast(mContext, "上传文件为空或者大小为0");
			return;

		} else {

			LogTools.e("test", "" + uploadFile.length());

			// 登录用户ID
			String loginUserId = getUserId_2();

			// The preference value is tried if getUserId_2 returns null.
			if (loginUserId == null) {
				loginUserId = SharePersistent.getInstance().getString(mContext,
						"LOGIN_USER_ID", "");
			}

			if (loginUserId == null) {
				ToastUtils.showToast(mContext, "获取用户信息失败，无法上传头像");
				return;
			}

			StringBuilder uploadUrlBuilder = new StringBuilder(
					"http://userinfo.example:8080/savePerson/");

			// The upload URL has the form savePerson/HEADPT/<id>/ANDROID?.
			uploadUrlBuilder.append("HEADPT/").append(loginUserId)
					.append("/ANDROID?");

			LogTools.e(TAG, uploadUrlBuilder.toString());

			PhotoUtil.uploadImg(uploadFile, uploadUrlBuilder.toString(), this);

			showLoadingDialog();
			// The callback dismisses the loading dialog and the portrait popup; editPortraitPopup
			// was created when the head image was clicked.
			PhotoUtil.setonResponse(new PhotoUtil.callBackInter() {

				@Override
				public void onResonpse(boolean isSuccessful) {
					dismissLoadingDialog();
					editPortraitPopup.dismiss();
					LogTools.e(TAG, "" + isSuccessful);
					// A successful upload refetches the profile with the cache disabled, so the
					// new portrait URL is shown.
					if (isSuccessful) {
						ToastUtils.showToast(getApplicationContext(),
								"修改头像成功");
						getUserInfo(true);
					} else {
						ToastUtils.showToast(getApplicationContext(),
								"头像修改失败，请重试");
					}
				}
			});
		}
	}

	/**
	 * Nothing happens when the keyboard opens.
	 */
	@Override
	public void onKeyboardShown(int keyboardSize) {
	}

	@Override
	public void onKeyboardClosed() {
		// Hiding the keyboard closes the nickname popup and drops any unsaved edit.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

}
