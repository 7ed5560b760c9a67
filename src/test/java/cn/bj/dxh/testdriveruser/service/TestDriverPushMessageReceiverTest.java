/*
 * Tests the push receiver through Android broadcasts. The bind test relies on the application's
 * start, which leads to a bind broadcast; the receiver's ids must then appear in preferences and
 * in the server's bindings. push builds the JSON payload and broadcasts it as ACTION_MESSAGE to
 * this app's package only. The message test checks storage and notifications before and after
 * login, the page that the notification's intent starts, and the home screen's unread dot before
 * and after the messages page runs.
 */
package cn.bj.dxh.testdriveruser.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.activity.IndividualCenterBrowser;
import cn.bj.dxh.testdriveruser.activity.MainActivity;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import com.baidu.android.pushservice.PushConstants;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestDriverPushMessageReceiverTest extends AppTestBase {

    /**
     * skiptype chooses what the notification opens and skipurl gives its address; title and
     * description become the notification's text.
     */
    private static void push(Context app, String title, String desc, String skiptype, String skipurl) throws Exception {
        JSONObject message = new JSONObject().put("title", title).put("description", desc)
                .put("skiptype", skiptype).put("skipurl", skipurl);
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString()));
    }

    /** Bind: the app's start binds; the ids are kept and posted to appuserbindinfo. */
    @Test
    public void startBindsKeepsIdsAndPostsThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is sent by the test; the bind at application start fills these preferences,
        // possibly after the test has begun.
        waitFor(() -> !SharedPreferencesUtils.getBDUserid(app).isEmpty());
        String userId = SharedPreferencesUtils.getBDUserid(app);
        String channelId = SharedPreferencesUtils.getChannelId(app);
        assertTrue(!channelId.isEmpty());
        // Finds the server's binding for this user id and passes only once its channel id matches;
        // returning false keeps waitFor polling.
        waitFor(() -> {
            synchronized (server) {
                for (JSONObject binding : server.bindings) {
                    if (userId.equals(binding.optString("bduserid"))) {
                        return channelId.equals(binding.optString("channelid"));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Messages: stored always, notified only when logged in; the notification opens what
     * skiptype names; the home dot shows while messages are stored and goes once the messages
     * page has removed them.
     */
    @Test
    public void messagesAreStoredNotifiedAndOpenTheirPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before login the message is stored but no notification is posted.
        push(app, "新车到店", "翼虎到店，欢迎试驾", "1", "");
        waitFor(() -> DBUtil.getPushMessage(app).size() == 1);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        loggedInUser("13700000019");
        String url = "http://wx.testdrive.example/wechat/web/exhibitions";
        // skiptype "100" with a URL must open the in-app browser at that URL with source "7".
        push(app, "周末试驾节", "本周末到店有礼", "100", url);
        waitFor(() -> DBUtil.getPushMessage(app).size() == 2);
        assertEquals("周末试驾节", DBUtil.getPushMessage(app).get(1).getTitle());
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("周末试驾节", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("本周末到店有礼", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts the page, which the application's shadow records as
        // the next started activity.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IndividualCenterBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("source"));
        assertEquals(url, opened.getStringExtra("url"));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View dot = home.get().findViewById(R.id.header_fl_sms_tip);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Home is paused while the messages page runs and resumed afterwards, as when the user
        // comes back to it.
        home.pause();
        Intent messages = new Intent(app, IndividualCenterBrowser.class).putExtra("source", "message")
                .putExtra("url", "http://wx.testdrive.example/wechat/web/usermessages");
        Robolectric.buildActivity(IndividualCenterBrowser.class, messages).setup();
        home.resume();
        // Once the messages page has run, both stored messages are gone and the dot is hidden
        // after the resume.
        assertEquals(0, DBUtil.getPushMessage(app).size());
        assertEquals(View.GONE, dot.getVisibility());
    }
}
