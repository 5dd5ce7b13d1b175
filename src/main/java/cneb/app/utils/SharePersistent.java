/*
 * Stores string and boolean values in one private SharedPreferences file through an eagerly
 * created singleton that keeps no state of its own. Every call fetches the preferences from the
 * given context. Writes use apply, so they return before the value reaches disk.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储，所有数据都在同一个 SharedPreferences 文件中
 */
public class SharePersistent {
    private static final String SP_NAME = "cneb_share";
    private static final SharePersistent sInstance = new SharePersistent();

    private SharePersistent() {
    }

    public static SharePersistent getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 没有该 key 时返回 "" */
    public String get(Context context, String key) {
        // Unlike getString, the default is fixed, so a missing key and a stored empty string look
        // the same.
        return sp(context).getString(key, "");
    }

    public void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /** 删除 key */
    public void remore(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
