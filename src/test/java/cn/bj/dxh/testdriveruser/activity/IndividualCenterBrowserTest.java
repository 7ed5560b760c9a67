package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.PushMessage;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.AndroidShare;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IndividualCenterBrowserTest extends AppTestBase {

    /**
     * This starts a browser with the same two extras the centre and main screen put on their
     * intents.
     */
    private static <T extends Activity> T open(Class<T> type, String source, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("source", source).putExtra("url", url);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** What the page's JavaScript does: window.demo.clickAndroid(type), which must be exposed to pages. */
    private static Intent js(Activity activity, String type) throws Exception {
        Object bridge = web(activity).getJavascriptInterface("demo");
        Method click = bridge.getClass().getMethod("clickAndroid", String.class);
        // WebView exposes only methods carrying this annotation to page script, so without it the
        // page could not call the bridge.
        assertTrue(click.isAnnotationPresent(JavascriptInterface.class));
        click.invoke(bridge, type);
        // The main looper is idled so work the call posted there has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_content)).getText().toString();
    }

    /**
     * The messages page clears the stored push messages; a page that needs login says so; the
     * bridge's types open licence, identity, share, shake, reward (ordercarid) and log in, coming back
     * to the page with the new token (twice); a page of another host has no bridge.
     */
    @Test
    public void individualCenterBrowser() throws Exception {
        DBUtil.addPushMassage(RuntimeEnvironment.getApplication(),
                new PushMessage("{\"title\":\"t\",\"description\":\"d\",\"skiptype\":\"100\",\"skipurl\":\"u\"}"));
        // An empty token still loads the messages page, and opening that page clears the stored
        // push messages.
        IndividualCenterBrowser messages = open(IndividualCenterBrowser.class, "message", "http://wx.service.example/wechat/web/usermessages?token=&appid=YOUR_APP_ID");
        assertEquals(messages.getString(R.string.individual_center_messages), title(messages));
        assertEquals("http://wx.service.example/wechat/web/usermessages?token=&appid=YOUR_APP_ID", web(messages).getLastLoadedUrl());
        assertEquals(0, DBUtil.getPushMessage(messages).size());

        // No user is logged in yet, so a page that needs login shows the error toast and loads
        // nothing.
        IndividualCenterBrowser welfare = open(IndividualCenterBrowser.class, "welfare", "http://wx.service.example/wechat/web/usercoupons?token=");
        assertEquals(welfare.getString(R.string.individual_center_welfare), title(welfare));
        assertEquals(welfare.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(web(welfare).getLastLoadedUrl());

        String phone = "13800001401";
        loggedInUser(phone);
        String page = "http://wx.service.example/wechat/web/usertestdriveinfos";
        // The page loads the address exactly as given, old token and all.
        IndividualCenterBrowser drives = open(IndividualCenterBrowser.class, "testDrive", page + "?token=old&appid=YOUR_APP_ID");
        assertEquals(drives.getString(R.string.individual_center_testdriver), title(drives));
        assertEquals(page + "?token=old&appid=YOUR_APP_ID", web(drives).getLastLoadedUrl());
        drives.findViewById(R.id.right_long_btn).performClick();
        assertEquals(CarListActivity.class.getName(), shadowOf(drives).getNextStartedActivity().getComponent().getClassName());

        assertEquals(DriverLicenseActivity.class.getName(), js(drives, "1").getComponent().getClassName());
        assertEquals(IdentityAuthenticationActivity.class.getName(), js(drives, "2").getComponent().getClassName());
        // Type 5 takes ';'-separated fields and shows the share dialog instead of starting an
        // activity, hence null.
        assertNull(js(drives, "5;http://wx.testdrive.example/wechat/web/share;翼虎"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
        // The field after "y" becomes the reward screen's ordercarid extra.
        Intent reward = js(drives, "y;7001");
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("7001", reward.getStringExtra("ordercarid"));

        // login expired: the user is removed, the login screen comes back with a new token
        Intent login = js(drives, "z;" + page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The expired login leaves the stored user with an empty token, while the account stays.
        assertEquals("", DBUtil.getUser(drives).getToken());
        User again = loggedInUser(phone);
        // A RESULT_OK from login reloads the page named after "z". Its old token is dropped and
        // the new one appended: "?token=old&appid=X" becomes "?appid=X&token=<new>".
        shadowOf(drives).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(page + "?appid=YOUR_APP_ID&token=" + again.getToken(), web(drives).getLastLoadedUrl());
        // expired again, the page naming no address: its query gets the new token, not a second query
        login = js(drives, "z");
        again = loggedInUser(phone);
        shadowOf(drives).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(page + "?appid=YOUR_APP_ID&token=" + again.getToken(), web(drives).getLastLoadedUrl());

        // a page of another host, reached by a link, cannot use the bridge
        WebView view = drives.findViewById(R.id.webview);
        view.loadUrl("http://other.test/page");
        // Once another host is shown, the bridge call does nothing: no activity starts and the
        // user is not logged out.
        assertNull(js(drives, "z"));
        assertEquals(phone, DBUtil.getUser(drives).getAccount());
        // Going back to the service page makes the bridge usable again for the shake case.
        view.loadUrl(page);

        Intent shake = js(drives, "9");
        assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
        // Opening shake also closes the browser.
        assertTrue(drives.isFinishing());
    }

    /**
     * The partner page's bridge takes an eatery as the next booking's start and opens
     * the car list, or opens the partner list for the located city; its log in comes back to the page.
     */
    @Test
    public void partnerShowBrowser() throws Exception {
        String url = "http://wx.testdrive.example/wechat/web/resinfos?cityid=1&status=1&isdelete=0&pageindex=0&pagesize=10&appid=YOUR_APP_ID";
        PartnerShowBrowser partners = open(PartnerShowBrowser.class, "partner", url);
        assertEquals(partners.getString(R.string.partner_title), title(partners));
        assertEquals(url, web(partners).getLastLoadedUrl());

        // The located city id is stored, and type 4 must use it in place of the page's cityid=1.
        SharedPreferencesUtils.setLocalCityId(partners, "3");
        Intent list = js(partners, "4");
        assertEquals(PartnerShowBrowser.class.getName(), list.getComponent().getClassName());
        assertEquals("partner", list.getStringExtra("source"));
        assertTrue(list.getStringExtra("url").contains("resinfos?cityid=3&"));
        assertTrue(partners.isFinishing());

        PartnerShowBrowser again = open(PartnerShowBrowser.class, "partner", url);
        // After type 1 the ';'-separated fields describe the eatery; the third one is its name.
        Intent cars = js(again, "1;501;京味小馆;北京市东城区前门大街30号;39.899;116.398");
        assertEquals(CarListActivity.class.getName(), cars.getComponent().getClassName());
        TDriverApplication app = (TDriverApplication) again.getApplication();
        // A start-or-end value of 1 marks the eatery as the next booking's start.
        assertEquals(1, app.getEatery().getStartOrEnd());
        assertEquals("京味小馆", app.getEatery().getName());
        assertTrue(again.isFinishing());

        // log in from the page, which names its address with its query: the token joins that query
        PartnerShowBrowser page = open(PartnerShowBrowser.class, "partner", url);
        Intent login = js(page, "z;" + url);
        User user = loggedInUser("13800001402");
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        // This address already has a query, so the token is joined with '&' rather than a second
        // '?'.
        assertEquals(url + "&token=" + user.getToken(), web(page).getLastLoadedUrl());
    }
}
