/*
 * Shows a paged feed of recommended news under a header grid of self-help shortcuts, and mixes in
 * missing-child notices for users who follow either of two fixed pages. Setup in onActivityCreated
 * builds the list and header, registers an app-wide observer and fetches page 0; pull-to-refresh
 * and load-more both go through reqRecomData with a different callback each. On refresh the list
 * is replaced, and for those pages a second request fetches missing-child entries first, filters
 * them by date and splices some into the page. Entries left over in mChildLostList are spliced
 * into later pages. The observer is attached when the activity is created and detached in
 * onDetach.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.FlashLightActivity;
import cneb.app.activity.LostIdentityCardActivity;
import cneb.app.activity.LostIdentityPhotoActivity;
import cneb.app.activity.NightSosActivity;
import cneb.app.activity.OneKeySosActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.activity.VoiceHelpSmsActivity;
import cneb.app.activity.WebViewActivity;
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.adapter.PageListAdapter;
import cneb.app.adapter.RecoSelfHelpMenuAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.ChildLostEntity;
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
import cneb.app.utils.TimeTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * Also receives taps from the header grid through onItemClick, so grid positions decide which
 * helper screen opens.
 */
public class RecomListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Read back in onCreate as mPage; when the arguments lack this key, getInt returns 0.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    private static final String TAG = RecomListFragment.class.getSimpleName();
    private int mPage;
    /**
     * Backing list handed to PageListAdapter, so every change to it must be followed by
     * notifyDataSetChanged on mRecomAdapter.
     */
    public ArrayList<IndexEntity> mRecomList = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private HttpUtils mHttpUtils;
    private RefreshCallBack refreshCall;
    private LoadMoreCallback loadMoreCallBack;
    /**
     * -1 until a response reports numPage, so load-more never stops before the first reply
     * arrives.
     */
    private int mTotalPage = -1;
    /**
     * Zero-based page index sent as the start parameter; refresh resets it to 0, load-more
     * pre-increments it and a failed load-more rolls it back.
     */
    private int mCurrPage = 0;
    private PageListAdapter mRecomAdapter;
    private BaseActivity mActivity;
    private String mPageId;
    private View mView;
    private SharePersistent instance;
    private String mChannelTitle;
    /**
     * Receives app-wide events once attached in onActivityCreated; it keeps this fragment
     * referenced until onDetach detaches it.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG,type);
                    // A network change refetches only when nothing is shown yet, so a list that is
                    // already filled is not reloaded when the connection returns.
                    if (mRecomList.isEmpty() && NetUtil.hasNetwork(getActivity())) {
                        mCurrPage = 0;
                        reqRecomData(mCurrPage,refreshCall);
                    }
                    break;
                case Consts.sUPDATE_RECOM_CONCERN_TAG:
                    LogTools.e(TAG, "修改了推荐关注(兴趣)标签成功...");
                    // The followed page IDs must be reloaded before the request, because
                    // reqRecomData reloads them only when mPageId is empty.
                    mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
                    if (NetUtil.hasNetwork(getActivity())) {
                        mCurrPage = 0;
                        reqRecomData(mCurrPage, refreshCall);
                    }
                    break;

            }
        }
    };
    /**
     * Only the channel name is stored in the arguments, under "pageTitle"; the page index passed
     * in is not stored.
     */
    public static RecomListFragment newInstance(int page, NewsChannelTable newsChannelTable) {
        RecomListFragment fragment = new RecomListFragment();
        Bundle args = new Bundle();
        args.putString("pageTitle", newsChannelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recom, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = SharePersistent.getInstance();
        mActivity = (BaseActivity) getActivity();
        // Must precede the first request so that a network change or tag update while loading
        // still reaches this fragment.
        AppObserverFactory.getInstance().attach(mIAppObserver);
        mRecyclerView = (XRecyclerView)mView.findViewById(R.id.rvRecom);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        //添加自救头部
        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        // The header holds the self-help GridView, which is wired to this fragment's onItemClick
        // rather than to the list adapter.
        View header = inflaters.inflate(R.layout.rv_head_reco,null,false);
        mRecyclerView.addHeaderView(header);
        GridView gvSelfHelp = (GridView) header.findViewById(R.id.gvSelfHelp);

        RecoSelfHelpMenuAdapter adapter = new RecoSelfHelpMenuAdapter(getActivity());
        gvSelfHelp.setAdapter(adapter);
        gvSelfHelp.setOnItemClickListener(this);

        mHttpUtils = new HttpUtils();
        refreshCall = new RefreshCallBack();
        loadMoreCallBack = new LoadMoreCallback();
        // Refresh and load-more use separate callbacks because refresh replaces the list while
        // load-more appends to it.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mCurrPage = 0;
                reqRecomData(mCurrPage, refreshCall);
            }

            @Override
            public void onLoadMore() {
                // Example: a reply with numPage "3.0" sets mTotalPage to 3; pages 1, 2 and 3 are
                // then requested and the next pull only ends the loading indicator.
                if (mCurrPage == mTotalPage) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    // Pre-increment so the request asks for the next page;
                    // LoadMoreCallback.onFailure decrements it again so the same page is retried.
                    reqRecomData(++mCurrPage, loadMoreCallBack);
                }
            }
        });
        // The adapter holds mRecomList itself, so the callbacks below clear and refill that same
        // list object instead of assigning a new one.
        mRecomAdapter = new PageListAdapter(getActivity(), mRecomList);
        mRecyclerView.setAdapter(mRecomAdapter);
        mRecyclerView.setRefreshing(true);
        mRecomAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                LogTools.d(TAG,"点击位置：" + pos);
                toDetailActivity((IndexEntity) data);
            }
        });

        // mPageId also decides in RefreshCallBack whether missing-child data is fetched.
        mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
        mCurrPage = 0;
        reqRecomData(mCurrPage, refreshCall);
    }

    /**
     * Builds the feed URL from the page index, the followed page IDs and the city tag, then sends
     * a GET through xUtils; the callback decides whether the result replaces or extends the list.
     */
    public void reqRecomData(int page, RequestCallBack callBack) {
        if (TextUtils.isEmpty(mPageId)) {
            mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
        }

        // mPageId and the city tag are appended without URL encoding.
        String recomDataUrl = "http://uc.newsportal.example:8080/GetPageCollServlet?TYPE=mark&start=" + page
                + "&pageId=" + mPageId + "&tag=" + getCitysTag();

        LogTools.d(TAG,"获取推荐页数据....",recomDataUrl);

        mHttpUtils.send(HttpRequest.HttpMethod.GET, recomDataUrl, callBack);
    }


    /**
     * 获取推荐页本地信息数据
     */
    private String getCitysTag() {
        // Automatic location defaults to on, so the located city is included unless the user
        // turned it off.
        boolean isAutoLocation = SharePersistent.getInstance().getBoolean(getActivity(),
                "isAutoLocation", true);//自动定位

        String cityJson = SharePersistent.getInstance().getString(getActivity(),
                "cityList", "").trim();

        // Builds a comma-separated list: the located city first, when enabled, then each saved
        // city not already in the string.
        String cityTag = "";
        if (isAutoLocation) {
            cityTag = SharePersistent.getInstance()
                    .getString(getActivity(), "loca_city", "北京") + ",";
        }
        // An empty saved city list yields "all" and drops the located city as well.
        if (!TextUtils.isEmpty(cityJson)) {
            List<CityEntity> cityList = JSON.parseArray(cityJson, CityEntity.class);
            if (cityList != null && !cityList.isEmpty()) {
                for (CityEntity city : cityList) {
                    String cityName = city.getName();
                    // The check is a substring test, so a name already contained in the tag is
                    // skipped. Example: located "北京" plus saved [上海, 北京] gives "北京,上海,", then
                    // "北京,上海" after the trailing comma is cut.
                    if(!TextUtils.isEmpty(cityName) && !cityTag.contains(cityName)) {
                        cityTag += city.getName() + ",";
                    }

                }
            }

            if (cityTag.endsWith(",")) {
                cityTag = cityTag.substring(0, cityTag.length() - 1);
            }

        } else {
            cityTag = "all";
        }

        LogTools.d(TAG, "获取推荐页本地信息数据", "是否开启定位：" + isAutoLocation,
                "城市列表：" + cityJson, "处理后城市：" + cityTag);

        return cityTag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Intent intent = new Intent(getActivity(), FlashLightActivity.class);
                startActivity(intent);
                break;
            case 1:
                Intent yuyin = new Intent(getActivity(), YuyinHelpActivity.class);
                startActivity(yuyin);
                break;
            case 2:
                try {
                    // Places a direct call to 110 with ACTION_CALL; any exception from
                    // startActivity is caught and only printed, so the tap does nothing.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "110"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                //跳转身份证
                EnterIdentity();
                break;
            case 4:
                Intent smsIntent = new Intent(getActivity(), VoiceHelpSmsActivity.class);
                startActivity(smsIntent);
                break;
            case 5:
                // The image view of the tapped grid cell is sent with the event, so observers can
                // act on that exact view.
                ImageView ivHeadRecom = (ImageView) view.findViewById(R.id.ivHeadRecom);
                AppObserverFactory
                        .getInstance()
                        .notifyAppObservers(Consts.sSelfHelpSFSound,
                                ivHeadRecom);
                break;

            case 6:
                Intent night = new Intent(getActivity(), NightSosActivity.class);
                startActivity(night);
                break;
            case 7:
                // One-key SOS requires a logged-in user; otherwise a toast is shown and no screen
                // opens.
                if(!Tools.isLogin(getActivity())) {
                    ToastUtils.showToast(getActivity(), Tools.getStr(getActivity(), R.string.notLoginTips));
                    break;
                }

                Intent it = new Intent(getActivity(),OneKeySosActivity.class);
                startActivity(it);
                break;
        }
    }

    //身份证照片是否已录入
    private void EnterIdentity() {
        // All identity values come from SharePersistent; missing strings default to empty.
        boolean isSetUpIdentity = instance.getBoolean(getActivity(), "is_setup", false);
        String head_path = instance.getString(getActivity(), "head_path", "");
        String name = instance.getString(getActivity(), "name", "");
        String phone = instance.getString(getActivity(), "phone", "");
        String other_phone = instance.getString(getActivity(), "other_phone", "");
        Intent intent;
        //如果已填过身份信息且未清除，则直接进入失踪人员信息录入界面
        if (isSetUpIdentity) {
            // A saved identity skips the ID-card step and hands the stored photo path, name and
            // phones straight to the photo screen.
            intent = new Intent(getActivity(), LostIdentityPhotoActivity.class);
            intent.putExtra("head_path", head_path);
            intent.putExtra("name", name);
            intent.putExtra("phone", phone);
            intent.putExtra("other_phone", other_phone);
            intent.putExtra("is_slefhelp_enter", true);

        } else
            intent = new Intent(getActivity(), LostIdentityCardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with attach in onActivityCreated so the observer stops calling into this fragment
        // after it leaves its activity.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * Handles page 0. When a missing-child page is followed, finishing the refresh indicator and
     * filling the list are left to getLostChildData.
     */
    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG,"刷新数据失败...",msg);
            mRecyclerView.refreshComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG,"刷新数据成功...",mCurrPage,responseInfo.result);
            JSONObject root = JSON.parseObject(responseInfo.result);
            // numPage goes through Double because the value can be a decimal string, for example
            // "2.0" becomes 2.
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);

            if (list != null) {
                //如果关注了走失儿童相关页面,就获取走失儿童数据
                if (mPageId.contains("PAGE1446173422783934") || mPageId.contains("PAGE1467634207954743")) {
                    // Child data is always requested from its first page on refresh.
                    mChildLostCurPage = 1;
                    getLostChildData(list);
                } else {
                    // Without the missing-child pages, leftover child entries are dropped so later
                    // load-more pages do not receive them.
                    mRecyclerView.refreshComplete();
                    mChildLostList.clear();//清空走失儿童数据
                    mRecomList.clear();
                    mRecomList.addAll(list);
                    mRecomAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Appends a further page; leftover missing-child entries from the refresh are spliced into it
     * before it is added.
     */
    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // Undoes the pre-increment in onLoadMore so the next pull asks for the same page
            // again.
            mCurrPage--;
            LogTools.d(TAG,"分页获取数据失败...",msg);
            mRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Ends the loading indicator before parsing, so it is cleared even if parsing the body
            // fails.
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG,"分页加载数据成功...",responseInfo.result);

            JSONObject root = JSON.parseObject(responseInfo.result);
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);

            if (list == null || list.isEmpty()) {

                mRecomAdapter.notifyDataSetChanged();
            } else {
                //以前的走失儿童数据，加入到列表中，并且该条走失儿童数被移除
                dealRecomList(mChildLostList,list,true);
                // list now holds both news and any spliced child entries, and goes at the end of
                // the shown list.
                mRecomList.addAll(list);
                mRecomAdapter.notifyDataSetChanged();
            }

        }
    }

/*走失儿童start*/
    private int mChildLostCurPage = 1;
    /**
     * Holds child entries fetched on refresh and not yet placed; dealRecomList removes each entry
     * it inserts, so each child appears at most once.
     */
    private List<ChildLostEntity.DatasBean> mChildLostList = new ArrayList<>();

    /**
     * Runs only from RefreshCallBack; list is the freshly fetched news page, which always ends up
     * replacing mRecomList whether this request succeeds, fails or returns nothing useful.
     */
    private void getLostChildData(final List<IndexEntity> list) {
        OkHttpUtils.get()
                .url("http://ads.charity.example/daguai/lists.php?")
                .addParams("page", String.valueOf(mChildLostCurPage))
                .addParams("size",String.valueOf(50))
                .addParams("jsonp","do")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // These callbacks run only after a refresh, so the indicator is closed
                        // only if no load-more has moved the page index in the meantime.
                        if (mCurrPage == 0) {
                            mRecyclerView.refreshComplete();
                        }
                        mRecomList.clear();
                        mRecomList.addAll(list);
                        mRecomAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        if (mCurrPage == 0) {
                            mRecyclerView.refreshComplete();
                        }
                        LogTools.e(TAG,"获取儿童走失源数据",(mChildLostCurPage),result);

                        // An empty body or the literal "error" shows the news page without child
                        // entries.
                        if(TextUtils.isEmpty(result)) {
                            mRecomList.clear();
                            mRecomList.addAll(list);
                            mRecomAdapter.notifyDataSetChanged();

                        }else if(result.equals("error")){
                            mRecomList.clear();
                            mRecomList.addAll(list);
                            mRecomAdapter.notifyDataSetChanged();

                        } else {
                            // 去掉 jsonp 包装
                            String json = (result.endsWith(")") && result.length() > 1) ?
                                    result.substring(result.indexOf("(") + 1, result.lastIndexOf(")")):result;
                            // The body is a JSONP reply; the JSON is taken between the first "("
                            // and the last ")", so "do({...})" becomes "{...}" before Gson parses
                            // it.
                            ChildLostEntity childLostEntity = new Gson().fromJson(json,ChildLostEntity.class);
                            List<ChildLostEntity.DatasBean> childLostEntityDatas = childLostEntity.getDatas();
                            // pagesum is parsed through Float so a decimal string such as "4.0"
                            // becomes 4.
                            int datapage_total = (int)Float.parseFloat(childLostEntity.getPagesum());
                            // With no child data the news page is still shown below, just without
                            // inserts.
                            if(childLostEntityDatas == null || childLostEntityDatas.isEmpty()) {

                            }else{
                                //移除过期的儿童走失数据
                                mChildLostList.clear();
                                mChildLostList.addAll(childLostEntityDatas);
                                dealLostChildList(mChildLostList);
                                //加入到推荐页数据源
                                dealRecomList(mChildLostList, list, false);
                            }

                            // list was changed in place by dealRecomList, so it already holds the
                            // inserted child entries.
                            mRecomList.clear();
                            mRecomList.addAll(list);
                            mRecomAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 将走失源的修改时间和发布时间与当前时间比较,过期的数据从列表中移除
     * @param childLostList
     */
    private void dealLostChildList(List<ChildLostEntity.DatasBean> childLostList) {
        // Removes entries through the iterator because the list is changed while it is walked.
        if(!childLostList.isEmpty()) {
            for (Iterator<ChildLostEntity.DatasBean> iter = childLostList.iterator(); iter.hasNext();) {
                ChildLostEntity.DatasBean childLostEntity = iter.next();
                // An entry stays only if judgment24Date accepts its creation time and also its
                // modification time when one is given; an accepted modification time still goes on
                // to the creation-time check below.
                boolean is24 = TimeTools.judgment24Date(childLostEntity.getGmtModified());
                if(!TextUtils.isEmpty(childLostEntity.getGmtModified())
                        && !is24) {
                    LogTools.d(TAG,"移除儿童走失姓名：" + childLostEntity.getChild_name()
                            + "发布时间：" + childLostEntity.getGmCreate() + "修改发布时间：" + childLostEntity.getGmtModified());
                    iter.remove();
                } else {
                    // Reached when the modification time is empty or was accepted; the creation
                    // time decides alone from here.
                    boolean is24Date = TimeTools.judgment24Date(childLostEntity.getGmCreate());
                    if(!is24Date) {
                        LogTools.d(TAG,"移除儿童走失姓名：" + childLostEntity.getChild_name()
                                + "发布时间：" + childLostEntity.getGmCreate() + "修改发布时间：" + childLostEntity.getGmtModified());
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * 在推荐列表的固定位置插入走失儿童数据，插入的数据从 childLostList 中移除
     * @param childLostList
     * @param list
     * @param isLoadMore
     */
    private void dealRecomList(List<ChildLostEntity.DatasBean> childLostList, List<IndexEntity> list, boolean isLoadMore) {
        // Inserts one child entry at each chosen index while entries remain. Because list.size()
        // is read on each pass, inserts extend the loop. Example: 10 news and 5 children on
        // refresh insert at 3, 7 and 11 (the size is 12 by then), leaving 2 children for the next
        // load-more page.
        if (childLostList != null && !childLostList.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                IndexEntity indexEntity = list.get(i);
                indexEntity.getPageId();
                // && binds tighter than ||, so a refresh uses indexes 3, 7, ... 35 and load-more
                // uses 1, 5, ... 33; each insert shifts later news down by one, keeping three news
                // items between inserts.
                if ((i == 3
                        || i == 7 || i == 11 || i == 15 || i == 19
                        || i == 23 || i == 27 || i == 31 || i == 35) && !isLoadMore ||
                        isLoadMore && (i == 1 || i == 5 || i == 9 || i == 13 || i ==17 || i ==21
                                || i == 25  || i == 29 || i == 33)) {
                    // Loops only to take the first remaining entry; the break after one insert
                    // makes this a single removal.
                    for (Iterator<ChildLostEntity.DatasBean> iter = childLostList.iterator(); iter.hasNext(); ) {
                        IndexEntity tmpIndexEntity = new IndexEntity();
                        ChildLostEntity.DatasBean childLost = iter.next();
                        tmpIndexEntity.setId(childLost.getId());
                        tmpIndexEntity.setPageId("T1399700447918");
                        tmpIndexEntity.setChildLostEntity(childLost);
                        // Inserting at i pushes the news item that was at i to i+1; indexEntity
                        // still refers to that shifted item, which is what the log line shows.
                        list.add(i, tmpIndexEntity);
                        iter.remove();
                        // Only one child entry is used per chosen index.
                        break;
                    }
                    LogTools.e(TAG, "推荐页关注列表中插入走失儿童数据...","插入位置："+i,indexEntity.getTitle(),"PAGE1409368873582889",list.size());
                }
            }
        }
    }

    /*走失儿童end*/

    private void toDetailActivity(IndexEntity entity) {
        // Entries spliced in by dealRecomList carry the fixed marker page ID "T1399700447918",
        // which selects the web-page branch.
        String pageId = entity.getPageId();

        final Intent intent = new Intent();
        //走失儿童跳转H5
        if(!TextUtils.isEmpty(pageId) && pageId.equals("T1399700447918")) {
            ChildLostEntity.DatasBean childLostEntity =  entity.getChildLostEntity();
            intent.setClass(getActivity(), WebViewActivity.class);

            // detailurl is changed with regex replaceAll: "detail.php" becomes "detail_h5.html"
            // and every "id" becomes "keyId", for example "detail.php?id=5" becomes
            // "detail_h5.html?keyId=5".
            String h5Url = "http://findchild.newsportal.example/findChild/" +
                    childLostEntity.getDetailurl().replaceAll("detail.php","detail_h5.html")
                    .replaceAll("id","keyId");
            LogTools.d(TAG,childLostEntity.getChild_name(),h5Url);

            intent.putExtra("DETAIL_URL", h5Url);
            intent.putExtra("pageTitle","公安部儿童失踪权威发布");
            startActivity(intent);
        } else {

            //设置当前信息是详情跳转的哪种类型
            PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);

            // News entries pass the URL, the ID and a DetailEntity copied from the list item, so
            // the detail screen has these fields before it loads anything.
            intent.putExtra("DETAIL_URL", entity.getUrl());
            intent.putExtra("DETAIL_ID", entity.getId());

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
            intent.putExtra("pageTitle", mChannelTitle);

            // "vide" 为视频类型
            String type = entity.getType();
            // The type alone picks the target screen: "vide" opens the video detail screen, any
            // other or empty value opens the normal detail screen.
            if (!TextUtils.isEmpty(type) && type.equals("vide")) {
                intent.setClass(getActivity(), VideoDetailActivity.class);
            } else {
                intent.setClass(getActivity(), DetailActivity.class);
            }
            startActivity(intent);

            LogTools.d(TAG, "跳转详情页",
                    "brief" + entity.getBrief(),
                    "id:" + entity.getId(),
                    "publishdate:" + entity.getPublishdate(),
                    "title:" + entity.getTitle(),
                    "url:" + entity.getUrl(),
                    "type:" + entity.getType(),
                    "imgUrl:" + entity.getImgUrl(),
                    "isBigImg:" + entity.isBigImg(),
                    "pageId:" + entity.getPageId());
        }
    }

}
