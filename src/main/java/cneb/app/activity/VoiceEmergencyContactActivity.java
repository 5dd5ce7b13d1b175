/*
 * Edits one emergency contact. The fields are prefilled from the caller's "name", "phone" and
 * "isNoContact" extras, and Complete returns the trimmed name and the space-free phone under the
 * same extra keys with RESULT_OK, once PatternUtils.isMobileNO accepts the phone. onCreate must
 * call initView before initListener, because initListener reads the views, the datas list and the
 * phone field that initView fills. Watchers recolor each field's icon and enable Complete only
 * while both fields hold non-blank text. Back, from the title bar or the device key, asks for
 * confirmation before leaving without a result.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import java.util.ArrayList;

public class VoiceEmergencyContactActivity extends BaseActivity {

	private EditText et_Name;
	private EditText et_Phone;
	private Button bt_Complete;
	private ImageView ivName;
	private ImageView ivPhone;
	private Context mContext;
	private CommonDialog dialogBack;
	/**
	 * Fields that must all be non-blank for Complete to be enabled; initView fills it, so if
	 * initListener ran first the watcher loop would attach nothing.
	 */
	private ArrayList<EditText> datas = new ArrayList<EditText>();
	/**
	 * Caller-supplied phone, kept in a field so initListener can put it into the text box only
	 * after its watchers are attached.
	 */
	private String phone;
	/**
	 * Read from the extras with false as the default; it decides where a confirmed back leaves to.
	 */
	private boolean isNoContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_emergency_contact);
		Tools.setStatusBarColor(this);
		setTopTitle(R.string.contact_message);
		showBack();
		initView();
		initListener();
	}

	private void initListener() {
		//设置手机号格式
		et_Phone.addTextChangedListener(new MyTextWatcher(et_Phone));
		bt_Complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All spaces are removed before validation, so "138 0000 0000" is checked and
				// returned as "13800000000".
				String phone = et_Phone.getText().toString().trim().replace(" ", "");
				String name = et_Name.getText().toString().trim();
				if (!PatternUtils.isMobileNO(phone)) {
					ToastUtils.showToast(mContext, "您输入的手机号码无效\n请重新填写");
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("phone", phone);
					// RESULT_OK is the only code the caller acts on.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		et_Phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (et_Phone.getText().toString().trim().length() == 0) {
					ivPhone.setBackgroundResource(R.drawable.comm_btn_no_focus);
				} else {
					ivPhone.setBackgroundResource(R.drawable.xr_public_selector);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		et_Name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (et_Name.getText().toString().trim().length() == 0) {
					ivName.setBackgroundResource(R.drawable.comm_btn_no_focus);
				} else {
					ivName.setBackgroundResource(R.drawable.xr_public_selector);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		for (EditText et : datas) {
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Every field is re-checked on each edit, not just the one that changed, so
					// clearing either field disables Complete again.
					boolean allFilled = true;
					for (EditText et : datas) {
						if (et.getText().toString().trim().length() == 0) {
							allFilled = false;
							break;
						}
					}
					if (!allFilled) {
						bt_Complete
								.setBackgroundResource(R.drawable.comm_btn_cancel);
						bt_Complete.setClickable(false);
					} else {
						bt_Complete
								.setBackgroundResource(R.drawable.xr_public_selector);
						bt_Complete.setClickable(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// Setting the phone here, after the watchers exist, runs all of them: MyTextWatcher, the
		// icon watcher and the completeness check. The color set next then overrides the selector
		// that the icon watcher just applied.
		if (!TextUtils.isEmpty(phone)) {
			et_Phone.setText(phone);
			ivPhone.setBackgroundColor(Color.parseColor("#014c80"));
		}
	}

	private void initView() {
		mContext = this;
		et_Name = (EditText) findViewById(R.id.et_name);
		et_Phone = (EditText) findViewById(R.id.et_phone);
		bt_Complete = (Button) findViewById(R.id.bt_complete);
		ivName = (ImageView) findViewById(R.id.iv_name);
		ivPhone = (ImageView) findViewById(R.id.iv_phone);
		datas.add(et_Name);
		datas.add(et_Phone);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		isNoContact = intent.getBooleanExtra("isNoContact", false);
		// The name is set before any watcher is attached, so only this color change marks its
		// icon; Complete is enabled below only when both extras are non-empty.
		if (!TextUtils.isEmpty(name)) {
			et_Name.setText(name);
			ivName.setBackgroundColor(Color.parseColor("#014c80"));
		}
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
			bt_Complete.setBackgroundResource(R.drawable.xr_public_selector);
			bt_Complete.setClickable(true);
		}

	}

	@Override
	protected void showBack() {
		back = findViewById(R.id.base_top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogBack();
			}
		});
	}

	@Override
	public void onBackPressed() {
		showDialogBack();
	}

	/**
	 * The first listener is the confirm action. With isNoContact set it just finishes, so the
	 * caller gets no RESULT_OK and ignores the result; otherwise it opens HomeActivity with
	 * CLEAR_TOP. The second listener only dismisses the dialog.
	 */
	private void showDialogBack() {
		dialogBack = new CommonDialog((Activity) mContext, "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBack.dismiss();
						if (isNoContact) {
							finish();
						} else {
							Intent intent = new Intent(mContext,
									HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBack.dismiss();
					}
				}, Tools.getStr(mContext, R.string.hintTitle),
				Tools.getStr(mContext, R.string.sureGiveUpModify),
				Tools.getStr(mContext, R.string.abandon),
				Tools.getStr(mContext, R.string.go));
		dialogBack.show();
	}
}
