/*
 * Robolectric tests for the video detail page, driven by the same extras a list would send:
 * DETAIL_ID and a DETAIL_ENTITY. The tests check that the page fills in its title, related items
 * and comments from the server and starts the player on the video address. They also check that
 * share and collect act on that video. Further tests show that copy-link does nothing until the
 * detail response has arrived, and that a related item opens its own detail page after the
 * mobile-data prompt. The player is a private field, read by reflection, because the tests assert
 * on its URL and playing flag.
 */
package cneb.app.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.VideoPlayDetailEntity;
import tcking.github.com.giraffeplayer.GiraffePlayer;

import com.lidroid.xutils.DbUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailActivityTest extends AppTest {
    /**
     * Serves both as the video's id and as the page id under which the first test posts its
     * comment.
     */
    private static final String ID = "VIDE1501720340000020";

    /**
     * The entity built by DetailActivityTest uses the "vide" type and a page URL derived from the
     * id; both extras are needed, because the page reads the id and the entity separately.
     */
    private static Intent intent(String id) {
        DetailEntity e = DetailActivityTest.entity(id, "vide", "http://www.portal.example/news/" + id + ".shtml");
        return new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("DETAIL_ID", id).putExtra("DETAIL_ENTITY", e);
    }

    /**
     * setup() runs create through visible, so the detail request has been sent by the time this
     * returns.
     */
    private static VideoDetailActivity open(String id) {
        return Robolectric.buildActivity(VideoDetailActivity.class, intent(id)).setup().get();
    }

    /**
     * Reflection on the private field "player"; renaming that field breaks every test that calls
     * this.
     */
    private static GiraffePlayer player(VideoDetailActivity a) throws Exception {
        Field f = VideoDetailActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (GiraffePlayer) f.get(a);
    }

    private static String text(VideoDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPageShowsTitleRelatedCommentsAndPlays() throws Exception {
        String comment = "讲得清楚 " + System.nanoTime();
        // The nanoTime suffix makes the comment unique, so the list check below can only pass on
        // the comment this run posted.
        AccountTest.post("http://comments.example:8080/LiuYanServlet", "pageid=" + ID + "&user_id=&content=" + URLEncoder.encode(comment, "UTF-8"));

        VideoDetailActivity a = open(ID);
        assertTrue(Host.waitFor(() -> "地震来了怎么办".equals(text(a, R.id.tv_video_title)), 5000));
        assertEquals("心肺复苏操作演示", text(a, R.id.tv_title_1));
        assertEquals("家庭应急包怎么准备", text(a, R.id.tv_title_4));
        assertEquals("http://www.newsapp.example/video/VIDE1501720340000020.mp4", player(a).url);
        assertTrue(player(a).playing);
        ListView list = a.findViewById(R.id.listview);
        // The posted comment is expected at adapter position 1, not 0.
        assertEquals(comment, ((VideoPlayDetailEntity.LiuyanListBean) list.getAdapter().getItem(1)).getContent());

        a.findViewById(R.id.detail_share).performClick();
        assertEquals(player(a).url, OnekeyShare.last.url);
        // Removing any earlier collected row first means the collect tap has to create it, rather
        // than the check finding a leftover.
        DbUtils.create(a).deleteById(DetailEntity.class, ID);
        a.findViewById(R.id.detail_collect).performClick();
        assertNotNull(DbUtils.create(a).findById(DetailEntity.class, ID));
    }

    @Test
    public void copyLinkBeforeTheDetailArrivesCopiesNothingThenTheVideoAddress() {
        // Only create() runs here, so the detail response has not been applied when share is
        // tapped.
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent(ID)).create();
        VideoDetailActivity a = c.get();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.detail_share).performClick(); // 详情应答还没到
        // The share panel's custom copy-link listener is called directly with a null view, the
        // same way the panel would call it.
        OnekeyShare.last.customerListener.onClick(null);
        assertFalse(cm.hasPrimaryClip());

        // Finishing the lifecycle lets the detail response arrive; the same listener is then
        // expected to copy the video address.
        c.start().resume().visible();
        assertTrue(Host.waitFor(() -> "地震来了怎么办".equals(text(a, R.id.tv_video_title)), 5000));
        a.findViewById(R.id.detail_share).performClick();
        OnekeyShare.last.customerListener.onClick(null);
        // The address goes onto the clipboard as a URI item, not as text.
        assertEquals("http://www.newsapp.example/video/VIDE1501720340000020.mp4", cm.getPrimaryClip().getItemAt(0).getUri().toString());
    }

    /** 手机上网、Wi-Fi 未连: 网络信息像真机一样带类型名 (Robolectric 默认的没有) */
    @Test
    public void relatedItemOpensItsOwnPageAfterMobileDataPrompt() throws Exception {
        // Waiting for a related title ensures the related list has loaded before its first entry
        // is tapped.
        VideoDetailActivity a = open(ID);
        assertTrue(Host.waitFor(() -> "心肺复苏操作演示".equals(text(a, R.id.tv_title_1)), 5000));
        a.findViewById(R.id.item_video_1).performClick();
        // The tap shows the mobile-data prompt rather than navigating; the right-hand button
        // confirms.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.common_dialog_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VIDE1502152825000025", next.getStringExtra("DETAIL_ID"));
        // Confirming starts a new detail page for the related id, closes the current one and
        // records the related id in history.
        assertTrue(a.isFinishing());
        assertNotNull(DbUtils.create(a).findById(HistoryEntity.class, "VIDE1502152825000025"));
    }
}
