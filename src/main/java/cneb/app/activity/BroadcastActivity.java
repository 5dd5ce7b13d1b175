/*
 * Lets the user enter a three-character broadcast passphrase and registers it as this device's
 * push alias through the JPush SDK. Typing enables the confirm button once the trimmed text is
 * non-empty. Pressing it checks the length, shows a loading dialog and posts CHANGE_DATA to
 * handler, which calls setJpush. The alias callback posts SUCCESS or FAIL back to the same
 * handler, which toasts the outcome and closes the screen only on success.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import java.util.Set;

/**
 * 广播口令
 */
public class BroadcastActivity extends BaseActivity {
	private static final String TAG = BroadcastActivity.class.getSimpleName(); 
	private LinearLayout llBroadCastIcon;
	private EditText input;
	private Button mBtnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast);
		setTopTitle(R.string.broadcast_title_text);
		findView();
		showBack();
	}
	
	/**
	 * Message codes for handler: CHANGE_DATA carries the passphrase string in msg.obj, while
	 * SUCCESS and FAIL are sent empty from the alias callback.
	 */
	private final int CHANGE_DATA = 0;
	
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	/**
	 * Every branch dismisses the loading dialog shown in onClick; for CHANGE_DATA it is dismissed
	 * before the alias request starts, so no dialog is showing while the callback is awaited.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CHANGE_DATA:
				dismissLoadingDialog();
				String text = (String)msg.obj;
				setJpush(text);
				break;
			case SUCCESS:
				dismissLoadingDialog();
				ToastUtils.showToast(BroadcastActivity.this, "设置成功");
				finish();
				break;
			case FAIL:
				dismissLoadingDialog();
				ToastUtils.showToast(BroadcastActivity.this, "设置失败");
				break;
			}
		};
	};
	
	private void findView(){
		llBroadCastIcon = (LinearLayout)findViewById(R.id.llBroadCastIcon);
		input = (EditText) findViewById(R.id.broadcast_input);
		setEtCursorColor(input);
		mBtnOk = (Button) findViewById(R.id.broadcast_ok_btn);
		mBtnOk.setEnabled(false); //初始化点击事件不可点
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String content = input.getText().toString();
				// Only the length is checked here, so any three characters reach the handler; for
				// example "1234" stops with the hint toast and nothing is sent.
				if(TextUtils.isEmpty(content)){
					ToastUtils.showToast(BroadcastActivity.this, R.string.broadcast_null_tips);
				}else{
					if(content.length() != 3)
						ToastUtils.showToast(BroadcastActivity.this, "口令必须是3位数字");
					else{
						showLoadingDialog();
						
						Message msg = handler.obtainMessage();
						msg.what = CHANGE_DATA;
						msg.obj = content;
						handler.sendMessage(msg);
					}
				}
			}
		});
		
		// The keyboard is requested 200 ms after setup through the input's message queue rather
		// than immediately.
		input.postDelayed(new Runnable() {
			public void run() {
				Tools.showKeyboard(BroadcastActivity.this);
			}
		}, 200);
		findViewById(R.id.btnShowPlaintext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isHidden starts true, so the first tap reveals the text; the flag is flipped
				// after each switch.
				if(isHidden){
					input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
				}else{
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
				}
				isHidden = !isHidden;
				input.postInvalidate();
				//切换后将EditText光标置于末尾
				CharSequence charSequence = input.getText();
				if(charSequence instanceof Spannable){
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed length is used, so whitespace-only input keeps the button disabled
				// and the icon background in its unfocused style.
				int pwdLength = input.getText().toString().trim().length();
				if (pwdLength >= 1){
					llBroadCastIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					mBtnOk.setEnabled(true);
				}else {
					llBroadCastIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnOk.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	
	}
	
	private void setJpush(final String text){
		// The result is forwarded through handler rather than handled here; response code 0 counts
		// as success and any other code as failure.
		JPushInterface.setAlias(this, text, new TagAliasCallback() {  
	            @Override  
	            public void gotResult(int responseCode, String alias, Set<String> tags) {  
	                LogTools.d(TAG, "设置广播口令", "接口返回标识：" + responseCode);
	                switch (responseCode) {
	                case 0:
	                	handler.sendEmptyMessage(SUCCESS);
	                	break;
	                default:
	                	handler.sendEmptyMessage(FAIL);
	                	break;
				}
	            }  
	    });  
	}
	
	/**
	 * True while the input shows masked characters; read and flipped by the plaintext toggle.
	 */
	private boolean isHidden = true;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key, on either press or release, closes the keyboard and finishes, and that
		// branch always reports the event as consumed; other keys fall through to the default
		// dispatch.
		boolean ret = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)){
			Tools.closeKeyboard(this, input);
			finish();
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
}
