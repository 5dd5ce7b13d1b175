/*
 * Lets the user pick recommended news channels in a grid and saves the choice through
 * NewsChannelCache. initData loads the cached channels into ConcernAdapter, and taps on grid cells
 * from position 2 onward are passed to the adapter. The screen runs in one of two modes, set by
 * the "sIsFirstUseApp" extra. In first-use mode it clears the "isFirst" preference, and both
 * confirm and back lead to HomeActivity. Otherwise confirm compares the selection with the cached
 * one. If nothing changed it only closes; if something changed it saves, notifies app observers
 * with Consts.sUPDATE_RECOM_CONCERN_TAG and opens HomeActivity on the tab given by
 * Consts.sTO_TAB_INDEX.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.ConcernAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelfConcernActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = SelfConcernActivity.class.getSimpleName();
    private List<NewsChannelTable> mConcernLists = new ArrayList<>();
    private GridView mGvChannel;
    private Button mBtnConcernOK;
    private ConcernAdapter mConcernAdapter;

    // 当前页面是否是首次引导
    private boolean mIsFirstUseApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_concern);

        init();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        mGvChannel = (GridView) findViewById(R.id.gvChannel);
        mBtnConcernOK = (Button) findViewById(R.id.btnConcernOK);
        // The activity itself is the button's listener through the onClick it overrides from
        // BaseActivity.
        mBtnConcernOK.setOnClickListener(this);
        mGvChannel.setOnItemClickListener(this);
    }

    private void initData() {
        // fromPageTag is only logged.
        String fromPageTag = getIntent().getStringExtra("sFromPage");
        mIsFirstUseApp = getIntent().getBooleanExtra("sIsFirstUseApp", false);
        if (mIsFirstUseApp) {
            // The first-use flag is cleared as soon as the screen opens, so it is cleared even if
            // the user leaves without confirming.
            SharePersistent.getInstance().putBoolean(this, "isFirst", false);
        }

        // The cache's channel list is handed straight to the adapter, and selection changes made
        // in the grid are later read back with getDataList.
        mConcernLists = NewsChannelCache.getInstance()
                .getRecomConcernChannels(this);
        LogTools.e(TAG, fromPageTag, mConcernLists.size());
        mConcernAdapter = new ConcernAdapter(SelfConcernActivity.this,
                mConcernLists);
        mGvChannel.setAdapter(mConcernAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // In first-use mode, backing out still leads to HomeActivity, so setup does not end on a
        // screen with nothing behind it.
        if (mIsFirstUseApp) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }

        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConcernOK:
                LogTools.d(TAG, "点击确认按钮....");
                if (mIsFirstUseApp) {
                    NewsChannelCache.getInstance().saveRecomConcernChannels(
                            this, mConcernAdapter.getDataList(), true);
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (!isUpadateRcomFoucus()) {
                        finish();
                    } else {
                        NewsChannelCache.getInstance()
                                .saveRecomConcernChannels(this,
                                        mConcernAdapter.getDataList(), true);
                        AppObserverFactory.getInstance().notifyAppObservers(
                                Consts.sUPDATE_RECOM_CONCERN_TAG, mConcernLists);
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // the first two channels are fixed and cannot be toggled
        if (position >= 2) {
            mConcernAdapter.setSeclection(position);
            mConcernAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the set of selected channel ids differs from the cached one. It fills one
     * map from the cache and one from the adapter, keyed by id and holding only selected entries,
     * so duplicate ids count once. Different sizes mean a change; with equal sizes, any cached id
     * missing from the current map means a change. For example, cached {a, b, c} against current
     * {a, b, d}: both sizes are 3, but c is missing, so it returns true.
     */
    private boolean isUpadateRcomFoucus() {
        List<NewsChannelTable> srcConcernLists = NewsChannelCache.getInstance()
                .getRecomConcernChannels(this);
        List<NewsChannelTable> concernLists = mConcernAdapter.getDataList();
        HashMap<String, NewsChannelTable> srcConcernSelMap = new HashMap<>();
        HashMap<String, NewsChannelTable> concernSelMap = new HashMap<>();
        for (NewsChannelTable srcNewsChannelTable : srcConcernLists) {
            if (srcNewsChannelTable.isSelect()) {
                srcConcernSelMap.put(srcNewsChannelTable.getId(),
                        srcNewsChannelTable);
            }
        }

        for (NewsChannelTable newsChannelTable : concernLists) {
            if (newsChannelTable.isSelect()) {
                concernSelMap.put(newsChannelTable.getId(), newsChannelTable);
            }
        }

        int srcConcernSelMapSize = srcConcernSelMap.size();
        int concernSelMapSize = concernSelMap.size();

        if (srcConcernSelMapSize == concernSelMapSize) {
            Iterator<Map.Entry<String, NewsChannelTable>> iter = srcConcernSelMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, NewsChannelTable> entry = iter.next();
                String key = String.valueOf(entry.getKey());
                NewsChannelTable newsTable = concernSelMap.get(key);
                if (newsTable == null) {
                    return true;
                }
            }
            // Equal sizes with every cached id present means the two sets are the same.
            return false;
        }
        return true;
    }
}
