/*
 * Uses Robolectric's camera, power-manager, settings and dialog shadows to drive the self-help
 * screens. FlashLightActivity's private mCamera is read by reflection to see the flash mode.
 * NightSosView is rendered into bitmaps to check its dots and colours. The identity-card flow runs
 * from the grid through the edit form and the photo pick and crop, to the display page and back.
 * ShadowCamera's camera list is static, so each torch test registers or clears it before building
 * the activity.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.widget.NightSosView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Torch and SOS strobe, night SOS screen, the emergency-contact page and the anti-lost card. */
public class SelfHelpToolsTest extends AppTest {

    /**
     * Reads the activity's private camera by reflection and returns its current flash-mode
     * parameter.
     */
    private static String flash(FlashLightActivity a) {
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        return camera.getParameters().getFlashMode();
    }

    /** The torch screen on a phone with a back camera. */
    private static ActivityController<FlashLightActivity> torch() {
        // Registers camera id 0 as back-facing. Without any registered camera the activity reports
        // no flash and finishes, as noCameraMeansNoTorch shows.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        return Robolectric.buildActivity(FlashLightActivity.class).setup();
    }

    @Test
    public void torchTogglesAndSosStrobes() {
        ActivityController<FlashLightActivity> c = torch();
        FlashLightActivity a = c.get();
        TextView light = a.findViewById(R.id.tv_flash_light), sos = a.findViewById(R.id.tv_sos_flash);
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flash(a));
        assertEquals(a.getString(R.string.flash_light_on), light.getText().toString());
        sos.performClick(); // 手电亮着时 SOS 不可用
        assertEquals(a.getString(R.string.sos_flash_light), sos.getText().toString());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(a));

        sos.performClick();
        Host.settle(50);
        assertEquals(a.getString(R.string.sos_flash_light_ing), sos.getText().toString());
        List<String> modes = new ArrayList<>();
        // Polls the flash mode and records only changes, so four entries mean at least three
        // on/off transitions within three seconds.
        Host.waitFor(() -> {
            String m = flash(a);
            if (modes.isEmpty() || !modes.get(modes.size() - 1).equals(m)) modes.add(m);
            return modes.size() >= 4;
        }, 3000);
        assertTrue(modes.toString(), modes.size() >= 4); // 闪烁：亮灭交替
        sos.performClick();
        // One second gives the strobe time to wind down and leave the flash off before the label
        // and mode are checked.
        Host.settle(1000);
        assertEquals(a.getString(R.string.sos_flash_light), sos.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(a));
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        // A full teardown must release the camera.
        c.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void torchKeepsItsCameraOverAPauseAndDropsItWhenStopped() {
        ActivityController<FlashLightActivity> c = torch();
        FlashLightActivity a = c.get();
        Camera held = ReflectionHelpers.getField(a, "mCamera");
        c.pause().resume(); // 上面短暂盖了一个对话框式的页面
        // A pause alone keeps the same camera object, so the torch still works after a brief
        // overlay.
        assertEquals(held, ReflectionHelpers.getField(a, "mCamera"));
        a.findViewById(R.id.tv_flash_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flash(a));

        // Stopping releases the camera, so on return the activity has to open it again.
        c.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        ShadowCamera.clearCameraInfo(); // 回来时相机打不开
        // The restart goes through the same open path as the first launch, so a missing camera
        // ends with the same toast and finish.
        c.restart().start().resume();
        assertEquals("没有找到闪光灯，本功能无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noCameraMeansNoTorch() {
        ShadowCamera.clearCameraInfo();
        // With no camera registered, the toast and finish already happen during setup.
        FlashLightActivity a = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertEquals("没有找到闪光灯，本功能无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /**
     * Native graphics mode is needed so draw() into a bitmap produces real pixels for the dot
     * checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nightSosFlashesBrightAndStopsOnLeaving() {
        ActivityController<NightSosActivity> c = Robolectric.buildActivity(NightSosActivity.class).setup();
        NightSosActivity a = c.get();
        NightSosView nsv = a.findViewById(R.id.nsv);
        // While showing, the screen forces full brightness and holds a wake lock.
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The background alternates white and black; seeing each in turn proves it is flashing.
        assertTrue(Host.waitFor(() -> ((ColorDrawable) nsv.getBackground()).getColor() == Color.WHITE, 3000));
        assertTrue(Host.waitFor(() -> ((ColorDrawable) nsv.getBackground()).getColor() == Color.BLACK, 1000));

        // 屏幕上画出一列圆点
        Bitmap bmp = Bitmap.createBitmap(nsv.getWidth(), nsv.getHeight(), Bitmap.Config.ARGB_8888);
        nsv.draw(new Canvas(bmp));
        // Radius and gap are private to NightSosView. The dots are checked down the horizontal
        // centre of the screen.
        float r = ReflectionHelpers.getField(nsv, "circleRadius");
        float gap = ReflectionHelpers.getField(nsv, "circleGap");
        int x = a.getResources().getDisplayMetrics().widthPixels / 2;
        // The first dot's centre is at gap/3 + r, so that pixel is coloured. The point gap/3 + 2r
        // + gap/2 lies half a gap below the first dot, between dots, and must be black.
        assertNotEquals(Color.BLACK, bmp.getPixel(x, (int) (gap / 3 + r)));
        assertEquals(Color.BLACK, bmp.getPixel(x, (int) (gap / 3 + 2 * r + gap / 2)));

        c.pause().stop();
        // Stopping releases the wake lock.
        assertFalse(lock.isHeld());
        Host.settle(1500);
        // Forcing black after the in-flight flashes settle means a still-running timer would turn
        // it white within the next 5.5 seconds.
        nsv.setBackgroundColor(Color.BLACK);
        Host.settle(5500); // 离开后不再闪
        assertEquals(Color.BLACK, ((ColorDrawable) nsv.getBackground()).getColor());
        // 整屏铺白：下一次绘制时圆点之间是白的
        nsv.drawWhite();
        Bitmap white = Bitmap.createBitmap(nsv.getWidth(), nsv.getHeight(), Bitmap.Config.ARGB_8888);
        nsv.draw(new Canvas(white));
        // After drawWhite, the space between dots is white instead of black.
        assertEquals(Color.WHITE, white.getPixel(x, (int) (gap / 3 + 2 * r + gap / 2)));
        c.destroy();
    }

    @Test
    public void nightSosGivesBackItsTimerWakeLockAndAutoBrightness() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Automatic brightness is set before launch so the test can check it is still in place
        // after stop.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<NightSosActivity> c = Robolectric.buildActivity(NightSosActivity.class).setup();
        // Each resume replaces the timer. The old one must already be cancelled, because
        // Timer.schedule on a cancelled Timer throws IllegalStateException.
        Timer first = ReflectionHelpers.getField(c.get(), "timer");
        c.pause().resume(); // 多窗口里失去又得到焦点
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000)); // 前一个计时器已停
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        c.pause().stop();
        assertFalse(lock.isHeld());
        // The brightness mode found at launch must be back after stop.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        c.destroy();
    }

    @Test
    public void voiceHelpContactShowsItsPage() {
        Activity a = Robolectric.buildActivity(VoiceHelpContact.class).setup().get();
        // Only checks that the page renders its title text.
        assertTrue(Host.visibleTexts(a).contains("紧急联系人"));
    }

    @Test
    public void identityCardIsCheckedShownAndReopenedFromTheGrid() throws Exception {
        LostIdentityCardActivity card = Robolectric.buildActivity(LostIdentityCardActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Intent toEdit = shadowOf(card).getNextStartedActivity();
        LostIdentityEditActivity edit = Robolectric.buildActivity(LostIdentityEditActivity.class, toEdit).setup().get();

        // 从图库选照片再裁剪
        edit.findViewById(R.id.iv_head_edit).performClick();
        // The latest dialog is the photo-source chooser. tv_location is the gallery choice, which
        // starts an ACTION_GET_CONTENT pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real PNG is written to the cache dir so the file URI returned as the pick result can
        // be decoded.
        File photo = new File(edit.getCacheDir(), "relative.png");
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A successful pick immediately starts a crop intent, which names in EXTRA_OUTPUT the file
        // it expects. The test writes a JPEG there before returning RESULT_OK.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ((EditText) edit.findViewById(R.id.tv_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.tv_phone)).setText("1380000");
        ((EditText) edit.findViewById(R.id.tv_other_phone)).setText("13900000000");
        edit.findViewById(R.id.tv_bottom_right).performClick();
        // "1380000" has too few digits, so saving is refused with a toast and no page opens.
        assertEquals("联系电话不是一个有效号码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());

        ((EditText) edit.findViewById(R.id.tv_phone)).setText("13800000000");
        // The phone field regroups the digits as 3-4-4 while typing. The display page later shows
        // the same number without spaces.
        assertEquals("138 0000 0000", ((EditText) edit.findViewById(R.id.tv_phone)).getText().toString());
        edit.findViewById(R.id.tv_bottom_right).performClick();
        Intent show = shadowOf(edit).getNextStartedActivity();
        LostIdentityPhotoActivity photoCard = Robolectric.buildActivity(LostIdentityPhotoActivity.class, show).setup().get();
        List<String> texts = Host.visibleTexts(photoCard);
        assertTrue(texts.toString(), texts.contains("李四") && texts.contains("13800000000") && texts.contains("13900000000"));

        // 之后自救页直接打开证件卡
        TabSlefHelpActivity tab = Robolectric.buildActivity(TabSlefHelpActivity.class).setup().get();
        // Once a card is saved, grid item 6 opens the display page directly rather than the
        // editor.
        TabSlefHelpActivityTest.tap(tab, 6);
        Intent again = shadowOf(tab).getNextStartedActivity();
        assertEquals(LostIdentityPhotoActivity.class.getName(), again.getComponent().getClassName());
        LostIdentityPhotoActivity reopened = Robolectric.buildActivity(LostIdentityPhotoActivity.class, again).setup().get();
        assertTrue(Host.visibleTexts(reopened).contains("李四"));
        // The head image saved from the crop is loaded again when the card is reopened.
        assertTrue(((android.widget.ImageView) reopened.findViewById(R.id.ivIdentityHead)).getDrawable() != null);
        reopened.findViewById(R.id.tvIdentityModify).performClick();
        // Modify leads back to the editor.
        assertEquals(LostIdentityEditActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }
}
