/*
 * Creates and starts LocateService through Robolectric, then waits up to 8 seconds for the located
 * city to be stored under LOCATE_CITY. It then checks that the push tags hold exactly one code for
 * that city.
 */
package cneb.app.service;

import android.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocateServiceTest extends AppTest {

    @Test
    public void startedServiceTagsTheLocatedCityAndKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand gets flags 0 and start id 1, as one plain start.
        ServiceController<LocateService> c = Robolectric.buildService(LocateService.class).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> "北京".equals(SharePersistent.getInstance().getString(app, "LOCATE_CITY", "")), 8000));
        assertEquals(Collections.singleton("1101"), JPushInterface.tags);
        // Destroying the service ends it, so nothing keeps running once the test is over.
        c.destroy();
    }
}
