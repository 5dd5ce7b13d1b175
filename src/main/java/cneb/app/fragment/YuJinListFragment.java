/*
 * Shows a pull-to-refresh, paged list of items fetched from GetPageCollServlet with TYPE=yj,
 * filtered by a keyword built from the user's saved cities, and opens DetailActivity when an item
 * is tapped. onCreateView wires the XRecyclerView, adapter and two callbacks, builds the city
 * keyword with initMyCity, then issues the first reqData unless the device is offline. Refreshes
 * and observer events reset mCurrPage to 0 and go through RefreshCallBack, which replaces
 * mYuJinList; load-more increments mCurrPage and goes through LoadMoreCallback, which appends.
 * mYuJinList, mCurrPage and cityKeyWord are shared by all these paths. showEmptyPage swaps between
 * the list and an empty or offline view.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.adapter.YuJinAdapter;
import cneb.app.entity.CityEntity;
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
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class YuJinListFragment extends BaseFragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    private static final String TAG = YuJinListFragment.class.getSimpleName();

    private BaseActivity mContext;
    private int mPage;
    private String mChannelTitle;
    private HttpUtils mHttpUtils;
    private XRecyclerView mRecyclerView;
    private YuJinAdapter mYuJinAdapter;
    /**
     * The adapter is built with this list; the callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    public ArrayList<IndexEntity> mYuJinList = new ArrayList<>();// 新闻集合
    /**
     * onLoadMore stops paging when the list size equals this value while the list is non-empty.
     */
    private int mTotalNums = -1;
    /**
     * Page index sent as the start parameter. Refresh paths reset it to 0, load-more
     * pre-increments it, and a load-more failure decrements it again.
     */
    private int mCurrPage = 0;

    RefreshCallBack mRefreshCallBack; // 刷新
    LoadMoreCallback mLoadMoreCallback; // 下拉加载更多

    private View mView;
    private String cityKeyWord; // 城市关键字符串

    /**
     * 消息通知中心
     */
    private IAppObserver mObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            // A city change rebuilds cityKeyWord before refetching, so the new request filters by
            // the new cities. A network change refetches page 0 and switches back to the list
            // view. Neither case does anything while offline.
            switch (type) {
                case Consts.sUpadteCitySuc: // 更新选择城市
                    initMyCity();
                    if (NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                    }
                    break;
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, type);
                    if (NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(Consts.EmptyType.Def);
                    }
                    break;
            }
        }
    };
    private ArrayList<String> chooseCityList = new ArrayList<>();

    public static YuJinListFragment newInstance(int page, NewsChannelTable channel) {
        YuJinListFragment fragment = new YuJinListFragment();
        Bundle args = new Bundle();
        // The bundle is attached before it is filled. It is the same object, so the later
        // putString is still visible to onCreate.
        fragment.setArguments(args);
        args.putString("pageTitle", channel.getName());

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when ARG_PAGE is absent from the bundle.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (BaseActivity) getActivity();
        // Registered here and removed in onDetach, so events arrive only while the fragment is
        // attached.
        AppObserverFactory.getInstance().attach(mObserver);

        mView = inflater.inflate(R.layout.fragment_yu_jin_list, container, false);

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvYuJin);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22); // 设置刷新样式
        mRecyclerView.setLoadingMoreProgressStyle(7); // 设置下拉动画样式
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey); // 设置下拉图标样式

        LayoutInflater.from(getActivity()).inflate(R.layout.rv_head_yujin, container, false);

        mHttpUtils = new HttpUtils();
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();
        // All network requests go through this single HttpUtils instance. The two callback objects
        // are reused for every request of their kind.
        mRecyclerView.setRefreshing(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogTools.d(TAG, "刷新数据", "http://api.example:8080/getHomePageNew");
                if (!NetUtil.hasNetwork(mContext)) {
                    mRecyclerView.refreshComplete();// 关闭刷新
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                }
            }

            @Override
            public void onLoadMore() {
                // Worked example: with 10 items and mTotalNums 10, no request is sent and the
                // footer shows "no more". With any other size, mCurrPage goes from 0 to 1 and page
                // 1 is requested.
                int lsitSize = mYuJinList.size();
                if (lsitSize > 0 && lsitSize == mTotalNums) {
                    mRecyclerView.setNoMore(true);
                } else {
                    LogTools.d(TAG, "下拉数据", "http://api.example:8080/getHomePageNew?start=" + lsitSize);
                    reqData(++mCurrPage, mLoadMoreCallback);
                }
            }
        });

        // Item clicks hand the bound IndexEntity to toDetailActivity.
        mYuJinAdapter = new YuJinAdapter(getActivity(), mYuJinList);
        mRecyclerView.setAdapter(mYuJinAdapter);
        mYuJinAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                LogTools.d(TAG, "点击位置：" + pos);
                IndexEntity entity = (IndexEntity) data;
                YuJinListFragment.this.toDetailActivity(entity);
            }
        });

        // 设置用户关注城市
        initMyCity();

        // Offline at creation, only the offline view is shown and no request is made. Online, the
        // list view is shown and page 0 is fetched.
        if (!NetUtil.hasNetwork(mContext)) {
            // 网络断开
            this.showEmptyPage(Consts.EmptyType.NO_NET);
        } else {
            this.showEmptyPage(Consts.EmptyType.Def);
            reqData(mCurrPage, mRefreshCallBack);
        }
        return mView;
    }

    /**
     * Builds a comma-separated keyword from the first three saved cities, normalizing each name
     * with dealKeyWord. If the saved list is missing or empty, it falls back to the located city,
     * and to 北京市 when none is stored. Example: 上海, 杭州市, 南京, 苏州 gives "上海市,杭州市,南京市".
     */
    private void initMyCity() {
        // 获取城市列表
        cityKeyWord = "";
        String cityJson = SharePersistent.getInstance().getString(getActivity(), "cityList", "");
        LogTools.d(TAG, cityJson);
        // 没有到一级城市列表页设置关注
        if (TextUtils.isEmpty(cityJson)) {
            cityKeyWord += dealKeyWord(SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京市"));
        } else {
            List<CityEntity> cityList = JSON.parseArray(cityJson, CityEntity.class);
            if (cityList != null && !cityList.isEmpty()) {
                for (int i = 0; i < cityList.size(); i++) {
                    // The limit counts list positions, not names added. A city with an empty name
                    // still uses up one of the three slots.
                    if (i < 3) {
                        if (!TextUtils.isEmpty(cityList.get(i).getName())) {
                            cityKeyWord += dealKeyWord(cityList.get(i).getName()) + ",";
                        }
                    }
                }
                // 去掉最后一个逗号
                if (cityKeyWord.endsWith(",")) {
                    // Drops the trailing comma left by the loop. If every name was empty, the
                    // keyword stays "".
                    cityKeyWord = cityKeyWord.substring(0, cityKeyWord.length() - 1);
                }
            } else {
                cityKeyWord += dealKeyWord(SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京市"));
            }
        }
    }

    /**
     * Sends an asynchronous GET for 10 rows. The callback passed in decides whether the result
     * replaces the list (refresh) or extends it (load more). cityKeyWord must already be set by
     * initMyCity.
     */
    public void reqData(int currPage, RequestCallBack callBack) {
        // Removes any literal "null" text from the keyword before it is sent.
        cityKeyWord = cityKeyWord.replace("null", "");
        LogTools.d(TAG, cityKeyWord);

        try {
            // UTF-8 is a charset every Java runtime must support, so the catch branch is not
            // reached in practice.
            String keyWorld = URLEncoder.encode(cityKeyWord, "UTF-8");
            String url = "http://api.example:8080/GetPageCollServlet?TYPE=yj&start=" + currPage + "&rows=10&QSTR="
                    + keyWorld;
            mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
            LogTools.d(TAG, "获取应急信息数据....", url, currPage);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the attach in onCreateView, so the observer no longer calls into a detached
        // fragment.
        AppObserverFactory.getInstance().detach(mObserver); // 移除通知中心
    }

    /**
     * 处理关键字
     */
    private String dealKeyWord(String keyWord) {
        // keyWord must be non-null and non-empty. A null input reaches substring and throws, and
        // an empty one makes substring(-1) throw. "北京" becomes "北京市", "上海" becomes "上海市", and
        // "杭州市" is left unchanged.
        if ("北京".equals(keyWord)) {
            keyWord = "北京市";
        } else {
            if (!keyWord.substring(keyWord.length() - 1).equals("市")) {
                keyWord += "市";
            }
        }
        return keyWord;
    }

    // 跳转到详情页
    public void toDetailActivity(IndexEntity entity) {
        // 保存数据类型
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);

        // The detail type is saved before the activity starts. The entity is copied field by field
        // with an empty image URL and type "4".
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setImgUrl("");
        detailEntity.setType("4");
        detailEntity.setBigImg(entity.isBigImg());
        detailEntity.setPageId(entity.getPageId());
        // The URL is passed both inside DetailEntity and as its own extra, together with the
        // channel title read in onCreate.
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        intent.putExtra("DETAIL_URL", entity.getUrl());
        intent.putExtra("pageTitle", mChannelTitle);

        startActivity(intent);
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(), "publishdate:" + entity.getPublishdate(),
                "title:" + entity.getTitle(), "url:" + entity.getUrl(), "type:" + entity.getType(), "pageId:" + entity.getPageId());

    }

    // 显示/更新空视图
    public void showEmptyPage(int showType) {
        LogTools.d(TAG, showType);
        // The switch compares showType with the int values of the Consts.EmptyType constants the
        // callers pass in.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);
        switch (showType) {
            case 0: // 显示列表数据
                if (this.mRecyclerView.getVisibility() != View.VISIBLE) {
                    this.mRecyclerView.setVisibility(View.VISIBLE);
                }
                // INVISIBLE hides the empty view but keeps its layout space. The branches below
                // instead set the list to GONE.
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1: // 显示没有WIFI的视图
                if (this.mRecyclerView.getVisibility() != View.GONE) {
                    this.mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
                // Clears any retry listener set by an earlier call, so tapping the offline view
                // does nothing.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;
            case 2: // 显示空数据展示

                if (this.mRecyclerView.getVisibility() != View.GONE) {
                    this.mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // Retry first switches back to the list view, then shows the loading dialog.
                // RefreshCallBack dismisses that dialog on both success and failure.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            YuJinListFragment.this.showEmptyPage(Consts.EmptyType.Def);
                            mContext.showLoadingDialog();
                            reqData(0, mRefreshCallBack);
                        }
                    }
                });
                break;
            case 3: // 首页显示没有WIFI的视图

                if (this.mRecyclerView.getVisibility() != View.GONE) {
                    this.mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // Unlike the branch above, this listener sits on the root empty view and does not
                // switch the view first. The view is switched only when RefreshCallBack receives
                // non-empty data.
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            reqData(0, mRefreshCallBack);
                        }
                    }
                });
                break;
            default:
                // Only hides the empty view and leaves the list's visibility as it was.
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 刷新数据回调
     */
    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String msg) {
            LogTools.d(TAG, "刷新数据失败...", msg);
            // Both outcomes close the dialog and the refresh spinner, so neither is left showing
            // after a failed request.
            mContext.dismissLoadingDialog();// 重试时打开的加载框
            mRecyclerView.refreshComplete();// 关闭刷新
            e.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            LogTools.d(TAG, "刷新数据成功...", result);
            mContext.dismissLoadingDialog();
            mRecyclerView.refreshComplete();// 关闭刷新
            // Strips a wrapper when the body ends with ")": it drops the first character and
            // everything from the last ")". For example, "([...])" becomes "[...]".
            if (!TextUtils.isEmpty(result) && result.endsWith(")") && result.length() > 1) {
                result = result.substring(1, result.lastIndexOf(")"));
            }

            List<IndexEntity> list = JsonParser.getIndexData(result);
            // Non-empty data replaces the whole list, because a refresh always starts at page 0.
            if (null != list && !list.isEmpty()) {
                showEmptyPage(Consts.EmptyType.Def);// 换城市后从空视图回到列表
                mYuJinList.clear();
                mYuJinList.addAll(list);
                mYuJinAdapter.notifyDataSetChanged();
            } else {
                // An empty response keeps any items already shown. The empty view appears only
                // when there is nothing to show.
                if (mYuJinList.isEmpty()) {
                    showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA); // 显示空视图
                }
            }
        }
    }

    /**
     * 分页请求回调
     */
    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String msg) {
            LogTools.d(TAG, "分页获取数据失败...", msg);
            // Undoes the pre-increment from onLoadMore, so the next load-more asks for the same
            // page again.
            --mCurrPage;
            mRecyclerView.loadMoreComplete();// 关闭刷新
            e.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mRecyclerView.loadMoreComplete();
            String result = responseInfo.result;
            LogTools.d(TAG, "分页加载数据成功...", result);
            if (!TextUtils.isEmpty(result) && result.endsWith(")") && result.length() > 1) {
                result = result.substring(1, result.lastIndexOf(")"));
            }
            List<IndexEntity> list = JsonParser.getIndexData(result);

            // An empty page is treated as the end of the data, and the footer switches to "no
            // more".
            if (null == list || list.isEmpty()) {
                mRecyclerView.setNoMore(true);// 没有数据了
                mYuJinAdapter.notifyDataSetChanged();
            } else {
                mYuJinList.addAll(list);// 加载数据
                mYuJinAdapter.notifyDataSetChanged();
            }
        }
    }

}
