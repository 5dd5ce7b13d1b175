/*
 * Shows a pull-to-refresh, load-more list of lost-child notices fetched page by page from a JSONP
 * endpoint, with emergency missing-person records from a second paged service mixed in. Each child
 * page goes to parseLoastChildData. That method either merges the page at once with emergency
 * records already held, or first requests an emergency page whose callback does the merge and the
 * append. Once the child pages run out, load-more pages through emergency records alone. The list,
 * the page counters and the held emergency records are fields shared by both sets of callbacks, so
 * the order in which requests finish decides what gets merged. onCreateView must run before
 * anything else, since the view helpers read mView and mRecyclerView.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import cneb.app.adapter.ChildLostAdapter;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.TimeTools;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class ChildLostFragment extends BaseFragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";
    private static final String TAG = ChildLostFragment.class.getSimpleName();
    /**
     * This same list object is passed to ChildLostAdapter, and every change made here is followed
     * by notifyDataSetChanged so the view picks it up.
     */
    private List<ChildLostEntity.DatasBean> mList = new ArrayList<>();
    private ChildLostAdapter mChildLostAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * One-based page of the child endpoint. It is reset to 1 on refresh, on a retry click and on
     * network recovery, and refreshAndLoadMoreComplete treats page 1 as a refresh.
     */
    private int mCurrPage = 1;
    private BaseActivity mContext;
    private String mChannelId;
    private String mChannelTitle;
    /**
     * Page count from the last child response; load-more asks for further child pages only while
     * mCurrPage is below it.
     */
    private int totalPage = 0;
    private View mView;

    /**
     * Reloads page 1 when the network comes back and nothing has been shown yet. It is attached in
     * initRecyclerview and detached in onDetach.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG,type);
                    if (mList.isEmpty() && NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 1;
                        initDate();
                        showEmptyPage(Consts.EmptyType.Def);//有网络时就隐掉，具体有没有加载出来靠下面
                    }
                    break;
            }
        }
    };
    /**
     * Emergency records received but not yet placed into mList. dealData removes a record once it
     * is merged, and the no-child-items paths convert and clear the rest.
     */
    private List<EmergencyInfo.DocsBean> mEmergencyInfoLists;
    /**
     * Retry budget for failed child requests made while mList is empty. It is decremented on each
     * retry, so starting from 3 the values 3, 2, 1 and 0 all pass the check. The request is
     * therefore repeated four times before the error page appears.
     */
    private int reqTimes = 3;
    /**
     * Zero-based start value sent to the emergency service. It is reset to 0 whenever child page 1
     * arrives and is advanced before each further emergency request.
     */
    private int mECurrPage = 0;
    /**
     * Taken from numPage of the last emergency response; load-more fetches emergency pages only
     * while mECurrPage is below it.
     */
    private int mEmergencyTotalPage = 0;

    /**
     * Packs the page index, channel id and channel name into the arguments that onCreate reads
     * back; newsChannelTable must not be null.
     */
    public static ChildLostFragment newInstance(int page, NewsChannelTable newsChannelTable) {
        ChildLostFragment fragment = new ChildLostFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(PAGE_CHANNEL_ID, newsChannelTable.getId());
        args.putString("pageTitle", newsChannelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was created through newInstance.
        mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * @param showType 0：全部默认显示，1:网络连接异常，2、3：重新加载，其他：隐藏提示
     */
    public void showEmptyPage(int showType) {
        LogTools.d(TAG, showType);
        // Needs the inflated view, so this can only run after onCreateView has set mView. The
        // default case hides the hint but leaves the recycler visibility as it is.
        View mViewEmptyWifi = mView.findViewById(R.id.llRootNoWifi);
        switch (showType) {
            case 0:
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mViewEmptyWifi.getVisibility() != View.INVISIBLE) {
                    mViewEmptyWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                TextView tvWifiTips = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips.setText("网络信号不给力");
                mViewEmptyWifi.setOnClickListener(null);
                break;
            case 2:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                tvWifiTips = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips.setText("网络信号不给力\n点击重新加载");
                // The retry click reloads child page 1 behind a loading dialog, which the request
                // callbacks dismiss. Without network it only shows a toast and keeps the error
                // page.
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            mCurrPage = 1;
                            initDate();
                        }
                    }
                });
                break;
            case 3:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mViewEmptyWifi.setVisibility(View.VISIBLE);
                tvWifiTips = (TextView) mViewEmptyWifi.findViewById(R.id.tvWifiTips);
                tvWifiTips.setText("网络信号不给力\n点击重新加载");
                // Same retry behaviour as case 2.
                mViewEmptyWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        } else {
                            mContext.showLoadingDialog();
                            mCurrPage = 1;
                            initDate();
                        }
                    }
                });
                break;
            default:
                mViewEmptyWifi.setVisibility(View.INVISIBLE);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initRecyclerview sets mContext and mRecyclerView, which initListener
        // and initDate then use.
        mView = inflater.inflate(R.layout.fragment_child_lost, container, false);
        initRecyclerview();
        initListener();
        initDate();
        return mView;
    }

    private void initDate() {
        // Without network no request is made; the network observer reloads once a connection
        // returns while the list is still empty.
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(Consts.EmptyType.NO_NET);
        } else {
            reqLostChildData();
        }
    }

    private void initListener() {
        mView.findViewById(R.id.btnAddEnergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mContext.isLogin())  {
                    ToastUtils.showToast(mContext,"请登录后再发布寻人启事");
                }else{
                    // 如果跳转，需要登录
                    Intent intent = new Intent(mContext, AddEmergencyInfoActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
        // Refresh restarts at child page 1. Load-more first walks the remaining child pages, then
        // the emergency pages, and finally marks the list as finished.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    //网络请求
                    mCurrPage = 1;
                    reqLostChildData();
                }
            }

            @Override
            public void onLoadMore() {
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                } else {
                    //网络请求
                    if (mCurrPage < totalPage) {
                        mCurrPage++;
                        reqLostChildData();
                    }else { //没有更多数据，加载紧急寻人网络数据
                        if(mECurrPage < mEmergencyTotalPage) {
                            mECurrPage++;
                            // The empty list tells the emergency callback that there are no child
                            // items to merge. parseEmergencyData then appends every held record
                            // plus the new page.
                            getEmergentcyList(new ArrayList<ChildLostEntity.DatasBean>());
                        }else {
                            mRecyclerView.setNoMore(true);
                            ToastUtils.showToast(getActivity(), "已经是最后一页了");
                            mRecyclerView.loadMoreComplete();
                        }
                    }
                }
            }


        });

        if(!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(Consts.EmptyType.NO_NET);
        }
        // This call runs after the no-network check whatever its result.
        showEmptyPage(Consts.EmptyType.Def);
    }

    private void initRecyclerview() {
        // The cast requires the host activity to be a BaseActivity. mContext is set before the
        // observer is attached because the observer reads it.
        mContext = (BaseActivity) getActivity();
        AppObserverFactory.getInstance().attach(mIAppObserver);
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()); //参数必须设置
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);//设置布局管理器

        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mChildLostAdapter = new ChildLostAdapter(getActivity(), mList,mChannelId);
        mRecyclerView.setAdapter(mChildLostAdapter);
        // Shows the refresh indicator while the first request started by initDate is running.
        mRecyclerView.setRefreshing(true);

    }

    private void reqLostChildData() {
        // Requests 10 items of page mCurrPage. The reply is expected wrapped in the callback named
        // by the jsonp parameter, and parseLoastChildData strips that wrapper.
        OkHttpUtils
                .get()
                .url("http://lostchild.example/daguai/lists.php?")
                .addParams("page", String.valueOf(mCurrPage))
                .addParams("size", String.valueOf(10))
                .addParams("jsonp", "do")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mContext.dismissLoadingDialog();// 重试时打开的加载框
                        // Passing false keeps the existing items: on page 1 it ends the refresh
                        // without clearing mList.
                        refreshAndLoadMoreComplete(false);
                        if (mList.isEmpty()) {
                            // Retries only while nothing is shown; with items on screen a failure
                            // just ends the spinner.
                            if (reqTimes < 0) {
                                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
                            } else {
                                reqTimes--;
                                reqLostChildData();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mContext.dismissLoadingDialog();
                        // Page 1 completion is left to the emergency request that
                        // parseLoastChildData starts. Its callback clears mList just before the
                        // fresh items are added, so the old items stay on screen until the new
                        // ones are ready.
                        if (mCurrPage != 1) {
                            refreshAndLoadMoreComplete(true);
                        }
                        parseLoastChildData(response);
                        Log.d(TAG, "onResponse() called with: " + "response = [" + response + "], id = [" + id + "]");
                    }
                });
    }

    /**
     * On page 1 a successful result clears mList, so a refresh replaces the list instead of
     * appending to it; other pages only end the load-more footer.
     */
    private void refreshAndLoadMoreComplete(boolean isSucess) {
        if (mCurrPage == 1) {
            if (isSucess) {
                mList.clear();
            }
            mRecyclerView.refreshComplete();
        } else {
            mRecyclerView.loadMoreComplete();
        }
    }

    /**
     * 获取列表数据时，应该把紧急寻人的数据按time排序，组成一个列表，先获取哪个顺序加到列表中？
     * 可以先获取加到列表，当列表为空时加载第一页，
     * 可以先获取应急列表，存储到一个全局变量中，当获取完网络数据后，遍历比较是否需要把该应急数据插入或者插到hi后面
     * ，删除该应急数据同时当加载更多时，要先判断应急列表里是否还存在有数据。
     *
     * @param result JSONP 格式的响应
     */
    private void parseLoastChildData(String result) {
        LogTools.d(TAG, mCurrPage, result);
        String json = result;
        // Removes the callback name with its "(" and everything from the last ")" onward. For
        // example, "do({...})" becomes "{...}". A response that does not end with ")" is parsed
        // unchanged.
        if (!TextUtils.isEmpty(result) && result.endsWith(")") && result.length() > 1) {
            json = result.substring(result.indexOf("(") + 1, result.lastIndexOf(")"));
        }
        // pagesum is a numeric string; for example "4.0" parses to 4.0f and the cast gives 4.
        ChildLostEntity childLostEntity = new Gson().fromJson(json, ChildLostEntity.class);
        List<ChildLostEntity.DatasBean> childLostEntityDatas = childLostEntity.getDatas();
        totalPage = (int) Float.parseFloat(childLostEntity.getPagesum());
        // An empty page means one of three things. With totalPage 0 there is no data at all. With
        // nothing shown yet it is an error. Otherwise the child pages are exhausted and emergency
        // records take over.
        if (childLostEntityDatas == null || childLostEntityDatas.isEmpty()) {
            if (totalPage == 0) {
                showEmptyPage(Consts.EmptyType.NET_NO_DATA);
            } else if (mList.isEmpty()) {
                showEmptyPage(Consts.EmptyType.NET_NO_SHOW_DATA);
            } else {    // 获取完换成紧急寻人
                // Held records are appended in their held order with no time merge, since no child
                // items are left to interleave them with.
                if (mEmergencyInfoLists != null && !mEmergencyInfoLists.isEmpty()) {
                    for (EmergencyInfo.DocsBean emergencyInfo : mEmergencyInfoLists) {
                        ChildLostEntity.DatasBean childLostBean = buildLostChildByEmergency(emergencyInfo);
                        mList.add(childLostBean);
                    }
                    mEmergencyInfoLists.clear();
                    mChildLostAdapter.notifyDataSetChanged();
                } else {
                    // 获取完换成紧急寻人
                    childLostEntityDatas = new ArrayList<>();
                    mECurrPage ++;
                    getEmergentcyList(childLostEntityDatas);
                }
            }
        } else {
            // A new first page restarts emergency paging at 0 and waits for that emergency page
            // before showing anything, so the merge works on fresh records.
            if(mCurrPage == 1) {
                mECurrPage = 0;
                getEmergentcyList(childLostEntityDatas);
            }
            else if (mEmergencyInfoLists == null || mEmergencyInfoLists.isEmpty()) {
                // 获取完换成紧急寻人
                mECurrPage ++;
                getEmergentcyList(childLostEntityDatas);
            } else{
                // Held emergency records already exist, so this page is merged and appended at
                // once without another request.
                childLostEntityDatas = dealData(childLostEntityDatas);
                showEmptyPage(Consts.EmptyType.Def);
                mList.addAll(childLostEntityDatas);
                mChildLostAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * datasBeanList holds child items waiting to be merged; an empty list marks a load-more driven
     * by emergency records only.
     */
    private void getEmergentcyList(final List<ChildLostEntity.DatasBean> datasBeanList) {
        OkHttpUtils.get()
                .url("http://emergency.example:8080/GetPageCollServlet")
                .addParams("TYPE", "xr")
                .addParams("start", String.valueOf(mECurrPage))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A non-empty list came from a child page whose refresh or load-more still
                        // has to be ended, and that call clears mList on page 1.
                        if (datasBeanList.isEmpty()) mRecyclerView.loadMoreComplete(); else refreshAndLoadMoreComplete(true);
                        // A failed emergency request still shows the held child items, unmerged;
                        // on page 1 they replace the list.
                        if(!datasBeanList.isEmpty()) {
                            showEmptyPage(Consts.EmptyType.Def);
                            mList.addAll(datasBeanList);
                            mChildLostAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The spinner is ended before parsing, so on page 1 the list is cleared
                        // before parseEmergencyData appends the merged items.
                        if (datasBeanList.isEmpty()) mRecyclerView.loadMoreComplete(); else refreshAndLoadMoreComplete(true);
                        try {
                            parseEmergencyData(datasBeanList, response);
                        } catch (Exception e) {// 空的、不是 JSON 的或没有页数的应答
                            // Any parse failure goes through the error path, so the held child
                            // items are still shown.
                            onError(null, e, id);
                        }
                        LogTools.d(TAG, "获取寻人数据", response);

                    }
                });
    }

    private void parseEmergencyData(List<ChildLostEntity.DatasBean> datasBeanList, String response) {
        EmergencyInfo emergencyInfo = new Gson().fromJson(response, EmergencyInfo.class);
        // numPage is handled like pagesum: "4.0" gives 4. Once the child pages are finished, the
        // unmerged items from the previous emergency page go before this page's docs.
        mEmergencyTotalPage = (int) Double.parseDouble(emergencyInfo.getNumPage());
        if (datasBeanList.isEmpty() && mEmergencyInfoLists != null) emergencyInfo.getDocs().addAll(0, mEmergencyInfoLists);
        // From here the held records are this page's docs, plus the earlier leftovers when
        // datasBeanList is empty.
        mEmergencyInfoLists = emergencyInfo.getDocs();
        if (!datasBeanList.isEmpty()) {
            // dealData may move one held record into the page and remove it from
            // mEmergencyInfoLists.
            List<ChildLostEntity.DatasBean> list = dealData(datasBeanList);
            mList.addAll(list);
        } else {    // 获取完换成紧急寻人
            if (mEmergencyInfoLists != null && !mEmergencyInfoLists.isEmpty()) {
                for (EmergencyInfo.DocsBean emergencyInfoList : mEmergencyInfoLists) {
                    ChildLostEntity.DatasBean childLostBean = buildLostChildByEmergency(emergencyInfoList);
                    mList.add(childLostBean);
                }
                mEmergencyInfoLists.clear();
                mChildLostAdapter.notifyDataSetChanged();
                return;
            }
            // With no child items and no emergency records left, the list is marked as complete.
            mRecyclerView.setNoMore(true);
            ToastUtils.showToast(getActivity(), "已经是最后一页了");
            mRecyclerView.loadMoreComplete();
        }
        showEmptyPage(Consts.EmptyType.Def);
        mChildLostAdapter.notifyDataSetChanged();
    }


    /**
     * Merges at most one held emergency record into a child page, because the loop over held
     * records always stops after its first element. It runs only when TimeTools.compareDate(first
     * record's lostTime, last child's gmtModified) holds. The record then goes before the first
     * child item for which compareDate(lostTime, gmtModified) holds. Example: for children A, B,
     * C, where the check fails for A and holds for B, the result is A, E, B, C, and E leaves the
     * held list. If no child matches, a copy of the page is returned and E stays held. Null or
     * empty input is returned unchanged.
     */
    private List<ChildLostEntity.DatasBean> dealData(List<ChildLostEntity.DatasBean> datasBeanList) {
        if (datasBeanList != null && !datasBeanList.isEmpty()) {
            int lastIndex = datasBeanList.size() - 1;
            String childLostModifyPublicTime = datasBeanList.get(lastIndex).getGmtModified();
            if (mEmergencyInfoLists != null && !mEmergencyInfoLists.isEmpty()) {
                String emergencyLostTime = mEmergencyInfoLists.get(0).getLostTime();
                if (TimeTools.compareDate(emergencyLostTime, childLostModifyPublicTime)) {
                    List<ChildLostEntity.DatasBean> tmpDatasBeanList = new ArrayList<>();
                    Iterator<EmergencyInfo.DocsBean> emergencyInfoIterator = mEmergencyInfoLists.iterator();
                    while (emergencyInfoIterator.hasNext()) {
                        EmergencyInfo.DocsBean emergencyBean = emergencyInfoIterator.next();
                        String beanLostTime = emergencyBean.getLostTime();
                        boolean isDel = false;
                        for (int i = 0; i < datasBeanList.size(); i++) {
                            // 已插入紧急寻人后，其余数据原样保留
                            if (isDel || !TimeTools.compareDate(beanLostTime, datasBeanList.get(i).getGmtModified())) {
                                tmpDatasBeanList.add(datasBeanList.get(i));
                            } else {    // 找到该插到哪里
                                ChildLostEntity.DatasBean childLostBean = buildLostChildByEmergency(emergencyBean);
                                tmpDatasBeanList.add(childLostBean);
                                tmpDatasBeanList.add(datasBeanList.get(i));
                                isDel = true;
                            }
                        }
                        if (isDel) {
                            // Removing through the iterator drops the placed record from the held
                            // list while it is being walked, so it is never added a second time.
                            emergencyInfoIterator.remove();
                        }
                        break;
                    }
                    if (tmpDatasBeanList != null) {
                        datasBeanList = tmpDatasBeanList;
                    }
                }
            }
        }
        return datasBeanList;
    }

    @NonNull
    private ChildLostEntity.DatasBean buildLostChildByEmergency(EmergencyInfo.DocsBean emergencyBean) {
        // Maps an emergency record onto the child item type so the adapter can show both kinds in
        // one list.
        ChildLostEntity.DatasBean childLostBean = new ChildLostEntity.DatasBean();
        childLostBean.setId(emergencyBean.getId());
        childLostBean.setCase_id(emergencyBean.getPid());
        childLostBean.setChild_name(emergencyBean.getPName());
        // A pSex of "1" becomes "M", and any other value becomes "F".
        childLostBean.setChild_sex(emergencyBean.getPSex().equals("1")?"M":"F");
        List<String> headPhotoLists = new ArrayList<>();
        headPhotoLists.add(emergencyBean.getHeadPhoto());
        // The single head photo becomes a one-element image list.
        childLostBean.setChild_img_url(headPhotoLists);
        childLostBean.setLostTime(emergencyBean.getLostTime());
        childLostBean.setLostLocation(emergencyBean.getLostAddress());
        // Every converted record gets this same fixed channel page id, and the source record is
        // attached to the item.
        childLostBean.setChannelPageId("T1399700447917");
        childLostBean.setEnergencyInfoBean(emergencyBean);
        return childLostBean;
    }

}
