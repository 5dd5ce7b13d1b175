/*
 * Robolectric tests for the missing-person channel, which merges a child-information feed with the
 * app's own notices, and for the list that shows only the notices. Each test first fetches the
 * expected data straight from the servers, then hosts the fragment and compares the rows against
 * it. Failures are simulated by swapping OkHttpUtils' global client for one from Host.answering
 * that answers or fails the matching requests, and the real client is put back afterwards. Row
 * helpers scroll each position into view before reading it, because only laid-out rows have view
 * holders.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import okhttp3.OkHttpClient;

import cneb.app.AppTest;
import cneb.app.BaseActivity;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.activity.WebViewActivity;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.NewsChannelTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The missing-person channel: the police feed merged with the app's own notices, and the notices-only list. */
public class ChildLostFragmentTest extends AppTest {

    /**
     * Reads the whole response as UTF-8 and lets Gson map it onto the given type.
     */
    private static <T> T get(String url, Class<T> type) throws Exception {
        return new Gson().fromJson(new String(new URL(url).openStream().readAllBytes(), "UTF-8"), type);
    }

    /** Every notice of the server, in its order (newest first). */
    private static List<EmergencyInfo.DocsBean> allNotices() throws Exception {
        // start is a page index stepped by one, not a row offset; the loop ends at the first page
        // with no docs.
        List<EmergencyInfo.DocsBean> all = new ArrayList<>();
        EmergencyInfo page;
        for (int start = 0; !(page = get("http://emergency.example:8080/GetPageCollServlet?TYPE=xr&start=" + start, EmergencyInfo.class)).getDocs().isEmpty(); start++) {
            all.addAll(page.getDocs());
        }
        return all;
    }

    /**
     * The channel's id is the one the fragment is created with.
     */
    private static NewsChannelTable channel() {
        return NewsListFragmentTest.channel("T1399700447917", "寻人");
    }

    private static View row(RecyclerView rv, int pos) {
        // Scrolling and settling lay out the row; without that, findViewHolderForAdapterPosition
        // returns null and the next line fails.
        rv.scrollToPosition(pos);
        Host.settle(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The names on the rows, top to bottom. */
    private static List<String> names(RecyclerView rv) {
        // Visits every adapter position, scrolling each into view, so rows off screen are
        // included.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }

    /**
     * Opens the page while requests to urlPart get answer (null: unreachable) until its retry page shows, then
     * taps retry with the server back: the loading dialog shows until the listed row count passes the check.
     */
    private static XRecyclerView listedAfterRetry(Fragment f, String urlPart, String answer, IntPredicate listed) {
        // The real client is kept so it can be put back before retrying.
        OkHttpClient server = OkHttpUtils.getOkHttpClient();
        OkHttpUtils.initClient(Host.answering(server, urlPart, answer));
        NewsListFragmentTest.host(f);
        View retry = f.getView().findViewById(R.id.llRootNoWifi);
        assertTrue(Host.waitFor(retry::isShown, 5000));
        // Restoring the client before the tap makes the retry reach the real server.
        OkHttpUtils.initClient(server);
        retry.performClick();
        // The loading dialog must be showing during the retry and gone once the row count passes
        // the check.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        XRecyclerView rv = f.getView().findViewById(R.id.recyclerview);
        assertTrue(Host.waitFor(() -> listed.test(rv.getAdapter().getItemCount()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return rv;
    }

    @Test
    public void feedAndNoticesAreMergedByTimeAndPagedThrough() throws Exception {
        List<ChildLostEntity.DatasBean> feed = get("http://lostchild.example/daguai/lists.php?page=1&size=10", ChildLostEntity.class).getDatas();
        List<EmergencyInfo.DocsBean> notices = allNotices();
        // 第一页：最新的一条启事插在第一条不比它新的儿童信息之前
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d"), time = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        // A notice's lost time is only a day, so it is parsed as that day's midnight. A feed item
        // modified the same morning is therefore newer and stays ahead of the notice, and only an
        // item modified before that midnight gets the notice placed in front of it.
        long newest = day.parse(notices.get(0).getLostTime()).getTime();
        List<String> expected = new ArrayList<>();
        boolean merged = false;
        for (ChildLostEntity.DatasBean c : feed) {
            if (!merged && newest >= time.parse(c.getGmtModified()).getTime()) {
                expected.add(notices.get(0).getPName());
                merged = true;
            }
            expected.add(c.getChild_name());
        }
        // The test needs the newest notice to land inside the first feed page; if every feed item
        // were newer, the expectation would not hold.
        assertTrue(merged);

        ChildLostFragment f = ChildLostFragment.newInstance(1, channel());
        BaseActivity a = NewsListFragmentTest.host(f);
        XRecyclerView rv = f.getView().findViewById(R.id.recyclerview);
        // The first page holds the whole feed page plus only the newest notice.
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == expected.size(), 5000));
        assertEquals(expected, names(rv));

        // 翻页：儿童信息只有一页，其余启事依次接在后面，每页都滑得到，直到最后一页
        for (int i = 0; i < 10 && !"已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Each round scrolls to the bottom and reports the scroll as idle, which triggers
            // loading more. At most ten rounds run, ending early once the last-page toast appears.
            rv.scrollBy(0, 100000);
            Host.settle(200);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            Host.settle(500);
        }
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        // The feed has one page, so all older notices follow it in server order.
        for (EmergencyInfo.DocsBean n : notices.subList(1, notices.size())) {
            expected.add(n.getPName());
        }
        assertEquals(expected, names(rv));

        // 启事行打开启事页，儿童信息行打开公安部的 h5 页，都记入足迹
        row(rv, expected.indexOf(notices.get(0).getPName())).findViewById(R.id.rltDetail).performClick();
        // A notice row opens the notice page with its pid.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(EmergencyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(notices.get(0).getPid(), detail.getStringExtra("pid"));
        row(rv, expected.indexOf(feed.get(0).getChild_name())).findViewById(R.id.rltDetail).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // A feed row opens the web page for that child by its id.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://findchild.cneb.gov.cn/findChild/detail_h5.html?keyId=" + feed.get(0).getId(), web.getStringExtra("DETAIL_URL"));
        DbUtils db = DbUtils.create(a);
        assertNotNull(db.findById(HistoryEntity.class, notices.get(0).getId()));
        // The feed row's history entry carries a page id different from the channel's own.
        assertEquals("T1399700447918", db.findById(HistoryEntity.class, feed.get(0).getId()).getPageId());
    }

    @Test
    public void retryAfterTheFeedFailsAndRefreshWhenTheNoticesFail() throws Exception {
        List<String> children = new ArrayList<>();
        for (ChildLostEntity.DatasBean c : get("http://lostchild.example/daguai/lists.php?page=1&size=10", ChildLostEntity.class).getDatas()) {
            children.add(c.getChild_name());
        }
        // The feed host is unreachable until the retry; after it, the rows must outnumber the
        // feed's, which shows the notices were merged in too.
        XRecyclerView rv = listedAfterRetry(ChildLostFragment.newInstance(1, channel()), "//lostchild.example", null,
                n -> n > children.size());

        // 下拉刷新时启事取不到（连不上，或回的不是 JSON）：只换成第一页的儿童信息，不重复
        OkHttpClient server = OkHttpUtils.getOkHttpClient();
        // null makes the notices unreachable and "" returns an empty, non-JSON body. In both cases
        // a pull-to-refresh must leave exactly the feed's first page, with no notice and no
        // duplicates.
        for (String answer : new String[]{null, ""}) {
            OkHttpUtils.initClient(Host.answering(server, "//emergency.example", answer));
            rv.setRefreshing(true);
            Host.settle(500);
            assertEquals(children, names(rv));
        }
    }

    @Test
    public void heldNoticesFollowWhenAFurtherFeedPageComesBackEmpty() throws Exception {
        // 儿童信息说有两页，第二页却是空的：余下的启事接在后面，滑得到
        String page1 = new String(new URL("http://lostchild.example/daguai/lists.php?page=1&size=10&jsonp=do").openStream().readAllBytes(), "UTF-8");
        // page1 is fetched in its jsonp form and rewritten to claim two pages, and page 2 answers
        // an empty datas list in the same wrapper.
        OkHttpClient server = OkHttpUtils.getOkHttpClient();
        OkHttpUtils.initClient(Host.answering(Host.answering(server, "page=1&", page1.replace("\"pagesum\":\"1\"", "\"pagesum\":\"2\"")),
                "page=2&", "do({\"pagesum\":\"2\",\"datas\":[]})"));
        // The finally block puts the real client back even when an assertion fails.
        try {
            ChildLostFragment f = ChildLostFragment.newInstance(1, channel());
            NewsListFragmentTest.host(f);
            XRecyclerView rv = f.getView().findViewById(R.id.recyclerview);
            assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() > 0, 5000));
            int first = rv.getAdapter().getItemCount();
            rv.scrollBy(0, 100000);
            Host.settle(200);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            // The empty second feed page must still append the held notices.
            assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() > first, 5000));
            rv.scrollBy(0, 100000);
            Host.settle(200);
            // After scrolling down again, the last visible position is the last item, so every
            // appended notice can be reached.
            assertEquals(rv.getAdapter().getItemCount() - 1, ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition());
        } finally {
            OkHttpUtils.initClient(server);
        }
    }

    @Test
    public void noticesListSurvivesABadAnswerAndAFailedPage() throws Exception {
        // The notices list's first page shows at most five rows.
        int first = Math.min(5, allNotices().size());
        // The 502 HTML page is not JSON; the retry page must appear, and the real server's answer
        // must then fill the first page.
        XRecyclerView rv = listedAfterRetry(EmergencyListFragment.newInstance(1, channel()), "//emergency-service.example",
                "<html>502 Bad Gateway</html>", n -> n == first);

        // 下一页连不上：已有的启事还在
        OkHttpClient server = OkHttpUtils.getOkHttpClient();
        // With the next page unreachable, the existing rows stay shown and the count stays at the
        // first page's.
        OkHttpUtils.initClient(Host.answering(server, "//emergency-service.example", null));
        rv.scrollToPosition(first - 1);
        Host.settle(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Host.settle(500);
        assertTrue(rv.isShown());
        assertEquals(first, rv.getAdapter().getItemCount());
    }

    @Test
    public void noticesListShowsTheAppsNoticesAndOpensOne() throws Exception {
        List<EmergencyInfo.DocsBean> notices = allNotices();
        EmergencyListFragment f = EmergencyListFragment.newInstance(1, channel());
        BaseActivity a = NewsListFragmentTest.host(f);
        XRecyclerView rv = f.getView().findViewById(R.id.recyclerview);
        // Up to five rows are expected, led by the newest notice, whose detail opens with its pid.
        int first = Math.min(5, notices.size());
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == first, 5000));
        assertEquals(notices.get(0).getPName(), ((TextView) row(rv, 0).findViewById(R.id.tvName)).getText().toString());
        row(rv, 0).findViewById(R.id.rltDetail).performClick();
        assertEquals(notices.get(0).getPid(), shadowOf(a).getNextStartedActivity().getStringExtra("pid"));
    }

    @Test
    public void rowsShowTheirOwnDataWhileMyNoticesAreEditedAndWhenReused() throws Exception {
        // The nanoTime suffix makes this notice's name unique, and it is posted without a photo.
        String name = "无照片" + System.nanoTime(); // 一条没有照片的启事
        get("http://uc.service.example:8080/APPSearchPersonServlet?message=" + URLEncoder.encode("{\"pname\":\"" + name
                + "\",\"psex\":\"男\",\"losttime\":\"2017-8-1\",\"lostaddress\":\"车站\",\"userId\":\"7\"}", "UTF-8"), Object.class);
        String child = get("http://lostchild.example/daguai/lists.php?page=1&size=10", ChildLostEntity.class).getDatas().get(0).getChild_name();
        MyFindPeopleActivity.isSelect = true; // 我的寻人启事页在编辑状态 (关闭时才复位) 时频道列表加载
        ChildLostFragment f = ChildLostFragment.newInstance(1, channel());
        NewsListFragmentTest.host(f);
        XRecyclerView rv = f.getView().findViewById(R.id.recyclerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() > 0, 5000));
        // Pages through to the last page, so both the first child and the new notice are among the
        // rows.
        for (int i = 0; i < 10 && !"已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            Host.settle(200);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            Host.settle(500);
        }
        List<String> names = names(rv);
        assertTrue(names.toString(), names.contains(child) && names.contains(name));

        // 显示过照片和“公安部发布”的行复用给没有照片的启事
        View row = row(rv, names.indexOf(child));
        // The child row shows its badge once loaded; that row is then rebound to the notice's
        // position.
        assertTrue(Host.waitFor(() -> row.findViewById(R.id.rltIconLostChild).getVisibility() == View.VISIBLE, 5000));
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), names.indexOf(name));
        // The rebound row must show the missing-photo placeholder and hide the badge rather than
        // keep the child's.
        assertEquals(R.drawable.missing_upload_photo, shadowOf(((ImageView) row.findViewById(R.id.ivUsrHead)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rltIconLostChild).getVisibility());
    }
}
