/*
 * Composes an emergency text message, typed or dictated, for up to three saved contacts. Each
 * slot's name and phone are loaded from SharePersistent, shown on a tile, and edited through
 * VoiceEmergencyContactActivity; a RESULT_OK reply from that activity is saved back under the
 * slot's keys. The voice button opens a bottom dialog and starts the speech recognizer. Recognized
 * pieces collect in mIatResults and appear in the dialog, and Complete, tapped by the user or
 * fired 15 seconds after speech ends, copies them into the message field. Send hands the joined
 * numbers and the message to the system messaging screen.
 */
package cneb.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.JsonParser;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHelpSmsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView voice_Start;
	private EditText mResultText;
	private ImageView dialog_voice_start;
	private TextView contact_Call_1;
	private TextView contact_Call_2;
	private TextView contact_Call_3;
	private TextView tv_suspend;
	private Context mContext;
	private Button bt_Send;
	private Button bt_complete;
	private String name_1;
	private String phone_1;
	private String name_2;
	private String phone_2;
	private String name_3;
	private String phone_3;
	private SharePersistent instance;
	/**
	 * Request codes for the three contact slots; onActivityResult uses them to pick which slot to
	 * update.
	 */
	private static final int CONTACT_CALL_1 = 100;
	private static final int CONTACT_CALL_2 = 101;
	private static final int CONTACT_CALL_3 = 102;
	private EditText et_voice_result;
	private String TAG = VoiceHelpSmsActivity.class.getSimpleName();
	private SpeechRecognizer mIat;
	private RecognizerDialog mIatDialog;
	/**
	 * One toast is reused by showTip, so a new tip replaces the shown text instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	private SharedPreferences mSharedPreferences;
	/**
	 * Recognized text pieces keyed by each result's "sn" value. Insertion order is kept, so the
	 * pieces join in arrival order, and a repeated key overwrites its earlier piece.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_help_sms);
		Tools.setStatusBarColor(this);
		setTopTitle(R.string.emergency_message);
		showBack();
		initView();
		// initVoice runs after initView because it passes mContext, which initView assigns.
		initVoice();
	}

	private void initVoice() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		mIatDialog = new RecognizerDialog(mContext, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Context.MODE_PRIVATE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private void initView() {
		mContext = this;
		instance = SharePersistent.getInstance();
		mEngineType = "cloud";
		et_voice_result = (EditText) findViewById(R.id.et_voice_result);
		voice_Start = ((ImageView) findViewById(R.id.voice_start));
		contact_Call_1 = (TextView) findViewById(R.id.contact_call_1);
		contact_Call_2 = (TextView) findViewById(R.id.contact_call_2);
		contact_Call_3 = (TextView) findViewById(R.id.contact_call_3);
		bt_Send = (Button) findViewById(R.id.bt_send);
		// 得到sp中的联系人和电话
		name_1 = instance.get(mContext, "name_1");
		phone_1 = instance.get(mContext, "phone_1");
		name_2 = instance.get(mContext, "name_2");
		phone_2 = instance.get(mContext, "phone_2");
		name_3 = instance.get(mContext, "name_3");
		phone_3 = instance.get(mContext, "phone_3");
		// Only a non-empty name updates its tile; an empty slot keeps the layout's text but is
		// still clickable for entry.
		if (!TextUtils.isEmpty(name_1)) {
			settingData(name_1, contact_Call_1);
		}
		if (!TextUtils.isEmpty(name_2)) {
			settingData(name_2, contact_Call_2);
		}
		if (!TextUtils.isEmpty(name_3)) {
			settingData(name_3, contact_Call_3);
		}
		voice_Start.setOnClickListener(this);
		contact_Call_1.setOnClickListener(this);
		contact_Call_2.setOnClickListener(this);
		contact_Call_3.setOnClickListener(this);
		bt_Send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contact_call_1:
			enterContact(name_1, phone_1, CONTACT_CALL_1, true);
			break;
		case R.id.contact_call_2:
			enterContact(name_2, phone_2, CONTACT_CALL_2, true);
			break;
		case R.id.contact_call_3:
			enterContact(name_3, phone_3, CONTACT_CALL_3, true);
			break;
		case R.id.bt_send:
			sendMessage();
			break;
		case R.id.voice_start:
			// The dialog must be shown first, because it assigns mResultText and the other dialog
			// views that startVoice and the recognizer callbacks write to.
			showVoiceMessageDialog(mContext);
			startVoice();
			break;
		}
	}

	/**
	 * Opens the contact editor for one slot. isNoContact is passed through and decides whether a
	 * confirmed back there simply finishes (true) or goes to HomeActivity (false).
	 */
	private void enterContact(String name, String phone, int requestCode,
			boolean isNoContact) {
		Intent intent = new Intent(mContext, VoiceEmergencyContactActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("isNoContact", isNoContact);
		startActivityForResult(intent, requestCode);
	}

	private void sendMessage() {
		// When all six values are empty there is nobody to message, so the editor for slot 1 opens
		// instead, with isNoContact false.
		if (TextUtils.isEmpty(name_1) && TextUtils.isEmpty(phone_1)
				&& TextUtils.isEmpty(name_2) && TextUtils.isEmpty(phone_2)
				&& TextUtils.isEmpty(name_3) && TextUtils.isEmpty(phone_3)
				) {
			enterContact(name_1, phone_1, CONTACT_CALL_1, false);
		} else {
			String message = et_voice_result.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				ToastUtils.showToast(mContext, "要发送的短信内容为空");
			} else {
				// Numbers are joined with "; ": slots 1 and 3 set to 13800000000 and 13900000000
				// give "13800000000; 13900000000", and a blank slot adds nothing.
				StringBuilder builder = new StringBuilder();
				// 拼接号码
				if (!TextUtils.isEmpty(phone_1)) {
					builder.append(phone_1);
				}
				if (!TextUtils.isEmpty(phone_2)) {
					builder.append("; "+phone_2);
				}
				if (!TextUtils.isEmpty(phone_3)) {
					builder.append("; "+phone_3);
				}

				doSendSMSTo(builder.toString(), message);
			}
		}
	}

	/**
	 * Sends nothing itself: it opens the system messaging screen with the address and body
	 * prefilled, and the user sends from there.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", phoneNumber);
		intent.putExtra("sms_body", message);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * Sends through SmsManager directly, splitting a long message into parts that each go out as a
	 * separate text with no sent or delivery callbacks.
	 */
	private void send(String number, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents) {
			smsManager.sendTextMessage(number, null, text, null, null);
		}
	}

	/**
	 * 从onActivityResult中获取联系人姓名和联系人的电话
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are stored, and the editor sends those with both extras; a
		// cancelled edit leaves the slot unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_CALL_1:
				name_1 = data.getStringExtra("name");
				phone_1 = data.getStringExtra("phone");
				saveConstact("name_1", "phone_1", name_1, phone_1);
				settingData(name_1, contact_Call_1);
				break;
			case CONTACT_CALL_2:
				name_2 = data.getStringExtra("name");
				phone_2 = data.getStringExtra("phone");
				saveConstact("name_2", "phone_2", name_2, phone_2);
				settingData(name_2, contact_Call_2);
				break;
			case CONTACT_CALL_3:
				name_3 = data.getStringExtra("name");
				phone_3 = data.getStringExtra("phone");
				saveConstact("name_3", "phone_3", name_3, phone_3);
				settingData(name_3, contact_Call_3);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void settingData(String name, TextView view) {
		view.setText(stringFormat(name));
		view.setBackgroundColor(Color.parseColor("#014c80"));
	}

	private void saveConstact(String keyName, String keyPhone,
			String valueName, String valuePhone) {
		instance.put(mContext, keyName, valueName);
		instance.put(mContext, keyPhone, valuePhone);
	}

	private String stringFormat(String name) {
		// Fits a name onto two lines of at most two characters each: "AB" stays "AB", "ABC"
		// becomes "AB\nC", and "ABCDEF" becomes "AB\nCD", dropping everything after the fourth
		// character.
		if (name.length() > 2) {
			StringBuilder sb = new StringBuilder();
			sb.append(name.substring(0, 2));
			sb.append("\n");
			if (name.length() <= 4) {
				sb.append(name.substring(2));
			} else {
				sb.append(name.substring(2, 4));
			}
			name = sb.toString();
		}
		return name;
	}

	private void showVoiceMessageDialog(Context context) {
		// A new dialog is built on each tap and shown before its window is adjusted. It is widened
		// to the full display width and anchored to the bottom, and its views are assigned to the
		// activity's fields so the callbacks and the handler reach the latest dialog.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = manager.getDefaultDisplay();
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.voice_message_dialog);
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ImageView iv_Close = (ImageView) window.findViewById(R.id.iv_close);
		mResultText = (EditText) window.findViewById(R.id.et_result);
		tv_suspend = (TextView) window.findViewById(R.id.tv_suspend);
		dialog_voice_start = (ImageView) window
				.findViewById(R.id.dialog_voice_start);
		bt_complete = (Button) window.findViewById(R.id.bt_complete);
		Button bt_ReSpeaker = (Button) window.findViewById(R.id.bt_reSpeaker);
		dialog_voice_start.setImageResource(R.drawable.sound);
		// 设置监听事件
		iv_Close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		bt_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mResultText.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					// Blank recognition leaves any message already in the main field untouched.
					et_voice_result.setText(text);
				}
				dlg.dismiss();
			}

		});

		bt_ReSpeaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarting replaces the earlier text, because startVoice empties mIatResults
				// before listening.
				tv_suspend.setText(getString(R.string.recording));
				dialog_voice_start.setImageResource(R.drawable.sound);
				startVoice();
			}
		});

	}

	// 语音转换
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Zero means the recognizer initialized; any other code is shown to the user.
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	private static final int DELAYED_COMPLETE = 1;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted 15 seconds after speech ends, this message clicks Complete, which copies the
			// text and closes the dialog.
			case DELAYED_COMPLETE:
				bt_complete.performClick();
				break;
			}
		}

	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
			// Speaking again cancels a pending auto-complete.
			handler.removeMessages(DELAYED_COMPLETE);
		}

		@Override
		public void onError(SpeechError error) {
			mResultText.setText(" ");
		}

		@Override
		public void onEndOfSpeech() {
			tv_suspend.setText(getString(R.string.recording_suspend));
			dialog_voice_start.setImageResource(R.drawable.sound1);
			showTip("结束说话");
			// Any earlier pending message is removed first, so only one 15-second timer is queued.
			handler.removeMessages(DELAYED_COMPLETE);
			handler.sendEmptyMessageDelayed(DELAYED_COMPLETE, 15000);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Only the length of each audio chunk is logged.
			Log.d(TAG, "返回音频数据：" + data.length);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};
	/**
	 * Return code of the last startListening call; zero means listening began, and any other value
	 * is shown as an error code.
	 */
	int ret = 0;
	private void startVoice() {
		mResultText.setHint("倾听中..");
		mIatResults.clear();
		// 设置参数
		setParam();
		ret = mIat.startListening(mRecognizerListener);
		if (ret != 0) {
			showTip("听写失败,错误码：" + ret);
		} else {
			showTip(getString(R.string.text_begin));
		}
	}

	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		try {
			// If the JSON cannot be parsed, sn stays null and the text is stored under the null
			// key, which LinkedHashMap accepts.
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// The whole text is rebuilt from every stored piece, so pieces "hello" then "world" show
		// as "helloworld"; the cursor is then moved to the end.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		if (TextUtils.isEmpty(resultBuffer.toString())) {
			mResultText.setText("");
		} else {
			mResultText.setText(resultBuffer.toString());
		}
		mResultText.setSelection(mResultText.length());
	}

	private void showTip(String str) {
		mToast.setText(str);
		mToast.show();
	}

	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		// Settings come from the "com.iflytek.setting" preferences. A language value of "en_us"
		// selects English; any other value selects Chinese with that value as the accent, so the
		// default gives zh_cn with accent mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos",
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos",
				mSharedPreferences.getString("iat_vadeos_preference", "5000"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt",
				mSharedPreferences.getString("iat_punc_preference", "1"));
		// 设置音频格式和保存路径
		mIat.setParameter("audio_format", "wav");
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
	}

	/**
	 * Handles results from the recognizer dialog the same way as mRecognizerListener, and shows
	 * the error's description as a tip.
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running session before destroying the recognizer created in initVoice.
		mIat.cancel();
		mIat.destroy();
	}
}
