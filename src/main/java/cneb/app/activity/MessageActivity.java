/*
 * Shows the logged-in user's messages in one ListView switched between two tabs. The left tab
 * loads the getPublishByUserid response into a MessageAdapter, and the right tab loads the
 * AppWordsByNew response into an IndexAdapter. isLeft records the active tab: each switch flips
 * it, clears the other tab's list and sends a GET, and any reply that lands after the tab has
 * changed again is dropped. Item clicks open DetailActivity only on the right tab, copying the
 * IndexEntity into a DetailEntity.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.IndexAdapter;
import cneb.app.adapter.MessageAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.MessageEntity;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 * 
 */
public class MessageActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = MessageActivity.class.getSimpleName();
	/**
	 * Replaced by each successful left response; cleared when switching to the right tab.
	 */
	private List<MessageEntity> leftList = new ArrayList<MessageEntity>();
	/**
	 * Replaced by each successful right response; cleared when switching to the left tab.
	 * onItemClick indexes into it.
	 */
	private List<IndexEntity> rightList = new ArrayList<IndexEntity>();
	private LinearLayout tagView;
	private Button left, right;
	private MessageEntity leftEntity;
	private IndexEntity rightEntity;
	private TextView deleteText;
	private ListView listview;
	private MessageAdapter msgAdapter;
	private IndexAdapter pinglunAdapter;
	private SharePersistent persistent = SharePersistent.getInstance();
	private String loginId;
	/**
	 * One HttpUtils instance sends both tabs' requests.
	 */
	private HttpUtils utils;
	/**
	 * Starts true to match the initLeftData call in onCreate.
	 */
	private boolean isLeft = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		showBack();
		setTopTitle(R.string.message_text_title);
		// Read before any request because both URLs embed this id.
		loginId = persistent.getString(this, "LOGIN_USER_ID", "");
		utils = new HttpUtils();
		initViews();
		initLeftData();
	}

	private void initViews() {
		tagView = (LinearLayout) findViewById(R.id.message_tag_layout);
		left = (Button) findViewById(R.id.message_left_tag);
		right = (Button) findViewById(R.id.message_right_tag);
		listview = (ListView) findViewById(R.id.message_listview);
		deleteText = (TextView) findViewById(R.id.base_top_delete);
		deleteText.setText(R.string.edit_tips);
		deleteText = (TextView) findViewById(R.id.base_top_delete);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	// 初始化右侧数据
	private void initRightData() {
		// Clears the left tab's data and refreshes its adapter, if one exists, before fetching the
		// right tab.
		leftList.clear();
		if (msgAdapter != null) {
			msgAdapter.notifyDataSetChanged();
		}
		String url = "http://app.example:8080/AppWordsByNew?" + "user_id=" + loginId;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
				LogTools.e(TAG,msg);
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Guards against a slow reply arriving after the user switched back; without it,
				// right-tab rows could replace the left tab's list.
				if (isLeft) {
					return; // 已切回左侧标签，不再显示右侧的结果
				}
				rightList = JsonParser.getIndexData(response.result);
				// A null parse result becomes an empty list, which then takes the no_data toast
				// path.
				if (rightList == null) {
					rightList = new ArrayList<IndexEntity>();
				}
				LogTools.d(TAG,response.result);
				if (rightList == null || rightList.size() == 0) {
					ToastUtils.showToast(getApplicationContext(), R.string.no_data);
				} else {
					// A new adapter is built for each successful load, so the list always shows
					// the latest response.
					pinglunAdapter = new IndexAdapter(MessageActivity.this, rightList);
					pinglunAdapter.setTypeShow(false);
					listview.setAdapter(pinglunAdapter);
				}
			}
		});

	}

	// 初始化左侧数据
	private void initLeftData() {
		// Mirror of initRightData: clears the right tab's data and refreshes its adapter before
		// fetching.
		rightList.clear();
		if (pinglunAdapter != null) {
			pinglunAdapter.notifyDataSetChanged();
		}
		String url = "http://app.example:8080/getPublishByUserid?user_id=" + loginId;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
				LogTools.e(TAG,msg);
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Same stale-reply guard as the right tab, with the condition reversed.
				if (!isLeft) {
					return; // 已切到右侧标签，不再显示左侧的结果
				}
				leftList = JsonParser.getHelpData(response.result);
				if (leftList == null) {
					leftList = new ArrayList<MessageEntity>();
				}
				LogTools.d(TAG,response.result);
				if (leftList == null || leftList.size() == 0) {
					ToastUtils.showToast(getApplicationContext(), R.string.no_data);
				} else {
					msgAdapter = new MessageAdapter(MessageActivity.this, leftList);
					listview.setAdapter(msgAdapter);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Calls the base handler first, then handles the two tab buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_left_tag:
			// Clicking the tab that is already active does nothing, so no duplicate request is
			// sent.
			if (!isLeft) {
				// isLeft is set before the request so the callback's tab check sees the new tab.
				isLeft = true;
				initLeftData();
				// The active tab gets the white background and the other one gray_bg.
				left.setBackgroundColor(getResources().getColor(R.color.white));
				right.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			}
			break;
		case R.id.message_right_tag:
			if (isLeft) {
				isLeft = false;
				initRightData();
				left.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				right.setBackgroundColor(getResources().getColor(R.color.white));
			}
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Left-tab item clicks are ignored; only right-tab entries have a detail page.
		if (!isLeft) {
			// position maps directly into rightList because the right tab's adapter was built from
			// this same list.
			rightEntity = rightList.get(position);
			intent.setClass(this, DetailActivity.class);
			DetailEntity entity = new DetailEntity();
			entity.setBrief(rightEntity.getBrief());
			entity.setId(rightEntity.getId());
			entity.setImgUrl(rightEntity.getImgUrl());
			entity.setPublishdate(rightEntity.getPublishdate());
			entity.setTitle(rightEntity.getTitle());
			entity.setUrl(rightEntity.getUrl());
			entity.setType(rightEntity.getType());
			// The URL is passed both inside the entity and as its own DETAIL_URL extra.
			intent.putExtra("DETAIL_ENTITY", entity);
			intent.putExtra("DETAIL_URL", rightEntity.getUrl());
			startActivity(intent);
			LogTools.d(TAG, "跳转详情页", "brief"+entity.getBrief(), "id:"+entity.getId(),
					"publishdate:"+entity.getPublishdate(), "title:"+entity.getTitle(), "url:"+entity.getUrl(),
					"type:"+entity.getType(), "imgUrl:"+entity.getImgUrl(), "isBigImg:" + entity.isBigImg());
		}
	}

}
