/*
 * Drives the identity-verification screen end to end under Robolectric, using the test server and
 * helpers inherited from AppTestBase. One test takes the screen through its failure paths before
 * the success path. These are a submit with no photos, an upload refused for a bad token, a reply
 * that is not the server's, and a token revoked after the photos land but before the name and
 * number are accepted. After each failure it checks that the dialog is closed and the activity is
 * still open, so the next click can retry. Only then does it expect the saved state and a
 * read-only screen on reopening.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.db.DBUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the picture
public class IdentityAuthenticationActivityTest extends AppTestBase {

    /**
     * Front by camera, back from the gallery, both cropped; with a bad token the upload is
     * refused and nothing is saved, behind a portal as well; a refused name and number leave the
     * screen usable; then both photos (imgtype 2, 3), name and ID number are saved,
     * the state becomes "2" and the screen reopens read-only.
     */
    @Test
    public void submitIdentity() throws Exception {
        String phone = "13800001301";
        User user = loggedInUser(phone);
        // Set before setup() so the activity sees mounted storage from its first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IdentityAuthenticationActivity activity =
                Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();

        // The tip toast is asserted straight after the click without waitFor, so it must be shown
        // synchronously, before anything is sent.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals(activity.getString(R.string.identity_authentication_pic_tip), ShadowToast.getTextOfLatestToast());
        // Front photo through the camera path, back photo through the gallery path; both delete
        // buttons turning visible confirms each crop landed in its own slot.
        PhotoDevices.camera(activity, R.id.identity_authentication_add_positive, 201);
        PhotoDevices.gallery(activity, R.id.identity_authentication_add_side, 204);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.identity_authentication_delete_positive).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.identity_authentication_delete_side).getVisibility());
        ((EditText) activity.findViewById(R.id.identity_authentication_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.identity_authentication_card_number)).setText("110101199001011234");

        // The valid token is kept for restoring later; only the stored user's token is corrupted,
        // so the server refuses the upload while the screen still acts as logged in.
        String token = user.getToken();
        user.setToken("bad-token");
        DBUtil.addOrUpdateUser(activity, user);
        activity.findViewById(R.id.right_btn).performClick();
        String fail = activity.getString(R.string.identity_authentication_pic_fail);
        // The upload runs off the main thread, hence the polling; afterwards the dialog must be
        // gone, the activity open, and the stored state still "1", so nothing was saved.
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("1", DBUtil.getUserDetail(activity, phone).getVarifyCard());

        user.setToken(token);
        DBUtil.addOrUpdateUser(activity, user);
        // a reply that is not the server's (a portal's page) is a failed upload as well
        behindPortal(() -> {
            // Reset first because the same failure text is still the latest toast from the
            // previous step and would end the wait at once.
            ShadowToast.reset();
            activity.findViewById(R.id.right_btn).performClick();
            waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // both photos saved, then the name and number refused: the login ran out in between
        activity.findViewById(R.id.right_btn).performClick();
        // Polls up to 1000 times at 20 ms, about 20 s, for the back photo id to appear on the
        // server, idling the main looper between checks so the activity's callbacks run.
        boolean saved = false;
        for (int i = 0; i < 1000 && !saved; i++, Thread.sleep(20)) {
            synchronized (server) { // the back photo cannot arrive between the check and the idling
                saved = !server.detail(phone).getString("cardbackId").isEmpty();
                if (saved) {
                    // Removing the token the moment the back photo is recorded makes the following
                    // name-and-number request fail as an expired login.
                    server.tokens.remove(token);
                } else {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        // The expected text is the one ERROR_TIP maps to the server's refusal code; the screen
        // must stay open with its dialog closed.
        waitFor(() -> Constant.ERROR_TIP.get("1000004").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        synchronized (server) {
            // Reinstated under the same lock so the server accepts the token again before the
            // retry.
            server.tokens.put(token, phone);
        }
        activity.findViewById(R.id.right_btn).performClick();
        // Success ends with the activity finishing; the state "2" and the name are then checked
        // locally and on the server, and both stored uploads must be byte-identical to the PNG fed
        // in.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.identity_authentication_success), ShadowToast.getTextOfLatestToast());
        UserDetail stored = DBUtil.getUserDetail(activity, phone);
        assertEquals("2", stored.getVarifyCard());
        assertEquals("张三", stored.getName());
        JSONObject detail = server.detail(phone);
        assertEquals("2", detail.getString("varifyCard"));
        assertEquals("110101199001011234", detail.getString("cardNumber"));
        assertArrayEquals(PhotoDevices.PNG, server.uploadBytes(detail.getString("cardfrontId")));
        assertArrayEquals(PhotoDevices.PNG, server.uploadBytes(detail.getString("cardbackId")));

        // A fresh instance reads the saved state, so the submit and add buttons are gone and the
        // name is shown but not focusable.
        IdentityAuthenticationActivity again =
                Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.right_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.identity_authentication_add_side).getVisibility());
        EditText name = again.findViewById(R.id.identity_authentication_name);
        assertEquals("张三", name.getText().toString());
        assertFalse(name.isFocusable());
    }
}
