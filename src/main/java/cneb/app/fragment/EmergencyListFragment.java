/*
 * Shows a paged, pull-to-refresh list of emergency notices fetched over HTTP, with an empty-state
 * panel when there is nothing to show. Creating the view sets up the list and its adapter, hooks
 * up the listeners, then requests page 0. Each response ends the list's refresh or load-more
 * spinner, parses the JSON and appends rows to mList, which the adapter is given at setup.
 * mCurrPage is shared state: pull-to-refresh, the retry panel and the network-change observer
 * reset it to 0 so the next response replaces the list, while load-more increments it. A button
 * opens the screen for adding a notice, but only for a signed-in user.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.AddEmergencyInfoActivity;
import cneb.app.adapter.EmergencyAdapter;
import cneb.app.entity.EmergencyInfo;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 紧急需求
 */

public class EmergencyListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = EmergencyListFragment.class.getSimpleName();
    /**
     * Passed to the adapter at setup; rows are only added or cleared in place here, each followed
     * by notifyDataSetChanged, so the field is never reassigned.
     */
    private List<EmergencyInfo.DocsBean> mList = new ArrayList<>();
    private View mView;
    private EmergencyAdapter adapter;
    private XRecyclerView mRecyclerView;
    private int refreshTime = 0;
    /**
     * Zero-based page index sent as the start parameter; 0 means the next successful response
     * replaces the list rather than appending to it.
     */
    private int mCurrPage = 0;
    /**
     * Page count taken from the last parsed response; load-more stops asking for pages once
     * mCurrPage reaches it.
     */
    private int totalPage = 0;
    private int mPage;
    private String channelId;
    private String mChannelTitle;
    private BaseActivity mContext;
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";

    /**
     * Stores the page index and the channel's id and name in the arguments bundle, which onCreate
     * reads back; arguments survive fragment recreation by the system.
     */
    public static EmergencyListFragment newInstance(int page, NewsChannelTable newsChannelTable) {
        EmergencyListFragment fragment = new EmergencyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(PAGE_CHANNEL_ID, newsChannelTable.getId());
        args.putString("pageTitle",newsChannelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was built through newInstance, so
        // creating it any other way has no bundle to read here.
        mPage = getArguments().getInt(ARG_PAGE);
        channelId = getArguments().getString(PAGE_CHANNEL_ID);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the attach in initRecyclerview, so the observer stops receiving network
        // events once the fragment leaves its activity.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * 显示空页面
     *
     * @param showType 0 列表
     *                 1 网络错误
     *                 2 拉取数据失败
     *                 3 服务器返回空
     */
    public void showEmptyPage(int showType) {
        LogTools.d(TAG,showType);
        // Must run after onCreateView, since the panel is looked up inside mView and the list in
        // mRecyclerView.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);

        switch (showType) {
            case 0://显示列表
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1://网络错误
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
                // Clearing the listener leaves the plain network-error panel untappable, unlike
                // the two retry states below.
                mViewEmptyWifi.setOnClickListener(null);
                break;
            case 2:
                // 拉取数据失败,显示重试按钮
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // Tapping retries only when a network is present, and the loading dialog it opens
                // is dismissed by either callback in initDate.
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            // Resetting to page 0 makes the response clear the old rows and end
                            // the pull-to-refresh spinner rather than the load-more one.
                            mCurrPage = 0;
                            initDate();
                        }
                    }
                });
                break;
            case 3:
                // 服务器返回空
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                ((TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            initDate();
                        }
                    }
                });
                break;
            default:
                // Any other code hides only the panel and leaves the list's visibility as it was.
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_emergency, container, false);

        // Order matters: initRecyclerview sets mContext and mRecyclerView, which initListener and
        // initDate both use.
        initRecyclerview();

        initListener();

        initDate();

        return mView;
    }

    /**
     * 拉取列表数据
     */
    private void initDate() {
        // The request is asynchronous and mCurrPage is read when it is built; the callbacks later
        // touch mContext, mList and the views.
        OkHttpUtils
                .get()
                .url("http://emergency-service.example:8080/GetPageCollServlet")
                .addParams("TYPE", "xr")
                .addParams("start", String.valueOf(mCurrPage))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mContext.dismissLoadingDialog();// 重试时打开的加载框
                        // Ends whichever spinner the current page started; passing false keeps the
                        // rows already shown.
                        refreshAndLoadMoreComplete(false);
                        if (mList.isEmpty()) showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mContext.dismissLoadingDialog();
                        // Runs before parsing, so a page-0 response clears mList first; if parsing
                        // then throws, onError runs this again with false and, with the list now
                        // empty, shows the failure panel.
                        refreshAndLoadMoreComplete(true);
                        try {
                            parseAndShowData(response);
                        } catch (Exception e) {// 空的、不是 JSON 的或没有页数的应答
                            onError(null, e, id);
                        }
                        Log.d(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                    }
                });
    }

    /**
     * 结束刷新
     *
     * @param isSucess 是否拉取数据成功
     */
    private void refreshAndLoadMoreComplete(boolean isSucess) {
        // Page 0 comes from a refresh, retry or network change: on success the old rows are
        // dropped so the new page replaces them. Later pages only end the load-more spinner.
        if (mCurrPage == 0) {
            if (isSucess) mList.clear();
            mRecyclerView.refreshComplete();
        } else {
            mRecyclerView.loadMoreComplete();
        }
    }

    /**
     * 解析服务器返回的json,并分页显示紧急启事列表数据
     *
     * @param response json
     */
    private void parseAndShowData(String response) {
        Gson gson = new Gson();
        EmergencyInfo emergencyInfo = gson.fromJson(response, EmergencyInfo.class);
        List<EmergencyInfo.DocsBean> docs = emergencyInfo.getDocs();
        // numPage arrives as a string that may hold a decimal; it is parsed as a float and
        // truncated, so "3.0" and "3.7" both give 3. A missing or non-numeric value throws, which
        // onResponse hands to onError.
        totalPage = (int) Float.parseFloat(emergencyInfo.getNumPage());

        // With no rows, a total of 0 means the server has no data at all; otherwise the failure
        // panel appears only if nothing is already listed, so an empty later page leaves existing
        // rows visible.
        if (docs == null || docs.isEmpty()) {
            if (totalPage == 0) {
                showEmptyPage(Consts.EmptyType.NET_NO_DATA);
            } else if (mList.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
            }
        } else {
            // Rows are appended; for page 0 mList was already cleared in
            // refreshAndLoadMoreComplete.
            showEmptyPage(Consts.EmptyType.Def);
            mList.addAll(docs);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        mView.findViewById(R.id.btnAddEnergency).setOnClickListener(this);
        //recyclerview的监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshTime++;
                mCurrPage = 0;//下拉刷新启始从0开始
                initDate();
            }

            @Override
            public void onLoadMore() {
                // Another page is requested only while mCurrPage is below totalPage; otherwise the
                // list is marked as having no more and the spinner is stopped here, since no
                // request will end it.
                if (mCurrPage < totalPage) {
                    mCurrPage++;
                    initDate();
                } else {
                    mRecyclerView.setNoMore(true);
                    ToastUtils.showToast(getActivity(), "已经是最后一页了");
                    mRecyclerView.loadMoreComplete();
                }
            }
        });

        //没有网络时候，显示网络错误提示页面
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(Consts.EmptyType.NO_NET);
        }
        showEmptyPage(Consts.EmptyType.Def);
    }

    private void initRecyclerview() {
        //recyclerview的初始化
        mContext = (BaseActivity) getActivity();
        AppObserverFactory.getInstance().attach(mIAppObserver);
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());//这里用线性显示 类似于listview
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        // The adapter receives mList and the channel id; the list is filled later by
        // parseAndShowData.
        adapter = new EmergencyAdapter(getActivity(), mList, channelId);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddEnergency:
                // Posting requires a signed-in user; without one a toast is shown and no screen
                // opens.
                if (!mContext.isLogin()) {
                    ToastUtils.showToast(mContext, "请登录后再发布寻人启事");
                    return;
                }
                Intent intent = new Intent(mContext, AddEmergencyInfoActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged; nothing on screen changes.
        LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);

    }

    /**
     * Attached in initRecyclerview and detached in onDetach; only the network-change event type is
     * handled and any other type is ignored.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, type);
                    // Reloads only if nothing has been loaded yet and a network is present, so
                    // rows already on screen are not dropped. mCurrPage is reset so this request
                    // replaces the list.
                    if (mList.isEmpty()) {//网络恢复，如果数据没有加载过，就再去加载一次
                        if (NetUtil.hasNetwork(mContext)) {
                            mCurrPage = 0;
                            initDate();
                            showEmptyPage(Consts.EmptyType.Def);
                        }
                    }
                    break;
            }
        }
    };
}
