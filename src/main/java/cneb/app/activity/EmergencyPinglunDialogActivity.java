/*
 * Bottom-anchored, full-width input window for submitting a clue about a notice. It reads the
 * notice entity from the DETAIL_ENTITY extra and the user id from SharePersistent, pre-fills the
 * text box with the entity's saved draft, and mirrors every edit back to the caller as the
 * EIDT_COMMENT result. The commit button posts the text along with the notice pid and the user id,
 * and a reply parsed as "0" clears the box and closes the window. Back hides the keyboard and
 * closes the window.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class EmergencyPinglunDialogActivity extends BaseActivity {

	private static final String TAG = EmergencyPinglunDialogActivity.class
			.getSimpleName();
	private EmergencyDetailEntity entity;
	private EditText pinglunView;
	private Button commit;
	private String userId;
	private HttpUtils httpUtils;
	private SharePersistent persistent = SharePersistent.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pinglun);
		entity = (EmergencyDetailEntity) getIntent().getSerializableExtra(
				"DETAIL_ENTITY");
		// Falls back to an empty string when no login id is stored, and that empty value is still
		// sent as user_id.
		userId = persistent.getString(this, "LOGIN_USER_ID", "");
		// The window size and gravity are set before the views are bound.
		initParams();
		initViews();
	}

	private void initViews() {
		commit = (Button) findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) findViewById(R.id.pinglun_content);
		if (entity != null) {
			pinglunView.setText(entity.getEditComment());
		}
		commit.setOnClickListener(this);
		pinglunView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change overwrites EIDT_COMMENT on the launching intent and sets RESULT_OK,
				// so whatever text is present when the window closes reaches the caller; without
				// an entity, nothing is returned.
				if (entity != null) {
					LogTools.d(TAG, "保存编辑编辑内容：" + s.toString());
					Intent intent = getIntent();
					intent.putExtra("EIDT_COMMENT", s.toString());
					// 将编辑内容返回给调用页面
					setResult(RESULT_OK, intent);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The soft keyboard is requested 200 ms after setup rather than immediately.
		pinglunView.postDelayed(new Runnable() {
			public void run() {
				Tools.showKeyboard(EmergencyPinglunDialogActivity.this);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = pinglunView.getText().toString();
		// Empty text only shows a prompt, and no request is made.
		if (content != null && !"".equals(content)) {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageid", entity.getPid());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					// 接口写死文章的类型, 文章 id 在 pageid 参数里
					"http://uc.alertnews.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							LogTools.d(TAG, msg);
							ToastUtils.showToast(getApplicationContext(),
									R.string.network_fail);
							error.printStackTrace();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// getLiuyanData reduces the reply to a status string: null or empty
							// shows the failure tip, "0" means success, and any other value shows
							// nothing and keeps the window open.
							String parser = JsonParser.getLiuyanData(responseInfo.result);
							LogTools.d(TAG, parser);
							if (parser == null || parser == "") {
								ToastUtils.showToast(getApplicationContext(),
										R.string.pinglun_fail_tips);
							} else {
								if ("0".equals(parser)) {
									ToastUtils.showToast(
											getApplicationContext(),
											R.string.pinglun_success_tips);
									// Clearing the box fires the TextWatcher, so the caller's
									// draft is reset to an empty string before the window
									// finishes.
									pinglunView.setText("");
									finish();
								}
							}
						}
					});
		} else {
			ToastUtils.showToast(getApplicationContext(),
					R.string.pinglun_please_write);
		}

	}

	private void initParams() {
		Window window = getWindow();
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽度
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 显示在屏幕底部

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on either key-down or key-up hides the keyboard and finishes the window; the event
		// is consumed, so the default back handling does not run.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN || event
						.getAction() == KeyEvent.ACTION_UP)) {
			Tools.closeKeyboard(this);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
