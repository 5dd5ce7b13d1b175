/*
 * Sends the boot-completed and media-mounted broadcasts to the application and checks that each
 * one starts CtvitService. Idling the main looper delivers each broadcast before the
 * started-service queue is read.
 */
package cneb.app.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cneb.app.AppTest;
import cneb.app.service.CtvitService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CtvitReceiverTest extends AppTest {

    @Test
    public void bootAndMediaMountStartTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps only the actions of the manifest's filters (no <data scheme="file">), so no data here
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MEDIA_MOUNTED}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // The action is the assertion message, so a failure names the broadcast that did not
            // start the service.
            assertEquals(action, CtvitService.class.getName(), started.getComponent().getClassName());
        }
    }
}
