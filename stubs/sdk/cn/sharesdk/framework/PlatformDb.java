// Stand-in for ShareSDK (cn.sharesdk.framework): the signed-in identity kept by a Platform.
package cn.sharesdk.framework;

import java.io.Serializable;
import java.util.HashMap;

public class PlatformDb implements Serializable {
    private final HashMap<String, String> data = new HashMap<>();
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String get(String key) {
        return data.get(key);
    }

    public void put(String key, String value) {
        data.put(key, value);
    }

    void clear() {
        data.clear();
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getToken() {
        return get("token");
    }
}
