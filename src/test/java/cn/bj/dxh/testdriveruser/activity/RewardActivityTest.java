/*
 * Tests the reward screen's payment path. A click with no amount is refused on the spot. A preset
 * or typed amount makes the server record a prepay order for the ordercarid extra, and the payment
 * then answers with the pay error toast. payCancelled waits for that toast and reads the last
 * prepay order the server recorded, so it checks the order from the click just made.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest extends AppTestBase {

    /** Waits for the pay stand-in's answer (cancelled) and checks the prepay order the server made. */
    private void payCancelled(RewardActivity activity, String phone, String fee) throws Exception {
        waitFor(() -> activity.getString(R.string.pay_error_tip).equals(ShadowToast.getTextOfLatestToast()));
        // Takes the newest order, the one made by the click being checked.
        JSONObject prepay = server.prepays.get(server.prepays.size() - 1);
        // The order id is the ordercarid extra the screen was opened with.
        assertEquals("7001", prepay.getString("orderid"));
        assertEquals(phone, prepay.getString("phone"));
        assertEquals(fee, prepay.getString("totalfee"));
    }

    /** No amount is refused; 50 or a typed amount get a prepay id, and WeChat Pay answers cancelled. */
    @Test
    public void rewardDriver() throws Exception {
        String phone = "13800001601";
        loggedInUser(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("ordercarid", "7001");
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        activity.findViewById(R.id.reward_reward).performClick();
        // With no amount chosen the refusal shows at once, so no wait is needed before this
        // assert.
        assertEquals(activity.getString(R.string.reward_alert_choice_money), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.reward_50).performClick();
        activity.findViewById(R.id.reward_reward).performClick();
        payCancelled(activity, phone, "50");
        // a success reply without the prepay id is reported
        server.cannedReplies.put("usertestdriveinfo", "{\"code\":\"1000001\"}");
        // Same button and same 50 as before; only the canned server reply differs.
        activity.findViewById(R.id.reward_reward).performClick();
        waitFor(() -> Constant.ERROR_TIP.get("").equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.reward_other).performClick();
        // The other-amount button opens a dialog, whose edit text and button are used directly.
        Dialog alert = ShadowDialog.getLatestDialog();
        ((EditText) alert.findViewById(R.id.reward_alert_edit_text)).setText("66");
        // Clears earlier toasts so payCancelled waits for the answer to this click rather than
        // matching a toast already shown.
        ShadowToast.reset();
        alert.findViewById(R.id.reward_alert_reward_btn).performClick();
        payCancelled(activity, phone, "66");
    }
}
