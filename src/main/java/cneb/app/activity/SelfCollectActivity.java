/*
 * Shows the saved favourites list from the local database and lets the user open an item or delete
 * items in bulk. onCreate reads every DetailEntity row once, newest first, into mCollectList; the
 * same list backs SelfCollectsAdapter, so edits here change what the list shows. The toolbar's
 * right text view switches edit mode, in which taps toggle check boxes, and the bottom bar offers
 * select-all and delete. mCheckNums is the shared count of checked items: select-all sets it,
 * delete reads it, and leaving edit mode resets it. Deleting rewrites the database table to match
 * the list that is left.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.SelfCollectsAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.CustomToolBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelfCollectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelfCollectActivity.class.getSimpleName();
    /**
     * Newest-first copy of the database rows; the adapter shows this same list, so any change must
     * be followed by setDatas or another adapter refresh.
     */
    private List<DetailEntity> mCollectList = new ArrayList<>();

    /**
     * Kept as a field so the dialog's cancel listener can dismiss it.
     */
    private CommonDialog mDialog;

    private SelfCollectsAdapter mCollectAdapter;

    /**
     * 选中删除数量
     */
    public int mCheckNums = 0;
    /**
     * 是否进入编辑状态
     */
    private boolean mIsEdit = false;
    private Button mBtnAllCheck;
    private TextView mTitleRightTv;
    private View mRltMainPage, mLlEmptyPage;
    /**
     * Created in onCreate and used again by delCheckContent to rewrite the table.
     */
    private DbUtils dbUtils;
    private View llBottomView;
    private XRecyclerView mXRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_collect);

        initTitle();
        // initTitle runs first because showEmptyPage, which may run below, styles mTitleRightTv. A
        // failed read leaves tmpCollectList null, which then takes the empty-page path.
        dbUtils = DbUtils.create(this);
        List<DetailEntity> tmpCollectList = null;
        try {
            tmpCollectList = dbUtils.findAll(DetailEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView must run before the empty check below, since showEmptyPage hides and shows
        // views that it looks up.
        initView();

        if (tmpCollectList != null && !tmpCollectList.isEmpty()) {
            mLlEmptyPage.setVisibility(View.GONE);
            for (DetailEntity detailEntity : tmpCollectList) {
                LogTools.e(TAG, "获取我的收藏数据...", "brief" + detailEntity.getBrief(),
                        "id:" + detailEntity.getId(),
                        "publishdate:" + detailEntity.getPublishdate(),
                        "title:" + detailEntity.getTitle(), "url:" + detailEntity.getUrl(),
                        "type:" + detailEntity.getType(),
                        "imgUrl:" + detailEntity.getImgUrl());

                // Inserting at index 0 reverses the database order, so the last saved row is shown
                // first: rows A, B, C become C, B, A.
                mCollectList.add(0, detailEntity);
            }
        } else {
            LogTools.d(TAG, "暂无数据...");
            showEmptyPage();
        }

        if (mCollectList == null || mCollectList.isEmpty()) {
            showEmptyPage();
        }

        mCollectAdapter = new SelfCollectsAdapter(SelfCollectActivity.this,
                mCollectList);
        mXRecyclerView.setAdapter(mCollectAdapter);
        mCollectAdapter
                .setOnItemClickListener(new OnRecyclerViewItemClickListener() {

                    @Override
                    public void onItemClick(View view, int pos, Object data) {
                        // Rapid repeat taps are dropped, so one tap can't open the detail screen
                        // twice.
                        if (!Tools.isFastDoubleClick()) {
                            LogTools.d(SelfCollectActivity.TAG, "点击位置：" + pos);
                            DetailEntity entity = (DetailEntity) data;
                            // Clamps a count that has gone negative back to 0 before it is used
                            // again.
                            if (mCheckNums < 0) {
                                mCheckNums = 0;
                            }

                            if (mIsEdit) {
                                // In edit mode a tap toggles the row's CheckBox rather than
                                // opening the item. toggle() goes through setChecked, so listeners
                                // on that box see the change; this method does not change
                                // mCheckNums itself.
                                CheckBox cbCheck = (CheckBox) view
                                        .findViewById(R.id.cbCheck);
                                cbCheck.toggle();
                            } else {
                                // 跳转详情页面
                                if (!NetUtil.hasNetwork(SelfCollectActivity.this)) {
                                    ToastUtils.showToast(
                                            SelfCollectActivity.this,
                                            R.string.common_net_error);
                                    return;
                                }

                                if (!NetUtil.isWifiActive(SelfCollectActivity.this)) {
                                }
                                // The detail screen opens only when a network is present; with no
                                // network the toast above is shown and nothing opens.
                                toDetailActivity(entity);

                            }
                        }
                    }

                });

        llBottomView = findViewById(R.id.llBottom);
        // The select-all and delete bar stays hidden until edit mode is entered from the toolbar.
        llBottomView.setVisibility(View.GONE);

    }

    private void initTitle() {
        CustomToolBar commToolBar = (CustomToolBar) findViewById(R.id.trucksTitleView);
        bindListener(commToolBar.getLeftBtn());

        commToolBar.getllRightTv().setVisibility(View.VISIBLE);
        mTitleRightTv = commToolBar.getRightTv();
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv
                .setBackgroundResource(R.drawable.mine_btn_delete);
        // Full opacity marks the delete icon as usable; showEmptyPage lowers it to 175 and
        // disables the view.
        mTitleRightTv.getBackground().setAlpha(255);
        bindListener(mTitleRightTv);
    }

    private void initView() {
        mLlEmptyPage = findViewById(R.id.llEmptyPage);
        mRltMainPage = findViewById(R.id.rltMainPage);
        mXRecyclerView = (XRecyclerView) findViewById(R.id.rvCollects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        // Refresh and load-more are turned off because the whole list comes from the database in
        // one read.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(false);
        mBtnAllCheck = (Button) findViewById(R.id.btnAllCheck);
        bindListener(mBtnAllCheck);
        bindListener(findViewById(R.id.btnDel));
        bindListener(mLlEmptyPage.findViewById(R.id.btnBottom));
    }

    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnAllCheck:
                // Select-all only works in edit mode, and a second press clears every mark again.
                if (!mIsEdit) {
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                    return;
                }
                if (!this.mCollectAdapter.mIsAllChecked) {
                    // Checking everything sets the count to the list size, which later makes
                    // delCheckContent take its clear-all path.
                    mCheckNums = mCollectList.size();
                    mCollectAdapter.setAllChecked(true);
                } else {
                    for (DetailEntity detailEntity : mCollectList) {
                        detailEntity.setChecked(false);
                    }
                    mCheckNums = 0;
                    mCollectAdapter.setAllChecked(false);
                }
                LogTools.d(TAG, "全选...." + mCheckNums);
                break;
            case R.id.btnDel:
                LogTools.d(TAG, "删除...." + mCheckNums, mCollectList.size());
                // A count of 0 or less means nothing is marked, so a tip is shown instead of the
                // confirm dialog.
                if (mCheckNums <= 0) {
                    ToastUtils.showToast(this, R.string.noCheckdelTips);
                } else {
                    delCheckContentDlg();
                }
                break;
            case R.id.toolbar_left_btn:
                onBackPressed();
                break;
            case R.id.toolbar_right_tv:
                // Marks are cleared in both directions, so entering or leaving edit mode always
                // starts with nothing checked.
                if (!mCollectList.isEmpty()) {
                    for (DetailEntity detailEntity : mCollectList) {
                        detailEntity.setChecked(false);
                    }
                }

                if (!mIsEdit) {
                    llBottomView.setVisibility(View.VISIBLE);
                    mIsEdit = true;
                    mTitleRightTv.setText("取消");
                    mTitleRightTv.setBackgroundResource(R.drawable.transparent);
                    mCollectAdapter.setIsEdit(mIsEdit);

                } else {
                    // Leaving edit mode resets the count, hides the bar and puts the delete icon
                    // back in place of the "取消" text.
                    mCheckNums = 0;
                    llBottomView.setVisibility(View.GONE);
                    mIsEdit = false;
                    mTitleRightTv.setText("");
                    mTitleRightTv
                            .setBackgroundResource(R.drawable.mine_btn_delete);
                    mCollectAdapter.setAllChecked(false);
                    mCollectAdapter.setIsEdit(mIsEdit);
                }
                break;


            // This button sits on the empty page; it opens HomeActivity on the tab given by
            // Consts.sTO_TAB_INDEX and closes this screen.
            case R.id.btnBottom:
                Intent intent = new Intent();
                intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the checked flag on every in-memory entity as the screen closes.
        for (DetailEntity entity : mCollectList) {
            entity.setChecked(false);
        }
        finish();
    }

    private void delCheckContentDlg() {
        // The first listener only dismisses the dialog; the second one runs the deletion.
        mDialog = new CommonDialog(this, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delCheckContent();
            }
        }, Tools.getStr(this, R.string.tiShi), Tools.getStr(this,
                R.string.delCheckTips), Tools.getStr(this,
                R.string.common_btn_no), Tools.getStr(this,
                R.string.common_btn_yes));
        mDialog.show();
    }

    private void delCheckContent() {
        // When the count equals the list size, every row is taken as checked and the table is
        // emptied in one call. For example, 4 rows with all 4 marked take this path. The empty
        // page is shown only if deleteAll does not throw.
        if (mCheckNums == mCollectList.size()) {
            mCheckNums = 0;
            mCollectList.clear();
            mCollectAdapter.setDatas(mCollectList);
            try {
                dbUtils.deleteAll(DetailEntity.class);
                showEmptyPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCheckNums = 0;
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<DetailEntity> iter = mCollectList.iterator();
            while (iter.hasNext()) {
                DetailEntity detailEntity = iter.next();
                if (detailEntity.isChecked()) {
                    iter.remove();
                }
            }

            mCollectAdapter.setDatas(mCollectList);
            if (mCollectList == null || mCollectList.isEmpty()) {
                showEmptyPage();
            }
            try {
                // The table is rewritten rather than deleted row by row: clear it, then save what
                // is left. For example, with 5 rows and 2 checked, 3 rows are saved. They are
                // saved from the bottom up, so the next open still shows the newest first.
                dbUtils.deleteAll(DetailEntity.class);
                if (mCollectList != null && !mCollectList.isEmpty()) {
                    // Saving runs from the last index down to 0, which undoes the index-0 inserts
                    // in onCreate.
                    for (int i = mCollectList.size() - 1; i >= 0; i--) {
                        dbUtils.save(mCollectList.get(i));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toDetailActivity(DetailEntity entity) {
        Intent intent = new Intent();

        // Items are routed three ways. A matching pageId opens the emergency detail screen, type
        // "vide" opens the video screen, and anything else opens the web detail screen. Each
        // isEmpty check guards the equals call against a null value.
        if (!TextUtils.isEmpty(entity.getPageId())
                && entity.getPageId().equals("T1399700447917")) {
            // The emergency fields of the saved entity are copied into an EmergencyDetailEntity,
            // with its pageId used as the channel id.
            EmergencyDetailEntity detailEntity = new EmergencyDetailEntity();
            detailEntity.setBirthdate(entity.emergencyBirthdate);
            detailEntity.setHeadPhoto(entity.emergencyHeadPhoto);
            detailEntity.setLostAddress(entity.emergencyLostAddress);
            detailEntity.setLostTime(entity.emergencyLostTime);
            detailEntity.setPid(entity.emergencyPid);
            detailEntity.setPName(entity.emergencyName);
            detailEntity.setPSex(entity.emergencySex);
            detailEntity.setId(entity.getId());
            detailEntity.setChannelId(entity.getPageId());

            intent.setClass(this, EmergencyDetailActivity.class);
            intent.putExtra("DETAIL_ENTITY", detailEntity);
            intent.putExtra("pid", entity.emergencyPid);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(entity.getType())
                && entity.getType().equals("vide")) {
            intent.setClass(this, VideoDetailActivity.class);
            intent.putExtra("DETAIL_ID", entity.getId());
            // The video screen gets a new DetailEntity that carries only the listed fields, so the
            // checked flag and the emergency fields are not passed on.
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
            startActivity(intent);
        } else {
            intent.setClass(this, DetailActivity.class);
            intent.putExtra("DETAIL_URL", entity.getUrl());
            intent.putExtra("DETAIL_ENTITY", entity);
            startActivity(intent);

            LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(),
                    "id:" + entity.getId(),
                    "publishdate:" + entity.getPublishdate(),
                    "title:" + entity.getTitle(), "url:" + entity.getUrl(),
                    "type:" + entity.getType(),
                    "imgUrl:" + entity.getImgUrl(),
                    "isBigImg:" + entity.isBigImg(),
                    "pageId:" + entity.getPageId());
        }

    }

    private void showEmptyPage() {
        mTitleRightTv.setText("");
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
        mTitleRightTv.getBackground().setAlpha(175);
        // Disabling the toolbar's right view means edit mode can't be entered once the list is
        // empty.
        mTitleRightTv.setEnabled(false);
        mRltMainPage.setVisibility(View.GONE);
        mLlEmptyPage.setVisibility(View.VISIBLE);
    }

}
