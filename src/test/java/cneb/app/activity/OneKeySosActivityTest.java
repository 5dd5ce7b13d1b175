/*
 * Robolectric tests of OneKeySosActivity cover the location text and map marker, the dialogs that
 * save contacts, words, address and number, and the upload whose result is read back from the
 * server. The inherited login sets the current user before a screen is built, and dialog settings
 * must come back in a newly built screen for the same user only. Other tests cover an upload with
 * no active network, a recording file that appears only after the first play attempt, the login
 * prompt with no user, and a saved recording sent with the report.
 */
package cneb.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cneb.app.AppTest;
import cneb.app.BaseApplication;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.EmergencyContact;
import cneb.app.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key SOS: per-user settings, the location, and the report sent to the server. */
public class OneKeySosActivityTest extends AppTest {

    private static String text(OneKeySosActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the open dialog's fields in order and taps its OK. */
    private static void fillDialog(OneKeySosActivity a, int opener, Object... idAndText) {
        // Clicks the opener to show the dialog, then fills it. Arguments alternate view id and
        // text, so an odd count throws ArrayIndexOutOfBoundsException on the last id.
        a.findViewById(opener).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idAndText.length; i += 2) {
            ((EditText) d.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
        }
        d.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void reportWithContactsAndWordsReachesTheServer() throws Exception {
        String phone = AccountTest.newPhone();
        String user = AccountTest.registerOnServer(phone, "abcd1234");
        login(user, "王五");
        OneKeySosActivity a = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        // A hidden prompt frame means the logged-in screen is shown.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fl_frame).getVisibility());
        assertTrue(Host.waitFor(() -> text(a, R.id.tv_mlocation).equals("北京市东城区东长安街"), 3000));
        // The text is passed as the message; longitude is formatted in degrees and minutes.
        assertTrue(text(a, R.id.tv_lon_lat), text(a, R.id.tv_lon_lat).startsWith("东经：116 ° 24 ′"));
        // 个人信息来自服务器，随后地图上加上头像标记
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The marker is added only after the profile arrives, so the name is checked after the
        // wait.
        assertTrue(Host.waitFor(() -> map.markers.size() == 1, 5000));
        assertEquals("u" + phone, text(a, R.id.tv_name));

        fillDialog(a, R.id.tv_click_contact, R.id.et_contact1, "妈妈", R.id.et_number1, "13800000001",
                R.id.et_contact2, "爸爸", R.id.et_number2, "13800000002");
        fillDialog(a, R.id.tv_click_word, R.id.et_savename, "被困电梯，请速来");
        fillDialog(a, R.id.tv_click_address, R.id.et_savename, "东城区某小区3号楼");
        fillDialog(a, R.id.tv_num, R.id.et_savename, "13900000009");
        Host.settle(200);
        // Each contact is on its own line after a header, joined with CR LF; compare the layout
        // for a contact without a number further down.
        assertEquals("紧急联系人: \r\n妈妈: 13800000001\r\n爸爸: 13800000002", text(a, R.id.tv_emergency_contact));

        // 设置按用户保存：重开页面仍在
        OneKeySosActivity again = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        // A newly built screen for the same user reloads the settings saved through the dialogs.
        assertEquals("被困电梯，请速来", text(again, R.id.tv_emergency_words));
        assertEquals("东城区某小区3号楼", text(again, R.id.tv_address));
        assertEquals("13900000009", text(again, R.id.tv_num));
        assertTrue(Host.waitFor(() -> text(again, R.id.tv_mlocation).equals("北京市东城区东长安街"), 3000));

        again.findViewById(R.id.btn_confirm).performClick();
        // The loading overlay shows while the upload runs and must be gone once it ends.
        assertEquals(View.VISIBLE, again.findViewById(R.id.fl_loading).getVisibility());
        assertTrue(Host.waitFor(() -> again.findViewById(R.id.fl_loading).getVisibility() == View.GONE, 10000));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        String list = AccountTest.get("http://uc.backend.example:8080/getPublishByUserid?user_id=" + user);
        // The server list must hold the saved words and the located city, so the report reached
        // the server.
        assertTrue(list, list.contains("被困电梯，请速来") && list.contains("北京"));

        // 另一个用户看不到这些设置
        login("sos" + System.nanoTime(), "赵六");
        OneKeySosActivity other = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        // A different user starts with empty settings.
        assertEquals("", text(other, R.id.tv_emergency_words));
        assertEquals("", text(other, R.id.tv_address));
    }

    @Test
    public void failedUploadIsNotReportedAsSuccess() {
        login("sos" + System.nanoTime(), "王五");
        OneKeySosActivity a = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the upload cannot succeed, and the failure toast must be shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE, 10000));
        assertEquals("服务器异常，上传失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingRecordingDoesNotKeepTheVoiceFromPlayingLater() throws Exception {
        TabSlefHelpActivityTest.speaker();
        login("sos" + System.nanoTime(), "王五");
        // A fresh name, so no recording exists at first.
        String name = "求救" + System.nanoTime();
        BaseApplication.getInstance().setEmergencyVoiceName(name);
        OneKeySosActivity a = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        a.findViewById(R.id.tv_emergency_voice).performClick();
        assertEquals("找不到该录音文件，请重新录入。", ShadowToast.getTextOfLatestToast());
        // Writes an AMR header at the path the screen reads, after the first tap has failed.
        File f = new File(Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/" + name + ".amr");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        a.findViewById(R.id.tv_emergency_voice).performClick();
        // A second tap plays the new file, so the first failure left nothing that stops playback.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_play_btn).getVisibility());
    }

    @Test
    public void withoutLoginTheScreenAsksToLogIn() {
        OneKeySosActivity a = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_frame).getVisibility());
        a.findViewById(R.id.iv_to_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedVoiceGoesWithTheReportAndAContactWithoutNumberIsRead() throws Exception {
        String user = "sos" + System.nanoTime();
        login(user, "王五");
        EmergencyContact ec = new EmergencyContact();
        ec.person1 = "妈妈";
        ec.num1 = "";
        BaseApplication.getInstance().setEmergencyContact(ec);
        BaseApplication.getInstance().setEmergencyVoiceName("求救录音");
        File voice = new File(Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/求救录音.amr");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Every data source reports a 10000 ms duration and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));

        OneKeySosActivity a = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        // A contact with an empty number is still listed; the header has no space before the line
        // break, unlike the two-contact case.
        assertEquals("紧急联系人:\r\n妈妈: \r\n", text(a, R.id.tv_emergency_contact));
        a.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE, 10000));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        String list = AccountTest.get("http://uc.backend.example:8080/getPublishByUserid?user_id=" + user);
        // The report on the server carries a value ending in .amr, so the recording was sent with
        // it.
        assertTrue(list, list.contains(".amr\""));
    }
}
