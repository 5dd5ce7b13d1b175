/*
 * Shows one news channel as a pull-to-refresh, paged list that is filled from JSON replies to HTTP
 * requests, and opens a detail screen when an item is tapped. newInstance stores the position,
 * title and channel id in arguments, and onCreate reads them back. onActivityCreated wires up the
 * list, adapter, loading listener and observer, then either shows the location prompt or requests
 * page 0. reqData builds a URL from the channel id and sends a POST; RefreshCallBack handles the
 * reply by replacing the shared mRecomList, and LoadMoreCallback appends to it. The adapter reads
 * that same list, while the loading listener, both callbacks and the observer share mCurrPage and
 * mTotalPage to decide when paging stops. showEmptyPage switches which of the list, the no-network
 * panel and the empty panel is visible.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.PushSetActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.adapter.PageListAdapter;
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
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表FRAGMENT
 */
public class PageListFragment extends BaseFragment {
    private static final String TAG = PageListFragment.class.getSimpleName();

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";
    /**
     * The adapter is built over this same list object, so the callbacks change it in place and
     * then notify the adapter. Assigning a new list here would leave the adapter showing the old
     * one.
     */
    public ArrayList<IndexEntity> mRecomList = new ArrayList<>();// 推荐新闻列表数据
    private HttpUtils mHttpUtils;// 网络请求工具
    private RefreshCallBack mRefreshCallBack;// 刷新回调
    private LoadMoreCallback mLoadMoreCallback;// 分页回调
    private View mView;// 视图
    private XRecyclerView mRecyclerView;// 列表控件
    private PageListAdapter mPageListAdapter;// 适配器
    private int mPage;// 页面位置
    /**
     * -1 means no reply has set a total yet. mCurrPage starts at 0 and only grows, so the stop
     * check in onLoadMore cannot match before a response sets this field.
     */
    private int mTotalPage = -1;// 总页码
    /**
     * Zero-based value sent as the start parameter. It is reset to 0 on every refresh, incremented
     * before each load-more request and decremented when that request fails.
     */
    private int mCurrPage = 0;// 当前页码
    private String mChannelId;// 页面ID
    private String mChannelTitle;// 页面标题
    private BaseActivity mContext;// 上下文

    public PageListFragment() {
    }

    // 创建实例
    public static PageListFragment newInstance(int page, NewsChannelTable newsChannelTable) {
        // Values travel in the arguments bundle, so onCreate can read them again when the system
        // recreates the fragment. newsChannelTable must be non-null because its name and id are
        // read here.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("pageTitle", newsChannelTable.getName());
        args.putString(PAGE_CHANNEL_ID, newsChannelTable.getId());

        PageListFragment pageFragment = new PageListFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment is made through newInstance. The channel
        // id read here is later the receiver of equals calls, so a missing id would throw.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    /*初始化一些与UI相关的东西，fragment的声明周期中onCreate和onCreatView中不会识别控件的，
    所以，对于控件的初始化都是放到onActivityCreated方法中*/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a BaseActivity, because the callbacks call
        // showLoadingDialog and dismissLoadingDialog on it. mView was set in onCreateView, which
        // runs earlier in the lifecycle, so the child lookups below can find their views.
        mContext = (BaseActivity) getActivity();
        // 注册观察者
        AppObserverFactory.getInstance().attach(mIAppObserver);
        // 获取列表控件
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvPageList);
        // 设置布局管理器
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        mHttpUtils = new HttpUtils();// 创建请求工具
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();
        // 设置请求和加载回调
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新数据
                LogTools.d(TAG, "下拉刷新数据...");
                // With no network no request is sent, so no callback would stop the pull
                // indicator; it is stopped here instead.
                if (!NetUtil.hasNetwork(mContext)) {
                    mRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                // A refresh always restarts from start=0, and RefreshCallBack then replaces the
                // whole list instead of appending.
                mCurrPage = 0;
                reqData(mCurrPage, mRefreshCallBack);// 加载当前页码1的数据
            }

            // 加载更多数据
            @Override
            public void onLoadMore() {
                // 分页逻辑
                // 如果总页码是最后一页，则无数据可加载
                if (mCurrPage == mTotalPage) {
                    // Example: if a reply gave numPage 3, load-more requests start=1, 2 and 3, and
                    // the next scroll stops here. loadMoreComplete is still called so the footer
                    // does not keep spinning.
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                LogTools.d(TAG, "加载更多数据...");
                // The pre-increment makes the request ask for the next page. If it fails,
                // LoadMoreCallback.onFailure decrements the counter, so the same page is asked for
                // again on the next scroll.
                reqData(++mCurrPage, mLoadMoreCallback);// 加载下一页数据
            }
        });
        mPageListAdapter = new PageListAdapter(getActivity(), mRecomList);
        mRecyclerView.setAdapter(mPageListAdapter);
        mRecyclerView.setRefreshing(false);// 重置刷新效果
        /*将子视图传递的点击事件统一处理*/
        mPageListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, int pos, Object data) {
                LogTools.d(TAG, "点击位置：" + pos);
                // The cast relies on the adapter passing an IndexEntity as the click data.
                IndexEntity entity = (IndexEntity) data;

                PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);

                Intent intent = new Intent();
                intent.putExtra("DETAIL_URL", entity.getUrl());
                intent.putExtra("DETAIL_ID", entity.getId());// 视频详情页按 DETAIL_ID 取数据
                // The clicked item's fields are copied into a new DetailEntity and passed as an
                // extra, alongside the URL, the id and the channel title.
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setBrief(entity.getBrief());
                detailEntity.setId(entity.getId());
                detailEntity.setPublishdate(entity.getPublishdate());
                detailEntity.setTitle(entity.getTitle());
                detailEntity.setUrl(entity.getUrl());
                detailEntity.setImgUrl(entity.getImgUrl());
                detailEntity.setType(entity.getType());
                intent.putExtra("DETAIL_ENTITY", detailEntity);
                intent.putExtra("pageTitle", mChannelTitle);
                String type = entity.getType();
                // Only the exact type "vide" opens VideoDetailActivity. A null, empty or any other
                // type opens DetailActivity. The isEmpty check runs first, so equals is never
                // called on null.
                if (!TextUtils.isEmpty(type) && type.equals("vide")) {
                    intent.setClass(getActivity(), VideoDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), DetailActivity.class);
                }
                startActivity(intent);

                LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(),
                        "id:" + entity.getId(), "publishdate:" + entity.getPublishdate(),
                        "title:" + entity.getTitle(), "url:" + entity.getUrl(),
                        "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(),
                        "isBigImg:" + entity.isBigImg(),
                        "pageId:" + entity.getPageId());
            }
        });

        // 本地频道且定位关闭时显示设置页，否则请求页面数据
        boolean isAutoLocation = SharePersistent.getInstance().getBoolean
                (getActivity(), "isAutoLocation", true);
        // For the channel id that reqData treats as local (it reads the stored city), a disabled
        // auto-location preference shows the location prompt and sends no request. When the
        // preference is unset it defaults to true.
        if (mChannelId.equals("T1348649580692") && !isAutoLocation) {
            LogTools.e(TAG, "定位是关闭的：" + isAutoLocation);
            showEmptyPage(Consts.EmptyType.NO_LOC_PAGE);
        } else {// 请求页面数据
            // The normal layout is set first, and it is then replaced by the no-network panel when
            // there is no connection.
            showEmptyPage(Consts.EmptyType.Def);
            if (!NetUtil.hasNetwork(mContext)) {// 无网络
                showEmptyPage(Consts.EmptyType.NO_NET);
            } else {
                reqData(0, mRefreshCallBack);// 加载当前页码1的数据
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*滑动页面需要加载数据。控件布局，findViewById是直接访问控件，
        控件都没有加载，自然会返回空*/
        mView = inflater.inflate(R.layout.fragment_page_list, container, false);
        // The view is kept in mView because onActivityCreated and showEmptyPage look up their
        // child views through it.
        return mView;// 返回视图
    }

    // 页面分离，注销观察者
    @Override
    public void onDetach() {
        super.onDetach();
        // This pairs with the attach in onActivityCreated. Without it, the observer would go on
        // receiving notifications after the fragment has left its activity.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    // 请求列表数据
    public void reqData(int page, RequestCallBack callBack) {
        LogTools.d(TAG, page, mChannelId);
        String url = "";
        // For example, page 2 gives "&start=2".
        String newsStartParams = "&start=" + page;
        LogTools.d(TAG, newsStartParams);

        if (mChannelId.equals("T1348649580692")) {// 当地
            try {
                // The city stored under "loca_city" is used, or the given default when none is
                // stored. It is passed through Tools.ChangeUTF8Str before being put into the QSTR
                // parameter.
                String keyWorld = Tools.ChangeUTF8Str(SharePersistent.getInstance().getString(getActivity(),
                        "loca_city", "北京市"));
                // 将传入北京市汉字转换
                url = "http://api.newsapp.example:8080/GetPageCollServlet?TYPE=" + "bd" +
                        newsStartParams + "&QSTR=" + keyWorld;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mChannelId.equals("T1348648141035")) {// 推荐
            url = "http://api.newsapp.example:8080/GetPageCollServlet?TYPE=" + "tf" + newsStartParams;
        } else if (mChannelId.equals("TK1351233117091")) {// 视频
            // These channels return before sending, so neither callback runs for them: the pull
            // and load-more indicators are ended here.
            mRecyclerView.refreshComplete();
            mRecyclerView.loadMoreComplete();
            return;// 减少无效请求
        } else if (mChannelId.equals("TK1356600029035")) {// 图文
            mRecyclerView.refreshComplete();
            mRecyclerView.loadMoreComplete();
            return;// 减少无效请求
        }

        // Every parameter is carried in the URL, even though the request is a POST. The callback
        // passed in decides whether the reply replaces the list or extends it.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, callBack);
        LogTools.d(TAG, page, mChannelId, url);
    }

    /*显示空页面*/
    public void showEmptyPage(int showType) {
        LogTools.d(TAG, showType);
        // Both panels are looked up on every call, so this only works once onCreateView has set
        // mView.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);
        View llEmptyPage = mView.findViewById(R.id.llEmptyPage);// 空对象预置
        // The cases are raw ints that the callers pass as Consts.EmptyType values. Each branch
        // checks the current visibility before setting a new one.
        switch (showType) {
            case 0:// 正常显示
                if (llEmptyPage.getVisibility() != View.GONE) {
                    llEmptyPage.setVisibility(View.GONE);
                }
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:// 网络无法连接,禁用点击事件
                // 空页面隐藏
                if (llEmptyPage.getVisibility() != View.GONE) {
                    llEmptyPage.setVisibility(View.GONE);
                }
                // 列表控件隐藏
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                // 网络无法连接显示
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                TextView textView = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                textView.setText("网络信号不给力");
                // Clearing the listener means a tap on the panel does nothing in this mode, unlike
                // case 2.
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;
            case 2:// 网络无法连接，开启点击事件
                // 空页面隐藏
                if (llEmptyPage.getVisibility() != View.GONE) {
                    llEmptyPage.setVisibility(View.GONE);
                }
                // 列表控件隐藏
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                // 网络无法连接显示
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                mViewEmptyWifi.setEnabled(true);
                TextView emptyView = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                emptyView.setText("网络信号不给力\n点击重新加载");
                mViewEmptyWifi.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 无网络不处理
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            showEmptyPage(Consts.EmptyType.Def);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);// 加载当前页码1的数据
                        }
                    }
                });
                break;
            // The visibility result is the same as in case 0.
            case 3:// 空数据
                // 空页面隐藏
                if (llEmptyPage.getVisibility() != View.GONE) {
                    llEmptyPage.setVisibility(View.GONE);
                }
                // 列表控件显示
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // 网络无法连接隐藏
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:// 本地频道
                // 列表控件隐藏
                if (mRecyclerView.getVisibility() != View.INVISIBLE) {
                    // INVISIBLE hides the list but keeps its layout space. The button on the empty
                    // panel opens PushSetActivity.
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
                // 网络无法连接隐藏
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                // 空页面显示
                if (llEmptyPage.getVisibility() != View.VISIBLE) {
                    llEmptyPage.setVisibility(View.VISIBLE);
                }
                TextView tvType = (TextView) llEmptyPage.findViewById(R.id.tv_type);
                tvType.setText("没有开启定位或选择城市");
                Button btnBottom = (Button) llEmptyPage.findViewById(R.id.btnBottom);
                btnBottom.setText("点我设置");
                btnBottom.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PushSetActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Any other value only hides the no-network panel and leaves the list and the empty
            // panel as they are.
            default:
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    // 刷新数据回调
    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String s) {
            LogTools.d(TAG, mChannelId, "刷新数据失败...", s);
            // On failure, both the loading dialog and the pull indicator are stopped. The error
            // panel is shown only when nothing is displayed, so a failed refresh keeps the earlier
            // items on screen.
            mContext.dismissLoadingDialog();
            mRecyclerView.refreshComplete();
            if (mRecomList.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
            }
            e.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, "刷新数据成功...", mChannelId, responseInfo.result);
            mContext.dismissLoadingDialog();
            mRecyclerView.refreshComplete();
            JSONObject root = JSON.parseObject(responseInfo.result);
            // numPage is parsed through Double, so a decimal string also works: "3.0" becomes 3.0
            // and then 3. When it is missing or empty, the total is set to mCurrPage, which is 0
            // after a refresh, so the next onLoadMore finds the two equal and stops at once.
            if (root.getString("numPage") != null && !root.getString("numPage").equals("")) {
                mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            } else {// 第一页，最后一页
                mTotalPage = mCurrPage;
            }

            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);
            // For an empty reply, a total of 0 shows the no-data panel. Otherwise the error panel
            // appears only when the list is empty, and any existing items stay.
            if (list == null || list.isEmpty()) {// 数据为空,且网络正常
                if (mTotalPage == 0) {// 总页码为0,数据为空
                    showEmptyPage(Consts.EmptyType.NET_NO_DATA);
                } else if (mRecomList.isEmpty()) {
                    showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
                }
            } else {
                showEmptyPage(Consts.EmptyType.Def);
                // The list is cleared before adding, so a refresh replaces the items instead of
                // duplicating them.
                mRecomList.clear();
                mRecomList.addAll(list);
                mPageListAdapter.notifyDataSetChanged();
            }
        }
    }

    // 分页加载回调
    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String s) {
            // This undoes the pre-increment made in onLoadMore.
            mCurrPage--;// 加载失败，将页码重置
            LogTools.d(TAG, mChannelId, "分页获取数据失败...", s);
            mRecyclerView.loadMoreComplete();
            e.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG, mChannelId, "分页加载数据成功...", responseInfo.result);
            JSONObject root = JSON.parseObject(responseInfo.result);
            if (root.getString("numPage") != null && !root.getString("numPage").equals("")) {
                // numPage is parsed the same way as in RefreshCallBack. When it is missing, the
                // page just loaded becomes the last one.
                mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            } else {// 第一页，最后一页
                mTotalPage = mCurrPage;
            }

            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);
            if (list == null || list.isEmpty()) {
                // 没有数据，声明不再加载
                mRecyclerView.setNoMore(true);
                mPageListAdapter.notifyDataSetChanged();
            } else {
                // New items are appended after the existing ones in the same list object the
                // adapter reads.
                mRecomList.addAll(list);
                mPageListAdapter.notifyDataSetChanged();//刷新数据，通知adapter更新数据
            }
        }
    }

    // 观察者
    IAppObserver mIAppObserver = new IAppObserver() {

        // 数据更新
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sNET_CHANGE:// 列表为空且有网络时重新加载
                    LogTools.d(TAG, type);
                    // After a connectivity change the list reloads only when it is empty, so items
                    // already shown are not fetched again.
                    if (mRecomList.isEmpty() && NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);// 加载当前页码1的数据
                        showEmptyPage(Consts.EmptyType.Def);
                    }
                    break;
                case Consts.sSET_LOCA:// 本地城市通知
                    // Channels other than the local one ignore the city notification.
                    if (!mChannelId.equals("T1348649580692")) {
                        return;// 不是本地频道不处理
                    }
                    boolean isAutoLocation = SharePersistent.getInstance().getBoolean
                            (getActivity(), "isAutoLocation", true);
                    LogTools.e(TAG, "本地频道","是否开启定位"+isAutoLocation);
                    if (!isAutoLocation) {// 定位关闭，不处理
                        /*清空列表数据*/
                        mRecomList.clear();
                        mPageListAdapter.notifyDataSetChanged();
                        mCurrPage = 0;
                        mTotalPage = -1;
                        // 列表控件隐藏
                        showEmptyPage(Consts.EmptyType.NO_LOC_PAGE);//显示本地频道选择
                        return;
                    }

                    try {
                        // reqData reads "loca_city" when the request is built, so this request
                        // uses the newly stored city.
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(Consts.EmptyType.Def);
                    } catch (JSONException e) {
                        if (!isAutoLocation) {// 定位关闭，不处理
                            // 列表控件隐藏
                            showEmptyPage(Consts.EmptyType.NO_LOC_PAGE);//显示本地频道选择
                        } else {
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                            showEmptyPage(Consts.EmptyType.Def);
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
