/*
 * Drives TabSlefHelpActivity's grid with item clicks and checks the screen or call each cell
 * starts; the first cell needs a logged-in user. The siren test registers media info through
 * speaker(). It then checks that the cell icon, a shortcut icon toggled through AppObserverFactory
 * and the music stream volume change together. Finally it checks the volume is restored when the
 * siren stops or the activity is paused and stopped.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cneb.app.AppTest;
import cneb.app.R;
import cneb.app.factory.AppObserverFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The self-help tab: the eight cells, the siren and the call to 110. */
public class TabSlefHelpActivityTest extends AppTest {

    /** The speaker stands in for every sound: each data source "plays" for 10 s. */
    static void speaker() {
        // Every data source gets media info of 10000 ms duration with no preparation delay, which
        // ShadowMediaPlayer needs before it will play a source.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    static View tap(TabSlefHelpActivity a, int pos) {
        GridView grid = a.findViewById(R.id.selfhelp_list);
        // GridView holds only its visible cells, so the child index is the position minus the
        // first visible position.
        View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        // The cell is returned so the siren test can read its icon.
        grid.performItemClick(cell, pos, pos);
        return cell;
    }

    static String opened(TabSlefHelpActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null means nothing was started, as for the first cell before login.
        return i == null ? null : i.getComponent().getShortClassName();
    }

    static int imageRes(ImageView iv) {
        // The resource id the drawable was created from, read through its shadow.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachCellOpensItsScreen() {
        ActivityController<TabSlefHelpActivity> c = Robolectric.buildActivity(TabSlefHelpActivity.class).setup();
        TabSlefHelpActivity a = c.get();
        // Before login, cell 0 starts nothing and only shows the not-logged-in toast.
        tap(a, 0);
        assertNull(opened(a));
        assertEquals(a.getString(R.string.notLoginTips), ShadowToast.getTextOfLatestToast());
        login("u1", "张三");
        // After login, the same cell opens OneKeySosActivity.
        tap(a, 0);
        assertEquals(".activity.OneKeySosActivity", opened(a));
        tap(a, 1);
        assertEquals(".activity.YuyinHelpActivity", opened(a));
        // Cell 2, the siren, is skipped here and has its own test.
        tap(a, 3);
        assertEquals(".activity.FlashLightActivity", opened(a));
        tap(a, 4);
        // Cell 4 starts ACTION_CALL to 110 directly rather than a dialer.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
        tap(a, 5);
        assertEquals(".activity.NightSosActivity", opened(a));
        tap(a, 6);
        assertEquals(".activity.LostIdentityCardActivity", opened(a));
        tap(a, 7);
        assertEquals(".activity.VoiceHelpSmsActivity", opened(a));
        // Ends the lifecycle the test started.
        c.pause().stop().destroy();
    }

    @Test
    public void sirenPlaysLoudAndStops() {
        speaker();
        AudioManager audio = (AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 3 so its restoration can be checked against a known value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<TabSlefHelpActivity> c = Robolectric.buildActivity(TabSlefHelpActivity.class).setup();
        TabSlefHelpActivity a = c.get();
        ImageView icon = tap(a, 2).findViewById(R.id.self_menu_img);
        // Starting the siren swaps in the pressed icon and raises the music stream to its maximum.
        assertEquals(R.drawable.hf_clicked, imageRes(icon));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(a, 2);
        // The second tap stops it, restoring the icon and the earlier volume of 3.
        assertEquals(R.drawable.tool_hf, imageRes(icon));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 首页快捷入口（观察者 3）切换同一个警报声
        ImageView shortcut = new ImageView(a);
        // The observer call with a fresh ImageView starts the same siren and sets that view's
        // pressed icon; notifying again stops it.
        AppObserverFactory.getInstance().notifyAppObservers(3, shortcut);
        assertEquals(R.drawable.icon_highsound_press, imageRes(shortcut));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppObserverFactory.getInstance().notifyAppObservers(3, shortcut);
        assertEquals(R.drawable.icon_highsound, imageRes(shortcut));
        tap(a, 2); // 警报响着离开页面：音量也还原
        // Pausing and stopping with the siren on brings the volume back to 3 before destroy.
        c.pause().stop();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        c.destroy();
    }
}
