/*
 * Robolectric tests of TabKepuActivity, a ViewPager whose page 0 lists bundled offline lessons
 * while later pages each list one category from the server. Pages are found through their
 * fragment's titleType argument, rows are read after a forced layout, and online results are
 * awaited with Host.waitFor. Paging is driven by calling onScrollStateChanged with
 * SCROLL_STATE_IDLE, and the filter popup reloads a category with chosen sub-classes. Without a
 * network, category pages fall back to offline lessons or a no-network view until a connectivity
 * broadcast reloads them. The @Before step clears each category's saved filter and the history
 * table so no test sees another's state.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.OffLineKePu;
import cneb.app.factory.CacheFactory;
import cneb.app.factory.ActivityFacory;
import cneb.app.utils.SharePersistent;
import cneb.app.widget.TagContainerLayout;

import com.lidroid.xutils.DbUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 科普页: 在线分类列表 (getKpInfo)、筛选、离线科普与离线详情 */
public class TabKepuActivityTest extends AppTest {
    /**
     * Category page titles; each also forms a KP_FIRST_CLASS preference key holding that
     * category's filter, and the filter test expects those keys to stay separate.
     */
    private static final String[] CATS = {"自然灾害", "事故灾难", "公共卫生", "社会安全"};
    /**
     * Set by open(); opening again replaces it.
     */
    private TabKepuActivity activity;

    @Before
    public void clearState() throws Exception {
        for (String c : CATS) {
            SharePersistent.getInstance().putString(RuntimeEnvironment.getApplication(), "KP_FIRST_CLASS" + c, "");
        }
        // Opening a detail writes a HistoryEntity, which the first test reads back by id.
        DbUtils.create(RuntimeEnvironment.getApplication()).deleteAll(HistoryEntity.class);
    }

    private void open(int page) {
        activity = Robolectric.buildActivity(TabKepuActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.kepuViewPager)).setCurrentItem(page);
        Host.settle(200);
    }

    /**
     * Finds a page by its fragment's titleType argument. Only fragments the pager has already
     * created can be found; otherwise an AssertionError names the missing title.
     */
    private View page(String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && title.equals(f.getArguments().getString("titleType"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + title);
    }

    private RecyclerView list(String title) {
        return page(title).findViewById(R.id.rvKepu);
    }

    /** 列表各行的标题 (在线行 itemRcomTvContentTitle, 离线行 tvOffLineTitle) */
    private static List<String> rows(RecyclerView rv) {
        // Without a layout pass RecyclerView has no children, and the 20000-pixel height lets
        // every row of these short lists become one; rows holding neither title view add nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView t = row.findViewById(R.id.itemRcomTvContentTitle);
            if (t == null) {
                t = row.findViewById(R.id.tvOffLineTitle);
            }
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static View row(RecyclerView rv, String title) {
        // Called only for its layout, so the children exist before they are searched.
        rows(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Matches any visible text in the row rather than one title view, so both online and
            // offline rows can be found.
            Host.visibleTexts(rv.getChildAt(i), texts);
            if (texts.contains(title)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** 连到 host 的请求走一个不存在的代理, 像断了网; 其余照旧 */
    private static ProxySelector unreachable(String host, ProxySelector others) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Matching is on the exact host name; every other host gets whatever the previous
                // selector returns.
                return host.equals(uri.getHost()) ? Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : others.select(uri);
            }

            // Left empty: failed connections through the dead proxy need no handling.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    @Test
    public void categoryListsServerItemsPagesAndOpensDetail() throws Exception {
        open(1);
        RecyclerView rv = list("自然灾害");
        // The first page holds five rows; waitFor polls for up to 5000 ms.
        assertTrue(Host.waitFor(() -> rows(rv).size() == 5, 5000));
        assertEquals("雷电天气的防护", rows(rv).get(0));
        // 滑到底时连不上服务器: 已有的 5 条还在
        ProxySelector direct = ProxySelector.getDefault();
        // The default selector is swapped only for the failing request and restored in finally, so
        // a failing assertion cannot leave later tests cut off.
        ProxySelector.setDefault(unreachable("api.example", direct));
        try {
            // Calling the scroll callback with IDLE directly stands in for a scroll that stops at
            // the bottom, which the tall layout always shows.
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            Host.settle(1000);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The failed load keeps the old rows and does not count as a loaded page, so the next idle
        // fetches page two.
        assertEquals(5, rows(rv).size());
        // 滑到底停下: 取第二页 (服务器 7 条新的在前, 每页 5 条)
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 5 from page one plus 2 from page two gives 7.
        assertTrue(Host.waitFor(() -> rows(rv).size() == 7, 5000));
        assertEquals("地震发生时如何避险", rows(rv).get(6));
        // 已到 numFound, 不再请求
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // After the wait the count is still 7, so no further page was appended.
        Host.settle(500);
        assertEquals(7, rows(rv).size());

        // An online row starts DetailActivity with the category title as pageTitle and records a
        // HistoryEntity keyed by the server item's id.
        row(rv, "高温中暑的预防").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("自然灾害", next.getStringExtra("pageTitle"));
        HistoryEntity h = DbUtils.create(activity).findById(HistoryEntity.class, "ARTI1502067880000040");
        assertEquals("高温中暑的预防", h.getTitle());
    }

    @Test
    public void filterReloadsWithKeywordAndNarrowsList() {
        open(1);
        RecyclerView rv = list("自然灾害");
        assertTrue(Host.waitFor(() -> rows(rv).size() == 5, 5000));
        // Both pages are loaded first, so the filter must replace all seven rows, not just five.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(Host.waitFor(() -> rows(rv).size() == 7, 5000));

        // Choosing a sub-class reloads the category with that keyword.
        choose("地震");
        assertTrue(Host.waitFor(() -> rows(rv).equals(Arrays.asList("震后自救互救", "地震发生时如何避险")), 5000));
        TextView bar = page("自然灾害").findViewById(R.id.tvKepuFilter);
        // The bar shows the chosen sub-classes after the label and two spaces, joined by commas
        // without spaces.
        assertEquals("分类:  地震", bar.getText().toString());
        assertTrue(bar.isShown());
        // The filter is stored for this category only; another category's key stays as the @Before
        // step left it.
        assertEquals("", SharePersistent.getInstance().getString(activity, "KP_FIRST_CLASS事故灾难", ""));

        // 再加四类: 6 条, 第二页只有 1 条也要接上
        choose("洪涝", "台风", "泥石流", "高温");
        assertTrue(Host.waitFor(() -> rows(rv).size() == 5, 5000));
        // 6 results arrive as 5 on the first page and 1 on the second.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(Host.waitFor(() -> rows(rv).size() == 6, 5000));
        assertEquals("地震发生时如何避险", rows(rv).get(5));
        assertEquals("分类:  地震,洪涝,台风,泥石流,高温", bar.getText().toString());
    }

    /** 打开筛选窗, 勾选这些小类, 确定 */
    private void choose(String... names) {
        // The filter popup opens from llRightTv; Robolectric keeps the latest PopupWindow on the
        // application shadow.
        activity.findViewById(R.id.llRightTv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = pop.getContentView().findViewById(R.id.kepu_classify_listview);
        // populateItems makes the ListView create its item views, which performItemClick needs
        // because no layout pass has run.
        shadowOf(lv).populateItems();
        for (String name : names) {
            // Each click toggles the sub-class at its adapter index.
            shadowOf(lv).performItemClick(itemIndex(lv, name));
        }
        pop.getContentView().findViewById(R.id.kepu_submit_btn).performClick();
        assertFalse(pop.isShowing());
    }

    private static int itemIndex(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // An item matches when its string form contains the name in double quotes, so a name
            // matches only as a whole quoted value, not inside a longer name.
            if (lv.getAdapter().getItem(i).toString().contains("\"" + name + "\"")) {
                return i;
            }
        }
        throw new AssertionError("no classify " + name);
    }

    @Test
    public void offlineLessonsFilterByTagAndOpenLessonPage() {
        open(0);
        // The offline page hides the filter button.
        assertFalse(activity.findViewById(R.id.llRightTv).isShown());
        activity.findViewById(R.id.toolbar_right_btn).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RecyclerView rv = list("离线科普");
        // The five bundled lessons in their stored order.
        assertEquals(Arrays.asList("地震发生时如何避险", "台风来临前的准备", "野外迷路如何自救", "飞机紧急迫降时的自救", "乘坐飞机时如何使用救生衣"), rows(rv));
        TagContainerLayout tags = page("离线科普").findViewById(R.id.kepuFilterTab);
        // The tag at index 4 narrows the list to the two lessons carrying it.
        tags.getTagViewList().get(4).performClick();
        assertEquals(Arrays.asList("飞机紧急迫降时的自救", "乘坐飞机时如何使用救生衣"), rows(rv));

        row(rv, "乘坐飞机时如何使用救生衣").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The lesson travels as JSON in TO_OFFLINE_KEPU_DETAIL; the prefix check pins its id,
        // title and first ch2 heading.
        String json = next.getStringExtra("TO_OFFLINE_KEPU_DETAIL");
        assertTrue(json, json.startsWith("{\"id\":\"402\",\"title\":\"乘坐飞机时如何使用救生衣\",\"ch2\":[{\"title\":\"穿戴方法\""));
        // OffLineWebViewActivity loads a local asset page and registers an ActivityFacory as
        // activityFacory, whose getOffLineKePuJson hands the page's script the same JSON.
        OffLineWebViewActivity web = Robolectric.buildActivity(OffLineWebViewActivity.class, next).setup().get();
        WebView wv = web.findViewById(R.id.H5Deatail);
        assertEquals("file:///android_asset/artiInfoForPhon.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals(json, ((ActivityFacory) shadowOf(wv).getJavascriptInterface("activityFacory")).getOffLineKePuJson());
        assertTrue(Host.visibleTexts(web).contains("离线科普"));
    }

    @Test
    public void offlineLessonsListedOnceWhenTheirViewIsRebuilt() {
        open(0);
        List<String> lessons = rows(list("离线科普"));
        // Detaching and attaching the same fragment destroys and rebuilds its view; commitNow
        // applies each step at once, and page() is called inside the loop so it sees the current
        // view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page("离线科普") == f.getView()) {
                activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        // Same lessons in the same order, with none added twice.
        assertEquals(lessons, rows(list("离线科普")));
    }

    @Test
    public void withoutNetworkShowsOfflineLessonsOrNoNetworkPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the category pages do not reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(1);
        RecyclerView rv = list("自然灾害");
        // The first category shows three offline lessons, and those rows open
        // OffLineWebViewActivity.
        assertEquals(Arrays.asList("地震发生时如何避险", "台风来临前的准备", "野外迷路如何自救"), rows(rv));
        row(rv, "野外迷路如何自救").performClick();
        assertEquals(OffLineWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) activity.findViewById(R.id.kepuViewPager)).setCurrentItem(3);
        Host.settle(200);
        // The page at index 3 shows the no-network view instead of a list.
        View noWifi = page("公共卫生").findViewById(R.id.llRootNoWifi);
        assertTrue(noWifi.isShown());
        assertEquals("网络信号不给力", ((TextView) noWifi.findViewById(R.id.tvWifiTips)).getText().toString());

        // 网络恢复: 两页都换成服务器的列表
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow network info is set first, so receivers of the CONNECTIVITY_ACTION broadcast
        // see a connected mobile network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.waitFor(() -> rows(list("公共卫生")).equals(Arrays.asList("食物中毒的急救", "流感的预防")), 5000));
        assertFalse(noWifi.isShown());
        // The first page drops its offline lessons for the server's first five rows.
        assertTrue(Host.waitFor(() -> rows(rv).size() == 5 && rows(rv).get(0).equals("雷电天气的防护"), 5000));
    }

    @Test
    public void offlineCategoryKeepsItsLessonsWhenOpenedAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // 离线科普里没有“飞机”的课: 事故灾难为空
        ReflectionHelpers.setStaticField(CacheFactory.class, "cf", null);
        ArrayList<OffLineKePu> lessons = new ArrayList<>();
        for (OffLineKePu k : CacheFactory.getInstance().getOffLineKepuData()) {
            if (!k.getTitle1().contains("飞机")) lessons.add(k);
        }
        // Saves the reduced list as the offline data.
        CacheFactory.getInstance().saveOffLineKepuData(lessons);
        try {
            List<String> three = Arrays.asList("地震发生时如何避险", "台风来临前的准备", "野外迷路如何自救");
            // Opening twice checks the category keeps its three offline lessons on the second open
            // as well.
            open(1);
            assertEquals(three, rows(list("自然灾害")));
            open(1);
            assertEquals(three, rows(list("自然灾害")));
        } finally {
            // cf is cleared again in finally so later tests get a fresh CacheFactory rather than
            // this one with reduced data.
            ReflectionHelpers.setStaticField(CacheFactory.class, "cf", null);
        }
    }
}
