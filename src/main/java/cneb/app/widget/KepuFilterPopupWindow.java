/*
 * A slide-in filter popup that lists classify entries for one title type. The entries come from
 * the JSON in the asset `classify.txt`, taking the array stored under that type key. Tapping a row
 * toggles its checkbox and adds or removes the row's encoded keyword in the adapter's keyword
 * list. Submitting needs a network connection; it saves the checked keywords through the adapter,
 * notifies app observers with the title type and closes. Clearing empties the keyword list without
 * saving. Touches above the list area close the popup.
 */
package cneb.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.KepuClassifyAdapter;
import cneb.app.factory.AppObserverFactory;
import cneb.app.net.NetUtil;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class KepuFilterPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = KepuFilterPopupWindow.class.getSimpleName();
	private View mView;
	private Activity mContext;
	private ListView listView;
	private Button click_btn;
	private String mFilterClassify;
	/**
	 * Shared by reference with the adapter. `refurbishData` clears and refills this same array, so
	 * `notifyDataSetChanged` is enough to show the new rows.
	 */
	private JSONArray listItem = new JSONArray();
	private KepuClassifyAdapter adapter;
	private String mTitleType;
	private boolean mLayoutComplete = false;

	public KepuFilterPopupWindow(Activity context,String titleType) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_kepu_filter, null);
		// Read once per popup. When it is null, `refurbishData` skips parsing and the list stays
		// empty.
		mFilterClassify = FileUtils.getFromAssets(mContext, "classify.txt");
		mTitleType = titleType;

		setContentView(mView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.kePuFilterPageAnim);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		//点击空白区域时，popupWindow消失
		mView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The content view's own touch listener. An ACTION_UP above the top of
				// `pop_layout` dismisses the popup: with the top at 300 px, a tap at y = 120
				// closes it. Returning true consumes every touch on the root view.
				final int height = mView.findViewById(R.id.pop_layout).getTop();
				final int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						dismiss();
				}
				return true;
			}
		});
		// The order matters: `initAdapter` needs `listView` from `initViews`, and `initPage` needs
		// the adapter.
		initViews();
		initAdapter();
		initPage();
	}

	private void initPage() {
		refurbishData(mTitleType);
	}

	private void refurbishData(String type) {
		LogTools.d(TAG, type);
		// The adapter gets the type before the rows change, so rows are bound with the new type.
		adapter.setType(type);
		if (mFilterClassify != null) {
			JSONObject json = JSON.parseObject(mFilterClassify);
			LogTools.d(TAG, type, json);
			listItem.clear();
			// `type` must be a key in the file whose value is an array, because that result is
			// passed directly to `addAll`.
			JSONArray jsonArray = json.getJSONArray(type);
			listItem.addAll(jsonArray);
			adapter.notifyDataSetChanged();
		}
	}

	private void initAdapter() {
		adapter = new KepuClassifyAdapter(mContext, listItem);
		listView.setAdapter(adapter);
	}

	private void initViews() {
		listView = (ListView) mView.findViewById(R.id.kepu_classify_listview);
		click_btn = (Button) mView.findViewById(R.id.kepu_submit_btn);
		click_btn.setOnClickListener(this);
		mView.findViewById(R.id.btnClearFilter).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kepu_submit_btn:
			LogTools.d(TAG, "修改筛选条件成功...");
			if(!NetUtil.hasNetwork(mContext)){
				ToastUtils.showToast(mContext, R.string.common_net_error);
			} else {
				// Nothing is saved and no observer is notified while offline. The popup then stays
				// open with the checks as they are.
				adapter.saveCheckedKeywords();
				AppObserverFactory.getInstance().notifyAppObservers(Consts.sUpadteKepuFilterSuc,mTitleType);
				dismiss();
			}
			break;
		case R.id.btnClearFilter:
			LogTools.d(TAG, "清空筛选条件成功...");
			// Empties the checked keywords in memory only. They are persisted only when submit
			// succeeds.
			adapter.getKeyWordsList().clear();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * ListView中的item被点击的监听接口
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = listItem.getJSONObject(position);
		// Rows whose type is 1 do not react to taps.
		if (1 != json.getInteger("type")) {
			String parentClassify = json.getString("parentClassify");
			String classify = json.getString("classify");
			// A non-empty parentClassify takes the place of the row's own classify. A row with
			// parentClassify "A" and classify "B" toggles the encoded form of "A".
			if (!TextUtils.isEmpty(parentClassify)) {
				classify = parentClassify;
			}
			String encodeKeywords = adapter.encode(classify);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			// The visible checkbox state decides whether the keyword is removed or added, so the
			// list and the box are flipped together.
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
				adapter.getKeyWordsList().remove(encodeKeywords);
			} else {
				checkbox.setChecked(true);
				adapter.getKeyWordsList().add(encodeKeywords);
			}
		}
	}
}
