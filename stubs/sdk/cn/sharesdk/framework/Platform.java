// Stand-in for ShareSDK's sign-in platforms (cn.sharesdk.framework): showUser signs in at once, on the main looper,
// with the identity in stubs/sharesdk.properties (userId, userName, userIcon; read from the working directory) and
// calls onComplete(platform, ACTION_USER_INFOR, user info). Serializable, as the app writes it to a file.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public abstract class Platform implements java.io.Serializable {
    public static final int ACTION_USER_INFOR = 8;
    private final String name;
    private final PlatformDb db;
    private transient PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getToken() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub; in ShareSDK, SSOSetting(true) stops sign-in through the platform's
     * installed client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void removeAccount() {
        db.clear();
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties p = new Properties();
                try (Reader r = new InputStreamReader(new FileInputStream("stubs/sharesdk.properties"), StandardCharsets.UTF_8)) {
                    p.load(r);
                } catch (Exception e) {
                    if (listener != null) listener.onError(Platform.this, ACTION_USER_INFOR, e);
                    return;
                }
                db.put("userID", p.getProperty("userId"));
                db.put("nickname", p.getProperty("userName"));
                db.put("icon", p.getProperty("userIcon"));
                db.put("token", "token-" + name + "-" + p.getProperty("userId"));
                HashMap<String, Object> res = new HashMap<>();
                res.put("nickname", p.getProperty("userName"));
                res.put(name.equals("QZone") ? "figureurl_qq_1" : "profile_image_url", p.getProperty("userIcon"));
                if (listener != null) listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }
}
