/*
 * Drives the account screens against the backend replacement. Tests type into fields, click
 * buttons and then wait through Host.waitFor for the screen to finish or for a dialog or toast.
 * Helpers talk to the server directly as another device would, and read the SMS codes and request
 * lines it appends to target/stub-server.log. Each test records the log size first so that later
 * checks look only at newer lines. State carried between steps lives in SharePersistent prefs, the
 * Robolectric dialog list and that log file.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, QQ/Weibo login, register with the SMS code, forgotten and changed password, against the backend replacement. */
public class AccountTest extends AppTest {
    /**
     * Every registration in these tests reuses this one card number.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Builds an 11-digit number from "139" and the last 8 digits of nanoTime, zero-padded;
     * nanoTime 1234567 gives "13901234567".
     */
    static String newPhone() {
        return "139" + String.format("%08d", Math.abs(System.nanoTime()) % 100000000L);
    }

    /** A POST to the backend replacement, as another device would send it. */
    static String post(String url, String body) throws Exception {
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // refused POST fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A GET to the backend replacement; the answer's text. */
    static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A user registered on the backend replacement and logged in on this device; returns its id. */
    static String newUser() throws Exception {
        // Stores the login under the name "u" + phone, matching the pname that registerOnServer
        // sends.
        String phone = newPhone();
        String uid = registerOnServer(phone, "abcd1234");
        login(uid, "u" + phone);
        return uid;
    }

    static String registerOnServer(String phone, String pwd) throws Exception {
        // The registration answer is ignored; the user id comes from the login that follows.
        post("http://uc.example:8080/AppRegistLast", "pname=u" + phone + "&password=" + pwd + "&phone=" + phone + "&pcard=" + ID_CARD);
        // Pulls the userId value out of the JSON text, so {"userId":"42",...} becomes "42";
        // without a match replaceAll returns the whole answer unchanged.
        return serverLogin(phone, pwd).replaceAll(".*\"userId\":\"([^\"]*)\".*", "$1");
    }

    static String serverLogin(String phone, String pwd) throws Exception {
        // The password is URL-encoded so that characters such as & or + stay inside the one
        // parameter; the body is empty.
        return post("http://uc.newsapp.example:8080/appLogin?phonenew=true&loginname=" + phone + "&password="
                + URLEncoder.encode(pwd, "UTF-8"), "");
    }

    /** The SMS code the server printed to its log for this phone. */
    static String smsCode(String phone) {
        // A holder is needed because the lambda cannot assign a local variable.
        AtomicReference<String> code = new AtomicReference<>();
        Host.waitFor(() -> {
            try {
                // Rereads the whole log on each poll; the last matching line wins, so a code sent
                // again for the same phone replaces the earlier one.
                for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
                    if (line.startsWith("[短信] " + phone + " 验证码 ")) {
                        // The code is whatever follows the line's last space.
                        code.set(line.substring(line.lastIndexOf(' ') + 1));
                    }
                }
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a missing or unreadable log
                // fails the test through this wrapper.
                throw new RuntimeException(e);
            }
            return code.get() != null;
        }, 5000);
        // Null if no code was logged within 5000 ms.
        return code.get();
    }

    /** How many lines the server has logged so far. */
    static int logSize() throws Exception {
        return Files.readAllLines(Paths.get("target/stub-server.log")).size();
    }

    /** Whether the server logs this request ("METHOD [https://]host/path[?query] -> code") after its first `from` lines. */
    static boolean served(int from, String request) {
        // min(from, size) keeps subList valid when the log has fewer lines than from; the result
        // is false if nothing matches within 3000 ms.
        return Host.waitFor(() -> {
            try {
                List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"));
                return lines.subList(Math.min(from, lines.size()), lines.size()).stream().anyMatch(l -> l.contains(request));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 3000);
    }

    /** The message of the topmost message dialog (showToastDlg) still shown. */
    static String dialogText() {
        // Walks from the latest dialog back so the topmost wins; dismissed dialogs and those
        // without the message view are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView msg = shown.get(i).findViewById(R.id.common_dialog_msg);
            if (msg != null && shown.get(i).isShowing()) {
                return msg.getText().toString();
            }
        }
        return null;
    }

    /**
     * Sets the text directly, without key events; the cast fails if the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T next(Class<T> cls) {
        // Consumes the started intent; the class name is checked before the activity is built from
        // it.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static String pref(String key) {
        // An absent key reads as "", which the tests use to mean nobody is logged in.
        return SharePersistent.getInstance().getString(RuntimeEnvironment.getApplication(), key, "");
    }

    static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, pwd);
        // Clears earlier dialogs so dialogText after the click shows only this attempt's message.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        login.findViewById(R.id.loginbutton).performClick();
        // Waits for either outcome and asserts nothing; callers check isFinishing or dialogText
        // themselves.
        Host.waitFor(() -> login.isFinishing() || dialogText() != null, 5000);
        return login;
    }

    @Test
    public void registerWithTheServersCodeThenLogIn() throws Exception {
        String phone = newPhone();
        // Taken before any request, so served sees only this test's lines.
        int log = logSize();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        PreRegisterActivity pre = next(PreRegisterActivity.class);
        type(pre, R.id.etPrePhone, phone);
        pre.findViewById(R.id.btnPreGetSmsCode).performClick();
        // smsCode waits until the server has logged the code sent by the click above.
        type(pre, R.id.etPreSmsCode, smsCode(phone));
        pre.findViewById(R.id.btnPreNext).performClick();
        Host.waitFor(pre::isFinishing, 5000);
        CompleteRegisterActivity complete = next(CompleteRegisterActivity.class);
        type(complete, R.id.etUsrName, "tester" + phone.substring(7));
        type(complete, R.id.etNewPwd, "abcd1234");
        type(complete, R.id.etAgainNewPwd, "abcd1234");
        type(complete, R.id.etIDCard, ID_CARD);
        complete.findViewById(R.id.btnFinishRegister).performClick();

        // The flow started from the login screen, and completing registration finishes that screen
        // too.
        assertTrue(Host.waitFor(login::isFinishing, 8000));
        assertTrue(complete.isFinishing());
        assertEquals("tester" + phone.substring(7), pref("LOGIN_NAME"));
        assertFalse(pref("LOGIN_USER_ID").isEmpty());
        // 密码与身份证号只走 TLS, 登录密码也不在地址里
        assertTrue(served(log, " POST https://uc.example/AppRegistLast -> 200"));
        assertTrue(served(log, " POST https://uc.newsapp.example/appLogin?phonenew=true&loginname=tester" + phone.substring(7) + " -> 200"));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "right1234");
        LoginActivity login = logIn(phone, "wrong1234");
        // A wrong password keeps the login screen open with the server's message in the dialog.
        assertEquals("密码错误", dialogText());
        assertFalse(login.isFinishing());
        logIn(newPhone(), "right1234");
        assertEquals("该用户不存在", dialogText());
        // Neither refused attempt stored a login name.
        assertEquals("", pref("LOGIN_NAME"));
        assertTrue(logIn(phone, "right1234").isFinishing());
        assertEquals("u" + phone, pref("LOGIN_NAME"));
    }

    @Test
    public void registerRefusesBadPasswordsIdCardAndATakenPhone() throws Exception {
        String taken = newPhone();
        registerOnServer(taken, "abcd1234");
        // The phone arrives as the extra the form reads, so the previous screen is not needed.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CompleteRegisterActivity.class).putExtra("key_trans_phone", taken);
        CompleteRegisterActivity a = Robolectric.buildActivity(CompleteRegisterActivity.class, i).setup().get();
        type(a, R.id.etIDCard, ID_CARD);
        // Each row holds the new password, its repeat, the expected dialog and what the password
        // field holds afterwards. The 6-character one is too short and stays in the field; the
        // other two clear it.
        String[][] cases = {{"abc123", "abc123", "密码格式错误,请输入8-20位密码", "abc123"},
                {"abcd_1234", "abcd_1234", "您输入的密码包含特殊字符,请重新输入", ""},
                {"abcd1234", "abcd12345", "两次填写的密码不一致,请重新填写", ""}};
        for (String[] c : cases) {
            type(a, R.id.etNewPwd, c[0]);
            type(a, R.id.etAgainNewPwd, c[1]);
            a.findViewById(R.id.btnFinishRegister).performClick();
            assertEquals(c[2], dialogText());
            assertEquals(c[3], ((EditText) a.findViewById(R.id.etNewPwd)).getText().toString());
        }
        type(a, R.id.etNewPwd, "abcd1234");
        type(a, R.id.etAgainNewPwd, "abcd1234");
        // A different card number is refused by the form with the format message.
        type(a, R.id.etIDCard, "110105194912310021");
        a.findViewById(R.id.btnFinishRegister).performClick();
        assertEquals("填写身份证号格式不正确", dialogText());
        type(a, R.id.etIDCard, ID_CARD);
        a.findViewById(R.id.btnFinishRegister).performClick();
        // The wait's result is not asserted; the assertEquals after it gives the readable failure.
        Host.waitFor(() -> "该手机号已注册".equals(dialogText()), 5000);
        assertEquals("该手机号已注册", dialogText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void qqAndWeiboLoginMakeTheUserAndLogIn() throws Exception {
        // 绑定接口回的是空的或出错的结果码：登录失败，不留登录状态
        for (String answer : new String[]{"", "{\"result\":\"1\"}"}) {
            // Changes the shared base client, so the HttpUtils that the new LoginActivity creates
            // sees this answer for bindLogin.
            Host.newHttpUtils(c -> Host.answering(c, "bindLogin", answer));
            LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            refused.findViewById(R.id.btn_qq_login).performClick();
            assertTrue(Host.waitFor(() -> refused.getString(R.string.login_fail_tips).equals(dialogText()), 5000));
            assertFalse(refused.isFinishing());
            assertEquals("", pref("LOGIN_USER_ID"));
        }
        // Restores the plain client so the logins below reach the server.
        Host.newHttpUtils(c -> c);
        String[] userIds = new String[2];
        int[] buttons = {R.id.btn_qq_login, R.id.btn_weibo_login};
        for (int k = 0; k < 2; k++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(buttons[k]).performClick();
            assertTrue(Host.waitFor(login::isFinishing, 5000));
            assertEquals("测试用户", pref("LOGIN_NAME"));
            userIds[k] = pref("LOGIN_USER_ID");
            // The head address is kept under a key prefixed by the user's id.
            assertEquals("http://uc.example:8080/images/head_default.png", pref(userIds[k] + "user_head_url"));
        }
        // Both providers yield the same name but must give different users.
        assertFalse(userIds[0].equals(userIds[1]));
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        String uid = registerOnServer(phone, "old12345");
        int log = logSize();
        // 短信接口回的是出错页面：提示获取失败
        FindPwdActivity failed = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(failed, R.id.etPhone, phone);
        // Only this screen's client is changed, and the SMS request gets an HTML error page.
        Host.httpUtils(failed, c -> Host.answering(c, "AppShortMessage", "<html><body>502 Bad Gateway</body></html>"));
        failed.findViewById(R.id.btnGetVerifyCode).performClick();
        assertTrue(Host.waitFor(() -> failed.getString(R.string.getSmsCodeFail).equals(dialogText()), 5000));

        // A fresh screen gets the unchanged client and reaches the server.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.etPhone, phone);
        find.findViewById(R.id.btnGetVerifyCode).performClick();
        type(find, R.id.etVerifyCode, smsCode(phone));
        find.findViewById(R.id.btnNext).performClick();
        View pane = find.findViewById(R.id.llModifyPwd);
        // Once the code is accepted, the verify pane hides and the new-password pane shows.
        assertTrue(Host.waitFor(() -> pane.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, find.findViewById(R.id.llVerify).getVisibility());
        type(find, R.id.etNewPwd, "new12345");
        type(find, R.id.etAgainNewPwd, "new12345");
        find.findViewById(R.id.btnFinish).performClick();
        assertTrue(Host.waitFor(find::isFinishing, 5000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // 新密码与 sign 在请求体里, 地址里没有查询串
        assertTrue(served(log, " POST https://uc.service.example/savePerson/REPASW/" + uid + " -> 200"));
        assertTrue(logIn(phone, "new12345").isFinishing());
        // Checked on the server directly: the old password's answer must now contain "4".
        assertTrue(serverLogin(phone, "old12345").contains("\"4\""));
    }

    @Test
    public void profileFormChangesThePasswordOverTls() throws Exception {
        String phone = newPhone();
        login(registerOnServer(phone, "old12345"), "u" + phone);
        int log = logSize();
        ChangeUserinfoActivity a = Robolectric.buildActivity(ChangeUserinfoActivity.class).setup().get();
        // Blanking these leaves only the password fields filled when the form is submitted.
        type(a, R.id.text_nick_name, "");
        type(a, R.id.text_phone, "");
        type(a, R.id.text_email, "");
        type(a, R.id.text_old_password, "old12345");
        type(a, R.id.text_password, "new12345");
        a.findViewById(R.id.btn_confirm_update).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        // No status suffix is given here, so any result code matches.
        assertTrue(served(log, " POST https://api.example/UpdateUserInfoServlet"));
        assertTrue(serverLogin(phone, "new12345").contains("\"0\""));
    }

    @Test
    public void changedPasswordNeedsTheRightOldOne() throws Exception {
        String phone = newPhone();
        String uid = registerOnServer(phone, "old12345");
        assertTrue(logIn(phone, "old12345").isFinishing());
        // 本机只存密码的摘要, 离开原密码框时的比对照样通过
        assertEquals(Tools.sha256("old12345"), pref("LOGIN_PASSWORD"));
        assertTrue(pref("LOGIN_PASSWORD").matches("[0-9a-f]{64}"));
        UpdatePwdActivity a = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(a, R.id.etPastPwd, "old12345");
        // Moving focus off the old-password field triggers the comparison with the stored digest;
        // no dialog means the typed password matched.
        a.findViewById(R.id.etPastPwd).requestFocus();
        a.findViewById(R.id.etNewPwd).requestFocus();
        assertEquals(null, dialogText());
        int log = logSize();
        // The wrong old password is typed after that check, so the refusal comes from the server
        // as a toast and the screen stays open.
        type(a, R.id.etPastPwd, "bad12345");
        type(a, R.id.etNewPwd, "new12345");
        type(a, R.id.etNewAgainPwd, "new12345");
        a.findViewById(R.id.btnUpdatePwd).performClick();
        assertTrue(Host.waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());

        // The new-password fields keep their values from the failed attempt.
        type(a, R.id.etPastPwd, "old12345");
        a.findViewById(R.id.btnUpdatePwd).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing extra fails the check for 8.
        assertEquals(8, home.getIntExtra("to_tab_indext_page", 0));
        // The stored digest follows the new password.
        assertEquals(Tools.sha256("new12345"), pref("LOGIN_PASSWORD"));
        assertTrue(served(log, " POST https://uc.cneb.gov.cn/savePerson/PASW/" + uid + " -> 200"));
        assertTrue(serverLogin(phone, "new12345").contains("\"0\""));
    }
}
