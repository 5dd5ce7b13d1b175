/*
 * Robolectric tests for the personal tab and the pages it opens: the shown user name, the cache
 * cleaner, the entry buttons, the share link, the broadcast-code page and the version page's debug
 * switch. The tests read and set static state that outlives a single activity:
 * BaseApplication.USER_INFO, Config.isOpenDebugToastLog, JPushInterface.alias and
 * OnekeyShare.last. Because of that, each test sets what it depends on before it builds its
 * activity. The helper clickOpens turns a button tap into the short name of the activity it
 * started, so the navigation checks stay one line each.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.AppTest;
import cneb.app.BaseApplication;
import cneb.app.Config;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.HistoryEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal tab, its entries, the broadcast code and the version page's debug switch. */
public class TabUsrActivityTest extends AppTest {

    /**
     * Taps the view and pops the next intent from the activity's started-activity queue, giving a
     * short class name such as ".activity.LoginActivity". It returns null only when nothing is
     * queued, so a tap that starts nothing reads as null as long as earlier taps' intents were
     * already popped.
     */
    private static String clickOpens(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void showsTheLoggedInNameAndClearsTheCache() throws Exception {
        // USER_INFO is static and may hold a user from an earlier test; clearing it makes this
        // first tab render in the guest state.
        BaseApplication.USER_INFO = null;
        TabUsrActivity guest = Robolectric.buildActivity(TabUsrActivity.class).setup().get();
        assertEquals("点击登录", ((TextView) guest.findViewById(R.id.tvUsrName)).getText().toString());

        // A fresh number for each run keeps registration from colliding with an account left by an
        // earlier run; the display name is "u" plus that number.
        String phone = AccountTest.newPhone();
        login(AccountTest.registerOnServer(phone, "abcd1234"), "u" + phone);
        // 个人信息回来的列表里没有这个用户：提示获取失败
        Host.newHttpUtils(c -> Host.answering(c, "personalInfo", "{\"numFound\":0,\"docs\":[]}"));
        // A second tab is built while the personal-info request is stubbed with an empty result.
        // The failure toast is read through the guest tab's getString, since any activity context
        // resolves the same string resource.
        Robolectric.buildActivity(TabUsrActivity.class).setup();
        assertTrue(Host.waitFor(() -> guest.getString(R.string.userinfo_fail_tips).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The identity function hands back the client unchanged, so the next tab's personal-info
        // request reaches the server again.
        Host.newHttpUtils(c -> c);
        TabUsrActivity tab = Robolectric.buildActivity(TabUsrActivity.class).setup().get();
        // The name shows straight from the login, but USER_INFO only fills once the personal-info
        // response arrives, hence the wait on the next line.
        assertEquals("u" + phone, ((TextView) tab.findViewById(R.id.tvUsrName)).getText().toString());
        assertTrue(Host.waitFor(() -> BaseApplication.USER_INFO != null, 5000));
        assertEquals(phone, BaseApplication.USER_INFO.getMobile());

        // A saved history row and a nested file under webViewCache give the cleaner both a
        // database table and a directory tree to empty.
        HistoryEntity h = new HistoryEntity();
        h.setId("h1");
        DbUtils.create(tab).save(h);
        File web = new File(tab.getCacheDir(), "webViewCache/a/b.dat");
        web.getParentFile().mkdirs();
        assertTrue(web.createNewFile());
        tab.findViewById(R.id.btnCleanCache).performClick();
        // Cleaning finishes after the tap returns, so the toast and the deletions are checked only
        // after this pause.
        Host.settle(1200);
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertTrue(DbUtils.create(tab).findAll(HistoryEntity.class).isEmpty());
        // The check is on the webViewCache directory itself, not only the file, so the whole tree
        // has to be removed.
        assertFalse(new File(tab.getCacheDir(), "webViewCache").exists());
    }

    @Test
    public void entriesOpenTheirPagesAndShareTheApp() {
        TabUsrActivity tab = Robolectric.buildActivity(TabUsrActivity.class).setup().get();
        assertEquals(".activity.LoginActivity", clickOpens(tab, R.id.ivloginHead));
        assertEquals(null, clickOpens(tab, R.id.btnOwnerMsg));
        assertEquals("请先登录后再查看求救短信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, clickOpens(tab, R.id.btnFindPeople));
        assertEquals(".activity.SelfTracksActivity", clickOpens(tab, R.id.llOwnerHistory));
        assertEquals(".activity.SelfCollectActivity", clickOpens(tab, R.id.llOwnercollect));
        assertEquals(".activity.SelfDownloadActivity", clickOpens(tab, R.id.llOwnerDownload));
        assertEquals(".activity.PushSetActivity", clickOpens(tab, R.id.btnPushSet));
        assertEquals(".activity.VersionActivity", clickOpens(tab, R.id.btnAboutVersion));
        assertEquals(".activity.BroadcastActivity", clickOpens(tab, R.id.btnBroadcastCommand));
        assertEquals(".activity.HelpActivity", clickOpens(tab, R.id.btnUseHelp));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(Host.visibleTexts(help).contains("使用帮助"));
        // The same tab instance is reused after logging in, so the entries must check the login
        // state at tap time rather than when the tab was created.
        login("1", "someone");
        assertEquals(".activity.SelfInfoActivity", clickOpens(tab, R.id.ivloginHead));
        assertEquals(".activity.SosMessageActivity", clickOpens(tab, R.id.btnOwnerMsg));
        assertEquals(".activity.MyFindPeopleActivity", clickOpens(tab, R.id.btnFindPeople));

        // OnekeyShare.last holds the most recently built share, so this only proves that the tap
        // built one with the app's home link.
        tab.findViewById(R.id.btnShare).performClick();
        assertNotNull(OnekeyShare.last);
        assertEquals("http://www.broadcast.example/app/index.shtml", OnekeyShare.last.url);
    }

    @Test
    public void aThreeDigitBroadcastCodeBecomesTheAlias() {
        BroadcastActivity a = Robolectric.buildActivity(BroadcastActivity.class).setup().get();
        EditText input = a.findViewById(R.id.broadcast_input);
        // Two digits fail the three-digit rule: a toast appears and the alias stays null.
        input.setText("12");
        a.findViewById(R.id.broadcast_ok_btn).performClick();
        // The pause lets posted work run before the toast and the alias are read.
        Host.settle(300);
        assertEquals("口令必须是3位数字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, JPushInterface.alias);
        input.setText("123");
        a.findViewById(R.id.broadcast_ok_btn).performClick();
        Host.settle(300);
        assertEquals("123", JPushInterface.alias);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // A successful code both sets the alias and closes the page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void tenTapsOnTheVersionSwitchTheDebugToasts() {
        // The flag is static, so it is forced off first to make ten taps a switch from off to on.
        Config.isOpenDebugToastLog = false;
        VersionActivity a = Robolectric.buildActivity(VersionActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            a.findViewById(R.id.btnDebug).performClick();
        }
        assertTrue(Config.isOpenDebugToastLog);
        assertEquals("打开Toast 调试 log", ShadowToast.getTextOfLatestToast());
        // LogTools now shows what it logs: the next tap's count
        a.findViewById(R.id.btnDebug).performClick();
        // The tap counter restarts after each switch, so this eleventh tap logs count 1. With
        // debug toasts on, that log line shows as a toast.
        Host.settle(200);
        assertEquals("VersionActivity: 1", ShadowToast.getTextOfLatestToast());
        // Nine more taps bring the count since the reset to 1 + 9 = 10, which switches the flag
        // back off.
        for (int i = 0; i < 9; i++) {
            a.findViewById(R.id.btnDebug).performClick();
        }
        assertFalse(Config.isOpenDebugToastLog);
        assertEquals("关闭Toast 调试 log", ShadowToast.getTextOfLatestToast());
    }
}
