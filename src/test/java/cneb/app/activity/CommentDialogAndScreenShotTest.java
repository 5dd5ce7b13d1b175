/*
 * Tests for the two comment dialogs and the screenshot cropper. The comment tests check results
 * against a stub server: they note the line count of its log before submitting, assertPostedFor
 * scans only the lines written after that mark for the LiuYanServlet request, and commentsOf
 * fetches the page's comment listing. Unique ids built from System.nanoTime keep earlier runs'
 * comments from matching. The screenshot test sends a blank bitmap in, drags a selection, and
 * reads back the saved JPEG and the media-scan broadcast.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.EmergencyDetailEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory.decodeByteArray produce real
 * images, which the screenshot test needs to measure the saved file's size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDialogAndScreenShotTest extends AppTest {

    /**
     * Fetches the first page of comments (start 0, 10 rows) for one pageid. Callers only test
     * whether a text appears anywhere in the raw response.
     */
    private static String commentsOf(String pageid) throws Exception {
        return AccountTest.get("http://uc.portal.example:8080/GetLiuYansServlet?phoneFlag=true&start=0&rows=10&pageid=" + pageid);
    }

    /**
     * Re-reads the whole log on every call. IOException is wrapped as UncheckedIOException so
     * log() can run inside the lambda passed to Host.waitFor.
     */
    private static List<String> log() {
        try {
            return Files.readAllLines(Paths.get("target/stub-server.log"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Callers take this count as a mark before submitting, so only lines appended after it are
     * attributed to the request under test.
     */
    static int logLines() {
        return log().size();
    }

    /** The comment request the server logged after line mark names no page but id (a servlet reads the address's pageid first). */
    static void assertPostedFor(int mark, String id) {
        // An AtomicReference lets the lambda store the match. It starts as "", so an empty value
        // means no matching line has been seen yet.
        AtomicReference<String> req = new AtomicReference<>("");
        Host.waitFor(() -> {
            List<String> l = log();
            // The first LiuYanServlet line after the mark is taken, which ignores posts that
            // earlier tests left in the log.
            l.subList(mark, l.size()).stream().filter(s -> s.contains("/LiuYanServlet")).findFirst().ifPresent(req::set);
            return !req.get().isEmpty();
        }, 5000);
        assertTrue(req.get().contains("/LiuYanServlet"));
        // Every "pageid=<id>" is removed first, so any "pageid=" left over means a second,
        // different page was named. For example, "pageid=P1&pageid=X" checked with id P1 leaves
        // "pageid=X" and fails.
        assertFalse(req.get(), req.get().replace("pageid=" + id, "").contains("pageid="));
    }

    /**
     * Both dialog activities use the same pinglun_content and window_pinglun_ok ids, so this
     * helper serves both.
     */
    private static void submit(Activity a, String text) {
        ((EditText) a.findViewById(R.id.pinglun_content)).setText(text);
        a.findViewById(R.id.window_pinglun_ok).performClick();
    }

    @Test
    public void pinglunDialogPostsCommentAndCancelOnlyCloses() throws Exception {
        String id = "ARTI" + System.nanoTime(), text = "已转发 " + id;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PinglunDialogActivity.class)
                .putExtra("DETAIL_ENTITY", DetailActivityTest.entity(id, "arti", "u"));
        PinglunDialogActivity cancelled = Robolectric.buildActivity(PinglunDialogActivity.class, i).setup().get();
        ((EditText) cancelled.findViewById(R.id.pinglun_content)).setText("草稿");
        assertEquals("草稿", shadowOf(cancelled).getResultIntent().getStringExtra("EIDT_COMMENT"));
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Host.settle(500) runs before the listing is checked, so a post sent on cancel would have
        // had the chance to reach the server.
        Host.settle(500);
        assertFalse(commentsOf(id).contains("草稿"));

        PinglunDialogActivity a = Robolectric.buildActivity(PinglunDialogActivity.class, i).setup().get();
        // The mark is taken just before submit, so the cancelled dialog's traffic cannot satisfy
        // assertPostedFor.
        int mark = logLines();
        submit(a, text);
        String ok = a.getString(R.string.pinglun_success_tips);
        assertTrue(Host.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertPostedFor(mark, id);
        assertTrue(a.isFinishing());
        assertTrue(commentsOf(id).contains(text));
    }

    @Test
    public void emergencyDialogPostsCommentUnderThePid() throws Exception {
        String pid = "P" + System.nanoTime(), text = "在火车站见过 " + pid;
        EmergencyDetailEntity e = new EmergencyDetailEntity();
        e.setPid(pid);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EmergencyPinglunDialogActivity.class).putExtra("DETAIL_ENTITY", e);
        EmergencyPinglunDialogActivity a = Robolectric.buildActivity(EmergencyPinglunDialogActivity.class, i).setup().get();
        int mark = logLines();
        submit(a, text);
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertPostedFor(mark, pid);
        assertEquals(a.getString(R.string.pinglun_success_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(commentsOf(pid).contains(text));
    }

    @Test
    public void screenShotClipsSelectionAndSavesJpeg() throws Exception {
        Bitmap screen = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScreenShotActivity.class)
                .putExtra(ScreenShotActivity.KEY_SCREEN_BITMAP, png.toByteArray());
        ScreenShotActivity a = Robolectric.buildActivity(ScreenShotActivity.class, i).setup().get();
        View v = a.findViewById(R.id.screenshot_view);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        assertTrue(Host.waitFor(a::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File f = new File(shadowOf(a).getResultIntent().getStringExtra("identity_photo"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(f.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A tolerance of 1 allows a one-pixel rounding difference in the cropped size.
        assertEquals(200, saved.getWidth(), 1);
        assertEquals(300, saved.getHeight(), 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && b.getData().getPath().equals(f.getPath())));
    }
}
