/*
 * Drives the push-settings screen under Robolectric. The test waits for the location service to
 * tag the device, then picks two cities in the city-list screen and feeds the picker's result
 * back. It checks the label and push tags, then opens a second instance to make sure those tags
 * survive. Finally the two switches must stop push and location. JPushInterface.stopped and
 * JPushInterface.tags are static state shared with the screen, so stopped is reset before the
 * activity is built.
 */
package cneb.app.activity;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.service.LocateService;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushSetActivityTest extends AppTest {

    @Test
    public void chosenCitiesTagTheDeviceAndSwitchesTurnPushAndLocationOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static, so a value left from another test would make the later stopped
        // assertion meaningless.
        JPushInterface.stopped = false;
        PushSetActivity p = Robolectric.buildActivity(PushSetActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> JPushInterface.tags.contains("1101"), 5000)); // 定位到北京
        Host.settle(300);
        assertEquals("未选择", ((TextView) p.findViewById(R.id.push_city)).getText().toString());
        // The first open starts the location service; the stopped-service check at the end of the
        // test expects the matching stop.
        assertEquals(LocateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        p.findViewById(R.id.llAddOrDel).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(p).getNextStartedActivityForResult();
        // The picker is started for result with request code 2. The receiveResult call below hands
        // back the same intent, so Robolectric delivers the result to this request.
        assertEquals(2, toPicker.requestCode);
        CityListActivity picker = Robolectric.buildActivity(CityListActivity.class, toPicker.intent).setup().get();
        Host.settle(300);
        // Rows 1 and 3 are chosen; the two-city label and the two tags asserted below follow from
        // those rows.
        CityListActivityTest.tap(picker, 1);
        CityListActivityTest.tap(picker, 3);
        picker.findViewById(R.id.btnConfirmCity).performClick();
        shadowOf(p).receiveResult(toPicker.intent, 2, shadowOf(picker).getResultIntent());
        Host.settle(300);
        assertEquals("上海、广州", ((TextView) p.findViewById(R.id.push_city)).getText().toString());
        // The tag set is replaced as a whole, so the earlier location tag is no longer present.
        assertEquals(new HashSet<>(Arrays.asList("3101", "4401")), JPushInterface.tags);

        // 再次打开：已选城市照常显示，标签不被换掉
        p.onBackPressed();
        // A fresh instance must not redo location tagging over the chosen cities. The 500 ms
        // settle gives any such background work time to show up.
        PushSetActivity again = Robolectric.buildActivity(PushSetActivity.class).setup().get();
        Host.settle(500);
        assertEquals("上海、广州", ((TextView) again.findViewById(R.id.push_city)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("3101", "4401")), JPushInterface.tags);

        again.findViewById(R.id.switcher1).performClick();
        assertTrue(JPushInterface.stopped);
        again.findViewById(R.id.switcher2).performClick();
        // The read defaults to true, so this fails unless the switch actually stored false.
        assertFalse(SharePersistent.getInstance().getBoolean(app, "isAutoLocation", true));
        assertEquals(LocateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
