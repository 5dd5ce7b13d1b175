/*
 * Records, replays, deletes and names a voice clip used for an emergency call. Tapping the record
 * image starts AudioUtil with a five-minute limit and shows a popup volume meter; AudioUtil's
 * decibel callbacks reach it through the handler. Tapping again stops recording, and the file path
 * comes back through a SavePath callback that sets hasRecord. Play loops the file with a
 * MediaPlayer and delete removes it on a background thread. Save asks for a name, moves the file
 * under the sosarm folder (or its custom subfolder when the isCustom extra is set) and finishes
 * with result code 11. The flags isRecord, hasRecord and isPlaying are shared by the click handler
 * and the lifecycle methods, which branch on them.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.Tools;

import java.io.File;
import java.io.IOException;

public class RecordVoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvRecord;
	private ImageView ivRecord, ivPlay, ivVolume;
	private Button btnDelete, btnSave;
	private Chronometer recordTime;
	private PopupWindow mPop;
	private AudioUtil audioUtil;
	private MediaPlayer mPlayer;
	/**
	 * isRecord is true between startRecord and stopRecord; hasRecord is true once a file path has
	 * been delivered and not yet deleted; isPlaying tracks whether a MediaPlayer is live.
	 */
	private boolean isRecord = false, hasRecord = false, isPlaying;
	private String mSavaPath, saveName;
	private Dialog dialog;
	private boolean isCustom; // 是否选择非系统默认的紧急呼叫语音
	/**
	 * 1000 * 60 * 5 = 300,000 ms, i.e. five minutes, passed to startAudio as the maximum duration.
	 */
	private static final int MAX_TIME = 1000 * 60 * 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_voice);
        audioUtil = new AudioUtil(this);
		initView();
		initEvent();
		// Read here but only consulted when saving, to choose the target folder and whether the
		// app-wide emergency voice name is updated.
		isCustom = getIntent().getBooleanExtra("isCustom", false);
		setTopTitle(R.string.tittle_voice_sos);
		showBack();
	}

	private void initEvent() {
		ivPlay.setOnClickListener(this);
		ivRecord.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * 创建pop的说话人的音量变化
	 */
	private void showPop(View anchorView) {
		// A new popup is built on every call, and ivVolume is reassigned so the handler always
		// updates the image in the popup currently shown.
		View popView = View.inflate(this, R.layout.record_pop, null);
		mPop = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPop.setContentView(popView);
		
		ivVolume = (ImageView) popView.findViewById(R.id.iv_volume);
		
		// startRecord always passes null, so the popup is centred on the title bar's root view and
		// shifted 200 px up.
		if (anchorView != null)
			mPop.showAsDropDown(anchorView);
		else
			mPop.showAtLocation(getTopTitleView().getRootView(), Gravity.CENTER, 0, -200);

	}

	private void dismissPop() {
		if (mPop != null) {
			mPop.dismiss();
			// Clearing the reference makes a second dismissPop call a no-op.
			mPop = null;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		recordTime = (Chronometer) findViewById(R.id.chronometer);
		tvRecord = (TextView) findViewById(R.id.tv_record);
		ivRecord = (ImageView) findViewById(R.id.iv_record);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnSave = (Button) findViewById(R.id.btn_save);
		recordTime.setFormat("%s");
	}

	/**
	 * 设置录音状态
	 */
	private void setIsRecording(boolean isRecording) {
		Drawable drawable;
		if (isRecording) {
			drawable = getResources().getDrawable(R.drawable.rect_red);
			ivRecord.setImageResource(R.drawable.recording);
		} else {
			drawable = getResources().getDrawable(R.drawable.rect_blue);
			ivRecord.setImageResource(R.drawable.image_record);
		}
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvRecord.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Leaving the screen mid-recording discards the partial file, and the screen is ready to
		// record again. A finished recording is kept.
		if(isRecord){
			stopRecord();
			deleteCurrentFile();
			// Cleared after stopRecord, because its save callback may have just set it to true.
			hasRecord = false;
			// Resets the displayed time to zero; the chronometer itself was already stopped by
			// stopRecord.
			recordTime.setBase(SystemClock.elapsedRealtime());
			ivRecord.setVisibility(View.VISIBLE);
			ivPlay.setVisibility(View.INVISIBLE);
			btnDelete.setBackgroundResource(R.drawable.btn_gray1);
		}
		super.onStop();
	};

	/**
	 * 开始录音
	 */
	private void startRecord() {
		showPop(null);
		isRecord = true;
		// Only the decibel callback does work; the start, time and error callbacks are left empty.
		audioUtil.startAudio(new AudioUtil.IRecorderListener() {

			@Override
			public void start(int maxDuration) {
			}

			@Override
			public void getTime(final int time) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void Error(int what, String type) {
			}
		}, MAX_TIME, new AudioUtil.DecibelBigorSmall() {

			@Override
			public void getDecibel(float mDecibe) {
				// The level is posted through the handler so that ivVolume is changed on the
				// thread that created the handler, the main thread, whatever thread AudioUtil
				// calls back on.
				Message message = handler.obtainMessage();
				message.obj = mDecibe;
				handler.sendMessage(message);
			}
		}, true);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		recordTime.stop();
		isRecord = false;
		dismissPop();
		// hasRecord becomes true only when AudioUtil hands back the path, which is also the file
		// that play, delete and save use.
		audioUtil.stopAudio(new AudioUtil.SavePath() {
			@Override
			public void savePath(String path) {
				mSavaPath = path;
				hasRecord = true;
			}
		});
		// Swaps the record image for the play image and turns the delete button red to show that a
		// clip exists.
		ivRecord.setVisibility(View.INVISIBLE);
		ivPlay.setVisibility(View.VISIBLE);
		btnDelete.setBackgroundResource(R.drawable.btn_red);
	}

	@Override
	protected void onDestroy() {
		// Stops recording and playback so that neither recorder nor player outlives the screen.
		if (isRecord) {
			stopRecord();
		}
		if (isPlaying) {
			stopPlay();
		}
		super.onDestroy();
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Float mDecibe = (Float) msg.obj;
			// Truncates the level, with a tiny epsilon so values just below an integer round up.
			// For example, 3.7 gives 3 and shows amp3, and 2.9999999 gives 3. Levels of 10 or more
			// fall to default and leave the image unchanged.
			int i = (int) (mDecibe + 0.000001);
			switch (i) {
			case 0:
			case 1:
				ivVolume.setImageResource(R.drawable.amp2);
				break;
			case 2:
			case 3:
				ivVolume.setImageResource(R.drawable.amp3);
				break;
			case 4:
			case 5:
				ivVolume.setImageResource(R.drawable.amp4);
				break;
			case 6:
			case 7:
				ivVolume.setImageResource(R.drawable.amp5);
				break;
			case 8:
			case 9:
				ivVolume.setImageResource(R.drawable.amp6);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_record:
			if (!isRecord) {
				recordTime.start();
				recordTime.setBase(SystemClock.elapsedRealtime());
				startRecord();
			} else {
				recordTime.stop();
				stopRecord();
			}
			// Called after the toggle, so the drawables reflect the new isRecord value.
			setIsRecording(isRecord);
			break;
		case R.id.iv_play:
			// Ignored until a recording exists.
			if (hasRecord) {
				if (!isPlaying) {
					recordTime.setBase(SystemClock.elapsedRealtime());
					recordTime.start();
					ivPlay.setImageResource(R.drawable.record_play_stop);
					playMedia();
				} else {
					recordTime.stop();
					ivPlay.setImageResource(R.drawable.record_play);
					stopPlay();
				}
			}
			break;
		case R.id.btn_delete:
			if (hasRecord) {
				// Playback is released before the file is deleted.
				stopPlay();
				hasRecord = false;
				deleteCurrentFile();
				Toast.makeText(RecordVoiceActivity.this,
						R.string.toast_delete_success, Toast.LENGTH_SHORT)
						.show();
				recordTime.setBase(SystemClock.elapsedRealtime());
				recordTime.stop();
				ivRecord.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.INVISIBLE);
				ivPlay.setImageResource(R.drawable.record_play);
				btnDelete.setBackgroundResource(R.drawable.btn_gray1);
			}
			break;
		case R.id.btn_save:
			if (hasRecord) {
				ivPlay.setImageResource(R.drawable.record_play);
				recordTime.setBase(SystemClock.elapsedRealtime());
				recordTime.stop();
				// Playback is stopped before the dialog because saving moves the file away from
				// mSavaPath.
				stopPlay();
				showSaveDialog();
			} else {
				// While recording, a tip toast is shown; with no recording at all, the failure
				// toast is shown.
				if (isRecord) {
					Toast.makeText(RecordVoiceActivity.this,
							R.string.toast_save_tips, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RecordVoiceActivity.this,
							R.string.toast_delete_failed, Toast.LENGTH_SHORT)
							.show();
				}

			}
			break;
		default:
			break;
		}
	}

	private void playMedia() {
		isPlaying = true;
		File file = new File(mSavaPath);
		if (!file.exists()) {
			Toast.makeText(this, "找不到该录音文件，请重新录入。", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				// The player is created lazily, and stopPlay releases it and sets it to null.
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				if (!mPlayer.isPlaying()) {
					mPlayer.reset();
					mPlayer.setDataSource(mSavaPath);
					// On completion the player is released and playMedia runs again with a fresh
					// player, so the clip loops and the timer restarts.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							recordTime.stop();
							stopPlay();
							playMedia();// 循环播放
							recordTime.setBase(SystemClock.elapsedRealtime());
							recordTime.start();
						}
					});
					// prepare is synchronous and blocks the calling thread until the file is
					// ready; any IO or state error is only printed.
					mPlayer.prepare();
					mPlayer.start();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			// Only cleared when a player existed.
			isPlaying = false;
		}
	}

	private void showSaveDialog() {
		dialog = new Dialog(this);
		View view = View.inflate(this, R.layout.save_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		final EditText et = (EditText) view.findViewById(R.id.et_savename);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
		TextView tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
		et.setHint("请输入要保存的音频名称");
		tvTittle.setText("音频名称");
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveName = et.getText().toString();
				// An empty name keeps the dialog open.
				if (TextUtils.isEmpty(saveName)) {
					Toast.makeText(RecordVoiceActivity.this, "文件名不能为空",
									Toast.LENGTH_SHORT).show();
					return;
				}
				File file = new File(mSavaPath);
				String custompath = "";
				if (isCustom) {
					custompath = "custom/";
				}
				// For example, the name alarm with isCustom set gives <external
				// path>/cneb2016/sosarm/custom/alarm.amr.
				String path = Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/" + custompath + saveName + ".amr";
				File file2 = new File(path);
				File dir = new File(Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/" + custompath);
				// 判断目录是否存在,如果不存在,创建目录
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// renameTo moves the recording into place. If it returns false, the dialog stays
				// open and the activity keeps running.
				if (!file.renameTo(file2)) {
					Toast.makeText(RecordVoiceActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a non-custom recording becomes the application's emergency voice name.
				if (!isCustom) {
					BaseApplication.getInstance().setEmergencyVoiceName(saveName);
				}
				setResult(true, saveName);
				Toast.makeText(RecordVoiceActivity.this,
						R.string.toast_save_success,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Result code 11 carries hasSave and saveName to the caller.
	 */
	private void setResult(boolean hasSave, String saveName) {
		Intent intent = new Intent();
		intent.putExtra("hasSave", hasSave);
		intent.putExtra("saveName", saveName);
		setResult(11, intent);
	}
	
	private void deleteCurrentFile() {
		final File file = new File(mSavaPath);
		if(file == null || !file.exists()) return;
		// Deletion runs on a separate thread, so this method returns before the file is gone.
		new Thread(){

			@Override
			public void run() {
				file.delete();
			}
			
		}.start();
						
	}
}
