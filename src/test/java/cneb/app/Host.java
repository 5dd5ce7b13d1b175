package cneb.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of running the app under Robolectric (the start and every test use it):
 * the real TabHost, the SDK 35 sandbox flag off for LocalActivityManager, the permissions a user
 * grants, a camera app and the media store, the backend replacement up, and waiting for background work.
 */
public final class Host {
    /** Robolectric's TabHost fake never starts intent tabs: let the real one run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The device's media store. Before a camera starts, Android turns an app's file:// output into a
     * media entry (MediaStore.scanFile calls "scan_file" with the path); the camera writes the photo
     * through that entry's content:// address, which opens the app's file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                files.add(new File(arg));
                out.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            int id = (int) ContentUris.parseId(uri);
            if (id < 1 || id > files.size()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(files.get(id - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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
        // the phone's camera app and its media store
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // a phone on mobile data, Wi-Fi off (the host's own network entries carry no type names)
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        newHttpUtils(c -> c);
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

    /**
     * A client like base whose requests with urlPart in their address get body as a 200 answer instead of the
     * server's, or fail as an unreachable server when body is null; other requests reach the server.
     */
    public static OkHttpClient answering(OkHttpClient base, String urlPart, String body) {
        return base.newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().toString().contains(urlPart)) {
                return chain.proceed(chain.request());
            }
            if (body == null) {
                throw new IOException("Failed to connect to " + chain.request().url().host());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain;charset=UTF-8"), body)).build();
        }).build();
    }

    /** A client like base whose requests with urlPart in their address reach the server ms later. */
    public static OkHttpClient slow(OkHttpClient base, String urlPart, long ms) {
        return base.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains(urlPart)) {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build();
    }

    /** Changes the client of the xUtils HttpUtils that a screen keeps in its mHttpUtils; returns the one it had. */
    public static OkHttpClient httpUtils(Object screen, UnaryOperator<OkHttpClient> change) {
        Object http = ReflectionHelpers.getField(screen, "mHttpUtils");
        OkHttpClient had = ReflectionHelpers.getField(http, "client");
        ReflectionHelpers.setField(http, "client", change.apply(had));
        return had;
    }

    /**
     * Makes the one client that every xUtils HttpUtils starts with (a screen's new HttpUtils() uses it, also one
     * made earlier) like change(the plain client); prepare() makes it plain again.
     */
    public static void newHttpUtils(UnaryOperator<OkHttpClient> change) {
        OkHttpClient shared = ReflectionHelpers.getStaticField(HttpUtils.class, "BASE");
        ReflectionHelpers.setField(shared, "interceptors", Collections.emptyList());
        ReflectionHelpers.setField(shared, "interceptors", change.apply(shared).interceptors());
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
