/*
 * Runs the user tab: it shows the stored login name and avatar and sends each tap on its rows and
 * buttons to another screen, a share panel or a cache clear. onResume reads the login from
 * SharePersistent. When a name exists, it shows the photo URL cached in BaseApplication.USER_INFO
 * or calls getUserInfo. getUserInfo fetches the profile over HTTP, stores it back into USER_INFO
 * and mirrors the URL in persistence. Cache clearing goes through a delayed Handler message that
 * empties the bitmap cache, three database tables and the WebView cache files.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.UserInfoEntity;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CircleImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class TabUsrActivity extends BaseActivity {
	private static final String TAG = TabUsrActivity.class.getSimpleName();
	// 跳转到个人信息页面
	private static final int GO_TO_USER_INFO_PAGE = 500;
	// 分享url
	private String shareUrl = "http://www.broadcast.example/app/index.shtml";
	// 分享图片url
	private String shareImgUrl = "http://www.broadcast.example/app/share_100.png";
	private CircleImageView mUserHead;
	private BitmapUtils mBitmapUtils;
	private TextView mTvUsrName;
	/**
	 * Read again on every onResume and put straight into the profile query by getUserInfo.
	 */
	private String mUserId;
	private HttpUtils mHttpUtils;
	/**
	 * Most recent avatar URL, taken from USER_INFO, the fetched profile or the persisted fallback.
	 */
	private String headPhotoUrl;

	private SharePersistent persistent = SharePersistent.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_usr);
		mBitmapUtils = new BitmapUtils(this);

		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载用户数据
		mUserId = persistent.getString(this, "LOGIN_USER_ID", "");
		// A non-empty LOGIN_NAME is the only thing treated as logged in here; otherwise the guest
		// label is shown and the avatar is left as it was.
		String loginName = persistent.getString(this, "LOGIN_NAME", "");
		if (!TextUtils.isEmpty(loginName)) {
			mTvUsrName.setText(loginName);
			// A cached profile with a photo URL is displayed directly, while a cached profile
			// without one, or no cached profile, triggers a network fetch; a profile lacking a
			// photo is therefore fetched again on every resume.
			if (BaseApplication.USER_INFO != null) {
				headPhotoUrl = BaseApplication.USER_INFO.getHeadPhotohead();
				if (TextUtils.isEmpty(headPhotoUrl)) {

				}
				if (TextUtils.isEmpty(headPhotoUrl)) {
					getUserInfo();
				} else {
					mBitmapUtils.display(mUserHead, headPhotoUrl);
				}
			} else {
				getUserInfo();
			}
		} else {
			/** 将当前登陆用户更改成游客 **/
			mTvUsrName.setText(R.string.user_login_layout_text2);
		}
	}

	/**
	 * Every listener is this activity, and onClick dispatches on the view id.
	 */
	private void initViews() {
		mUserHead = (CircleImageView) findViewById(R.id.ivloginHead); // 用户头像
		mTvUsrName = (TextView) findViewById(R.id.tvUsrName); //用户名
		((TextView) findViewById(R.id.tvVersion)).setText("V3.1.5");
		/** Listener **/
		mUserHead.setOnClickListener(this); // 跳转到登陆页面或个人信息页面
		findViewById(R.id.ivloginHead).setOnClickListener(this); // 同上
		findViewById(R.id.llOwnerHistory).setOnClickListener(this); // 浏览足迹
		findViewById(R.id.llOwnercollect).setOnClickListener(this); // 我的收藏
		findViewById(R.id.llOwnerDownload).setOnClickListener(this); // 我的下载
		/** Button **/
		findViewById(R.id.btnSlefConcern).setOnClickListener(this); // 我的关注
		findViewById(R.id.btnCleanCache).setOnClickListener(this); // 清理缓存
		findViewById(R.id.btnOwnerMsg).setOnClickListener(this); // 求救短信
		findViewById(R.id.btnPushSet).setOnClickListener(this); // 推送设置
		findViewById(R.id.btnFindPeople).setOnClickListener(this); // 找人信息
		findViewById(R.id.btnUseHelp).setOnClickListener(this); // 使用帮助
		findViewById(R.id.btnAboutVersion).setOnClickListener(this); // 关于版本
		findViewById(R.id.btnShare).setOnClickListener(this); // 分享
		findViewById(R.id.btnBroadcastCommand).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every branch; only its target class and extras differ per case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ivloginHead: // 用户头像
			// Logged-in users open the profile for a result so onActivityResult can reset the
			// avatar; anyone else is sent to login.
			if (isLogin()) {
				intent.setClass(this, SelfInfoActivity.class);
				startActivityForResult(intent, GO_TO_USER_INFO_PAGE);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.llOwnerHistory: // 浏览足迹
			intent.setClass(this, SelfTracksActivity.class);
			startActivity(intent);
			break;
		case R.id.llOwnercollect: // 我的收藏
			intent.setClass(this, SelfCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.llOwnerDownload: // 我的下载
			intent.setClass(this, SelfDownloadActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSlefConcern:// 我的关注
			intent.setClass(this, SelfConcernActivity.class);
			// Passes this class's name as sFromPage.
			intent.putExtra("sFromPage", TabUsrActivity.class.getName());
			startActivity(intent);
			break;
		case R.id.btnCleanCache:// 清理缓存
			// The clear runs one second later through the handler, on the main thread it was
			// created on.
			handler.sendMessageDelayed(new Message(), 1000);
			break;
		case R.id.btnOwnerMsg:// 求救短信
			if(!isLogin()) {
				ToastUtils.showToast(this, R.string.user_please_login);
				return;
			}
			intent.setClass(this, SosMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.btnPushSet: // 推送设置
			intent.setClass(this, PushSetActivity.class);
			startActivity(intent);
			break;
		case R.id.btnFindPeople: // 找人信息
			if (!isLogin()) {
				ToastUtils.showToast(this, Tools.getStr(this,R.string.notLoginTips));
				return;
			}
			intent.setClass(this, MyFindPeopleActivity.class);
			startActivity(intent);
			break;
		case R.id.btnUseHelp: // 使用帮助
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.btnAboutVersion: // 关于版本
			intent.setClass(this, VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.btnShare:
			sendWithChosenClient();
			break;
		case R.id.btnBroadcastCommand:// 指令广播
			intent.setClass(this, BroadcastActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The bitmap cache is cleared if present, and DbUtils is created once and reused. An
		// exception on any table skips the remaining tables but not the WebView cleanup, and the
		// success toast always shows.
		public void handleMessage(android.os.Message msg) {
			if (mBitmapUtils != null) {
				mBitmapUtils.clearCache();
			}
			if (dbUtils == null) {
				dbUtils = DbUtils.create(TabUsrActivity.this);
			}
			try {
				dbUtils.deleteAll(DownloadEntity.class);
				dbUtils.deleteAll(HistoryEntity.class);
				dbUtils.deleteAll(DetailEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			clearWebViewCache();
			ToastUtils.showToast(TabUsrActivity.this, R.string.user_clean_success);
		};
	};

	private DbUtils dbUtils;

	 /**
	  * Deletes two WebView databases through the Context, printing and ignoring any exception,
	  * then removes the webViewCache folders under both the cache and files directories when they
	  * exist.
	  */
	 public   void    clearWebViewCache(){
		   
         //清理Webview缓存数据库   
		      try {   
	               deleteDatabase( "webview.db" );   
	               deleteDatabase( "webviewCache.db" );   
	         } catch (Exception e) {   
	                e.printStackTrace();   
	         }
		     
		       
	         //WebView 缓存文件   
	         File  webviewCacheDir  =  new  File(getCacheDir().getAbsolutePath()+ "/webViewCache" );   
	       
	         File  appCacheDir  =  new  File(getFilesDir().getAbsolutePath()+ "/webViewCache" );   
	         //删除webview 缓存目录   
	         if (webviewCacheDir.exists()) {   
                  deleteFile(webviewCacheDir);   
	         }   
	         //删除webview 缓存缓存目录   
	         if (appCacheDir.exists()) {   
                  deleteFile(appCacheDir);   
	         }   
	 }  
	 
	 
	/**
	 * Overloads Context.deleteFile(String) with a File parameter and deletes depth-first, children
	 * before their parent, because a directory must be empty to go. Example: dir holding a.txt and
	 * sub/b.txt deletes a.txt, b.txt, sub, then dir. The results of delete() are ignored, so a
	 * failure shows only in what remains on disk.
	 */
	public    void  deleteFile( File  file){   

         Log.i(TAG,  "delete file path="  + file.getAbsolutePath());   

         if  (file.exists()) {   
	        if  (file.isFile()) {   
	                file.delete();   
	        }  else  if  (file.isDirectory()){   
	             File  files[]  = file.listFiles();   
	             for  ( int  i =  0 ; i < files.length; i++) {   
	                     deleteFile(files[i]);   
	                 }   
	         }   
	        file.delete();   
        }  else  {   
	        Log.e(TAG,  "delete file no exists "  + file.getAbsolutePath());   
        }   
}   

	// 启动分享GUI
	private void sendWithChosenClient() {
		// The SDK is initialised before the share panel is built on each tap.
		ShareSDK.initSDK(this);
		OnekeyShare ok = new OnekeyShare();
		// 关闭sso授权
		ok.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ空间和开心网使用
		ok.setTitle("国家应急广播APP");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		ok.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		ok.setText("国家应急广播官方APP，下载地址:" + shareUrl);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		ok.setImageUrl(shareImgUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		ok.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		ok.setComment("分享下载地址");
		// site是分享此内容的网站名称，仅在QQ空间使用
		ok.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		ok.setSiteUrl(shareUrl);
		// 启动分享GUI
		ok.show(this);

		// Logs the share fields after the panel has been shown.
		LogTools.d(TAG, "title:国家应急广播APP",
				"titleUrl是标题的网络链接，仅在人人网和QQ空间使用:" + shareUrl,
				"text是分享文本:国家应急广播官方APP，下载地址:" + shareUrl, "shareImgUrl:" + shareImgUrl,
				"url仅在微信（包括好友和朋友圈）中使用:" + shareUrl, "comment是我对这条分享的评论，仅在人人网和QQ空间使用:分享下载地址",
				"site是分享此内容的网站名称，仅在QQ空间使用" + getString(R.string.app_name));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
		// Only RESULT_OK from the profile request resets the avatar to the default drawable; the
		// onResume that follows may show the cached URL again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GO_TO_USER_INFO_PAGE: // 从个人信息页面返回时，重置头像
				mUserHead.setImageResource(R.drawable.login_icon);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call makes a new HttpUtils, and the result arrives later in the callback. On failure it
	 * dismisses the loading dialog and toasts a network error.
	 */
	private void getUserInfo() {
		String url = "http://uc.broadcast.example:8080/personalInfo?user_id=" + mUserId;
		mHttpUtils = new HttpUtils();
		LogTools.e(TAG, "url", url);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingDialog();
				ToastUtils.showToast(getApplicationContext(),
						R.string.network_fail);
				LogTools.d(TAG, "获取个人信息失败...", msg);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> r) {
				String result = r.result;
				LogTools.d(TAG, "获取个人信息成功...", r.result);
				// A blank body counts as failure, just like an unparsable one below.
				if (TextUtils.isEmpty(result.trim())) {
					ToastUtils.showToast(getApplicationContext(),
							R.string.userinfo_fail_tips);
				} else {
					List<UserInfoEntity> listObjects = JsonParser
							.getUserInfoData(r.result);
					// Only the first parsed entity is used; a null or empty list is treated as
					// failure.
					UserInfoEntity entity = listObjects == null || listObjects.isEmpty() ? null : listObjects.get(0);
					if (entity == null) {
						ToastUtils.showToast(getApplicationContext(),
								R.string.userinfo_fail_tips);
					} else {
						BaseApplication.USER_INFO = entity;
						headPhotoUrl = entity.getHeadPhotohead();
						// With no photo from the server, the URL saved earlier under the key
						// getUserId_2() plus Consts.USR_HEAD_KEY is used; a photo that is present
						// is saved under that key so later fallbacks find it.
						if (TextUtils.isEmpty(headPhotoUrl)) {
							headPhotoUrl = persistent
									.getString(
											TabUsrActivity.this,
											getUserId_2() + Consts.USR_HEAD_KEY,
											"");
						} else {
							persistent.putString(getApplicationContext(),
									getUserId_2() + Consts.USR_HEAD_KEY,
									headPhotoUrl);
						}
						// Displays only when some URL was found; otherwise the avatar keeps
						// whatever it already shows.
						if (!TextUtils.isEmpty(headPhotoUrl)) {
							mBitmapUtils.display(mUserHead, headPhotoUrl);
						}
					}
				}
			}
		});
	}
}
