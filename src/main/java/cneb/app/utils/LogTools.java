/*
 * Funnels every log call into print, which joins the arguments with single spaces and writes them
 * to logcat at the chosen priority. d and log produce the same DEBUG output. When the debug toast
 * switch is on, the same text is also posted to the main thread as a toast.
 */
package cneb.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cneb.app.BaseApplication;
import cneb.app.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志：多个参数以空格连接；打开调试开关（Config.isOpenDebugToastLog，版本页连点10次）后同时 Toast 显示
 */
public class LogTools {

    public static void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    public static void i(String tag, Object... msgs) {
        print(Log.INFO, tag, msgs);
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    public static void log(String tag, Object... msgs) {
        print(Log.DEBUG, tag, msgs);
    }

    /** 格式化输出 json 字符串 */
    public static void json(String tag, String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            // Arrays and objects are re-indented by two spaces. If parsing fails, text keeps the
            // input unchanged.
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (Exception e) {
            // 不是 json（或为 null），原样输出
        }
        print(Log.DEBUG, tag, text);
    }

    private static void print(int priority, final String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // Example: d(tag, "a", 1, null) prints "a 1 null", with no separator before the first
            // part.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg);
        }
        final String text = sb.toString();
        Log.println(priority, tag, text);
        if (Config.isOpenDebugToastLog) {
            // Posting lets logging from background threads still show the toast on the UI thread.
            // A new Handler is built for each message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(BaseApplication.getInstance(), tag + ": " + text);
                }
            });
        }
    }
}
