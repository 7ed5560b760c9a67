/*
 * Exercises the personal data screen against the test server inherited as server, reading back
 * both the server's stored user and the local DBUtil records. The first test saves the nickname
 * and sex, then uploads an avatar from the camera: first with a bad token, then with a fresh one.
 * It then checks the state labels, the licence and identity screens, and log out. The second test
 * changes the password and checks which password still logs in. After each change to stored data
 * the same controller is paused and resumed, so the screen runs its resume path again before the
 * next checks.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started and consumes it; it is null if the click started
     * nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Head, then "拍照": the camera writes the picture, then the crop step (207) answers. */
    private static void takePhoto(Activity activity) throws Exception {
        // Registers PhotoDevices' media store under the platform authority, so the camera's file
        // Uri request is answered.
        Robolectric.setupContentProvider(PhotoDevices.MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.personal_data_head).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The test expects request code 201 for the capture.
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writes the PNG to the path the app passed as EXTRA_OUTPUT, as a camera would.
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(PhotoDevices.PNG);
        }
        // The result carries no data intent, so the app has only the file it named.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(207, crop.requestCode);
        // The crop step is answered OK without data as well.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Nickname and sex saved; the avatar from the camera refused with a bad token (nothing
     * kept), then uploaded and kept as head.png; the states from the stored detail; licence and
     * identity screens; log out clears the user and its files, and the centre shows logged out.
     */
    @Test
    public void personalData() throws Exception {
        String phone = "13800001101";
        User user = loggedInUser(phone);
        // External storage is reported as mounted so that Config's directories can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Config's paths are fixed once per JVM: clear what earlier tests left there
        FileUtils.deleteFile(new File(Config.BASE_FILE_DIR));
        // The controller is kept so that later steps can pause and resume this same activity.
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity activity = controller.get();
        // A fresh user has neither licence nor identity uploaded, so both labels show the upload
        // text.
        assertEquals(activity.getString(R.string.personal_data_upload), text(activity, R.id.personal_data_driver_license_state));
        assertEquals(activity.getString(R.string.personal_data_upload), text(activity, R.id.personal_data_identity_authentication_state));

        ((EditText) activity.findViewById(R.id.personal_data_add_nick_name)).setText("");
        // Saving with an empty nickname is refused with a toast.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals(activity.getString(R.string.personal_data_add_nick_name), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.personal_data_add_nick_name)).setText("小红");
        // Choosing female is stored as sex 2 on the server and in the local user.
        activity.findViewById(R.id.personal_data_female).performClick();
        activity.findViewById(R.id.right_btn).performClick();
        waitFor(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小红", server.users.get(phone).getString("nickname"));
        assertEquals(2, server.users.get(phone).getInt("sex"));
        assertEquals("小红", DBUtil.getUser(activity).getNickname());
        assertEquals(2, DBUtil.getUser(activity).getSex());

        // Where the avatar is kept after a successful upload.
        File head = new File(Config.HEADIMAGE + Config.HEADIMAGENAME);
        user.setToken("bad-token");
        DBUtil.addOrUpdateUser(activity, user);
        controller.pause().resume();
        // Without the reset, the earlier save_success toast could satisfy a later wait too early.
        ShadowToast.reset();
        takePhoto(activity);
        waitFor(() -> activity.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves no head file and no headId on the server.
        assertFalse(head.exists());
        assertEquals("", server.users.get(phone).getString("headId"));

        // A fresh token from a server login makes the next upload accepted.
        user.setToken(server.login(phone).getString("token"));
        DBUtil.addOrUpdateUser(activity, user);
        controller.pause().resume();
        ShadowToast.reset();
        takePhoto(activity);
        waitFor(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // Both the kept head.png and the server's stored upload hold exactly the PNG bytes.
        assertArrayEquals(PhotoDevices.PNG, Files.readAllBytes(head.toPath()));
        JSONObject detail = server.detail(phone);
        assertArrayEquals(PhotoDevices.PNG, server.uploadBytes(detail.getString("headId")));
        // Waits until the locally stored detail's headts matches the server's.
        waitFor(() -> detail.optString("headts").equals(DBUtil.getUserDetail(activity, phone).getHeadts()));

        assertEquals(DriverLicenseActivity.class.getName(), click(activity, R.id.personal_data_driver_license).getComponent().getClassName());
        assertEquals(IdentityAuthenticationActivity.class.getName(),
                click(activity, R.id.personal_data_identity_authentication).getComponent().getClassName());
        UserDetail stored = DBUtil.getUserDetail(activity, phone);
        // A varifyLicense of "2" shows the examine label once the screen resumes.
        stored.setVarifyLicense("2");
        DBUtil.addOrUpdateUserDetail(activity, stored);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.personal_data_examine), text(activity, R.id.personal_data_driver_license_state));

        activity.findViewById(R.id.personal_data_log_out).performClick();
        assertTrue(activity.isFinishing());
        // Log out blanks the stored token and removes the whole base file directory.
        assertEquals("", DBUtil.getUser(activity).getToken());
        assertFalse(new File(Config.BASE_FILE_DIR).exists());
        IndividualCenterActivity after = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
        // A newly built centre then offers login.
        assertEquals(after.getString(R.string.individual_center_login), text(after, R.id.individual_center_login_text));
    }

    /** Change password from personal data; the server takes the new one and the old one no longer logs in. */
    @Test
    public void changePassword() throws Exception {
        String phone = "13800000601";
        loggedInUser(phone);
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        Intent intent = click(data, R.id.personal_data_reset_password);
        assertEquals(RegistAndRepairPSActivity.class.getName(), intent.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the check proves the extra was sent as false.
        assertFalse(intent.getBooleanExtra("RegistAndRepair", true));

        RegistAndRepairPSActivity activity = Robolectric.buildActivity(RegistAndRepairPSActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.regist_repair_ps)).setText("newpw601");
        ((EditText) activity.findViewById(R.id.regist_repair_reps)).setText("newpw601");
        activity.findViewById(R.id.regist_repair_complete).performClick();
        // Finishing marks that the server accepted the new password.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.regist_repair_repair_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpw601", server.users.get(phone).getString("password"));

        String[] answer = new String[2];
        // Both logins run at once; each writes only its own slot of answer.
        ServerDataControler.userLogin(phone, "123456", "0", null, null, callback(answer, 0));
        ServerDataControler.userLogin(phone, "newpw601", "0", null, null, callback(answer, 1));
        waitFor(() -> answer[0] != null && answer[1] != null);
        // The old password 123456 is refused with code 1001003, while the new one succeeds.
        assertEquals("1001003", answer[0]);
        assertEquals("ok", answer[1]);
    }

    /**
     * Success is recorded as "ok" and a failure as its code in slot i; until one arrives the slot
     * stays null, which waitFor relies on.
     */
    private static ServerCallBack callback(String[] answer, int i) {
        return new ServerCallBack() {
            @Override
            public void onSuccess(Object o) {
                answer[i] = "ok";
            }

            @Override
            public void onFail(String code) {
                answer[i] = code;
            }
        };
    }
}
