/*
 * Checks the account screens against the stub server as Robolectric tests. The screens are
 * password login, the SMS step login, the AuthTask login with account binding, registration and
 * its input checks, forgotten password, the welcome guide and logout. Each test opens screens with
 * open(), types into views through type(), and clicks. It then polls with TestServer.idleUntil for
 * the screen, dialog or toast that the server's answer triggers. SMS codes are not typed in by
 * hand: they are read back from the stub with server.smsCode. Results are checked on the recorded
 * requests through server.last and on the stored SharedPrefs.
 */
package com.yz.jdd.module.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.AuthTask;
import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.bind.view.BindAccountActivity;
import com.yz.jdd.module.help.WelcomActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.module.psd.view.ForgetPsdActivity;
import com.yz.jdd.module.psd.view.ModifyPsdActivity;
import com.yz.jdd.module.reg.view.RegistActivity;
import com.yz.jdd.network.request.Request_UserLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.util2.SharedPrefs;
import app.util2.SystemUtils;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    /**
     * A null intent lets Robolectric build the default launch intent; setup() takes the activity
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's text as a String; a view of another type fails with ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts, waiting for the network answer that starts it. */
    private static Intent next(Activity a, Class<?> screen) throws Exception {
        // Waits until the activity has queued a start, pops it, and fails unless it targets the
        // given screen class.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitForDialog(String message) throws Exception {
        TestServer.idleUntil(() -> {
            // String.valueOf turns a null message into "null", so a dialog without a message never
            // matches.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    private static void waitForToast(String message) throws Exception {
        TestServer.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads a pref from the application, the same store the screens write to.
     */
    private static String pref(String key) {
        return SharedPrefs.getString(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Types the credentials and clicks login but does not wait; callers wait with next or
     * waitForDialog.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.username, user);
        type(a, R.id.password, password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity a = open(LoginActivity.class, null);
        // The login button turns on only once both user name and password hold text.
        assertFalse(a.findViewById(R.id.login).isEnabled());
        type(a, R.id.username, "wangxm");
        assertFalse(a.findViewById(R.id.login).isEnabled());
        type(a, R.id.password, "wrong123");
        assertTrue(a.findViewById(R.id.login).isEnabled());
        a.findViewById(R.id.login).performClick();
        waitForDialog("用户名或密码错误");
        // A wrong password shows a dialog and leaves the login screen open.
        assertFalse(a.isFinishing());

        a = login("wangxm", "abc12345");
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("wangxm", server.last("app/user/login.do").json().get("account").getAsString());
        // The session pref holds a 32-character id after a successful login.
        assertEquals(32, pref("sessionId").length());
        assertEquals("王小明", pref("PREF_USERNAME"));
        assertEquals("1001", pref("shopId"));
    }

    @Test
    public void smsStepLogin() throws Exception {
        // This account is answered with an SMS step: login opens LoginActvity and passes the
        // original request as a serializable extra.
        Intent step = next(login("lihong", "abc12345"), LoginActvity.class);
        assertEquals("lihong", ((Request_UserLogin) step.getSerializableExtra("request")).getAccount());
        LoginActvity a = open(LoginActvity.class, step);
        assertEquals("lihong", text(a, R.id.text_phone));

        a.findViewById(R.id.tv_get_code).performClick();
        waitForToast("验证码已发送");
        String code = server.smsCode("13900139000");
        // The verify-code request sends the account as the query "mm=lihong"; stripping "mm="
        // leaves the account.
        assertEquals("lihong", server.last("app/magic/sendVerifyCode.no").query.replace("mm=", ""));
        assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
        // The resend countdown starts at 59 seconds; ten seconds of looper time bring it to 49.
        assertEquals("59秒后重发", text(a, R.id.tv_get_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("49秒后重发", text(a, R.id.tv_get_code));

        type(a, R.id.edit_phone, "13900139000");
        // "0" cannot be the issued code, so the wrong-code toast comes first and the real code is
        // typed after it.
        type(a, R.id.edit_verification_code, "0");
        a.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        type(a, R.id.edit_verification_code, code);
        a.findViewById(R.id.btn_login).performClick();
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("1002", pref("shopId"));
        assertEquals("李红", pref("PREF_USERNAME"));
    }

    @Test
    public void alipayLoginAndBinding() throws Exception {
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.alipay_login).performClick();
        // With no result prepared for AuthTask, the authorisation fails and only a toast is shown.
        waitForToast("授权失败");

        // A random user id keeps the binding new on each run, as the stub may already hold earlier
        // bindings.
        String userId = "2088" + new Random().nextInt(1000000);
        Map<String, String> authorised = new HashMap<>();
        authorised.put("resultStatus", "9000");
        // The result string carries user_id, which reaches the bind screen as "aliUserId".
        authorised.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"&user_id=\"" + userId + "\"");
        AuthTask.setNextResult(authorised);
        a.findViewById(R.id.alipay_login).performClick();
        Intent bind = next(a, BindAccountActivity.class);
        assertEquals(userId, bind.getStringExtra("aliUserId"));

        BindAccountActivity b = open(BindAccountActivity.class, bind);
        type(b, R.id.input_phone, "13800138000");
        b.findViewById(R.id.verify_code).performClick();
        // The button is disabled once the request is sent; the wait also needs the stub to have
        // issued the code.
        TestServer.idleUntil(() -> !b.findViewById(R.id.verify_code).isEnabled() && server.smsCode("13800138000") != null);
        type(b, R.id.input_code, server.smsCode("13800138000"));
        b.findViewById(R.id.bind).performClick();
        next(b, MainActivity.class);
        assertTrue(b.isFinishing());
        assertEquals(userId, server.last("app/unionLogin/bindAccount.do").json().get("aliUserId").getAsString());

        // The same user id is now bound, so a second authorisation goes straight to the main
        // screen.
        AuthTask.setNextResult(authorised);
        LoginActivity again = open(LoginActivity.class, null);
        again.findViewById(R.id.alipay_login).performClick();
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("王小明", pref("PREF_USERNAME"));
    }

    /**
     * fill types the values in this field order; fewer values leave the later fields unchanged,
     * and more than four would go past the end of the array.
     */
    private static final int[] REGISTRATION_FIELDS = {R.id.edit_phone, R.id.edit_password, R.id.edit_verification_code, R.id.edit_invitation_code};

    private static void fill(RegistActivity r, String... values) {
        for (int i = 0; i < values.length; i++) {
            type(r, REGISTRATION_FIELDS[i], values[i]);
        }
    }

    private RegistActivity openRegistration() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        // Clicking register records the start intent on the login screen's shadow; the
        // registration screen is built from that intent.
        return open(RegistActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registration() throws Exception {
        // Builds an 11-digit number: the random part lies between 10000000 and 99999999, so "136"
        // plus, for example, 12345678 gives 13612345678.
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        RegistActivity r = openRegistration();
        fill(r, phone, "pass1234");
        r.findViewById(R.id.tv_get_code).performClick();
        waitForToast("验证码已发送");
        // Right after the code is sent the button shows the countdown starting at 60 seconds.
        assertEquals("60s", text(r, R.id.tv_get_code));
        // All four fields are typed again, this time with the code the stub issued for this phone.
        fill(r, phone, "pass1234", server.smsCode(phone), "INV001");
        r.findViewById(R.id.btn_register).performClick();
        next(r, MainActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
        assertEquals("INV001", server.last("app/selfSupplier/register.do").json().get("invitationCode").getAsString());
        assertEquals(phone, pref("PREF_USERNAME"));
        assertEquals(32, pref("sessionId").length());
    }

    @Test
    public void registrationOnAScreenTheSystemRestored() throws Exception {
        // Left with the back key, the screen forgets the login screen, as a new process starts without it.
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<RegistActivity> left = Robolectric.buildActivity(RegistActivity.class, intent).setup();
        // Leaving with back and destroying the first instance means no earlier registration screen
        // is still alive.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The screen restored by the system registers and goes on to the main screen.
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        // A non-null Bundle passed to setup makes the activity start as one that the system
        // restored from saved state.
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class, intent).setup(new Bundle()).get();
        // Only the phone is filled before asking for a code; the password and code follow once the
        // code exists.
        fill(r, phone);
        r.findViewById(R.id.tv_get_code).performClick();
        waitForToast("验证码已发送");
        fill(r, phone, "pass1234", server.smsCode(phone));
        r.findViewById(R.id.btn_register).performClick();
        next(r, MainActivity.class);
        assertTrue(r.isFinishing());
    }

    @Test
    public void registrationRefusesBadInput() throws Exception {
        // Each row holds phone, password, code, invitation code and the expected toast; the
        // leading space in the last two messages belongs to the expected text.
        String[][] cases = {
                {"1380013800", "pass1234", "123456", "", "请填写有效的手机号"},
                {"23800138000", "pass1234", "123456", "", "请填写有效的手机号"},
                {"13600000001", "pass 1234", "123456", "", "新密码长度为6-14位英文、数字组合"},
                {"13600000001", "pass1", "123456", "", "新密码长度为6-14位英文、数字组合"},
                {"13600000001", "pass1234", "12345", "", "请填写正确的验证码"},
                {"13600000001", "pass1234", "123456", "邀请码ABCD", " 请输入有效的邀请码"},
                {"13600000001", "pass1234", "123456", "AB12", " 请输入有效的邀请码"},
        };
        // The last register request is captured before the loop; assertSame afterwards shows that
        // no rejected input reached the server.
        StubServer.Recorded registered = server.last("app/selfSupplier/register.do");
        RegistActivity r = openRegistration();
        for (String[] c : cases) {
            fill(r, c[0], c[1], c[2], c[3]);
            r.findViewById(R.id.btn_register).performClick();
            // The message argument joins the inputs, so a failure shows which row did not match.
            assertEquals(c[0] + c[1] + c[2] + c[3], c[4], ShadowToast.getTextOfLatestToast());
            assertFalse(r.isFinishing());
        }
        assertSame(registered, server.last("app/selfSupplier/register.do"));

        // This phone is already registered on the stub, so asking for a code is refused with a
        // toast.
        fill(r, "13800138000");
        r.findViewById(R.id.tv_get_code).performClick();
        waitForToast("该手机号已注册");
    }

    @Test
    public void forgottenPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The typed phone is handed to the forgotten-password screen, which shows it.
        type(login, R.id.username, "13700137000");
        login.findViewById(R.id.forgetpass).performClick();
        ForgetPsdActivity f = open(ForgetPsdActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("13700137000", text(f, R.id.tel_no));
        f.findViewById(R.id.verify_get).performClick();
        // The code button disables itself once the request is sent, which marks the code as
        // issued.
        TestServer.idleUntil(() -> !f.findViewById(R.id.verify_get).isEnabled());
        type(f, R.id.verify_code, "0");
        f.findViewById(R.id.btn_next).performClick();
        waitForDialog("验证码错误");
        type(f, R.id.verify_code, server.smsCode("13700137000"));
        f.findViewById(R.id.btn_next).performClick();
        Intent modify = next(f, ModifyPsdActivity.class);

        ModifyPsdActivity m = open(ModifyPsdActivity.class, modify);
        // On the new-password screen the ids tel_no and verify_code are used for the two password
        // entries; different values must be refused.
        type(m, R.id.tel_no, "newpass99");
        type(m, R.id.verify_code, "newpass98");
        m.findViewById(R.id.btn_confirm).performClick();
        waitForDialog("您两次输入的密码不一致");
        type(m, R.id.verify_code, "newpass99");
        m.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes both the new-password and the forgotten-password screens, but the
        // login screen stays open.
        TestServer.idleUntil(() -> m.isFinishing() && f.isFinishing());
        assertFalse(login.isFinishing());

        // The old password is now refused, and the new one logs in account zhaoyu.
        login("13700137000", "abc12345");
        waitForDialog("用户名或密码错误");
        next(login("zhaoyu", "newpass99"), MainActivity.class);
    }

    @Test
    public void welcomeGuide() throws Exception {
        // A stored version of 0 differs from the installed version code, so the guide runs in
        // full.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "INT_APP_VERSION", 0);
        WelcomActivity w = open(WelcomActivity.class, null);
        ViewPager pager = w.findViewById(R.id.help_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, w.findViewById(R.id.help_indicator).getVisibility());
        pager.setCurrentItem(1);
        View button = null;
        // The pager's two children are checked by their images: only the page showing welcome2
        // shows the start button, and that button is kept for the click.
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            ImageView image = page.findViewById(R.id.welcome_image);
            boolean last = shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.welcome2;
            assertEquals(last ? View.VISIBLE : View.GONE, page.findViewById(R.id.welcome_btn).getVisibility());
            button = last ? page.findViewById(R.id.welcome_btn) : button;
        }
        button.performClick();
        next(w, LoginActivity.class);
        assertTrue(w.isFinishing());
        // Finishing the guide stores the installed version code, so the guide is not shown again
        // for it.
        assertEquals(SystemUtils.getVersionCode(w), SharedPrefs.getInt2(w, "INT_APP_VERSION", -1));
    }

    @Test
    public void logout() throws Exception {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "roleId", "r1");
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "roleTime", "t1");
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "shopId", "1001");
        MainActivity main = open(MainActivity.class, null);
        // Opening login with the extra "logout" set to "1" finishes the main screen and clears the
        // role and shop prefs, each to the empty string.
        open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("logout", "1"));
        assertTrue(main.isFinishing());
        assertEquals("", pref("roleId") + pref("roleTime") + pref("shopId"));
    }
}
