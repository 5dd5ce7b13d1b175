/*
 * Shows the user's news channels as tabs. The channel list comes from NewsChannelCache, feeds a
 * NewsFragmentPagerAdapter and is mirrored by a TabLayout. The add-channel button opens
 * NewsChannelActivity for a result; on RESULT_OK the list is read again, paging is locked for zero
 * or one channel, and a new adapter replaces the old one. The toolbar offers search and, only
 * while the selected tab's title matches the yujing string, a button that opens PushSetActivity.
 * mLlRight is found and wired in initTitle and shown or hidden by the page listener.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.NewsFragmentPagerAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.CustomToolBar;
import cneb.app.widget.CustomViewPager;

import java.util.List;

public class TabNewsActivity extends BaseActivity {

    /**
     * Request code for NewsChannelActivity; onActivityResult reloads the channels only for this
     * code.
     */
    private static final int GO_TO_NEWS_CHANNEL_PAGE = 100;
    private static final String TAG = TabNewsActivity.class.getSimpleName();

    private TabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private NewsFragmentPagerAdapter mNewsFragmentPagerAdapter;
    private List<NewsChannelTable> mMyNewsChannelTables;
    private Button mIvAddChannel;
    private LinearLayout mLlRight;
    private CustomToolBar commToolBar;
    /**
     * Trimmed title of the last selected tab; it starts empty and is overwritten on every page
     * change.
     */
    private String mChnnelTitleStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_news);
        init();
    }

    private void init() {
        initTitle();
        initView();
        initData();

    }

    //初始化标题栏
    public void initTitle() {
        commToolBar = (CustomToolBar) findViewById(R.id.titleView);
        //设置搜索图标
        commToolBar.getRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_search));
        // The listener is attached to the container returned by getLLRightBtn rather than to the
        // button, so a tap anywhere in that container opens SearchActivity.
        LinearLayout llRightBtn = commToolBar.getLLRightBtn();
        llRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTools.d(TAG, "跳转到搜索页....");
                Intent intent = new Intent();
                intent.setClass(TabNewsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // 设置新闻通知设置，显示在预警页面
        TextView mRightTv = commToolBar.getRightTv();
        // If the right text view or its container is missing, no notification button is wired and
        // mLlRight stays null.
        if (mRightTv != null) {
            mRightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.location_icon));
            mLlRight = commToolBar.getllRightTv();
            if (mLlRight != null) {
                mLlRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开通知设置页面
                        if(!Tools.isFastDoubleClick()){
                            Intent intent = new Intent();
                            intent.setClass(TabNewsActivity.this, PushSetActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }
        }
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
        mIvAddChannel = (Button) findViewById(R.id.ivAddChannel);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets any number of channel tabs fit by scrolling sideways instead of
        // squeezing them together.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mIvAddChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TabNewsActivity.this, NewsChannelActivity.class);
                // Started for a result so that onActivityResult can rebuild the tabs after the
                // user edits channels.
                startActivityForResult(intent, GO_TO_NEWS_CHANNEL_PAGE);
            }
        });
    }

    private void initData() {
        // An exception while loading channels or building the adapter is printed and swallowed,
        // which leaves the pager without an adapter; the page listener below is attached either
        // way.
        try {
            mMyNewsChannelTables = NewsChannelCache.getInstance().getMyNewsChannelTables();
            mNewsFragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), this, mMyNewsChannelTables);
            mViewPager.setAdapter(mNewsFragmentPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the title from whichever adapter the field holds now, so after
                // onActivityResult swaps adapters the new titles are used. For example, a trimmed
                // title equal to the yujing string shows mLlRight, while any other title or an
                // empty one hides it.
                mChnnelTitleStr = mNewsFragmentPagerAdapter.getPageTitle(position).toString().trim();
                LogTools.d(TAG, position, mChnnelTitleStr);
                if (!TextUtils.isEmpty(mChnnelTitleStr)
                        && mChnnelTitleStr.equals(Tools.getStr(TabNewsActivity.this, R.string.yujing))) {
                    if (mLlRight.getVisibility() != View.VISIBLE) {
                        mLlRight.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mLlRight.getVisibility() != View.GONE) {
                        mLlRight.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void bindListener(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GO_TO_NEWS_CHANNEL_PAGE:
                    // Read again from the cache so the tabs match the channel list as it now
                    // stands.
                    mMyNewsChannelTables = NewsChannelCache.getInstance().getMyNewsChannelTables();

                    // 只有一个Fragment的时候禁止滑动
                    if (mMyNewsChannelTables.isEmpty() || mMyNewsChannelTables.size() == 1) {
                        mViewPager.setPagingEnabled(false); //设置禁止滑动
                    } else {
                        mViewPager.setPagingEnabled(true);
                    }

                    // A new adapter and a fresh setupWithViewPager rebuild every tab from the
                    // updated list instead of changing the old adapter.
                    mNewsFragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), this, mMyNewsChannelTables);
                    mViewPager.setAdapter(mNewsFragmentPagerAdapter);
                    mTabLayout.setupWithViewPager(mViewPager);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
