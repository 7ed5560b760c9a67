/*
 * Covers the personal-centre screen in two states. Logged out, it checks which entries open login,
 * which only toast a login hint and start nothing, and which open IndividualCenterBrowser or
 * AboutUsActivity with a source tag and page address. The unread-message badge is re-read on
 * resume from the stored push messages. Logged in, it seeds the test server with a nickname and an
 * uploaded avatar, then checks the downloaded avatar and QR files and the token placed in each
 * page address. It also checks the share and upgrade dialogs, and that a detail reply lacking data
 * leaves the shown nickname unchanged.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.PushMessage;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.AndroidShare;
import cn.bj.dxh.testdriveruser.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndividualCenterActivityTest extends AppTestBase {

    /**
     * Casts the view to TextView, so an id of any other view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the activity it started (or null). */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // click started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares the address exactly, so any change in query parameter order fails the test.
     */
    private static void assertPage(Intent intent, String source, String url) {
        assertEquals(IndividualCenterBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Logged out: login offered, pages that need login say so, the open pages open; the message
     * count comes and goes with the stored push messages.
     */
    @Test
    public void loggedOut() {
        // The controller is kept so pause().resume() can later re-run the resume path that
        // refreshes the message badge.
        ActivityController<IndividualCenterActivity> controller = Robolectric.buildActivity(IndividualCenterActivity.class).setup();
        IndividualCenterActivity activity = controller.get();
        assertEquals(activity.getString(R.string.individual_center_login), text(activity, R.id.individual_center_login_text));
        assertEquals(View.GONE, activity.findViewById(R.id.individual_center_person_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.individual_center_message_layout).getVisibility());
        assertEquals(LoginActivity.class.getName(), click(activity, R.id.individual_center_login).getComponent().getClassName());

        // Each login-only entry must toast and start nothing; the toast is reset per entry so one
        // left from an earlier iteration cannot satisfy the check.
        for (int id : new int[] {R.id.individual_center_welfare, R.id.individual_center_test_drive,
                R.id.individual_center_ticket, R.id.individual_center_activity}) {
            ShadowToast.reset();
            assertNull(click(activity, id));
            assertEquals(activity.getString(R.string.capture_title_login), ShadowToast.getTextOfLatestToast());
        }
        assertPage(click(activity, R.id.individual_center_agreement), "agreement",
                "http://wx.service.example/wechat/static/jsp/xieyi.jsp");
        assertPage(click(activity, R.id.individual_center_opinion), "opinion",
                "http://wx.service.example/wechat/web/userfeedback?appid=YOUR_APP_ID");
        // The about-us intent is fed into a new AboutUsActivity to check its title and that its
        // phone and website entries start intents with the expected data URIs.
        Intent about = click(activity, R.id.individual_center_about_us);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(activity.getString(R.string.individual_center_about_us), text(aboutUs, R.id.title_content));
        assertEquals("tel://4006001234", click(aboutUs, R.id.about_us_phone).getData().toString());
        assertEquals("http://wx.company.example/wechat/web/testdrivetypes", click(aboutUs, R.id.about_us_website_url).getData().toString());

        // Two stored push messages must make the badge visible with a count of "2" after resume;
        // deleting them must hide it again.
        DBUtil.addPushMassage(activity, new PushMessage("{\"title\":\"t1\",\"description\":\"d\",\"skiptype\":\"100\",\"skipurl\":\"u\"}"));
        DBUtil.addPushMassage(activity, new PushMessage("{\"title\":\"t2\",\"description\":\"d\",\"skiptype\":\"100\",\"skipurl\":\"u\"}"));
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.individual_center_message_layout).getVisibility());
        assertEquals("2", text(activity, R.id.individual_center_message_size));
        DBUtil.deletePushMassage(activity);
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.individual_center_message_layout).getVisibility());
    }

    /**
     * Logged in: nickname from the server, avatar downloaded and kept as head.png, my QR code kept
     * as qr.png, the pages with the token, invite (share), upgrade check, personal data; a detail
     * reply without data on the next visit.
     */
    @Test
    public void loggedIn() throws Exception {
        String phone = "13800001001";
        User user = loggedInUser(phone);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Config's paths are fixed once per JVM: clear what earlier tests left there
        FileUtils.deleteFile(new File(Config.BASE_FILE_DIR));
        // Written straight into the server's user record, so the screen must fetch it rather than
        // find it locally.
        server.users.get(phone).put("nickname", "小明");
        // an avatar already on the server
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // The avatar is written to the cache dir and sent with the user's token through the app's
        // own uploader, so the server holds it as it would after a real upload.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PhotoDevices.PNG);
        }
        FileUtils.uploadSubmit(Config.URL_ICON_UPLOAD, Collections.singletonMap("token", user.getToken()), picture);
        // Seeds the local user detail from the server's record after the upload, so local and
        // remote agree before the screen opens.
        DBUtil.addOrUpdateUserDetail(RuntimeEnvironment.getApplication(), new cn.bj.dxh.testdriveruser.bean.UserDetail(server.detail(phone)));

        ActivityController<IndividualCenterActivity> controller = Robolectric.buildActivity(IndividualCenterActivity.class).setup();
        IndividualCenterActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.individual_center_person_layout).getVisibility());
        // Nickname and avatar arrive asynchronously, hence the waits; the avatar file under
        // Config.HEADIMAGE must exist before the ImageView's drawable is checked.
        waitFor(() -> "小明".equals(text(activity, R.id.individual_center_login_text)));
        File head = new File(Config.HEADIMAGE + "head.png");
        waitFor(head::exists);
        assertNotNull(((ImageView) activity.findViewById(R.id.individual_center_login_image)).getDrawable());

        // The QR entry opens a popup; the wait on qr.png covers the file being written
        // asynchronously, and tapping the popup's content view must dismiss it.
        activity.findViewById(R.id.individual_center_qe_code).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        waitFor(() -> new File(Config.MYQRIMAGE + "qr.png").exists());
        assertNotNull(((ImageView) pop.getContentView().findViewById(R.id.qr_image)).getDrawable());
        pop.getContentView().performClick();
        assertTrue(!pop.isShowing());

        // Every logged-in page address carries the token; the checks pin where it sits, after
        // appid on some pages and before it on others, with paging parameters on the ticket and
        // activity pages.
        String token = user.getToken();
        assertPage(click(activity, R.id.individual_center_message), "message",
                "http://wx.service.example/wechat/web/usermessages?token=" + token + "&appid=YOUR_APP_ID");
        assertPage(click(activity, R.id.individual_center_welfare), "welfare",
                "http://wx.service.example/wechat/web/usercoupons?token=" + token + "&appid=YOUR_APP_ID");
        assertPage(click(activity, R.id.individual_center_test_drive), "testDrive",
                "http://wx.service.example/wechat/web/usertestdriveinfos?token=" + token + "&appid=YOUR_APP_ID");
        assertPage(click(activity, R.id.individual_center_ticket), "ticket",
                "http://wx.service.example/wechat/web/exhibitions?pageindex=0&pagesize=10&appid=YOUR_APP_ID&token=" + token);
        assertPage(click(activity, R.id.individual_center_activity), "activities",
                "http://wx.service.example/wechat/web/exhibitions?pageindex=0&pagesize=10&token=" + token + "&appid=YOUR_APP_ID");
        assertPage(click(activity, R.id.individual_center_opinion), "opinion",
                "http://wx.service.example/wechat/web/userfeedback?appid=YOUR_APP_ID&token=" + token);
        // Logged in, the top entry opens PersonalDataActivity instead of LoginActivity.
        assertEquals(PersonalDataActivity.class.getName(), click(activity, R.id.individual_center_login).getComponent().getClassName());

        activity.findViewById(R.id.individual_center_invite).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Cleared so the wait can only be met by a dialog shown after the upgrade click, not the
        // share dialog still recorded as latest.
        ShadowDialog.reset();
        activity.findViewById(R.id.individual_center_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // a user detail reply without its data leaves the centre as it was
        server.cannedReplies.put("leaguerdetail", "{\"code\":\"1000001\"}");
        // Resuming fetches the user detail again, now answered by a canned reply that has a code
        // but no data.
        controller.pause().resume();
        // No event marks the end of that fetch, so the test waits a fixed 1.5 s for any late
        // update before checking the nickname.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("小明", text(activity, R.id.individual_center_login_text));
    }
}
