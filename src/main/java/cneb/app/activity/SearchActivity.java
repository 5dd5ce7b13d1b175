/*
 * Drives a keyword search screen where the text box, a first-page placeholder, an empty-result
 * view and a paged result list swap visibility as the user types, searches and scrolls. searchData
 * checks the trimmed query, records it in a per-user comma-joined history in SharePersistent and
 * requests page 0. LoadMoreCallback parses each response, sets the page count and fills
 * mSearchList for PageListAdapter, while scrolling to the end asks reqSearchData for the next
 * page. mCurrPage and mTotalPage are the paging state shared by these paths. Keyboard callbacks
 * and the text watcher together decide whether the box is centred or left-aligned, and tapping a
 * result opens a detail screen chosen by the entry's type.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.PageListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.factory.KeyboardWatcher;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.SearchHistoryView;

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

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        KeyboardWatcher.OnKeyboardToggleListener {
    /**
     * Log tag passed to every LogTools call, taken from the class's simple name.
     */
    private static final String TAG = SearchActivity.class.getSimpleName();

    // 临时存储查询的数据
    public ArrayList<IndexEntity> mSearchList = new ArrayList<IndexEntity>();

    // 首页布局
    private View mViewFistPage;

    // 无搜索结果时的布局
    private View mViewEmptyPage;

    // 搜素组件
    public EditText etSearch;
    /**
     * Clear-button container, shown only while the trimmed text is non-empty; clicking it empties
     * the box.
     */
    private LinearLayout mLlClearEdit;
    /**
     * Container around the edit box: centred when the box is empty and the keyboard hidden,
     * otherwise left-aligned; clicking it opens the keyboard and the history popup.
     */
    private LinearLayout mLlEtSearch;
    private Button mBtnSearch;
    /**
     * Anchor below which the search history popup drops down.
     */
    private View mRltRootSearch;

    /**
     * Renders mSearchList, which it receives at construction, and is told to redraw after each
     * successful page.
     */
    private PageListAdapter mPageListAdapter;

    // 分页相关参数
    private HttpUtils mHttpUtils;
    /**
     * One callback object reused for every page request, so all responses pass through the same
     * onSuccess and onFailure logic.
     */
    private LoadMoreCallback mLoadMoreCallback;
    /**
     * Page count from the last response's numPage; -1 means no response yet for the current
     * search, so onLoadMore cannot match it before then.
     */
    private int mTotalPage = -1;
    /**
     * Index of the most recently requested page, sent as the start parameter; 0 marks the first
     * page of a new search.
     */
    private int mCurrPage = 0;

    /**
     * 列表
     */
    private XRecyclerView mRecyclerView;

    /**
     * 键盘是否出现了
     */
    public boolean mIsShowKeyBoard = false;

    /************************************* 软键盘监听 ************************************/
    private KeyboardWatcher mKeyboardWatcher;

    /************************************* 历史纪录 *********************************/
    // 搜索记录
    private ArrayList<String> mSearchHistoryList = new ArrayList<String>();
    /**
     * Storage for the history string, kept under the key formed from getUserId_2() followed by
     * search_history.
     */
    private SharePersistent mSharePersistent = SharePersistent.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTopTitle(R.string.index_title_text);
        showBack();

        // Views must be looked up first, because initData attaches the adapter to mRecyclerView
        // and posts a task to mRltRootSearch.
        initView();
        initData();
    }

    private void initView() {
        initRecylerView();
        initSearchView();
        initFistView();
        initEmptyView();
    }

    private void initData() {
        // Single HttpUtils instance used by every reqSearchData call.
        mHttpUtils = new HttpUtils();// 初始化请求框架

        // 软键盘
        mKeyboardWatcher = new KeyboardWatcher(this);
        // This activity receives onKeyboardShown and onKeyboardClosed, which keep mIsShowKeyBoard
        // current.
        mKeyboardWatcher.setListener(this);

        // 适配器
        mPageListAdapter = new PageListAdapter(this, mSearchList);
        mRecyclerView.setAdapter(mPageListAdapter);

        // 添加适配器监听
        mPageListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object o) {
                LogTools.d(TAG, "点击位置：" + pos);
                toDetailActivity((IndexEntity) o);
            }
        });

        // Seeds the in-memory history from storage so the popups here and in onClick can show it
        // without reading storage again.
        mSearchHistoryList.addAll(getSearchHistoryList());

        // After a 200 ms delay, opens the history popup below the search bar, but only if at least
        // one past query is stored.
        mRltRootSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSearchHistoryList.isEmpty()) {
                    SearchHistoryView ph = new SearchHistoryView(SearchActivity.this, mSearchHistoryList);
                    ph.showAsDropDown(mRltRootSearch);
                }
            }
        }, 200);
    }

    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard watcher created in initData.
        mKeyboardWatcher.destroy();
    }

    /************************************* 输入前显示的内容 ************************************/
    private void initFistView() {
        mViewFistPage = findViewById(R.id.viewFistPage);
        mViewFistPage.setVisibility(View.VISIBLE);

        TextView fistTvType = (TextView) mViewFistPage.findViewById(R.id.tv_type);
        View fistBtnBottom = mViewFistPage.findViewById(R.id.btnBottom);

        // INVISIBLE rather than GONE keeps the button's space in the placeholder layout.
        fistBtnBottom.setVisibility(View.INVISIBLE);
        fistTvType.setText("国家应急广播");
    }

    private void initEmptyView() {
        mViewEmptyPage = findViewById(R.id.viewEmptyPage);
        // Stays hidden until a response reports zero pages.
        mViewEmptyPage.setVisibility(View.INVISIBLE);
    }

    private void initSearchView() {
        mRltRootSearch = findViewById(R.id.rltRootSearch);

        mBtnSearch = (Button) findViewById(R.id.btnSearch);

        mLlEtSearch = (LinearLayout) findViewById(R.id.llEtSearch);
        mLlClearEdit = (LinearLayout) findViewById(R.id.llClearEdit);

        etSearch = (EditText) findViewById(R.id.etSearch);
        setEtCursorColor(etSearch);

        bindListener(mBtnSearch);
        bindListener(mLlEtSearch);
        bindListener(mLlClearEdit);

        // Runs on every edit, including the setText calls from the clear button and setSearchEt.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed length, so text made only of spaces counts as empty and brings
                // back the placeholder.
                int sLen = s.toString().trim().length();

                if (sLen > 0) {
                    // 显示清除按钮
                    if (mLlClearEdit.getVisibility() != View.VISIBLE) {
                        mLlClearEdit.setVisibility(View.VISIBLE);
                    }

                    mLlEtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);// 左对齐
                    // 设置光标的位置
                    etSearch.setSelection(sLen);
                } else {
                    // While the keyboard is up the box stays left-aligned; onKeyboardClosed
                    // centres it later if it is still empty.
                    if (!mIsShowKeyBoard) {
                        mLlEtSearch.setGravity(Gravity.CENTER);// 居中对齐
                    }

                    // 显示默认布局
                    // 移除列表显示
                    if (mViewFistPage.getVisibility() != View.VISIBLE) {
                        // Emptying the text returns to the placeholder and hides both the result
                        // list and the empty view, while the old results stay in mSearchList.
                        mViewFistPage.setVisibility(View.VISIBLE);
                    }
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    if (mViewEmptyPage.getVisibility() == View.VISIBLE) {
                        mViewEmptyPage.setVisibility(View.INVISIBLE);
                    }
                    if (mLlClearEdit.getVisibility() != View.GONE) {
                        mLlClearEdit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /************************************* 列表部分 ************************************/
    /**
     * 初始化列表
     */
    private void initRecylerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.rvSearch);
        // Stays hidden until a page with entries arrives.
        mRecyclerView.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // 设置样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);

        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.setRefreshing(false);
        // Pull-to-refresh is off, so onRefresh below stays empty and only load-more is used.
        mRecyclerView.setPullRefreshEnabled(false);

        mLoadMoreCallback = new LoadMoreCallback();

        // 添加上拉刷新和加载更多监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Stops once the page counter reaches numPage from the last response; otherwise
                // mCurrPage is incremented before the request, so onFailure has to undo it.
                if (mCurrPage == mTotalPage) {
                    // 到了最后一页，取消加载更多
                    mRecyclerView.loadMoreComplete();
                } else {
                    // 继续加载
                    reqSearchData(++mCurrPage);
                }
            }
        });

        // 列表触摸事件
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard; returning false leaves the event to
                // the list so scrolling still works.
                mIsShowKeyBoard = false;
                Tools.closeKeyboard(SearchActivity.this, etSearch);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before the ids handled here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnSearch:
                searchData();
                break;
            case R.id.llEtSearch:
                // The flag avoids asking for the keyboard again while it is already open.
                if (!mIsShowKeyBoard) {
                    Tools.showKeyboard(this);
                }

                if (!mSearchHistoryList.isEmpty()) {
                    SearchHistoryView ph = new SearchHistoryView(SearchActivity.this, mSearchHistoryList);
                    ph.showAsDropDown(mRltRootSearch);
                }
                break;
            case R.id.llClearEdit:
                // Setting empty text triggers the watcher's empty branch, which hides the clear
                // button and restores the placeholder.
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    public void searchData() {
        String searchTv = etSearch.getText().toString().trim();
        // Blank input and a missing network each stop with a toast before anything is saved or
        // requested.
        if (!TextUtils.isEmpty(searchTv)) {
            if (NetUtil.hasNetwork(SearchActivity.this)) {
                // 添加到历史搜索记录中
                saveSearchHistory(searchTv);

                mViewFistPage.setVisibility(View.GONE);
                // Resetting mCurrPage to 0 makes onSuccess replace the old results, and resetting
                // mTotalPage to -1 keeps the previous query's page count from ending load-more
                // early.
                mCurrPage = 0;
                mTotalPage = -1;
                reqSearchData(mCurrPage);
            } else {
                ToastUtils.showToast(SearchActivity.this, R.string.common_net_error);
            }
        } else {
            ToastUtils.showToast(SearchActivity.this, "搜索内容不能为空");
        }
    }

    @Override
    public void onKeyboardShown(int keyboardSize) {
        LogTools.d(TAG, "软键盘开启...", keyboardSize);
        mIsShowKeyBoard = true;

        // Left-aligns as soon as the keyboard opens, even if the box is still empty.
        mLlEtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onKeyboardClosed() {
        LogTools.d(TAG, "软键盘关闭...");
        String searchTv = etSearch.getText().toString().trim();
        mIsShowKeyBoard = false;

        // Re-centres only an empty box, matching the watcher's rule for the keyboard-hidden state.
        if (TextUtils.isEmpty(searchTv)) {
            mLlEtSearch.setGravity(Gravity.CENTER);
        }
    }

    /************************************* 加载搜索数据 ************************************/
    /**
     * 获取分页搜索数据
     *
     * @param page
     */
    private void reqSearchData(int page) {
        String searchTv = etSearch.getText().toString().trim();
        // The query is rebuilt from the box's current text on every call, so a later page uses
        // whatever is typed at that moment.
        // 带上页码 start，否则加载更多总是重复第一页
        String requestUrl = "http://api.example:8080/GetPageCollServlet?TYPE=KWORD&start=" + page + "&QSTR=" + searchTv;

        LogTools.d(TAG, "获取推荐页数据....", requestUrl);
        // The reply is handled by mLoadMoreCallback.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, mLoadMoreCallback);
    }

    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG, "分页获取数据失败...", msg);
            // Rolls back the increment made in onLoadMore so the next scroll retries the same
            // page.
            --mCurrPage;// 当前页减一
            // Ends the loading indicator whether or not the request worked.
            mRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG, "分页加载数据成功...", responseInfo.result);

            // 获取页数
            JSONObject root = JSON.parseObject(responseInfo.result);
            // numPage is read as a string and parsed as a double, so a value such as 3.0 becomes
            // 3.
            mTotalPage = Double.valueOf(root.getString("numPage")).intValue();
            // Zero pages means no hits: old results are dropped from the list and the empty view
            // takes its place.
            if (mTotalPage == 0) {
                mSearchList.clear();
                mViewEmptyPage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }

            // 解析数据
            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);
            // A null or empty parse leaves the list and the views unchanged.
            if (list != null && !list.isEmpty()) {

                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mViewEmptyPage.setVisibility(View.INVISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                // 添加到原始链表
                if (mCurrPage == 0) mSearchList.clear();// 新的搜索替换上一次的结果，不接在后面
                // Later pages are appended after earlier ones in the order they arrive.
                mSearchList.addAll(list);

                // 更新UI
                mPageListAdapter.setSearchTv(etSearch.getText().toString().trim());
                // Redraws with the updated list and with the query text handed to the adapter just
                // above.
                mPageListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 跳转到详情页
     *
     * @param entity
     */
    private void toDetailActivity(IndexEntity entity) {
        // 保存详情类型为1
        PageTools.saveDetailType(this, entity, Consts.saveDetailType.TRACKS_TYPE);

        // Copies the list entry's fields into a DetailEntity, which travels in the intent as
        // DETAIL_ENTITY.
        DetailEntity dEntity = new DetailEntity();
        dEntity.setBrief(entity.getBrief());// 简介
        dEntity.setId(entity.getId());// ID
        dEntity.setPublishdate(entity.getPublishdate());// 发布日期
        dEntity.setTitle(entity.getTitle());// 标题
        dEntity.setUrl(entity.getUrl());// 详情URL
        dEntity.setImgUrl(entity.getImgUrl());// 图片URL
        dEntity.setType(entity.getType());// 类型
        dEntity.setBigImg(entity.isBigImg());// 是否带有大图片
        dEntity.setPageId(entity.getPageId());// 页面ID

        String type = entity.getType();
        Intent intent = new Intent();
        intent.putExtra("DETAIL_URL", entity.getUrl());
        intent.putExtra("DETAIL_ENTITY", dEntity);

        // Only a type equal to vide opens VideoDetailActivity; a null, empty or other type opens
        // DetailActivity, and both receive DETAIL_URL and DETAIL_ENTITY.
        if (!TextUtils.isEmpty(type) && type.equals("vide")) {
            // 视频
            intent.setClass(this, VideoDetailActivity.class);
            intent.putExtra("DETAIL_ID", entity.getId());// 视频详情页按 DETAIL_ID 取数据
        } else {
            // 除了视频，都可以用这个
            intent.setClass(this, DetailActivity.class);
        }

        startActivity(intent);

        // Logged after startActivity, recording the entry that was opened.
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(), "publishdate:" + entity.getPublishdate(),
                "title:" + entity.getTitle(), "url:" + entity.getUrl(), "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(),
                "isBigImg:" + entity.isBigImg());
    }


    /************************************* 搜索历史记录操作 ************************************/
    /**
     * 保存搜索历史记录
     */
    private void saveSearchHistory(String searchTv) {
        // Starts from the stored history, not from mSearchHistoryList, and writes the result back
        // to both.
        ArrayList<String> list = getSearchHistoryList();

        // 搜索历史记录
        if (list.size() > 0) {
            // Removes at most one earlier copy of the term and then puts the term first; for
            // example, stored a,b,c and a search for b gives b,a,c. The list's length has no
            // limit.
            for (int i = 0; i < list.size(); i++) {
                if (searchTv.equals(list.get(i))) {
                    list.remove(i);
                    break;
                }
            }

            list.add(0, searchTv);
        }

        // 保存到sharepreference中
        if (list.size() > 0) {
            // Each entry gets a trailing comma, as in b,a,c, so a term that contains a comma is
            // split into separate entries when read back.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i) + ",");
            }
            mSharePersistent.putString(SearchActivity.this, getUserId_2() + "search_history", sb.toString());
        } else {
            // With no stored history, the term alone is saved and becomes the only in-memory
            // entry.
            mSharePersistent.putString(SearchActivity.this, getUserId_2() + "search_history", searchTv + ",");
            list.add(searchTv);
        }

        // Replaces the in-memory list so later popups show the new order.
        mSearchHistoryList.clear();
        mSearchHistoryList.addAll(list);
    }

    /**
     * 获取存放历史搜索记录的链表
     *
     * @return
     */
    private ArrayList<String> getSearchHistoryList() {
        String history = mSharePersistent.getString(SearchActivity.this, getUserId_2() + "search_history", "");
        // String.split drops trailing empty strings, so the final comma adds no entry; an empty
        // stored value yields one empty string, which the blank check below skips.
        String[] tmpHistory = history.split(",");

        ArrayList<String> tmpSearchHistory = new ArrayList<String>();
        if (tmpHistory != null) {
            for (int i = 0; i < tmpHistory.length; i++) {
                // Blank entries are skipped, while kept entries are added untrimmed.
                if (!TextUtils.isEmpty(tmpHistory[i].trim())) {
                    tmpSearchHistory.add(tmpHistory[i]);
                }
            }
        }
        return tmpSearchHistory;
    }

    /**
     * Only fills the box: the watcher updates the layout, but no search is started.
     */
    public void setSearchEt(String tv) {
        etSearch.setText(tv);
    }
}
