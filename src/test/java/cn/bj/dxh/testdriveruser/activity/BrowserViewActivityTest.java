/*
 * Robolectric tests of the car-model web page activity, driven through its intent extras, the
 * WebView's last loaded URL and its buttons, against the server inherited from AppTestBase. The
 * first test takes a bookable model past the login gate, then through a booking that raises the
 * server's hot count by one, then to a refusal once the local city changes. The second covers a
 * model not open for booking: its registration button, the success popup and share dialog, and the
 * JavaScript bridge registered under "demo". Steps share the local city id in shared preferences,
 * the logged-in user and the server's hots map, which is read under the server's lock.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.AndroidShare;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The car model page (翼虎, 锐界 have cars in 北京; 锐界 none in 重庆).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewActivityTest extends AppTestBase {

    @Test
    public void bookablePageLoadsAndBooks() {
        Context c = RuntimeEnvironment.getApplication();
        // The local city id is set before the activity starts; the later refusal comes from
        // changing only this value while the intent's CityId stays "1".
        SharedPreferencesUtils.setLocalCityId(c, "1");
        ActivityController<BrowserViewActivity> page = start("12", "212", "锐界", "1");
        BrowserViewActivity a = page.get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The page URL puts model id 12 in the path and type id 212 and city id 1 in the query.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/cartype/12?testdrivetypeid=212&cityid=1"));
        Button book = (Button) a.findViewById(R.id.right_btn);
        // With bookingAble "1" the short right_btn carries the booking label.
        assertEquals(a.getString(R.string.browser_view_booking_car), book.getText().toString());

        // 未登录：提示并打开登录页
        book.performClick();
        assertEquals(a.getString(R.string.login_need_text), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the start it returns, so later peeks see only starts made
        // after this one.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // 登录后预约：热度加一，打开预约页
        loggedInUser("13900001401");
        // The login is stored before the activity goes through pause and resume, and only then is
        // the button clicked again.
        page.pause().resume();
        // The count is read before the click so the wait can demand exactly one increment, e.g. 5
        // before and 6 after.
        int hot = hot("212");
        book.performClick();
        // The booking goes through the server and finishes later, so the test polls rather than
        // asserting at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && hot("212") == hot + 1);
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals(BookingCarActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("12", booking.getStringExtra("carModelId"));
        assertEquals("212", booking.getStringExtra("testDriverTypeId"));
        // The booking page is handed the same URL the WebView loaded.
        assertEquals(shadowOf(web).getLastLoadedUrl(), booking.getStringExtra("url"));

        // 所在城市（重庆）没有这款车：服务器拒绝 1003001
        SharedPreferencesUtils.setLocalCityId(c, "2");
        book.performClick();
        // The server answers with code 1003001, and its text from Constant.ERROR_TIP arrives as
        // the latest toast.
        waitFor(() -> Constant.ERROR_TIP.get("1003001").equals(ShadowToast.getTextOfLatestToast()));
        // A refused booking starts no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void notBookablePageVotesAndItsBridgeShares() throws Exception {
        // bookingAble "0" hides the short booking button and shows the long registration button
        // instead.
        BrowserViewActivity a = start("13", "213", "蒙迪欧", "0").get();
        Button vote = (Button) a.findViewById(R.id.right_long_btn);
        assertEquals(View.VISIBLE, vote.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.right_btn).getVisibility());
        assertEquals(a.getString(R.string.browser_view_registration), vote.getText().toString());

        // 报名：热度加一，弹出报名成功；分享打开分享框
        int hot = hot("213");
        vote.performClick();
        // The success popup appears only after the server has answered.
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals(hot + 1, hot("213"));
        TextView text = (TextView) popup().getContentView().findViewById(R.id.booking_car_pop_bottom_text);
        assertTrue(text.getText().toString().contains("蒙迪欧"));
        popup().getContentView().findViewById(R.id.pop_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof AndroidShare && share.isShowing());
        // The first dialog is dismissed and kept by reference, so the wait below can tell a new
        // dialog from it by identity.
        share.dismiss();

        // 页面的JS接口 clickAndroid：页面可调用（@JavascriptInterface），打开分享框
        Object bridge = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("demo");
        Method click = bridge.getClass().getMethod("clickAndroid", String.class);
        // Since Android 4.2, page JavaScript can reach only methods that carry
        // @JavascriptInterface, so the annotation is asserted directly.
        assertNotNull(click.getAnnotation(JavascriptInterface.class));
        click.invoke(bridge, "http://wx.example/share");
        waitFor(() -> ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
    }

    /**
     * Builds the intent with the extra keys the activity reads, with CityId fixed at "1"; setup()
     * takes the activity through create, start, resume and visible.
     */
    private static ActivityController<BrowserViewActivity> start(String carModelId, String typeId, String name, String bookingAble) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserViewActivity.class)
                .putExtra("carModelId", carModelId).putExtra("CityId", "1").putExtra("testDriverTypeId", typeId)
                .putExtra("carModelName", name).putExtra("bookingAble", bookingAble);
        return Robolectric.buildActivity(BrowserViewActivity.class, intent).setup();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The lock is taken because the server updates the map while the test reads it; a type with no
     * entry counts as 0.
     */
    private static int hot(String testDriveTypeId) {
        synchronized (server) {
            return server.hots.getOrDefault(testDriveTypeId, 0);
        }
    }
}
