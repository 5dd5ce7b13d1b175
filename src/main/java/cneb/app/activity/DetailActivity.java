/*
 * Shows one news item in a WebView and lists its reader comments below it. The page address is
 * built from a type-specific prefix plus the entity's data URL, and offline use falls back to the
 * WebView cache. The bottom bar offers commenting, offline download, collecting and sharing. The
 * entity arrives as an intent extra in initViews and is used by every later step, so initViews
 * must run before initData and setWebView. The local xUtils database keeps collected DetailEntity
 * rows and downloaded DownloadEntity rows keyed by the entity id, and the bar icons reflect
 * whether those rows exist.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.PinglunAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.factory.ActivityFacory;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.DetailCommentView;
import cneb.app.widget.ScrollListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页
 */
public class DetailActivity extends BaseActivity {

	private static final String TAG = DetailActivity.class.getSimpleName();
	private WebSettings webSettings;
	private ImageView collectImg, shardImg, downloadImg;
	private ScrollListView listview;
	private WebView mWebView;
	private DbUtils dbUtils;
	private HttpUtils httpUtils; // 网络工具
	private PinglunAdapter adapter;
	private TextView pinglunBtn; // 文章评论按钮
	private DetailEntity entity; // 单条新闻实体
	private List<PinglunEntity> list;
	private String url;
	/**
	 * Becomes true in onPageFinished; download() refuses to save the item until then, so a page
	 * that never finishes loading cannot be stored.
	 */
	private boolean isDownload = false; // 是否成功下载新闻详情页面
	private String mType; // 文章类型
	// 网页拼串
	private String URL_PREFIX = "https://uc.portal.example/app/artiInfo.html?dataurl=";
	private ClipboardManager mClipboard = null;

	private DetailCommentView mDetailCommentView; // 评论弹出框

	private View mTitleView; // 头部
	private View mLlRootInput; // 底部

	/**
	 * Holds the header and bottom bar views; setWebView hands this list to ActivityFacory before
	 * exposing that object to page script.
	 */
	private ArrayList<View> mViewLists = new ArrayList<View>();

	private boolean mIsDownload = false;
	private static final int GO_TO_COMMENT_DIALOG = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// 开启头部
		showBack();
		String pageTilte = getIntent().getStringExtra("pageTitle");
		
		// Spaces are stripped from a passed title, so "Top News" shows as "TopNews"; a missing or
		// empty title falls back to the string resource.
		if (!TextUtils.isEmpty(pageTilte)) {
			setTopTitle(pageTilte.replace(" ", ""));
		} else {
			setTopTitle(R.string.detail_title_tips);
		}
		// The database handle must exist before initViews, which queries it for the collect and
		// download icons.
		dbUtils = DbUtils.create(this);
		httpUtils = new HttpUtils();
		// initViews assigns entity, which initData reads for the comment request, so this order is
		// required.
		initViews();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// History is cleared and the view hidden before destroy(); any exception from destroy() is
		// printed and not rethrown.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.setVisibility(View.GONE);
			mWebView.getSettings().setBuiltInZoomControls(true);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			LogTools.e(TAG, "延迟destroy时间：" + timeout);
			try {
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 获取评论数据
	 */
	private void initData() {
		// Requests the first page of comments (start=0, rows=10) for this entity's id; the parsed
		// result replaces the list field.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://uc.portal.example:8080/GetLiuYansServlet?"
				+ "phoneFlag=true&start=0&rows=10&pageid=" + entity.getId(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogTools.d(TAG, "获取新闻评论数据...", responseInfo.result);
						list = JsonParser.getPinglunListData(responseInfo.result);
						// A null or empty parse result adds a centered placeholder with 20dp
						// vertical padding to the list's parent and registers it as the list's
						// empty view, so the placeholder shows instead of the empty list.
						if (list == null || list.size() == 0) {
							TextView textview = new TextView(DetailActivity.this);
							textview.setText("暂时没有相关评论");
							textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							textview.setPadding(0, Tools.dip2px(DetailActivity.this, 20), 0, Tools.dip2px(DetailActivity.this, 20));
							textview.setGravity(Gravity.CENTER);
							textview.setTextColor(Tools.getColor(DetailActivity.this, R.color.itemTv));
							((ViewGroup) listview.getParent()).addView(textview);
							listview.setEmptyView(textview);
						} else {
							// With at least one comment, a new adapter wraps the parsed list
							// directly.
							adapter = new PinglunAdapter(DetailActivity.this, list);
							listview.setAdapter(adapter);
						}
					}
				});
	}
	/**
	 * 实例化view
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initViews() {
		mTitleView = findViewById(R.id.detail_top_view);
		mLlRootInput = findViewById(R.id.detail_bottom_view);
		// Header and bottom bar are added in this order before setWebView passes the list on.
		mViewLists.add(mTitleView);
		mViewLists.add(mLlRootInput);

		mWebView = (WebView) findViewById(R.id.detail_content_layout);
		listview = (ScrollListView) findViewById(R.id.detail_pinglun_listview);
		downloadImg = (ImageView) findViewById(R.id.detail_download);
		// Every later step dereferences this entity, including the database lookups and URL
		// building.
		entity = (DetailEntity) getIntent().getSerializableExtra("DETAIL_ENTITY");

		if (entity != null) {
			mType = entity.getType();
		}

		// Items of type "vide" or "audi" get no download button; other types keep it.
		if (!TextUtils.isEmpty(entity.getType())
				&& (entity.getType().equals("vide") || entity
						.getType().equals("audi"))) {
			downloadImg.setVisibility(View.GONE);
		}

		collectImg = (ImageView) findViewById(R.id.detail_collect);

		try {
			// Both lookups use the same id, so one item can be collected and downloaded
			// independently; each icon shows the pressed image when its row exists.
			DetailEntity collectEntity = dbUtils.findById(DetailEntity.class, entity.getId());
			DownloadEntity downloadEntity = dbUtils.findById(DownloadEntity.class, entity.getId());
			if (collectEntity == null) {
				collectImg.setImageResource(R.drawable.collection_image);
			} else {
				collectImg.setImageResource(R.drawable.collection_image_pressed);
			}
			if (downloadEntity == null) {
				mIsDownload = true;
				downloadImg.setImageResource(R.drawable.downloud_image);
			} else {
				mIsDownload = true;
				downloadImg.setImageResource(R.drawable.downloud_image_pressed);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Cached here because setDownloadCacheWebView and setWebView both configure this same
		// settings object.
		webSettings = mWebView.getSettings();
		shardImg = (ImageView) findViewById(R.id.detail_share);
		pinglunBtn = (TextView) findViewById(R.id.detail_pinglun_btn);
		pinglunBtn.setOnClickListener(this);
		downloadImg.setOnClickListener(this);
		collectImg.setOnClickListener(this);
		shardImg.setOnClickListener(this);
		// Runs last because it needs webSettings, the click targets and entity to be ready.
		setWebView();
	}

	/**
	 * 保存webview缓存
	 * 
	 * @param id
	 */
	private void setDownloadCacheWebView(String id) {
		// Enables app cache, DOM storage and a database under cacheDir/webViewCache so loaded
		// pages can be shown later with LOAD_CACHE_ONLY.
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// 10 * 1024 * 1024 = 10,485,760 bytes is the starting app cache limit.
		webSettings.setAppCacheMaxSize(10 * 1024 * 1024); // 10MB
		mWebView.getSettings().setDatabasePath(
				getCacheDir().getAbsolutePath() + "/webViewCache");
		webSettings.setAppCachePath(getCacheDir().getAbsolutePath()
				+ "/webViewCache");
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setNeedInitialFocus(true);

		LogTools.e("databasepath", getCacheDir().getAbsolutePath()
				+ "/webViewCache", mWebView.getSettings().getDatabasePath());

		//设置支持视频全屏播放  
		mWebView.setWebChromeClient( new WebChromeClient() {

			/**
			 * 当WebView使用的Application Cache超出容量时调用.
			 * 给出了可用的空间，或者为应用缓冲请求分配更多空间. WebStorage.
			 */
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Each time the quota is reached, the new quota is twice the space requested; for
				// example, spaceNeeded of 3 MB grants 6 MB.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
			// 声明WebChromeClient子类及其他事件响应
			private View myView = null;
			// myView and myCallback track the fullscreen view currently swapped in for the
			// WebView; both are null when none is shown.
			private CustomViewCallback myCallback = null;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				LogTools.d( TAG, "" );
				// If a custom view is already active, its callback is told it is hidden and
				// cleared, and this request returns without swapping views.
				if( myCallback != null )
				{
				    myCallback.onCustomViewHidden();
				    myCallback = null;
				    return;
				}
				// The WebView is removed from its parent and the fullscreen view takes its place
				// in the same parent; onHideCustomView reverses this.
				ViewGroup parent = (ViewGroup)mWebView.getParent();
				parent.removeView( mWebView );
				parent.addView( view );
				myView = view;
				myCallback = callback;
			}

			@Override
			public void onHideCustomView()
			{
				LogTools.d( TAG, "" );
				// The swap back runs only while a custom view is shown, so a repeated hide call
				// does nothing.
				if( myView != null )
				{
				    if( myCallback != null )
				    {
				        myCallback.onCustomViewHidden();
				        myCallback = null;
				    }

				    ViewGroup parent = (ViewGroup)myView.getParent();
				    parent.removeView( myView );
				    parent.addView( mWebView );
				    myView = null;
				
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogTools.d(TAG, "title:" + view.getTitle(), "url:" + url,
						"message:" + message);
				// The alert is confirmed right after logging, so the page script receives its
				// result.
				result.confirm();
				return super.onJsAlert(view, url, message, result);
			}

		});
	}
	/**
	 * 配置WebView并加载详情页url
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		setDownloadCacheWebView(entity.getId()); // 加载前开启缓存与全屏视频支持，页面才能离线保存
		// With a network the normal cache policy applies; offline, only cached content is used,
		// which is how downloaded items open without a connection.
		if (NetUtil.hasNetwork(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,能够执行Javascript脚本
		// 设置必要的信息
		ActivityFacory activityFacory = new ActivityFacory(this);

		activityFacory.saveAllView(mViewLists);
		// Page script reaches this object under the name "activityFacory".
		mWebView.addJavascriptInterface(activityFacory, "activityFacory");
		mWebView.setWebViewClient(new WebViewClient() {

			// 重写此方法表明点入详情页主机 (同为 https) 的网页时在本WebView内显示, 其他网页交给外部浏览器 (不让它们调用 activityFacory)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlTo) {
				LogTools.d(TAG, "加载Url...", "title:" + view.getTitle(), "url:"
						+ urlTo);
				// The link stays in this WebView only when its scheme and authority both match the
				// detail page url; for example, an https link on the same host loads here, while
				// an http link or one to another host opens through an ACTION_VIEW intent.
				Uri to = Uri.parse(urlTo), own = Uri.parse(url);
				if (!TextUtils.equals(to.getScheme(), own.getScheme()) || !TextUtils.equals(to.getAuthority(), own.getAuthority())) {
					startActivity(new Intent(Intent.ACTION_VIEW, to));
					return true;
				}
				view.loadUrl(urlTo);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogTools.d(TAG, "页面加载完成...", "title:" + view.getTitle(),
						"url:" + url);
				// Any finished page load marks the item as downloadable.
				isDownload = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogTools.e(TAG, "页面加载错误...", "title:" + view.getTitle(),
						"url:" + view.getUrl(), errorCode, "description:"
								+ description, failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// Type "audi" uses the audio prefix and appends "&pageId=" plus the page id when one is
		// set; "phoa" uses the photo prefix; every other type, or no type, uses the article
		// prefix. For example, type "audi", data URL "x" and page id "7" give the audio prefix
		// followed by "x&pageId=7".
		String tmpUrl = entity.getUrl();

		if (!TextUtils.isEmpty(mType)) {
			if (mType.equals("audi")) {
				URL_PREFIX = "https://uc.portal.example/app/audioInfo.html?dataurl=";
				url = URL_PREFIX + tmpUrl;
				if (!TextUtils.isEmpty(entity.getPageId())) {
					url = url + "&pageId=" + entity.getPageId();
				}
			} else if (mType.equals("phoa")) {
				URL_PREFIX = "https://uc.portal.example/app/photoInfo.html?dataurl=";
				url = URL_PREFIX + tmpUrl;
			} else {
				url = URL_PREFIX + tmpUrl;
			}
		} else {
			url = URL_PREFIX + tmpUrl;
		}

		mWebView.loadUrl(url);
		LogTools.d(TAG, "URL_PREFIX:" + URL_PREFIX, "tmpUrl:" + tmpUrl, "url:"
				+ url);
	}

	@Override
	public void onBackPressed() {
		   LogTools.e(TAG,mWebView.canGoBack());
		   // Back first walks the WebView history and only leaves the activity when there is no
		   // earlier page.
		   if (mWebView.canGoBack()) {
		    	mWebView.goBack();
		    } else {
		    	super.onBackPressed();
		    }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each bar button is routed by view id; other ids fall through after the base handler.
		switch (v.getId()) {
		case R.id.detail_pinglun_btn:
			showCommentView(v);
			break;

		case R.id.detail_download:
			download();
			break;

		case R.id.detail_collect:
			collect();
			break;
		case R.id.detail_share:
			showShare();
			break;
		}
	}

	/**
	 * 把新闻详情页离线下载到本地.. 1.保存该实体类 2.保存webview缓存 3.不可重复下载相同的新闻
	 */
	private void download() {
		// Saving is allowed only after the page has finished loading; otherwise a "still loading"
		// toast is shown.
		if (isDownload) {
			try {
				// The lookup by id keeps one download row per item; an existing row only triggers
				// the "already downloaded" toast.
				DownloadEntity downloadEntity = dbUtils.findById(
						DownloadEntity.class, entity.getId());
				if (downloadEntity == null) { // 如果数据库中没有，就保存
					setDownloadCacheWebView(entity.getId());

					downloadImg
							.setImageResource(R.drawable.downloud_image_pressed);
					// The saved row copies the entity's display fields and page id, plus the
					// current user id, so the item can be reopened from storage.
					DownloadEntity downEntity = new DownloadEntity();
					downEntity.setLoginUserId(getUserId_2());
					downEntity.setBrief(entity.getBrief());
					downEntity.setId(entity.getId());
					downEntity.setUrl(entity.getUrl());
					downEntity.setImgUrl(entity.getImgUrl());
					downEntity.setPublishdate(entity.getPublishdate());
					downEntity.setTitle(entity.getTitle());
					downEntity.setType(entity.getType());
					downEntity.setBigImg(entity.isBigImg());
					downEntity.setPageId(entity.getPageId());
					dbUtils.save(downEntity);
					mIsDownload = true;
					ToastUtils.showToast(getApplicationContext(),
							R.string.download_success_text);
				} else {
					mIsDownload = true;
					ToastUtils.showToast(getApplicationContext(),
							R.string.download_success_old_text);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.download_loading_now);
		}
	}

	/**
	 * 新闻分享功能
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		// The shared link is the loaded url with "&isShare=1" appended, for example
		// "...&pageId=7&isShare=1".
		String shareUrl = url + "&isShare=1";
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(entity.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(entity.getBrief());
		// imageUrl是来自网络图片的url
		if (TextUtils.isEmpty(entity.getImgUrl())) {
			oks.setImageUrl("http://www.portal.example/app/share_100.png");
		} else {
			oks.setImageUrl(entity.getImgUrl());
		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);

		LogTools.d(TAG, "title:" + entity.getTitle(),
				"titleUrl是标题的网络链接，仅在人人网和QQ空间使用:" + url,
				"text是分享文本:" + entity.getBrief(),
				"shareImgUrl:" + entity.getImgUrl(),
				"imgUrl:" + entity.getImgUrl(), "shareUrl仅在微信（包括好友和朋友圈）中使用:"
						+ shareUrl, "site:" + getString(R.string.app_name),
				"siteUrl是分享此内容的网站地址，仅在QQ空间使用:" + shareUrl);

		// 启用分享图片
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.copy);
		String label = "复制链接";
		// The extra "copy link" entry puts the share link on the clipboard as a URI clip; the
		// clipboard service is looked up once and then reused.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击分享图片之后的点击事件
				if (mClipboard == null)
					mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				/*
				 * ClipData数据类型说明 Constructor for URIs and Intents. 从URI或Intent复制到剪贴板
				 */
				ClipData myClip = ClipData.newUri(getContentResolver(), "URI",
						Uri.parse(shareUrl));
				mClipboard.setPrimaryClip(myClip);
			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 收藏文件/取消收藏
	 */
	private void collect() {
		try {
			// Collecting toggles: with no stored row the entity is saved with the user id, and
			// with a stored row for the same id that row is deleted and the icon reset.
			DetailEntity detailEntity = dbUtils.findById(DetailEntity.class,
					entity.getId());
			if (detailEntity == null) { // 如果数据库中没有，就保存
				entity.setLoginUserId(getUserId_2());
				dbUtils.save(entity);
				collectImg
						.setImageResource(R.drawable.collection_image_pressed);
				ToastUtils.showToast(getApplicationContext(),
						R.string.detail_collect_success);
				LogTools.d(TAG, R.string.detail_collect_success);
			} else if (entity.getId().equals(detailEntity.getId())) {
				dbUtils.deleteById(DetailEntity.class, detailEntity.getId());
				collectImg
						.setImageResource(R.drawable.collection_image);
				ToastUtils.showToast(getApplicationContext(),
						R.string.detail_collect_fail);
				LogTools.d(TAG, R.string.detail_collect_fail);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:"
				+ resultCode);
	}

	/**
	 * 提交评论弹出框
	 * 
	 * @param v
	 */
	private void showCommentView(final View v) {
		int[] location = new int[2];
		// The popup is placed centered over the button and just above it, using its view's
		// measured size; for a button at x=100 and 60 wide with a popup 200 wide, x = 100 + 30 -
		// 100 = 30, and y is the button's top minus the popup height.
		v.getLocationOnScreen(location);
		mDetailCommentView = new DetailCommentView(this, entity, 150, null);
		// 弹出框水平居中于按钮，显示在按钮上方
		mDetailCommentView.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - mDetailCommentView.mView.getMeasuredWidth() / 2, location[1] - mDetailCommentView.mView.getMeasuredHeight());
	}

}
