package cneb.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of running the app under Robolectric (the start and every test use it):
 * the real TabHost, the SDK 35 sandbox flag off for LocalActivityManager, the permissions a user
 * grants, the backend replacement up, and waiting for background work.
 */
public final class Host {
    /** Robolectric's TabHost fake never starts intent tabs: let the real one run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public static final String[] USER_GRANTS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.SEND_SMS", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

    private static Process server;

    private Host() {
    }

    /** Host set-up; call first in each test (and the start). */
    public static void prepare() throws Exception {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
        Object impl = Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getDeclaredConstructor().newInstance();
        Object fakeFlags = fake.getConstructor(featureFlags).newInstance(impl);
        fake.getMethod("setFlag", String.class, boolean.class).invoke(fakeFlags,
                flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
        Field f = flags.getDeclaredField("FEATURE_FLAGS");
        f.setAccessible(true);
        f.set(null, fakeFlags);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_GRANTS);
        // a phone on mobile data, Wi-Fi off (the host's own network entries carry no type names)
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        startServer();
    }

    /** Sets one of the device's networks as a phone reports it; a connected one becomes the active one. */
    public static NetworkInfo network(int type, boolean connected) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(n, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, n);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(n);
        }
        return n;
    }

    /** The backend replacement: Maven starts it before the tests; start it here when it is not up. */
    public static synchronized void startServer() throws Exception {
        if (serverUp()) {
            return;
        }
        if (server == null) {
            server = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-cp", new File("target/server-classes").getAbsolutePath(),
                    "cneb.server.StubServer").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
            Process p = server;
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        }
        for (int i = 0; i < 100 && !serverUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverUp() {
        try (Socket s = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and its delayed posts) while background threads work, until done or timeout. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the main looper and background work run for a while. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** The texts a user sees on a screen, in layout order. */
    public static void visibleTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                visibleTexts(g.getChildAt(i), out);
            }
        }
    }

    public static List<String> visibleTexts(Activity a) {
        List<String> out = new java.util.ArrayList<>();
        visibleTexts(a.getWindow().getDecorView(), out);
        return out;
    }
}
