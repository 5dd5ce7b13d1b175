/*
 * Robolectric tests cover the user's SOS reports and messages against a test server reached
 * through AccountTest, which creates users, posts reports and reads or deletes server records.
 * MessageActivity is checked for its two tabs, with reports on the left and messages on the right,
 * and for the no-data toast when a list is empty or unreadable. SosMessageActivity is checked for
 * its two XRecyclerView lists: selection and deletion in edit mode confirmed by a dialog, loading
 * further pages, and the empty page. Several tests swap the HTTP client through Host so that one
 * endpoint returns a chosen body, then check that rows already shown are kept or that the empty
 * state appears.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.adapter.MsgListAdapter;
import cneb.app.entity.IndexEntity;
import cneb.app.fragment.MsgListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages (MessageActivity) and my SOS records / messages (SosMessageActivity). */
public class MessagesTest extends AppTest {

    /** An SOS report as the one-key SOS sends it. */
    private static void sos(String uid, String city, String desc) throws Exception {
        // Values go into the form body without encoding, so they must not contain & or =.
        AccountTest.post("http://uc.example:8080/GetUploadFileServlet", "user_id=" + uid + "&city=" + city + "&infoDesc=" + desc);
    }

    private static int count(XRecyclerView rv) {
        // Returns -1 while no adapter is set, so a waitFor on a count does not throw before the
        // first load.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(XRecyclerView rv, int pos) {
        // Scrolls and settles first, because findViewHolderForAdapterPosition returns null for a
        // row that is not laid out, and the next line would then throw.
        rv.scrollToPosition(pos);
        Host.settle(200);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void confirmDelete(Activity a) {
        a.findViewById(R.id.sos_msg_del).performClick();
        // The right-hand button of the latest dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        assertTrue(Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clears the toast so that the next confirmDelete cannot pass on a stale success message.
        ShadowToast.reset();
    }

    @Test
    public void messageScreenListsTheUsersReportsAndMessages() throws Exception {
        String uid = AccountTest.newUser();
        sos(uid, "杭州市", "山体滑坡被困");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The report posted just before must show on the left tab with its description and city.
        assertTrue(Host.waitFor(() -> Host.visibleTexts(a).contains("山体滑坡被困"), 5000));
        assertTrue(Host.visibleTexts(a).contains("杭州市"));

        a.findViewById(R.id.message_right_tag).performClick();
        assertTrue(Host.waitFor(() -> Host.visibleTexts(a).contains("应急避难场所开放通知"), 5000)); // 最新的消息在前
        ListView list = a.findViewById(R.id.message_listview);
        // Clicks the first row, which is the newest message, so the detail intent must carry that
        // article's address as DETAIL_URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.portal.example/news/ARTI1503797335000055.shtml", detail.getStringExtra("DETAIL_URL"));
    }

    @Test
    public void tabChosenBeforeTheOtherListArrivesShowsOnlyItsOwnList() throws Exception {
        String uid = AccountTest.newUser();
        sos(uid, "杭州市", "山体滑坡被困");
        // 这个用户的消息都已删掉
        Matcher ids = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(
                AccountTest.get("http://uc.emergency.example:8080/AppWordsByNew?rows=50&user_id=" + uid));
        // Joins every id from the message list with trailing commas, so ids a and b give "a,b,".
        // Deleting them all leaves the user with no messages.
        StringBuilder pids = new StringBuilder();
        while (ids.find()) {
            pids.append(ids.group(1)).append(',');
        }
        AccountTest.post("http://uc.emergency.example:8080/AppDelWordsByNew", "user_id=" + uid + "&pids=" + pids);

        // Only create has run, so the right tab is chosen before the reports request is answered;
        // the rest of the lifecycle follows.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).create();
        MessageActivity a = c.get();
        a.findViewById(R.id.message_right_tag).performClick(); // 求救记录还没返回
        c.start().resume().visible();
        assertTrue(Host.waitFor(() -> a.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Host.settle(500);
        ListView list = a.findViewById(R.id.message_listview);
        // The late reports answer must not be put into the messages list, which stays at zero
        // rows.
        assertEquals(0, list.getCount());
        a.findViewById(R.id.message_left_tag).performClick();
        assertTrue(Host.waitFor(() -> Host.visibleTexts(a).contains("山体滑坡被困"), 5000));

        // 两侧回来的都读不出列表：来回换标签照样提示没有数据
        Host.newHttpUtils(x -> Host.answering(Host.answering(x, "AppWordsByNew", ""), "getPublishByUserid", ""));
        for (int tab : new int[]{R.id.message_right_tag, R.id.message_left_tag, R.id.message_right_tag}) {
            // Reset before each switch, so each wait needs a new toast, not the one from the
            // previous tab.
            ShadowToast.reset();
            a.findViewById(tab).performClick();
            assertTrue(Host.waitFor(() -> a.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    /** Two SOS records of this user listed; in edit mode the newest (广州市) is chosen and deleted. */
    private static SosMessageActivity twoSosRecordsAndTheNewestDeleted(String uid) throws Exception {
        sos(uid, "上海市", "first");
        // Posted second, so it is the newest and is listed first.
        sos(uid, "广州市", "second");
        SosMessageActivity a = Robolectric.buildActivity(SosMessageActivity.class).setup().get();
        XRecyclerView rv = a.findViewById(R.id.rv_sos_list);
        assertTrue(Host.waitFor(() -> count(rv) == 2, 5000));

        a.findViewById(R.id.sos_msg_edit_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sos_msg_bottom_bar).getVisibility());
        row(rv, 0).performClick(); // 最新的一条：广州市
        confirmDelete(a);
        return a;
    }

    @Test
    public void deletingOneSosRecordKeepsTheOtherAndAnEmptyListLeadsHome() throws Exception {
        String uid = AccountTest.newUser();
        SosMessageActivity a = twoSosRecordsAndTheNewestDeleted(uid);
        XRecyclerView rv = a.findViewById(R.id.rv_sos_list);
        assertEquals(1, count(rv));
        assertTrue(Host.visibleTexts(a).contains("上海市"));
        assertFalse(Host.visibleTexts(a).contains("广州市"));
        // The server list is passed as the assertion message, and it must show that only 广州市 was
        // deleted there.
        String left = AccountTest.get("http://uc.backend.example:8080/getPublishByUserid?user_id=" + uid);
        assertTrue(left, left.contains("上海市") && !left.contains("广州市"));

        // Check-all selects the one remaining record before the deletion is confirmed.
        a.findViewById(R.id.sos_msg_check_all).performClick();
        confirmDelete(a);
        assertTrue(AccountTest.get("http://uc.backend.example:8080/getPublishByUserid?user_id=" + uid).contains("\"numFound\":0"));
        // With no records left the recycler is hidden and the empty page's bottom button leads
        // home.
        assertEquals(View.GONE, rv.getVisibility());
        a.findViewById(R.id.btnBottom).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Tab value 4 is the news tab, the same value HomeActivityTest uses.
        assertEquals(4, home.getIntExtra("to_tab_indext_page", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deletingTheLastSosRecordAfterAnotherLeavesTheEmptyPage() throws Exception {
        SosMessageActivity a = twoSosRecordsAndTheNewestDeleted(AccountTest.newUser());
        XRecyclerView rv = a.findViewById(R.id.rv_sos_list);
        // 还在编辑中，再选剩下的一条删除：列表空了，显示空页面
        row(rv, 0).performClick();
        confirmDelete(a);
        assertEquals(0, count(rv));
        assertEquals(View.GONE, rv.getVisibility());
        assertTrue(a.findViewById(R.id.btnBottom).isShown());
    }

    /** The SOS screen on its messages tab, with the first page of the user's messages listed. */
    private static SosMessageActivity messagesTab() {
        SosMessageActivity a = Robolectric.buildActivity(SosMessageActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.sos_msg_ViewPager)).setCurrentItem(1);
        // The messages tab's list is on ViewPager page 1.
        XRecyclerView rv = a.findViewById(R.id.rv_msg_list);
        // The first page is expected to hold five messages.
        assertTrue(Host.waitFor(() -> count(rv) == 5, 5000));
        return a;
    }

    @Test
    public void messagesKeptWhenAFurtherPageFailsAndDeletingTheRestOneByOneEmptiesTheList() throws Exception {
        AccountTest.newUser();
        SosMessageActivity a = messagesTab();
        XRecyclerView rv = a.findViewById(R.id.rv_msg_list);
        MsgListFragment f = null;
        for (android.support.v4.app.Fragment g : a.getSupportFragmentManager().getFragments()) {
            // Keeps the last MsgListFragment found among the activity's fragments; its HTTP client
            // is swapped below.
            f = g instanceof MsgListFragment ? (MsgListFragment) g : f;
        }
        // 下一页连不上，或回的是空的：已有的五条还在
        OkHttpClient server = Host.httpUtils(f, c -> c);
        for (String answer : new String[]{null, ""}) {
            Host.httpUtils(f, c -> Host.answering(server, "AppWordsByNew", answer));
            // Scrolling to the last row and reporting an idle scroll state is how a further page
            // is requested.
            rv.scrollToPosition(count(rv) - 1);
            Host.settle(200);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            Host.settle(500);
            assertEquals(View.VISIBLE, rv.getVisibility());
            // Neither a failed nor an empty page may clear or change the five rows already shown.
            assertEquals(5, count(rv));
        }

        a.findViewById(R.id.sos_msg_edit_btn).performClick();
        row(rv, 0).performClick();
        // One deleted: 5 - 1 leaves four rows, which are then all selected and deleted together.
        confirmDelete(a);
        for (int i = 0; i < 4; i++) {
            row(rv, i).performClick();
        }
        confirmDelete(a);
        assertEquals(0, count(rv));
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void messagesTabShowsTheEmptyPageWhenTheFirstAnswerIsEmptyOrNotJson() throws Exception {
        AccountTest.newUser();
        // 每个 HttpUtils 都从这一个 client 起步: 消息列表一打开就发请求
        for (String answer : new String[]{"", "<html>502 Bad Gateway</html>"}) {
            // Set before the activity is built, because the messages list sends its request as
            // soon as it opens.
            Host.newHttpUtils(c -> Host.answering(c, "AppWordsByNew", answer));
            SosMessageActivity a = Robolectric.buildActivity(SosMessageActivity.class).setup().get();
            ((ViewPager) a.findViewById(R.id.sos_msg_ViewPager)).setCurrentItem(1);
            XRecyclerView rv = a.findViewById(R.id.rv_msg_list);
            // The answer is passed as the assertion message, so a failure shows which body broke
            // the empty-page case.
            assertTrue(answer, Host.waitFor(() -> rv.getVisibility() == View.GONE, 5000));
            // The empty page's bottom button is looked up in the recycler's parent, which holds
            // both views.
            assertTrue(((View) rv.getParent()).findViewById(R.id.btnBottom).isShown());
        }
    }

    @Test
    public void messagesTabLoadsMorePagesAndDeletesOnlyTheChosen() throws Exception {
        String uid = AccountTest.newUser();
        SosMessageActivity a = messagesTab();
        XRecyclerView rv = a.findViewById(R.id.rv_msg_list);

        // 翻页：第二页接在后面，没有下一页时不再请求也不清空
        for (int i = 0; i < 2; i++) {
            // The first pass appends page two; the second finds no further page and must neither
            // request nor clear rows.
            rv.scrollToPosition(count(rv) - 1);
            Host.settle(200);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            Host.settle(1000);
        }
        // Five first-page rows plus two on the second page give 7.
        assertEquals(7, count(rv));
        assertEquals(View.VISIBLE, rv.getVisibility());

        a.findViewById(R.id.sos_msg_edit_btn).performClick();
        row(rv, 0).performClick();
        confirmDelete(a);
        // 7 - 1 leaves 6.
        assertEquals(6, count(rv));
        // 再选三条删除：只删这三条
        a.findViewById(R.id.sos_msg_edit_btn).performClick();
        a.findViewById(R.id.sos_msg_edit_btn).performClick();
        for (int i = 0; i < 3; i++) {
            row(rv, i).performClick();
        }
        confirmDelete(a);
        // 6 - 3 leaves 3, and the server count must agree, so only the chosen rows were deleted
        // there.
        assertEquals(3, count(rv));
        assertTrue(AccountTest.get("http://uc.emergency.example:8080/AppWordsByNew?user_id=" + uid).contains("\"numFound\":3"));
    }

    /**
     * Builds a message whose brief equals its title; type and image decide which parts of the row
     * are shown.
     */
    private static IndexEntity message(String type, String title, String img) {
        IndexEntity e = new IndexEntity();
        e.setType(type);
        e.setTitle(title);
        e.setBrief(title);
        e.setImgUrl(img);
        return e;
    }

    @Test
    public void aReusedMessageRowShowsItsOwnBriefPlayIconAndImage() throws Exception {
        AccountTest.newUser();
        SosMessageActivity a = messagesTab();
        XRecyclerView rv = a.findViewById(R.id.rv_msg_list);
        // 服务端也推送广播和视频消息
        MsgListAdapter msgs = ReflectionHelpers.getField(rv.getAdapter(), "inner");
        // Appended after the five loaded rows, so these become positions 5 and 6. The list is
        // reached through the wrapped adapter's inner field.
        msgs.datas.add(message("audi", "国家应急广播：防汛抗旱知识", ""));
        msgs.datas.add(message("vide", "视频：九江大堤管涌抢险", "http://www.portal.example/img/VIDE1503706279000053.png"));
        msgs.notifyDataSetChanged();
        Host.settle(200);

        // One holder is rebound to positions 5, 0 and 6 in turn, so each bind must set every
        // view's visibility itself rather than leave what the previous item set.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0); // 没有图片的文章
        rv.getAdapter().bindViewHolder(h, 5); // 广播
        // A broadcast message hides its brief.
        assertEquals(View.INVISIBLE, h.itemView.findViewById(R.id.itemRcomTvContent).getVisibility());
        rv.getAdapter().bindViewHolder(h, 0);
        // Article without image: brief shown, no play icon, no small image.
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.itemRcomTvContent).getVisibility());
        assertEquals(View.GONE, h.itemView.findViewById(R.id.ivPlayIcon).getVisibility());
        assertEquals(View.GONE, h.itemView.findViewById(R.id.llSmallImg).getVisibility());
        rv.getAdapter().bindViewHolder(h, 6); // 视频
        // Video: small image and play icon shown.
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.llSmallImg).getVisibility());
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.ivPlayIcon).getVisibility());
    }
}
