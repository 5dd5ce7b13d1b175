/*
 * Shows one channel's videos as a two-column, pull-to-refresh grid with a featured header item,
 * fetched page by page over HTTP. onCreateView builds the grid and sends the first request. A
 * pull-down resets the page index to 0 and goes through RefreshCallBack, which puts the first
 * returned item in the header and replaces the list; reaching the end advances the index, and
 * LoadMoreCallback appends. mCurrPage and mTotalPage are shared by the loading listener, both
 * callbacks, the network observer and the retry handlers. Taps check connectivity, ask for
 * confirmation off Wi-Fi, then open the detail screen, while showEmptyPage swaps between the grid
 * and a no-network/retry panel.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.adapter.VideoListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.VideolistSpaceItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = VideoListFragment.class.getSimpleName();
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Backing list handed to the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged. It holds the grid items only; the first item of each refresh goes to
     * mIndexEntity instead.
     */
    public ArrayList<IndexEntity> mVideoList = new ArrayList<IndexEntity>();
    private View mView;
    /**
     * Zero-based page index sent with each request. The refresh paths reset it to 0, load-more
     * increments it before requesting, and a failed load-more decrements it back.
     */
    private int mCurrPage;
    private int mPage;
    private XRecyclerView mXRecyclerView;
    private VideoListAdapter mVideoListAdapter;
    private HttpUtils mHttpUtils;
    /**
     * Page count from the last response's numPage. At -1 no response has arrived, so the mCurrPage
     * == mTotalPage check in onLoadMore cannot match yet and load-more still requests.
     */
    private int mTotalPage = -1;
    /**
     * Item shown in the header, taken from the first element of the latest successful refresh;
     * null until then, which makes header taps do nothing.
     */
    private IndexEntity mIndexEntity;
    private ImageView ivheadVideo;
    private TextView ivHeadVideoTitle;
    private BitmapUtils mBitmapUtils;
    private String mChannelId;
    private CommonDialog mDialog;
    private BaseActivity mContext;
    RefreshCallBack mRefreshCallBack;
    LoadMoreCallback mLoadMoreCallback;
    private String mChannelTitle;

    /**
     * Puts the page index, channel id and channel name into the argument bundle under the keys
     * onCreate reads back. onCreate calls getArguments() without a null check, so instances need
     * these arguments.
     */
    public static VideoListFragment newInstance(int page, NewsChannelTable newsChannelTable) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("PAGE_CHANNEL_ID", newsChannelTable.getId());
        args.putString("pageTitle", newsChannelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page index is stored but not used by the shown code; mChannelId picks the request
        // URL in reqData, and mChannelTitle is forwarded to the detail screen.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString("PAGE_CHANNEL_ID");
        mChannelTitle = getArguments().getString("pageTitle");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (BaseActivity) getActivity();
        // Registers for app-wide events such as network changes; it is paired with the detach in
        // onDetach.
        AppObserverFactory.getInstance().attach(mIAppObserver);
        mView = inflater.inflate(R.layout.fragment_video_list, container, false);
        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvVideo);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(gridLayoutManager);
        // The progress-style codes and arrow drawable only change XRecyclerView's indicator
        // appearance.
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.rv_head_video, container, false);
        // The header is added as a header row of the XRecyclerView rather than as a separate view,
        // so it scrolls with the grid.
        mXRecyclerView.addHeaderView(header);
        mXRecyclerView.addItemDecoration(new VideolistSpaceItem(Tools.dip2px(getActivity(), 8)));
        // The first load below calls reqData directly, so the pull-down refreshing state is not
        // turned on for it.
        mXRecyclerView.setRefreshing(false);
        ivheadVideo = (ImageView) header.findViewById(R.id.ivheadVideo);
        ivHeadVideoTitle = (TextView) header.findViewById(R.id.ivHeadVideoTitle);
        bindListener(ivheadVideo);

        mVideoListAdapter = new VideoListAdapter(getActivity(), mVideoList);
        mXRecyclerView.setAdapter(mVideoListAdapter);

        mHttpUtils = new HttpUtils();
        mBitmapUtils = new BitmapUtils(getActivity());
        // Both callbacks are created once and reused for every request, and both write into this
        // fragment's fields.
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Without a network, the pull indicator is stopped at once and no request is sent,
                // so mCurrPage keeps its value.
                if (NetUtil.hasNetwork(mContext)) {
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                } else {
                    mXRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                }
            }

            @Override
            public void onLoadMore() {
                // Once the last response's page count has been reached, the load-more footer is
                // closed without a request. For example, with numPage 3 and mCurrPage 3, nothing
                // is sent.
                if (mCurrPage == mTotalPage) {
                    mXRecyclerView.loadMoreComplete();
                } else {
                    mCurrPage = mCurrPage + 1;
                    reqData(mCurrPage, mLoadMoreCallback);
                }
            }
        });
        mVideoListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                // The adapter passes the clicked item as data; it is cast directly, so the adapter
                // must supply IndexEntity objects.
                IndexEntity entity = (IndexEntity) data;
                LogTools.d(TAG, "点击位置：" + pos, entity.getTitle());
                if (!NetUtil.hasNetwork(getActivity())) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                // With a connection that is not Wi-Fi, the confirmation dialog decides whether to
                // open the item, so the detail screen is not started here.
                if (!NetUtil.isWifiActive(getActivity())) {
                    // 提示当前非WiFi网络
                    noWifiDialog(entity);
                    return;

                }
                toDetailActivity(entity);
            }
        });
        // Without a network, the empty panel is shown and nothing is requested; the observer below
        // starts the load when connectivity returns.
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(Consts.EmptyType.NO_NET);
        } else {
            showEmptyPage(Consts.EmptyType.Def);
            reqData(mCurrPage, mRefreshCallBack);
        }

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching here ends network-change callbacks, so they stop reaching reqData and
        // showEmptyPage after the fragment leaves its activity.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    IAppObserver mIAppObserver = new IAppObserver() {

        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, type);
                    // Data is reloaded only when nothing has been loaded yet and a network is now
                    // present, so a network change never wipes an existing list.
                    if (mVideoList.isEmpty() && NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(Consts.EmptyType.Def);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    /**
     * page is the page index (mCurrPage) and is sent as the start parameter.
     */
    public void reqData(int page, RequestCallBack callBack) {
        // The channel id selects the TYPE query value. The page index is appended as the start
        // parameter; for example, page 2 ends the URL with start=2.
        String url = "";
        if (mChannelId.equals("T1348650839000")) {
            url = "http://api.example:8080/GetPageCollServlet?TYPE=sp&start=" + page;
            LogTools.d(TAG, "获取视频数据....");
        } else if (mChannelId.equals("T1379038288239")) {
            url = "http://api.example:8080/GetPageCollServlet?TYPE=dh&start=" + page;
            LogTools.d(TAG, "获取动画数据....");
        }

        // The request is asynchronous. Its result arrives in the callback passed in, and the
        // callback type alone decides whether the list is replaced or extended.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);

        LogTools.d(TAG, "获取视频数据....", mChannelId, url);
    }

    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // This closes the activity's loading dialog, which the retry handlers in showEmptyPage
            // open before calling reqData.
            mContext.dismissLoadingDialog();// 重试时打开的加载框
            mXRecyclerView.refreshComplete();
            LogTools.d(TAG, "刷新数据失败...", msg);
            // A failed refresh replaces the grid with the error panel only if nothing has been
            // loaded; otherwise the old items stay visible.
            if (mVideoList.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
            }
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            LogTools.d(TAG, "刷新数据成功...", result);
            mContext.dismissLoadingDialog();
            JSONObject root = JSON.parseObject(result);
            // numPage is parsed as a double and truncated, so "3.0" gives 3 and "2.7" gives 2. A
            // missing numPage makes Double.valueOf throw before the list is parsed.
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();// 推荐给的总页数竟然是一个带小数点的，干脆直接转换了
            List<IndexEntity> list = JsonParser.getIndexData(result);
            mXRecyclerView.refreshComplete();
            if (list != null && !list.isEmpty()) {
                showEmptyPage(Consts.EmptyType.Def);
                // 获取头部数据
                mIndexEntity = list.get(0);
                // Removing the header item first keeps it out of the grid. A one-item response
                // therefore fills the header and leaves the grid empty.
                list.remove(0);
                // The header image and title change only when the new item has an image URL, but
                // mIndexEntity is replaced regardless, so header taps open the newest first item.
                if (mIndexEntity != null && !TextUtils.isEmpty(mIndexEntity.getImgUrl())) {
                    ivHeadVideoTitle.setText(mIndexEntity.getTitle());
                    mBitmapUtils.display(ivheadVideo, mIndexEntity.getImgUrl());
                }

                // 第一次获取数据或者下拉刷新获取数据
                mVideoList.clear();
                // A refresh replaces the whole list rather than merging with it, because it always
                // requests from page 0.
                mVideoList.addAll(list);
                mVideoListAdapter.notifyDataSetChanged();
            } else if (mTotalPage == 0) {
                // An empty response with zero pages is treated as a channel with no content; with
                // pages reported but no items, the error panel appears only if the grid is also
                // empty.
                showEmptyPage(Consts.EmptyType.NET_NO_DATA);
            } else if (mVideoList.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);

            }

        }

    }

    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // Undoes the increment made in onLoadMore, so the next scroll to the end asks for the
            // same page again.
            mCurrPage--;
            LogTools.d(TAG, "分页获取数据失败...", msg);
            mXRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mXRecyclerView.loadMoreComplete();
            String result = responseInfo.result;
            JSONObject root = JSON.parseObject(result);
            // Each page's response refreshes the page count, so the stop check in onLoadMore uses
            // the latest server value.
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();// 推荐给的总页数竟然是一个带小数点的，干脆直接转换了
            LogTools.d(TAG, "分页加载数据成功...", result);
            List<IndexEntity> list = JsonParser.getIndexData(result);
            // An empty page leaves the list as it is, but mCurrPage stays advanced.
            if (list == null || list.isEmpty()) {
                return;
            }
            // Loaded items are appended after the existing ones with no duplicate check.
            mVideoList.addAll(list);
            mVideoListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivheadVideo:
                // Before the first successful refresh there is no header item, so taps on the
                // header image are ignored.
                if (mIndexEntity == null) {
                    return;
                }

                if (!NetUtil.hasNetwork(getActivity())) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }

                // This repeats the grid-item flow: no network shows a toast, and a non-Wi-Fi
                // connection asks for confirmation before opening the detail screen.
                if (!NetUtil.isWifiActive(getActivity())) {
                    // 提示当前非WiFi网络
                    noWifiDialog(mIndexEntity);
                    return;
                }
                toDetailActivity(mIndexEntity);

                break;

            default:
                break;
        }

    }

    private void noWifiDialog(final IndexEntity entity) {
        // The first listener only dismisses the dialog; the second opens the detail screen for the
        // entity captured when the dialog was built. mDialog keeps the latest dialog so the first
        // listener can dismiss it.
        mDialog = new CommonDialog(getActivity(), "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toDetailActivity(entity);
            }
        }, Tools.getStr(getActivity(), R.string.noWiFiDlgTitle),
                Tools.getStr(getActivity(), R.string.noWiFiDlgContent),
                Tools.getStr(getActivity(), R.string.noWiFiDlgCancel),
                Tools.getStr(getActivity(), R.string.noWiFiDlgOK));
        mDialog.show();
    }

    private void toDetailActivity(final IndexEntity entity) {
        // The entity is saved through PageTools with the tracks type before the detail screen
        // opens.
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        intent.putExtra("DETAIL_ID", entity.getId());
        // The list item's fields are copied one by one into a DetailEntity so the detail screen
        // receives the item's data in the type it uses.
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setImgUrl(entity.getImgUrl());
        detailEntity.setType(entity.getType());
        detailEntity.setBigImg(entity.isBigImg());
        detailEntity.setPageId(entity.getPageId());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        // The channel name given to newInstance is passed on as the detail screen's page title.
        intent.putExtra("pageTitle", mChannelTitle);
        startActivity(intent);
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(),
                "publishdate:" + entity.getPublishdate(), "title:" + entity.getTitle(), "url:" + entity.getUrl(),
                "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(), "isBigImg:" + entity.isBigImg(),
                "pageId:" + entity.getPageId());
    }

    /**
     * 
     * @param typeFail
     *            0,新闻页面的正常条目，1无网络,2网络超时，3没有数据
     */
    public void showEmptyPage(int typeFail) {
        LogTools.d(TAG, typeFail);
        // The empty panel is looked up in the fragment's own layout, so mView must already be
        // inflated; callers run only from onCreateView onward.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);
        switch (typeFail) {
            case 0:
                // Case 0 shows the grid and hides the panel as INVISIBLE, so the panel keeps its
                // place in the layout.
                if (mXRecyclerView.getVisibility() != View.VISIBLE) {
                    mXRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:

                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
                // Case 1 clears the panel's click listener, so a listener left by case 2 cannot
                // trigger a reload.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;

            case 2:
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // Case 2 puts the retry listener on the inner layout. A retry switches back to the
                // grid before requesting page 0, and the refresh callback closes the loading
                // dialog.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (NetUtil.hasNetwork(mContext)) {
                            showEmptyPage(Consts.EmptyType.Def);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                        } else {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                    }
                });
                break;

            case 3:
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // Here the listener sits on the root empty view and the list stays hidden until a
                // successful refresh calls showEmptyPage(Consts.EmptyType.Def).
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike case 2, this retry does not call showEmptyPage first, so the
                        // panel stays up until the refresh succeeds with items.
                        if (NetUtil.hasNetwork(mContext)) {
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                        } else {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                    }
                });

                break;

            default:
                // Codes other than 0 to 3 only hide the panel and leave the grid's visibility
                // unchanged.
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
                break;
        }

    }
}
