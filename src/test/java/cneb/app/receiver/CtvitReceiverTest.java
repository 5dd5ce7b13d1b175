package cneb.app.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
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
        for (Intent i : new Intent[]{new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"))}) {
            app.sendBroadcast(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i.getAction(), CtvitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
