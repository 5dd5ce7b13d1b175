/*
 * Application entry point that stores itself in a static field for global access. At start it sets
 * up push, analytics, HTTP, logging and speech libraries, and it registers for connectivity
 * changes. It also keeps per-user self-help settings (phone number, address, emergency words,
 * voice name and contacts) in a preferences file whose name begins with the logged-in user's id.
 * creatUserSettingSP reopens that file before each read or write. Login is judged only by a
 * non-empty stored user name.
 */
package cneb.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;

import cneb.app.entity.EmergencyContact;
import cneb.app.entity.UserInfoEntity;
import cneb.app.receiver.NetChangeReceiver;
import cneb.app.utils.ChannelTools;
import cneb.app.utils.SharePersistent;

import com.iflytek.cloud.SpeechUtility;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends MultiDexApplication {
    private static final String TAG = BaseApplication.class.getSimpleName();
    private static final String SP_FOR_CACHE = "sp_for_cache";
    private static final String SP_USER_LOGIN = "so_for_user";
    private static final String SP_SELFHELP_SETTING = "so_for_selfhelp";
    private static final String SP_CRASH_LOG = "sp_for_crash";

    public static final String FAILED_UPLOAD_LOG = "falied_upload_log";
    public static final String USER_TELNUM = "user_tel_num";
    public static final String ADDRESS = "address";
    public static final String EMERGENCY_CONTACT = "emergency_contact";
    public static final String EMERGENCY_WORDS = "emergency_words";
    public static final String EMERGENCY_VOICE = "emergency_voice";

    private static final String LOG_TAG = "CNEB2016";
    private static BaseApplication app;
    private Platform mPlatform;
    public static UserInfoEntity USER_INFO;
    private static SharedPreferences spUserLogin;
    private static SharedPreferences spCrashlog;
    private static SharedPreferences spCache;
    /**
     * Null until creatUserSettingSP runs while a user is logged in. After that it points to the
     * file of the last user it opened.
     */
    private static SharedPreferences spSelfHelpSetting;
    private SharePersistent persistent = SharePersistent.getInstance();

    public static BaseApplication getInstance() {
        return app;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public void setPlatform(Platform mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getUserTelNum() {
        // creatUserSettingSP opens the file of the user logged in now. With no login nothing is
        // opened, so callers check the login first.
        creatUserSettingSP();
        return spSelfHelpSetting.getString(USER_TELNUM, "");
    }

    public void setUserTelNum(String telnum) {
        creatUserSettingSP();
        spSelfHelpSetting.edit().putString(USER_TELNUM, telnum).commit();
    }

    public String getAddress() {
        creatUserSettingSP();
        return spSelfHelpSetting.getString(ADDRESS, "");
    }

    public void setAddress(String addr) {
        creatUserSettingSP();
        spSelfHelpSetting.edit().putString(ADDRESS, addr).commit();
    }

    public String getEmergencyWords() {
        creatUserSettingSP();
        return spSelfHelpSetting.getString(EMERGENCY_WORDS, "");
    }

    public void setEmergencyWords(String words) {
        creatUserSettingSP();
        spSelfHelpSetting.edit().putString(EMERGENCY_WORDS, words).commit();
    }

    public String getEmergencyVocieName() {
        creatUserSettingSP();
        return spSelfHelpSetting.getString(EMERGENCY_VOICE, "");
    }

    public void setEmergencyVoiceName(String saveName) {
        creatUserSettingSP();
        spSelfHelpSetting.edit().putString(EMERGENCY_VOICE, saveName).commit();
    }

    /**
     * Parses the format written by setEmergencyContact: "name,num;" for one contact or
     * "name,num;name2,num2" for two. For "A,1;", split(";") drops the trailing empty part and
     * leaves one entry; "A,1;B,2" gives two. The limit -1 keeps an empty number, so "A,;" yields
     * num1 "" instead of an index error. An empty value or more than two entries returns null, not
     * an empty object.
     */
    public EmergencyContact getEmergencyContact() {
        creatUserSettingSP();
        EmergencyContact ec = new EmergencyContact();
        String s = spSelfHelpSetting.getString(EMERGENCY_CONTACT, "");
        if (!TextUtils.isEmpty(s)) {
            String[] strs = s.split(";");
            if (strs.length == 1) {
                ec.person1 = strs[0].split(",")[0];
                ec.num1 = strs[0].split(",", -1)[1];
                return ec;
            }
            else if (strs.length == 2) {
                ec.person1 = strs[0].split(",")[0];
                ec.num1 = strs[0].split(",", -1)[1];
                ec.person2 = strs[1].split(",")[0];
                ec.num2 = strs[1].split(",", -1)[1];
                return ec;
            }
        }
        return null;
    }

    public void setEmergencyContact(EmergencyContact ec) {
        // The semicolon is always appended, so a single contact still parses back as one entry.
        // num2 is written only when person2 is non-empty.
        String s = ec.person1 + "," + ec.num1 + ";";
        if (!TextUtils.isEmpty(ec.person2)) {
            s += (ec.person2 + "," + ec.num2);
        }
        creatUserSettingSP();
        spSelfHelpSetting.edit().putString(EMERGENCY_CONTACT, s).commit();
    }

    public String getUserName() {
        return persistent.getString(this, "LOGIN_NAME", "");
    }

    public String getUserId_2() {
        return persistent.getString(this, "LOGIN_USER_ID", "");
    }

    public boolean isLogin() {
        // Judged by the stored name alone; the user id is not checked.
        return !TextUtils.isEmpty(getUserName());
    }

    public void creatUserSettingSP() {
        // Opened again on each call, so that another login switches to that user's file
        // (getSharedPreferences hands back the same object for the same file).
        if (!TextUtils.isEmpty(getUserName())) {
            String userId = getUserId_2();
            // For example, user id 42 opens "42:so_for_selfhelp", which keeps each user's settings
            // apart on a shared device.
            spSelfHelpSetting = getSharedPreferences(userId + ":" + SP_SELFHELP_SETTING, MODE_PRIVATE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class in a secondary dex file is used, which is why it sits in
        // attachBaseContext, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set first so getInstance works for the library setup below, including the speech utility
        // call.
        app = this;
        spUserLogin = getSharedPreferences(SP_USER_LOGIN, MODE_PRIVATE);
        spCrashlog = getSharedPreferences(SP_CRASH_LOG, MODE_PRIVATE);
        spCache = getSharedPreferences(SP_FOR_CACHE, MODE_PRIVATE);
        super.onCreate();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        AnalyticsConfig.setAppkey(ChannelTools.getChannelCode(this));
        // OkHttpUtils uses this client for every request: 10000 ms, or 10 s, to connect and 10 s
        // for each read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        Logger.init(LOG_TAG);
        SpeechUtility.createUtility(getInstance(), "appid=YOUR_IFLYTEK_APP_ID");
        // 网络恢复时通知列表页重新加载（观察者 6）
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
