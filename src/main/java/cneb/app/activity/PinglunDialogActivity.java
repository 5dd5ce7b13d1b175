/*
 * A full-width comment window anchored at the bottom of the screen for the `DetailEntity` passed
 * in the intent. It opens with any saved draft from that entity and reports each edit back to the
 * caller as the activity result. Submitting posts the text with the entity id and the stored login
 * user id. The window closes when the parsed reply is "0". Cancel and the back key close the
 * keyboard and finish without posting.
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
import cneb.app.entity.DetailEntity;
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

public class PinglunDialogActivity extends BaseActivity {
	private static final String TAG = PinglunDialogActivity.class.getSimpleName();
	private EditText pinglunView;
	private Button commit;
	private DetailEntity entity;
	private SharePersistent persistent = SharePersistent.getInstance();
	private String userId;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pinglun);
		// May be null when the extra is missing; `initViews` checks for null before restoring the
		// draft and before reporting edits.
		entity = (DetailEntity) getIntent().getSerializableExtra("DETAIL_ENTITY");
		// Falls back to an empty string when no user id is stored, and that value is sent as
		// `user_id` unchanged.
		userId = persistent.getString(this, "LOGIN_USER_ID", "");
		initParams();
		initViews();
	}

	private void initViews() {
		commit = (Button) findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) findViewById(R.id.pinglun_content);
		if (null != entity) {
			pinglunView.setText(entity.getEditComment());
		}
		commit.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		pinglunView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke stores the whole current text under "EIDT_COMMENT" with
				// RESULT_OK. However the window then closes, the caller receives the latest draft.
				// The launching intent is reused, so its original extras go back with it.
				if (null != entity) {
					LogTools.d(TAG,"保存编辑编辑内容：" + s.toString());
					Intent intent = getIntent();
					intent.putExtra("EIDT_COMMENT", s.toString());
					setResult(RESULT_OK, intent);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pinglunView.postDelayed(new Runnable() {//延时200ms显示输入法
			
			@Override
			public void run() {
				Tools.showKeyboard(PinglunDialogActivity.this);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnCancel) { Tools.closeKeyboard(this); finish(); return; } // 取消只关闭, 不提交
		// `toString()` on the field never yields null. Whitespace-only text counts as non-empty
		// and is sent.
		String content = pinglunView.getText().toString();
		if (content == null || "".equals(content)) {
			ToastUtils.showToast(getApplicationContext(), R.string.pinglun_please_write);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageid", entity.getId());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			 String url = "http://uc.portal.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() 
			{

				@Override
				public void onFailure(HttpException exception, String msg) 
				{
					LogTools.d(TAG, msg);
					ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
					exception.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) 
				{
					// The reply body is reduced to a status string. Null or empty shows the
					// failure toast and "0" means success. Any other value leaves the window open
					// with the text in place.
					String str = JsonParser.getLiuyanData(info.result);
					LogTools.d(TAG, str);
					// 根据服务器返回的返回值确定评论是否成功。
					if (null == str
							|| "".equals(str)) 
					{
						ToastUtils.showToast(getApplicationContext(),R.string.pinglun_fail_tips);
					} 
					else 
					{
						if ("0".equals(str)) 
						{
							Tools.closeKeyboard(PinglunDialogActivity.this);
							ToastUtils.showToast(getApplicationContext(), R.string.pinglun_success_tips);
							// Clearing the field fires `onTextChanged`, so when an entity was
							// given, the result extra becomes "" and the caller's draft is
							// emptied.
							pinglunView.setText("");
							finish();
						}
					}
				}
			});
		}

	}

	private void initParams() {
		Window window = getWindow();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = manager.getDefaultDisplay();
		// Stretches the window to the display's full pixel width; together with bottom gravity
		// this makes it sit like a sheet along the screen edge.
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean flag=true;
		// Both the down and the up action of a back press reach this branch. Returning `flag` as
		// true consumes the event, so the default back handling never runs.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK//拦截返回键
				&& (event.getAction()==KeyEvent.ACTION_DOWN || event.getAction()==KeyEvent.ACTION_UP))
		{
			Tools.closeKeyboard(PinglunDialogActivity.this);
			finish();
		}
		else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
