/*
 * Robolectric tests of where app start-up leads: the first-launch guide pages, the denied storage
 * permission path, saving the channel choice, and routing when the isFirst preference is already
 * false. Each test builds SplashActivity, advances it with Host.settle, then reads the next
 * started Intent from the application to see where the start went. The channel choice is made in
 * SelfConcernActivity's grid and read back through NewsChannelCache. SharePersistent's isFirst
 * flag changes which screen a launch opens.
 */
package cneb.app.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * Reads from the application rather than one activity, so starts from whichever activity the
     * test built are all seen; each call removes the Intent it returns.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsFiveGuidePagesAndTheLastOpensTheChannelChoice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle(1200);
        ViewPager pager = splash.findViewById(R.id.guide_pager);
        // Five guide pages, with the welcome image hidden once they show.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, splash.findViewById(R.id.welcome_image).getVisibility());
        // Jumps to the last page, index 4, without smooth scrolling, so the change is immediate.
        pager.setCurrentItem(4, false);
        // ViewPager keeps neighbouring pages as children too; the loop keeps the last child that
        // has a click listener, which the test treats as the last guide page.
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        Intent next = nextStarted();
        assertEquals(SelfConcernActivity.class.getName(), next.getComponent().getClassName());
        // sIsFirstUseApp marks the concern screen as part of the first launch.
        assertTrue(next.getBooleanExtra("sIsFirstUseApp", false));
        assertTrue(splash.isFinishing());
        // Only creating SelfConcernActivity from that Intent, without pressing OK, is enough for
        // the next launch below to go home.
        Robolectric.buildActivity(SelfConcernActivity.class, next).setup();

        // the channels were chosen after the guide: the next launch goes home
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.settle(700);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedStorageAsksForTheSettings() {
        // With both storage permissions denied, Robolectric records setup's permission request as
        // a started Intent with the request-permissions action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The result callback is called by hand with a denial; the activity then shows an alert
        // whose positive button opens the app details settings screen.
        splash.onRequestPermissionsResult(0, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void choosingChannelsIsSavedAndOpensHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent first = new Intent(RuntimeEnvironment.getApplication(), SelfConcernActivity.class)
                .putExtra("sIsFirstUseApp", true);
        SelfConcernActivity concern = Robolectric.buildActivity(SelfConcernActivity.class, first).setup().get();
        GridView grid = concern.findViewById(R.id.gvChannel);
        int count = grid.getAdapter().getCount();
        assertTrue(count > 3);
        // the two first cells are fixed; toggle the third on and check it stays so
        boolean before = ((NewsChannelTable) grid.getAdapter().getItem(2)).isSelect();
        // Position 2 is toggled; position 0 is clicked as well, and saved.get(0) stays selected,
        // showing a fixed cell ignores the click.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        concern.findViewById(R.id.btnConcernOK).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<NewsChannelTable> saved = NewsChannelCache.getInstance().getRecomConcernChannels(concern);
        // Every channel is saved with its flag, not only the selected ones, so the saved list has
        // the grid's count and index 2 still matches grid position 2.
        assertEquals(count, saved.size());
        assertEquals(!before, saved.get(2).isSelect());
        assertTrue(saved.get(0).isSelect());
        // Confirming stores isFirst as false; the default of true would only come back if nothing
        // were stored.
        assertFalse(SharePersistent.getInstance().getBoolean(concern, "isFirst", true));
    }

    @Test
    public void anEarlierUserIsOfferedTheChoiceOnceThenGoesHome() {
        SharePersistent sp = SharePersistent.getInstance();
        // With isFirst already false, the loop records each launch's target by short class name,
        // which starts with a dot relative to the package.
        sp.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        List<String> routes = new ArrayList<>();
        for (int launch = 0; launch < 2; launch++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Host.settle(700);
            Intent next = nextStarted();
            assertNotNull(next);
            routes.add(next.getComponent().getShortClassName());
        }
        assertEquals("[.activity.SelfConcernActivity, .activity.HomeActivity]", routes.toString());
        // 同一进程里的第二次启动：每个频道只列一次
        List<String> channels = new ArrayList<>();
        for (NewsChannelTable t : NewsChannelCache.getInstance().getMyNewsChannelTables()) {
            channels.add(t.getName());
        }
        assertTrue(channels.size() > 3);
        // The set is as large as the list only when no channel name repeats, which must still hold
        // after the second launch in the same process.
        assertEquals(channels.size(), new java.util.HashSet<>(channels).size());
    }
}
