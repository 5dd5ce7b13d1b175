/*
 * Runs the news channel fragments under Robolectric and checks what they show, which activity each
 * tap starts, and how their lists page. The fragments run either inside a full HomeActivity or
 * alone in a bare BaseActivity built by host. The helpers work as a chain: waitText polls find
 * until a text is visible, row climbs from that text to its list row, tapRow clicks it, and
 * loadMore asks for the next page. Several tests swap a fragment's HTTP client through
 * Host.httpUtils to get empty, failing or slow answers, keep the client it hands back, and install
 * that client again afterwards. Settings are written with SharePersistent before the matching
 * AppObserverFactory code (1, 7 or 9) is sent, because the fragment reads them when the
 * notification arrives.
 */
package cneb.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import cneb.app.AppTest;
import cneb.app.BaseActivity;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.PushSetActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.activity.WebViewActivity;
import cneb.app.adapter.NewsFragmentPagerAdapter;
import cneb.app.adapter.PageListAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.DBTools;
import cneb.app.utils.SharePersistent;
import cneb.app.widget.TagContainerLayout;
import cneb.app.widget.TagView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's lists: channel, recommended feed with its self-help grid, warnings, videos, audios. */
@Config(qualifiers = "w360dp-h1600dp") // 高屏：一页的行都排出来
public class NewsListFragmentTest extends AppTest {
    /**
     * Application context used for preferences, the database and resources; reset fetches it again
     * before each test.
     */
    private Context app;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void breakingChannelInHomeLoadsPagesAndOpensDetail() throws Exception {
        // Fills the channel table before HomeActivity is set up, so the news tab has channels to
        // page through when it is created.
        DBTools.initNewsChannelTable(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The news screen is a child activity held by the local activity manager under this tag,
        // so its views are looked up there rather than in home.
        Activity news = home.getLocalActivityManager().getActivity("TAG_NEWS");
        ((TabLayout) news.findViewById(R.id.tabs)).getTabAt(1).select(); // 突发
        ViewPager pager = news.findViewById(R.id.view_pager);
        // Channel fragments are kept in the adapter's map keyed by channel id; the page is that
        // fragment's view, not the pager's.
        View page = ((NewsFragmentPagerAdapter) pager.getAdapter()).mFragmentLists.get("T1348648141035").getView();
        assertTrue(waitText(page, "台风“天鸽”在广东珠海登陆"));

        tapRow(page, "台风“天鸽”在广东珠海登陆");
        // getNextStartedActivity removes the intent it returns, so each tap is checked against
        // only the intent it started.
        Intent i = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("突发", i.getStringExtra("pageTitle"));
        assertEquals("ARTI1503533285000005", ((DetailEntity) i.getSerializableExtra("DETAIL_ENTITY")).getId());
        // Opening an article also writes a history entry, read back here as the first row of the
        // table.
        assertEquals("ARTI1503533285000005", DbUtils.create(app).findAll(HistoryEntity.class).get(0).getId()); // 足迹
        tapRow(page, "视频：九江大堤管涌抢险");
        i = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("VIDE1503706279000053", i.getStringExtra("DETAIL_ID"));

        XRecyclerView rv = page.findViewById(R.id.rvPageList);
        // One page of this channel holds 5 rows, so 8 after loadMore means the second page added
        // 3.
        assertEquals(5, rv.getAdapter().getItemCount());
        loadMore(rv);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 8, 10000));
    }

    @Test
    public void localChannelAsksForLocationThenShowsTheCitysNews() {
        // With auto location off and no city, the fragment shows a prompt with a settings button
        // instead of a list.
        SharePersistent.getInstance().putBoolean(app, "isAutoLocation", false);
        BaseActivity a = host(PageListFragment.newInstance(4, channel("T1348649580692", "当地")));
        assertTrue(Host.visibleTexts(a).contains("没有开启定位或选择城市"));
        TextView set = a.findViewById(R.id.btnBottom);
        assertEquals("点我设置", set.getText().toString());
        set.performClick();
        assertEquals(PushSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // PushSetActivity 打开定位后通知 7
        SharePersistent.getInstance().putBoolean(app, "isAutoLocation", true);
        SharePersistent.getInstance().putString(app, "loca_city", "上海");
        // Code 7 makes the fragment read the location settings again; the city stored just above
        // picks the request, so only that city's headline appears and another city's does not.
        AppObserverFactory.getInstance().notifyAppObservers(7, null);
        assertTrue(waitText(a.getWindow().getDecorView(), "上海启动防汛防台四级响应"));
        assertFalse(Host.visibleTexts(a).contains("北京发布汛期出行提示"));

        // 又关了定位：列表清空，行也撤下；再打开时不露出旧行（点旧行会越界）
        SharePersistent.getInstance().putBoolean(app, "isAutoLocation", false);
        AppObserverFactory.getInstance().notifyAppObservers(7, null);
        // Gives the cleared list time to redraw before the prompt is looked for.
        Host.settle(200);
        assertTrue(Host.visibleTexts(a).contains("没有开启定位或选择城市"));
        SharePersistent.getInstance().putBoolean(app, "isAutoLocation", true);
        AppObserverFactory.getInstance().notifyAppObservers(7, null);
        // Checked at once, before any waiting, so rows left over from the earlier load would be
        // caught while the new load is still running.
        assertEquals(null, find(a.getWindow().getDecorView(), "上海启动防汛防台四级响应"));
        assertTrue(waitText(a.getWindow().getDecorView(), "上海启动防汛防台四级响应"));
    }

    @Test
    public void channelsWithoutAListEndTheirPullAndLoadMore() {
        // Each pair is a channel id and its name; the name is also the assertion message, so a
        // failure names the channel.
        for (String[] c : new String[][]{{"TK1351233117091", "微视频"}, {"TK1356600029035", "图文"}}) {
            BaseActivity a = host(PageListFragment.newInstance(15, channel(c[0], c[1])));
            XRecyclerView rv = a.findViewById(R.id.rvPageList);
            rv.setRefreshing(true);
            // XRecyclerView keeps its refreshing and loading flags private, so ReflectionHelpers
            // reads them to show that both were ended straight away.
            assertFalse(c[1], ReflectionHelpers.<Boolean>getField(rv, "refreshing"));
            loadMore(rv);
            assertFalse(c[1], ReflectionHelpers.<Boolean>getField(rv, "loading"));
        }
    }

    @Test
    public void recommendedFeedInHomeAndItsSelfHelpShortcuts() {
        DBTools.initNewsChannelTable(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity news = home.getLocalActivityManager().getActivity("TAG_NEWS");
        ViewPager pager = news.findViewById(R.id.view_pager);
        // The recommended feed is looked up by its channel id without selecting a tab, because it
        // is the pager's first page.
        View page = ((NewsFragmentPagerAdapter) pager.getAdapter()).mFragmentLists.get("T1348647909107").getView();
        // 默认关注突发和预警，未选城市：tag=all
        assertTrue(waitText(page, "台风“天鸽”在广东珠海登陆"));

        GridView grid = page.findViewById(R.id.gvSelfHelp);
        // Gives every media source a 10000 ms length so the alarm cell (index 5) can play its
        // sound under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0)); // 警报声
        // One entry per grid cell, giving the activity the cell opens. A null entry is checked by
        // its own branch: cell 2 dials, cell 5 plays the alarm, and cell 7, with no one logged in,
        // starts nothing and shows a toast.
        String[] opens = {"FlashLightActivity", "YuyinHelpActivity", null, "LostIdentityCardActivity",
                "VoiceHelpSmsActivity", null, "NightSosActivity", null};
        for (int i = 0; i < 8; i++) {
            // Passes the cell's view, its position and an id equal to the position, as the grid's
            // own click would.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
            if (opens[i] != null) {
                assertEquals("cneb.app.activity." + opens[i], started.getComponent().getClassName());
            } else if (i == 2) {
                assertEquals(Intent.ACTION_CALL, started.getAction());
                assertEquals("tel:110", started.getDataString());
            } else if (i == 5) { // 警报：自救页播放并换图标
                assertEquals(R.drawable.icon_highsound_press,
                        shadowOf(((ImageView) grid.getChildAt(5).findViewById(R.id.ivHeadRecom)).getDrawable()).getCreatedFromResId());
            } else {
                // Only cell 7 reaches this branch, because every other null entry is matched
                // above.
                assertEquals(null, started);
                assertEquals(app.getString(R.string.notLoginTips), ShadowToast.getTextOfLatestToast());
            }
        }
        // After login, the same cell 7 starts the one-key SOS activity instead of showing the
        // toast.
        login("7", "张三");
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals("cneb.app.activity.OneKeySosActivity",
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // With is_setup true and a stored name, cell 3 opens the photo page instead of the card
        // page and passes the name and a flag as extras.
        SharePersistent.getInstance().putBoolean(app, "is_setup", true);
        SharePersistent.getInstance().putString(app, "name", "张三");
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent card = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("cneb.app.activity.LostIdentityPhotoActivity", card.getComponent().getClassName());
        assertEquals("张三", card.getStringExtra("name"));
        assertTrue(card.getBooleanExtra("is_slefhelp_enter", false));
    }

    @Test
    public void followingChildSearchMergesLostChildNoticesIntoTheFeed() {
        DBTools.initNewsChannelTable(app);
        BaseActivity a = host(RecomListFragment.newInstance(1, channel("T1348647909107", "首页")));
        assertTrue(waitText(a.getWindow().getDecorView(), "台风“天鸽”在广东珠海登陆"));
        XRecyclerView rv = a.findViewById(R.id.rvRecom);
        // With the two pages added together, the count goes from 1 + 5 to 1 + 10 after one
        // loadMore.
        assertEquals(1 + 5, rv.getAdapter().getItemCount()); // 自救头部 + 一页
        loadMore(rv);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 1 + 10, 10000));

        // After the lost-child channel is followed, its notices are merged into the feed as rows
        // of their own type.
        followChildSearch(a);
        assertTrue(waitText(a.getWindow().getDecorView(), "王小明"));
        tapRow(a.getWindow().getDecorView(), "王小明");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://findchild.newsportal.example/findChild/detail_h5.html?keyId=3101", i.getStringExtra("DETAIL_URL"));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp") // 矮屏：下一页的行还没排出来
    public void aReusedLostChildRowShowsOnlyItsOwnPhoto() {
        DBTools.initNewsChannelTable(app);
        BaseActivity a = host(RecomListFragment.newInstance(1, channel("T1348647909107", "首页")));
        XRecyclerView rv = a.findViewById(R.id.rvRecom);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 1 + 5, 10000));
        followChildSearch(a);
        // Waits for the first page to hold exactly one lost-child row, so a second one can only
        // come from the next page.
        assertTrue(Host.waitFor(() -> lostChildRows(rv).size() == 1, 10000));
        loadMore(rv);
        assertTrue(Host.waitFor(() -> lostChildRows(rv).size() > 1, 10000));
        List<Integer> kids = lostChildRows(rv);
        rv.scrollToPosition(kids.get(0));
        Host.settle(100);
        // The row is scrolled into view first, so findViewHolderForAdapterPosition returns a bound
        // holder instead of null.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(kids.get(0));
        ImageView photo = h.itemView.findViewById(R.id.ivLostChildPhoto);
        // The photo loads asynchronously and is set as the view's background, not its image.
        assertTrue(Host.waitFor(() -> photo.getBackground() != null, 5000));
        BitmapDrawable own = (BitmapDrawable) photo.getBackground();

        // 复用给照片还没下载的另一个孩子：不显示上一个孩子的照片；下载完成前又复用回来：迟到的照片不画到这一行
        rv.getAdapter().bindViewHolder(h, kids.get(1));
        assertNull(photo.getBackground());
        rv.getAdapter().bindViewHolder(h, kids.get(0));
        // Waits long enough for the second child's download to finish; the row must still show the
        // first child's bitmap.
        Host.settle(1000);
        assertSame(own.getBitmap(), ((BitmapDrawable) photo.getBackground()).getBitmap());

        // 走失信息没有描述
        ((PageListAdapter) ReflectionHelpers.getField(rv.getAdapter(), "inner")).datas.get(kids.get(1) - 1).getChildLostEntity().setChild_description(null);
        rv.getAdapter().bindViewHolder(h, kids.get(1));
        // A null description binds as empty text rather than failing.
        assertEquals("", ((TextView) h.itemView.findViewById(R.id.itemLostChildContent)).getText().toString());
    }

    @Test
    public void channelPagesFarOffScreenAreReleasedAndComeBack() {
        DBTools.initNewsChannelTable(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity news = home.getLocalActivityManager().getActivity("TAG_NEWS");
        ViewPager pager = news.findViewById(R.id.view_pager);
        NewsFragmentPagerAdapter pages = (NewsFragmentPagerAdapter) pager.getAdapter();
        Fragment first = pages.mFragmentLists.get("T1348647909107");
        // Moving three pages away takes the first page out of the range the pager keeps, so its
        // fragment is removed.
        for (int i = 1; i <= 3; i++) { // 一页一页滑到“当地”
            pager.setCurrentItem(i);
            Host.settle(200);
        }
        assertFalse(first.isAdded());
        pager.setCurrentItem(0);
        // The view is fetched again from the map, because the old one was dropped; the headline
        // showing again means the page reloaded.
        assertTrue(waitText(pages.mFragmentLists.get("T1348647909107").getView(), "台风“天鸽”在广东珠海登陆"));
    }

    @Test
    public void warningsOfChosenCitiesColouredByLevel() {
        // cityList holds a JSON array of objects, each with a name field.
        SharePersistent.getInstance().putString(app, "cityList", "[{\"name\":\"深圳\"}]");
        YuJinListFragment f = YuJinListFragment.newInstance(3, channel("T1348649079062", "预警"));
        BaseActivity a = host(f);
        // 深圳没有预警：重试页；点重试后加载框要收起
        assertTrue(waitText(a.getWindow().getDecorView(), "网络信号不给力\n点击重新加载"));
        a.findViewById(R.id.llMainNoWifi).performClick();
        // Tapping retry shows a loading dialog, which must close even when the answer is still
        // empty.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));

        // 推送设置页选了城市后通知 1
        SharePersistent.getInstance().putString(app, "cityList", "[{\"name\":\"上海\"},{\"name\":\"广州市\"}]");
        // Code 1 makes the fragment reload for the cities now in cityList.
        AppObserverFactory.getInstance().notifyAppObservers(1, null);
        View root = a.getWindow().getDecorView();
        assertTrue(waitText(root, "上海中心气象台发布台风红色预警"));
        assertTrue(waitText(root, "广州市气象台发布雷雨大风蓝色预警"));
        RecyclerView rv = a.findViewById(R.id.rvYuJin);
        assertEquals(3, rv.getAdapter().getItemCount());
        View red = row(root, "上海中心气象台发布台风红色预警");
        TextView level = red.findViewById(R.id.itemDangerLevel);
        assertEquals(app.getString(R.string.index_yujing), level.getText().toString());
        // The red-level warning gets the red background drawable; its text is the shared warning
        // label.
        assertEquals(R.drawable.news_type_red, shadowOf(level.getBackground()).getCreatedFromResId());

        red.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        DetailEntity e = (DetailEntity) i.getSerializableExtra("DETAIL_ENTITY");
        assertEquals("4", e.getType());
        assertEquals("上海中心气象台发布台风红色预警", e.getTitle());
        // The page title comes from the channel name passed to newInstance.
        assertEquals("预警", i.getStringExtra("pageTitle"));

        // 下拉刷新失败后翻页：要的是第二页（没有了），不把第一页再接一遍
        OkHttpClient server = Host.httpUtils(f, c -> Host.answering(c, "TYPE=yj", null));
        ((XRecyclerView) rv).setRefreshing(true);
        // A null answer for TYPE=yj requests makes the refresh fail; the original client goes back
        // in before the page is turned.
        Host.settle(300);
        Host.httpUtils(f, c -> server);
        loadMore((XRecyclerView) rv);
        Host.settle(1000);
        // The count stays at 3: the failed refresh did not reset the page number, so no first page
        // was added again.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void videoGridWithHeaderAsksBeforePlayingOffWifi() throws Exception {
        VideoListFragment f = VideoListFragment.newInstance(6, channel("T1348650839000", "视频"));
        BaseActivity a = host(f);
        View root = a.getWindow().getDecorView();
        assertTrue(waitText(root, "洪水中如何自救"));
        TextView head = a.findViewById(R.id.ivHeadVideoTitle);
        assertEquals("心肺复苏操作演示", head.getText().toString()); // 第一条作头部，不进网格
        XRecyclerView rv = a.findViewById(R.id.rvVideo);
        // The header sits outside the grid items: 1 + 4 on the first page and 1 + 5 after one more
        // page.
        assertEquals(1 + 4, rv.getAdapter().getItemCount());
        loadMore(rv);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 1 + 5, 10000));

        tapRow(root, "洪水中如何自救");
        // Before Host.network switches to Wi-Fi, tapping a video shows a dialog; its right button
        // confirms and starts the player.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.common_dialog_right).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("VIDE1501806837000021", i.getStringExtra("DETAIL_ID"));
        assertEquals("视频", i.getStringExtra("pageTitle"));

        // WiFi 下点头部直接打开
        Host.network(ConnectivityManager.TYPE_WIFI, true);
        a.findViewById(R.id.ivheadVideo).performClick();
        // On Wi-Fi the header opens its own video with no dialog.
        assertEquals("VIDE1502152825000025", shadowOf(a).getNextStartedActivity().getStringExtra("DETAIL_ID"));

        // 服务器说没有视频了
        emptyPageReloads(f, rv, "TYPE=sp", "洪水中如何自救");
    }

    @Test
    public void audioTagsSwitchTheListAndItemOpensBroadcastDetail() {
        BaseActivity a = host(AudioListFragment.newInstance(7, channel("T1370583240249", "音频")));
        View root = a.getWindow().getDecorView();
        assertTrue(waitText(root, "国家应急广播：防汛抗旱知识"));
        TagContainerLayout tags = a.findViewById(R.id.audioTFilterTags);
        TagView first = (TagView) tags.getTagViewList().get(0), second = (TagView) tags.getTagViewList().get(1);
        // The selected tag's text uses the pressed colour and the others use white; tapping a tag
        // moves the colour to it.
        assertEquals(app.getResources().getColor(R.color.tagViewPressTv), first.getCurrentTextColor());

        second.performClick();
        assertTrue(waitText(root, "应急常识：家庭用电安全"));
        assertEquals(null, find(root, "国家应急广播：防汛抗旱知识"));
        assertEquals(app.getResources().getColor(R.color.tagViewPressTv), second.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.white), first.getCurrentTextColor());

        tapRow(root, "应急常识：家庭用电安全");
        // Audio items also ask before opening. The page title sent is not the channel name passed
        // to newInstance.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("国家应急广播", i.getStringExtra("pageTitle"));
    }

    @Test
    public void audioEmptyPageReloadsTagSwitchDropsOldRowsAndRebuiltViewStartsAtPageOne() {
        AudioListFragment f = AudioListFragment.newInstance(7, channel("T1370583240249", "音频"));
        BaseActivity a = host(f);
        View root = a.getWindow().getDecorView();
        assertTrue(waitText(root, "国家应急广播：防汛抗旱知识"));
        XRecyclerView rv = a.findViewById(R.id.rvAudio);
        // 服务器说这一类没有内容
        emptyPageReloads(f, rv, "TYPE=GSYP", "国家应急广播：防汛抗旱知识");

        // 换标签：旧行马上撤下（点旧行会越界），新的到了再显示
        Host.httpUtils(f, c -> Host.slow(c, "TYPE=yp", 1000));
        ((TagContainerLayout) a.findViewById(R.id.audioTFilterTags)).getTagViewList().get(1).performClick();
        Host.settle(300);
        assertEquals(null, find(root, "国家应急广播：防汛抗旱知识"));
        assertTrue(waitText(root, "应急常识：家庭用电安全"));

        // 翻过一页后页面重建：从第一页重新加载
        int first = rv.getAdapter().getItemCount();
        // Answers the page-two request with one document so the list can move past page one.
        Host.httpUtils(f, c -> Host.answering(c, "TYPE=yp&start=1", "{\"numPage\":2,\"docs\":[{\"id\":\"X1\",\"title\":\"第二页的一条\"}]}"));
        loadMore(rv);
        assertTrue(waitText(root, "第二页的一条"));
        // commitNow detaches and attaches at once, which destroys the fragment's view and creates
        // a new one.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        XRecyclerView rebuilt = f.getView().findViewById(R.id.rvAudio);
        // Equal to first rather than first + 1, so the rebuilt view began again from page one.
        assertTrue(Host.waitFor(() -> rebuilt.getAdapter().getItemCount() == first, 5000));
    }

    @Test
    public void emptyListsReloadWhenTheNetworkComesBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Starts with no active network so the list opens on the offline message.
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseActivity a = host(AudioListFragment.newInstance(7, channel("T1370583240249", "音频")));
        View root = a.getWindow().getDecorView();
        assertTrue(Host.visibleTexts(a).contains("网络信号不给力"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast is what makes the empty list reload; restoring the network
        // info alone is not enough.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitText(root, "国家应急广播：防汛抗旱知识"));
        assertFalse(Host.visibleTexts(a).contains("网络信号不给力"));
    }

    /** 下拉刷新时服务器说没有内容（urlPart 的请求）：空页面；点它重新加载，加载框收起、列表回来 */
    private static void emptyPageReloads(Fragment f, XRecyclerView rv, String urlPart, String text) {
        // An answer with zero pages and no docs for urlPart requests makes the refresh come back
        // empty.
        OkHttpClient server = Host.httpUtils(f, c -> Host.answering(c, urlPart, "{\"numPage\":0,\"docs\":[]}"));
        rv.setRefreshing(true);
        View empty = f.getView().findViewById(R.id.llRootNoWifi);
        // isShown is true only when the view and all its ancestors are visible, so the wait ends
        // when the empty page really shows.
        assertTrue(Host.waitFor(empty::isShown, 5000));
        // The normal client goes back in before the tap, so the reload gets data.
        Host.httpUtils(f, c -> server);
        empty.performClick();
        // The loading dialog shows as soon as the tap happens, before the answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(waitText(f.getView(), text));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 兴趣页（SelfConcernActivity）加关注“寻亲”后通知 9 */
    private static void followChildSearch(BaseActivity a) {
        // Gets the followable channels, marks the lost-child channel selected, and saves the list
        // before sending code 9, which carries the same list.
        List<NewsChannelTable> follows = NewsChannelCache.getInstance().getRecomConcernChannels(a);
        for (NewsChannelTable t : follows) {
            if (t.getId().equals("T1399700447917")) {
                t.setSelect(true);
            }
        }
        NewsChannelCache.getInstance().saveRecomConcernChannels(a, follows, false);
        AppObserverFactory.getInstance().notifyAppObservers(9, follows);
    }

    /** 走失儿童行的位置 */
    private static List<Integer> lostChildRows(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // View types are compared with the enum's ordinal, which is what the adapter returns
            // for these rows.
            if (rv.getAdapter().getItemViewType(i) == PageListAdapter.ITEM_TYPE.ITEM_LOST_CHILD.ordinal()) {
                out.add(i);
            }
        }
        return out;
    }

    static NewsChannelTable channel(String id, String name) {
        // Only the id and name are set; the fragments under test need nothing else from the
        // channel.
        NewsChannelTable t = new NewsChannelTable();
        t.setId(id);
        t.setName(name);
        return t;
    }

    /** 把频道页放进一个 BaseActivity（频道页要求宿主是 BaseActivity） */
    static BaseActivity host(Fragment f) {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists when the activity is returned.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Host.settle(200);
        return a;
    }

    private static boolean waitText(View root, String text) {
        // Polls for up to 10 seconds; returns false if the text never becomes visible.
        return Host.waitFor(() -> find(root, text) != null, 10000);
    }

    private static TextView find(View v, String text) {
        // Any view that is not VISIBLE hides its whole subtree, so text in an invisible or gone
        // view is never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly, and returns the first match in depth-first child order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** 列表里含该文字的那一行 */
    private static View row(View root, String text) {
        View v = find(root, text);
        // Climbs until the parent is the RecyclerView, so the text must be visible inside a list
        // row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void tapRow(View root, String text) {
        row(root, text).performClick();
    }

    /** 滑到底停下：列表要下一页 */
    private static void loadMore(XRecyclerView rv) {
        // Scrolls to the last item and lets layout settle, then reports the idle state directly,
        // because XRecyclerView checks for a next page when scrolling becomes idle.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Host.settle(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
