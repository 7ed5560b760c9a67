/*
 * Exercises LoginActivity against the test server: password login, a password with characters that
 * matter in URLs, and SMS code login. The helpers split each attempt into two endings. refused
 * clicks login and waits for the toast ERROR_TIP maps from a server code, with the screen still
 * open. loggedIn waits for the activity to finish with RESULT_OK, then checks the stored account,
 * that the server maps the stored token back to the phone, and that the user detail is eventually
 * stored locally. The SMS test also stubs the inbox content provider so the screen can read the
 * code itself.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh activity with the phone already typed in.
     */
    private LoginActivity login(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        return activity;
    }

    /** Clicks login and waits for the toast of the server's refusal. */
    private void refused(Activity activity, String code) {
        // Reset first so a matching toast left from an earlier refusal cannot end the wait early.
        ShadowToast.reset();
        activity.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> Constant.ERROR_TIP.get(code).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    private void loggedIn(Activity activity, String phone) {
        activity.findViewById(R.id.login_login_btn).performClick();
        // Finishing is the success signal; the token check proves the server issued that token for
        // this phone, not merely that something was stored.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User user = DBUtil.getUser(activity);
        assertEquals(phone, user.getAccount());
        assertEquals(phone, server.phoneOf(user.getToken()));
        // Polled because the detail may be stored after the activity has already finished.
        waitFor(() -> phone.equals(DBUtil.getUserDetail(activity, phone).getAccount()));
    }

    /** Phone and password; a wrong password shows the server's refusal. */
    @Test
    public void passwordLogin() {
        String phone = "13800000301";
        server.register(phone, "pw301", "1");
        LoginActivity activity = login(phone);
        EditText password = activity.findViewById(R.id.login_verification_code);
        password.setText("pw302");
        refused(activity, "1001003");
        // a success reply without its data is reported, not waited on
        server.cannedReplies.put("leaguer", "{\"code\":\"1000001\"}");
        // The empty code is the ERROR_TIP key expected for a success code whose data is missing.
        refused(activity, "");
        password.setText("pw301");
        loggedIn(activity, phone);
    }

    /** A password with '&', '#', '+', '/' and a space logs in as typed. */
    @Test
    public void passwordWithSymbolsLogin() {
        String phone = "13800000302";
        // '&', '#', '+', '/' and a space would change meaning if sent unencoded in a query or form
        // body, so this login passes only if the password reaches the server as typed.
        server.register(phone, "a&b #+/c", "1");
        LoginActivity activity = login(phone);
        ((EditText) activity.findViewById(R.id.login_verification_code)).setText("a&b #+/c");
        loggedIn(activity, phone);
    }

    /**
     * Code login; the code request starts the countdown and the SMS fills the field; wrong and
     * expired codes are refused, and so is a second request within a minute (from the register screen);
     * a request after the countdown keeps one SMS observer.
     */
    @Test
    public void smsCodeLogin() {
        String phone = "13800000401";
        LoginActivity activity = login(phone);
        Button getCode = activity.findViewById(R.id.login_get_verification_code);
        EditText code = activity.findViewById(R.id.login_verification_code);
        // The code button is hidden in password mode and appears after switching to code login,
        // which also retitles the screen.
        assertEquals(View.INVISIBLE, getCode.getVisibility());
        activity.findViewById(R.id.login_verification_code_login).performClick();
        assertEquals(activity.getString(R.string.login_title),
                ((TextView) activity.findViewById(R.id.register_repair_title)).getText().toString());
        assertEquals(View.VISIBLE, getCode.getVisibility());

        getCode.performClick();
        // Waiting for the server to record a code confirms the request arrived before the
        // countdown text is checked.
        waitFor(() -> server.lastSmsCode(phone) != null);
        assertEquals("60秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        // the SMS arrives in the inbox
        String sms = server.lastSmsCode(phone);
        // A RoboCursor stands in for the inbox query, and notifyChange wakes the screen's observer
        // so it reads the body and copies the code into the field.
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Arrays.asList("_id", "address", "body", "date"));
        inbox.setResults(new Object[][] {{1, "1069000", "您的验证码是" + sms + "，5分钟内有效。", System.currentTimeMillis()}});
        ContentResolver resolver = activity.getContentResolver();
        shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), inbox);
        resolver.notifyChange(Uri.parse("content://sms/inbox"), null);
        waitFor(() -> sms.equals(code.getText().toString()));

        // a second request for the phone within the minute, from the register screen
        activity.findViewById(R.id.login_regist).performClick();
        // The register screen is built from the intent the login screen started; its request for
        // the same phone within the minute must be refused with the toast ERROR_TIP gives for the
        // server's code.
        Intent regist = shadowOf(activity).getNextStartedActivity();
        RegistAndRepairPSActivity registActivity = Robolectric.buildActivity(RegistAndRepairPSActivity.class, regist).setup().get();
        ((EditText) registActivity.findViewById(R.id.regist_repair_phone)).setText(phone);
        ShadowToast.reset();
        registActivity.findViewById(R.id.regist_repair_get_verification_code).performClick();
        waitFor(() -> Constant.ERROR_TIP.get("1005002").equals(ShadowToast.getTextOfLatestToast()));
        registActivity.finish();

        // Changing only the first digit gives a code of the same length that surely differs: a
        // leading '1' becomes '2', anything else becomes '1'.
        code.setText(sms.charAt(0) == '1' ? "2" + sms.substring(1) : "1" + sms.substring(1));
        refused(activity, "1000006");
        code.setText(sms);
        // A negative TTL makes the stored code count as already expired; finally restores it so
        // later tests are unaffected.
        long ttl = server.codeTtlMs;
        server.codeTtlMs = -1;
        try {
            refused(activity, "1000009");
        } finally {
            server.codeTtlMs = ttl;
        }

        // the countdown ends after 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After the countdown the button shows its original label and is clickable again.
        assertEquals(activity.getString(R.string.regist_repair_get_verification_code), getCode.getText().toString());
        assertTrue(getCode.isClickable());
        // a new request replaces the SMS observer of the first one
        int observers = shadowOf(resolver).getContentObservers(Uri.parse("content://sms/")).size();
        // Equal observer counts before and after the second request mean the old SMS observer was
        // removed when the new one was added.
        getCode.performClick();
        assertEquals(observers, shadowOf(resolver).getContentObservers(Uri.parse("content://sms/")).size());

        // The field still holds the valid code, so this final login succeeds.
        loggedIn(activity, phone);
    }
}
