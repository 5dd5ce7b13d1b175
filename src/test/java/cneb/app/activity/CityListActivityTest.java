/*
 * Robolectric tests for the city picker. Each test builds CityListActivity from an intent with the
 * isPush flag and an empty to_city_list, then drives its ListView and letter bar with row clicks,
 * touch events and the search box. They check that a location fix arriving before the first row is
 * drawn still shows in the header row, and that picks are capped at three. The confirm button must
 * return result code 2 and save the picks as JSON under "cityList". Jumping by letter and
 * filtering by pinyin must keep what was selected.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.City;
import cneb.app.entity.CityEntity;
import cneb.app.utils.SharePersistent;
import cneb.app.widget.MyLetterListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityListActivityTest extends AppTest {

    /**
     * Builds the activity through every lifecycle step with setup(), using the same extras as the
     * other tests here. It calls Host.settle(300) before returning, so callers can read list rows
     * right away.
     */
    static CityListActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)
                .putExtra("isPush", true).putExtra("to_city_list", new ArrayList<CityEntity>());
        CityListActivity a = Robolectric.buildActivity(CityListActivity.class, i).setup().get();
        Host.settle(300);
        return a;
    }

    @Test
    public void aFixBeforeTheListIsDrawnIsShownInItsHeader() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)
                .putExtra("isPush", true).putExtra("to_city_list", new ArrayList<CityEntity>());
        ActivityController<CityListActivity> c = Robolectric.buildActivity(CityListActivity.class, i).create().start();
        shadowOf(Looper.getMainLooper()).idle(); // 定位先到，列表还没画出第一行
        CityListActivity a = c.get();
        c.resume().visible();
        Host.settle(300);
        ListView list = a.findViewById(R.id.list_view);
        assertEquals("北京市", ((TextView) list.getChildAt(0).findViewById(R.id.lng_city)).getText().toString());
    }

    /** Taps the row at pos of the list as shown. */
    static void tap(CityListActivity a, int pos) {
        ListView list = a.findViewById(R.id.list_view);
        // setSelection scrolls the wanted row into view before the click, so the child looked up
        // below exists.
        list.setSelection(pos);
        Host.settle(50);
        // getChildAt counts only the children on screen, so the index is pos minus the first
        // visible position: for example pos 6 with position 4 first on screen clicks child 2. The
        // adapter position doubles as the row id.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
    }

    @Test
    public void choosingThreeCitiesReturnsThemAndAFourthIsRefused() {
        CityListActivity a = open();
        ListView list = a.findViewById(R.id.list_view);
        assertEquals("北京市", ((TextView) list.getChildAt(0).findViewById(R.id.lng_city)).getText().toString());
        tap(a, 1);
        tap(a, 3);
        tap(a, 6);
        assertEquals("已选中3项", ShadowToast.getTextOfLatestToast());
        tap(a, 4);
        assertEquals("所选城市不能大于3", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnConfirmCity).performClick();
        // Result code 2 and the curr_city_name extra come from the confirm button, while the picks
        // themselves are read back from SharePersistent instead of the result intent.
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("北京市", shadowOf(a).getResultIntent().getStringExtra("curr_city_name"));
        List<CityEntity> chosen = JSON.parseArray(SharePersistent.getInstance().getString(a, "cityList", ""), CityEntity.class);
        List<String> got = new ArrayList<>();
        // Each entry is flattened to name plus id, so the string comparison checks which cities
        // were saved, their ids and their order in one assertion.
        for (CityEntity c : chosen) got.add(c.getName() + c.getId());
        assertEquals("[上海3101, 广州4401, 天津1201]", got.toString());
    }

    @Test
    public void lettersJumpToTheirSectionAndPinyinNarrowsTheList() {
        CityListActivity a = open();
        ListView list = a.findViewById(R.id.list_view);
        MyLetterListView bar = a.findViewById(R.id.MyLetterListView01);
        // The bar is treated as 27 equal bands, and band 19 plus 0.5 aims at the middle of that
        // band: with a height of 540, y = 540 × 19.5 / 27 = 390.
        float y = bar.getHeight() * (19 + 0.5f) / 27; // "S"
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with no move or up event, so the list must jump as soon
        // as the bar is touched. The x value of 5 sits inside the bar's left edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        Host.settle(50);
        City first = (City) list.getAdapter().getItem(list.getFirstVisiblePosition());
        // The pinyin itself is the failure message, so a wrong jump reports where the list
        // actually landed.
        assertTrue(first.getPinyi(), first.getPinyi().startsWith("s"));

        ((EditText) a.findViewById(R.id.etSearch)).setText("zhou");
        // Typing into the search box must hide the letter bar while results are filtered.
        assertEquals(View.GONE, bar.getVisibility());
        List<String> names = new ArrayList<>();
        // The filtered adapter must hold exactly the six matches for "zhou", in this order, and
        // nothing else.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((City) list.getAdapter().getItem(i)).getName());
        assertEquals("[福州, 广州, 杭州, 兰州, 苏州, 郑州]", names.toString());
        // Row 1 of the filtered list is picked. After the search is cleared, item 3 of the full
        // list must report isSelected, so a selection made while filtering carries back to the
        // full list.
        tap(a, 1);
        ((EditText) a.findViewById(R.id.etSearch)).setText("");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(((City) list.getAdapter().getItem(3)).isSelected()); // 热门城市里的广州也选中了
    }
}
