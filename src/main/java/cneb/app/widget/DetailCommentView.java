/*
 * A comment-entry popup for a detail page, 210 dp tall and full width, with a translucent dark
 * background. On construction it reads the stored login user id, pre-fills any draft text from the
 * entity, caps input at `sum` characters and opens the soft keyboard 200 ms later. The send button
 * posts the page id, user id and text. A result of "0" counts as success, which closes the window
 * and clears the field. The back key, the cancel button, a touch above the window and the keyboard
 * closing all end in `dismiss()`, which also stops the keyboard watcher.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.factory.KeyboardWatcher;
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

public class DetailCommentView extends PopupWindow implements View.OnClickListener, View.OnTouchListener, KeyboardWatcher.OnKeyboardToggleListener {
	private static final String TAG = DetailCommentView.class.getSimpleName();
	private TextView textSum;
	private TextView tvHint;
	private EditText pinglunView;
	private Button commit;
	private BaseActivity mContext;
	public View mView;
	private DetailEntity entity;
	private HttpUtils httpUtils;
	private SharePersistent persistent = SharePersistent.getInstance();
	/**
	 * Read once in the constructor, defaulting to an empty string, and sent unchanged with every
	 * comment, so a user who logs in later is not picked up by an already open window.
	 */
	private String userId;
	private KeyboardWatcher mKeyboardWatcher;

	public DetailCommentView(BaseActivity context, DetailEntity detailEntity,int sum,String hint) {
		mContext = context;
		entity = detailEntity;
		userId = persistent.getString(context, "LOGIN_USER_ID", "");
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.window_pinglun, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is given in dp and converted to pixels, so the window keeps the same physical
		// height on every screen density.
		setHeight(Tools.dip2px(mContext, 210));
		// Focusable so the EditText can take typed input and the view's key listener receives the
		// back key.
		setFocusable(true);
		setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Every touch on the window goes to `onTouch` first, which dismisses the window on touches
		// above its top edge.
		setTouchInterceptor(this);
		// ARGB black with alpha 0xb0 (176 of 255), a mostly opaque dark backdrop.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// The watcher closes this window when the keyboard hides, so `dismiss()` must destroy it
		// or it keeps listening after the window is gone.
		mKeyboardWatcher = new KeyboardWatcher(mContext);// 监听键盘，键盘收起时popupWindow消失
		mKeyboardWatcher.setListener(this);
		//点击手机back物理键按钮，消失popupWindow
		mView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Any back-key event, including the first ACTION_DOWN, closes the keyboard
						// and the window. Returning true consumes it so the activity does not also
						// handle back.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Tools.closeKeyboard(mContext);//这里需要关闭输入法
							DetailCommentView.this.dismiss();
							return true;
						}
						return false;
					}
				});
		// Must run before `postDelayed`, because `pinglunView` is only assigned inside
		// `initViews`.
		initViews(sum,hint);
		pinglunView.postDelayed(new Runnable() {//popupWindow弹出后稍作延时，弹出软键盘
			public void run() {
				Tools.showKeyboard(mContext);
			}
		}, 200);
	}

	private void initViews(int sum,String hint) {
		commit = (Button) mView.findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) mView.findViewById(R.id.pinglun_content);
		mContext.setEtCursorColor(pinglunView);
		textSum = (TextView) mView.findViewById(R.id.tvTips);
		tvHint = (TextView) mView.findViewById(R.id.tv_hint);
		if(entity!=null){
			// Restores the draft text kept on the entity. With a null entity the field starts
			// empty.
			pinglunView.setText(entity.getEditComment());
		}
		if(!TextUtils.isEmpty(String.valueOf(sum))){
			textSum.setText("最多输入" + sum + "个汉字");
		}
		if(!TextUtils.isEmpty(hint)){
			tvHint.setText(hint);
		}
		// LengthFilter counts characters. With sum = 140, a 141st character is dropped as it is
		// typed or pasted.
		pinglunView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(sum)});
		commit.setOnClickListener(this);
		mView.findViewById(R.id.btnCancel).setOnClickListener(this);
		// Only logs the new text when an entity is present. Nothing is written back to the entity
		// here.
		pinglunView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(entity!=null){
					String currentCommentStr = pinglunView.getText().toString().trim();
					LogTools.d(TAG, "保存编辑编辑内容："+s.toString());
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
	}

	//=============== 处理点击事件区域 ==============//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the window, then hides the keyboard.
		case R.id.btnCancel:
			this.dismiss();
			Tools.closeKeyboard(mContext);
			break;
		case R.id.window_pinglun_ok:// 评论点击发表按钮提交评论数据。
			commitComment();
			break;
		default:
			break;
		}
	}

	/**
	 * The emptiness check uses the untrimmed text, so any non-empty string, spaces included, is
	 * submitted. `entity` is dereferenced without a null check, so a non-null entity is needed to
	 * send.
	 */
	private void commitComment() {
		String content = pinglunView.getText().toString();
		if (null == content || "".equals(content)) {
			ToastUtils.showToast(mContext, R.string.pinglun_please_write);
		} else {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageid", entity.getId());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			LogTools.d(TAG, entity.getId(),userId,content);
			// Asynchronous POST. The window stays open and editable until one of the callbacks
			// below runs.
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://comments.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							LogTools.d(TAG, message);
							// On a network failure the text stays in the field, so the user can
							// press send again.
							ToastUtils.showToast(mContext, R.string.network_fail);
							exception.printStackTrace();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = JsonParser.getLiuyanData(response.result);
							LogTools.d(TAG, result);
							if (null == result || "".equals(result)) {
								ToastUtils.showToast(mContext, R.string.pinglun_fail_tips);
							} else {
								// Only "0" closes the window. Any other non-empty result leaves
								// the window open with no message.
								if ("0".equals(result)) {
									DetailCommentView.this.dismiss();
									Tools.closeKeyboard(mContext);
									ToastUtils.showToast(mContext, R.string.pinglun_success_tips);
									pinglunView.setText("");
								}
							}
						}
					});
		}

	}
	/**
	 * 点击空白区域时，popupWindow消失
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		@SuppressWarnings("deprecation")
		final int height = mView.findViewById(R.id.pop_conmment_layout).getTop();
		final int y = (int) event.getY();
		LogTools.d(TAG, "点击详情页popupWindow评论框",height,y,event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Coordinates are relative to the popup, so a negative y means the touch landed above
			// the window.
			if (y < 0)
				{//点击非popupWindow区域，popupWindow消失
					Tools.closeKeyboard(mContext);
					dismiss();
				}
		}
		// Returning false lets the popup go on handling the touch normally.
		return false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every close path runs through here, including `onKeyboardClosed`, so the watcher is
		// stopped however the window ends.
		mKeyboardWatcher.destroy();// 停止监听键盘
	}
	@Override
	public void onKeyboardShown(int keyboardSize) {
		// 监听键盘，如果键盘出现，不采取任何操作
	}
	@Override
	public void onKeyboardClosed() {
		// Hiding the keyboard by any means, such as its own hide key, closes the comment window
		// too.
		dismiss();
	}
}
