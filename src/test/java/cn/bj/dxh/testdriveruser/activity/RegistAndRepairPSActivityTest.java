/*
 * Drives the registration screen end to end under Robolectric. It opens the screen from the login
 * screen, then presses the complete button with each field missing or wrong and waits for the
 * matching toast. It picks a city through CheckCityActivity and hands that result back by hand,
 * then registers against the test server. The final asserts read the user the server stored, the
 * invitation codes it recorded and the user saved in the local database.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistAndRepairPSActivityTest extends AppTestBase {

    /**
     * Presses the complete button and waits until the latest toast equals text. The reset comes
     * first so that an identical toast from an earlier press cannot end the wait at once.
     */
    private static void toast(Activity activity, String text) {
        ShadowToast.reset();
        activity.findViewById(R.id.regist_repair_complete).performClick();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opened from the login screen; the app's own checks, the city picked in mode 3, a registered
     * phone and a wrong code refused, then the user registered with an invitation code.
     */
    @Test
    public void register() {
        String phone = "13800000501";
        String inviter = "13800000502";
        // The inviter is registered first so its phone can serve twice: as an already-registered
        // number the server refuses, and later as a valid invitation code.
        server.register(inviter, "pw502", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_regist).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistAndRepairPSActivity.class.getName(), intent.getComponent().getClassName());
        RegistAndRepairPSActivity activity = Robolectric.buildActivity(RegistAndRepairPSActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.regist_repair_regist_title),
                ((TextView) activity.findViewById(R.id.register_repair_title)).getText().toString());

        // Each press adds one more field, so the checks are met in this order: phone, code,
        // password, repeated password, matching passwords, city.
        toast(activity, activity.getString(R.string.regist_repair_phone_check));
        set(activity, R.id.regist_repair_phone, inviter);
        toast(activity, activity.getString(R.string.regist_repair_verification_code_check));
        set(activity, R.id.regist_repair_verification_code, "000000");
        toast(activity, activity.getString(R.string.regist_repair_ps_check));
        set(activity, R.id.regist_repair_ps, "pw501");
        toast(activity, activity.getString(R.string.regist_repair_reps_check));
        set(activity, R.id.regist_repair_reps, "pw500");
        toast(activity, activity.getString(R.string.regist_repair_ps_diff));
        set(activity, R.id.regist_repair_reps, "pw501");
        toast(activity, activity.getString(R.string.regist_repair_local_city));

        // the city picker in mode 3 lists every city, open or not
        activity.findViewById(R.id.regist_city).performClick();
        // The city field starts the picker for a result, and its extra must be "3"; the picker is
        // then built from that same intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("3", pick.intent.getStringExtra("city_brand_judge"));
        CheckCityActivity cities = Robolectric.buildActivity(CheckCityActivity.class, pick.intent).setup().get();
        ListView list = cities.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("B", "北京", "C", "重庆", "成都", "G", "广州", "S", "上海", "T", "天津"),
                CheckCityActivityTest.rows(list));
        // Position 4 of the rows, counting the letter headers, is 成都: B is 0, 北京 is 1, C is 2, 重庆
        // is 3, 成都 is 4.
        list.performItemClick(null, 4, 4);
        assertTrue(cities.isFinishing());
        // The picker's result does not reach the registration screen by itself here, so its result
        // code and intent are passed back with receiveResult.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("成都", ((TextView) activity.findViewById(R.id.regist_city)).getText().toString());

        // With every field filled, the phone is still the inviter's registered one, so the server
        // refuses it.
        toast(activity, Constant.ERROR_TIP.get("1001006"));

        set(activity, R.id.regist_repair_phone, phone);
        activity.findViewById(R.id.regist_repair_get_verification_code).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        set(activity, R.id.regist_repair_verification_code, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        toast(activity, Constant.ERROR_TIP.get("1000006"));

        set(activity, R.id.regist_repair_verification_code, code);
        // a success reply without its data is a failure, not a user
        server.cannedReplies.put("registerleaguer", "{\"code\":\"1000001\"}");
        toast(activity, Constant.ERROR_TIP.get(""));
        set(activity, R.id.regist_invitation_code, inviter);
        // This press is expected to register the user, after which the screen finishes.
        activity.findViewById(R.id.regist_repair_complete).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.regist_repair_regist_success), ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.users.get(phone);
        assertEquals("pw501", stored.optString("password"));
        // The city id stored for 成都 is "4".
        assertEquals("4", stored.optString("cityid"));
        assertTrue(server.recommendedCodes.contains(inviter));
        User user = DBUtil.getUser(activity);
        assertEquals(phone, user.getAccount());
        // The token saved locally must map back to the new phone on the server.
        assertEquals(phone, server.phoneOf(user.getToken()));
    }
}
