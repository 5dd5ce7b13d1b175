/*
 * Edits the logged-in user's profile, prefilling the fields from BaseApplication.USER_INFO and
 * posting the non-empty ones to an update servlet when confirm is pressed. Tapping the avatar
 * opens a camera/gallery chooser handled by CapturePhoto, which needs this activity to pass on
 * onCreate, onSaveInstanceState and onActivityResult. CapturePhoto reports the chosen file through
 * onCaptureDone. That callback uploads the photo via NetWorkManager and stores the returned URL in
 * headUrl, so the avatar is sent with the update only if its upload finished before confirm was
 * pressed. The server reply is reduced to a code string that selects a toast.
 */
package cneb.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.entity.ImageInfo;
import cneb.app.entity.UploadPhotoInfo;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.CapturePhoto;
import cneb.app.utils.JsonParser;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class ChangeUserinfoActivity extends BaseActivity 
		implements View.OnClickListener, CapturePhoto.OnCapturePhotoListener {
	
	private EditText mTextNickName;
	private EditText mTextPassword;
	private EditText mTextOldPassword;
	private EditText mTextPhone;
	private EditText mTextEmail;
	
	
	private ImageView mAvatarImageView;
	private CapturePhoto mCapturePhoto;
	
	/**
	 * URL of the most recently uploaded avatar; null until an upload succeeds in this activity
	 * instance, after which updateUserInfo sends it as headimgurl.
	 */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		showBack();
		setTopTitle(R.string.changeinfo_title_text);
		initViews();
		
		// CapturePhoto gets this activity as both host and listener, and its onCreate receives the
		// same bundle that onSaveInstanceState fills, letting it carry its state across
		// recreation.
		mCapturePhoto = new CapturePhoto(this, this);
		mCapturePhoto.onCreate(savedInstanceState);
		bindData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mCapturePhoto.onSaveInstanceState(outState);
	}
	
	private void initViews(){
		mTextNickName = (EditText) findViewById(R.id.text_nick_name);
		mTextPassword = (EditText) findViewById(R.id.text_password);
		mTextOldPassword = (EditText) findViewById(R.id.text_old_password);
		mTextPhone = (EditText) findViewById(R.id.text_phone);
		mTextEmail = (EditText) findViewById(R.id.text_email);
		findViewById(R.id.btn_confirm_update).setOnClickListener(this);
		mAvatarImageView = (ImageView) findViewById(R.id.avatar);
		mAvatarImageView.setOnClickListener(this);
	}
	
	private void bindData(){
		// If USER_INFO is null nothing is filled; individual empty values leave that field as the
		// layout defines it.
		if(BaseApplication.USER_INFO != null){
			if(!TextUtils.isEmpty(BaseApplication.USER_INFO.getName())){
				mTextNickName.setText(BaseApplication.USER_INFO.getName());
			}
			if(!TextUtils.isEmpty(BaseApplication.USER_INFO.getMobile())){
				mTextPhone.setText(BaseApplication.USER_INFO.getMobile());
			}
			if(!TextUtils.isEmpty(BaseApplication.USER_INFO.getEmail())){
				mTextEmail.setText(BaseApplication.USER_INFO.getEmail());
			}
			if(!TextUtils.isEmpty(BaseApplication.USER_INFO.getHeadPhotohead())){
				final BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(mAvatarImageView, BaseApplication.USER_INFO.getHeadPhotohead());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.avatar:
			editAvatar();
			break;
		case R.id.btn_confirm_update: 
			updateUserInfo();
			break;
		default:
			break;
		}
	}
	
	private void editAvatar(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		CharSequence[] items = {"拍照", "从图库选择"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 100：拍照，101：从图库选择
				mCapturePhoto.setCaptureSource(which == 0 ? CapturePhoto.SOURCE_CAMERA : CapturePhoto.SOURCE_GALLERY);
				// The source is set before capture from the tapped item index: 0 selects the
				// camera, any other index the gallery.
				mCapturePhoto.capture();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void updateUserInfo(){
		// A non-cancelable spinner, closed in both HTTP callbacks, blocks the screen until the
		// request ends.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		String password = mTextPassword.getText().toString().trim();
		String oldPassword = mTextOldPassword.getText().toString().trim();
		String phone = mTextPhone.getText().toString().trim();
		String nickName = mTextNickName.getText().toString().trim();
		String email = mTextEmail.getText().toString().trim();
		
		
		// The user id comes from persisted preferences, not from USER_INFO; if none is stored, an
		// empty id is sent.
		String userId = SharePersistent.getInstance().getString(this,
				"LOGIN_USER_ID", "");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// Only non-empty trimmed values are posted; a field left blank is simply omitted from the
		// request.
		if (!password.equals("")) {
			params.addBodyParameter("password", password);
		}
		if (!oldPassword.equals("")) {
			params.addBodyParameter("oldPassword", oldPassword);
		}
		if (!phone.equals("")) {
			params.addBodyParameter("mobile", phone);
		}
		if (!nickName.equals("")) {
			params.addBodyParameter("name", nickName);
		}
		if (!email.equals("")) {
			params.addBodyParameter("email", email);
		}
		if (!TextUtils.isEmpty(headUrl)) {
			params.addBodyParameter("headimgurl", headUrl);
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/UpdateUserInfoServlet?", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						ToastUtils.showToast(getApplicationContext(),
								R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.cancel();
						// getChangeInfoData reduces the response to a code. Null or empty means
						// success, which toasts and closes the screen. Otherwise the code picks a
						// message, e.g. "-3" shows change_tips_03. Codes not listed here give no
						// feedback and leave the screen open.
						String result = JsonParser
								.getChangeInfoData(responseInfo.result);

						if (result == null || result.equals("")) {
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
						} else {
							if ("-1".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_01);
							} else if ("-2".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_02);
							} else if ("-3".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_03);
							} else if ("-4".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_04);
							} else if ("-5".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_05);
							} else if ("-6".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_06);
							} else if ("-7".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_07);
							} else if ("1".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_1);
							} else if ("6".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_6);
							} else if ("7".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_7);
							} else if ("9".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_9);
							} else if ("10".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_10);
							} else if ("11".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_11);
							} else if ("12".equals(result)) {
								ToastUtils.showToast(getApplicationContext(),
										R.string.change_tips_12);
							} 
						}

					}
				});
	
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its requestCode, is handed to CapturePhoto, which in turn calls
		// onCaptureDone for a capture.
		mCapturePhoto.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onCaptureDone(final String file) {
		Log.d("TAG", " onCaptureDone path  : " + file);
		// An empty path starts no dialog and no upload.
		if(!TextUtils.isEmpty(file)){
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在上传头像.");
			progressDialog.setCancelable(false);
			progressDialog.show();
			RequestCallback req = new RequestCallback() {
				@Override
				public void afterReq(Task tInfo) {
					progressDialog.dismiss();
					// A null task result only dismisses the dialog, with no message shown.
					final Object result = tInfo.mResult;
					if(result != null){
						UploadPhotoInfo uploadPhotoInfo = (UploadPhotoInfo)result;
						if (uploadPhotoInfo == null) {
							Toast.makeText(getApplicationContext(), "上传失败网络错误",
									Toast.LENGTH_SHORT).show();
						} else {
							// Only the first returned image is used, both for the JSON below and
							// for headUrl.
							final ImageInfo imageInfo = uploadPhotoInfo.getImages().get(0);
							
							JSONObject obj = new JSONObject();
							//这里只放入第一张
							try {
								obj.put("path", imageInfo.getPath());
								obj.put("url", imageInfo.getUrl());
								obj.put("s_path", imageInfo.getS_path());
								obj.put("s_url", imageInfo.getS_url());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray images = new JSONArray();
							images.put(obj);

							JSONObject root = new JSONObject();
							try {
								root.put("imageInfo", images);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The serialized root, e.g.
							// {"imageInfo":[{"path":...,"url":...,"s_path":...,"s_url":...}]}, is
							// the string the check below tests.
							String imageinfo = root.toString();

							if (!"-1".equals(imageinfo) && !"".equals(imageinfo)) {
								// Setting headUrl here is what lets the next updateUserInfo call
								// include the new avatar; the view shows the uploaded URL, not the
								// local file.
								headUrl = imageInfo.getUrl();
								BitmapUtils bitmapUtils = new BitmapUtils(ChangeUserinfoActivity.this);
								bitmapUtils.display(mAvatarImageView , imageInfo.getUrl());
							} else {
								Toast.makeText(getApplicationContext(), "上传失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			};
			// The callback above runs when NetWorkManager completes the upload task for this file
			// path.
			NetWorkManager.getInstance(this).uploadPhoto(req, file);
		}
	}
	
	@Override
	public void onStartCompress() {
		
	}

}
