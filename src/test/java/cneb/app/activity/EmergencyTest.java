/*
 * Tests for the missing-person notice screens, run against stub services. publish posts a notice
 * as JSON the way another device of the same user would, and myNotices fetches that user's notices
 * as raw JSON. Each test that checks a listing takes its uid from AccountTest.newUser, and the
 * first listing test expects that user to start with no notices. The tests cover the notice page's
 * web view, clue posting, favourites and sharing; publishing through the form with a head photo
 * and province and city spinners; and deleting from My Notices, including select-all and reuse of
 * list rows.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URLEncoder;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.utils.FileUtils;
import cneb.app.utils.SharePersistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Missing-person notices: the notice page, publishing one, my notices. */
public class EmergencyTest extends AppTest {

    /**
     * Callers check only substrings of the returned JSON, such as a name, "pSex":"2" or
     * "numFound":0.
     */
    private static String myNotices(String uid) throws Exception {
        return AccountTest.get("http://uc.app.example:8080/AppSearchPersonColl?userId=" + uid);
    }

    /** A notice as another device of this user publishes it. */
    private static void publish(String uid, String name) throws Exception {
        // Publishes with an empty headimgurl, so the notice has no photo.
        publish(uid, name, "");
    }

    private static void publish(String uid, String name, String photo) throws Exception {
        // The JSON is built by joining strings, so name, uid and photo must not contain quotes or
        // backslashes. The whole document is sent form-encoded in UTF-8 as the message field.
        String json = "{\"pname\":\"" + name + "\",\"psex\":\"女\",\"birthdate\":\"2010-1-2\",\"losttime\":\"2017-8-1\","
                + "\"lostaddress\":\"车站\",\"userId\":\"" + uid + "\",\"contactphone\":\"13800138000\",\"headimgurl\":\"" + photo + "\"}";
        AccountTest.post("http://uc.service.example:8080/APPSearchPersonServlet", "message=" + URLEncoder.encode(json, "UTF-8"));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void noticePageLoadsTakesAClueFavouritesAndShares() throws Exception {
        AccountTest.newUser();
        EmergencyDetailEntity e = new EmergencyDetailEntity();
        e.setId("XR1002");
        e.setPid("P1002");
        e.setPName("周小雨");
        e.setPSex("2");
        e.setHeadPhoto("http://uc.alertnews.example:8080/upload/notice/P1002.jpg");
        e.setChannelId("T1399700447917");
        EmergencyDetailActivity a = Robolectric.buildActivity(EmergencyDetailActivity.class,
                new Intent().putExtra("DETAIL_ENTITY", e).putExtra("pid", "P1002")).setup().get();
        String url = "http://uc.alertnews.example:8080/app/searchPerInfo.jsp?pid=P1002";
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.wb_webWiew)).getLastLoadedUrl());
        assertTrue(AccountTest.get(url).contains("周小雨"));

        a.findViewById(R.id.detail_pinglun_btn).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String clue = "在车站见过她" + System.nanoTime();
        ((EditText) p.getContentView().findViewById(R.id.pinglun_content)).setText(clue);
        // The log mark is taken before the clue is submitted, so only this clue's post is
        // examined.
        int mark = CommentDialogAndScreenShotTest.logLines();
        p.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
        assertTrue(Host.waitFor(() -> a.getString(R.string.pinglun_success_tips).equals(ShadowToast.getTextOfLatestToast()), 5000));
        CommentDialogAndScreenShotTest.assertPostedFor(mark, "XR1002");
        assertTrue(AccountTest.get("http://comments.example:8080/GetLiuYansServlet?pageid=XR1002").contains(clue));

        DbUtils db = DbUtils.create(a);
        // Any stored row for this id is removed first, so the first collect click adds a row
        // instead of removing one.
        db.deleteById(EmergencyDetailEntity.class, "XR1002");
        a.findViewById(R.id.detail_collect).performClick();
        assertEquals(a.getString(R.string.detail_collect_success), ShadowToast.getTextOfLatestToast());
        DetailEntity saved = db.findById(DetailEntity.class, "XR1002");
        assertEquals("周小雨", saved.emergencyName);
        assertEquals("T1399700447917", saved.getPageId());
        a.findViewById(R.id.detail_collect).performClick();
        assertNull(db.findById(DetailEntity.class, "XR1002"));

        a.findViewById(R.id.detail_share).performClick();
        assertEquals("寻人启事", OnekeyShare.last.title);
        assertEquals(url, OnekeyShare.last.url);
        assertEquals(e.getHeadPhoto(), OnekeyShare.last.imageUrl);
    }

    @Test
    public void publishedNoticeWithPhotoAppearsInMyNoticesAndABadPhoneIsRefused() throws Exception {
        String uid = AccountTest.newUser();
        // The city list asset is stored under sCITY_LIST_KEY before the activity is built, because
        // the spinner counts are checked against it later.
        SharePersistent.getInstance().putString(RuntimeEnvironment.getApplication(), "sCITY_LIST_KEY",
                FileUtils.getFromAssets(RuntimeEnvironment.getApplication(), "ub_city.txt"));
        AddEmergencyInfoActivity a = Robolectric.buildActivity(AddEmergencyInfoActivity.class).setup().get();
        Host.settle(300);
        assertFalse(a.findViewById(R.id.bt_pulic).isClickable()); // 还没填、没有头像

        // 头像：图库选图 -> 裁剪 -> 上传
        a.findViewById(R.id.civ_Head).performClick();
        // In the head-photo dialog, tv_location is the gallery choice, and clicking it starts a
        // pick for result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answering the pick with a content URI makes the activity start a crop request, which is
        // read next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 300x300 JPEG at the crop's EXTRA_OUTPUT path itself, so a file exists
        // when the crop result arrives with null data and the upload can run.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(Host.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        String name = "寻人" + uid;
        type(a, R.id.et_name, name);
        ((android.widget.RadioButton) a.findViewById(R.id.rb_woman)).setChecked(true);
        type(a, R.id.et_adress, "西湖边");
        type(a, R.id.et_describe, "穿红衣服");
        type(a, R.id.et_contacts_name, "家长");
        Spinner province = a.findViewById(R.id.spinner_provincial);
        // There are 34 provinces. Selecting index 2 must reload the city spinner with 3 entries,
        // and city index 1 must be the expected name; Host.settle runs after each selection before
        // counts are read.
        assertEquals(34, province.getCount());
        province.setSelection(2);
        Host.settle(300);
        Spinner city = a.findViewById(R.id.spinner_city);
        assertEquals(3, city.getCount());
        city.setSelection(1);
        Host.settle(300);
        assertEquals("保定市", ((TextView) city.getSelectedView()).getText().toString());

        type(a, R.id.et_contacts_phone, "12345");
        a.findViewById(R.id.bt_pulic).performClick();
        // A bad number must clear only the phone field, since the other fields are reused for the
        // successful publish below.
        assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.et_contacts_phone)).getText().toString());
        assertFalse(a.isFinishing());

        type(a, R.id.et_contacts_phone, "13800138000");
        // Entering a valid number alone is enough to make the button clickable again.
        assertTrue(a.findViewById(R.id.bt_pulic).isClickable());
        a.findViewById(R.id.bt_pulic).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        String mine = myNotices(uid);
        // The raw listing must contain the name, sex code 2 from the woman radio button and an
        // /upload/ path from the uploaded photo. The listing is the failure message.
        assertTrue(mine, mine.contains(name) && mine.contains("\"pSex\":\"2\"") && mine.contains("/upload/"));

        MyFindPeopleActivity my = Robolectric.buildActivity(MyFindPeopleActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> Host.visibleTexts(my).contains(name), 5000));
        assertTrue(Host.visibleTexts(my).contains("女性"));
    }

    @Test
    public void myNoticesDeleteTheChosenOneAndAnEmptyPageLeadsHome() throws Exception {
        String uid = AccountTest.newUser();
        MyFindPeopleActivity empty = Robolectric.buildActivity(MyFindPeopleActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> empty.findViewById(R.id.ll_empty_page).getVisibility() == View.VISIBLE, 5000));
        empty.findViewById(R.id.btnBottom).performClick();
        Intent home = shadowOf(empty).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("to_tab_indext_page", 0));

        publish(uid, "甲" + uid);
        publish(uid, "乙" + uid); // 最新的在前
        MyFindPeopleActivity a = Robolectric.buildActivity(MyFindPeopleActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.xrecyclerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 2, 5000));
        Host.settle(200);
        a.findViewById(R.id.tv_cancle).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBottom).getVisibility());
        Host.settle(200);
        // Row 0 holds the later publish, so deleting it must leave the notice published first.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltDetail).performClick();
        a.findViewById(R.id.btn_Del).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // common_dialog_left is the confirming button in the delete dialog, and the count must
        // drop to 1.
        d.findViewById(R.id.common_dialog_left).performClick(); // 删除
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 1, 5000));
        String mine = myNotices(uid);
        assertTrue(mine, mine.contains("甲" + uid) && !mine.contains("乙" + uid));
        Host.settle(200);
        assertTrue(Host.visibleTexts(a).contains("甲" + uid));
        assertFalse(Host.visibleTexts(a).contains("乙" + uid));
    }

    @Test
    public void myNoticesShowTheirOwnPhotoAndDeleteWhatIsCheckedAfterSelectAll() throws Exception {
        String uid = AccountTest.newUser();
        publish(uid, "甲" + uid);
        publish(uid, "乙" + uid, "http://uc.alertnews.example:8080/upload/notice/P1001.jpg"); // 最新的在前
        MyFindPeopleActivity a = Robolectric.buildActivity(MyFindPeopleActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.xrecyclerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 2, 5000));
        // 显示过照片的行复用给没有照片的启事：显示默认头像
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        ImageView head = h.itemView.findViewById(R.id.ivUsrHead);
        assertTrue(Host.waitFor(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.missing_upload_photo, 5000));
        rv.getAdapter().bindViewHolder(h, 1);
        assertEquals(R.drawable.missing_upload_photo, shadowOf(head.getDrawable()).getCreatedFromResId());
        rv.getAdapter().bindViewHolder(h, 0);

        // 勾一条, 全选, 取消再勾上这一条, 删除: 两条都删
        a.findViewById(R.id.tv_cancle).performClick();
        Host.settle(200);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltDetail).performClick();
        a.findViewById(R.id.btnAllCheck).performClick();
        Host.settle(200);
        // After select-all, the first click unchecks row 0 and the second checks it again, so both
        // rows are checked when delete is pressed.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltDetail).performClick();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltDetail).performClick();
        a.findViewById(R.id.btn_Del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_left).performClick();
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 0, 5000));
        // The server listing must then report zero notices for this user, not just the emptied
        // adapter.
        assertTrue(myNotices(uid).contains("\"numFound\":0"));
    }
}
