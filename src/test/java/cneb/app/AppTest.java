package cneb.app;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cneb.app.utils.SharePersistent;

/** Common base of the app's tests: the host set-up of {@link Host} before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
public abstract class AppTest {
    @Before
    public void setUpHost() throws Exception {
        Host.prepare();
    }

    /** Keeps a login the way LoginActivity does. */
    protected static void login(String userId, String name) {
        SharePersistent sp = SharePersistent.getInstance();
        sp.putString(BaseApplication.getInstance(), "LOGIN_USER_ID", userId);
        sp.putString(BaseApplication.getInstance(), "LOGIN_NAME", name);
    }
}
