/*
 * Hosts a tabbed screen in which a TabLayout and a CustomViewPager share one
 * KepuFragmentPagerAdapter. onCreate runs initTitle, initView and initData in that order, because
 * initData needs the views that initView finds. After setup, the page listener keeps the adapter's
 * current title type and the filter button's visibility in step with the selected tab. The
 * toolbar's right button opens SearchActivity, and its right text area opens a
 * KepuFilterPopupWindow for the current title type.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.KepuFragmentPagerAdapter;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.CustomToolBar;
import cneb.app.widget.CustomViewPager;
import cneb.app.widget.KepuFilterPopupWindow;

import com.orhanobut.logger.Logger;

public class TabKepuActivity extends BaseActivity {

    private static final String TAG=TabKepuActivity.class.getSimpleName();
    private TabLayout mTabLayout;
    private CustomViewPager mViewPager;
    CustomToolBar commToolBar;
    private KepuFragmentPagerAdapter mKepuFragmentPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs this activity's task id through Logger at error level; it has no effect on the
        // screen.
        Logger.e(String.valueOf(this.getTaskId()));
        setContentView(R.layout.activity_tab_kepu);
        initTitle();
        initView();
        initData();
    }

    public void initTitle() {
        commToolBar = (CustomToolBar) findViewById(R.id.titleView);
        //设置搜索图标
        commToolBar.getRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_search));
        Tools.expandReturnBtnTouchArea(commToolBar.getRightBtn());
        commToolBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TabKepuActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // 设置筛选图标
        TextView mRightTv = commToolBar.getRightTv();
        if (mRightTv != null) {
            mRightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bth_filter));
            // Each lookup is null-checked, so a toolbar without these views simply gets no filter
            // button.
            LinearLayout llRight = commToolBar.getllRightTv();
            if (llRight != null) {
                llRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 弹出筛选窗口
                        KepuFilterPopupWindow kepuFilterPopupWindow = new KepuFilterPopupWindow(TabKepuActivity.this, mKepuFragmentPagerAdapter.getCurrTitleType().replace(" ", ""));
                        // Anchored to the tab strip, so the popup opens just below the tabs.
                        kepuFilterPopupWindow.showAsDropDown(mTabLayout);
                        LogTools.d(TAG, "跳转到搜索页....");
                    }
                });
            }
        }

    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.kepuTabs);
        mViewPager = (CustomViewPager) findViewById(R.id.kepuViewPager);
    }

    private void initData() {
        mKepuFragmentPagerAdapter = new KepuFragmentPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mKepuFragmentPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected position in the adapter so the filter popup reads the
                // matching title type.
                mKepuFragmentPagerAdapter.setCurrTitleType(position);
                LogTools.d(TAG, position);
                // The filter area is hidden on the first tab and shown on every other. This runs
                // only when the page changes, not for the page shown at start.
                switch (position) {
                    case 0:
                        commToolBar.getllRightTv().setVisibility(View.GONE);
                        break;
                    default:
                        commToolBar.getllRightTv().setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTools.d(TAG,"requestCode:"+ requestCode,"resultCode:"+resultCode);
        // Only RESULT_OK results reach the switch, which has just a default branch, so every
        // result is logged and then ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }
}
