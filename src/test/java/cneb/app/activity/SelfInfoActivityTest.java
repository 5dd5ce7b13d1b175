/*
 * Tests the profile screen and the edit-info form against the account server that AccountTest
 * talks to. Each test creates a fresh user and clears the cached BaseApplication.USER_INFO so the
 * screen must reload it, then checks both the UI and the server's stored profile.
 * Host.newHttpUtils replaces the answers of named endpoints to drive the failure paths. Photo
 * flows feed results back through receiveResult in the order pick, crop, upload.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cneb.app.AppTest;
import cneb.app.BaseApplication;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (name, gender, head image, log out) and the edit-info form. */
public class SelfInfoActivityTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String newUser() throws Exception {
        // Clearing the static cached profile makes the next screen fetch the new user's profile
        // instead of showing the previous one.
        BaseApplication.USER_INFO = null;
        return AccountTest.newUser();
    }

    /** The server's profile of that user, as personalInfo answers. */
    private static String profile(String uid) throws Exception {
        return AccountTest.get("http://userinfo.example:8080/personalInfo?user_id=" + uid);
    }

    /** Opens the rename popup, types the name and confirms; returns the name the popup showed. */
    private static String rename(SelfInfoActivity a, String name) {
        a.findViewById(R.id.btnUserName).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = p.getContentView().findViewById(R.id.new_user_name_input);
        // Read before typing, so it holds whatever name the popup prefilled from the current
        // profile.
        String shown = input.getText().toString();
        input.setText(name);
        p.getContentView().findViewById(R.id.confirm_update_user_name).performClick();
        return shown;
    }

    @Test
    public void renamesSetsGenderChangesHeadAndLogsOut() throws Exception {
        String uid = newUser();
        SelfInfoActivity a = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        // The screen fetches the profile on open and stores it in the static USER_INFO.
        assertTrue(Host.waitFor(() -> BaseApplication.USER_INFO != null, 5000));
        // A new user has no gender, so the prompt text shows.
        assertEquals("请选择", text(a, R.id.tvUserGender));

        rename(a, "新昵称");
        assertTrue(Host.waitFor(() -> "新昵称".equals(text(a, R.id.tvUserName)), 5000));
        // A rename also updates the header name, a second view.
        assertEquals("新昵称", text(a, R.id.tvSlefName));

        a.findViewById(R.id.btnUserGender).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.checkbox_dialog_radio02)).setChecked(true);
        d.findViewById(R.id.checkbox_dialog_right).performClick();
        assertTrue(Host.waitFor(() -> "女".equals(text(a, R.id.tvUserGender)), 5000));
        assertTrue(profile(uid).contains("\"gender\":\"2\""));

        // 头像：相册选图 -> 裁剪 -> 上传
        a.findViewById(R.id.ivSlefHead).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_album).performClick();
        // The album choice starts ACTION_PICK for a result; the URI returned from it is then
        // handed to a crop intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap head = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop returns the bitmap inline under "data", and that bitmap is what gets uploaded.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        assertTrue(Host.waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Host.waitFor(() -> BaseApplication.USER_INFO.getHeadPhotohead().contains("/upload/"), 5000));
        String headUrl = BaseApplication.USER_INFO.getHeadPhotohead();
        // The uploaded head URL must serve a non-empty body.
        assertTrue(AccountTest.get(headUrl).length() > 0);

        // 头像：拍照 -> 裁剪 -> 上传
        a.findViewById(R.id.ivSlefHead).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // 相机应用把照片写到应用要的位置
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = a.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The crop input is the captured file itself. Its width of 640 proves the crop starts from
        // the camera output and not from the earlier album image.
        assertEquals(640, android.graphics.BitmapFactory.decodeFile(crop.getData().getPath()).getWidth());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        assertTrue(Host.waitFor(() -> !headUrl.equals(BaseApplication.USER_INFO.getHeadPhotohead()), 5000));
        // The server stores the head path without scheme and host, so the local URL is compared
        // with the host part stripped.
        assertTrue(profile(uid).contains(BaseApplication.USER_INFO.getHeadPhotohead().replaceAll("^http://[^/]+", "")));
        assertTrue(AccountTest.get(BaseApplication.USER_INFO.getHeadPhotohead()).length() > 0);

        a.findViewById(R.id.btnLogout).performClick();
        // Confirming logout finishes the activity with RESULT_OK, clears the login state and
        // empties the stored user id.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(BaseApplication.getInstance().isLogin());
        assertEquals("", SharePersistent.getInstance().getString(a, "LOGIN_USER_ID", ""));
    }

    @Test
    public void unreadableProfileAndSaveAnswersAreShownAsFailures() throws Exception {
        String uid = newUser();
        // 个人信息回来的列表里没有这个用户
        Host.newHttpUtils(c -> Host.answering(c, "personalInfo", "{\"numFound\":0,\"docs\":[]}"));
        SelfInfoActivity a = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> a.getString(R.string.userinfo_fail_tips).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 保存昵称的应答是空的或不是JSON：修改失败
        for (String answer : new String[]{"", "<html><body>502 Bad Gateway</body></html>"}) {
            Host.newHttpUtils(c -> Host.answering(c, "savePerson", answer));
            rename(a, "新昵称");
            assertTrue(Host.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The toast is reset so each iteration's wait sees only its own toast.
            ShadowToast.reset();
        }
        // 保存成功，刷新回来的资料里没有昵称：再改名时输入框是空的
        Host.newHttpUtils(c -> Host.answering(c, "personalInfo", "{\"docs\":[{\"userId\":\"" + uid + "\"}]}"));
        rename(a, "新昵称");
        assertTrue(Host.waitFor(() -> BaseApplication.USER_INFO != null, 5000));
        assertEquals("", rename(a, "再改"));
    }

    @Test
    public void editFormUploadsAPhotoAndSavesChanges() throws Exception {
        String uid = newUser();
        ChangeUserinfoActivity a = Robolectric.buildActivity(ChangeUserinfoActivity.class).setup().get();
        File photo = new File(a.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(R.id.avatar).performClick();
        // Item 1 of the avatar chooser picks from storage.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String email = "e" + uid + "@mail.example";
        ((EditText) a.findViewById(R.id.text_nick_name)).setText("改名" + uid);
        ((EditText) a.findViewById(R.id.text_email)).setText(email);
        // 头像上传完成（进度框关闭）后再提交
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        a.findViewById(R.id.btn_confirm_update).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String p = profile(uid);
        // The new name, the email and an uploaded head path must all reach the server's profile.
        assertTrue(p, p.contains("\"name\":\"改名" + uid + "\"") && p.contains(email) && p.contains("/upload/"));

        // 被占用的邮箱：提示对应的结果码
        newUser();
        ChangeUserinfoActivity b = Robolectric.buildActivity(ChangeUserinfoActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.text_email)).setText(email);
        b.findViewById(R.id.btn_confirm_update).performClick();
        // Reusing another user's email returns a result code the form shows as change_tips_10, and
        // the form stays open.
        assertTrue(Host.waitFor(() -> b.getString(R.string.change_tips_10).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(b.isFinishing());
    }
}
