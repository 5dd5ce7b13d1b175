/*
 * Runs the forgotten-password flow on one screen with two panels: a verify panel for a phone
 * number and SMS code, and a modify panel where the new password is typed twice. Text watchers
 * keep clear icons, field backgrounds and buttons in step with whether each field holds trimmed
 * text. Clicks go through onClick, which checks input and network and then starts one of three
 * requests on a shared HttpUtils. A successful verify stores a user id and sign and swaps panels;
 * the password request reads those two fields, and on success the activity finishes.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.Result;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

// 忘记密码
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to every LogTools call in this class.
     */
    private final static String TAG = FindPwdActivity.class.getSimpleName();
    private BaseActivity mContext;
    private TextView mTvContentTitle;
    private View mTitleView;

    // 验证身份页面
    private EditText mEtVerifyPhone;// 手机号码
    private EditText mEtVerifyCode;// 验证码
    private ImageView ivClearPhone;// 清除手机

    private ImageView ivCleaCode;// 清楚验证码
    private Button mBtnGetVerifyCode;// 获取验证码
    private Button mBtnNextVerify;// 下一步

    // 修改密码页面
    private EditText mEtNewPwd;// 新密码
    private EditText mEtAgainNewPwd;// 重新输入新密码
    private CheckBox mCbShowPwd;// 显示明文密码框
    private Button mBtnFinish;// 完成

    /**
     * Held so onDestroy can cancel it; each tap on the get-code button replaces it with a new
     * timer, so only the latest one is held.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Created in initData and shared by the SMS, verify and modify-password requests.
     */
    private HttpUtils mHttpUtils;
    /**
     * The verify panel and the modify panel; the verify success branch hides this one and shows
     * mLlModifyPwd.
     */
    private LinearLayout mLlVerify;
    private LinearLayout mLlModifyPwd;

    /**
     * Set only by a verify response with status 1; reqModifyPwd puts mUsrId in the URL path and
     * mSgin in the request body, so the verify step must succeed first.
     */
    private String mUsrId;
    private String mSgin;
    private LinearLayout llIphoneIcon;
    private LinearLayout llVerifyIcon;
    private LinearLayout llNewPwdIcon;
    private LinearLayout llNewAginPwdIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        showBack();
        // Kept as a field so the request callbacks and string lookups have a context to use.
        mContext = this;
        initView();
        // mHttpUtils is created after the listeners are bound, which works because it is only read
        // when a click fires, never during setup.
        initData();
    }

    private void initView() {
        mTvContentTitle = (TextView) findViewById(R.id.tvContentTitle);
        mTitleView = findViewById(R.id.title_bar);
        // Swaps the back icon and clears the title bar background so the bar blends into this
        // screen's layout.
        mTitleView.findViewById(R.id.base_top_back).setBackgroundResource(R.drawable.icon_blue_arrow);
        mTitleView.setBackgroundResource(R.color.transparent);
        initVerifyPage();
        initModifyPwdPage();
    }

    private void initData() {
        mHttpUtils = new HttpUtils();
    }

    private void initVerifyPage() {
        mLlVerify = (LinearLayout) findViewById(R.id.llVerify);
        mEtVerifyPhone = (EditText) findViewById(R.id.etPhone);
        setEtCursorColor(mEtVerifyPhone);
        mEtVerifyPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        llIphoneIcon = (LinearLayout) findViewById(R.id.llIphoneIcon);

        llVerifyIcon = (LinearLayout) findViewById(R.id.llVerifyIcon);
        mEtVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        setEtCursorColor(mEtVerifyCode);
        mEtVerifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
        
        ivClearPhone = (ImageView) findViewById(R.id.ivClearPhone);
        ivCleaCode = (ImageView) findViewById(R.id.ivCleaCode);
        mBtnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode);
        mBtnNextVerify = (Button) findViewById(R.id.btnNext);

        // 设置按钮状态
        mBtnNextVerify.setEnabled(false);
        // Get-code is enabled at start only if the phone field already holds text, for example
        // when the field was filled before this check.
        if (TextUtils.isEmpty(mEtVerifyPhone.getText().toString().trim())) {
            mBtnGetVerifyCode.setEnabled(false);
        } else {
            mBtnGetVerifyCode.setBackgroundResource(R.drawable.btn_get_code_nor);
            mBtnGetVerifyCode.setEnabled(true);
        }

        bindListener(ivClearPhone);
        bindListener(ivCleaCode);
        bindListener(mBtnGetVerifyCode);
        bindListener(mBtnNextVerify);
        // The phone field gets two watchers; MyTextWatcher runs alongside the anonymous one below.
        mEtVerifyPhone.addTextChangedListener(new MyTextWatcher(mEtVerifyPhone));
        mEtVerifyPhone.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = mEtVerifyPhone.getText().toString().trim();
                // Trimmed length is used, so a field of only spaces counts as empty and keeps both
                // buttons disabled.
                if (account.length() >= 1) {
                    ivClearPhone.setVisibility(View.VISIBLE);
                    llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    int codeLen = mEtVerifyCode.getText().toString().trim().length();
                    // Next needs both fields; with an empty code it is left as it is here, since
                    // the code watcher disables it whenever the code is empty.
                    if (codeLen >= 1) {
                        mBtnNextVerify.setEnabled(true);
                    }
                    mBtnGetVerifyCode.setEnabled(true);
                } else {
                    ivClearPhone.setVisibility(View.GONE);
                    llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnNextVerify.setEnabled(false);
                    mBtnGetVerifyCode.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtVerifyCode.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int codeLen = mEtVerifyCode.getText().toString().trim().length();
                // Mirrors the phone watcher: the clear icon and the focused background follow this
                // field, and Next is enabled only when the phone also has text.
                if (codeLen >= 1) {
                    ivCleaCode.setVisibility(View.VISIBLE);
                    llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    int phoneLen = mEtVerifyPhone.getText().toString().trim().length();
                    if (phoneLen >= 1) {
                        mBtnNextVerify.setEnabled(true);
                    } else {
                        mBtnNextVerify.setEnabled(false);
                    }
                } else {
                    ivCleaCode.setVisibility(View.GONE);
                    llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnNextVerify.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs 200 ms after setup and opens the soft keyboard only if the phone field is still
        // empty.
        mEtVerifyPhone.postDelayed(new Runnable() {

            @Override
            public void run() {
                String loginName = mEtVerifyPhone.getText().toString().trim();
                if (TextUtils.isEmpty(loginName)) {
                    Tools.showKeyboard(FindPwdActivity.this);
                }
                String usrPwd = mEtVerifyPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(usrPwd)) {
                    if (TextUtils.isEmpty(usrPwd)) {
                        Tools.showKeyboard(FindPwdActivity.this);
                    }
                }
            }
        }, 200);

    }

    private void initModifyPwdPage() {
        mLlModifyPwd = (LinearLayout) findViewById(R.id.llModifyPwd);
        mEtNewPwd = (EditText) findViewById(R.id.etNewPwd);
        setEtCursorColor(mEtNewPwd);
        mEtAgainNewPwd = (EditText) findViewById(R.id.etAgainNewPwd);
        setEtCursorColor(mEtAgainNewPwd);
        mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);
        
        llNewPwdIcon = (LinearLayout) findViewById(R.id.llNewPwdIcon);
        llNewAginPwdIcon = (LinearLayout) findViewById(R.id.llNewAginPwdIcon);
        mBtnFinish = (Button) findViewById(R.id.btnFinish);
        // Finish starts disabled and is enabled by the two watchers below only when both password
        // fields hold trimmed text.
        mBtnFinish.setEnabled(false);
        bindListener(mBtnFinish);

        mEtNewPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = mEtNewPwd.getText().toString().trim();
                // Spaces-only input counts as empty here, although the password later sent is read
                // untrimmed.
                if (pwd.length() >= 1) {
                    llNewPwdIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    int agaiMewPwdLen = mEtAgainNewPwd.getText().toString().trim().length();
                    if (agaiMewPwdLen >= 1) {
                        mBtnFinish.setEnabled(true);
                    }
                } else {
                    llNewPwdIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnFinish.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mEtAgainNewPwd.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String againPwd = mEtAgainNewPwd.getText().toString().trim();
                if (againPwd.length() >= 1) {
                    llNewAginPwdIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    int newPwdLen = mEtNewPwd.getText().toString().trim().length();
                    if (newPwdLen >= 1) {
                        mBtnFinish.setEnabled(true);
                    }
                } else {
                    llNewAginPwdIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    mBtnFinish.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only the first new-password field switches between plain and masked text; the
        // confirmation field is never changed by this box.
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is only created after a get-code tap, so it may still be null here.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch then handles only the ids bound in
        // this class.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ivClearPhone:
            mEtVerifyPhone.setText("");
            break;

        case R.id.ivCleaCode:
            mEtVerifyCode.setText("");
            break;

        case R.id.btnGetVerifyCode:
            // Trims, then removes every inner space, so a number typed in space-separated groups
            // reaches the format check as one unbroken run of digits.
            String phoneStr = mEtVerifyPhone.getText().toString().trim().replaceAll(" ", "");
            if (!Tools.isPhoneNumber(phoneStr)) {
                showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
                break;
            }
            // 网络监测
            if (!NetUtil.hasNetwork(FindPwdActivity.this)) {
                showToastDlg(Tools.getStr(mContext, R.string.common_net_error));
                break;
            }
            // 请求验证码
            reqSmsCode(phoneStr);
            codeCountDown();
            break;

        case R.id.btnNext:
            String phone = mEtVerifyPhone.getText().toString().trim().replaceAll(" ", "");
            if (!Tools.isPhoneNumber(phone)) {
                showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
                break;
            }
            String verifyCode = mEtVerifyCode.getText().toString().trim();
            // Codes shorter than 4 characters are rejected here without a request, e.g. "123"
            // (length 3) shows the error dialog while "1234" goes on.
            if (verifyCode.length() < 4) {
                showToastDlg(Tools.getStr(this, R.string.codeErrorTips));
                break;
            }
            // 网络监测
            if (!NetUtil.hasNetwork(FindPwdActivity.this)) {
                ToastUtils.showToast(mContext, R.string.common_net_error);
                break;
            }

            reqVerfiyAccount(phone, verifyCode);
            break;

        case R.id.btnFinish:
            // The network check and request run only when isModifyPwd returns true for the two
            // password fields.
            if (isModifyPwd(mEtNewPwd, mEtAgainNewPwd)) {
                // 网络监测
                if (!NetUtil.hasNetwork(FindPwdActivity.this)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    break;
                }
                // Taken untrimmed, unlike the watchers, so leading or trailing spaces are part of
                // the password sent.
                String newPwd = mEtNewPwd.getText().toString();
                reqModifyPwd(newPwd);
            }
            break;

        default:
            break;
        }
    }
    
    /** 验证码倒计时 */
    private void codeCountDown() {
        mBtnGetVerifyCode.setEnabled(false);
        // 60 * 1000 = 60000 ms total with a 1000 ms tick interval.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 42730 ms left shows "42 秒".
                mBtnGetVerifyCode.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                mBtnGetVerifyCode.setText("重新获取");
                mBtnGetVerifyCode.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    /** 请求短信验证码 */
    public void reqSmsCode(String phoneStr) {
        String url = "http://uc.service.example:8080/AppShortMessage?type=YZM&phone=" + phoneStr;
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogTools.d(TAG, "获取验证码失败...", msg);
                showToastDlg(Tools.getStr(mContext, R.string.getSmsCodeFail));
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String resultStr = responseInfo.result;

                LogTools.d(TAG, "获取验证码...", resultStr);
                // Stays null when the body is not JSON, and Gson also returns null for an empty
                // body, so both cases fall to the generic failure dialog below.
                Result result = null;
                try {
                    result = new Gson().fromJson(resultStr, new TypeToken<Result>() {}.getType());
                } catch (com.google.gson.JsonSyntaxException e) { // 不是JSON（如出错页面）：按获取失败处理
                    e.printStackTrace();
                }
                if (result == null) {
                    showToastDlg(Tools.getStr(mContext, R.string.getSmsCodeFail));
                } else {
                    // Status 1 shows the server message as a short toast; any other status shows
                    // it in a dialog.
                    switch (result.getStatus()) {
                        case 1:
                            ToastUtils.showToast(FindPwdActivity.this, result.getMessage());
                            break;

                        default:
                            showToastDlg(result.getMessage());
                            break;
                    }
                }
            }
        });
    }

    private void reqVerfiyAccount(String phone, String verifyCode) {
        // The code is sent as a query parameter, and System.nanoTime adds a value that differs on
        // each call, so repeated checks never share the same URL.
        String url = "http://uc.service.example:8080/valitdateShortMessage/REP?phone=" + phone + "&cyzm=" + verifyCode
                + "&datestamp=" + System.nanoTime();
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // A loading dialog covers this request; both callbacks below dismiss it.
                showLoadingDialog();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogTools.d(TAG, "验证身失败...", msg);
                dismissLoadingDialog();
                showToastDlg(Tools.getStr(mContext, R.string.verifyAcouutErrorTips));
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String reulstStr = responseInfo.result;
                LogTools.json(TAG, reulstStr);
                // Dismissed before parsing, so the dialog is gone whatever the parse yields.
                dismissLoadingDialog();
                Result result = new Gson().fromJson(reulstStr, new TypeToken<Result>() {}.getType());
                if (result != null) {
                    switch (result.getStatus()) {
                        case 1:
                            // These two values are what reqModifyPwd later needs; the panel switch
                            // happens only on this branch, so a failed status keeps the user on
                            // the verify panel.
                            mUsrId = result.getUserId();
                            mSgin = result.getSign();
                            // 需要跳转到修改密码页面
                            mTvContentTitle.setText("请重新填写密码");
                            mLlVerify.setVisibility(View.GONE);
                            mLlModifyPwd.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(FindPwdActivity.this, result.getMessage());
                            break;

                        default:
                            showToastDlg(result.getMessage());
                            break;
                    }
                }
            }
        });
    }

    /**
     * POSTs the new password and the sign stored by the verify step to a path ending in mUsrId;
     * status 1 shows a toast and closes the activity.
     */
    private void reqModifyPwd(String pwd) {
        // 新密码与 sign 放在请求体里, 不进地址
        String url = "https://uc.service.example/savePerson/REPASW/" + mUsrId;
        RequestParams params = new RequestParams();
        // The password and sign travel as form body parameters; only the user id appears in the
        // URL.
        params.addBodyParameter("modfiy", pwd);
        params.addBodyParameter("sign", mSgin);
        LogTools.d(TAG, "修改密码...", mUsrId);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                dismissLoadingDialog();
                showToastDlg("修改密码失败...");
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                String resultStr = responseInfo.result;
                LogTools.json(TAG, resultStr);
                Result result = new Gson().fromJson(resultStr, new TypeToken<Result>() {}.getType());
                // A null parse result, such as an empty body, leaves the loading dialog dismissed
                // and shows nothing.
                if (result != null) {
                    switch (result.getStatus()) {
                        case 1:
                            ToastUtils.showToast(FindPwdActivity.this, result.getMessage());
                            // Closing the activity also ends the flow; onDestroy then cancels any
                            // countdown still running.
                            finish();
                            break;

                        default:
                            // On any other status the user stays on the modify panel to try again.
                            showToastDlg(result.getMessage());
                            break;
                    }
                }
            }
        });
    }

}
