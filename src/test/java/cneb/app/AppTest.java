package cneb.app;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.db.NewsChannelCache;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Common base of the app's tests: the host set-up of {@link Host} before each test, and the static
 * state that a new app process starts without (Robolectric keeps statics between tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public abstract class AppTest {
    @Before
    public void setUpHost() throws Exception {
        Host.prepare();
        ((List<?>) ReflectionHelpers.getField(AppObserverFactory.getInstance(), "mObservers")).clear();
        ReflectionHelpers.setStaticField(Tools.class, "sLastClickTime", 0L);
        NewsChannelCache.sInstance = null;
        MyFindPeopleActivity.isSelect = false;
        JPushInterface.tags.clear();
        JPushInterface.alias = null;
        OnekeyShare.last = null;
    }

    /** Keeps a login the way LoginActivity does. */
    protected static void login(String userId, String name) {
        SharePersistent sp = SharePersistent.getInstance();
        sp.putString(BaseApplication.getInstance(), "LOGIN_USER_ID", userId);
        sp.putString(BaseApplication.getInstance(), "LOGIN_NAME", name);
    }
}
