/*
 * Robolectric tests for the favourites, downloads and footprints list screens. Each test starts
 * from emptied detail, download and history tables and seeds records in one of three ways: the
 * PageTools save helpers, direct DbUtils saves, or clicks on a real DetailActivity. It then opens
 * the list screen, reads row titles with rows() and checks the Intent each row starts with tap();
 * both helpers lay the RecyclerView out first. Every list asserted here comes back in reverse
 * order of saving. Deleting always follows one sequence: the toolbar's right text enters edit
 * mode, taps select rows, btnDel asks for confirmation, and the dialog's right button deletes.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.utils.PageTools;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的收藏、我的下载、我的足迹 */
public class SelfListsTest extends AppTest {
    /**
     * Both ids reach the detail screens as extras. ARTI also becomes the file name of the URL that
     * article() and index() build, which the offline download test checks at its end.
     */
    private static final String ARTI = "ARTI1502150497000001", VIDE = "VIDE1503706279000053";
    /**
     * Created again before every test, so the table-size assertions see rows the screens
     * themselves wrote during that test.
     */
    private DbUtils db;

    /**
     * Empties the three tables the list screens read, so each test sees only its own rows;
     * emptyPagesButtonGoesHome depends on all three screens starting empty.
     */
    @Before
    public void clearTables() throws Exception {
        db = DbUtils.create(RuntimeEnvironment.getApplication());
        db.deleteAll(DetailEntity.class);
        db.deleteAll(DownloadEntity.class);
        db.deleteAll(HistoryEntity.class);
        // Tests begin with Wi-Fi reported as up; the download test removes the active network
        // itself when it needs to be offline.
        Host.network(ConnectivityManager.TYPE_WIFI, true);
    }

    /**
     * Builds an article in the form DetailActivity receives. The URL is derived from the id, so
     * for ARTI it ends in ARTI + ".shtml". Saved straight through DbUtils, such an entity appears
     * as a favourite row, as deleteChosenRowsKeepsTheRestInOrder shows.
     */
    private static DetailEntity article(String id, String title) {
        DetailEntity e = new DetailEntity();
        e.setId(id);
        e.setType("arti");
        e.setTitle(title);
        e.setBrief("中国地震台网正式测定");
        e.setUrl("http://www.portal.example/news/" + id + ".shtml");
        e.setPageId("PAGE1409369001114938");
        return e;
    }

    /**
     * Footprint source whose type picks the screen its row opens. "arti" gives DetailActivity with
     * a DetailEntity in DETAIL_ENTITY; "vide" gives VideoDetailActivity with the id in DETAIL_ID.
     */
    private static IndexEntity index(String id, String type, String title) {
        IndexEntity e = new IndexEntity();
        e.setId(id);
        e.setType(type);
        e.setTitle(title);
        e.setUrl("http://www.portal.example/news/" + id + ".shtml");
        e.setPageId("PAGE1409369001114938");
        return e;
    }

    /**
     * Its pid comes back as the "pid" extra of EmergencyDetailActivity, and its person name is the
     * row title that rows() reads from tvName.
     */
    private static EmergencyDetailEntity notice() {
        EmergencyDetailEntity e = new EmergencyDetailEntity();
        e.setId("XR1001");
        e.setPid("P1001");
        e.setPName("孙建国");
        e.setPSex("1");
        e.setLostAddress("北京市海淀区中关村大街");
        e.setLostTime("2017-08-01");
        e.setHeadPhoto("http://uc.alertnews.example:8080/upload/notice/P1001.jpg");
        e.setChannelId("T1399700447917");
        return e;
    }

    /** 用户从详情页收藏/下载 */
    private static DetailActivity detail(DetailEntity e) {
        // The entity and its URL both travel as extras; setup() takes the activity through create,
        // start and resume, so its collect and download buttons can be clicked at once.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("DETAIL_ENTITY", e).putExtra("DETAIL_URL", e.getUrl());
        return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
    }

    /**
     * Each call builds a new instance, which the tests use to prove a deletion was stored, not
     * just removed from the adapter.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * RecyclerView creates child views only during layout, and no layout pass runs by itself here,
     * so the list is measured and laid out at 480 by 20000 pixels. The tall height makes every row
     * of these short lists a child, so child index i is adapter position i.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvCollects);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /** 各行的标题 (寻人行为姓名) */
    private static List<String> rows(Activity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows use different layouts, plain, big-image, or notice and child with a name, so
            // the first of the three title views that is shown wins; isShown skips views a layout
            // hides.
            for (int id : new int[]{R.id.itemRcomTvContentTitle, R.id.itemRecoBigImgTitle, R.id.tvName}) {
                TextView t = rv.getChildAt(i).findViewById(id);
                if (t != null && t.isShown()) {
                    out.add(t.getText().toString());
                    break;
                }
            }
        }
        return out;
    }

    /** 点第 i 行, 返回打开的界面 */
    private static Intent tap(Activity a, int i) {
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each tap returns
        // only what its own click started.
        Host.settle(600);
        list(a).getChildAt(i).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void footprintsOfArticleVideoNoticeAndChildOpenTheirScreens() {
        Context home = RuntimeEnvironment.getApplication();
        // Saved in the order article, video, notice, child, so the list below shows them reversed.
        PageTools.saveDetailType(home, index(ARTI, "arti", "四川九寨沟县发生7.0级地震"), 1);
        PageTools.saveDetailType(home, index(VIDE, "vide", "视频：九江大堤管涌抢险"), 1);
        PageTools.saveEmergencyDetailTracks(home, notice());
        // The child record is filled through Gson from JSON using its serialized field names, such
        // as child_name and child_img_url.
        ChildLostEntity.DatasBean child = new Gson().fromJson("{\"id\":\"3\",\"child_name\":\"小明\",\"child_sex\":\"M\","
                + "\"detailurl\":\"detail.php?id=3\",\"lostLocation\":\"广州市天河区\",\"lostTime\":\"2017-08-01 10:00:00\","
                + "\"child_img_url\":[\"img/3.jpg\"],\"channelPageId\":\"T1399700447918\"}", ChildLostEntity.DatasBean.class);
        PageTools.saveChildLostDetailTracks(home, child);

        SelfTracksActivity a = open(SelfTracksActivity.class);
        assertEquals(Arrays.asList("小明", "孙建国", "视频：九江大堤管涌抢险", "四川九寨沟县发生7.0级地震"), rows(a));
        // The child row opens a WebViewActivity whose DETAIL_URL carries keyId=3, the record's id,
        // rather than its relative detailurl value.
        Intent i = tap(a, 0);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://findchild.cneb.gov.cn/findChild/detail_h5.html?keyId=3", i.getStringExtra("DETAIL_URL"));
        i = tap(a, 1);
        assertEquals(EmergencyDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("P1001", i.getStringExtra("pid"));
        i = tap(a, 2);
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(VIDE, i.getStringExtra("DETAIL_ID"));
        i = tap(a, 3);
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ARTI, ((DetailEntity) i.getSerializableExtra("DETAIL_ENTITY")).getId());

        // 删掉视频那条, 其余三条次序不变
        a.findViewById(R.id.toolbar_right_tv).performClick();
        // In edit mode a tap selects the row at index 2, the video, instead of opening it.
        tap(a, 2);
        a.findViewById(R.id.btnDel).performClick();
        // Only the confirm dialog's right button removes the chosen rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        // A fresh SelfTracksActivity reads the footprints again, so this checks that the removal
        // was stored.
        assertEquals(Arrays.asList("小明", "孙建国", "四川九寨沟县发生7.0级地震"), rows(open(SelfTracksActivity.class)));
    }

    @Test
    public void footprintOfANoticeOpenedFromANewsListIsListed() {
        // 新闻列表里的寻人条目打开后按普通条目记入足迹, 没有寻人的性别等字段
        IndexEntity e = index("XR1003", "arti", "寻人：吴大勇");
        // The page id is set to the same value as notice()'s channel id. The row still renders a
        // tvGender view showing the male label, although this entity carries no sex field.
        e.setPageId("T1399700447917");
        PageTools.saveDetailType(RuntimeEnvironment.getApplication(), e, 1);
        SelfTracksActivity a = open(SelfTracksActivity.class);
        assertEquals("男性", ((TextView) list(a).getChildAt(0).findViewById(R.id.tvGender)).getText().toString());
    }

    @Test
    public void favouritesFromArticleAndNoticeOpenTheirDetail() {
        // Clicking detail_collect on a real DetailActivity stores the article favourite through
        // the screen's own code; the notice is stored through PageTools directly.
        detail(article(ARTI, "四川九寨沟县发生7.0级地震")).findViewById(R.id.detail_collect).performClick();
        PageTools.saveEmergencyDetailCollect(RuntimeEnvironment.getApplication(), notice());

        SelfCollectActivity a = open(SelfCollectActivity.class);
        assertEquals(Arrays.asList("孙建国", "四川九寨沟县发生7.0级地震"), rows(a));
        // Only the target class is checked for the notice row at index 0.
        assertEquals(EmergencyDetailActivity.class.getName(), tap(a, 0).getComponent().getClassName());
        Intent i = tap(a, 1);
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ARTI, ((DetailEntity) i.getSerializableExtra("DETAIL_ENTITY")).getId());
    }

    @Test
    public void downloadOpensFromCacheWithoutNetwork() throws Exception {
        DetailActivity d = detail(article(ARTI, "四川九寨沟县发生7.0级地震"));
        WebView page = d.findViewById(R.id.detail_content_layout);
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand with
        // the last loaded URL before download is clicked.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        d.findViewById(R.id.detail_download).performClick();
        // One click gives exactly one DownloadEntity row.
        assertEquals(1, db.findAll(DownloadEntity.class).size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, so the list and the detail it opens
        // run offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelfDownloadActivity a = open(SelfDownloadActivity.class);
        assertEquals(Arrays.asList("四川九寨沟县发生7.0级地震"), rows(a));
        Intent i = tap(a, 0);
        // The download row's Intent is fed to a new DetailActivity, which must switch its WebView
        // to cache-only loading and still load the article's URL.
        DetailActivity offline = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        WebView web = offline.findViewById(R.id.detail_content_layout);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, web.getSettings().getCacheMode());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(ARTI + ".shtml"));
    }

    @Test
    public void deleteChosenRowsKeepsTheRestInOrder() throws Exception {
        // Three DetailEntity rows saved directly make three favourites, listed in reverse save
        // order.
        db.save(article("A1", "甲"));
        db.save(article("A2", "乙"));
        db.save(article("A3", "丙"));
        SelfCollectActivity a = open(SelfCollectActivity.class);
        assertEquals(Arrays.asList("丙", "乙", "甲"), rows(a));
        a.findViewById(R.id.toolbar_right_tv).performClick();
        // Selects the middle row, the second one saved.
        tap(a, 1);
        a.findViewById(R.id.btnDel).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.common_dialog_right).performClick();
        // The open screen drops the row right away; opening a new instance next shows the deletion
        // was stored.
        assertEquals(Arrays.asList("丙", "甲"), rows(a));

        a = open(SelfCollectActivity.class);
        assertEquals(Arrays.asList("丙", "甲"), rows(a));
        a.findViewById(R.id.toolbar_right_tv).performClick();
        // btnAllCheck selects every remaining row, so the delete empties the table and the empty
        // page replaces the list.
        a.findViewById(R.id.btnAllCheck).performClick();
        a.findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        assertTrue(a.findViewById(R.id.llEmptyPage).isShown());
        assertEquals(0, db.findAll(DetailEntity.class).size());
    }

    @Test
    public void emptyPagesButtonGoesHome() {
        // Runs the same checks against all three screens; the simple class name labels whichever
        // assertion fails.
        for (Class<? extends Activity> c : Arrays.asList(SelfCollectActivity.class, SelfDownloadActivity.class, SelfTracksActivity.class)) {
            Activity a = open(c);
            assertTrue(c.getSimpleName(), a.findViewById(R.id.llEmptyPage).isShown());
            // With nothing listed, the edit toggle in the toolbar is disabled.
            assertFalse(a.findViewById(R.id.toolbar_right_tv).isEnabled());
            // The empty page's button starts HomeActivity with to_tab_indext_page set to 4 and
            // finishes the list screen.
            a.findViewById(R.id.btnBottom).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(4, i.getIntExtra("to_tab_indext_page", -1));
            assertTrue(a.isFinishing());
        }
    }
}
