/*
 * Robolectric tests for the voice and SMS emergency features. They cover recording and naming the
 * SOS voice, leaving in the middle of a recording, and choosing SMS contacts and dictated text.
 * They also cover adding, choosing, showing and deleting the help phrases. Robolectric's
 * MediaRecorder writes no audio, so speakInto puts bytes into whatever file the recorder is
 * writing, making the recording exist for the save paths. Several flows cross activities: the
 * tests build the started activity from the captured intent and hand its result back to the caller
 * with receiveResult, because separately built activities are not linked.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cneb.app.AppTest;
import cneb.app.BaseApplication;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording the SOS voice, the emergency SMS and the voice/text help phrases. */
public class VoiceHelpTest extends AppTest {

    /**
     * Reads a TextView's current text as a plain string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The microphone: what AudioUtil's recorder is writing now gets some bytes. */
    private static void speakInto(Object audioUtil) throws Exception {
        // The recorder is AudioUtil's private mediaRecorder field, and the shadow reports the
        // output path that AudioUtil set on it.
        MediaRecorder rec = ReflectionHelpers.getField(audioUtil, "mediaRecorder");
        // A few bytes are enough for the file to exist and be non-empty; nothing in these tests
        // plays them back.
        Files.write(new File(shadowOf(rec).getOutputPath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
    }

    @Test
    public void recordingIsSavedUnderItsName() throws Exception {
        // Logs in under a unique id for each run.
        login("rec" + System.nanoTime(), "王五");
        OneKeySosActivity sos = Robolectric.buildActivity(OneKeySosActivity.class).setup().get();
        sos.findViewById(R.id.tv_click_voice).performClick();
        Intent toRecord = shadowOf(sos).getNextStartedActivity();
        RecordVoiceActivity rec = Robolectric.buildActivity(RecordVoiceActivity.class, toRecord).setup().get();
        // Saving before anything has been recorded is refused with the toast_delete_failed string.
        rec.findViewById(R.id.btn_save).performClick();
        assertEquals(rec.getString(R.string.toast_delete_failed), ShadowToast.getTextOfLatestToast());

        rec.findViewById(R.id.iv_record).performClick();
        assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
        speakInto(ReflectionHelpers.getField(rec, "audioUtil"));
        // The pause gives the recording some length before the second tap stops it; once stopped,
        // the play button is shown.
        Host.settle(1500);
        rec.findViewById(R.id.iv_record).performClick();
        assertTrue(rec.findViewById(R.id.iv_play).isShown());

        rec.findViewById(R.id.btn_save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_savename)).setText("求救录音");
        d.findViewById(R.id.tv_ok).performClick();
        // The saved file is named from the dialog's text with an .amr extension, under the app's
        // external folder.
        assertTrue(new File(Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/求救录音.amr").exists());
        assertTrue(rec.isFinishing());
        // Result code 11 is what the SOS page receives; the chosen name is also stored on the
        // application.
        assertEquals(11, shadowOf(rec).getResultCode());
        assertEquals("求救录音", BaseApplication.getInstance().getEmergencyVocieName());
        // Robolectric does not route results between separately built activities, so the result is
        // handed back by hand.
        shadowOf(sos).receiveResult(toRecord, 11, shadowOf(rec).getResultIntent());
        assertEquals("求救录音", text(sos, R.id.tv_emergency_voice));
    }

    @Test
    public void leavingMidRecordingDropsItAndAFailedRenameIsNotASave() throws Exception {
        login("rec" + System.nanoTime(), "王五");
        ActivityController<RecordVoiceActivity> c = Robolectric.buildActivity(RecordVoiceActivity.class).setup();
        RecordVoiceActivity rec = c.get();
        rec.findViewById(R.id.iv_record).performClick();
        speakInto(ReflectionHelpers.getField(rec, "audioUtil"));
        c.pause().stop().restart().start().resume(); // 录音中按 Home 键又回来：可以重新录
        // After coming back, the record button is visible again and play stays hidden, so the
        // interrupted recording counts as nothing to save.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.iv_record).getVisibility());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.iv_play).getVisibility());
        rec.findViewById(R.id.btn_save).performClick();
        assertEquals(rec.getString(R.string.toast_delete_failed), ShadowToast.getTextOfLatestToast());

        // A fresh recorder page runs a full recording, so the only thing that can fail is the
        // rename.
        RecordVoiceActivity again = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        again.findViewById(R.id.iv_record).performClick();
        speakInto(ReflectionHelpers.getField(again, "audioUtil"));
        Host.settle(1500);
        again.findViewById(R.id.iv_record).performClick();
        again.findViewById(R.id.btn_save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_savename)).setText("5/12求救");
        d.findViewById(R.id.tv_ok).performClick();
        // A name containing a path separator makes the save fail: the page stays open and the
        // stored voice name stays empty.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("", BaseApplication.getInstance().getEmergencyVocieName());
    }

    /** Opens the contact editor from a slot, types the contact and hands the result back. */
    private static void editContact(VoiceHelpSmsActivity sms, int slot, String name, String phone) {
        // The slot tap opens the contact editor; it is built from that intent so the result can
        // flow back.
        sms.findViewById(slot).performClick();
        Intent i = shadowOf(sms).getNextStartedActivity();
        VoiceEmergencyContactActivity ed = Robolectric.buildActivity(VoiceEmergencyContactActivity.class, i).setup().get();
        ((EditText) ed.findViewById(R.id.et_name)).setText(name);
        ((EditText) ed.findViewById(R.id.et_phone)).setText(phone);
        ed.findViewById(R.id.bt_complete).performClick();
        // An invalid number keeps the editor open, so a result is delivered only when it finished.
        if (ed.isFinishing()) {
            shadowOf(sms).receiveResult(i, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        }
    }

    @Test
    public void smsCarriesTheContactsAndTheDictatedText() {
        VoiceHelpSmsActivity sms = Robolectric.buildActivity(VoiceHelpSmsActivity.class).setup().get();
        sms.findViewById(R.id.bt_send).performClick(); // 还没有联系人：先去填
        Intent first = shadowOf(sms).getNextStartedActivity();
        assertEquals(VoiceEmergencyContactActivity.class.getName(), first.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so a false proves the page put isNoContact=false
        // explicitly.
        assertFalse(first.getBooleanExtra("isNoContact", true));

        // Seven digits are rejected as an invalid phone number, and the slot keeps no contact.
        editContact(sms, R.id.contact_call_1, "妈妈", "1380000");
        assertEquals("您输入的手机号码无效\n请重新填写", ShadowToast.getTextOfLatestToast());
        editContact(sms, R.id.contact_call_1, "妈妈", "13800000001");
        editContact(sms, R.id.contact_call_2, "王小二哥哥", "13800000002");
        // A five-character name shows as its first four characters, two per line.
        assertEquals("王小\n二哥", text(sms, R.id.contact_call_2));

        sms.findViewById(R.id.bt_send).performClick();
        // With contacts present but no text, send is refused rather than opening the SMS app.
        assertEquals("要发送的短信内容为空", ShadowToast.getTextOfLatestToast());

        sms.findViewById(R.id.voice_start).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dictation dialog fills in its result after the pause, and complete copies it to the
        // page's text field.
        Host.settle(300);
        assertEquals("我在北京市东城区，需要帮助", ((EditText) d.findViewById(R.id.et_result)).getText().toString());
        d.findViewById(R.id.bt_complete).performClick();
        assertEquals("我在北京市东城区，需要帮助", text(sms, R.id.et_voice_result));

        sms.findViewById(R.id.bt_send).performClick();
        Intent send = shadowOf(sms).getNextStartedActivity();
        // The SMS intent joins both contacts' numbers with "; " in slot order and carries the
        // dictated text as the body.
        assertEquals("13800000001; 13800000002", send.getStringExtra("address"));
        assertEquals("我在北京市东城区，需要帮助", send.getStringExtra("sms_body"));

        // 联系人留着，下次打开还在
        VoiceHelpSmsActivity again = Robolectric.buildActivity(VoiceHelpSmsActivity.class).setup().get();
        // A new instance shows the first contact again, so contacts are stored rather than kept in
        // the activity.
        assertEquals("妈妈", text(again, R.id.contact_call_1));
    }

    @Test
    public void releasingRightAfterTheLongPressStopsTheRecorder() {
        YuyinHelpActivity a = Robolectric.buildActivity(YuyinHelpActivity.class).setup().get();
        // The right button switches to the voice mode, where holding the layout records.
        a.findViewById(R.id.yuyin_right_btn).performClick();
        View hold = a.findViewById(R.id.yuyin_voice_layout);
        hold.performLongClick();
        Object audio = ReflectionHelpers.getField(a, "audioUtil");
        // The long press creates the recorder; the immediate ACTION_UP on the next line must
        // release it and null the field.
        assertTrue(ReflectionHelpers.getField(audio, "mediaRecorder") != null);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // 不到一秒就松手
        assertNull(ReflectionHelpers.getField(audio, "mediaRecorder"));
        // Too short a recording offers no save button.
        assertFalse(a.findViewById(R.id.yuyin_voice_save).isShown());
    }

    /**
     * Lists the ids of every stored phrase row in the order findAll returns them.
     */
    private static List<String> rows(YuyinHelpActivity a) throws Exception {
        List<String> ids = new ArrayList<>();
        for (YuyinEntity e : DbUtils.create(a).findAll(YuyinEntity.class)) ids.add(e.getId());
        return ids;
    }

    @Test
    public void helpPhrasesAreAddedNamedShownAndDeleted() throws Exception {
        TabSlefHelpActivityTest.speaker();
        ActivityController<YuyinHelpActivity> c = Robolectric.buildActivity(YuyinHelpActivity.class).setup();
        YuyinHelpActivity a = c.get();
        // Before any change, the first view shows the first default phrase.
        assertEquals(a.getString(R.string.yuyin_content_default1), text(a, R.id.yuyin_view1_text));

        ((EditText) a.findViewById(R.id.yuyin_edit)).setText("我被困在电梯里");
        // The counter shows the typed length against a limit of 40: this phrase has seven
        // characters, so it reads "7/40".
        assertEquals("7/40", text(a, R.id.yuyin_text_number));
        a.findViewById(R.id.yuyin_save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // 长按录音，松手结束，起名保存
        a.findViewById(R.id.yuyin_right_btn).performClick();
        a.findViewById(R.id.yuyin_voice_layout).performLongClick();
        speakInto(ReflectionHelpers.getField(a, "audioUtil"));
        // 2.5 seconds is long enough for the release to count as a finished recording.
        Host.settle(2500);
        a.findViewById(R.id.yuyin_voice_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音完毕", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.yuyin_voice_save).performClick();
        Intent toName = shadowOf(a).getNextStartedActivity();
        YuyinEditDialogActivity name = Robolectric.buildActivity(YuyinEditDialogActivity.class, toName).setup().get();
        // Saving with an empty name is refused with the yuyin_please_write string; the name is
        // then typed and saved.
        name.findViewById(R.id.yuyin_window_save).performClick();
        assertEquals(a.getString(R.string.yuyin_please_write), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.yuyin_window_edit)).setText("呼救");
        name.findViewById(R.id.yuyin_window_save).performClick();
        shadowOf(a).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // Two default rows come first with ids "1" and "2", followed by the typed phrase and the
        // recorded voice, each stored with its text or name as its id.
        assertEquals("[1, 2, 我被困在电梯里, 呼救]", rows(a).toString());

        // 预设：选新文字和新录音，取消两个默认
        a.findViewById(R.id.yuyin_yushe_layout).performClick();
        // Menu positions follow the rows above: 0 and 1 are the defaults, 2 the typed phrase and 3
        // the recording.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.yuyin_menu);
        for (int pos : new int[]{2, 0, 3, 1}) list.performItemClick(null, pos, pos);
        menu.findViewById(R.id.window_menu_exit).performClick();
        assertFalse(menu.isShowing());
        // Closing the menu applies the choice: the first view shows the new text and the second
        // view shows the recording's name.
        assertEquals("我被困在电梯里", text(a, R.id.yuyin_view1_text));
        assertEquals("呼救", text(a, R.id.yuyin_view2_title));
        // 再次打开：选择还在
        YuyinHelpActivity reopened = Robolectric.buildActivity(YuyinHelpActivity.class).setup().get();
        assertEquals("我被困在电梯里", text(reopened, R.id.yuyin_view1_text));
        assertEquals("呼救", text(reopened, R.id.yuyin_view2_title));
        // Choosing phrases only changes the selection; the stored rows are the same four.
        assertEquals("[1, 2, 我被困在电梯里, 呼救]", rows(a).toString());

        a.findViewById(R.id.yuyin_help_btn).performClick();
        // The help page is built from the intent the help button started, and it shows the chosen
        // text and voice.
        ShowHelpActivity show = Robolectric.buildActivity(ShowHelpActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("我被困在电梯里", text(show, R.id.showhelp_text_title));
        assertEquals("呼救", text(show, R.id.showhelp_voice_title));
        // The page's private player is read by reflection to confirm that the chosen recording is
        // playing.
        assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(show, "player")).isPlaying());

        // 删除：默认条目不能删，录音可以
        a.findViewById(R.id.yuyin_yushe_layout).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.yuyin_menu);
        // The delete buttons are reached through the adapter's getView, because the menu list is
        // not laid out in the test.
        list.getAdapter().getView(0, null, list).findViewById(R.id.yuyin_list_delete).performClick();
        assertEquals("默认条目不可删除", ShadowToast.getTextOfLatestToast());
        // Deleting the chosen recording at position 3 removes its row, and the second view falls
        // back to the first default's text.
        list.getAdapter().getView(3, null, list).findViewById(R.id.yuyin_list_delete).performClick();
        assertEquals("[1, 2, 我被困在电梯里]", rows(a).toString());
        assertEquals(a.getString(R.string.yuyin_content_default1), text(a, R.id.yuyin_view2_title));
    }
}
