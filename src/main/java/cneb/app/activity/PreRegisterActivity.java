/*
 * First step of registration, where the user enters a phone number and an SMS code. Text watchers
 * enable the buttons once the fields are non-blank. "Get code" validates the number, checks the
 * network, sends a GET request for a code and locks the button for a 60-second countdown. "Next"
 * checks the number and a code of at least 4 characters, then asks the server to verify them.
 * Status 1 opens `CompleteRegisterActivity` with the phone number under request code 100. A
 * RESULT_OK for that code is forwarded to this activity's caller.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Type;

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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PreRegisterActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = PreRegisterActivity.class.getSimpleName();
	
	private EditText mEtPhone;
	private EditText mEtSmsCode;
	private Button mBtnGetSmsCode;
	private Button mBtnNext;
	private Button mBtnReturn;
	private CountDownTimer mCountDownTimer;
	private HttpUtils mHttpUtils;
	private BaseActivity mContext;
	private View mTitleView;
	private LinearLayout llIphoneIcon;
	private LinearLayout llVerifyIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_register);
		showBack();
		mContext = this;
		setTopTitle(R.string.preRegisterPage);
		initView();
		initData();
	}
	
	//初始化页面UI相关
	private void initView()
	{
		mTitleView = findViewById(R.id.title_bar);
		// Restyles the shared title bar for this page: a transparent background and a blue back
		// arrow.
		mTitleView.findViewById(R.id.base_top_back).setBackgroundResource(R.drawable.icon_blue_arrow);
		mTitleView.setBackgroundResource(R.color.transparent);
		mEtPhone = (EditText) findViewById(R.id.etPrePhone);
		setEtCursorColor(mEtPhone);
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		llIphoneIcon = (LinearLayout) findViewById(R.id.llIphoneIcon);
		llVerifyIcon = (LinearLayout) findViewById(R.id.llVerifyIcon);
		mEtSmsCode = (EditText) findViewById(R.id.etPreSmsCode);
		setEtCursorColor(mEtSmsCode);
		mEtSmsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		mBtnGetSmsCode = (Button) findViewById(R.id.btnPreGetSmsCode);
		// Both action buttons start disabled; only the text watchers below enable them.
		mBtnGetSmsCode.setEnabled(false);
		mBtnNext = (Button) findViewById(R.id.btnPreNext);
		mBtnNext.setEnabled(false);
		mBtnReturn = (Button) findViewById(R.id.btnPreReturn);
		//注册按钮监听
		bindListener(mBtnGetSmsCode);
		bindListener(mBtnNext);
		bindListener(mBtnReturn);
		
		//手机号文本监听器
		mEtPhone.addTextChangedListener(new MyTextWatcher(mEtPhone));
		mEtPhone.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Reads the field itself rather than `s` and trims it, so a phone field holding
				// only spaces counts as empty. "Get code" needs just a non-blank phone, while
				// "Next" needs both fields non-blank.
				String account = mEtPhone.getText().toString().trim();
				if(account.length() >= 1)
				{
					llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if(mEtSmsCode.getText().toString().trim().length() >= 1)
						mBtnNext.setEnabled(true);
					mBtnGetSmsCode.setEnabled(true);
				}
				else
				{
					llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNext.setEnabled(false);
					mBtnGetSmsCode.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//验证码文本监听器
		mEtSmsCode.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Mirrors the phone watcher from the code side, so the "Next" state is correct
				// whichever field changes last.
				if(mEtSmsCode.getText().toString().trim().length() >= 1)
				{
					llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					String phone = mEtPhone.getText().toString().trim();
					if(phone.length() >= 1)
						mBtnNext.setEnabled(true);
					else
						mBtnNext.setEnabled(false);
				}
				else
				{
					llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNext.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		mEtPhone.postDelayed(new Runnable() {//延时200ms显示输入法
			
			@Override
			public void run() {
				Tools.showKeyboard(PreRegisterActivity.this);
			}
		}, 200);
	}
	private void initData()
	{
		mHttpUtils = new HttpUtils();
	}
	
	//注册按钮监听
	private void bindListener(View view)
	{
		view.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		// Inner spaces are removed as well as outer ones, e.g. "123 4567" becomes "1234567" before
		// validation and sending.
		String phone = mEtPhone.getText().toString().trim().replaceAll(" ", "");
		switch(v.getId())
		{
		//如果点击"获取验证码",对手机号进行验证，并向服务器发送请求
		case R.id.btnPreGetSmsCode:
		{
			// An invalid number only shows a dialog; no request is sent and no countdown starts.
			if(!Tools.isPhoneNumber(phone))
				showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
			else if(!NetUtil.hasNetwork(this))
			{
				showToastDlg(Tools.getStr(mContext, R.string.common_net_error));
				return;
			}
			else{
				//请求验证码
				reqSmsCode(phone);
				//开始60秒倒计时
				codeCountDown();
			}
			break;
		}
		
		case R.id.btnPreNext:
		{
			if(!Tools.isPhoneNumber(phone)){
				showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
				return;
			}
			String code = mEtSmsCode.getText().toString().trim();
			// Codes shorter than 4 characters are rejected locally before any request is made.
			if(code.length() < 4)
			{
				showToastDlg(Tools.getStr(this, R.string.codeErrorTips));
				return;
			}
			//向服务器发送验证账号是否可注册请求
			if(!NetUtil.hasNetwork(this))
			{
				ToastUtils.showToast(mContext, R.string.common_net_error);
				return;
			}
			reqVerfiyAccount(phone,code);
			break;
		}
		
		case R.id.btnPreReturn:
			finish();
			break;
			
		}
	}
	
	private void syncReq(String url){
		// Throws for a null or empty url. Otherwise the only effect is a toast when there is no
		// network.
		if(TextUtils.isEmpty(url))
			throw new NullPointerException("url == null");
		if(!NetUtil.hasNetwork(this))
		{
			ToastUtils.showToast(this, R.string.common_net_error);
		}
	}
	
	//60秒倒计时
	private void codeCountDown(){
		mBtnGetSmsCode.setEnabled(false);
		// Runs for 60000 ms with a tick every 1000 ms. Each tick shows the whole seconds left by
		// integer division, e.g. 42300 ms shows "42 秒". The button is re-enabled only in
		// `onFinish`.
		mCountDownTimer = new CountDownTimer(60 * 1000,1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				mBtnGetSmsCode.setText(millisUntilFinished / 1000 + " 秒");
			}

			@Override
			public void onFinish()
			{
				mBtnGetSmsCode.setText("重新获取");
				mBtnGetSmsCode.setEnabled(true);
			}
		};
		mCountDownTimer.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LogTools.d(TAG,"requestCode:" + requestCode,"resultCode:" + resultCode);
		// Only request code 100 with RESULT_OK is handled, and its data is passed to the caller
		// unchanged.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case 100:
					//将当前Activity的返回值传递给调用方
					setResult(RESULT_OK, data);
					finish();
					break;
			}
		}
	}
	
	//----------业务逻辑----------
	public void reqSmsCode(String phone)
	{
		String url = "http://uc.portal.example:8080/AppShortMessage?type=YZM&phone=" + phone;
		LogTools.d(TAG,url);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() 
		{
			@Override
			public void onStart() 
			{
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String resultInfo) 
			{
				LogTools.d(TAG,"获取验证码失败...",resultInfo);
				showToastDlg(Tools.getStr(mContext, R.string.codeErrorTips));
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) 
			{
				String resultStr = resultInfo.result;
				LogTools.d(TAG,"获取验证码...",resultStr);
				Gson gson = new Gson();
				Type type = new TypeToken<Result>(){}.getType();
				// Gson returns null for an empty body, which shows the "get code failed" dialog.
				Result result = gson.fromJson(resultStr, type);
				if(result == null)
				    showToastDlg(Tools.getStr(mContext, R.string.getSmsCodeFail));
			    else{
					// Status 1 shows the server message as a brief toast; any other status shows
					// it in a dialog.
					switch(result.getStatus())
					{
					case 1:
						ToastUtils.showToast(PreRegisterActivity.this, result.getMessage());
						break;
					default:
						showToastDlg(result.getMessage());
						break;
					}
				}
			}
		});
	}
	
	//使用预注册接口判断该账号是否已存在
	private void reqVerfiyAccount(final String phone,String code)
	{
		// `System.nanoTime()` is not wall-clock time; it only gives each verification URL a
		// different value.
		String datestamp = String.valueOf(System.nanoTime());
		String url = "http://uc.portal.example:8080/valitdateShortMessage/REG?phone=" + phone + "&cyzm=" + code + "&datestamp=" + datestamp;
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() 
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// The loading dialog shown here is dismissed in both the failure and the success
				// callback.
				showLoadingDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String resultInfo) 
			{
				dismissLoadingDialog();
				showToastDlg(Tools.getStr(mContext, R.string.verifyAcouutErrorTips));
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo)
			{
				dismissLoadingDialog();
				String reulstStr = resultInfo.result;
				LogTools.json(TAG,reulstStr);
				dismissLoadingDialog();
				Gson gson = new Gson();
				Type type = new TypeToken<Result>(){}.getType();
				Result result = gson.fromJson(reulstStr, type);
				// A null parse ends silently; the loading dialog has already been dismissed.
				if(result == null)
					return;
				else{
					switch(result.getStatus())
					{
					case 1://可以注册，开始注册页面
						// The phone number travels under "key_trans_phone". Request code 100
						// matches the case handled in `onActivityResult`.
						Intent intent = new Intent();
						intent.putExtra("key_trans_phone", phone);
						intent.setClass(PreRegisterActivity.this, CompleteRegisterActivity.class);
						startActivityForResult(intent, 100);
						finish();
						ToastUtils.showToast(PreRegisterActivity.this, result.getMessage());
						break;
					default:
						showToastDlg(result.getMessage());
						break;
					}
				}
			}
		});
	}
}
