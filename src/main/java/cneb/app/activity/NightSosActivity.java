/*
 * Flashes the screen between white and black in a repeating rhythm at full window brightness while
 * keeping the display awake. onResume acquires the wake lock, switches off system auto-brightness
 * if it was on, sets this window to full brightness, and starts a Timer that runs MyNSVTimer after
 * one second and then every ONE_CIRCLE ms. The timer thread only posts messages to mHandler, which
 * recolors the NightSosView on the main thread, and sleeps between posts to hold each color.
 * onStop raises isForceStop, cancels the timer, releases the lock and restores auto-brightness if
 * this screen turned it off.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.widget.NightSosView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 夜间版的sos
 */
public class NightSosActivity extends BaseActivity {

    /**
     * Milliseconds each color is held, passed to drawWhite and drawBlack.
     */
    private static final long TIMEGAP200 = 200;
    private static final long TIMEGAP300 = 300;
    private static final long TIMEGAP400 = 400;
    private static final long TIMEGAP500 = 500;
    private Timer timer;
    private NightSosView nsv;
    private PowerManager pm;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Volatile because onStop writes it on the main thread while the timer thread reads and clears
     * it.
     */
    private volatile boolean isForceStop = false;
    private boolean autoBrightnessStopped = false;// 进入时关掉了系统自动亮度，离开时恢复
    private static final long ONE_CIRCLE = 4700;// 一个循环为4700毫秒
    private MyNSVTimer mst;
    private static final long TIMEGAP1300 = 1300;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                refreshNSV();
            } else if (msg.what == 123) {
                nsv.setBackgroundColor(Color.BLACK);
            } else if (msg.what == 124) {
                nsv.setBackgroundColor(Color.WHITE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_sos);
        initView();
        initEvent();
        wakeLock();
    }

    /**
     * Returns false when the brightness-mode setting cannot be found.
     */
    private boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(aContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /** 获得当前屏幕亮度值 **/
    private int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /** 设置当前窗口亮度 **/
    private void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0–255 onto the window's 0–1 scale: 255 gives 1.0 and 128 about 0.502. This affects
        // only this window, not the system setting.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    private void stopAutoBrightness(Activity activity) {
        // Changes the system-wide mode, which persists after this screen closes; this is why
        // onStop switches it back.
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /** 保存亮度设置状态 **/
    private void saveBrightness(ContentResolver resolver, int brightness) {
        // Writes the system brightness value and notifies observers registered on that setting's
        // URI.
        Uri uri = android.provider.Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        android.provider.Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        resolver.notifyChange(uri, null);
    }

    private void wakeLock() {
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CNEB");
        mWakeLock.setReferenceCounted(false);// onResume 可多次获取，onStop 一次释放
    }

    private void refreshNSV() {
        nsv.makeLightFlash();
        mHandler.sendEmptyMessageDelayed(11, 300);
    }

    private void initEvent() {

    }

    private void initView() {
        setTittle();
        nsv = (NightSosView) findViewById(R.id.nsv);
    }

    public void drawBlack(long timegap) {
        // Runs on the timer thread: it posts the color change, then blocks that thread for
        // timegap, which is how long the color stays. An interrupt is logged and cuts the wait
        // short.
        mHandler.sendEmptyMessage(123);
        try {
            Thread.sleep(timegap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void drawWhite(long timegap) {
        mHandler.sendEmptyMessage(124);
        try {
            Thread.sleep(timegap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setTittle() {
        setTopTitle(R.string.title_night_sos);
        showBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWakeLock.acquire();
        setMaxBrightness();
    }

    private void setMaxBrightness() {
        // autoBrightnessStopped is set only when auto mode was on, so onStop re-enables it only if
        // this screen disabled it.
        if (isAutoBrightness(getContentResolver())) {
            autoBrightnessStopped = true;
            stopAutoBrightness(NightSosActivity.this);
        }
        setBrightness(NightSosActivity.this, 255);
        // A fresh task is needed on each resume because a TimerTask cannot be scheduled a second
        // time.
        mst = new MyNSVTimer();
        if (timer != null) timer.cancel();// 未经 onStop 再次 onResume 时停掉上一个计时器
        timer = new Timer();
        timer.schedule(mst, 1000, ONE_CIRCLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timer.cancel does not stop a run already in progress; this flag makes that run return at
        // its next check.
        isForceStop = true;
        timer.cancel();// onResume 每次新建计时器，离开时停掉这一个
        mWakeLock.release();
        if (autoBrightnessStopped) {
            autoBrightnessStopped = false;
            startAutoBrightness(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both the timer and its current task when the activity is torn down.
        timer.cancel();
        mst.cancel();
        mst = null;
        super.onDestroy();
    }

    private class MyNSVTimer extends TimerTask {
        @Override
        public void run() {
            // The pattern has three 200 ms white flashes, then three 400 ms ones, then three 200
            // ms ones, with 200 ms black between flashes, 500 ms black after each of the first two
            // groups and 1300 ms at the end. Before every color change the flag is checked; if
            // set, it is cleared and the run returns.
            for (int i = 0; i < 2; i++) {
                if (isForceStop) {
                    isForceStop = false;
                    return;
                }
                drawWhite(TIMEGAP200);
                drawBlack(TIMEGAP200);
            }
            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawWhite(TIMEGAP200);
            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawBlack(TIMEGAP500);
            for (int i = 0; i < 2; i++) {
                if (isForceStop) {
                    isForceStop = false;
                    return;
                }
                drawWhite(TIMEGAP400);
                drawBlack(TIMEGAP200);
            }

            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawWhite(TIMEGAP400);
            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawBlack(TIMEGAP500);

            for (int i = 0; i < 2; i++) {
                if (isForceStop) {
                    isForceStop = false;
                    return;
                }
                drawWhite(TIMEGAP200);
                drawBlack(TIMEGAP200);
            }

            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawWhite(TIMEGAP200);
            if (isForceStop) {
                isForceStop = false;
                return;
            }
            drawBlack(TIMEGAP1300);
        }

    }

}
