/*
 * Screen for changing the account password by posting the old and new passwords to a remote
 * service. Each of the three text watchers writes a drawable id into pastPwdBg, newPwdBg or
 * confirmPwdBg, and updateSubmitButtonState reads those ids as "field has text" flags to enable
 * the submit button. When the old-password field loses focus with text in it, the entry is checked
 * against the locally stored LOGIN_PASSWORD value. Submitting passes the isModifyPwd gate, then
 * runs updatePwd. On status 1 that stores the new password's Tools.sha256 digest and returns to
 * HomeActivity.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.Result;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UpdatePwdActivity.class.getSimpleName();
	
	private EditText mEtPastPwd;
    private EditText mEtNewPwd;
    private EditText mEtConfirmNewPwd;
    private Button mBtnUpdatePwd;
    private CheckBox cbShowPwd;
	private ImageButton mBtnClearnPwd;

    

    // 密码输入框的背景
    private int pastPwdBg;
    /**
     * These drawable ids double as state: comm_btn_confirm means the matching field is non-empty.
     * They start at 0, which matches neither drawable, so nothing counts as filled until a watcher
     * fires.
     */
    private int newPwdBg;
    private int confirmPwdBg;
	/**
	 * Kept in a field so the click listener built in showPwdWrongDlg can dismiss the same dialog
	 * instance.
	 */
	private CommonDialog dialog;
    private LinearLayout pwdIcon1;
    private LinearLayout pwdIcon2;
    private LinearLayout pwdIcon3;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		showBack();
		initView();
	}
	
    /**
     * 初始化控件及添加事件
     */
    private void initView(){
        mEtPastPwd = (EditText) findViewById(R.id.etPastPwd);
        mEtNewPwd = (EditText) findViewById(R.id.etNewPwd);
        mEtConfirmNewPwd = (EditText) findViewById(R.id.etNewAgainPwd);
        cbShowPwd = (CheckBox) findViewById(R.id.cdShowPwd);
        mBtnUpdatePwd = (Button) findViewById(R.id.btnUpdatePwd);
        // Starts disabled; only updateSubmitButtonState enables it, once all three fields have
        // text.
        mBtnUpdatePwd.setEnabled(false);

        pwdIcon1 = (LinearLayout) findViewById(R.id.pwd_icon_1);
        pwdIcon2 = (LinearLayout) findViewById(R.id.pwd_icon_2);
        pwdIcon3 = (LinearLayout) findViewById(R.id.pwd_icon_3);
        mBtnClearnPwd = (ImageButton) findViewById(R.id.clear_old_psw);
        bindListener(mBtnUpdatePwd);
        bindListener(mBtnClearnPwd);
        mEtPastPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	// The stored-password check runs only on focus loss and only when the field has
            	// text, as recorded by its watcher in pastPwdBg.
            	if (!hasFocus) {

            		if(pastPwdBg == R.drawable.comm_btn_confirm){
        	    		String password = SharePersistent.getInstance().getString(getApplicationContext(), "LOGIN_PASSWORD","");
        	    		
        	    		String oldpwd = mEtPastPwd.getText().toString().trim();
        	            // The entry passes if either its Tools.sha256 digest or its raw text
        	            // equals the stored value; only when both comparisons fail does the dialog
        	            // appear.
        	            if(!Tools.sha256(oldpwd).equals(password) && !oldpwd.equals(password)){
        	            	showPwdWrongDlg();
        	            }
            		}
				}
            }
        });
        mEtPastPwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown and enabled only while the field holds at least one
                // character.
                if (s.length() > 0) {
					pastPwdBg = R.drawable.comm_btn_confirm;
					mBtnClearnPwd.setVisibility(View.VISIBLE);
                    mBtnClearnPwd.setEnabled(true);
                } else {
                	pastPwdBg = R.drawable.comm_btn_no_focus;
					mBtnClearnPwd.setVisibility(View.GONE);
                    mBtnClearnPwd.setEnabled(false);
                }
                pwdIcon1.setBackgroundResource(pastPwdBg);
                // Every keystroke in any of the three fields re-evaluates the submit button, so
                // deleting the last character disables it again.
                updateSubmitButtonState();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtNewPwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same empty/non-empty rule as the old-password watcher, but this field has no
                // clear button to toggle.
                newPwdBg = (s.length() > 0) ?  R.drawable.comm_btn_confirm: R.drawable.comm_btn_no_focus;
                pwdIcon2.setBackgroundResource(newPwdBg);
                updateSubmitButtonState();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtConfirmNewPwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPwdBg = (s.length() > 0) ?  R.drawable.comm_btn_confirm: R.drawable.comm_btn_no_focus;
                pwdIcon3.setBackgroundResource(confirmPwdBg);
                updateSubmitButtonState();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Only the new-password field is toggled; the old and confirm fields keep whatever
        // transformation the layout gives them.
        cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换显示方式后光标移到末尾
                mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
            }
        });
    }

	/**
	 * The confirm button clears the old-password field, and that clearing runs its watcher, which
	 * hides the clear button and disables submit.
	 */
	public void showPwdWrongDlg() {
		dialog = new CommonDialog(this, "", null, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mEtPastPwd.setText("");

			}
		}, "提示", "原始密码输入不正确，请重新填写", "", "确定");
		dialog.show();
	}
    
    private void bindListener(View view) {
        view.setOnClickListener(this);
    } 

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.btnUpdatePwd:
                // If the isModifyPwd check on the new and confirm fields fails, no request is
                // sent.
                if(!isModifyPwd(mEtNewPwd,mEtConfirmNewPwd)) {
                    return;
                }
                updatePwd();
                break;
            case R.id.clear_old_psw:
            	// Setting empty text fires the watcher, so the clear button hides itself and the
            	// submit button is disabled.
            	mEtPastPwd.setText("");
            	break;
        }
    }
    
    /**
     * 如果三个EditText 都不为空 mBtnUpdatePwd enable
     * 否则为disable
     */
    private void updateSubmitButtonState() {
    	// All three ids must equal comm_btn_confirm. For example, with old and new filled but
    	// confirm empty, confirmPwdBg is comm_btn_no_focus, the chain fails and the button stays
    	// disabled.
    	if(pastPwdBg == R.drawable.comm_btn_confirm && newPwdBg == pastPwdBg && confirmPwdBg == newPwdBg){
			mBtnUpdatePwd.setEnabled(true);
			mBtnUpdatePwd.setBackgroundResource(R.drawable.comm_btn_confirm);
    	}else{
			mBtnUpdatePwd.setEnabled(false);
			mBtnUpdatePwd.setBackgroundResource(R.drawable.comm_btn_no_focus);
    	}
    }

    /**
     * URL 参数编码，编码失败时返回原值
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 更新账户：
     * 说明：更新密码
     *
     */
    private void updatePwd() {
    	HttpUtils httpUtils = new HttpUtils();
		// The stored user id becomes the last path segment of the request URL; an empty string is
		// used when none is stored.
		String loginUserId = SharePersistent.getInstance().getString(this, "LOGIN_USER_ID","");
		
		StringBuilder sb = new StringBuilder();
		sb.append("https://uc.cneb.gov.cn/savePerson/");
		
		// Declared final because the success callback hashes this value into LOGIN_PASSWORD.
		final String newPwd = mEtNewPwd.getText().toString().trim();
		// Trimmed the same way as in the focus check, so surrounding spaces are neither compared
		// nor sent.
		String pastPwd = mEtPastPwd.getText().toString().trim();
		
		sb.append("PASW");
		sb.append("/");
		sb.append(loginUserId);
		final String url = sb.toString();
		
        RequestParams params = new RequestParams();
        // The old password goes under "opd" and the new one under "modfiy" as POST body fields,
        // not in the URL.
        params.addBodyParameter("opd", pastPwd);
        params.addBodyParameter("modfiy", newPwd);
        // 日志中不输出密码参数
        LogTools.d(TAG, "登陆地址：" + url);
		// The request is asynchronous; send returns at once and one of the callbacks below handles
		// the outcome.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
			
	            @Override
	            public void onStart() {
	               super.onStart();
	            }
	        	
            	@Override
                public void onFailure(HttpException error, String msg) {
            			// On a network failure only a toast is shown; the fields and stored
            			// password stay unchanged so the user can retry.
            			ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                	Gson gson = new Gson();
    		    	// The response body is parsed into Result, and its status alone picks the
    		    	// branch below.
    		    	Result result = gson.fromJson(responseInfo.result, Result.class);
    		    	int status = result.getStatus();
					LogTools.e("result----------->", "" + responseInfo.result);
    		    	switch (status) {
						case 1:
							ToastUtils.showToast(getApplicationContext(), "密码修改成功");
							//更新本地保存的密码摘要
							SharePersistent.getInstance().putString(getApplicationContext(), "LOGIN_PASSWORD", Tools.sha256(newPwd));

							//返回首页
							Intent intent = new Intent();
							// The extra tells HomeActivity which tab to open, using the
							// Consts.sTO_TAB_SELF value.
							intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_SELF);

							intent.setClass(getApplicationContext(), HomeActivity.class);
							startActivity(intent);
							// Finishing removes this screen so going back from HomeActivity does
							// not return to the password form.
							finish();

							break;
						case 0:

							ToastUtils.showToast(getApplicationContext(), "密码修改失败");
							break;
						// Status 0 and any other value show the same failure toast and leave the
						// stored password untouched.
						default:

							ToastUtils.showToast(getApplicationContext(), "密码修改失败");
							break;
					}
                	
                	
                }

        });  
    }


}
