/*
 * Turns the rear camera's flash into a steady light or a repeating SOS signal, switched by two
 * labels on the screen. onResume opens a back-facing camera and picks a flash mode. A click either
 * switches the light on or off directly, or starts a Timer whose task blinks the pattern on a
 * background thread. onStop ends both modes and releases the camera. openLight, closeLight and the
 * release in onStop all lock on the activity and share one Camera.Parameters object, and while one
 * mode runs the other's label is made unclickable.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FlashLightActivity extends BaseActivity implements View.OnClickListener , SurfaceHolder.Callback {
	/**
	 * Durations in milliseconds for the SOS blinks: 200 for a short flash or gap, 400 for a long
	 * flash, 500 between letters and 1300 after the full signal.
	 */
	private static final long TIMEGAP300 =300;
	private static final long TIMEGAP1300 =1300;
	private static final long TIMEGAP200 = 200;
	private static final long TIMEGAP500 = 500;
	private static final long TIMEGAP400 = 400;
	private static final long SHORTTIMEGAP = TIMEGAP300;
	/**
	 * LONGTIMEGAP is the delay before the first SOS run; ONE_CIRCLE is the Timer period between
	 * runs.
	 */
	private static final long LONGTIMEGAP = 1000;
	private static final long ONE_CIRCLE = 4700;

	private TextView tvLight, tvSos;
	private Camera mCamera;
private SurfaceView surfaceView;
	private Camera.CameraInfo cameraInfo;
	private Camera.Parameters parameters;
	private SurfaceHolder holder;
	/**
	 * Set on the main thread to stop the SOS task, which checks it between blinks and clears it on
	 * exit; volatile so the timer thread sees the write.
	 */
	private volatile boolean  isForceStop=false;
	private boolean hasCamera = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initEvent();
	}

	private Timer timer;
	private MySosTimer mst;

	// Flashes one SOS pattern per run, stopping early once isForceStop is set.
	private class MySosTimer extends TimerTask {

		/**
		 * Blinks three short, three long and three short flashes. The sleeps add up to 5900 ms
		 * (1500 + 2100 + 2300), more than the 4700 ms period, so on the Timer's single thread the
		 * next run starts as soon as this one ends.
		 */
		@Override
		public void run() {
			for (int i = 0; i < 2; i++) {
				if (isForceStop) {
				
					isForceStop = false;
					return;
				}
				
				openLightForTime(TIMEGAP200);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {
			
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP200);
			if (isForceStop) {
		
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			for (int i = 0; i < 2; i++) {
				if (isForceStop) {
					
					isForceStop = false;
					return;
				}
				openLightForTime(TIMEGAP400);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {

				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP400);
			if (isForceStop) {
			
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			for (int i = 0; i < 2; i++) {
				if (isForceStop) {
					
					isForceStop = false;
					return;
				}
				openLightForTime(TIMEGAP200);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {
				
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP200);
			if (isForceStop) {
				
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP1300);
		}

		/**
		 * Sleeps on the timer thread to hold the flash state; an interrupt only ends the wait
		 * early.
		 */
		private void openLightForTime(long time) {
			openLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		private void closeLightForTime(long time) {
			closeLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread, so the label changes and the delayed close sent by startSos and
	 * stopSos happen there: 110 and 111 set the SOS label, and 222 turns the flash off.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 110:
				tvSos.setText(R.string.sos_flash_light_ing);
				break;
			case 111:
				tvSos.setText(R.string.sos_flash_light);
				break;
			case 222:
				closeLight();

				break;
			default:
				break;
			}
		}
	};

	private void startSos() {
		// Only resets the label and flag; onClick never calls this while the steady light is on.
		if (isLight) {
			tvLight.setText(R.string.flash_light_off);
			isLight = false;
		}
		mst = new MySosTimer();
		timer = new Timer();
		// Fixed-delay schedule: the first run comes after 1000 ms, then each later run 4700 ms
		// after the previous one started.
		timer.schedule(mst, LONGTIMEGAP, ONE_CIRCLE);
		isSos = true;
		mhandler.sendEmptyMessage(110);
		Toast.makeText(this, R.string.toast_start_sos, Toast.LENGTH_SHORT)
				.show();

	}

	private void stopSos() {

		timer.cancel();
		mst.cancel();
		mst = null;
		isSos = false;
		mhandler.sendEmptyMessage(111);
		// Cancelling the timer does not interrupt a run already in progress, so the flash is
		// switched off again 200 ms later from the main thread.
		mhandler.sendEmptyMessageDelayed(222, 200l);
		Toast.makeText(this, R.string.toast_stop_sos, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Shares the activity's lock with closeLight and the release in onStop, so the timer thread
	 * and the main thread do not use the camera at the same time. After a stop, the mode is stored
	 * in parameters but not applied.
	 */
	private synchronized void openLight() {
		parameters.setFlashMode(flashOnMode);
		if(hasStopped){
		
		return;
		}
		// The preview is started on the surface view's holder each time the flash is turned on.
		mCamera.setParameters(parameters);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private synchronized void closeLight() {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if(hasStopped)
			return;
		mCamera.setParameters(parameters);
	}

	private String flashOnMode;
	private boolean hasStopped =false;
	@SuppressLint("NewApi")
	private void initCamera() {
		// Looks for back-facing cameras; the flash mode is chosen only once, preferring torch and
		// falling back to on, and kept across later resumes.
		int count = Camera.getNumberOfCameras();
		cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				
				try {
					mCamera = Camera.open(i);
					if (flashOnMode == null) {
						Camera.Parameters params = mCamera.getParameters();
						if (params.getSupportedFlashModes().contains(
								Camera.Parameters.FLASH_MODE_TORCH)) {
							flashOnMode = Camera.Parameters.FLASH_MODE_TORCH;
						} else {
							flashOnMode = Camera.Parameters.FLASH_MODE_ON;
						}
					}
				} catch (RuntimeException e) {
					// A failure to open the camera or read its flash modes disables the clicks
					// through hasCamera.
					hasCamera= false;
					Toast.makeText(this, "没有找到闪光灯，本功能无法使用",
							Toast.LENGTH_SHORT).show();
				
					e.printStackTrace();
				}
				

			}

		}
		// With no camera opened the activity closes; otherwise the parameters are cached for
		// openLight and closeLight.
		if (mCamera == null) {
			hasCamera= false;
			Toast.makeText(this, "没有找到闪光灯，本功能无法使用",
					Toast.LENGTH_SHORT).show();
			
			finish();
		} else

			parameters = mCamera.getParameters();
	}

	private void initEvent() {
		tvLight.setOnClickListener(this);
		tvSos.setOnClickListener(this);

	}

	private boolean isLight = false, isSos = false;

	private void initView() {
		setTittle();
		showBack();
		tvLight = (TextView) findViewById(R.id.tv_flash_light);
		tvSos = (TextView) findViewById(R.id.tv_sos_flash);
		surfaceView = (SurfaceView) findViewById(R.id.sv_flash);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	private void setTittle() {
		this.setTopTitle(R.string.tittle_flash_light);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume after onStop, which releases the camera; a camera still held is kept.
		if (mCamera == null)
		initCamera();
		// Lets openLight and closeLight apply parameters again after onStop blocked them.
		hasStopped = false;
	
	}
	@Override
	protected void onStop() {
		// Set first so openLight and closeLight stop applying parameters. Both modes are then
		// reset to off, so the screen matches the released camera on the next resume.
		hasStopped = true;
		if (isSos) {
			tvLight.setClickable(true);
			isForceStop = true;
			stopSos();
			Drawable topDrawable = getResources().getDrawable(
					R.drawable.sos_flash_screen);
			setTopDrawable(tvSos, topDrawable);

		}
		if(isLight){
			 tvSos.setClickable(true);
				closeLight();
				tvLight.setText(R.string.flash_light_off);
				isLight = false;
				Drawable topDrawable = getResources().getDrawable(
						R.drawable.flash_light);
				setTopDrawable(tvLight, topDrawable);
		}
		// Under the lock of openLight/closeLight, so the SOS timer thread never uses the camera
		// while it is released.
		synchronized (this) {
		if(mCamera != null)
		mCamera.release();
		mCamera = null;
		}
		super.onStop();
	}



	@Override
	protected void onDestroy() {
		// Keeps a late handler or timer call from applying parameters.
		hasStopped =true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Without a flash, both labels only show the toast.
		if(!hasCamera){
			Toast.makeText(this, "没有找到闪光灯，本功能无法使用",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Drawable topDrawable;
		switch (v.getId()) {
		case R.id.tv_flash_light:
			// Each branch returns early while the other mode is active; setClickable does the same
			// job on the view side.
			if (isSos)
				return;
			if (!isLight) {
				
				openLight();
				tvLight.setText(R.string.flash_light_on);
				isLight = true;
				 tvSos.setClickable(false);
				
			 topDrawable = getResources().getDrawable(
						R.drawable.light_press);

			} else {
				tvSos.setClickable(true);
				closeLight();
				tvLight.setText(R.string.flash_light_off);
				isLight = false;
				topDrawable = getResources().getDrawable(
						R.drawable.flash_light);
			}
			setTopDrawable(tvLight, topDrawable);
			break;
		case R.id.tv_sos_flash:
			if (isLight)
				return;
			
			if (!isSos) {
				// Cleared before starting, because a stop that came while no run was active leaves
				// the flag set, and it would end the first run at once.
				isForceStop=false;
				startSos();
				tvLight.setClickable(false);
				 topDrawable = getResources().getDrawable(R.drawable.sos_press);
					
			} else {
				tvLight.setClickable(true);
				isForceStop = true;
				stopSos();
				 topDrawable = getResources().getDrawable(
						R.drawable.sos_flash_screen);
			}
			setTopDrawable(tvSos, topDrawable);
			break;
		default:
			break;

		}

	}

	/**
	 * The bounds must be set before setCompoundDrawables; the drawable's minimum size is used, and
	 * it is placed above the text.
	 */
	private void setTopDrawable(TextView v, Drawable d) {
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		v.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * The holder callback is registered in initView, but no surface event needs handling;
	 * openLight only hands the holder to the camera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
