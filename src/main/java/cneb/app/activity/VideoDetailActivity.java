/*
 * Plays one video fetched by id, with up to four related videos and a comment list below it.
 * onCreate builds the views, then initData requests the detail for the id in the launching intent.
 * The response goes through parseAndShowData, which fills the header slots, the comment adapter
 * and the collect icon, and then starts the player. Tapping a related video relaunches this same
 * activity for that item and finishes the current one. A network-change observer, attached in
 * initView and detached in onDestroy, pauses playback and asks for confirmation when the
 * connection falls back to a non-Wi-Fi network, using the first flag so the prompt is not
 * repeated.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.CommentAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.VideoPlayDetailEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.DetailCommentView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Reads the intent extras "DETAIL_ID", the string sent with the detail request, and
 * "DETAIL_ENTITY", the serializable item used for collecting and commenting.
 */
public class VideoDetailActivity extends BaseActivity {

    private static final String TAG = VideoDetailActivity.class.getSimpleName();
    /**
     * Assigned to this in initView, so anything needing a Context, including the adapter built in
     * initListView, must run after that.
     */
    private Context mContext;
    /**
     * Stays null until a response with a non-empty play URL arrives, which is why every lifecycle
     * forward and the dialogs check it first.
     */
    private GiraffePlayer player;
    /**
     * Play URL from the response; it also serves as the share link and as the address copied to
     * the clipboard.
     */
    private String path;
    private TextView tv_Video_Title;
    private String title;
    private String image;
    private DetailEntity detail_entity;
    private ImageView detail_Download;
    private ImageView detail_Collect;
    private ImageView detail_Share;
    private DbUtils dbUtils;
    private CommonDialog mDialog;
    private CommonDialog mDialogWifi;
    private LinearLayout comment_Bottom_View;
    private TextView detail_Pinglun_Btn;
    private DetailCommentView mDetailCommentView;
    private ImageView item_Video1;
    private ImageView item_Video2;
    private ImageView item_Video3;
    private ImageView item_Video4;
    private TextView tv_Title1;
    private TextView tv_Title2;
    private TextView tv_Title3;
    private TextView tv_Title4;
    private VideoPlayDetailEntity mVideoPlayDetailEntity;
    private CommentAdapter adapter;
    private TextView tvNoComment;
    /**
     * Replaced only when a response carries a non-empty related list; only its first four entries
     * reach the header slots.
     */
    public ArrayList<VideoPlayDetailEntity.SearchListBean> searchData = new ArrayList<>();
    /**
     * The same list instance is handed to CommentAdapter, so it is cleared and refilled in place
     * and the adapter notified, never reassigned.
     */
    public ArrayList<VideoPlayDetailEntity.LiuyanListBean> liuyanData = new ArrayList<>();
    private ListView listview;
    /**
     * True while a mobile-data prompt may still be shown; the observer sets it false after
     * prompting, and only the confirm button of that prompt sets it back.
     */
    private boolean first = true;

    /**
     * Confirm dismisses the dialog, resumes the player the observer paused and re-arms first;
     * cancel only dismisses, so playback stays paused and first stays false, which suppresses
     * later prompts.
     */
    private void noWifiDialog() {
        mDialogWifi = new CommonDialog(((Activity) mContext), "",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogWifi.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogWifi.dismiss();
                if (player != null) {
                    player.start();
                }
                first = true;
            }
        },
                Tools.getStr(mContext, R.string.noWiFiDlgTitle),
                Tools.getStr(mContext, R.string.noWiFiDlgContent),
                Tools.getStr(mContext, R.string.noWiFiDlgCancel),
                Tools.getStr(mContext, R.string.noWiFiDlgOK)
        );
        mDialogWifi.show();
    }

    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        //隐藏导航栏（沉浸模式）
        final WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);


        setContentView(R.layout.activity_detail_video);
        Tools.setStatusBarColor(this);

        // Order matters: initView assigns mContext and listview, which initListView dereferences,
        // and initData then starts the request whose callback writes into views from both.
        initView();
        initListView();
        initData();
    }

    private void initListView() {
        // The header is added before setAdapter, which older platform versions of ListView
        // require; it holds the four related-video slots.
        View head = getLayoutInflater().inflate(R.layout.head_gridview, null);
        listview.addHeaderView(head);
        item_Video1 = (ImageView) head.findViewById(R.id.item_video_1);
        tv_Title1 = (TextView) head.findViewById(R.id.tv_title_1);
        item_Video2 = (ImageView) head.findViewById(R.id.item_video_2);
        tv_Title2 = (TextView) head.findViewById(R.id.tv_title_2);
        item_Video3 = (ImageView) head.findViewById(R.id.item_video_3);
        tv_Title3 = (TextView) head.findViewById(R.id.tv_title_3);
        item_Video4 = (ImageView) head.findViewById(R.id.item_video_4);
        tv_Title4 = (TextView) head.findViewById(R.id.tv_title_4);

        // Looked up in the activity layout, not in the header.
        tvNoComment = (TextView) findViewById(R.id.tv_no_comment);
        adapter = new CommentAdapter(mContext, liuyanData);
        listview.setAdapter(adapter);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing or empty id only shows a toast; no request is made, so no player is ever
        // created.
        String id = intent.getStringExtra("DETAIL_ID");
        detail_entity = (DetailEntity) intent.getSerializableExtra("DETAIL_ENTITY");
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast(mContext, "视频播放页得到的id为null");
        } else {
            OkHttpUtils
                    .get()
                    .url("http://uc.newsapp.example:8080/AppVideoDatile")
                    .addParams("hideId", id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.e(e, "message");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.json(response);
                            parseAndShowData(response);
                        }
                    });
        }
    }

    private void parseAndShowData(String response) {
        // Every later step reads from this parsed object, so the player is created only after a
        // successful response.
        mVideoPlayDetailEntity = new Gson().fromJson(response, VideoPlayDetailEntity.class);
        path = mVideoPlayDetailEntity.getPlayUrl();
        title = mVideoPlayDetailEntity.getTitle();
        image = mVideoPlayDetailEntity.getFPic();
        if (!TextUtils.isEmpty(title)) {
            tv_Video_Title.setText(title);
        }
        List<VideoPlayDetailEntity.LiuyanListBean> liuyanList = mVideoPlayDetailEntity.getLiuyanList();
        List<VideoPlayDetailEntity.SearchListBean> searchList = mVideoPlayDetailEntity.getSearchList();

        if (searchList != null && !searchList.isEmpty()) {
            searchData.clear();
            searchData.addAll(searchList);
        }
        // Caps the slots at four: six related items give count 4 and items five and six are never
        // shown; two items give count 2 and slots three and four keep their layout defaults.
        int count = 4;
        if (searchData.size() <= 4) {
            count = searchData.size();
        }
        for (int i = 0; i < count; i++) {
            VideoPlayDetailEntity.SearchListBean searchListBean = searchData.get(i);
            bindData(searchListBean, i);
        }

        // An empty or missing comment list shows the no-comment label and leaves any earlier
        // comments in the adapter untouched.
        if (liuyanList != null && !liuyanList.isEmpty()) {
            tvNoComment.setVisibility(View.GONE);
            liuyanData.clear();
            liuyanData.addAll(liuyanList);
            adapter.notifyDataSetChanged();
        } else {
            tvNoComment.setVisibility(View.VISIBLE);
        }

        try {
            // The collect icon reflects whether this item's id is already stored locally, using
            // the same lookup that collect toggles on.
            DetailEntity collectEntity = dbUtils.findById(DetailEntity.class, detail_entity.getId());
            if (collectEntity == null) {
                detail_Collect.setImageResource(R.drawable.collection_image);
            } else {
                detail_Collect.setImageResource(R.drawable.collection_image_pressed);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs last so the play URL from this response is known.
        initVideoView();
    }

    /**
     * Loads the thumbnail with a placeholder; a tap with no network shows a toast, on a non-Wi-Fi
     * network asks for confirmation first, and on Wi-Fi opens the item directly.
     */
    private void bindData(final VideoPlayDetailEntity.SearchListBean searchListBean, ImageView imageView, TextView textview) {
        Glide.with(mContext).load(searchListBean.getImgUrl()).placeholder(R.drawable.item_def_video_img).into(imageView);
        textview.setText(searchListBean.getTitle());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    final IndexEntity entity = changeEntity(searchListBean);
                    if (!NetUtil.isWifiActive(mContext)) {
                        noWifiDialog(searchListBean, entity);
                    } else {
                        toDetailActivity(searchListBean, entity);
                    }
                }
            }
        });
    }

    /**
     * Copies the related item into an IndexEntity, always with bigImg false, for PageTools and the
     * navigation log.
     */
    private IndexEntity changeEntity(VideoPlayDetailEntity.SearchListBean searchListBean) {
        IndexEntity indexEntity = new IndexEntity();
        indexEntity.setBrief(searchListBean.getBrief());
        indexEntity.setId(searchListBean.getId());
        indexEntity.setPublishdate(searchListBean.getPublishdate());
        indexEntity.setTitle(searchListBean.getTitle());
        indexEntity.setUrl(searchListBean.getUrl());
        indexEntity.setImgUrl(searchListBean.getImgUrl());
        indexEntity.setType(searchListBean.getType());
        indexEntity.setBigImg(false);
        indexEntity.setPageId(searchListBean.getPageId());
        return indexEntity;
    }

    /**
     * Unlike the parameterless overload, confirming here navigates to the tapped item instead of
     * resuming playback.
     */
    private void noWifiDialog(final VideoPlayDetailEntity.SearchListBean searchListBean, final IndexEntity entity) {
        mDialog = new CommonDialog(((Activity) mContext), "",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                toDetailActivity(searchListBean, entity);
            }
        },
                Tools.getStr(mContext, R.string.noWiFiDlgTitle),
                Tools.getStr(mContext, R.string.noWiFiDlgContent),
                Tools.getStr(mContext, R.string.noWiFiDlgCancel),
                Tools.getStr(mContext, R.string.noWiFiDlgOK)
        );
        mDialog.show();
    }

    /**
     * Records the item with the tracks type before leaving, then opens a new instance of this
     * activity.
     */
    private void toDetailActivity(VideoPlayDetailEntity.SearchListBean searchListBean, IndexEntity entity) {
        PageTools.saveDetailType(mContext, entity,Consts.saveDetailType.TRACKS_TYPE);
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        intent.putExtra("DETAIL_ID", searchListBean.getId());
        // Mirrors the fields of changeEntity because the new instance reads this object from
        // DETAIL_ENTITY for collecting and commenting.
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(searchListBean.getBrief());
        detailEntity.setId(searchListBean.getId());
        detailEntity.setPublishdate(searchListBean.getPublishdate());
        detailEntity.setTitle(searchListBean.getTitle());
        detailEntity.setUrl(searchListBean.getUrl());
        detailEntity.setImgUrl(searchListBean.getImgUrl());
        detailEntity.setType(searchListBean.getType());
        detailEntity.setBigImg(false);
        detailEntity.setPageId(searchListBean.getPageId());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        startActivity(intent);
        // Finishing means Back from the new video returns to the screen before this one rather
        // than stacking video pages.
        finish();
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(),"id:" + entity.getId(),"publishdate:" + entity.getPublishdate(),"title:" + entity.getTitle(),"url:" + entity.getUrl(),"type:" + entity.getType(),"imgUrl:" + entity.getImgUrl(),"isBigImg:" +entity.isBigImg(),"pageId:" + entity.getPageId());
    }

    /**
     * Maps index 0 to 3 onto the four header slots; any other index binds nothing.
     */
    private void bindData(final VideoPlayDetailEntity.SearchListBean searchListBean, int j) {
        switch (j) {
            case 0:
                bindData(searchListBean, item_Video1, tv_Title1);
                break;
            case 1:
                bindData(searchListBean, item_Video2, tv_Title2);
                break;
            case 2:
                bindData(searchListBean, item_Video3, tv_Title3);
                break;
            case 3:
                bindData(searchListBean, item_Video4, tv_Title4);
                break;
        }
    }

    /**
     * Only network-change events are handled; other types fall through the switch.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object obj) {
            switch (type) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, type);
                    // Mobile-data case: some network is up but it is not Wi-Fi.
                    if (!NetUtil.hasWifiNetWork(mContext) && NetUtil.hasNetwork(mContext)) {
                        if (first) {
                            noWifiDialog();
                            if (player != null) {
                                player.pause();
                            }
                            first = false;
                        }
                    } else {
                        // Otherwise (Wi-Fi, or no network at all) it waits five seconds and
                        // re-checks, toasting only if there is still no network, so short gaps
                        // while switching stay silent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetUtil.hasNetwork(mContext)) {
                                    ToastUtils.showToast(mContext, "没有可用的网络");
                                }
                            }
                        }, 5000);
                    }
                    break;
            }
        }
    };

    private void initView() {
        mContext = this;
        // Shared by parseAndShowData and collect for the local collect table.
        dbUtils = DbUtils.create(mContext);
        // Paired with the detach in onDestroy; until then network changes reach mIAppObserver.
        AppObserverFactory.getInstance().attach(mIAppObserver);
        listview = ((ListView) findViewById(R.id.listview));
        comment_Bottom_View = ((LinearLayout) findViewById(R.id.comment_bottom_view));
        detail_Pinglun_Btn = ((TextView) findViewById(R.id.detail_pinglun_btn));
        detail_Download = ((ImageView) findViewById(R.id.detail_download));
        detail_Collect = ((ImageView) findViewById(R.id.detail_collect));
        detail_Share = ((ImageView) findViewById(R.id.detail_share));
        tv_Video_Title = ((TextView) findViewById(R.id.tv_video_title));
        // The download button is hidden on this screen.
        detail_Download.setVisibility(View.GONE);
        detail_Pinglun_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentView(view);
            }
        });
        detail_Collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect();
            }
        });
        detail_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });


    }

    private void initVideoView() {
        // Without a path no player is created and the lifecycle forwards below skip it.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(mContext, "视频路径为null");
        } else {
            player = new GiraffePlayer((Activity) mContext);
            player.onComplete(new Runnable() {
                @Override
                public void run() {
                    //play completion
                    Toast.makeText(getApplicationContext(), "video play completed", Toast.LENGTH_SHORT).show();
                }
            }).onInfo(new GiraffePlayer.OnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                    // Every info event reaches the default branch and is ignored.
                    switch (what) {
                        default:
                            // info events are not handled
                            break;
                    }

                }
            }).onError(new GiraffePlayer.OnErrorListener() {
                @Override
                public void onError(int what, int extra) {
                    Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
                }
            });
            // Playback starts immediately once the listeners are registered.
            player.play(path);
            player.setTitle("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded only when a player exists.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        // Stops the observer from receiving network changes after this activity is destroyed.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /***
     * 旋转屏幕时会调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles Back itself it returns true and the activity stays; otherwise,
        // or with no player, the normal Back finishes it.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private ClipboardManager mClipboard = null;
    /**
     * Used as the share image when the response has no cover picture.
     */
    private String shareImgUrl = "http://www.newsapp.example/app/share_100.png";

    /**
     * Shares whatever title, path and image the last response set; before any response these are
     * null.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        oks.setTitleUrl(path);
        oks.setText("分享一个视频链接");
        //没有封面图时使用默认分享图
        if (TextUtils.isEmpty(image)) {
            oks.setImageUrl(shareImgUrl);
        } else {
            oks.setImageUrl(image);
        }
        oks.setUrl(path);
        oks.setComment("最新讯息");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(path);


        //自定义“复制链接”按钮，把视频地址复制到剪贴板
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.copy);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The clipboard service is fetched on the first click and reused afterwards.
                if (mClipboard == null) {
                    mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                }
                // The video address is copied as a URI, not as plain text. Before the detail response there
                // is no address yet, and nothing is copied.
                if (path == null) {
                    return;
                }
                ClipData clip = ClipData.newUri(getContentResolver(), "URI", Uri.parse(path));
                mClipboard.setPrimaryClip(clip);
            }
        };


        oks.setCustomerLogo(enableLogo, label, listener);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Worked example: a button at x 200 with width 100 and a popup measured at width 300 gives x =
     * 200 + 50 - 150 = 100, centring the popup over it.
     */
    private void showCommentView(View v) {
        //获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //x坐标的偏移量是控件距屏幕左侧的距离加上本身宽度的一半再减去自身布局宽度的一半。
        //y坐标的偏移量是控件距屏幕顶部的距离减去自身布局的高度。
        mDetailCommentView = new DetailCommentView(this, detail_entity, 100, null);
        mDetailCommentView.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - this.mDetailCommentView.mView.getMeasuredWidth() / 2,
                location[1] - mDetailCommentView.mView.getMeasuredHeight());

    }

    /**
     * Toggles the collected state: a missing row is saved with the current user id and the icon
     * turns pressed; an existing row is deleted and the icon reverts.
     */
    private void collect() {
        try {
            DetailEntity collectEntity = dbUtils.findById(DetailEntity.class, detail_entity.getId());
            if (collectEntity == null) {
                detail_entity.setLoginUserId(getUserId_2());
                dbUtils.save(detail_entity);
                detail_Collect.setImageResource(R.drawable.collection_image_pressed);
                ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_success);
                LogTools.d(TAG, R.string.detail_collect_success);
            } else {
                // The row was found by this same id, so the check matches whenever the id's equals
                // holds; a database error at any step is only printed and leaves the icon
                // unchanged.
                if (detail_entity.getId().equals(collectEntity.getId())) {
                    dbUtils.deleteById(DetailEntity.class, collectEntity.getId());
                    detail_Collect.setImageResource(R.drawable.collection_image);
                    ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_fail);
                    LogTools.d(TAG, R.string.detail_collect_fail);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
