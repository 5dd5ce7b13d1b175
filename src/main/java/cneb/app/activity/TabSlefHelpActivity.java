/*
 * Shows an eight-cell grid of self-help tools and routes each tap by position to another screen, a
 * phone call, an identity flow, or a looping alarm sound played in place. Grid cell 2 and observer
 * events of type sSelfHelpSFSound share the sound path: both read isPlaying and call playMedia or
 * stopMedia. playMedia raises the music stream to its maximum, and the saved level in
 * currentVolume is written back on stop or release. onStop releases the player. The observer
 * attached in onCreate is detached in onDestroy.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import java.io.IOException;

public class TabSlefHelpActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * imageRes and textRes are parallel arrays indexed by grid position; each holds eight entries
	 * to match getCount, and the case numbers in onItemClick assume this same order.
	 */
	private int[] imageRes = { R.drawable.tool_sos, R.drawable.tool_voice,
			R.drawable.tool_hf, R.drawable.tool_flash_light,
			R.drawable.tool_ooz, R.drawable.tool_night,
			R.drawable.tools_help_idcard, R.drawable.tools_help_meaasge, };
	private int[] textRes = { R.string.selfhelp_menu1,
			R.string.selfhelp_menu2, R.string.selfhelp_menu3,
			R.string.selfhelp_menu4, R.string.selfhelp_menu5,
			R.string.selfhelp_menu6, R.string.selfhelp_menu7,
			R.string.selfhelp_menu8, };

	private MenuAdapter mMenuAdapter;
	private GridView mGridView;
	private AudioManager audioManager;// 音量管理
	/**
	 * Set in playMedia just before the stream is raised; stopMedia and releaseMedia write it back.
	 */
	private int currentVolume;// 播放前的音量大小
	/**
	 * True from playMedia until stopMedia or releaseMedia; both toggle paths read it to choose
	 * between play and stop.
	 */
	private boolean isPlaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_slef_help);
		mGridView = (GridView) findViewById(R.id.selfhelp_list);
		mGridView.setOnItemClickListener(this);
		mMenuAdapter = new MenuAdapter();
		mGridView.setAdapter(mMenuAdapter);
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		// Paired with the detach in onDestroy; between the two, update may be called to toggle the
		// sound.
		AppObserverFactory.getInstance().attach(mIAppObserver);
		// Assigned only here, so EnterIdentity depends on onCreate having run.
		instance = SharePersistent.getInstance();
	}
	private SharePersistent instance;
	@Override
	public void onStop() {
		// Releasing here means the next playMedia after returning builds a fresh player, and the
		// raised volume is restored if sound was on.
		releaseMedia();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppObserverFactory.getInstance().detach(mIAppObserver);
	}

	private IAppObserver mIAppObserver = new IAppObserver() {
		@Override
		public void update(int type, Object obj) {
			switch (type) {
			case Consts.sSelfHelpSFSound:
				// obj is cast without a check, so a sender of this type must pass an ImageView;
				// the icon is swapped before the play state flips.
				ImageView iv = (ImageView) obj;
				if (!isPlaying) {
					iv.setImageResource(R.drawable.icon_highsound_press);
					playMedia();
				} else {
					iv.setImageResource(R.drawable.icon_highsound);
					stopMedia();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (!isLogin()) {
				ToastUtils.showToast(this, Tools.getStr(this,R.string.notLoginTips));
				return;
			}
			Intent it = new Intent(TabSlefHelpActivity.this,
					OneKeySosActivity.class);
			startActivity(it);
			break;
		case 1:
			Intent yuyin = new Intent(TabSlefHelpActivity.this,
					YuyinHelpActivity.class);
			startActivity(yuyin);
			break;
		case 2:
			// Only the tapped cell's foreground image is swapped, while getView draws the icon as
			// a background, so both can show at once.
			ImageView iv = (ImageView) view.findViewById(R.id.self_menu_img);
			if (!isPlaying) {
				iv.setImageResource(R.drawable.hf_clicked);
				playMedia();
			} else {
				iv.setImageResource(R.drawable.tool_hf);
				stopMedia();
			}
			break;
		case 3:
			Intent intent = new Intent(this, FlashLightActivity.class);
			startActivity(intent);
			break;
		case 4:
			// ACTION_CALL dials at once instead of opening the dialer; without the call permission
			// startActivity throws SecurityException, which is caught below to show a short toast.
			try {
				// 定义按电话拨号功能的'Action',并用Uri传递该'Action'的动态参数,
				Intent i = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:110"));
				// 开始一个 Activity, 产生一个打电话服务,将(拨号电话号码)传给拨号器,然后拨号.
				startActivity(i);
			} catch (SecurityException e1) {
				Toast.makeText(TabSlefHelpActivity.this,
						"\u93b7\u3125\u5f7f\u93c9\u51ae\u6aba\u741a\ue0a3\u5ac6\u7f01\u6fd3\u7d1d\u93c3\u72b3\u7876\u7039\u5c7e\u579a\u93b7\u3125\u5f7f",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			Intent night = new Intent(TabSlefHelpActivity.this,
					NightSosActivity.class);
			startActivity(night);
			break;
		case 6:
			EnterIdentity();
			break;
		case 7:
			Intent sms = new Intent(this, VoiceHelpSmsActivity.class);
			startActivity(sms);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The stored "is_setup" flag picks the screen: when true, the four saved identity fields and
	 * is_slefhelp_enter=true go to the photo screen; otherwise the card screen opens with no
	 * extras. Missing keys read as false or empty strings, and the fields are read even when they
	 * go unused.
	 */
	private void EnterIdentity(){
		boolean isSetUpIdentity = instance.getBoolean(this, "is_setup", false);
		
		String head_path;
		String name;
		String phone;
		String other_phone;
		head_path = instance.getString(this, "head_path", "");
		name = instance.getString(this, "name", "");
		phone = instance.getString(this, "phone", "");
		other_phone = instance.getString(this, "other_phone", "");
		
		Intent intent;
		if(isSetUpIdentity){
			intent = new Intent(this, LostIdentityPhotoActivity.class);
			intent.putExtra("head_path", head_path);
			intent.putExtra("name", name);
			intent.putExtra("phone", phone);
			intent.putExtra("other_phone", other_phone);
			intent.putExtra("is_slefhelp_enter", true);
			
		}else{
			intent = new Intent(this, LostIdentityCardActivity.class);
		}
		startActivity(intent);
	}
	

	/**
	 * Pauses rather than stops, so playMedia can resume the same prepared player with start(); the
	 * volume is restored only when the player was actually playing, so a repeated call does
	 * nothing.
	 */
	private void stopMedia() {
		// 停止音乐
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPlaying = false;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
		}
	}

	private MediaPlayer mPlayer;

	/**
	 * After the first call mPlayer is null, so later calls do nothing; the volume is restored only
	 * when isPlaying shows it had been raised.
	 */
	private void releaseMedia() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			if (isPlaying) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
			isPlaying = false;
		}
	}

	/**
	 * Builds a looping player from the asset hf.mp3 on first use and otherwise resumes the paused
	 * one. The volume is saved and raised after the try block, whether or not loading succeeded.
	 */
	private void playMedia() {
		if (mPlayer == null) {
			AssetManager assets = getAssets();
			try {
				AssetFileDescriptor fileDescriptor = assets.openFd("hf.mp3");
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				// Offset and length limit playback to the asset's own bytes inside the package
				// file that the descriptor points into.
				mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mPlayer.start();
		}
		// 记录当前音量,停止时恢复
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: with the stream at 5 of a maximum 15, currentVolume becomes 5, the stream jumps
		// to 15, and stopping sets it back to 5; flag 0 shows no volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		isPlaying = true;
	}

	/**
	 * Serves the fixed eight cells; getItem returns the drawable id, not a model object.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return imageRes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and the icon and label are set again on every call, so a
			// reused cell never keeps its old content.
			if (convertView == null) {
				convertView = LayoutInflater.from(TabSlefHelpActivity.this)
						.inflate(R.layout.selfhelp_menu_item, null);
			}
			ImageView pic = (ImageView) convertView
					.findViewById(R.id.self_menu_img);
			TextView name = (TextView) convertView
					.findViewById(R.id.selfhelp_menu_text);
			pic.setBackgroundDrawable(getResources().getDrawable(
					imageRes[position]));
			name.setText(textRes[position]);
			return convertView;
		}
	}
}
