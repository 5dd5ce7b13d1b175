/*
 * Robolectric tests drive HomeActivity, a tab host whose current tab runs a child activity,
 * through its channel tabs, bottom buttons, news toolbar, channel editing, city push tags and
 * articles opened from push notifications. Each test starts from the channel cache rebuilt in
 * freshChannels, builds the home screen through open, and inspects the running page returned by
 * shown. Expected channel tabs are read from NewsChannelCache and compared in order with the news
 * page's TabLayout titles. Push tests build notification extras with push and read the started
 * DetailActivity intent back through openedArticle.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.DBTools;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页外壳、新闻页的频道、频道编辑、按城市推送、从推送打开文章 */
public class HomeActivityTest extends AppTest {

    /** 频道缓存与 JPush 字段是静态的：每个测试都从启动页所做的频道初始化重新开始 */
    @Before
    public void freshChannels() {
        DBTools.initNewsChannelTable(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs HomeActivity through setup with the given intent, then settles for 500 ms so that tab
     * pages and background loads finish before the caller asserts. The controller is returned so
     * that a test can deliver later intents to the same instance with newIntent.
     */
    private static ActivityController<HomeActivity> open(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Host.settle(500);
        return c;
    }

    /** 当前标签页里运行的页面 */
    private static Activity shown(HomeActivity home) {
        // The current tab's tag is used as the id under which LocalActivityManager keeps the child
        // activity, so the lookup returns the page on screen.
        TabHost tabHost = home.findViewById(R.id.m_tabHost);
        return home.getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
    }

    /**
     * Explicit intent with no extras; callers add to_tab_indext_page or push extras to it.
     */
    private static Intent home() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /**
     * Collects the tab titles in their on-screen order; a tab without text would make toString
     * throw NullPointerException.
     */
    private static List<String> tabTexts(Activity news) {
        TabLayout tabs = news.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }

    /**
     * Channel names in list order, in the same shape as tabTexts so that the two lists can be
     * compared directly.
     */
    private static List<String> names(List<NewsChannelTable> channels) {
        List<String> out = new ArrayList<>();
        for (NewsChannelTable t : channels) {
            out.add(t.getName());
        }
        return out;
    }

    @Test
    public void homeShowsChannelTabsAndSwitchesTabs() {
        // 选择关注频道后带 to_tab_indext_page=4 打开首页（首次创建，不是推送）
        ActivityController<HomeActivity> c = open(home().putExtra("to_tab_indext_page", 4));
        HomeActivity home = c.get();
        Activity news = shown(home);
        assertTrue(news instanceof TabNewsActivity);
        // List equality checks both the names and their order, so the tabs must follow the cached
        // "my" channel order exactly.
        assertEquals(names(NewsChannelCache.getInstance().getMyNewsChannelTables()), tabTexts(news));
        // 标题栏只占一条，频道条、页面与底部四个按钮都在屏幕上
        View bar = news.findViewById(R.id.titleView);
        View tabs = news.findViewById(R.id.tabs);
        View pager = news.findViewById(R.id.view_pager);
        View radios = home.findViewById(R.id.rootRl);
        assertTrue(tabs.getHeight() > 0 && radios.getHeight() > 0);
        // The title bar must be under a third of the pager: a 48 px bar passes only when the pager
        // is taller than 144 px, which fails if the bar is stretched over the page.
        assertTrue(bar.getHeight() * 3 < pager.getHeight());
        assertTrue(Host.visibleTexts(home).containsAll(Arrays.asList("首页", "突发", "科普", "个人")));

        // Parallel arrays: clicking buttons[i] must bring a page of class shown[i] to the front.
        // The loop ends on the news button, so the news page is current again afterwards.
        int[] buttons = {R.id.tabKepu, R.id.tabSelfHelp, R.id.tabUser, R.id.tabNews};
        Class<?>[] shown = {TabKepuActivity.class, TabSlefHelpActivity.class, TabUsrActivity.class, TabNewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Host.settle(200);
            assertEquals(shown[i], shown(home).getClass());
        }
        // 其他页面以 8 / 4 回到个人页 / 新闻页
        c.newIntent(home().putExtra("to_tab_indext_page", 8));
        assertEquals(TabUsrActivity.class, shown(home).getClass());
        // Value 8 must also check the user radio button, so the bottom bar agrees with the page
        // shown.
        assertTrue(((RadioButton) home.findViewById(R.id.tabUser)).isChecked());
        c.newIntent(home().putExtra("to_tab_indext_page", 4));
        assertEquals(TabNewsActivity.class, shown(home).getClass());
    }

    @Test
    public void newsToolbarOpensSearchAndWarningPushSettings() {
        HomeActivity home = open(home()).get();
        Activity news = shown(home);
        // Hidden while the first channel is shown. Selecting the warning channel below uses its
        // index in tabTexts, so the default channels must include 预警, or getTabAt(-1) returns null
        // and select throws.
        View location = news.findViewById(R.id.llRightTv);
        assertEquals(View.GONE, location.getVisibility());
        news.findViewById(R.id.llRigthBtn).performClick();
        // getNextStartedActivity consumes the recorded intent, so the later call sees only the
        // push-settings start.
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // 定位按钮只在“预警”页出现
        ((TabLayout) news.findViewById(R.id.tabs)).getTabAt(tabTexts(news).indexOf("预警")).select();
        Host.settle(200);
        assertEquals(View.VISIBLE, location.getVisibility());
        location.performClick();
        assertEquals(PushSetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedChannelsRebuildNewsPagesAndSurviveRestart() throws Exception {
        HomeActivity home = open(home()).get();
        Activity news = shown(home);
        news.findViewById(R.id.ivAddChannel).performClick();
        // Started activities are only recorded, so the channel editor is built by hand from the
        // recorded intent, and the request code must be 100.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        NewsChannelActivity edit = Robolectric.buildActivity(NewsChannelActivity.class, started.intent).setup().get();
        Host.settle(200);
        GridView mine = edit.findViewById(R.id.gvMyChannel);
        GridView other = edit.findViewById(R.id.gvOtherChannel);
        // Copy of the current tabs, edited in step with the clicks below. For tabs [A, 突发, 电台, B]
        // and a first "other" channel C, the expected result is [A, 突发, B, C].
        List<String> expected = new ArrayList<>(tabTexts(news));
        // 编辑状态下：“突发”锁定不能删，“电台”可删；再从更多频道加入第一项
        edit.findViewById(R.id.tvChannelEdit).performClick();
        shadowOf(mine).performItemClick(expected.indexOf("突发"));
        shadowOf(mine).performItemClick(expected.indexOf("电台"));
        expected.remove("电台");
        // The name is read before the click, because the click moves that channel out of the other
        // grid.
        expected.add(((NewsChannelTable) other.getItemAtPosition(0)).getName());
        shadowOf(other).performItemClick(0);
        edit.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // 如 SDK 35 的 ActivityThread 那样按子页面的 id（标签）把结果交给 ActivityGroup，由它转给新闻页
        // （Robolectric 的 receiveResult 走旧的五参数入口，绕过了 ActivityGroup 的转发）
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class,
                Intent.class, ComponentCaller.class, String.class);
        dispatch.setAccessible(true);
        // Child id TAG_NEWS, request code 100 and null data: the news page gets no result data, so
        // it must rebuild its tabs from the saved channels.
        dispatch.invoke(home, "TAG_NEWS", started.requestCode, Activity.RESULT_OK, null, null, "ACTIVITY_RESULT");
        Host.settle(300);
        assertEquals(expected, tabTexts(news));
        // 重新启动（启动页从当前用户的频道文件读回）
        NewsChannelCache.sInstance = null;
        DBTools.initNewsChannelTable(RuntimeEnvironment.getApplication());
        assertEquals(expected, names(NewsChannelCache.getInstance().getMyNewsChannelTables()));
        // The channel that was added must also have left the "other" list, so it is not offered
        // twice.
        assertFalse(names(NewsChannelCache.getInstance().getOtherNewsChannelTables()).contains(expected.get(expected.size() - 1)));
    }

    @Test
    public void cityCodeFromServerBecomesPushTag() {
        SharePersistent sp = SharePersistent.getInstance();
        // A saved city is set, but automatic location is on by default, so the located city is
        // expected to win.
        sp.putString(RuntimeEnvironment.getApplication(), "LOCATE_CITY", "上海市");
        // 自动定位（默认）：定位到的城市（stubs/location.properties）
        open(home());
        assertTrue(Host.waitFor(() -> JPushInterface.tags.contains("1101"), 5000));
        // Exactly one tag is present, so the city code is the only push tag set.
        assertEquals(1, JPushInterface.tags.size());
        // Auto-located city stored with its 市 suffix.
        assertEquals("北京市", sp.getString(RuntimeEnvironment.getApplication(), "loca_city", ""));
        // 关闭自动定位：保存的城市
        sp.putString(RuntimeEnvironment.getApplication(), "LOCATE_CITY", "上海市");
        sp.putBoolean(RuntimeEnvironment.getApplication(), "isAutoLocation", false);
        open(home());
        assertTrue(Host.waitFor(() -> JPushInterface.tags.contains("3101"), 5000));
        // Still one tag after the second open, so the earlier 1101 tag was replaced rather than
        // added to.
        assertEquals(1, JPushInterface.tags.size());
        // With automatic location off the stored city drops the 市 suffix: 上海市 is stored as 上海.
        assertEquals("上海", sp.getString(RuntimeEnvironment.getApplication(), "loca_city", ""));
    }

    private static DetailEntity openedArticle() {
        // The intent is assigned into a one-element array because a lambda may capture only
        // effectively final locals.
        final Intent[] next = new Intent[1];
        // Polls the application's own queue of started activities for up to 5 s, which also
        // receives starts made outside any one activity.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(DetailActivity.class.getName(), next[0].getComponent().getClassName());
        return (DetailEntity) next[0].getSerializableExtra("DETAIL_ENTITY");
    }

    /**
     * Builds notification extras: type "0" and the link go into the JSON extra, and the alert text
     * becomes the article title. The link is inserted without escaping, so it must not contain
     * quotes.
     */
    private static Intent push(String link) {
        return new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"link\":\"" + link + "\"}")
                .putExtra(JPushInterface.EXTRA_ALERT, "台风橙色预警");
    }

    @Test
    public void pushWithShortLinkOpensExpandedArticle() {
        // 冷启动：推送服务打开启动页（新浪短链接），启动页转到首页
        SharePersistent.getInstance().putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        SharePersistent.getInstance().putBoolean(RuntimeEnvironment.getApplication(), "V3_1_3FCOUSRECOMCHANNEL", true);
        Robolectric.buildActivity(SplashActivity.class,
                push("http://t.cn/RCneb01").setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
        // The splash screen is given 700 ms to forward, and its next start is read from the
        // application queue.
        Host.settle(700);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Opening home with the forwarded intent makes it expand the short link and start the
        // article.
        ActivityController<HomeActivity> c = open(next);
        DetailEntity e = openedArticle();
        assertEquals("http://www.portal.example/news/ARTI1502150497000001.shtml", e.getUrl());
        // The id is the last path segment of the expanded address without .shtml, so
        // ARTI1502150497000001.shtml gives ARTI1502150497000001.
        assertEquals("ARTI1502150497000001", e.getId());
        assertEquals("台风橙色预警", e.getTitle());
        // Title comes from the alert text; a publish date must be filled in even though the push
        // carries none.
        assertNotNull(e.getPublishdate());
        // 已在首页时再来一条：百度短链接
        c.newIntent(push("http://dwz.cn/cneb01"));
        assertEquals("http://www.portal.example/news/ARTI1502065358000014.shtml", openedArticle().getUrl());
        // 短链接服务回的是出错对象、空列表或不是JSON：不打开文章
        String[][] answers = {{"http://t.cn/RCneb01", "{\"error\":\"invalid url\",\"error_code\":21506}"},
                {"http://t.cn/RCneb01", "{\"urls\":[]}"}, {"http://t.cn/RCneb01", "<html><body>502 Bad Gateway</body></html>"},
                {"http://dwz.cn/cneb01", "{\"err_msg\":\"tinyurl not exist\"}"},
                {"http://dwz.cn/cneb01", "<html><body>502 Bad Gateway</body></html>"}};
        for (String[] a : answers) {
            // Both expand endpoints are set to return the bad body, so whichever service the link
            // belongs to receives it.
            Host.newHttpUtils(x -> Host.answering(Host.answering(x, "expand.json", a[1]), "query.php", a[1]));
            c.newIntent(push(a[0]));
            Host.settle(500);
            // Null means no screen was started after the failed expansion.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
