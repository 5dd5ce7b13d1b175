/*
 * Shows a paged list of audio items fetched over HTTP and filtered by a row of tags loaded from a
 * string array. The selected tag position, mLastOnClickTagViewPos, picks the TYPE parameter in
 * reqData. Every request goes through one shared HttpUtils with one of two callbacks: the refresh
 * callback replaces the list and the load-more callback appends to it. mCurrPage is shared state:
 * pull-to-refresh, tag clicks, network-change events and retry taps reset it to 0, load-more
 * raises it before sending, and a failed load-more lowers it again. showEmptyPage swaps the list
 * for a hint view, and item clicks open a detail screen, asking first when Wi-Fi is not active.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.adapter.AudioListAdapter;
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
import cneb.app.widget.TagContainerLayout;
import cneb.app.widget.TagView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <h1>AudioListFragment</h1> 国家应急广播-音频列表
 */
public class AudioListFragment extends BaseFragment {
    private final static String TAG = AudioListFragment.class.getSimpleName();

    /**
     * Bundle key that newInstance writes and onCreate reads back into mPage.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    private BaseActivity mContext;
    private View mView;

    private XRecyclerView mXRecyclerView;

    // 定义列表适配器
    private AudioListAdapter mAudioAdapter;
    // 音频标签容器
    private TagContainerLayout mAudioTFilterTags;

    private HttpUtils mHttpUtils;

    /**
     * The adapter is built on this same list instance, so the callbacks change it in place and
     * then call notifyDataSetChanged for the screen to follow.
     */
    public ArrayList<IndexEntity> mAudioList = new ArrayList<>();

    private RefreshCallBack mRefreshCallBack;
    private LoadMoreCallback mLoadMoreCallback;

    // 总共多少页
    private int mTotalPage = -1;

    // 当前页的页码数
    private int mCurrPage = 0;

    private int mPage;
    private String mChannelId;

    private String mChannelTitle;
    private CommonDialog mDialog;

    /**
     * Puts the page index and the channel id and name into the fragment arguments so they survive
     * recreation; onCreate reads them back with the same keys, and newsChannel must not be null.
     */
    public static AudioListFragment newInstance(int page, NewsChannelTable newsChannel) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("PAGE_CHANNEL_ID", newsChannel.getId());
        args.putString("pageTitle", newsChannel.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was built through newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString("PAGE_CHANNEL_ID");
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must be a BaseActivity, because the callbacks and retry handlers call
        // its loading-dialog methods.
        mContext = (BaseActivity) getActivity();

        // Registers for app-wide events such as network changes; onDetach removes the same
        // observer.
        AppObserverFactory.getInstance().attach(mIAppObserver);

        mView = inflater.inflate(R.layout.fragment_audio_list, container, false);

        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvAudio);

        // 初始化XRecyclerView
        LinearLayoutManager lay = new LinearLayoutManager(getActivity());
        lay.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(lay);
        // 设置XRecyclerView刷新转圈动画样式
        mXRecyclerView.setRefreshProgressStyle(22);
        // 设置XRecyclerView下拉加载转圈动画样式
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        // 设置下拉箭头图标
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // 关闭刷新动画
        mXRecyclerView.setRefreshing(false);
        // 添加列表适配器
        mAudioAdapter = new AudioListAdapter(getActivity(), mAudioList);
        // The adapter shares mAudioList, so later clears and additions show up without setting a
        // new adapter.
        mXRecyclerView.setAdapter(mAudioAdapter);

        /**
         * 音频标签点击设置
         */
        List<String> audioTagList = Arrays.asList(mContext.getResources().getStringArray(R.array.audio_tag));
        mAudioTFilterTags = (TagContainerLayout) mView.findViewById(R.id.audioTFilterTags);
        // The order of the tags in the array sets their positions, and reqData maps those
        // positions to request types.
        mAudioTFilterTags.setTags(audioTagList);
        // 设置默认选择的选择
        setTagViewPressBg(mLastOnClickTagViewPos);
        // 设置标签点击监听
        mAudioTFilterTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                LogTools.e(TAG, "上一次点击位置：" + mLastOnClickTagViewPos,
                        "现在点击位置" + position, text);
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    // Clicking the tag that is already selected skips the clear and the
                    // recolouring but still reloads page 0 below.
                    if (position != mLastOnClickTagViewPos) {
                        // 清空列表数据
                        mAudioList.clear();
                        mAudioAdapter.notifyDataSetChanged();
                        // The new tag is highlighted before the old one is reset; the two
                        // positions always differ inside this branch, so the reset cannot undo the
                        // highlight.
                        setTagViewPressBg(position);
                        // 取消上一次选择
                        setTagViewNorBg(mLastOnClickTagViewPos);
                    }
                    // Stored before reqData runs, because reqData reads this field to choose the
                    // TYPE parameter.
                    mLastOnClickTagViewPos = position;
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        // XUtils http
        mHttpUtils = new HttpUtils();

        // Both callbacks are single instances reused for every request of their kind.
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogTools.d(TAG, "刷新数据", "http://api.service.example:8080/getHomePageNew");
                // Without a network, refreshComplete still has to be called to stop the pull-down
                // spinner.
                if (!NetUtil.hasNetwork(mContext)) {
                    mXRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                }
            }

            @Override
            public void onLoadMore() {
                // 老的数据加载进来的数量
                int indexSize = mAudioList.size(); // 计算出当前栏目总数量
                if (indexSize > 0 && indexSize == 0) {
                    mXRecyclerView.loadMoreComplete();
                } else {
                    // The start value in this logged address is the item count, while reqData
                    // sends the page number instead.
                    String loadRemoteData = "http://api.service.example:8080/getHomePageNew?start=" + indexSize;
                    LogTools.d(TAG, "下拉数据", loadRemoteData);
                    // 加载更多
                    reqData(++mCurrPage, mLoadMoreCallback);
                }
            }
        });
        mAudioAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                // The adapter must pass IndexEntity objects as item data, or this cast throws
                // ClassCastException.
                final IndexEntity entity = (IndexEntity) data;
                // 跳转详情页
                LogTools.d(TAG, "点击位置：" + pos + entity.getTitle());
                if (!NetUtil.hasNetwork(getActivity())) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else if (!NetUtil.isWifiActive(getActivity())) {
                    noWifiDialog(entity);
                } else {
                    toDetailActivity(entity);
                }
            }
        });

        // Without a network, the no-network page is shown and the first request is skipped; the
        // observer below loads data once the network returns and the list is still empty.
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(Consts.EmptyType.NO_NET);
            return mView;
        }

        showEmptyPage(Consts.EmptyType.Def);
        // Resets the page to 0 inline and loads the first page through the replacing callback.
        reqData(mCurrPage = 0, mRefreshCallBack);

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the attach in onCreateView so the observer stops getting events for this
        // fragment.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    IAppObserver mIAppObserver = new IAppObserver() {

        @Override
        public void update(int flag, Object obj) {
            switch (flag) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, flag);
                    // Reloads only while nothing is listed, so items already on screen are not
                    // replaced on reconnect.
                    if (mAudioList.isEmpty()) {
                        if (NetUtil.hasNetwork(mContext)) {
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                            showEmptyPage(Consts.EmptyType.Def);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    class RefreshCallBack extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG, "刷新数据失败...", msg);
            // Closes the loading dialog that a retry tap in showEmptyPage may have opened.
            mContext.dismissLoadingDialog();// 重试时打开的加载框
            mXRecyclerView.refreshComplete();
            // A failed refresh keeps any items already listed and shows the retry page only when
            // the list is empty.
            if (mAudioList.isEmpty()) {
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
            // 总共多少页
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            List<IndexEntity> list = JsonParser.getIndexData(result);
            mXRecyclerView.refreshComplete();
            // A non-empty page 0 replaces the whole list and switches back from any empty page to
            // the list.
            if (list != null && !list.isEmpty()) {
                showEmptyPage(Consts.EmptyType.Def);// 空页面重新加载或换标签后回到列表
                mAudioList.clear();
                mAudioList.addAll(list);
                mAudioAdapter.notifyDataSetChanged();
            } else {
                // A page count of 0 means the server has no items, which gets its own empty page;
                // otherwise the retry page is shown only if the list is empty.
                if (mTotalPage == 0) {
                    showEmptyPage(Consts.EmptyType.NET_NO_DATA);
                } else if (mAudioList.isEmpty()) {
                    showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
                }
            }
        }

    }

    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            // Undoes the increment from onLoadMore, so the next attempt asks for the same page: at
            // page 2 a failed request for 3 returns the counter to 2, and the next scroll asks for
            // 3 again.
            --mCurrPage;
            LogTools.d(TAG, "分页获取数据失败...", msg);
            mXRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The footer spinner stops first, whether or not the page brings items.
            mXRecyclerView.loadMoreComplete();
            String result = responseInfo.result;
            JSONObject root = JSON.parseObject(result);
            // 总共多少页
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            LogTools.d(TAG, "分页加载数据成功...", result);
            List<IndexEntity> list = JsonParser.getIndexData(result);
            // An empty page appends nothing but leaves mCurrPage advanced.
            if (list != null && !list.isEmpty()) {
                mAudioList.addAll(list);
                mAudioAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Builds a GET request whose TYPE comes from the selected tag and whose start is the page
     * number, not an item offset; the callback passed in decides whether the answer replaces or
     * extends the list.
     */
    public void reqData(int currPage, RequestCallBack requestCallBack) {
        // 请求参数TYPE由当前选中的音频标签决定
        String typeType = "";
        // Position 0 maps to one type value; every other position, including any beyond the listed
        // cases, maps to the second value.
        switch (mLastOnClickTagViewPos) {
            case 0:
                typeType = "GSYP";
                break;
            case 1:
                typeType = "yp";
                break;
            case 2:
                typeType = "yp";
                break;
            case 3:
                typeType = "yp";
                break;
            default:
                typeType = "yp";
                break;
        }

        // 拼接请求网络URL
        String url = "http://api.service.example:8080/GetPageCollServlet?TYPE=" + typeType + "&start=" + currPage;

        // 发起网络数据
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, requestCallBack);

        LogTools.d(TAG, "获取语音数据...", url);
    }

    /**
     * The first listener cancels by dismissing the dialog kept in mDialog, and the second opens
     * the detail page for the clicked entity.
     */
    private void noWifiDialog(final IndexEntity entity) {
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

    /**
     * Saves the detail type for the entity, then copies its fields into a DetailEntity for the
     * detail screen.
     */
    public void toDetailActivity(final IndexEntity entity) {
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);

        Intent intent = new Intent(getActivity(), DetailActivity.class);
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

        // putExtra with an object needs DetailEntity to be Serializable or Parcelable.
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        intent.putExtra("DETAIL_URL", entity.getUrl());
        intent.putExtra("pageTitle", "国家应急广播");
        startActivity(intent);
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(),
                "publishdate:" + entity.getPublishdate(), "title:" + entity.getTitle(),
                "url:" + entity.getUrl(), "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(),
                "isBigImg:" + entity.isBigImg(), "pageId:" + entity.getPageId());
    }

    /**
     * 显示空白页
     *
     * @param showType 0 显示列表 1 显示网络信号不给力 2、3 显示网络信号不给力并可点击重新加载
     */
    public void showEmptyPage(int showType) {
        LogTools.d(TAG, showType);
        // The hint view is found through mView, so this only works after onCreateView has inflated
        // the layout.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);
        switch (showType) {
            case 0:
                // 显示RecyclerView 隐藏提示View
                if (mXRecyclerView.getVisibility() != View.VISIBLE) {
                    mXRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    // INVISIBLE, unlike GONE, keeps the hint view's layout space while the list is
                    // shown.
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                // 显示网络信号不给力
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                TextView tvWifiTips = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips.setText("网络信号不给力");
                // Removes any retry handler set earlier by case 2, so tapping the plain no-signal
                // hint does nothing.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;
            case 2:
                // 隐藏RecyclerView 显示可点击重新加载的提示View
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                TextView tvWifiTips2 = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips2.setText("网络信号不给力\n点击重新加载");
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            // Switches back to the list before the request, and RefreshCallBack
                            // closes the loading dialog opened here on success or failure.
                            showEmptyPage(Consts.EmptyType.Def);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                        }
                    }
                });
                break;
            case 3:
                // 隐藏RecyclerView 显示可点击重新加载的提示View
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                TextView tvWifiTips3 = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips3.setText("网络信号不给力\n点击重新加载");
                // This case puts the retry handler on the outer hint view and leaves the list
                // hidden until RefreshCallBack.onSuccess shows it for a non-empty result.
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                        }
                    }
                });
                break;
            default:
                // 隐藏提示View
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
                break;
        }
    }




    /**
     * Index of the selected tag; it starts at 0, so the first tag is highlighted and used by
     * reqData before any click.
     */
    private int mLastOnClickTagViewPos = 0;

    /**
     * 设置音频标签点击背景
     *
     * @param pos 标签位置
     */
    public void setTagViewPressBg(int pos) {

        // 设置点击的背景
        ArrayList<View> tagViewList = (ArrayList<View>) mAudioTFilterTags.getTagViewList();
        // pos must be below the number of tags, or get throws IndexOutOfBoundsException.
        TagView tabView = (TagView) tagViewList.get(pos);
        tabView.setTagTextColor(Tools.getColor(getActivity(), R.color.tagViewPressTv));
        tabView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.tagViewPressBg));
    }

    /**
     * Resets a tag to the unselected colours; the tag click handler calls it for the previously
     * selected position.
     */
    public void setTagViewNorBg(int pos) {
        ArrayList<View> tagViewList = (ArrayList<View>) mAudioTFilterTags.getTagViewList();
        TagView tabView = (TagView) tagViewList.get(pos);
        tabView.setTagTextColor(Tools.getColor(getActivity(), R.color.white));
        tabView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.appThemBg));
    }

}
