/*
 * Tests for DetailActivity, opened through open() with the DETAIL_ENTITY, DETAIL_URL and pageTitle
 * extras. clearRows empties the DetailEntity and DownloadEntity tables before each test, so the
 * collect and download checks start with no rows. The tests cover the template URL for each
 * content type, where links are opened, the collect toggle, downloads waiting for onPageFinished,
 * back navigation through WebView history, sharing through OnekeyShare.last, posting and listing
 * comments, and the JavaScript bridge hiding the bars from a non-UI thread.
 */
package cneb.app.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.factory.ActivityFacory;

import com.lidroid.xutils.DbUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTest {
    /**
     * ID is the last path segment of URL without its suffix, and the tests look stored rows up by
     * this id.
     */
    private static final String ID = "ARTI1502150497000001";
    private static final String URL = "http://www.portal.example/news/ARTI1502150497000001.shtml";

    private DbUtils db;

    @Before
    public void clearRows() throws Exception {
        db = DbUtils.create(RuntimeEnvironment.getApplication());
        db.deleteAll(DetailEntity.class);
        db.deleteAll(DownloadEntity.class);
    }

    /**
     * Title, brief and pageId are fixed, and callers vary only id, type and url. The type decides
     * which template page is loaded, and the comment test in this package builds its entity here
     * as well.
     */
    static DetailEntity entity(String id, String type, String url) {
        DetailEntity e = new DetailEntity();
        e.setId(id);
        e.setType(type);
        e.setUrl(url);
        e.setTitle("四川九寨沟县发生7.0级地震");
        e.setBrief("中国地震台网正式测定");
        e.setPageId("PAGE1409369001114938");
        return e;
    }

    /**
     * A null title is allowed, and the bar then falls back to the detail_title_tips string.
     */
    private DetailActivity open(DetailEntity e, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("DETAIL_ENTITY", e).putExtra("DETAIL_URL", e.getUrl()).putExtra("pageTitle", title);
        return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
    }

    private static WebView web(DetailActivity a) {
        return a.findViewById(R.id.detail_content_layout);
    }

    @Test
    public void pageLoadsTemplateForTypeWithBridgeAndTitle() throws Exception {
        DetailActivity a = open(entity(ID, "arti", URL), "热 点");
        assertEquals("https://uc.portal.example/app/artiInfo.html?dataurl=" + URL, shadowOf(web(a)).getLastLoadedUrl());
        // 证书须列出该主机: 按主机名校验的 https GET 拿到这一条的页面
        assertTrue(AccountTest.get(shadowOf(web(a)).getLastLoadedUrl()).contains("<title>四川九寨沟县发生7.0级地震</title>"));
        // The title was passed with a space in it, so finding it without the space shows the
        // activity strips whitespace before displaying it.
        assertTrue(Host.visibleTexts(a).contains("热点"));
        assertTrue(shadowOf(web(a)).getJavascriptInterface("activityFacory") instanceof ActivityFacory);

        a = open(entity("AUDI1", "audi", "http://www.portal.example/news/AUDI1.shtml"), null);
        assertEquals("https://uc.portal.example/app/audioInfo.html?dataurl=http://www.portal.example/news/AUDI1.shtml"
                + "&pageId=PAGE1409369001114938", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(a.getString(R.string.detail_title_tips), ((TextView) a.findViewById(R.id.base_top_title)).getText().toString());

        a = open(entity("PHOA1", "phoa", "u"), null);
        assertEquals("https://uc.portal.example/app/photoInfo.html?dataurl=u", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void linksToOtherHostsOpenOutsideTheBridgedPage() {
        DetailActivity a = open(entity(ID, "arti", URL), null);
        String own = "https://uc.portal.example/app/artiInfo.html?dataurl=http://www.portal.example/news/AUDI1.shtml";
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), own));
        assertEquals(own, shadowOf(web(a)).getLastLoadedUrl());
        // 别的主机, 以及同一主机的明文 http 页面, 都不在带 activityFacory 的 WebView 里打开
        for (String other : new String[]{"http://ads.charity.example/index.html", own.replace("https://", "http://")}) {
            assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), other));
            assertEquals(own, shadowOf(web(a)).getLastLoadedUrl());
            // getNextStartedActivity consumes each intent it returns, so every loop pass sees only
            // the intent from its own link.
            Intent out = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(other, out.getDataString());
        }
    }

    @Test
    public void collectAddsThenRemovesRow() throws Exception {
        login("7", "张三");
        DetailActivity a = open(entity(ID, "arti", URL), null);
        a.findViewById(R.id.detail_collect).performClick();
        DetailEntity row = db.findById(DetailEntity.class, ID);
        assertEquals(URL, row.getUrl());
        assertEquals(a.getString(R.string.detail_collect_success), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.detail_collect).performClick();
        assertNull(db.findById(DetailEntity.class, ID));
        assertEquals(a.getString(R.string.detail_collect_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadStoresRowOnceThePageHasLoaded() throws Exception {
        DetailActivity a = open(entity(ID, "arti", URL), null);
        a.findViewById(R.id.detail_download).performClick();
        assertEquals(a.getString(R.string.download_loading_now), ShadowToast.getTextOfLatestToast());
        assertNull(db.findById(DownloadEntity.class, ID));

        // onPageFinished is called by hand with the last loaded URL, because the test WebView
        // never finishes a real load.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), shadowOf(web(a)).getLastLoadedUrl());
        a.findViewById(R.id.detail_download).performClick();
        assertEquals(a.getString(R.string.download_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals(URL, db.findById(DownloadEntity.class, ID).getUrl());
        a.findViewById(R.id.detail_download).performClick();
        assertEquals(a.getString(R.string.download_success_old_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageIsCachedFromTheStartAndBackReturnsThroughFollowedLinks() {
        DetailActivity a = open(entity(ID, "arti", URL), null);
        // 没点下载：缓存与全屏视频支持在加载页面前就已开启
        assertTrue(web(a).getSettings().getDomStorageEnabled());
        assertNotNull(shadowOf(web(a)).getWebChromeClient());
        // 点开页面里的链接（WebView 记下走过的页面），再按返回：回到详情页面，不关闭界面
        String link = "http://www.portal.example/news/ARTI1502065358000014.shtml";
        // History is built explicitly, template page first and followed link second, so the first
        // back press has a page to go back to. The link goes through shouldOverrideUrlLoading
        // first, as a tap inside the page would.
        shadowOf(web(a)).pushEntryToHistory(shadowOf(web(a)).getLastLoadedUrl());
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link);
        shadowOf(web(a)).pushEntryToHistory(link);
        a.onBackPressed();
        // Exactly one goBack call is allowed and the activity must stay open; the second press
        // then closes it.
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareHandsOverPageUrlAndCopiesLink() {
        DetailActivity a = open(entity(ID, "arti", URL), null);
        a.findViewById(R.id.detail_share).performClick();
        String shared = "https://uc.portal.example/app/artiInfo.html?dataurl=" + URL + "&isShare=1";
        assertEquals(shared, OnekeyShare.last.url);
        assertEquals("四川九寨沟县发生7.0级地震", OnekeyShare.last.title);
        assertEquals("http://www.portal.example/app/share_100.png", OnekeyShare.last.imageUrl);
        OnekeyShare.last.customerListener.onClick(null);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, cm.getPrimaryClip().getItemAt(0).getUri().toString());
    }

    @Test
    public void postedCommentIsListedForThePage() {
        String text = "注意安全 " + System.nanoTime();
        DetailActivity a = open(entity(ID, "arti", URL), null);
        a.findViewById(R.id.detail_pinglun_btn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((EditText) pop.getContentView().findViewById(R.id.pinglun_content)).setText(text);
        pop.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
        String ok = a.getString(R.string.pinglun_success_tips);
        assertTrue(Host.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(!pop.isShowing());

        DetailActivity again = open(entity(ID, "arti", URL), null);
        ListView list = again.findViewById(R.id.detail_pinglun_listview);
        // Comments load after the activity is built, so the test waits until the adapter exists
        // and has rows before reading item 0.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        assertEquals(text, ((PinglunEntity) list.getAdapter().getItem(0)).getContent());

        DetailActivity none = open(entity("ARTI" + System.nanoTime(), "arti", URL), null);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(none).contains("暂时没有相关评论"), 5000));
    }

    @Test
    public void pageHidesBarsThroughTheBridge() throws Exception {
        DetailActivity a = open(entity(ID, "arti", URL), null);
        ActivityFacory bridge = (ActivityFacory) shadowOf(web(a)).getJavascriptInterface("activityFacory");
        // A one-element array lets the thread hand a Throwable back. join() makes sure it has
        // finished before the check, and String.valueOf(thrown[0]) becomes the failure message.
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                bridge.hideAllView(); // 页面脚本在 JavaBridge 线程上调用
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        js.start();
        js.join();
        Host.settle(100);
        assertNull(String.valueOf(thrown[0]), thrown[0]);
        assertEquals(View.GONE, a.findViewById(R.id.detail_top_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.detail_bottom_view).getVisibility());
    }
}
