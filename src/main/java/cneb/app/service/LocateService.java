/*
 * Periodically locates the device, looks up a code for its city over HTTP and subscribes the
 * device to that code as a JPush tag. A Timer task posts to mHandler, so getLocation runs on the
 * handler's looper rather than the timer thread. The location callback trims the city name and
 * calls requestCityCode, whose success callback calls setCityTag, which saves the city once JPush
 * replies. The city field is shared by these callbacks, and onDestroy cancels the schedule.
 */
package cneb.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LocateService extends Service {

    private static final String TAG = LocateService.class.getSimpleName();
    private LocationClient locationClient;
    private String city;
    private HttpUtils mHttpUtils;
    private Timer mTimer;
    private TimerTask mTask;
    private SharePersistent mPersistent;

    /**
     * Created in the field initializer, so it binds to the looper of the thread constructing the
     * service; any message, whatever its content, triggers a fresh location run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getLocation();
        }
    };

    /**
     * 定位
     */
    private void getLocation() {
        // Each run creates a new client and listener instead of reusing the field's earlier value.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && location.getCity() != null) {
                    city = location.getCity();
                    // A null city is already excluded above, so this fallback only applies to an
                    // empty name.
                    if (TextUtils.isEmpty(city)) {
                        city = "北京市";
                    }
                    if (city != null && !"".equals(city)) {
                        // A trailing 市 is dropped before the lookup, e.g. 北京市 becomes 北京.
                        if (city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        //请求城市代码，根据城市代码订阅城市tag
                        requestCityCode(city);
                    }
                    LogTools.d(TAG, location.toString());
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The listener relies on getCity(), so address results are requested along with the bd09ll
        // coordinates; the scan span is 1000 ms.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();// 不 start 就收不到定位回调

    }

    /**
     * 获取城市代码
     *
     * @param city
     */
    private void requestCityCode(String city) {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
        RequestParams params = new RequestParams();
        // The city name goes in the POST body under the key mc.
        params.addBodyParameter("mc", city);

        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example:8080/GetJsonServlet", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed lookup is only logged; nothing retries until the next timer run.
                LogTools.e(TAG, msg);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // JsonParser.getCityId extracts the code from the response body; an empty result
                // means no tag is set.
                String cityCode = JsonParser.getCityId(responseInfo.result);
                LogTools.d(TAG, cityCode);
                if (!TextUtils.isEmpty(cityCode)) {
                    setCityTag(cityCode);
                }
            }
        });
    }

    /**
     * 订阅城市tag
     *
     * @param cityCode
     */
    private void setCityTag(String cityCode) {
        Set<String> set = new HashSet<String>();
        set.add(cityCode);
        JPushInterface.setTags(this, set, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Saves the city field as it stands when JPush replies, under LOCATE_CITY,
                // whatever result code came back.
                mPersistent.putString(LocateService.this, "LOCATE_CITY", city);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPersistent = SharePersistent.getInstance();
        mTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread; posting an empty message hands the work to mHandler.
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        };
        mTimer = new Timer();
        // First run after 1000 ms, then every 30 * 60 * 1000 = 1,800,000 ms, i.e. every 30
        // minutes.
        mTimer.schedule(mTask, 1000, 30 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
}
