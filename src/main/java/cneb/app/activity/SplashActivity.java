/*
 * Shows the launch screen. On API level M and later it first checks the two storage permissions
 * and requests any that are missing; only once they are all held, or straight away on older
 * versions, does init run, which prepares the database data, reads the stored isFirst flag and
 * builds the views. A returning user is sent after 500 ms to SelfConcernActivity or HomeActivity,
 * depending on the stored V3_1_3FCOUSRECOMCHANNEL flag. A first-time user sees five guide images
 * in a ViewPager, and tapping the last one opens SelfConcernActivity. A denied permission leads to
 * a dialog that offers to quit or to open this app's system settings page.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.R;
import cneb.app.adapter.GuidePagerAdapter;
import cneb.app.utils.DBTools;
import cneb.app.utils.LogTools;
import cneb.app.utils.PermissionsChecker;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页，首次进入时显示引导页.
 *
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private ImageView imageView;
    private ViewPager pager;
    /**
     * Read in init with a default of true, so a fresh install with no stored value takes the
     * guide-page branch in initViews.
     */
    private boolean isFirst;
    private GuidePagerAdapter adapter;
    private SharePersistent persistent = SharePersistent.getInstance();
    /**
     * Pages handed to GuidePagerAdapter; filled only on the first-run branch, with one ImageView
     * per entry of pic.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * Guide drawables in page order; the loop in initViews reads indexes 0 to 4, so this array
     * must hold five entries, and index 4 is the page that gets the click listener.
     */
    int[] pic = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4,  R.drawable.guide5};

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    private final String[] PERMISSIONS = { // 所需权限
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Sent with the request and checked again in onRequestPermissionsResult, so only this
     * request's result can start init or show the dialog.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码


    /**
     * Joined with getPackageName() to build the package URI that
     * ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's detail page.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework throws
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobclickAgent.updateOnlineConfig(this);
        setContentView(R.layout.activity_guide);
        // Runtime permissions exist only from M onward; older versions grant them at install, so
        // init runs at once.
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.M) {
            LogTools.d(TAG, "动态检查权限开始...");
            if (mPermissionsChecker == null)
                mPermissionsChecker = new PermissionsChecker(this);
            // If any permission is missing, init waits until onRequestPermissionsResult reports
            // them all granted, so the database setup and views are not touched before the user
            // decides.
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                requestPermissions(PERMISSIONS); // 请求权限
            } else {
                init();
            }
        } else {
            init();
        }
    }

    private void init() {
        // 初始化数据库操作类
        DBTools.initDBData(this);//这里动态检查权限完后，也要执行一下下面的功能
        // Defaults to true when the key was never written, which is what sends a new install to
        // the guide pages.
        isFirst = persistent.getBoolean(SplashActivity.this, "isFirst", true);
        initViews();
    }


    private AlertDialog.Builder mPermissDialog = null;

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(SplashActivity.this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.welcome_image);

        LogTools.d(TAG, isFirst);
        // 在SharedPreferences 中取出 ‘isFirst’  如果false，表示已经非第一次进入，不再显示引导页

        if (!isFirst) {
            // Returning user: after 500 ms the V3_1_3FCOUSRECOMCHANNEL flag picks the target. When
            // it is false it is set to true before SelfConcernActivity opens, so that detour
            // happens once and later passes through here go to HomeActivity.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isRcomFocusChannel = SharePersistent.getInstance().getBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", false);
                    if (!isRcomFocusChannel) {// 是否向新老用户推荐关注了默认的频道
                        SharePersistent.getInstance().putBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", true);
                        Intent intent = new Intent(SplashActivity.this, SelfConcernActivity.class);
                        intent.putExtra("sIsFirstUseApp", true);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        // Copies the extras of the launching Intent, so HomeActivity receives
                        // whatever a push notification brought when it opened this screen.
                        intent.putExtras(getIntent()); // 推送打开启动页时带来的内容
                        startActivity(intent);
                        finish();
                    }
                }
            }, 500);

        } else {// 如果是第一次进入
            // First run: the welcome image stays visible for 1000 ms and is then set to GONE.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.GONE);
                }
            }, 1000);

            for (int i = 0; i < 5; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Drawable draw = getResources().getDrawable(pic[i]);
                iv.setBackgroundDrawable(draw);
                // Only the last guide page is clickable. Tapping it sets V3_1_3FCOUSRECOMCHANNEL
                // to true, so the returning-user branch above would then pick HomeActivity.
                if (i == 4) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 引导页之后已选过频道, 之后的启动不再推荐
                            SharePersistent.getInstance().putBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", true);
                            Intent intent = new Intent(SplashActivity.this, SelfConcernActivity.class);
                            intent.putExtra("sIsFirstUseApp", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                viewList.add(iv);
            }
            pager = (ViewPager) findViewById(R.id.guide_pager);
            adapter = new GuidePagerAdapter(viewList);
            pager.setAdapter(adapter);
        }
    }


    /**
     * 请求权限
     *
     * @param permissions
     */
    private void requestPermissions(String... permissions) {
        // The answer arrives asynchronously in onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any denied entry asks the user to grant it in the settings. An empty result array
        // passes the check.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            LogTools.d(TAG, "获取到所有权限成功...");
            init();
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            showMissingPermissionDialog();
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry; for example, results {GRANTED, DENIED}
     * give false and lead to the settings dialog.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 弹出对话框提示用户去打开，否则功能无法正常运行
     */
    private void showMissingPermissionDialog() {
        // A new Builder is made on each call, so every denial shows a fresh dialog.
        mPermissDialog = new AlertDialog.Builder(this);
        mPermissDialog.setTitle(R.string.help);
        mPermissDialog.setMessage(R.string.string_help_text);

        // 拒绝, 退出按钮
        mPermissDialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the splash screen; init never ran on this path, so there is nothing left
                // to show.
                dialog.dismiss();
                finish();
            }
        });

        // 启动应用设置
        mPermissDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // The user has to pick quit or settings; back or a tap outside does not close the dialog.
        mPermissDialog.setCancelable(false);

        mPermissDialog.show();
    }

    // 启动应用的设置界面
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For a package named x.y the data becomes package:x.y, which targets this app's own
        // details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

}
