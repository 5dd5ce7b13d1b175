/*
 * Checks the app's update download under Robolectric. DonloadApkTools.Download must enqueue a
 * DownloadManager request for the APK URL, saved under Download/cneb/apk. Once that request is
 * marked successful, checkDownloadStatus must start an install view for it.
 */
package cneb.app.utils;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import cneb.app.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonloadApkToolsTest extends AppTest {

    @Test
    public void downloadIsEnqueuedAndInstalledWhenDone() {
        Application app = RuntimeEnvironment.getApplication();
        DonloadApkTools.Download(app);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The outer shadowOf reads the first enqueued request from the shadow DownloadManager, and
        // the inner one turns it into a ShadowRequest that exposes the URI and destination.
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("https://www.broadcast-app.example/app/app.apk", r.getUri().toString());
        assertTrue(r.getDestination().toString(), r.getDestination().getPath().endsWith("/Download/cneb/apk/cneb3.1.5.apk"));

        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DonloadApkTools.checkDownloadStatus(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must be the one whose path was saved under "downloadApkPath"; an
        // empty default would fail this unless the data path were empty too.
        assertEquals(install.getData().getPath(), SharePersistent.getInstance().getString(app, "downloadApkPath", ""));
    }
}
