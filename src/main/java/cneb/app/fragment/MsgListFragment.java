/*
 * Shows the logged-in user's messages as a paged list fetched over HTTP, and lets the user select
 * items in an edit mode and delete them with a second request. onCreateView sends the first
 * request with RefreshCallBack, which fills mRecomList and builds the adapter; scrolling to the
 * end sends the next page with LoadMoreCallback, which appends to the same list. mRecomList holds
 * what is shown, mToDelList holds the checked subset, and mCurrPage/mTotalPage decide whether
 * another page may be requested. Edit-button, bottom-bar and delete-button state is cached in
 * fields and pushed to the host SosMessageActivity, which must be that activity type.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.SosMessageActivity;
import cneb.app.adapter.MsgListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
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
 * Every network callback and button update goes through sosMsgActivity, so this fragment only
 * works inside a SosMessageActivity.
 */
public class MsgListFragment extends BaseFragment {

    private static final String TAG = MsgListFragment.class.getSimpleName();

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";

    /** 带数据的页面的view */
    private View mView;
    private Button mBtnBottom;

    private int mPage;
    private View mEmptyView;
    private ViewStub mEmptyViewStub;
    private String mChannelId;
    private HttpUtils mHttpUtils;
    private MsgListFragment mFragment;
    private XRecyclerView mXRecyclerView;
    private MsgListAdapter mMsgListAdapter;
    private SosMessageActivity sosMsgActivity;

    public List<IndexEntity> mRecomList = new ArrayList<IndexEntity>();
    // 待删除列表
    private List<IndexEntity> mToDelList = new ArrayList<IndexEntity>();

    // 总页数
    private int mTotalPage = -1;
    // 数据总数
    private int mNumFound = 0;
    // 每页条目数，默认每页10条
    private int mRows = 10;
    // 当前页数
    private int mCurrPage = 0;
    // 是否全选
    private boolean mIsAllCheck;
    //是否进入删除状态（勾选列表显示）
    private boolean mIsEdit;

    // 编辑按钮的状态，默认不可点击
    private boolean editEnable = false;
    // 编辑按钮透明度
    private int alpha = 175;
    // 底部条的显示/隐藏
    private int bottomV = View.GONE;
    // 编辑按钮的背景
    private int editBtnBg = R.drawable.mine_btn_delete;
    // 编辑按钮的文字
    private String editBtnText = "";
    private String loginId;

    /**
     * The page index and channel id travel in the arguments Bundle, so onCreate can read them back
     * after the system recreates the fragment.
     */
    public static MsgListFragment newInstance(int page, String shortName) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(PAGE_CHANNEL_ID, shortName);
        MsgListFragment pageFragment = new MsgListFragment();

        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // getArguments() is only filled by newInstance, so creating the fragment any other way
        // makes these lookups fail.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tab_msg_list, container, false);
        //找出子View对象
        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rv_msg_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is turned off and onRefresh below is empty, so after creation the list
        // changes only through reqData and deletions.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mXRecyclerView.setRefreshing(true);

        // The cast throws ClassCastException if the host is any other activity; the result is kept
        // because callbacks later use it to show dialogs and toasts.
        sosMsgActivity = (SosMessageActivity) getActivity();
        mHttpUtils = new HttpUtils();

        final RefreshCallBack refreshCall = new RefreshCallBack();
        final LoadMoreCallback loadMoreCallBack = new LoadMoreCallback();

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (mIsEdit) return;
                // mTotalPage starts at -1, so before the first response 0 + 1 >= -1 and load-more
                // just completes. Example: numFound 25 and rows 10 give mTotalPage 3, so pages 0,
                // 1 and 2 load and at mCurrPage 2 the check 3 >= 3 stops further requests.
                if (mCurrPage + 1 >= mTotalPage) {
                    mXRecyclerView.loadMoreComplete();
                } else {
                    LogTools.d(TAG, "加载更多数据...");
                    // The page counter is advanced before the request; LoadMoreCallback moves it
                    // back when the request fails or the reply is not a JSON object.
                    reqData(++mCurrPage, loadMoreCallBack);
                }
            }
        });

        // The first request always uses RefreshCallBack, because only that callback creates and
        // attaches the adapter.
        reqData(mCurrPage, refreshCall);

        return mView;
    }

    /**
     * Called after every successful load, since RefreshCallBack may have replaced the adapter and
     * the new one needs the listener again.
     */
    private void setItemClick() {
        mMsgListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                LogTools.d(TAG, "点击位置：" + pos);
                if (mIsEdit) {
                    // In edit mode a tap toggles the row's checkbox and copies the result onto the
                    // entity at pos, which assumes adapter positions match mRecomList order.
                    CheckBox msgCheck = (CheckBox) view.findViewById(R.id.cbCheck);
                    msgCheck.toggle();
                    IndexEntity entity = mRecomList.get(pos);
                    entity.setChecked(msgCheck.isChecked());
                    updateDelList(entity);
                } else {
                    goToDetail(data);
                }
            }
        });
    }

    /**
     * Keeps mToDelList in step with one entity's checked flag; removal relies on the entity's
     * equals, and the delete button stays enabled while anything is selected.
     */
    public void updateDelList(IndexEntity entity) {
        // 记录待删数据
        if (entity.isChecked()) {
            mToDelList.add(entity);
        } else {
            mToDelList.remove(entity);
        }
        // 设置删除按钮是否可点击的状态
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }

    /**
     * Records the item's detail type, then copies the list entity's fields into a DetailEntity
     * sent as an extra along with the URL, so DetailActivity gets everything it needs from the
     * intent.
     */
    public void goToDetail(Object data) {
        IndexEntity entity = (IndexEntity) data;
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("DETAIL_URL", entity.getUrl());
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setImgUrl(entity.getImgUrl());
        detailEntity.setType(entity.getType());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        startActivity(intent);

        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity
                .getId(), "publishdate:" + entity.getPublishdate(), "title:" +
                entity.getTitle(), "url:" + entity.getUrl(), "type:" + entity.getType
                (), "imgUrl:" + entity.getImgUrl(), "isBigImg:" + entity
                .isBigImg(), "pageId:" + entity.getPageId());
    }

    /**
     * 更新按钮状态
     */
    public void onPageShow() {
        // The host activity's buttons are shared by several pages, so this replays this page's
        // cached state when it becomes visible.
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }

    /**
     * 显示空数据视图
     */
    public void showEmptyView() {
        // 首次加载，inflate出空视图
        if (mEmptyViewStub == null) {
            // A non-null mEmptyViewStub marks that the stub was already inflated; a ViewStub can
            // be inflated only once, so later calls just show mEmptyView again.
            mEmptyViewStub = (ViewStub) mView.findViewById(R.id.msg_empty_view_stub);
            mEmptyView = mEmptyViewStub.inflate();
            mBtnBottom = (Button) mEmptyView.
                    findViewById(R.id.btnBottom);
            mBtnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                    intent.setClass(sosMsgActivity, HomeActivity.class);
                    startActivity(intent);
                    // The bottom button opens HomeActivity with the tab index extra and finishes
                    // the host, so back does not return to the empty message screen.
                    sosMsgActivity.finish();
                }
            });
        } else {// 不是首次加载空视图，只显示空视图
            mEmptyView.setVisibility(View.VISIBLE);
        }

        mXRecyclerView.setVisibility(View.GONE);

        // 状态复位
        mIsAllCheck = false;
        mIsEdit = false;
        setStateSet();
        // 设置编辑按钮不可用及透明度
        editEnable = false;
        alpha = 175;
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        // 设置删除按钮不可用
        sosMsgActivity.setmDelBtn(false);
        // 设置编辑按钮
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        // 恢复选中状态
        if (mMsgListAdapter != null) mMsgListAdapter.restoreDefault();
    }

    /**
     * 隐藏空视图
     */
    public void hideEmptyView() {
        // The empty view exists only if showEmptyView ran before, so the stub field guards against
        // a null mEmptyView.
        if (mEmptyViewStub != null) {
            mEmptyView.setVisibility(View.GONE);
        }

        mXRecyclerView.setVisibility(View.VISIBLE);
        // Full alpha (255) and an enabled edit button mark that there are items to edit;
        // showEmptyView sets 175 and disabled.
        editEnable = true;
        alpha = 255;
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
    }

    /**
     * 操作编辑时
     */
    public void setIsEdit() {
        // The adapter is created only in RefreshCallBack.onSuccess, so edit mode cannot start
        // before the first successful load.
        if (mMsgListAdapter == null) {
            ToastUtils.showToast(getContext(), "请等待数据加载完成");
            return;
        }
        mIsEdit = !mIsEdit;
        setStateSet();
        // 设置编辑按钮
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        // 显示/隐藏底部条
        sosMsgActivity.showOrHideBottomBar(bottomV);
        // 设置删除按钮不可用
        sosMsgActivity.setmDelBtn(false);
        // 清空待删除列表
        mToDelList.clear();

        // 通知适配器是否处于编辑模式
        mMsgListAdapter.setIsEdit(mIsEdit);
    }

    /**
     * 操作全选时
     */
    public void setIsAllEdit() {
        // Flips select-all; the delete button follows the flag, and notifyDataSetChanged redraws
        // every checkbox from the entities' flags.
        mIsAllCheck = !mIsAllCheck;
        checkAll();
        // 更改删除按钮状态
        sosMsgActivity.setmDelBtn(mIsAllCheck);
        // 通知数据集更改
        mMsgListAdapter.notifyDataSetChanged();
    }

    public void checkAll() {
        // Clearing first keeps each entity in mToDelList at most once, whichever branch runs.
        mToDelList.clear();
        if (mIsAllCheck) {
            for (IndexEntity entity : mRecomList) {
                entity.setChecked(true);
                mToDelList.add(entity);
            }
        } else {
            for (IndexEntity entity : mRecomList) {
                entity.setChecked(false);
            }
        }
    }

    // 设置编辑、底部条的状态
    public void setStateSet() {
        // Only updates the cached fields; callers such as setIsEdit and showEmptyView push them to
        // the activity afterward.
        if (mIsEdit) {
            bottomV = View.VISIBLE;
            editBtnBg = R.color.appThemBg;
            editBtnText = "取消";
        } else {
            bottomV = View.GONE;
            editBtnBg = R.drawable.mine_btn_delete;
            editBtnText = "";
        }
    }

    /**
     * 请求数据
     */
    public void reqData(int start, RequestCallBack callBack) {
        // The page counter is sent as the start parameter, and the login id is read from shared
        // preferences on each call, with an empty string if none is stored.
        LogTools.d(TAG, start, mChannelId);

        loginId = SharePersistent.getInstance().getString(sosMsgActivity,
                "LOGIN_USER_ID", "");

        // 分页加载
        StringBuilder urlBuilder = new StringBuilder("http://uc.emergency.example:8080/AppWordsByNew?user_id=")
                .append(loginId).append("&start=").append(start);

        // The timeout is 10000 ms; the loading dialog shown here is dismissed by each callback on
        // success or failure.
        mHttpUtils.configTimeout(10000);
        sosMsgActivity.showLoadingDialog();

        mHttpUtils.send(HttpRequest.HttpMethod.POST, urlBuilder.toString(), callBack);

        LogTools.d(TAG, start, mChannelId, urlBuilder.toString());
    }

    /**
     * 执行删除操作
     */
    public void deDelete() {
        // Nothing is sent unless there is a selection and a non-empty list.
        if (mToDelList == null || mToDelList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请先选择要删除的数据");
        } else if (mRecomList == null || mRecomList.size() == 0) {
            ToastUtils.showToast(getActivity(), "数据为空，无法删除");
        } else {
            StringBuilder idStr = new StringBuilder();
            for (IndexEntity entity : mToDelList) {
                idStr.append(entity.getId()).append(",");
            }
            // The loop leaves a trailing comma, which is removed here; ids 5 and 9 become "5,9".
            // The list is not empty here, so there is always a comma to remove.
            idStr.deleteCharAt(idStr.length() - 1);
            sendDataToDel(idStr.toString());
        }
    }

    /**
     * Sends the comma-separated ids with the user id as a GET request; any successful HTTP reply
     * runs processDataList without the body being checked.
     */
    public void sendDataToDel(String id) {
        if (mHttpUtils == null) mHttpUtils = new HttpUtils();
        loginId = SharePersistent.getInstance().getString(sosMsgActivity,
                "LOGIN_USER_ID", "");

        StringBuilder urlBuilder = new StringBuilder("http://uc.emergency.example:8080/AppDelWordsByNew?user_id=")
                .append(loginId)
                .append("&pids=")
                .append(id);

        LogTools.e(TAG, "url", urlBuilder.toString());
        // 设置超时时间
        mHttpUtils.configTimeout(10000);
        sosMsgActivity.showLoadingDialog("正在删除");
        mHttpUtils.send(HttpRequest.HttpMethod.GET, urlBuilder.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                sosMsgActivity.dismissLoadingDialog();
                ToastUtils.showToast(sosMsgActivity.getApplicationContext(), R.string.network_fail);
                LogTools.e(TAG, msg);
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                sosMsgActivity.dismissLoadingDialog();
                LogTools.d(TAG, responseInfo.result);
                processDataList();
            }
        });
    }

    /**
     * 删除成功后更新列表
     * @see #sendDataToDel(String)
     */
    public void processDataList() {
        // If every shown item was selected, the list is emptied and the empty view shown;
        // otherwise only the selected entities are removed, so 10 shown with 3 selected leaves 7.
        mIsAllCheck = mToDelList.size() == mRecomList.size();
        if (mIsAllCheck) {
            mRecomList.clear();
            mToDelList.clear();
            // showEmptyView also resets edit and select-all mode and restores the adapter's
            // default selection state.
            showEmptyView();
        } else {
            for (IndexEntity entity : mToDelList) {
                mRecomList.remove(entity);
            }
            mToDelList.clear();
        }
        // The adapter is given the shortened list so the deleted rows disappear without a new
        // request.
        mMsgListAdapter.setDatas(mRecomList);
        ToastUtils.showToast(sosMsgActivity, "删除成功");
    }

    /**
     * 制造假数据
     */
    public List<IndexEntity> fakeMsgData(List<IndexEntity> list) {
        IndexEntity entity;
        entity = list.get(0);
        for (int i = 0; i < 35; i++) {
            IndexEntity newEntity = new IndexEntity();
            newEntity.setBrief(entity.getBrief());
            newEntity.setType(entity.getType());
            newEntity.setBrief(entity.getImgUrl());
            newEntity.setPublishdate(entity.getPublishdate());
            newEntity.setPageId(entity.getPageId());
            newEntity.setTitle(entity.getTitle());
            list.add(newEntity);
        }
        return list;
    }

    /**
     * 加载更多数据的回调
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        /**
         * Appends the next page to mRecomList and recomputes mTotalPage from the reply's numFound
         * and rows.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mXRecyclerView.loadMoreComplete();
            sosMsgActivity.dismissLoadingDialog();

            LogTools.d(TAG, mChannelId, "分页加载数据成功...", responseInfo.result);
            // An empty or non-JSON reply counts as a failure: the page counter goes back so the
            // same page is requested next time.
            if (!JSON.isValidObject(responseInfo.result)) {// 空的或不是 JSON 的应答：同加载失败
                --mCurrPage;
                return;
            }

            // 判断数据是否全部加载完成
            JSONObject root = JSON.parseObject(responseInfo.result);
            // numFound goes through Double so values like "25.0" still parse; when rows is missing
            // the previous mRows is kept.
            if (root.getString("numFound") != null && !root.getString("numFound").equals
                    ("")) {
                // 数据条目总数
                mNumFound = Double.valueOf(root.getString("numFound")).intValue();
                if (root.getString("rows") != null && !root.getString("rows").equals("")) {
                    // 每页条目数
                    mRows = Double
                            .valueOf(root.getString("rows")).intValue();
                }
                // The page count rounds up: 25 items at 10 per page gives 25/10 + 1 = 3.
                mTotalPage = (mNumFound % mRows == 0) ? (mNumFound / mRows) : (mNumFound /
                        mRows + 1);
            } else {// 未取到总数，防止加载逻辑出错，只加载当前页
                // Setting mTotalPage to mCurrPage makes the next onLoadMore check mCurrPage + 1 >=
                // mTotalPage true, so no further page is requested.
                mTotalPage = mCurrPage;
            }

            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);

            if (list == null || list.isEmpty()) {
                // An empty page tells the list there is nothing more to load.
                mXRecyclerView.setNoMore(true);
                showEmptyView();
            } else {
                mRecomList.addAll(list);
                hideEmptyView();
            }

            // The adapter here is the one created by RefreshCallBack; the listener is set again
            // after the data update.
            mMsgListAdapter.setDatas(mRecomList);
            setItemClick();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // 加载失败导致数字自增，加载页数应回退
            --mCurrPage;

            LogTools.d(TAG, mChannelId, "分页获取数据失败...", msg);
            mXRecyclerView.loadMoreComplete();
            sosMsgActivity.dismissLoadingDialog();
            error.printStackTrace();
            // The empty view is shown only when nothing was loaded before, so a failed later page
            // keeps the items already shown.
            if (mRecomList.isEmpty()) showEmptyView();
        }
    }

    /**
     * 刷新的回调
     */
    class RefreshCallBack extends RequestCallBack<String> {

        /**
         * Handles the first load, which replaces the list instead of appending and creates a new
         * adapter.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG, mChannelId, "刷新数据失败...", msg);
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();
            error.printStackTrace();
            // A failed first load leaves mMsgListAdapter unset, so setIsEdit keeps telling the
            // user to wait.
            showEmptyView();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, "刷新数据成功...", mChannelId, responseInfo.result);
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();
            if (!JSON.isValidObject(responseInfo.result)) {
                showEmptyView();
                return;
            }
            // 判断数据是否全部加载完成
            JSONObject root = JSON.parseObject(responseInfo.result);
            if (root.getString("numFound") != null && !root.getString("numFound").equals("")) {
                // 数据条目总数
                mNumFound = Double.valueOf(root.getString("numFound")).intValue();
                // 每页条目数
                if (root.getString("rows") == null || root.getString("rows").equals("")) {
                    // Unlike LoadMoreCallback, a missing rows value resets the page size to the
                    // default of 10.
                    mRows = 10;
                } else {
                    mRows = Double.valueOf(root.getString("rows")).intValue();
                }
                mTotalPage = (mNumFound % mRows == 0) ? (mNumFound / mRows) : (mNumFound /
                        mRows + 1);
            } else {
                mTotalPage = mCurrPage;
            }

            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);

            // The list is cleared before the new data is added, so a refresh never keeps or
            // doubles old items.
            mRecomList.clear();
            if (list == null || list.isEmpty()) {
                showEmptyView();
            } else {
                mRecomList.addAll(list);
                hideEmptyView();
            }

            // 创建适配器并填充数据
            mMsgListAdapter = new MsgListAdapter(getActivity(), mFragment, mRecomList);
            mXRecyclerView.setAdapter(mMsgListAdapter);
            mMsgListAdapter.setDatas(mRecomList);
            setItemClick();
        }
    }
}
