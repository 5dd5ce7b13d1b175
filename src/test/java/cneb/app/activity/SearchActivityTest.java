/*
 * Exercises the search screen. The search helper types into etSearch and clicks the button, and
 * results land in mSearchList and the XRecyclerView. The tests cover paging on scroll, keyword
 * highlighting, and routing to a detail page by result type. They also cover blank and unmatched
 * queries and a per-user history popup stored in SharePersistent. Results arrive asynchronously,
 * so every check on them goes through Host.waitFor with a timeout.
 */
package cneb.app.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

    /**
     * Returns the same activity so a search can be chained straight after building it. The text is
     * set directly on the activity's etSearch field.
     */
    private static SearchActivity search(SearchActivity a, String text) {
        a.etSearch.setText(text);
        a.findViewById(R.id.btnSearch).performClick();
        return a;
    }

    /**
     * Depth-first walk that returns true as soon as any TextView at or below v holds styled text
     * with at least one ForegroundColorSpan; that span is how the keyword mark is detected. A
     * TextView with plain text falls through to the loop, where the instanceof check keeps it from
     * being treated as a group.
     */
    private static boolean highlighted(View v) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            return s.getSpans(0, s.length(), ForegroundColorSpan.class).length > 0;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (highlighted(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * Returns the most recent popup the application has shown. This is null before any popup
     * exists, which the history test relies on.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void keywordFindsMatchesPagesOnAndOpensOne() {
        SearchActivity a = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "台风");
        // The first page for this keyword holds exactly five results, so a size above five later
        // proves a second page was appended.
        assertTrue(Host.waitFor(() -> a.mSearchList.size() == 5, 5000));
        XRecyclerView rv = a.findViewById(R.id.rvSearch);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewFistPage).getVisibility());
        assertTrue(highlighted(rv.getChildAt(0)));

        // Scrolling to the last loaded row and reporting the idle state is what makes
        // XRecyclerView ask for the next page.
        rv.scrollToPosition(4);
        Host.settle(100);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(Host.waitFor(() -> a.mSearchList.size() > 5, 5000));
        Set<String> ids = new HashSet<>();
        for (IndexEntity e : a.mSearchList) {
            assertTrue((e.getTitle() + e.getBrief()).contains("台风"));
            ids.add(e.getId());
        }
        // The set size equals the list size only if the appended page repeated no id from the
        // first page.
        assertEquals(a.mSearchList.size(), ids.size());

        rv.scrollToPosition(0);
        Host.settle(100);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        DetailEntity entity = (DetailEntity) detail.getSerializableExtra("DETAIL_ENTITY");
        assertEquals(a.mSearchList.get(0).getTitle(), entity.getTitle());
        // A result of type "vide" opens the video page; any other type opens the article page.
        assertEquals("vide".equals(entity.getType()) ? VideoDetailActivity.class.getName() : DetailActivity.class.getName(),
                detail.getComponent().getClassName());

        // a video result opens the video page with its id
        search(a, "管涌");
        assertTrue(Host.waitFor(() -> a.mSearchList.size() == 1, 5000));
        Host.settle(100);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The video page gets the bare id under DETAIL_ID, unlike the serialized DetailEntity the
        // first result carried.
        assertEquals("VIDE1503706279000053", detail.getStringExtra("DETAIL_ID"));
    }

    @Test
    public void aResultWithoutBriefIsListedWithTheKeywordMarked() {
        // A hand-made result with no brief set is inserted at the top. It checks that the row
        // still renders and still marks the keyword in the title.
        SearchActivity a = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "台风");
        assertTrue(Host.waitFor(() -> a.mSearchList.size() == 5, 5000));
        IndexEntity e = new IndexEntity(); // 服务端给的结果没有摘要
        e.setId("ARTI1503800000000099");
        e.setType("arti");
        e.setTitle("台风快讯");
        a.mSearchList.add(0, e);
        XRecyclerView rv = a.findViewById(R.id.rvSearch);
        // The list was changed outside the adapter, so the adapter must be told before the rows
        // redraw.
        rv.getAdapter().notifyDataSetChanged();
        Host.settle(200);
        assertTrue(Host.visibleTexts(a).contains("台风快讯"));
        assertTrue(highlighted(rv.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void newSearchReplacesResultsEmptyQueryToastsNoMatchShowsEmptyPage() {
        SearchActivity a = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "地震");
        assertTrue(Host.waitFor(() -> a.mSearchList.size() > 0, 5000));
        search(a, "台风");
        // Waiting until the first row matches the new keyword shows the old results were replaced,
        // not appended to, before every row is checked.
        assertTrue(Host.waitFor(() -> (a.mSearchList.get(0).getTitle() + a.mSearchList.get(0).getBrief()).contains("台风"), 5000));
        for (IndexEntity e : a.mSearchList) assertTrue((e.getTitle() + e.getBrief()).contains("台风"));
        // A blank query is rejected with a toast, and the first-page view shows instead of a
        // search running.
        search(a, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewFistPage).getVisibility());
        search(a, "没有这样的词");
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.viewEmptyPage).getVisibility() == View.VISIBLE, 5000));
        // When nothing matches, the list is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rvSearch).getVisibility());
    }

    @Test
    public void historyKeepsTermsPerUserReusesAndClearsThem() {
        // History is stored under a key prefixed with the user id, so each login sees only its own
        // terms.
        login("u7", "张三");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Host.settle(300);
        // With no history yet, opening the screen shows no popup at all.
        assertNull(popup());
        search(a, "地震");
        // 第一次搜索之后点搜索框：历史里已有这个词
        a.findViewById(R.id.llEtSearch).performClick();
        Host.settle(100);
        assertTrue(popup().isShowing());
        ListView first = popup().getContentView().findViewById(R.id.lvSearchList);
        assertEquals(2, first.getCount()); // 这个词和“清除历史”
        assertEquals("地震", first.getAdapter().getItem(0));
        popup().dismiss();
        search(a, "台风");
        search(a, "地震");
        Host.settle(500);
        SharePersistent sp = SharePersistent.getInstance();
        // Terms are stored newest first, each followed by a comma, and a repeated term moves to
        // the front instead of being added twice. For example, searches 地震, 台风, 地震 leave "地震,台风,".
        assertEquals("地震,台风,", sp.getString(a, "u7search_history", ""));
        login("u8", "李四");
        Robolectric.buildActivity(SearchActivity.class).setup();
        Host.settle(300);
        // The other user has no stored terms, so no history popup is showing for them.
        assertFalse(popup().isShowing());
        login("u7", "张三");

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Host.settle(300);
        // With history present, opening the screen shows the popup at once: two terms plus the
        // clear row make three rows.
        assertTrue(popup().isShowing());
        ListView rows = popup().getContentView().findViewById(R.id.lvSearchList);
        assertEquals(3, rows.getCount());
        // Tapping a term fills the field and runs the search, which moves that term to the front
        // of the stored history.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("台风", again.etSearch.getText().toString());
        assertTrue(Host.waitFor(() -> again.mSearchList.size() > 0, 5000));
        assertEquals("台风,地震,", sp.getString(a, "u7search_history", ""));

        again.findViewById(R.id.llEtSearch).performClick();
        Host.settle(100);
        rows = popup().getContentView().findViewById(R.id.lvSearchList);
        // The last row clears history: it empties the stored string and closes the popup, and
        // later taps on the field show nothing.
        rows.getChildAt(2).performClick();
        assertEquals("", sp.getString(a, "u7search_history", "x"));
        assertFalse(popup().isShowing());
        again.findViewById(R.id.llEtSearch).performClick();
        assertFalse(popup().isShowing());
    }
}
