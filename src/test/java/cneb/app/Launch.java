/*
 * Walks the app screen by screen. It resolves the launcher activity, builds each activity with the
 * intent that started it, lets its delays run, captures it, pages through any visible guide and
 * clicks whatever advances it. It then takes the next activity the app started as the following
 * step. The loop stops when no activity was started or after six screens.
 */
package cneb.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app from its launcher entry as a user would (`mvn -q test -Dtest=Launch`),
 * grants what the user grants, runs the splash's delays, goes through the guide, and follows each
 * screen the app opens next; every screen is printed with its visible texts and saved as a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    // Counts captures across the whole run, so the saved files sort in the order they were taken.
    private int shot;

    @Test
    public void start() throws Exception {
        // Must come before building any activity, because the flags, permissions, networks and
        // server it sets up are needed from the first onCreate.
        Host.prepare();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher match; get(0) throws if the manifest declares none.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent next = main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        // The cap of six stops the walk if screens keep starting one another.
        for (int screens = 0; next != null && screens < 6; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            // 1500 ms of looper time lets the splash's delayed posts and background loads finish
            // before the capture.
            Host.settle(1500);
            show(a);
            ViewPager guide = a.findViewById(R.id.guide_pager);
            if (guide != null && guide.getVisibility() == View.VISIBLE && guide.getAdapter() != null) {
                // Starts at 1 because page 0 was captured just above; false switches pages without
                // animation.
                for (int i = 1; i < guide.getAdapter().getCount(); i++) {
                    guide.setCurrentItem(i, false);
                    Host.settle(200);
                    show(a);
                }
                // Clicks every child page view that has a listener, which is how the guide is
                // left.
                for (int i = 0; i < guide.getChildCount(); i++) {
                    if (guide.getChildAt(i).hasOnClickListeners()) {
                        guide.getChildAt(i).performClick();
                    }
                }
            }
            View ok = a.findViewById(R.id.btnConcernOK);
            if (ok != null) {
                ok.performClick();
            }
            // Consumes the started intent; null ends the loop.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName() + ": " + Host.visibleTexts(a));
        // createBitmap rejects a zero size, which a decor view that was never laid out reports,
        // hence the minimum of 1.
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d pads the counter, so the third capture's file name starts with "03-".
        File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + f.getPath());
    }
}
