/*
 * Runs the login screen, which offers phone-number-and-password login over HTTP and QQ or Weibo
 * login through ShareSDK authorization followed by a bind request. Both paths end in
 * getRcomFocusChannel, which fetches the user's page ids, saves the login details to
 * SharePersistent, marks recommended channels as selected through dealGetPageId, notifies app
 * observers and finishes the screen. Third-party results are posted as messages to the Handler,
 * and the Handler runs thridLogin. The chosen Platform is shared through BaseApplication and
 * through a "thirdLogin" file. Text watchers keep the login button enabled only while both fields
 * hold non-blank text, and the app observer is attached in onCreate and detached in onDestroy.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.LoginEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.entity.Result;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.utils.FileUtils;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 登陆界面
 * <p>
 * 登陆逻辑分两种；一种是直接登陆，一种是经过第三方登陆
 * 如果是直接登陆，请求获取用户接口得到对应pageId，然后将前两个默认频道选中，获取的pageId对应的频道为高亮
 * 如果是第三方已登陆，无需重复第三方登陆，直接登陆
 * 如果是第三方未登陆，先进行第三方授权，然后通过第三方服务器返回的用户id，请求获取用户接口得到对应的pageId,其后两个步骤如上
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for PreRegisterActivity; onActivityResult matches it to fill in the registered
     * credentials and log in automatically.
     */
    private static final int GO_TO_REGITER = 100;// 跳到注册界面

    /**
     * Request code for FindPwdActivity; onActivityResult has no case for it, so that screen's
     * result is ignored.
     */
    private static final int GO_TO_FORGET_PWD_PAGE = 101;// 跳到忘记密码界面

    /**
     * Handler message codes. Only MSG_LOGIN starts work (thridLogin); the other codes only log or
     * show a toast.
     */
    private static final int MSG_USERID_FOUND = 1;

    private static final int MSG_LOGIN = 2;

    private static final int MSG_AUTH_CANCEL = 3;

    private static final int MSG_AUTH_ERROR = 4;

    private static final int MSG_AUTH_COMPLETE = 5;

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Refers to this activity and is set in onCreate; anonymous callbacks use it as the Context
     * for dialogs, toasts and preference writes.
     */
    private LoginActivity mContext;

    private Button loginbutton;

    private CheckBox cb_show_password;// 显示密码checkbox

    private EditText mTextUsername;

    private EditText mTextPassword;

    private ImageView iv_clear_account;// 清空账号

    private ImageView iv_clear_password;// 清空密码

    private LinearLayout llAccountIcon;

    private LinearLayout llPwdIcon;

    private View mTitleView;// 标题布局

    /**
     * Preference store, written only after a login succeeds, in getRcomFocusChannel.
     */
    private SharePersistent persistent = SharePersistent.getInstance();

    /**
     * App-wide observer. For sREGIST_SUC the data is cast to an Intent carrying REGIST_NAME and
     * REGIST_PASSWORD; all other event types are ignored.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int type, Object data) {
            switch (type) {
                case Consts.sREGIST_SUC:// 注册成功后返回，自动填充帐号密码，并且登录
                    Intent intent = (Intent) data;
                    String usrName = intent.getStringExtra("REGIST_NAME");
                    String usrPwd = intent.getStringExtra("REGIST_PASSWORD");
                    LogTools.d(TAG, "usrName：" + usrName);
                    mTextUsername.setText(usrName);
                    mTextPassword.setText(usrPwd);
                    // login() reads its credentials back from the two fields, so the setText calls
                    // must come first.
                    login();
                    break;
            }

        }
    };
    /**
     * Built when the activity is constructed, so handleMessage runs on that thread; the platform
     * listener and login(String, String, HashMap) post here instead of acting directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USERID_FOUND:// 第三方账号唯一标识获取成功
                    LogTools.e(TAG, R.string.userid_found);
                    break;
                case MSG_LOGIN:// 已经授权成功
                    LogTools.d(TAG, "已授权成功，第三方用户信息已获取...");
                    // thridLogin reads the Platform that authorize or onComplete stored in
                    // BaseApplication before MSG_LOGIN was posted.
                    thridLogin();
                    break;

                case MSG_AUTH_CANCEL:// 取消授权
                    ToastUtils.showToast(mContext, R.string.auth_cancel);
                    LogTools.e(TAG, "MSG_AUTH_CANCEL", R.string.auth_cancel);
                    break;
                case MSG_AUTH_ERROR:// 授权出错
                    // Authorization errors are only logged; unlike cancel, no toast is shown.
                    LogTools.e(TAG, "MSG_AUTH_ERROR", R.string.auth_error);
                    break;
                case MSG_AUTH_COMPLETE:// 授权完成
                    ToastUtils.showToast(mContext, R.string.auth_complete);
                    LogTools.d(TAG, "MSG_AUTH_COMPLETE", R.string.auth_complete);
                    break;
            }
        }
    };
    /**
     * Receives the ShareSDK result of showUser; only ACTION_USER_INFOR results drive the login,
     * and other actions are only logged.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // 拿到平台
            BaseApplication.getInstance().setPlatform(platform);

            // The platform is already stored in BaseApplication at this point, so thridLogin can
            // read it when MSG_LOGIN is handled.
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
                // MSG_AUTH_COMPLETE is queued before MSG_LOGIN, so the completion toast is shown
                // before the bind request starts.
                login(platform.getName(), platform.getDb().getUserId(), res);
            }
            // 保存QQ头像地址，供后续获取头像使用（微博的资料里没有这一项）
            if (res.get("figureurl_qq_1") != null) platform.getDb().put("figureurl_qq_1", res.get("figureurl_qq_1").toString());
            // Logs the whole user-info map and the platform's stored profile fields for debugging.
            LogTools.log(TAG, "action:" + action, res.toString(),
                    "platform:" + platform.toString(),//
                    "UserName:" + platform.getDb().getUserName(),//
                    "UserID:" + platform.getDb().getUserId(),//
                    "Name:" + platform.getName(),//
                    // 用于显示用户头像的
                    "icon:" + platform.getDb().getUserIcon(),//
                    "gender:" + platform.getDb().getUserGender(),//
                    res.get("figureurl_qq_1"));
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // Only a user-info cancel produces the toast; a cancel of any other action is only
            // logged.
            LogTools.e(TAG, action);
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            LogTools.e(TAG, action);
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(MSG_AUTH_ERROR);
            }
            // The stack trace is printed for every failed action, not only for user-info requests.
            t.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes ShareSDK before onClick can create a QZone or SinaWeibo object; onDestroy
        // stops it.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;
        showBack();

        mTitleView = findViewById(R.id.title_bar);
        View titleRightBack = mTitleView.findViewById(R.id.base_top_back);
        // Enlarges the back button's touch area.
        Tools.expandReturnBtnTouchArea(titleRightBack);
        titleRightBack.setBackgroundResource(R.drawable.icon_blue_arrow);

        mTitleView.setBackgroundResource(R.color.transparent);

        mTextUsername = (EditText) findViewById(R.id.et_account);
        // Phone keypad input, matching the isPhoneNumber check made when the login button is
        // clicked.
        mTextUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        setEtCursorColor(mTextUsername);

        mTextPassword = (EditText) findViewById(R.id.et_password);
        setEtCursorColor(mTextPassword);

        llAccountIcon = (LinearLayout) findViewById(R.id.llAccountIcon);
        llPwdIcon = (LinearLayout) findViewById(R.id.llPwdIcon);

        loginbutton = (Button) findViewById(R.id.loginbutton);

        // Stays disabled until the text watchers see non-blank text in both fields.
        loginbutton.setEnabled(false);// 默认灰色

        iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
        iv_clear_password = (ImageView) findViewById(R.id.iv_clear_password);

        cb_show_password = (CheckBox) findViewById(R.id.cb_show_password);

        loginbutton.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.btn_qq_login).setOnClickListener(this);
        findViewById(R.id.btn_weibo_login).setOnClickListener(this);
        findViewById(R.id.tv_find_code_back).setOnClickListener(this);
        iv_clear_account.setOnClickListener(this);
        iv_clear_password.setOnClickListener(this);
        cb_show_password.setOnClickListener(this);

        // 加载焦点监听
        mTextUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field is focused and non-blank after
                // trimming; for example, "  " trims to length 0, so the icon is GONE.
                if (hasFocus && mTextUsername.getText().toString().trim().length() >= 1) {
                    iv_clear_account.setVisibility(View.VISIBLE);

                } else {
                    iv_clear_account.setVisibility(View.GONE);
                }
            }
        });

        // 加载焦点监听
        mTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mTextPassword.getText().toString().trim().length() >= 1) {
                    iv_clear_password.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_password.setVisibility(View.GONE);
                }
            }
        });

        // Two watchers are added to the username field: MyTextWatcher first, then the anonymous
        // one below.
        mTextUsername.addTextChangedListener(new MyTextWatcher(mTextUsername));
        mTextUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 用户名
                String account = mTextUsername.getText().toString().trim();
                // Typing "1" while the password is "abc" enables the button; clearing the username
                // disables it again. If the password is blank the button is left as it is, and the
                // password watcher has already disabled it.
                if (account.length() >= 1) {
                    llAccountIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    iv_clear_account.setVisibility(View.VISIBLE);
                    if (mTextPassword.getText().toString().trim().length() >= 1) {
                        // 有密码那么解锁登陆按钮，否则还是灰色
                        loginbutton.setEnabled(true);
                    }
                } else {
                    llAccountIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    // INVISIBLE keeps the icon's layout space, while the focus listener uses GONE.
                    iv_clear_account.setVisibility(View.INVISIBLE);
                    loginbutton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTextPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the username watcher, this one sets the button state in both directions,
                // depending on whether the username is blank.
                if (mTextPassword.getText().toString().trim().length() >= 1) {
                    llPwdIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
                    iv_clear_password.setVisibility(View.VISIBLE);
                    if (mTextUsername.getText().toString().trim().length() >= 1) {
                        loginbutton.setEnabled(true);
                    } else {
                        loginbutton.setEnabled(false);
                    }
                } else {
                    llPwdIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
                    iv_clear_password.setVisibility(View.INVISIBLE);
                    loginbutton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                if (isChecked) {
                    // 显示密码
                    mTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    mTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                mTextPassword.setSelection(mTextPassword.getText().toString().length());
            }
        });

        // 加载监听
        mTextUsername.postDelayed(new Runnable() {
            @Override
            public void run() {
                String loginName = mTextUsername.getText().toString().trim();
                if (TextUtils.isEmpty(loginName)) {
                    Tools.showKeyboard(LoginActivity.this);
                }
                String usrPwd = mTextPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(usrPwd)) {
                    if (TextUtils.isEmpty(usrPwd)) {
                        Tools.showKeyboard(LoginActivity.this);
                    }
                }
            }
        }, 200);

        // Must stay paired with the detach in onDestroy, so the observer never outlives the
        // activity.
        AppObserverFactory.getInstance().attach(mIAppObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops ShareSDK and detaches the observer before the base teardown runs.
        ShareSDK.stopSDK(this);
        AppObserverFactory.getInstance().detach(mIAppObserver);
        super.onDestroy();
    }

    @Override // 按返回键时关闭软键盘并结束界面
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // The back key, on either its down or up event, closes the keyboard and finishes;
        // returning true without calling super means the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            Tools.closeKeyboard(this, mTextUsername);
            finish();
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Used only by the register and forgot-password cases.
        Intent intent = new Intent();
        LogTools.d(TAG, v.getId());
        // BaseActivity handles the click first, then the switch below handles this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_account:
                mTextUsername.setText("");
                break;
            case R.id.iv_clear_password:
                mTextPassword.setText("");
                break;
            case R.id.tv_register:
                intent.setClass(this, PreRegisterActivity.class);
                startActivityForResult(intent, GO_TO_REGITER);
                break;
            case R.id.tv_find_code_back:
                intent.setClass(this, FindPwdActivity.class);
                startActivityForResult(intent, GO_TO_FORGET_PWD_PAGE);
                break;
            case R.id.loginbutton:// 点击登陆按钮
                // Removes spaces anywhere in the text, as login() does; for example, "138 0000
                // 0000" becomes "13800000000" before validation.
                String username = mTextUsername.getText().toString().trim().replaceAll(" ", "");
                // The checks run in order, and the first one that fails shows its dialog and stops
                // the click. Special characters and Chinese characters share the same message.
                if (Tools.isContainsSpecialStr(username)) {
                    showToastDlg(Tools.getStr(mContext, R.string.regist_username_cn));
                    break;
                }
                if (Tools.isContainChinese(username)) {
                    showToastDlg(Tools.getStr(mContext, R.string.regist_username_cn));
                    break;
                }
                if (!Tools.isPhoneNumber(username)) {
                    showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
                    break;
                }
                login();// 登陆逻辑
                break;
            case R.id.btn_qq_login:// QQ
                // The QQ button authorizes through the QZone platform, and the Weibo button
                // through SinaWeibo.
                authorize(new QZone(this));
                break;
            case R.id.btn_weibo_login:// 微博
                authorize(new SinaWeibo(this));
                break;
        }
    }

    /**
     * An already valid platform with a stored user id skips authorization and goes straight to the
     * bind request. Otherwise the listener is registered and showUser asks for the user's info,
     * whose result arrives in mPlatformActionListener.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            // 绑定登陆
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // 将第三方平台全局保存，以供后续获取信息
                BaseApplication.getInstance().setPlatform(plat);
                // 将第三方得到的信息，保存到本地，以备直接使用
                FileUtils.writeToFile(this, "thirdLogin", plat);
                // MSG_USERID_FOUND only logs. The platform has been written to the "thirdLogin"
                // file so thridLogin can fall back to it if BaseApplication holds none.
                handler.sendEmptyMessage(MSG_USERID_FOUND);
                login(plat.getName(), userId, null);
                return;
            }
        }
        // The listener must be set before showUser, or the user-info result would not reach this
        // screen.
        plat.setPlatformActionListener(mPlatformActionListener);
        // 第三方授权登陆
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    /**
     * Posts MSG_LOGIN so thridLogin runs through the Handler; thridLogin takes everything it needs
     * from the stored Platform.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
        // Only RESULT_OK results are handled, and the register case expects data to carry the
        // credentials.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case GO_TO_REGITER:// 从新用户注册界面返回
                    // Same handling as the observer's sREGIST_SUC case: fill both fields, then log
                    // in.
                    String usrName = data.getStringExtra("REGIST_NAME");
                    String usrPwd = data.getStringExtra("REGIST_PASSWORD");
                    LogTools.d(TAG, "usrName：" + usrName);
                    mTextUsername.setText(usrName);
                    mTextPassword.setText(usrPwd);
                    login();
                    break;
            }
    }

    /**
     * Sends the phone login request. Result "0" goes on to getRcomFocusChannel; every other
     * outcome dismisses the loading dialog and shows a message.
     */
    private void login() {
        String username = mTextUsername.getText().toString().trim().replaceAll(" ", "");
        String password = mTextPassword.getText().toString().trim();
        // A blank username or password sends no request and shows the login_null_tips message.
        if (!"".equals(username) && !"".equals(password)) {
            HttpUtils utils = new HttpUtils();
            // The username is URL-encoded into the query string, and the password travels in the
            // POST body.
            String url = "https://uc.newsapp.example/appLogin?phonenew=true&loginname=" + encode(username);
            RequestParams params = new RequestParams();
            params.addBodyParameter("password", password);
            LogTools.d(TAG, "用户名：" + username);
            // Shown before sending. Every failure branch dismisses it; on result "0" it stays up
            // until getRcomFocusChannel's callbacks dismiss it.
            mContext.showLoadingDialog(Tools.getStr(mContext, R.string.loginLoading));// 加载提示
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    mContext.dismissLoadingDialog();
                    showToastDlg(Tools.getStr(mContext, R.string.login_fail_tips));
                    exception.printStackTrace();
                    LogTools.e(TAG, "登陆失败...", message);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A null entity from JsonParser falls through to the generic failure message.
                    LoginEntity loginEntity = JsonParser.getLoginData(responseInfo.result);
                    LogTools.e(TAG, "请求登陆接口成功...", responseInfo.result);
                    if (loginEntity != null) {
                        String result = loginEntity.getResult();
                        // Result codes map to messages: "3" shows login_not_exist, "4"
                        // login_error_password and "9" login_not_mobile; any other code shows
                        // login_fail_tips.
                        if ("3".equals(result)) {
                            mContext.dismissLoadingDialog();
                            showToastDlg(Tools.getStr(mContext, R.string.login_not_exist));
                        } else if ("0".equals(result)) {
                            // An empty head URL means no avatar is stored for a phone login.
                            getRcomFocusChannel(loginEntity, "");
                        } else if ("4".equals(result)) {
                            mContext.dismissLoadingDialog();
                            showToastDlg(Tools.getStr(mContext, R.string.login_error_password));
                        } else if ("9".equals(result)) {
                            mContext.dismissLoadingDialog();
                            showToastDlg(Tools.getStr(mContext, R.string.login_not_mobile));
                        } else {
                            mContext.dismissLoadingDialog();
                            showToastDlg(Tools.getStr(mContext, R.string.login_fail_tips));
                        }
                    } else {
                        mContext.dismissLoadingDialog();
                        showToastDlg(Tools.getStr(mContext, R.string.login_fail_tips));
                    }
                }
            });
        } else {
            showToastDlg(Tools.getStr(mContext, R.string.login_null_tips));
        }
    }

    /**
     * URL编码请求参数值
     */
    private static String encode(String value) {
        try {
            // String.valueOf turns null into "null". UTF-8 is always supported in Java, so the
            // unencoded fallback is not normally reached.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Set by thridLogin; its HTTP callback reads thirdPhotoUrl after the request completes.
     */
    Platform platform = null;

    String platforName = "";

    private String thirdPhotoUrl = "";

    /**
     * 第三方登陆逻辑
     */
    private void thridLogin() {
        // Prefers the in-memory platform from BaseApplication and falls back to the copy saved in
        // the "thirdLogin" file.
        platform = BaseApplication.getInstance().getPlatform();
        if (platform == null) {
            LogTools.e(TAG, "第三方获取资料为null");
            platform = (Platform) FileUtils.readFromFile(this, "thirdLogin");
        }
        // 先取出数据
        if (platform != null) {
            FileUtils.readFromFile(this, "thirdLogin");
            platform.getDb().getPlatformNname();
            // 获取头像，QQ登录时改用figureurl_qq_1
            thirdPhotoUrl = platform.getDb().getUserIcon();
            if (!TextUtils.isEmpty(platform.getName())) {

                if (platform.getName().equals("SinaWeibo")) {
                    // SinaWbo登录
                    platforName = "Weibo";
                } else {
                    // 用户头像
                    thirdPhotoUrl = platform.getDb().get("figureurl_qq_1");
                    // 腾讯登录
                    platforName = "QQ";
                }
            }
            // Each value is URL-encoded into the query string; for example, a nickname "a b"
            // becomes "a+b".
            final String url = "http://uc.newsapp.example:8080/bindLogin?USERID=" + encode(platform.getDb().getUserId())
                    + "&NICKNAME=" + encode(platform.getDb().getUserName())
                    + "&TOKEN=" + encode(platform.getDb().getToken())
                    + "&PLATFORM=Android&ICON=" + encode(thirdPhotoUrl)
                    + "&THIRDTYPE=" + encode(platforName);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Here the loading dialog is shown in onStart, whereas login() shows it before
                    // sending.
                    mContext.showLoadingDialog(Tools.getStr(mContext, R.string.loginLoading));
                    LogTools.d(TAG, "第三方登陆开始...");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    LogTools.d(TAG, "第三方登陆成功....", result);
                    Gson gson = new Gson();
                    LoginEntity loginEntity = gson.fromJson(result, LoginEntity.class);
                    // Only result "0" proceeds. Gson returns null for an empty body, which lands
                    // in the failure branch.
                    if (loginEntity != null && "0".equals(loginEntity.getResult())) {
                        getRcomFocusChannel(loginEntity, thirdPhotoUrl);
                    } else { // 空应答或出错的结果码：登录失败
                        mContext.dismissLoadingDialog();
                        showToastDlg(Tools.getStr(mContext, R.string.login_fail_tips));
                    }
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    LogTools.d(TAG, "第三方登陆失败....", message);
                    mContext.dismissLoadingDialog();
                    exception.printStackTrace();
                    showToastDlg(Tools.getStr(mContext, R.string.login_fail_tips));
                }

                @Override
                public void onCancelled() {
                    // A cancel only dismisses the dialog and shows no message.
                    super.onCancelled();
                    LogTools.d(TAG, "第三方登陆取消....");
                    mContext.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * 请求获取对应id列表
     */
    private void getRcomFocusChannel(final LoginEntity loginEntity, final String headUrl) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The server looks up the page ids by the user id returned from the login response.
        params.addBodyParameter("markId", loginEntity.getUserId());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://uc.newsapp.example:8080/AppSearchfocus?", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        LogTools.e("----添加推荐页关注失败------->");
                        // On failure the dialog is dismissed, nothing is stored and the screen
                        // stays open.
                        mContext.dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mContext.dismissLoadingDialog();
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        Result resultObj = gson.fromJson(result, Result.class);
                        // The result string holds the page id or ids, possibly comma-separated,
                        // and may be empty.
                        String pageId = resultObj.getResult();
                        LogTools.d(TAG, "--获取推荐关注频道成功--------->：" + result + "===pageId:" + pageId);

                        // Stores the login id, name, user id and a SHA-256 hash of the password
                        // field's trimmed text.
                        persistent.putString(mContext, "LOGIN_ID", loginEntity.getLoginId());
                        persistent.putString(mContext, "LOGIN_NAME", loginEntity.getName());
                        persistent.putString(mContext, "LOGIN_USER_ID", loginEntity.getUserId());
                        persistent.putString(mContext, "LOGIN_PASSWORD", Tools.sha256(mTextPassword.getText().toString()
                                .trim()));
                        // The avatar key is the user id followed by USR_HEAD_KEY; it is written
                        // only when a head URL was passed in, as on the third-party path.
                        if (!TextUtils.isEmpty(headUrl)) {
                            // 第三方登录获取用户头像
                            persistent.putString(mContext, loginEntity.getUserId() + Consts.USR_HEAD_KEY, headUrl);
                        }

                        // The channels are updated and saved before the observers are notified, so
                        // listeners see the new selection; finish comes last.
                        dealGetPageId(pageId);
                        AppObserverFactory.getInstance().notifyAppObservers(Consts.sUPDATE_RECOM_CONCERN_TAG, null);
                        finish();
                    }
                });
    }

    /**
     * 处理获取的pageid
     *
     * @param pageId
     */
    private void dealGetPageId(String pageId) {
        // 前两个频道默认选中，pageId为空时其余频道取消选中
        List<NewsChannelTable> newChannelTableList = NewsChannelCache.getInstance().getRecomConcernChannels(mContext);
        // The first two channels are always selected. The others are deselected only when pageId
        // is empty; otherwise they keep their cached state and may be selected below.
        for (int i = 0; i < newChannelTableList.size(); i++) {
            switch (i) {
                case 0:
                case 1:
                    newChannelTableList.get(i).setSelect(true);
                    break;
                default:
                    if (TextUtils.isEmpty(pageId)) {
                        newChannelTableList.get(i).setSelect(false);
                    }
                    break;
            }
        }
        // For example, "12,34" is split into "12" and "34", and each is mapped to a channel id
        // whose matching channels are selected. A single id takes the else branch and is handled
        // the same way.
        if (!TextUtils.isEmpty(pageId)) {
            // 获取的pageid不为空
            if (pageId.contains(",")) {
                // 使用逗号分割
                String[] pageIdArr = pageId.split(",");
                for (String pageId1 : pageIdArr) {
                    String channelId = NewsChannelCache.getInstance().getChannelIdByPageId(pageId1);
                    // 这里对于获取的id将其他关注也选中
                    for (NewsChannelTable newsChannelTable : newChannelTableList) {
                        // String.equals returns false for a null channelId, so a page id with no
                        // mapped channel selects nothing.
                        if (newsChannelTable.getId().equals(channelId)) {
                            newsChannelTable.setSelect(true);
                        }
                    }
                }
            } else {
                String channelId = NewsChannelCache.getInstance().getChannelIdByPageId(pageId);
                for (NewsChannelTable newsChannelTable : newChannelTableList) {
                    if (newsChannelTable.getId().equals(channelId)) {
                        newsChannelTable.setSelect(true);
                    }
                }
            }

        }
        // Tells the cache whether the server returned no page id; the same flag decided above
        // whether channels after the first two were cleared.
        boolean isPageIdEmpty = TextUtils.isEmpty(pageId);
        // 重新缓存
        NewsChannelCache.getInstance().saveRecomConcernChannels(mContext, newChannelTableList, isPageIdEmpty);
    }
}
