/*
 * Shows the user's locally saved history entries as a list in the reverse of their stored order,
 * and lets the user open an entry or delete entries. onCreate loads every HistoryEntity row,
 * reverses the rows into mHistoryList and hands that list to SelfTracksAdapter. The title-bar
 * button toggles an edit mode: the bottom bar with select-all and delete appears, and row taps
 * toggle check boxes. mCheckNums is the shared selection count that decides whether delete is
 * allowed and whether it clears everything. A partial delete rewrites the whole table so that the
 * stored order still matches the list.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.SelfTracksAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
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

/**
 * 我的足迹
 *
 */
public class SelfTracksActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelfTracksActivity.class.getSimpleName();
	private SelfTracksAdapter mSelfTracksAdapter;
	/**
	 * Display order is the reverse of the database order; the adapter gets this same list object,
	 * and delCheckContent edits it in place.
	 */
	private List<HistoryEntity> mHistoryList=new ArrayList<>();
	private TextView mTitleRightTv;
	private DbUtils dbUtils;
	private XRecyclerView mXRecyclerView;
	/**
	 * Number of checked rows, public so code outside this class can change it; delete needs it
	 * above zero, and a value equal to mHistoryList.size() clears the whole table.
	 */
	public int mCheckNums = 0;
    /**
     * True while edit mode is on; row taps then toggle check boxes instead of opening details.
     */
    private boolean mIsEdit=false;
	private Button mBtnAllCheck;
	private View llBottomView;
	private View mLlEmptyPage;
	private View mRltMainPage;
	private CommonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_tracks);
		// initTitle and initView must run before showEmptyPage below, which uses mTitleRightTv,
		// mLlEmptyPage and mRltMainPage.
		initTitle();
		dbUtils = DbUtils.create(SelfTracksActivity.this);
		List<HistoryEntity> tmpHistoryList = null;
		// A failing query leaves tmpHistoryList null, which takes the empty-page branch.
		try {
			tmpHistoryList = dbUtils.findAll(HistoryEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

		if (tmpHistoryList != null && !tmpHistoryList.isEmpty()) {
			mLlEmptyPage.setVisibility(View.GONE);
			for (HistoryEntity historyEntity : tmpHistoryList) {
				LogTools.e(TAG,"获取足迹数据..." ,getUserId_2(), historyEntity.getLoginUserId(),
                        "brief" + historyEntity.getBrief(),
						"id:" + historyEntity.getId(),
						"publishdate:"+ historyEntity.getPublishdate(),
						"title:" + historyEntity.getTitle(),
                        "url:" + historyEntity.getUrl(), "type:" + historyEntity.getType(),
						"imgUrl:" + historyEntity.getImgurl(),
						"pageId:" + historyEntity.getPageId());
				// Inserting at index 0 reverses the stored order: rows A, B, C load as C, B, A.
				mHistoryList.add(0, historyEntity);
			}

		} else {
			             LogTools.d(TAG,"暂无数据...");
						 showEmptyPage();
		}

        if (mHistoryList == null || mHistoryList.isEmpty()) {
			showEmptyPage();
		}

		mSelfTracksAdapter = new SelfTracksAdapter( this,mHistoryList);
		mXRecyclerView.setAdapter(mSelfTracksAdapter);
		mSelfTracksAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int pos, Object data) {
				LogTools.e(TAG,"点击位置："+pos);
				// Taps that come too soon after the previous one are ignored.
				if (!Tools.isFastDoubleClick()) {
					HistoryEntity entity = (HistoryEntity) data;
                    // The count is held at zero or above before any toggle.
                    if(mCheckNums<0){
						mCheckNums=0;
					}
					if (mIsEdit) {
						// In edit mode the tap only flips the row's check box; no detail screen is
						// opened.
						CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
						cbCheck.toggle();
					} else {
						// Opening a detail needs a network; without one only a toast is shown.
						if (!NetUtil.hasNetwork(SelfTracksActivity.this)) {
							ToastUtils.showToast(SelfTracksActivity.this, R.string.common_net_error);
						} else {
							if(!NetUtil.isWifiActive(SelfTracksActivity.this)) {
							}
							toDetailActivity(entity);
						}
					}
				}
			}
		});

		// The bottom bar stays hidden until edit mode is entered from the title bar.
		llBottomView = findViewById(R.id.llBottom);
		llBottomView.setVisibility(View.GONE);
	}

	/**
	 * Binds the back button and the right-hand title text, shown as a delete icon at full alpha
	 * 255; showEmptyPage later dims it to 175 and disables it.
	 */
	private void initTitle() {
		CustomToolBar commToolBar = (CustomToolBar) findViewById(R.id.trucksTitleView);
		bindListener( commToolBar.getLeftBtn());
		commToolBar.getllRightTv().setVisibility(View.VISIBLE);
		mTitleRightTv = commToolBar.getRightTv();
		mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
		mTitleRightTv.getBackground().setAlpha(255);
		bindListener( mTitleRightTv);
	}

	private void initView() {
		mLlEmptyPage = findViewById(R.id.llEmptyPage);
		mRltMainPage = findViewById(R.id.rltMainPage);
		mXRecyclerView = (XRecyclerView)findViewById(R.id.rvCollects);

		// Vertical list with pull-to-refresh and load-more turned off, because all rows are loaded
		// up front in onCreate.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mXRecyclerView.setLayoutManager(layoutManager);
		mXRecyclerView.setPullRefreshEnabled( false);
		mXRecyclerView.setLoadingMoreEnabled(false);

		mBtnAllCheck = (Button)findViewById(R.id.btnAllCheck);
		bindListener(mBtnAllCheck);
		bindListener(findViewById(R.id.btnDel));
		// The button inside the empty page leads to the home screen, handled in onClick.
		bindListener(mLlEmptyPage.findViewById(R.id.btnBottom));

	}

	private void bindListener(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		for(HistoryEntity entity:mHistoryList){
           entity.setChecked(false);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.toolbar_left_btn:
				onBackPressed();
				break;
			case R.id.toolbar_right_tv:
				// Check flags are cleared on every toggle, both when entering and when leaving
				// edit mode, so each edit session starts with nothing checked.
				if(!mHistoryList.isEmpty()) {
					for(HistoryEntity historyEntity:mHistoryList){
						historyEntity.setChecked(false);
					}
				}
				if(!mIsEdit){
					llBottomView.setVisibility(View.VISIBLE);
					mIsEdit=true;
					mSelfTracksAdapter.setIsEdit(mIsEdit);
                    mTitleRightTv.setText("取消");
					mTitleRightTv.setBackgroundResource(R.drawable.transparent);
				}else{
					// Leaving edit mode resets the count, hides the bottom bar and restores the
					// delete icon.
					mCheckNums=0;
					llBottomView.setVisibility(View.GONE);
					mIsEdit=false;
					mTitleRightTv.setText("");
					mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
					mSelfTracksAdapter.setAllChecked( false);
					mSelfTracksAdapter.setIsEdit( mIsEdit);
				}
				break;
			case R.id.btnAllCheck:
				if(!mIsEdit){
					ToastUtils.showToast(this,"请点击编辑，进入编辑状态");
				}else{
					// Toggles on the adapter's mIsAllChecked flag. With 5 entries, select-all sets
					// mCheckNums to 5, so a delete then takes the clear-all branch of
					// delCheckContent.
					if(!mSelfTracksAdapter.mIsAllChecked) {
						mCheckNums = mHistoryList.size();
						mSelfTracksAdapter.setAllChecked(true);
					}else{
						for(HistoryEntity historyEntity:mHistoryList){
							historyEntity.setChecked(false);
						}
						mCheckNums=0;
						mSelfTracksAdapter.setAllChecked(false);
					}
					LogTools.d(TAG,"全选...."+mCheckNums);
				}
				break;
            case R.id.btnDel:
			LogTools.d(TAG,"删除...."+mCheckNums,mHistoryList.size());
			// With zero checked rows a hint toast is shown instead of the confirm dialog.
			if(mCheckNums<=0) {
				ToastUtils.showToast(this,R.string.noCheckdelTips);
            }else { //底部更多点击删除按钮
				delCheckContentDlg();
			}
				break;
			case R.id.btnBottom://点下面点击去首页按钮
				// Goes to HomeActivity with the tab extra Consts.sTO_TAB_INDEX and closes this
				// screen.
				Intent intent =new Intent();
				intent.putExtra("to_tab_indext_page",Consts.sTO_TAB_INDEX);
				intent.setClass(this,HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation: the negative button dismisses the dialog and the positive one runs
	 * delCheckContent.
	 */
	private void delCheckContentDlg() {
		mDialog = new CommonDialog(this, "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				delCheckContent();
			}
		},Tools.getStr(this,R.string.tiShi), Tools.getStr(this,R.string.delCheckTips)
		, Tools.getStr(this,R.string.common_btn_no)
		, Tools.getStr(this,R.string.common_btn_yes));
		mDialog.show();
	}

	private void delCheckContent() {
		// When the count equals the list size, the list and the table are emptied at once, without
		// reading each row's check flag.
		if(mCheckNums==mHistoryList.size()){
		mCheckNums=0;
			mHistoryList.clear();
			mSelfTracksAdapter.setDatas(mHistoryList);
			showEmptyPage();
			LogTools.d(TAG, "删除所有内容...");
			try {
			dbUtils.deleteAll(HistoryEntity.class);
			} catch (Exception e) {
			e.printStackTrace();
			}
		} else {
		// Otherwise checked rows are removed through the iterator, which avoids the
		// ConcurrentModificationException that removing inside a for-each loop would throw.
		mCheckNums=0;

			for (Iterator<HistoryEntity> iter = mHistoryList.iterator(); iter.hasNext();) {
				HistoryEntity historyEntity=iter.next();
				if(historyEntity.isChecked()){
					iter.remove();
				}
			}
			mSelfTracksAdapter.setDatas( mHistoryList);

			if (mHistoryList == null || mHistoryList.isEmpty()) {
				showEmptyPage();
			}

			try {
				// The table is cleared and the remaining entries are saved back from last to
				// first. For example, the list C, B, A with B removed becomes C, A; it is saved as
				// A then C and reloads as C, A.
				dbUtils.deleteAll(HistoryEntity.class);
				if (mHistoryList != null && !mHistoryList.isEmpty()) {
					// 自下而上保存，下次打开仍是最新的在上
					for (int i = mHistoryList.size() - 1; i >= 0; i--) {
						dbUtils.save(mHistoryList.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the detail screen by page id first, then by type. One fixed page id opens
	 * EmergencyDetailActivity with an EmergencyDetailEntity built from the emergency fields. A
	 * second fixed id opens the stored URL in WebViewActivity under a fixed title. Type "vide"
	 * opens VideoDetailActivity. Every other entry opens DetailActivity with a DetailEntity copy.
	 */
	private void toDetailActivity(HistoryEntity entity) {
		Intent intent = new Intent();
		if(!TextUtils.isEmpty(entity.getPageId())&&entity.getPageId().equals("T1399700447917")) {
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

		}else if(!TextUtils.isEmpty(entity.getPageId())&&entity.getPageId().equals("T1399700447918")) {

			   LogTools.e(TAG, entity.emergencyName,entity.getUrl()  );
        Intent childLostIntent = new Intent(this, WebViewActivity.class);
        childLostIntent.putExtra("DETAIL_URL", entity.getUrl());
        childLostIntent.putExtra("pageTitle", "公安部儿童失踪权威发布");
        startActivity(childLostIntent);

		}else if(!TextUtils.isEmpty(entity.getType())&&entity.getType().equals("vide")) {
			intent.setClass(this, VideoDetailActivity.class);
			intent.putExtra("DETAIL_ID", entity.getId());
			DetailEntity detailEntity = new DetailEntity();
			detailEntity.setBrief(entity.getBrief());
			detailEntity.setId(entity.getId());
			detailEntity.setPublishdate(entity.getPublishdate());
			detailEntity.setTitle(entity.getTitle());
			detailEntity.setUrl(entity.getUrl());
			detailEntity.setImgUrl(entity.getImgurl());
			detailEntity.setType(entity.getType());
			// Only the video branch copies the big-image flag.
			detailEntity.setBigImg(entity.isBigImg());
			detailEntity.setPageId(entity.getPageId());
			intent.putExtra("DETAIL_ENTITY", detailEntity);
			startActivity(intent);
		}else {
			DetailEntity detailEntity = new DetailEntity();
			detailEntity.setBrief(entity.getBrief());
			detailEntity.setId(entity.getId());
			detailEntity.setImgUrl(entity.getImgurl());
			detailEntity.setPublishdate(entity.getPublishdate());
			detailEntity.setTitle(entity.getTitle());
			detailEntity.setUrl(entity.getUrl());
			detailEntity.setPageId(entity.getPageId());
			detailEntity.setType(entity.getType());
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("DETAIL_URL", entity.getUrl());
			intent.putExtra("DETAIL_ENTITY", detailEntity);
			startActivity(intent);
			LogTools.d(TAG,"跳转详情页","brief" + detailEntity.getBrief(), "id:" + detailEntity.getId(),
					"publishdate:"+ detailEntity.getPublishdate(), "title:" + detailEntity.getTitle(),
					"url:" + detailEntity.getUrl(), "type:" + detailEntity.getType(),
					"imgUrl:" + detailEntity.getImgUrl(), "isBigImg:" + detailEntity.isBigImg(), "pageId:" + entity.getPageId());
		}
	}
	/**
	 * Switches to the empty layout, dims the title button to alpha 175 and disables it, so edit
	 * mode cannot be entered with nothing to edit.
	 */
	private void showEmptyPage() {
		mTitleRightTv.setText("");
		mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
		mTitleRightTv.setVisibility(View.VISIBLE);
		mTitleRightTv.getBackground().setAlpha( 175);
		mTitleRightTv.setEnabled(false);
		mRltMainPage.setVisibility(View.GONE);
		mLlEmptyPage.setVisibility(View.VISIBLE);

	}

}
