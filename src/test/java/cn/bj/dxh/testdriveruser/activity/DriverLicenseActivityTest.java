/*
 * Robolectric test of the driver-licence upload screen. Photos come from the PhotoDevices helpers
 * for camera and gallery, uploads go to the test server, and each outcome is checked on the toast,
 * the progress dialog, the user detail stored through DBUtil, and the server's stored detail and
 * bytes. A refused upload and a reply from a portal both leave the licence state at "1"; a good
 * upload sets "2" locally and on the server, and the screen then shows the stored image read-only.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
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
public class DriverLicenseActivityTest extends AppTestBase {

    /**
     * A camera photo, cropped, is refused with a bad token and fails behind a portal (neither
     * reported as saved); deleted,
     * a gallery photo, cropped, is saved (imgtype 4, state "2") and the screen then shows it read-only.
     */
    @Test
    public void uploadLicense() throws Exception {
        String phone = "13800001201";
        User user = loggedInUser(phone);
        // External storage is reported as mounted before the activity starts the photo flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DriverLicenseActivity activity = Robolectric.buildActivity(DriverLicenseActivity.class).setup().get();

        // Request code 201 is the camera path; once the cropped photo is in place, delete shows
        // and add hides.
        PhotoDevices.camera(activity, R.id.driver_license_add, 201);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.driver_license_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.driver_license_add).getVisibility());

        String token = user.getToken();
        user.setToken("bad-token");
        // The bad token is written to the stored user so the activity's upload sends it.
        DBUtil.addOrUpdateUser(activity, user);
        activity.findViewById(R.id.right_btn).performClick();
        String fail = activity.getString(R.string.identity_authentication_pic_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A failed upload closes the progress dialog, keeps the activity open and leaves
        // varifyLicense at "1".
        assertEquals("1", DBUtil.getUserDetail(activity, phone).getVarifyLicense());
        // a reply that is not the server's (a portal's page) is a failed upload as well
        behindPortal(() -> {
            // The toast is reset so the wait needs a new failure toast rather than matching the
            // earlier one with the same text.
            ShadowToast.reset();
            activity.findViewById(R.id.right_btn).performClick();
            waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("1", DBUtil.getUserDetail(activity, phone).getVarifyLicense());

        user.setToken(token);
        // The real token is stored again before the successful upload.
        DBUtil.addOrUpdateUser(activity, user);
        activity.findViewById(R.id.driver_license_delete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.driver_license_add).getVisibility());
        // Request code 202 is the gallery path.
        PhotoDevices.gallery(activity, R.id.driver_license_add, 202);
        activity.findViewById(R.id.right_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.identity_authentication_license_pic_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals("2", DBUtil.getUserDetail(activity, phone).getVarifyLicense());
        JSONObject detail = server.detail(phone);
        assertEquals("2", detail.getString("varifyLicense"));
        // The server keeps the uploaded bytes under drivelicenseId, and they must equal the PNG
        // the helper supplied.
        assertArrayEquals(PhotoDevices.PNG, server.uploadBytes(detail.getString("drivelicenseId")));

        // A fresh screen for a user with varifyLicense "2" hides the send button, add button and
        // tip, and shows the stored picture.
        Activity again = Robolectric.buildActivity(DriverLicenseActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.right_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.driver_license_add).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.driver_license_upload_tip).getVisibility());
        assertNotNull(((android.widget.ImageView) again.findViewById(R.id.driver_license_image)).getDrawable());
    }
}
