/*
 * Shows the download records stored locally through DbUtils, newest first, and lets the user open,
 * select and delete them. onCreate reads every DownloadEntity row, reverses it into mDownloadList
 * and hands that same list to SelfDownloadAdapter, so the activity and the adapter share one list.
 * The toolbar's right button switches edit mode, which shows the bottom bar with select-all and
 * delete; mCheckNums, mIsEdit and each entity's checked flag carry the selection between these
 * handlers. Deletion rewrites the whole table so the saved order matches what is on screen.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.SelfDownloadAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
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
 * 我的下载页面
 */
public class SelfDownloadActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SelfDownloadActivity.class.getSimpleName();
	private List<DownloadEntity> mDownloadList = new ArrayList<DownloadEntity>();
	private SelfDownloadAdapter mDownloadAdapter;// 我的下载适配器
	public int mCheckNums = 0;
	private boolean mIsEdit = false;// 是否是编辑态
	private View llBottomView;
	private View mLlEmptyPage;// 空页面容器
	private View mRltMainPage;// 主页面
	private DbUtils dbUtils ;
	private XRecyclerView mXRecyclerView;// RecyclerView
	private TextView mTitleRightTv;// 编辑按钮
	private Button mBtnAllCheck;// 全选按钮
	private CommonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_download);
		initTitle();
		// The DbUtils instance is kept in a field because delCheckContent also uses it to rewrite
		// the table.
		dbUtils  = DbUtils.create(this);
		
		List<DownloadEntity> tmpDownloadList = null;
		try {
			// If the query throws, the list stays null and the activity shows the empty page
			// below.
			tmpDownloadList = dbUtils.findAll(DownloadEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initTitle and initView must run before showEmptyPage, which uses mTitleRightTv,
		// mRltMainPage and mLlEmptyPage.
		initView();
		if (tmpDownloadList == null || tmpDownloadList.isEmpty()) {
			LogTools.d(TAG, "暂无数据...");
			showEmptyPage();
		} else {
			mLlEmptyPage.setVisibility(View.GONE);
			for (DownloadEntity downloadEntity : tmpDownloadList) {
				LogTools.e(TAG, "获取我的收藏数据...", "brief" + downloadEntity.getBrief(), "id:" + downloadEntity.getId(),
						"publishdate:" + downloadEntity.getPublishdate(), "title:" + downloadEntity.getTitle(), "url:"
								+ downloadEntity.getUrl(), "type:" + downloadEntity.getType(), "imgUrl:"
								+ downloadEntity.getImgUrl());
				// Inserting at index 0 reverses the stored order, so the last saved row is shown
				// first: rows A, B, C become the list C, B, A.
				mDownloadList.add(0, downloadEntity);
			}
		}
		// 如果没有下载内容，显示空页面
		if (mDownloadList == null || mDownloadList.isEmpty()) {
			showEmptyPage();
		}
		mDownloadAdapter = new SelfDownloadAdapter(this, mDownloadList);
		mXRecyclerView.setAdapter(mDownloadAdapter);
		// 条目点击事件
		mDownloadAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object o) {
				// Repeated taps that come quickly one after another are dropped, so one tap cannot
				// open the detail page twice.
				if (!Tools.isFastDoubleClick()) {
					LogTools.d(TAG, "点击位置：" + position);
					DownloadEntity entity = (DownloadEntity) o;
					// A negative selection counter is put back to zero before the tap is handled.
					if (mCheckNums < 0) {
						mCheckNums = 0;
					}
					//如果是处于编辑状态就是删除操作
					if (mIsEdit) {
						CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
						// In edit mode a tap toggles the row's checkbox instead of opening the
						// detail page.
						cbCheck.toggle();
					} else {
						toDetailActivity(entity);
					}
				}
			}
		});

		llBottomView = findViewById(R.id.llBottom);
		// The bottom bar with select-all and delete stays hidden until edit mode is entered.
		llBottomView.setVisibility(View.GONE);
	}

	private void initTitle() {

		CustomToolBar commToolBar = (CustomToolBar) findViewById(R.id.trucksTitleView);
		bindListener(commToolBar.getLeftBtn());
		commToolBar.getllRightTv().setVisibility(View.VISIBLE);
		mTitleRightTv = commToolBar.getRightTv();
		mTitleRightTv.setVisibility(View.VISIBLE);
		mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);//默认是编辑按钮
		// A full alpha of 255 shows the delete icon as active; showEmptyPage lowers it to 175 and
		// disables the button.
		mTitleRightTv.getBackground().setAlpha(255);// 透明度0-255 透明到不透明
		bindListener(mTitleRightTv);

	}

	private void initView() {
		mLlEmptyPage = findViewById(R.id.llEmptyPage);
		mRltMainPage = findViewById(R.id.rltMainPage);
		mXRecyclerView = (XRecyclerView) findViewById(R.id.rvCollects);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);// 设置RecyclerView 布局
		mXRecyclerView.setLayoutManager(layoutManager);
		// 禁止下拉和上拉加载更多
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
		case R.id.btnBottom://点击跳转到首页
			Intent intent = new Intent();
			// The home screen gets this extra so it opens on the tab given by
			// Consts.sTO_TAB_INDEX.
			intent.putExtra("to_tab_indext_page",Consts.sTO_TAB_INDEX);
			intent.setClass(this,HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnAllCheck:// 全选
			// Select-all works only in edit mode.
			if (!mIsEdit) {
				ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
				return;
			}
			// The adapter's mIsAllChecked flag picks the branch: if not all are checked, the
			// counter becomes the list size; otherwise every entity's flag and the counter are
			// cleared.
			if (!mDownloadAdapter.mIsAllChecked) {
				mCheckNums = mDownloadList.size();
				mDownloadAdapter.setAllChecked(true);
			} else {
				for (DownloadEntity downloadEntity : mDownloadList) {
					downloadEntity.setChecked(false);
				}
				mCheckNums = 0;
				mDownloadAdapter.setAllChecked(false);
			}
			LogTools.d(TAG, "全选...." + mCheckNums);
			break;
		case R.id.btnDel://删除
			LogTools.d(TAG, "删除...." + mCheckNums, mDownloadList.size());
			// The confirm dialog opens only when the counter is positive.
			if (mCheckNums <= 0) {
				ToastUtils.showToast(this, R.string.noCheckdelTips);
			} else {
				delCheckContentDlg();
			}
			break;
		case R.id.toolbar_left_btn:// 返回按钮
			onBackPressed();
			break;
		case R.id.toolbar_right_tv://编辑按钮
			// Both entering and leaving edit mode clear every entity's checked flag, so a
			// selection never carries over to the next session.
			if(!mDownloadList.isEmpty()){
			for (DownloadEntity downloadEntity : mDownloadList) {
				downloadEntity.setChecked(false);
			}
			}
			if (!mIsEdit) {
				llBottomView.setVisibility(View.VISIBLE);
				mIsEdit = true;
				mTitleRightTv.setText("取消");
				mTitleRightTv.setBackgroundResource(R.drawable.transparent);
				mDownloadAdapter.setIsEdit(mIsEdit);
			} else {
				// Leaving edit mode resets the counter, hides the bottom bar and restores the
				// delete icon.
				mCheckNums = 0;
				llBottomView.setVisibility(View.GONE);
				mIsEdit = false;
				mTitleRightTv.setText("");
				mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
				mDownloadAdapter.setAllChecked(false);
				mDownloadAdapter.setIsEdit(mIsEdit);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The entities are the same objects the adapter holds, so their checked flags are cleared
		// on the way out.
		for (DownloadEntity entity : mDownloadList) {
			entity.setChecked(false);
		}
		finish();
	}

	/**
	 * 删除提示框
	 */
	private void delCheckContentDlg() {
		mDialog = new CommonDialog(this, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button runs the deletion; the cancel button above only dismisses the
				// dialog.
				delCheckContent();
			}
		}, Tools.getStr(this, R.string.tiShi), Tools.getStr(this, R.string.delCheckTips), Tools.getStr(this,
				R.string.common_btn_no), Tools.getStr(this, R.string.common_btn_yes));
		mDialog.show();

	}

	/**
	 * 删除数据
	 */
	private void delCheckContent() {
		// The branch is chosen by the counter, not the flags: with 3 rows and mCheckNums 3, every
		// row is cleared from the list and the table.
		if (mCheckNums == mDownloadList.size()) {// 全部删除
			mCheckNums = 0;
			mDownloadList.clear();
			mDownloadAdapter.setDatas(mDownloadList);
			showEmptyPage();
			try {
				dbUtils.deleteAll(DownloadEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mCheckNums = 0;
			// The iterator's remove is used so entries can be deleted while the list is being
			// walked.
			Iterator<DownloadEntity> iter = mDownloadList.iterator();
			while (iter.hasNext()) {
				DownloadEntity downloadEntity = iter.next();
				if (downloadEntity.isChecked()) {
					iter.remove();
				}
			}
			
			mDownloadAdapter.setDatas(mDownloadList);
			
			if (mDownloadList == null || mDownloadList.isEmpty()) {
				showEmptyPage();
			}
			try {
				// The table is emptied and then refilled with the rows that remain.
				dbUtils.deleteAll(DownloadEntity.class);
				if(mDownloadList != null &&!mDownloadList.isEmpty()){
					// 自下而上保存，下次打开仍是最新的在上
					for (int i = mDownloadList.size() - 1; i >= 0; i--) {
						dbUtils.save(mDownloadList.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void toDetailActivity(DownloadEntity entity) {
		Intent intent = new Intent(this, DetailActivity.class);
		// The download's fields are copied into a DetailEntity, which is passed together with the
		// URL as the extras DetailActivity receives.
		DetailEntity detEntity = new DetailEntity();
		detEntity.setBrief(entity.getBrief());
		detEntity.setId(entity.getId());
		detEntity.setImgUrl(entity.getImgUrl());
		detEntity.setPublishdate(entity.getPublishdate());
		detEntity.setTitle(entity.getTitle());
		detEntity.setType(entity.getType());
		detEntity.setUrl(entity.getUrl());
		detEntity.setPageId(entity.getPageId());
		intent.putExtra("DETAIL_URL", entity.getUrl());
		intent.putExtra("DETAIL_ENTITY", detEntity);
		startActivity(intent);
		LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(),
				"publishdate:" + entity.getPublishdate(), "title:" + entity.getTitle(), "url:" + entity.getUrl(),
				"type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(), "isBigImg:" + entity.isBigImg(), "pageId:"
						+ entity.getPageId());
	}

	/**
	 * Besides swapping the main page for the empty page, this dims and disables the edit button,
	 * so edit mode cannot be entered with no rows.
	 */
	private void showEmptyPage() {
		mTitleRightTv.setText("");
		mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
		mTitleRightTv.getBackground().setAlpha(175);// 透明度0-255 透明到不透明
		mTitleRightTv.setEnabled(false);// 设置不可点击
		mRltMainPage.setVisibility(View.GONE);
		mLlEmptyPage.setVisibility(View.VISIBLE);
	}
}
