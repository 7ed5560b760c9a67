/*
 * Robolectric tests of the car list screen against the server catalogue. They cover the
 * first-visit intro popup, the first page split into a header model plus a grid, pull-up paging,
 * and reloads after brand or city picks returned by the picker activity. They also cover the tap
 * path: login gate, booking, refusal in another city, a single registration and sharing. Helpers
 * find the header (last child of index_head_view) and grid cells, count server.votes under the
 * server's lock, and pullUp fakes an upward drag on the pull-to-refresh view. The local city set
 * in shared preferences by start, and the first-visit flag, decide what each test sees.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.utils.AndroidShare;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The car list (catalogue: 翼虎, 锐界 bookable in 北京; 蒙迪欧 not; twelve models, ten a page).
 */
@RunWith(RobolectricTestRunner.class)
public class CarListActivityTest extends AppTestBase {

    @Test
    public void pagesHotCountsFiltersAndFirstVisitPopup() throws Exception {
        // The first-visit flag is not cleared here, so the intro popup is expected to show.
        CarListActivity a = start();
        // 第一次进入的说明，确认后不再出现
        PopupWindow intro = popup();
        assertTrue(intro.isShowing());
        assertNotNull(intro.getContentView().findViewById(R.id.driver_test_title));
        intro.getContentView().findViewById(R.id.pop_determine).performClick();
        assertFalse(intro.isShowing());

        // 第一页：第一个在头部，九个在格子里，各带热度；未开放的标为报名
        assertEquals("翼虎", text(header(a), R.id.index_item_brand));
        // Hot labels are filled after a separate server reply; bookable models read "试驾" and
        // models not open read "报名".
        waitFor(() -> text(header(a), R.id.hot).matches("已有\\d+人试驾"));
        assertEquals(9, grid(a).getCount());
        waitFor(() -> text(item(a, 1), R.id.hot).matches("已有\\d+人报名"));
        assertEquals("蒙迪欧", text(item(a, 1), R.id.index_item_brand));
        assertEquals(View.VISIBLE, item(a, 1).findViewById(R.id.is_booking).getVisibility());

        // 上拉加载第二页
        pullUp(a);
        // The second page adds the last two of twelve models, so the grid grows from 9 to 11 cells
        // and the new last cell is index 10.
        waitFor(() -> grid(a).getCount() == 11);
        assertEquals("汉兰达", text(item(a, 10), R.id.index_item_brand));

        // 品牌（选择页模式2）：别克，从第一页重新加载
        a.findViewById(R.id.index_head_brank).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("2", pick.getStringExtra("city_brand_judge"));
        // Result code 102 carries brandid and brandname; the list reloads from page one, here 君威
        // in the header and two models in the grid.
        shadowOf(a).receiveResult(pick, 102, new Intent().putExtra("brandid", "2").putExtra("brandname", "别克"));
        waitFor(() -> "君威".equals(text(header(a), R.id.index_item_brand)) && grid(a).getCount() == 2);
        assertEquals("别克", ((TextView) a.findViewById(R.id.index_head_brank)).getText().toString());

        // 城市（模式1）：上海没有君威的车，热度改为报名
        a.findViewById(R.id.index_head_city).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("1", pick.getStringExtra("city_brand_judge"));
        // The City is built from JSON and returned in the "city" extra with result code 101, as
        // the picker itself does.
        City shanghai = new City(new JSONObject().put("id", "3").put("name", "上海").put("pinyin", "shanghai"));
        shadowOf(a).receiveResult(pick, 101, new Intent().putExtra("city", shanghai));
        // The same model's label switches to "报名" because the server has no car of it in city 3.
        waitFor(() -> text(header(a), R.id.hot).matches("已有\\d+人报名"));
        assertEquals("上海", ((TextView) a.findViewById(R.id.index_head_city_name)).getText().toString());
        // Reloading does not show the intro popup again; the latest popup is still the one
        // dismissed earlier.
        assertSame(intro, popup());
    }

    @Test
    public void tapModelNeedsLoginThenBooksOrVotesOnce() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Clearing the first-visit flag keeps the intro popup from appearing.
        SharedPreferencesUtils.setIsCarListFirst(c, false);
        CarListActivity a = start();
        // Both labels must be loaded before tapping, since the tap handling depends on whether a
        // model is bookable.
        waitFor(() -> text(item(a, 0), R.id.hot).endsWith("试驾") && text(item(a, 1), R.id.hot).endsWith("报名"));

        // 未登录：提示并打开登录页
        click(a, 0);
        assertEquals(a.getString(R.string.login_need_text), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String phone = "13900000801";
        loggedInUser(phone);
        // 可预约（锐界在北京有车）：打开预约页
        click(a, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals(BookingCarActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("12", booking.getStringExtra("carModelId"));
        assertEquals("212", booking.getStringExtra("testDriverTypeId"));
        assertTrue(booking.getStringExtra("url").contains("cartype/12?testdrivetypeid=212&cityid=1"));

        // 定位城市变成重庆（那里没有锐界），列表仍是北京的：服务器拒绝 1003001
        SharedPreferencesUtils.setLocalCityId(c, "2");
        click(a, 0);
        waitFor(() -> Constant.ERROR_TIP.get("1003001").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Beijing is restored so the registration step runs against the original city.
        SharedPreferencesUtils.setLocalCityId(c, "1");

        // 未开放（蒙迪欧）：报名一次，弹出报名成功
        click(a, 1);
        // The server must record exactly one vote for this phone and type before the popup is
        // checked.
        waitFor(() -> votes(phone, "213") == 1 && popup() != null);
        PopupWindow vote = popup();
        assertTrue(vote.isShowing());
        assertTrue(text(vote.getContentView(), R.id.booking_car_pop_bottom_text).contains("蒙迪欧"));
        vote.getContentView().findViewById(R.id.pop_determine).performClick();
        // 再点不再报名，直接弹出
        click(a, 1);
        PopupWindow again = popup();
        assertTrue(again != vote && again.isShowing());
        assertEquals(1, votes(phone, "213"));

        // 分享：分享框，选一项交给系统的选择框
        again.getContentView().findViewById(R.id.pop_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof AndroidShare && share.isShowing());
        // The share dialog's layout is walked by position: the first child under its content view,
        // then that view's second child, whose first child is the first share option.
        ViewGroup content = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("小伙伴们快来一起参与吧"));
        // Picking an option hands an ACTION_SEND chooser to the system and closes the dialog.
        assertFalse(share.isShowing());
    }

    /** A brand of one model: it becomes the header and leaves the grid empty; a tap on it still opens its form. */
    @Test
    public void singleModelInTheHeaderOpensItsForm() throws Exception {
        SharedPreferencesUtils.setIsCarListFirst(RuntimeEnvironment.getApplication(), false);
        CarListActivity a = start();
        // The catalogue is mutable server JSON; moving 锐界 to brand 9 makes it that brand's only
        // model, and the finally block restores brand "1" even if the wait fails.
        JSONObject model = server.catalogue.getJSONArray("models").getJSONObject(1); // 锐界
        model.put("brandId", "9");
        try {
            a.findViewById(R.id.index_head_brank).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(pick, 102, new Intent().putExtra("brandid", "9").putExtra("brandname", "锐界"));
            waitFor(() -> "锐界".equals(text(header(a), R.id.index_item_brand)) && text(header(a), R.id.hot).endsWith("试驾"));
        } finally {
            model.put("brandId", "1");
        }
        // With a single model the header takes it and the grid has no cells.
        assertEquals(0, grid(a).getCount());
        loggedInUser("13900000802");
        // Clearing pending starts lets the peek below see only the start caused by the header tap.
        shadowOf(a).clearNextStartedActivities(); // the brand pick's start
        header(a).findViewById(R.id.image).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("12", shadowOf(a).getNextStartedActivity().getStringExtra("carModelId"));
    }

    /**
     * The local city id and name are written before the activity is created so its first load is
     * Beijing's; the wait ensures the adapter is set and more than one cell exists.
     */
    private CarListActivity start() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setLocalCityId(c, "1");
        SharedPreferencesUtils.setLocalCity(c, "北京");
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class).setup().get();
        waitFor(() -> grid(a).getAdapter() != null && grid(a).getChildCount() > 1);
        return a;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static GridView grid(CarListActivity a) {
        return (GridView) a.findViewById(R.id.gridmain);
    }

    /** The model shown in the header: the last item view put into index_head_view. */
    private static View header(CarListActivity a) {
        ViewGroup head = (ViewGroup) a.findViewById(R.id.index_head_view);
        return head.getChildAt(head.getChildCount() - 1);
    }

    private static View item(CarListActivity a, int position) {
        return grid(a).getChildAt(position);
    }

    /**
     * The position is passed both as position and as row id.
     */
    private static void click(CarListActivity a, int position) {
        grid(a).performItemClick(item(a, position), position, position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int votes(String phone, String testDriverTypeId) {
        int n = 0;
        synchronized (server) {
            // Counts only votes matching both phone and type, under the server's lock because
            // server threads add to the list.
            for (JSONObject v : server.votes) {
                if (v.optString("phone").equals(phone) && v.optString("testDriverTypeId").equals(testDriverTypeId)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Scrolls the list to its end and drags upwards past the footer. */
    static void pullUp(Activity a) {
        ViewGroup pull = a.findViewById(R.id.main_pull_refresh_view);
        // The scroll view sits at index 1, after the pull header, and scrolling to its content
        // height moves it to the end.
        ScrollView scroll = (ScrollView) pull.getChildAt(1); // after the pull header
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px above the bottom edge, moves up 50 px and then 300 px within 30
        // ms, and lifts at the last point.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}
