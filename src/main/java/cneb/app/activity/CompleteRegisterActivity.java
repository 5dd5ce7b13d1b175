/*
 * Collects the last registration details for a phone number passed in by the launching intent,
 * checks them locally and posts them to the registration endpoint. initView wires text watchers
 * that recolour each field's icon and enable the finish button only once the password,
 * confirmation and ID-card fields are all non-empty. A click then passes through isModifyPwd
 * before reqRegisterUsr runs. reqRegisterUsr checks the user name and ID card, sends a POST and
 * maps the server's result string to a message dialog. On result "0" it hands the name and
 * password back to the caller, notifies app observers and closes the screen.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.factory.AppObserverFactory;
import cneb.app.net.NetUtil;
import cneb.app.utils.IdcardValidator;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CompleteRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标识
     */
    private static final String TAG = CompleteRegisterActivity.class.getSimpleName();

    /**
     * 标题栏
     */
    private View mTitleView;

    /**
     * 注册用户名编辑框
     */
    private EditText mEtUsrName;

    /**
     * 注册密码编辑框
     */
    private EditText mEtNewPwd;

    /**
     * 确认重新输入的密码
     */
    private EditText mEtAgainNewPwd;

    /**
     * 注册用户身份证号
     */
    private EditText mEtIDCard;

    /**
     * 完成注册按钮
     */
    private Button mBtnFinishRegister;

    /**
     * 显示,不显示密码
     */
    private CheckBox mCbShowPwd;

    /**
     * http请求对象
     */
    private HttpUtils mHttpUtils;

    /**
     * 上下文对象
     */
    private BaseActivity mContext;

    /**
     * 用户电话号码
     */
    private String mUserPhone;

    /**
     * The name and password actually sent, kept in fields so the success callback returns the same
     * values the request used; mUserName holds the phone number when the name box was left blank.
     */
    private String mUserName;
    private String mUserPwd;

    // 编辑框左侧Icon控件
    private LinearLayout llAccountIcon, llPwdIcon, llAgainPwdIcon, llIDCardIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there looks
        // inside it.
        setContentView(R.layout.activity_complete_register);
        showBack();

        // mContext is set here and is later used by the request callbacks for the loading dialog
        // and string lookups.
        mContext = this;
        initView();
        initData();
    }

    /**
     * 初始化视图控件.
     */
    private void initView() {
        mTitleView = findViewById(R.id.title_bar);
        // The back icon and a transparent background are applied to the shared title bar for this
        // screen.
        mTitleView.findViewById(R.id.base_top_back).setBackgroundResource(R.drawable.icon_blue_arrow);
        mTitleView.setBackgroundResource(R.color.transparent);

        mEtUsrName = (EditText) findViewById(R.id.etUsrName);
        setEtCursorColor(mEtUsrName);
        mEtNewPwd = (EditText) findViewById(R.id.etNewPwd);
        setEtCursorColor(mEtNewPwd);
        mEtAgainNewPwd = (EditText) findViewById(R.id.etAgainNewPwd);
        setEtCursorColor(mEtAgainNewPwd);
        mEtIDCard = (EditText) findViewById(R.id.etIDCard);
        setEtCursorColor(mEtIDCard);

        mBtnFinishRegister = (Button) findViewById(R.id.btnFinishRegister);
        // Starts disabled. Only the password, confirmation and ID-card watchers below can enable
        // it, so the user name never gates the button.
        mBtnFinishRegister.setEnabled(false);
        mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);

        llAccountIcon = (LinearLayout) findViewById(R.id.llAccountIcon);
        llPwdIcon = (LinearLayout) findViewById(R.id.llPwdIcon);
        llAgainPwdIcon = (LinearLayout) findViewById(R.id.llAgainPwdIcon);
        llIDCardIcon = (LinearLayout) findViewById(R.id.llIDCardIcon);
        
        bindListener(mBtnFinishRegister);

        // 监听输入框文本变化
        mEtUsrName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The user-name watcher only recolours its icon and leaves the button alone, since
                // an empty name is later replaced by the phone number.
                String account = mEtUsrName.getText().toString().trim();
                if (account.length() >= 1) {
                    llAccountIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                } else {
                    llAccountIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                }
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
                // Text is trimmed first, so a field holding only spaces counts as empty and shows
                // the unfocused icon.
                String newPwd = mEtNewPwd.getText().toString().trim();
                if (newPwd.length() >= 1) {
                    llPwdIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    // The three watchers repeat one rule, each from its own field: the button is
                    // enabled only when password, confirmation and ID card each have at least one
                    // non-space character. For example, typing "a" into the password box while the
                    // confirmation holds "a" and the ID card is empty leaves the button disabled.
                    if (mEtAgainNewPwd.getText().toString().trim().length() >= 1 && mEtIDCard.getText().toString().trim().length() >= 1) {
                        mBtnFinishRegister.setEnabled(true);
                    } else {
                        mBtnFinishRegister.setEnabled(false);
                    }
                } else {
                    llPwdIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnFinishRegister.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtAgainNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String confNewPwd = mEtAgainNewPwd.getText().toString().trim();
                if (confNewPwd.length() >= 1) {
                    llAgainPwdIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    if (mEtNewPwd.getText().toString().trim().length() >= 1 && mEtIDCard.getText().toString().trim().length() >= 1) {
                        mBtnFinishRegister.setEnabled(true);
                    } else {
                        mBtnFinishRegister.setEnabled(false);
                    }
                } else {
                    llAgainPwdIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnFinishRegister.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        mEtIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cardContent = mEtIDCard.getText().toString().trim();
                // Same rule as the password watchers. The card's format is not checked here, so
                // the button can be enabled with a malformed number that reqRegisterUsr rejects
                // later.
                if (cardContent.length() >= 1) {
                    llIDCardIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    if (mEtNewPwd.getText().toString().trim().length() >= 1 && mEtAgainNewPwd.getText().toString().trim().length() >= 1) {
                        mBtnFinishRegister.setEnabled(true);
                    } else {
                        mBtnFinishRegister.setEnabled(false);
                    }
                } else {
                    llIDCardIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnFinishRegister.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        


        // 是否显示密码
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the first password field is toggled. The confirmation field keeps the
                // transformation its layout gives it.
                if (isChecked) {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the transformation change, so
                // typing continues after the existing characters.
                mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
            }
        });

        // 显示系统键盘
        mEtUsrName.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.showKeyboard(CompleteRegisterActivity.this);
            }
        }, 200);
    }

    private void initData() {
        mHttpUtils = new HttpUtils();
        // The phone number from the previous step. It is sent as "phone" and is also the fallback
        // user name, so a missing extra leaves both without a value.
        mUserPhone = getIntent().getStringExtra("key_trans_phone");
    }

    private void bindListener(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, then this screen handles its own button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnFinishRegister:
                // A request is sent only when isModifyPwd accepts the two password fields;
                // otherwise this click does nothing further here.
                if (isModifyPwd(mEtNewPwd, mEtAgainNewPwd)) {
                    reqRegisterUsr();
                }
                break;
        }
    }

    /**
     * 注册用户请求
     */
    private void reqRegisterUsr() {
        // Without a network only a toast is shown, and none of the checks below run.
        if (!NetUtil.hasNetwork(CompleteRegisterActivity.this)) {
            ToastUtils.showToast(CompleteRegisterActivity.this, R.string.common_net_error);
        } else {
            mUserName = mEtUsrName.getText().toString().trim();

            // A blank name is replaced by the phone number. The substituted value then goes
            // through the same character checks as a typed name.
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = mUserPhone;
            }

            // A name containing Chinese or special characters stops the request with a dialog,
            // before the ID card is checked.
            if (Tools.isContainChinese(mUserName) || Tools.isContainsSpecialStr(mUserName)) {
                showToastDlg(Tools.getStr(mContext, R.string.regist_username_cn));
                return;
            }
            
            //判断输入的身份证号是否合法
            String inputIDCard = mEtIDCard.getText().toString().trim();
            // The full ID-card check happens only here, at submit time, not while typing.
            boolean isCardNoValid = IdcardValidator.isValidatedAllIdcard(inputIDCard);
            if (!isCardNoValid) {
                showToastDlg("填写身份证号格式不正确");
                return;
            }
            
            // The password is read from the confirmation field, which isModifyPwd has already
            // accepted together with the first field.
            mUserPwd = mEtAgainNewPwd.getText().toString().trim();

            String url = "https://uc.example/AppRegistLast";
            RequestParams params = new RequestParams();
            params.addBodyParameter("pname", mUserName);
            params.addBodyParameter("password", mUserPwd);
            params.addBodyParameter("phone", mUserPhone);
            params.addBodyParameter("pcard", inputIDCard);
            // A fresh HttpUtils is built for each request, and its callback runs the whole result
            // handling below.
            HttpUtils hu = new HttpUtils();

            hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog opens when the request starts. Each of onFailure,
                    // onCancelled and onSuccess closes it, so every ending leaves no dialog
                    // behind.
                    mContext.showLoadingDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures show the same generic failure text as an unrecognised
                    // result code.
                    showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_fail_tips));
                    error.printStackTrace();
                    CompleteRegisterActivity.this.mContext.dismissLoadingDialog();
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    CompleteRegisterActivity.this.mContext.dismissLoadingDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // getRegistData pulls the result code out of the raw response body. The
                    // branches below compare that code as a string, not as a number.
                    String result = JsonParser.getRegistData(responseInfo.result);
                    LogTools.json(TAG, result);
                    // The dialog is closed before branching, so the success path's finish() and
                    // every error dialog run without the loading dialog on screen.
                    CompleteRegisterActivity.this.mContext.dismissLoadingDialog();
                    // A null or empty code is treated as a failed registration rather than as
                    // success.
                    if ((result == null) || ("".equals(result))) {
                        showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_fail_tips));
                    } else {
                        // Only "0" counts as success. The caller receives REGIST_NAME and
                        // REGIST_PASSWORD through setResult, observers get the same intent under
                        // Consts.sREGIST_SUC, and then the activity finishes. The toast uses the
                        // application context because this activity is about to close.
                        if ("0".equals(result)) {
                            ToastUtils.showToast(CompleteRegisterActivity.this.getApplicationContext(), R.string.regist_success_tips);
                            Intent intent = new Intent();
                            intent.putExtra("REGIST_NAME", mUserName);
                            intent.putExtra("REGIST_PASSWORD", mUserPwd);
                            setResult(RESULT_OK, intent);
                            AppObserverFactory.getInstance().notifyAppObservers(Consts.sREGIST_SUC, intent);
                            finish();
                        } else if ("1".equals(result)) {
                            // Each non-zero code maps to its own message. Codes "1" to "3" concern
                            // the user name's content, availability or emptiness, "4" and "5" the
                            // password, and "6" to "8" the phone.
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_bad_word));
                        } else if ("2".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_username_exist));
                        } else if ("3".equalsIgnoreCase(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_null_username));
                        } else if ("4".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_password_long));
                        } else if ("5".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_password_null));
                        } else if ("6".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_phone_error));
                        } else if ("7".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_phone_exist));
                        } else if ("8".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_phone_null));
                        } else if ("9".equals(result)) {
                            // Codes "9" to "11" concern an email address, although this form sends
                            // no email parameter.
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_email_error));
                        } else if ("10".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_email_exist));
                        } else if ("11".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_email_null));
                        } else if ("14".equals(result)) {
                            // "14" and "15" report name problems from the server side; "15" reuses
                            // the same message as the local Chinese or special-character check
                            // above.
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_username_long));
                        } else if ("15".equals(result)) {
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_username_cn));
                        } else {
                            // Any other code, for example "12" or "13", which have no branch of
                            // their own, falls back to the generic failure message.
                            showToastDlg(Tools.getStr(CompleteRegisterActivity.this.mContext, R.string.regist_fail_tips));
                        }
                    }
                }
            });
        }
    }
}
