/*
 * Shows one category tab of Kepu entries in a pull-to-refresh list. Pages come from a remote
 * endpoint on a background thread, and bundled offline entries are the fallback when there is no
 * network. newInstance sets the tab title, page index and keyword-search flag as arguments.
 * onCreate may fill the shared row list with offline data before onCreateView builds the list, the
 * adapter and the observer. Results from reqData come back through the Handler, whose message code
 * decides whether rows are replaced or appended. The observer reacts to filter changes and
 * connectivity changes, and tapping a row opens either an offline web page or a detail screen.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cneb.app.activity.OffLineWebViewActivity;
import cneb.app.adapter.KepuAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.OnClickOffLineKePu;
import cneb.app.factory.AppObserverFactory;
import cneb.app.factory.CacheFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KepuFragment extends BaseFragment {
    private static final String TAG = KepuFragment.class.getSimpleName();
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String TITLE_TYPE = "titleType";
    public static final String IS_KEYWORD_SEARCH = "is_keyword_search";
    private BaseActivity mContext;
    private int mPage;
    private String mPageTitle;
    private View mView;
    private XRecyclerView mRecyclerView;
    private KepuAdapter mTabKepuAdapter;
    /**
     * Backs the adapter's rows. A refresh replaces its contents and load-more appends to it.
     * addOffLineData fills it with the same entries as mOffLineKepuLists, so equal sizes of the
     * two lists are read as "only offline rows shown".
     */
    private List<KePuEntity> mKepuLists = new ArrayList<>();
    private List<KePuEntity> mOffLineKepuLists = new ArrayList<>();
    private HttpUtils mHttpUtils;
    /**
     * Sent as the request's start value. It is reset to 0 on every refresh, raised by one per
     * load-more and stepped back by one on failure, so after a refresh and two load-mores it is 2.
     */
    private int mCurrPage = 0;
    /**
     * Total reported by the server's numFound. It stays -1 until a response is parsed, so the
     * load-more guard cannot match a list size before then.
     */
    private int mNumFound = -1;
    /**
     * Used both as Handler message codes and as request types for reqData: 1 replaces the rows, 2
     * appends them.
     */
    private static final int sRefresh = 1;
    private static final int sLoadMore = 2;
    private View rltKepuFilter;
    private TextView tvKepuFilter;
    private List<String> mSearchFilterList;
    /**
     * Decoded stored keyword text for this tab. Empty means no filter; it decides whether requests
     * carry a keyword and which empty state is shown.
     */
    private String mSearchFilter;
    /**
     * Overwritten from the arguments in onCreate. When false, no stored filter is read and
     * filter-change events are ignored.
     */
    private boolean mIsKeyWordSearch = true;

    /**
     * Stores the page index, title and keyword flag in the arguments bundle, so onCreate can read
     * them back even after the framework recreates the fragment.
     */
    public static KepuFragment newInstance(int page, String titleType, boolean isKeySearch) {
        LogTools.d(TAG, page, titleType);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(TITLE_TYPE, titleType);
        args.putBoolean(IS_KEYWORD_SEARCH, isKeySearch);
        KepuFragment pageFragment = new KepuFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through newInstance, and the title must be non-null for the
        // replace call below.
        mPage = getArguments().getInt(ARG_PAGE);
        mPageTitle = getArguments().getString(TITLE_TYPE);
        mIsKeyWordSearch = getArguments().getBoolean(IS_KEYWORD_SEARCH);
        String title = mPageTitle.replace(" ", "");
        // With no network, offline rows are loaded before the view exists. The adapter made in
        // onCreateView is given this same list object.
        if (!NetUtil.hasNetwork(getActivity())) {
            addOffLineData(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tab_kepu, container, false);
        mContext = (BaseActivity) getActivity();
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvKepu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        rltKepuFilter = mView.findViewById(R.id.rltKepuFilter);
        tvKepuFilter = (TextView) mView.findViewById(R.id.tvKepuFilter);
        mHttpUtils = new HttpUtils();
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (NetUtil.hasNetwork(mContext)) {
                    // A refresh always restarts from start 0.
                    mCurrPage = 0;
                    reqData(sRefresh, mCurrPage);
                } else { // 网络断开时
                    // No request is sent, so the spinner has to be stopped here or it would keep
                    // spinning.
                    mRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                }
            }

            @Override
            public void onLoadMore() {
                if (NetUtil.hasNetwork(mContext)) {
                    int listSize = mKepuLists.size();
                    // Example: with numFound 25 and 25 rows loaded, paging stops. While mNumFound
                    // is still -1 the request always proceeds.
                    if (listSize == mNumFound) {
                        mRecyclerView.loadMoreComplete();
                    } else {
                        mCurrPage += 1;
                        reqData(sLoadMore, mCurrPage);
                    }
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
        mTabKepuAdapter = new KepuAdapter(mContext, mKepuLists);
        mRecyclerView.setAdapter(mTabKepuAdapter);
        mRecyclerView.setRefreshing(false);
        // Only keyword-search tabs read the stored filter, so other tabs keep mSearchFilter empty
        // and their requests carry no keyword.
        if (mIsKeyWordSearch) {
            getSearchFilterList();
        }
        mTabKepuAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object object) {
                LogTools.d(TAG, "点击位置：" + pos);
                KePuEntity entity = (KePuEntity) object;
                // Offline entries carry an OffLineKePu. Gson turns it into a JSON string holding
                // only id, title and ch2, which is passed as a string extra.
                OffLineKePu offLineKePu = entity.getOffLineKePu();
                if (offLineKePu != null) {
                    OnClickOffLineKePu onClickOffLineKePu = new OnClickOffLineKePu();
                    onClickOffLineKePu.setId(offLineKePu.getId1());
                    onClickOffLineKePu.setTitle(offLineKePu.getTitle1());
                    onClickOffLineKePu.setCh2(offLineKePu.getCh2());
                    Gson gson = new Gson();
                    String result = gson.toJson(onClickOffLineKePu);
                    LogTools.d(TAG, "点击事件" + pos, offLineKePu.getId1(), offLineKePu.getTitle1(), result);
                    Intent intent = new Intent();
                    intent.putExtra("TO_OFFLINE_KEPU_DETAIL", result);
                    intent.setClass(getActivity(), OffLineWebViewActivity.class);
                    startActivity(intent);
                } else {
                    // Online entries are first stored as a history record. A database failure is
                    // only printed, and the detail screen still opens.
                    HistoryEntity hisEntity = new HistoryEntity();
                    hisEntity.setId(entity.getId());
                    hisEntity.setTitle(entity.getTitle());
                    hisEntity.setBrief(entity.getBrief());
                    hisEntity.setPublishdate(entity.getPublishdate());
                    hisEntity.setPageId(entity.getPageId());
                    // The image URL is copied only when non-empty; otherwise the history field
                    // stays unset.
                    if (entity.getImgUrl() != null && !"".equals(entity.getImgUrl())) {
                        hisEntity.setImgurl(entity.getImgUrl());
                    }
                    hisEntity.setUrl(entity.getUrl());
                    DbUtils dbUtils = DbUtils.create(getActivity());
                    try {
                        dbUtils.save(hisEntity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("DETAIL_URL", entity.getUrl());
                    DetailEntity detailEntity = new DetailEntity();
                    detailEntity.setBrief(entity.getBrief());
                    detailEntity.setId(entity.getId());
                    detailEntity.setPublishdate(entity.getPublishdate());
                    detailEntity.setTitle(entity.getTitle());
                    detailEntity.setUrl(entity.getUrl());
                    detailEntity.setImgUrl(entity.getImgUrl());
                    // Every entry opened from this tab gets detail type "5", whatever its own type
                    // is. Its own type is only logged.
                    detailEntity.setType("5");
                    intent.putExtra("DETAIL_ENTITY", detailEntity);
                    intent.putExtra("pageTitle", mPageTitle);
                    startActivity(intent);
                    LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(), "publishdate:" + entity.getPublishdate(),
                                      "title:" + entity.getTitle(), "url:" + entity.getUrl(), "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl());
                }
            }
        });

        // Paired with the detach in onDetach.
        AppObserverFactory.getInstance().attach(mIAppObserver);
        // The default state is applied first so the list is visible. Offline, pull-to-refresh and
        // load-more stay disabled until a network-change event turns them back on. The no-network
        // page appears only when no offline rows were loaded.
        showEmptyPage(Consts.EmptyType.Def);
        if (!NetUtil.hasNetwork(mContext)) {
            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(false);
            if (mKepuLists.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NO_NET);
            }
        } else {
            reqData(sRefresh, 0);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private List<String> getSearchFilterList() {
        List<String> filterList = new ArrayList<>();
        // The stored value is looked up under KP_FIRST_CLASS plus the space-free tab title, and is
        // kept URL-encoded.
        String keyWord = SharePersistent.getInstance().getString(getActivity(), "KP_FIRST_CLASS" + mPageTitle.replace(" ", ""), "");
        if (TextUtils.isEmpty(keyWord)) {
            tvKepuFilter.setText("");
            rltKepuFilter.setVisibility(View.GONE);
            mSearchFilter = "";
        } else {
            rltKepuFilter.setVisibility(View.VISIBLE);
            try {
                keyWord = URLDecoder.decode(keyWord, "utf-8");//必须得到UTF-8的字符集
                mSearchFilter = keyWord;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A value such as "A,B" gives the fixed-size list [A, B] from Arrays.asList. The label
            // and mSearchFilter still keep the whole string "A,B", and that whole string is what
            // reqData sends.
            if (!keyWord.contains(",")) {
                filterList.add(keyWord);
                tvKepuFilter.setText("分类:  " + keyWord);
            } else {
                tvKepuFilter.setText("分类:  " + keyWord);
                String[] filter = keyWord.split(",");
                filterList = Arrays.asList(filter);
            }
        }

        return filterList;
    }

    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sUpadteKepuFilterSuc:
                    // Type 2 only affects keyword-search tabs whose space-free title equals
                    // data. It clears current rows, re-reads the stored filter, and requests
                    // again.
                    if (!mIsKeyWordSearch) {
                        return;
                    }
                    // data is compared with the tab title after its spaces are removed, so a title
                    // containing spaces matches data without them.
                    String titleType = String.valueOf(data);
                    if (mPageTitle.replace(" ", "").equals(titleType)) {
                        if (mKepuLists != null && !mKepuLists.isEmpty()) {
                            mKepuLists.clear();
                            mTabKepuAdapter.notifyDataSetChanged();
                        }
                        if (mOffLineKepuLists != null && !mOffLineKepuLists.isEmpty()) {
                            mOffLineKepuLists.clear();
                        }
                        getSearchFilterList();
                        LogTools.d(TAG, "修改筛选条件成功...", type, titleType, "当前页的标题：" + mPageTitle, "筛选条件：" + mSearchFilter);
                        // mCurrPage is reset inline, so the refresh starts from 0.
                        reqData(sRefresh, mCurrPage = 0);
                    }
                    break;
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, type);
                    if (NetUtil.hasNetwork(mContext)) {
                        mRecyclerView.setPullRefreshEnabled(true);
                        mRecyclerView.setLoadingMoreEnabled(true);
                        // 列表为空或只有离线数据时重新请求
                        if (mKepuLists.isEmpty() || (mOffLineKepuLists.size() == mKepuLists.size())) {
                            mCurrPage = 0;
                            reqData(sRefresh, mCurrPage);
                            showEmptyPage(Consts.EmptyType.Def);
                        }
                    } else {
                        // When disconnected, a tab with an active filter or with rows already
                        // shown keeps its current state untouched.
                        if (!TextUtils.isEmpty(mSearchFilter)) {
                            return;
                        }
                        if (!mKepuLists.isEmpty()) {
                            return;
                        }
                        String title = mPageTitle.replace(" ", "");
                        // Only the two titles handled by addOffLineData get rows; any other title
                        // leaves the list empty.
                        addOffLineData(title);
                        mTabKepuAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * reqData's worker posts every response here, so list and view updates run on that thread and
     * not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sRefresh:
                    String result = (String) msg.obj;
                    // Dismissed on every refresh response, whether or not the retry click showed a
                    // loading dialog.
                    mContext.dismissLoadingDialog();
                    try {
                        JSONObject root = JSON.parseObject(result);
                        // A body without numFound, or with a non-numeric value, is caught and
                        // leaves mNumFound unchanged. The rows below are parsed either way.
                        mNumFound = Integer.valueOf(root.getString("numFound"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecyclerView.refreshComplete();
                    List<KePuEntity> list = JsonParser.getKepuData(result);
                    LogTools.d(TAG, "刷新数据成功...", mNumFound, result);
                    // A non-empty page replaces all rows, dropping any offline ones. An empty or
                    // unparseable page keeps the existing rows. Only when none are shown does it
                    // fall back to offline rows (no filter) or the no-data page (filter set).
                    if (null != list && !list.isEmpty()) {
                        if (list.size() >= 1) {
                            mKepuLists.clear();
                            mKepuLists.addAll(list);
                            mTabKepuAdapter.notifyDataSetChanged();
                        } else {
                            if (mKepuLists.isEmpty()) {
                                if (TextUtils.isEmpty(mSearchFilter)) {
                                    showEmptyPage(Consts.EmptyType.Def);
                                    String title = mPageTitle.replace(" ", "");
                                    addOffLineData(title);
                                    mTabKepuAdapter.notifyDataSetChanged();
                                } else {
                                    showEmptyPage(Consts.EmptyType.NET_NO_DATA); //无数据
                                }
                            }
                        }
                    } else {
                        if (mKepuLists.isEmpty()) {
                            if (TextUtils.isEmpty(mSearchFilter)) {
                                showEmptyPage(Consts.EmptyType.Def);
                                String title = mPageTitle.replace(" ", "");
                                addOffLineData(title);
                                mTabKepuAdapter.notifyDataSetChanged();
                            } else {
                                showEmptyPage(Consts.EmptyType.NET_NO_DATA); //无数据
                            }
                        }
                    }
                    break;
                case sLoadMore:
                    String moreResult = (String) msg.obj;
                    // 出错后也会来一条空的结果：总数照刷新那样单独解析
                    try {
                        JSONObject root = JSON.parseObject(moreResult);
                        mNumFound = Integer.valueOf(root.getString("numFound"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Appends only. An empty page leaves the rows unchanged while mCurrPage stays
                    // at the page just requested.
                    mRecyclerView.loadMoreComplete();
                    LogTools.d(TAG, "分页加载数据成功...", moreResult);
                    List<KePuEntity> moreList = JsonParser.getKepuData(moreResult);
                    if (null != moreList && !moreList.isEmpty()) {
                        mKepuLists.addAll(moreList);
                        mTabKepuAdapter.notifyDataSetChanged();
                    }
                    break;
                // Any message whose what is neither sRefresh nor sLoadMore is treated as a failed
                // page request. The page counter steps back one so the next load-more asks for the
                // same page again (a failed refresh stays at page 0), and both spinners are stopped.
                default:
                    if (mCurrPage > 0) mCurrPage -= 1;
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    LogTools.d(TAG, "分页获取数据失败...");
                    break;
            }
        }
    };

    /**
     * Builds a form-style body from the space-free title, the optional keyword and the start
     * value, then sends it from a new thread. refreshType becomes the message code, which makes
     * the Handler replace or append.
     */
    public void reqData(final int refreshType, int currPage) {
        String encodeType = "";
        String type = mPageTitle.replace(" ", "");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("事故灾难")) {
                // 后台使用「事故灾害」作为类别名
                type = "事故灾害";
            }
        }
        LogTools.d(TAG, mPageTitle, type);
        try {
            // If encoding throws, the type is sent empty.
            encodeType = URLEncoder.encode(type, "utf-8");//必须得到UTF-8的字符集
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result;
        // The keyword is added only for keyword-search tabs with a non-empty filter. Example body
        // with no filter and start 2: type=<encoded title>&rows=&start=2.
        if (!mIsKeyWordSearch) {
            result = "type=" + encodeType //科普类别名称
                             + "&rows="
                             + "&start=" + currPage;
        } else {
            if (TextUtils.isEmpty(mSearchFilter)) {
                result = "type=" + encodeType //科普类别名称
                                 + "&rows="
                                 + "&start=" + currPage;
            } else {
                result = "type=" + encodeType //科普类别名称
                                 + "&keyword=" + mSearchFilter
                                 + "&rows="
                                 + "&start=" + currPage;
            }
        }
        LogTools.d(TAG, mPageTitle, type, result);
        final String requestBody = result;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread; the Handler is also passed to the network helper.
                // Whatever it returns, even null, is posted with what set to refreshType.
                final String result = NetUtil.httpClientStream(requestBody, "http://api.example:8080/getKpInfo", handler);
                LogTools.d(TAG, "http://api.example:8080/getKpInfo", requestBody);
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.what = refreshType;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Chooses between the list and the no-network view by number. 1 hides the list and shows a
     * plain tip with any click listener removed. 2 shows a tip whose tap retries a refresh if
     * connected. 0 and 3 show the list and hide the tip, and any other value only hides the tip.
     * Callers pass Consts.EmptyType values.
     */
    public void showEmptyPage(int showType) {
        LogTools.d(TAG, showType);
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);

        switch (showType) {
            case 1:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;
            case 2:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resets the start to 0 and shows the loading dialog that the
                        // refresh response later dismisses.
                        if (NetUtil.hasNetwork(mContext)) {
                            showEmptyPage(Consts.EmptyType.Def);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(sRefresh, mCurrPage);
                        } else {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        }
                    }
                });
                break;
            case 0:
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Both lists are cleared before the title check, so an unmatched title leaves the tab with no
     * rows. For the two matching titles, the cached entries go into mOffLineKepuLists and are
     * copied into mKepuLists, so the two sizes match. The adapter is not notified here; callers do
     * that once it exists.
     */
    private void addOffLineData(String type) {
        mKepuLists.clear();
        mOffLineKepuLists.clear();
        if (type.equals("事故灾难")) {
            //离线数据
            mOffLineKepuLists.addAll(CacheFactory.getInstance().getAccidentKepuData());
        } else if (type.equals("自然灾害")) {
            //离线数据
            mOffLineKepuLists.addAll(CacheFactory.getInstance().getNatureDisasertKepuData());
        } else {
            return;
        }
        mKepuLists.addAll(mOffLineKepuLists);
    }

}
