/*
 * Shows one missing-person notice in a WebView and offers actions on it: a popup for submitting
 * clues, a local favourite toggle, and a share panel. The notice id (pid) and a serialized
 * EmergencyDetailEntity arrive as intent extras, and onCreate reads them before building the views
 * because the page address is built from pid. The url field is set when the page is loaded and is
 * reused by the share panel and its copy-link button. Draft clue text returned from the comment
 * dialog is kept on the entity through onActivityResult.
 */
package cneb.app.activity;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.DetailCommentView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 寻人启事详情页
 */
public class EmergencyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = EmergencyDetailActivity.class.getSimpleName();
	private Context mContext;
	private WebSettings webSettings;
	private WebView wb_WebWiew;
	private TextView detail_Pinglun_Btn;
	private ImageView detail_Download;
	private ImageView detail_Collect;
	private ImageView detail_Share;
	private DbUtils dbUtils;
	/**
	 * Entity passed in by the caller under DETAIL_ENTITY; it is used for collecting, sharing and
	 * holding the draft clue text, and it stays null if the extra is missing.
	 */
	private EmergencyDetailEntity entity;
	/**
	 * Request code for the comment dialog; it is also handed to DetailCommentView and is matched
	 * again in onActivityResult.
	 */
	private static final int GO_TO_COMMENT_DIALOG = 100;
	private String pid;
	private DetailCommentView mDetailCommentView;
	private ClipboardManager mClipboard = null;
	/**
	 * Fallback share image, used when the entity has no head photo.
	 */
	private String shareImgUrl = "http://www.alertnews.example/app/share_100.png";
	/**
	 * Page address built in setWebView; it is shared, copied to the clipboard, and used as the
	 * title and site link.
	 */
	private String url;
	/**
	 * Turns true once the WebView reports that a page finished loading; nothing shown here resets
	 * it.
	 */
	private boolean isDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_detail);
		Tools.setStatusBarColor(this);
		setTopTitle(R.string.missing_person);
		showBack();
		// initItemData must run before initView, because setWebView (called from initView) appends
		// pid to the page address; swapping the two would load the page with pid=null.
		initItemData();
		initView();
	}

	private void initView() {
		mContext = this;
		dbUtils = DbUtils.create(this);
		wb_WebWiew = (WebView) findViewById(R.id.wb_webWiew);
		detail_Pinglun_Btn = (TextView) findViewById(R.id.detail_pinglun_btn);
		detail_Download = (ImageView) findViewById(R.id.detail_download);
		detail_Collect = (ImageView) findViewById(R.id.detail_collect);
		detail_Share = (ImageView) findViewById(R.id.detail_share);
		detail_Pinglun_Btn.setText("提供相关线索");
		// The download button is hidden and gets no click listener on this screen.
		detail_Download.setVisibility(View.GONE);
		detail_Pinglun_Btn.setOnClickListener(this);
		detail_Collect.setOnClickListener(this);
		detail_Share.setOnClickListener(this);

		webSettings = wb_WebWiew.getSettings();
		setWebView();
	}

	private void setWebView() {

		// Online, the WebView follows the normal cache rules; offline, it serves cached content
		// even if stale and only goes to the network when nothing is cached.
		if (NetUtil.hasNetwork(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setJavaScriptEnabled(true);
		wb_WebWiew.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlTo) {
				if (urlTo.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(urlTo));
					startActivity(intent);
				} else if (urlTo.startsWith("http:")
						|| urlTo.startsWith("https:")) {
					view.loadUrl(urlTo);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isDownload = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		 // pid is concatenated as-is, so pid "42" gives ...searchPerInfo.jsp?pid=42, while a null
		 // pid becomes the text "null".
		 url = "http://uc.alertnews.example:8080/app/searchPerInfo.jsp?pid="+pid;
		wb_WebWiew.loadUrl(url);
	}

	private void initItemData() {
		pid = getIntent().getStringExtra("pid");
		entity = (EmergencyDetailEntity) getIntent().getSerializableExtra(
				"DETAIL_ENTITY");
	}

	@Override
	public void onClick(View v) {
		// After the switch, every click is also passed to the base class handler, so ids not
		// handled here still reach it.
		switch (v.getId()) {
		case R.id.detail_pinglun_btn:
			DetailEntity convertEntity = changeEntity(entity);
			showCommentView(v, convertEntity);
			break;
		case R.id.detail_collect:
			collect();
			break;
		case R.id.detail_share:
			showShare();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 评论
	 */
	private void pingLun() {
		Intent intent = new Intent(mContext, EmergencyPinglunDialogActivity.class);
		intent.putExtra("DETAIL_ENTITY", entity);
		startActivityForResult(intent, GO_TO_COMMENT_DIALOG);
		
	}

	/**
	 * Anchors the popup above the clicked view and centres it: x = left + width/2 - popupWidth/2
	 * and y = top - popupHeight; for a 200 px wide button at (100, 800) and a 300x120 popup, it
	 * lands at (50, 680).
	 */
	private void showCommentView(View v, DetailEntity convertEntity) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mDetailCommentView = new DetailCommentView(this, convertEntity,
				GO_TO_COMMENT_DIALOG, "如果您有相关线索，可以在此提交");
		mDetailCommentView.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ v.getWidth() / 2 - mDetailCommentView.mView.getMeasuredWidth()
				/ 2, location[1] - mDetailCommentView.mView.getMeasuredHeight());
	}

	/**
	 * DetailCommentView takes a DetailEntity, so only the id is copied across and every other
	 * field keeps its default.
	 */
	private DetailEntity changeEntity(EmergencyDetailEntity searchListBean) {
		DetailEntity entity = new DetailEntity();
		entity.setId(searchListBean.getId());
		return entity;
	}

	/**
	 * 收藏
	 */
	private void collect() {
		// Works as a toggle keyed on the entity id. With no stored row, it saves the entity, also
		// records it through PageTools, and shows the filled icon. A stored row with the same pid
		// causes the EmergencyDetailEntity and DetailEntity rows with that id to be deleted and
		// the plain icon to be restored. A stored row with a different pid leaves everything
		// unchanged. Database errors are only printed.
		try {
			EmergencyDetailEntity detailEntity = dbUtils.findById(
					EmergencyDetailEntity.class, entity.getId());
			if (detailEntity == null) {
				dbUtils.save(entity);
				PageTools.saveEmergencyDetailCollect(this, entity);
				detail_Collect.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.collection_image_pressed));
				ToastUtils.showToast(getApplicationContext(),
						R.string.detail_collect_success);
				LogTools.d(TAG, R.string.detail_collect_success);
			} else if (entity.getPid().equals(detailEntity.getPid())) {
				dbUtils.deleteById(EmergencyDetailEntity.class,
						detailEntity.getId());
				dbUtils.deleteById(DetailEntity.class, detailEntity.getId());
				detail_Collect.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.collection_image));
				ToastUtils.showToast(getApplicationContext(),
						R.string.detail_collect_fail);
				LogTools.d(TAG, R.string.detail_collect_fail);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// ShareSDK is initialised on every share, before the OnekeyShare panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("寻人启事");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("分享寻人信息");
		// imageUrl是图片的网络路径，没有头像时使用默认图片
		if (TextUtils.isEmpty(entity.getHeadPhoto())) {
			oks.setImageUrl(shareImgUrl);
		} else {
			oks.setImageUrl(entity.getHeadPhoto());
		}
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 自定义一个CustomerLogo,添加一个额外的分享按钮到分享面板中
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.copy);
		String label = "复制链接";
		// Extra copy-link button: the clipboard service is fetched on first use and cached in
		// mClipboard, then url is placed on the clipboard as a URI clip.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (mClipboard == null)
					mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);// 获取剪切板服务
				ClipData clip = ClipData.newUri(getContentResolver(), "URI",
						Uri.parse(url));// 生成剪切板数据
				mClipboard.setPrimaryClip(clip);// 将剪切板的数据设为上面生成的。
			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);

		oks.show(this);
	}

	/**
	 * 接受返回参数 获取到的编辑评论内容存在entity中
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are read; the dialog sets that result on every text change, so
		// the latest draft comes back even when the dialog is closed with back.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GO_TO_COMMENT_DIALOG:
				String eidtComment = data.getStringExtra("EIDT_COMMENT");
				LogTools.d(TAG, "编辑评论回调存在DetailEntity中" + eidtComment);
				if (entity != null) {
					// Kept on the entity so that the dialog, which pre-fills its text from
					// getEditComment() when given this entity, can show the draft again.
					entity.setEditComment(eidtComment);
				}
				break;
			default:
				break;
			}
		}
	}

	private void download() {
		if (isDownload) {
			try {
				EmergencyDetailEntity downloadEntity = dbUtils.findById(
						EmergencyDetailEntity.class, entity.getPid());
				if (downloadEntity == null) {
					detail_Download.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.downloud_image_pressed));
					dbUtils.save(entity);
					ToastUtils.showToast(getApplicationContext(),
							R.string.download_success_text);
				} else {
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

}
