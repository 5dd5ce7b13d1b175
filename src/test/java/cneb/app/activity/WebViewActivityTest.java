/*
 * Robolectric test for the H5 page activity and its JavaScript bridge. The activity loads the URL
 * given in DETAIL_URL and shows the pageTitle extra without its space. It exposes an object to the
 * page under the name "activityFacory". The test calls the bridge method that the page's script
 * would call with a JSON item. It then checks that the resulting intent opens a DetailActivity for
 * that item, and that this page loads the article wrapper page with the item's URL as its dataurl
 * parameter.
 */
package cneb.app.activity;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.factory.ActivityFacory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    @Test
    public void h5PageLoadsAndBridgeOpensDetail() {
        String url = "http://findchild.newsportal.example/findChild/detail_h5.html?keyId=1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("DETAIL_URL", url).putExtra("pageTitle", "儿童 走失");
        // The activity is built with the same two extras a list row sends.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView web = a.findViewById(R.id.h5WebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The extra "儿童 走失" contains a space, while the visible title must read without it.
        assertTrue(Host.visibleTexts(a).contains("儿童走失"));

        // 页面里的 js 点击相关条目: window.activityFacory.onClickH5RltPage(json)
        ((ActivityFacory) shadowOf(web).getJavascriptInterface("activityFacory")).onClickH5RltPage(
                "{\"id\":\"ARTI1502150497000001\",\"title\":\"四川九寨沟县发生7.0级地震\",\"type\":\"arti\","
                        + "\"url\":\"http://www.portal.example/news/ARTI1502150497000001.shtml\"}");
        // The bridge call starts the detail page for an arti item, with a DetailEntity built from
        // the JSON.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailEntity e = (DetailEntity) next.getSerializableExtra("DETAIL_ENTITY");
        assertEquals("ARTI1502150497000001", e.getId());
        // The detail page is built from that intent to check where it loads the article: the
        // wrapper page plus the entity's URL.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        assertEquals("https://uc.portal.example/app/artiInfo.html?dataurl=" + e.getUrl(),
                shadowOf((WebView) d.findViewById(R.id.detail_content_layout)).getLastLoadedUrl());
    }
}
