/*
 * Shows the logged-in user's published SOS messages in a vertical list and lets the host
 * SosMessageActivity delete checked rows. onCreateView creates the HTTP helper, finds the activity
 * and sends the first GET. RefreshCallBack then fills mSosList and builds the adapter, so edit
 * actions only work after that reply. mSosList holds the shown rows and mToDelList the checked
 * subset. The edit-state fields (bottomV, editBtnBg, editBtnText, editEnable, alpha) are cached
 * here and pushed to the activity's edit button, delete button and bottom bar.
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
import cneb.app.activity.HomeActivity;
import cneb.app.activity.SosMessageActivity;
import cneb.app.adapter.SosListAdapter;
import cneb.app.entity.MessageEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SosListFragment extends BaseFragment {
	public static final String TITLE_TYPE = "titleType";
	public static final String ARG_PAGE = "ARG_PAGE";
	private static final String TAG = SosListFragment.class.getSimpleName();

	private XRecyclerView mXRecyclerView;
	private View mView;
	private ViewStub mEmptyViewStub;
	private View mEmptyView;
	private Button mBtnBottom;
	private int mPage;
	/**
	 * The adapter is built on this same list object, so clearing or removing entries here changes
	 * what it shows once it is notified.
	 */
	public List<MessageEntity> mSosList = new ArrayList<>();
	/**
	 * Holds the same entity objects as mSosList that are checked; List.remove matches them by
	 * equals when rows are deleted.
	 */
	private List<MessageEntity> mToDelList = new ArrayList<>();

	private HttpUtils mHttpUtils;
	private String loginId;
	private SosListAdapter mSosListAdapter;

	/**
	 * Both page and title go into the arguments, but onCreate reads back only the page.
	 */
	public static SosListFragment newInstance(int page, String title) {
		LogTools.d(TAG, page, title);
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putString(TITLE_TYPE, title);
		SosListFragment pageFragment = new SosListFragment();
		pageFragment.setArguments(args);
		return pageFragment;
	}

	private SosMessageActivity sosMsgActivity;
	private SosListFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = getArguments().getInt(ARG_PAGE);
		// Kept so the inner RefreshCallBack can hand this fragment to the adapter.
		mFragment = this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mHttpUtils = new HttpUtils();
		mView = inflater.inflate(R.layout.fragment_tab_sos_list, null);
		mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rv_sos_list);

		initParentActivity();

		LinearLayoutManager layoutManager = new LinearLayoutManager(sosMsgActivity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mXRecyclerView.setLayoutManager(layoutManager);
		// The refreshing indicator shows while the first request runs, and pull-to-refresh stays
		// off; both callbacks call refreshComplete.
		mXRecyclerView.setRefreshing(true);
		mXRecyclerView.setPullRefreshEnabled(false);
		RefreshCallBack refreshCall = new RefreshCallBack();
		reqData(refreshCall);
		return mView;
	}

	/**
	 * Re-applies the cached edit state to the activity's shared controls; the delete button is
	 * enabled only while rows are checked.
	 */
	public void onPageShow() {
		sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
		sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
		sosMsgActivity.showOrHideBottomBar(bottomV);
		sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
	}

	/**
	 * The stub is inflated on the first call only, and later calls just reveal the inflated view.
	 * It also leaves edit mode, dims the edit button to alpha 175, hides the bottom bar and
	 * disables delete.
	 */
	public void showEmptyView() {
		if (mEmptyViewStub == null) {
			mEmptyViewStub = (ViewStub) mView.findViewById(R.id.sos_empty_view_stub);
			mEmptyView = mEmptyViewStub.inflate();
			mBtnBottom = (Button) mEmptyView.findViewById(R.id.btnBottom);
			mBtnBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
					intent.setClass(sosMsgActivity, HomeActivity.class);
					// Opens HomeActivity with a tab index extra, then finishes the message
					// activity.
					startActivity(intent);
					sosMsgActivity.finish();
				}
			});
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mXRecyclerView.setVisibility(View.GONE);

		// Clearing mIsEdit before setStateSet resets the cached fields to their non-edit values,
		// which the calls below push out.
		mIsAllCheck = mIsEdit = false;
		setStateSet();
		editEnable = false;
		alpha = 175;
		sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
		sosMsgActivity.showOrHideBottomBar(bottomV);
		sosMsgActivity.setmDelBtn(false);
		sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);

		if (mSosListAdapter != null) {
			mSosListAdapter.restoreDefault();
		}
	}

	public void hideEmptyView() {
		// A null stub means the empty view was never inflated, so there is nothing to hide.
		if (mEmptyViewStub != null) {
			mEmptyView.setVisibility(View.GONE);
		}
		mXRecyclerView.setVisibility(View.VISIBLE);

		editEnable = true;
		// Full opacity, against the 175 used when the list is empty.
		alpha = 255;
		sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
	}

	private void initParentActivity() {
		if (sosMsgActivity == null) {
			sosMsgActivity = (SosMessageActivity) getActivity();
		}
	}

	private void initHttpUtils() {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
	}

	private boolean mIsAllCheck;
	private boolean mIsEdit;

	public void setIsEdit() {

		// The adapter exists only after the first reply, so a tap before then shows a toast and
		// does not toggle.
		if (mSosListAdapter == null) {
			ToastUtils.showToast(getContext(), "请等待数据加载完成");
		} else {
			mIsEdit = !mIsEdit;
			setStateSet();
			sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
			sosMsgActivity.showOrHideBottomBar(bottomV);

			sosMsgActivity.setmDelBtn(false);
			// Each toggle drops the current selection, so entering or leaving edit mode starts
			// with no rows to delete.
			mToDelList.clear();
			mSosListAdapter.setIsEdit(mIsEdit);
		}
	}

	/**
	 * Flips select-all, rebuilds the selection, enables delete only when everything is selected,
	 * then redraws the checkboxes.
	 */
	public void setIsAllEdit() {
		mIsAllCheck = !mIsAllCheck;
		checkAll();
		sosMsgActivity.setmDelBtn(mIsAllCheck);
		mSosListAdapter.notifyDataSetChanged();
	}

	public void checkAll() {
		// The list is rebuilt from scratch, so repeated select-all calls never add an entity
		// twice.
		mToDelList.clear();
		if (mIsAllCheck) {
			for (MessageEntity entity : mSosList) {
				entity.setChecked(true);
				mToDelList.add(entity);
			}
		} else {
			for (MessageEntity entity : mSosList) {
				entity.setChecked(false);
			}
		}
	}

	/**
	 * Cached UI state; the defaults match the non-edit, disabled look.
	 */
	private int alpha = 175;
	private int bottomV = View.GONE;
	private int editBtnBg = R.drawable.mine_btn_delete;
	private String editBtnText = "";
	private boolean editEnable = false;

	/**
	 * Only updates the cached fields; callers must then pass them to the activity.
	 */
	public void setStateSet() {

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

	private void reqData(RequestCallBack callBack) {
		initParentActivity();

		// An empty string is used when no login id is stored.
		loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://uc.backend.example:8080/getPublishByUserid?user_id=").append(loginId);

		// The timeout is 10000 ms; the loading dialog is dismissed by the callback in both
		// outcomes.
		mHttpUtils.configTimeout(10000);
		sosMsgActivity.showLoadingDialog();// 弹出对话框
		mHttpUtils.send(HttpRequest.HttpMethod.GET, urlBuilder.toString(), callBack);
		LogTools.e(TAG, urlBuilder.toString());
	}

	/**
	 * Joins the checked ids with commas, for example ids 3 and 7 give "3,7".
	 */
	public void deDelete() {

		if (mToDelList == null || mToDelList.isEmpty()) {
			ToastUtils.showToast(getActivity(), "请先选择要删除的数据");
		} else if (mSosList == null || mSosList.isEmpty()) {
			ToastUtils.showToast(getActivity(), "无法获取有效数据，无法删除");
		} else {
			StringBuilder idStr = new StringBuilder();

			for (MessageEntity data : mToDelList) {
				idStr.append(data.getId()).append(",");
			}
			// The selection is non-empty here, so at least one trailing comma exists to remove.
			idStr.deleteCharAt(idStr.length() - 1);
			sendDataToDel(idStr.toString());
		}
	}

	/**
	 * 删除的请求
	 */
	public void sendDataToDel(String idStr) {

		// Guards the helpers because this public method can be called without going through
		// onCreateView.
		initHttpUtils();
		initParentActivity();

		loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://uc.backend.example:8080/AppDelPublishByUserid?user_id=").append(loginId)
				.append("&pids=").append(idStr);

		LogTools.e(TAG, "url", urlBuilder.toString());
		if (mSosListAdapter != null) {
			mSosListAdapter.notifyDataSetChanged();
		}
		mHttpUtils.configTimeout(10000);	// 设置超时时间
		sosMsgActivity.showLoadingDialog("正在删除");

		mHttpUtils.send(HttpRequest.HttpMethod.GET, urlBuilder.toString(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {

				sosMsgActivity.dismissLoadingDialog();
				ToastUtils.showToast(sosMsgActivity.getApplicationContext(), R.string.network_fail);

				LogTools.e(TAG, s);
				e.printStackTrace();
			}

			// The response body is only logged; the checked rows are removed locally on any
			// successful reply.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				sosMsgActivity.dismissLoadingDialog();
				LogTools.d(TAG, responseInfo.result);
				processDataList();
			}
		});
	}

	/**
	 * If every row was checked, the list is cleared and the empty view shown; otherwise each
	 * checked entity is removed, so 5 rows with 2 checked leave 3. mIsAllCheck is reused to hold
	 * this comparison.
	 */
	public void processDataList() {

		mIsAllCheck = mToDelList.size() == mSosList.size();
		if (mIsAllCheck) {
			mSosList.clear();
			mToDelList.clear();
			showEmptyView();
		} else {
			for (MessageEntity entity : mToDelList) {
				mSosList.remove(entity);
			}
			mToDelList.clear();
		}
		mSosListAdapter.setDatas(mSosList);
		ToastUtils.showToast(sosMsgActivity, "删除成功");
	}

	private void setItemClick() {

		mSosListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int pos, Object data) {

				// Taps only matter in edit mode: the row's checkbox is toggled and its state
				// copied into the entity at that position.
				if (mIsEdit) {
					CheckBox sosCheck = (CheckBox) view.findViewById(R.id.sos_check);
					sosCheck.toggle();

					MessageEntity entity = mSosList.get(pos);
					entity.setChecked(sosCheck.isChecked());

					updateDelList(entity);
				}
			}
		});
	}

	/**
	 * Adds or removes the entity according to its checked flag; the delete button is enabled while
	 * any row remains checked.
	 */
	public void updateDelList(MessageEntity entity) {

		if (entity.isChecked()) {
			mToDelList.add(entity);
		} else {
			mToDelList.remove(entity);
		}
		sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
	}

	/**
	 * Handles the first load: a failure shows the empty view, and a success rebuilds the list and
	 * adapter.
	 */
	class RefreshCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException e, String s) {
			mXRecyclerView.refreshComplete();
			sosMsgActivity.dismissLoadingDialog();

			LogTools.d(TAG, s);
			e.printStackTrace();
			showEmptyView();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogTools.d(TAG, responseInfo.result);
			mXRecyclerView.refreshComplete();
			sosMsgActivity.dismissLoadingDialog();


			List<MessageEntity> list = JsonParser.getHelpData(responseInfo.result);

			mSosList.clear();

			// A null or empty parse result shows the empty view but still gets an adapter below,
			// so setIsEdit works afterwards.
			if (list == null || list.size() == 0) {
				showEmptyView();
			} else {
				mSosList.addAll(list);
				hideEmptyView();
			}
			// A new adapter is made for each reply, and the click listener must be attached to it
			// before it is set on the view.
			mSosListAdapter = new SosListAdapter(mFragment, sosMsgActivity, mSosList);

			setItemClick();
			mXRecyclerView.setAdapter(mSosListAdapter);

		}
	}

	/**
	 * Appends size entities with ids 0 to size minus 1 to the current list, then builds and
	 * attaches an adapter over it. The empty view is shown only if the list is still empty, for
	 * example size 0 with no earlier rows.
	 */
	public void fakeSosData(int size) {
		for (int i = 0; i < size; i++) {
			MessageEntity sos = new MessageEntity();
			sos.setId("" + i);
			sos.setCity("上海" + i);
			sos.setTime("2016-11-26");
			mSosList.add(sos);
		}
		mSosListAdapter = new SosListAdapter(this, getActivity(), mSosList);
		mXRecyclerView.setAdapter(mSosListAdapter);
		sosMsgActivity.dismissLoadingDialog();
		if (mSosList == null || mSosList.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
			setItemClick();
		}
	}
}
