/*
 * Robolectric tests drive BookingCarActivity and the child screens it starts through a server that
 * every test shares, inherited from AppTestBase. Each test seeds the city and position in
 * preferences and launches the form with open, then calls loaded so the background requests
 * settle. Each child screen is built from the intent the parent started with child, and its result
 * is fed back with back, so the calls go in that order. Shared server state (orders, uploads,
 * catalogue, SMS codes, canned replies) is both seeded and checked here, and orders are touched
 * only under the server's monitor.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.utils.AndroidShare;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The booking form with its child screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BookingCarActivityTest extends AppTestBase {

    /** Opens the form for a model in 北京 as CarListActivity does; the located address is the start. */
    private BookingCarActivity open(String modelId, String typeId, boolean located) {
        // City id "1" named 北京 and the position 39.904/116.407 are what the submitted order later
        // reports as currentlat and currentlon; located=false stores an empty address, and
        // checksBeforeSending relies on that to get the missing-start refusal.
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setLocalCityId(c, "1");
        SharedPreferencesUtils.setLocalCity(c, "北京");
        SharedPreferencesUtils.setLat(c, "39.904");
        SharedPreferencesUtils.setLon(c, "116.407");
        SharedPreferencesUtils.setLocalAddress(c, located ? "北京市东城区东长安街1号" : "");
        Intent intent = new Intent(c, BookingCarActivity.class).putExtra("carModelId", modelId)
                .putExtra("testDriverTypeId", typeId)
                .putExtra("url", "http://wx.cartrial.example/wechat/web/cartype/" + modelId);
        // setup() takes the activity through create, start and resume, so its first requests are
        // already queued when this returns.
        return Robolectric.buildActivity(BookingCarActivity.class, intent).setup().get();
    }

    /** Waits for the car, then lets the chained requests (dates, taken times, eateries) finish. */
    private void loaded(Activity a) {
        // A non-empty brand shows that the car reply has arrived and been applied; the requests
        // chained after it are still running.
        waitFor(() -> !text(a, R.id.booking_car_brand).isEmpty());
        // Three rounds, one per chained request: each round waits until the tasks queued so far
        // have run, then idles the main looper so their results are applied, which may queue the
        // next request.
        for (int i = 0; i < 3; i++) {
            AtomicBoolean done = new AtomicBoolean();
            // The serial executor runs tasks in submission order, so this marker runs only after
            // every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen the parent asked for, with the parent's intent. */
    private static <T extends Activity> T child(Activity parent, Class<T> cls) {
        // The next started intent is taken off the parent's queue; if the parent started nothing,
        // this is null and the next line fails.
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // The child keeps the started intent as getIntent(), and back hands that intent to the
        // parent so it can be matched to the request the parent made.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands the finished child's result back to the parent. */
    private static void back(Activity parent, Activity child) {
        // The child must have called finish itself; a confirm that failed validation leaves it
        // open, and the test stops here.
        assertTrue(child.isFinishing());
        // Calls the parent's onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Runs any work the parent posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // A fresh item view is built with no convertView; the position is also passed as the row
        // id.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
    }

    /** yyyy-MM-dd of today + days; the server offers the 7 days from tomorrow. */
    private static String day(int days) {
        // Local calendar and time zone: day(1) is tomorrow, and picker date index i is day(i+1),
        // e.g. index 2 gives day(3).
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Orders stored here all use phone 13900000000, which no test user has, so orderOf for a test
     * phone never finds them.
     */
    private static void storeOrder(String carId, String beginTime) throws Exception {
        // The server's monitor is held while touching orders, the same one orderOf takes.
        synchronized (server) {
            server.orders.add(new JSONObject().put("carid", carId).put("begintime", beginTime)
                    .put("phone", "13900000000"));
        }
    }

    /**
     * Returns the first order with the phone, or null; a null result shows that no order was
     * stored for that user.
     */
    private static JSONObject orderOf(String phone) throws Exception {
        synchronized (server) {
            for (JSONObject o : server.orders) {
                if (phone.equals(o.getString("phone"))) {
                    return o;
                }
            }
        }
        return null;
    }

    /** Opens the picker, turns date (index), hour and minute (unless -1) as a finger would, and sets it. */
    private static AlertDialog pickTime(Activity a, int date, int hour, int minute) {
        // The date image opens the picker; the newest dialog is taken to be that picker.
        a.findViewById(R.id.booking_car_date_current_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turned in date, hour, minute order, so each picker's listener runs after the earlier
        // values are in place.
        turn(dialog, R.id.np_date, date);
        turn(dialog, R.id.np_hour, hour);
        // Passing -1 leaves the minute the form chose itself, which pickedHourStartsAtAFreeMinute
        // checks.
        if (minute >= 0) {
            turn(dialog, R.id.np_minute, minute);
        }
        // The positive button commits the picked time; idling applies what it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void turn(AlertDialog dialog, int id, int value) {
        NumberPicker picker = dialog.findViewById(id);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the listener the
        // shadow recorded is called by hand with the old and new values.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static String[] shown(AlertDialog dialog, int id) {
        // Displayed labels by picker value; for the hour picker index equals the hour, so [10] is
        // the label for 10:00.
        return ((NumberPicker) dialog.findViewById(id)).getDisplayedValues();
    }

    private static boolean showsPicture(ImageView image) {
        // False for a colour background or an image with no bitmap.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A whole order: another person with a checked SMS code, self-drive, uses and remark, an eatery
     * as start with 3 diners, date and time, a recorded note uploaded first; the server stores the
     * fields as typed, the popup names the car and share opens the share dialog.
     */
    @Test
    public void wholeOrderIsStoredAsTyped() throws Exception {
        // The agent gets their own account so that its server id can be checked as the order's
        // userid.
        String phone = "13800000901", agent = "13800000902";
        User user = loggedInUser(phone);
        String agentId = server.register(agent, "pw902", "1").getString("id");
        BookingCarActivity booking = open("11", "211", true);
        loaded(booking);
        assertEquals("翼虎", text(booking, R.id.booking_car_brand));

        // 为他人预约
        booking.findViewById(R.id.booking_car_layout).performClick();
        AboutCarActivity about = child(booking, AboutCarActivity.class);
        about.findViewById(R.id.about_car_other).performClick();
        ((EditText) about.findViewById(R.id.about_car_real_name)).setText("李四");
        ((EditText) about.findViewById(R.id.about_car_phone)).setText(agent);
        ((EditText) about.findViewById(R.id.about_car_authentication_card)).setText("110101199001011234");
        // The SMS is sent in the background, so the code appears on the server only later.
        about.findViewById(R.id.about_car_get_verification_code).performClick();
        waitFor(() -> server.lastSmsCode(agent) != null);
        String code = server.lastSmsCode(agent);
        ((EditText) about.findViewById(R.id.about_car_verification_code)).setText(code);
        // Confirming sends the agent's details and code to the server; the screen finishes only
        // after the reply, hence the wait.
        about.findViewById(R.id.right_btn).performClick();
        waitFor(about::isFinishing);
        back(booking, about);
        assertEquals(str(R.string.about_car_other), text(booking, R.id.booking_car_own));

        // 自驾
        booking.findViewById(R.id.booking_car_test_drive_layout).performClick();
        TestDriveActivity drive = child(booking, TestDriveActivity.class);
        drive.findViewById(R.id.test_driver_driver).performClick();
        drive.findViewById(R.id.right_btn).performClick();
        back(booking, drive);
        assertEquals(str(R.string.test_driver_test_driver), text(booking, R.id.booking_car_test_ride));

        // 用途和备注
        booking.findViewById(R.id.booking_car_use_layout).performClick();
        UseActivity use = child(booking, UseActivity.class);
        AdapterView<?> tags = use.findViewById(R.id.power_grid);
        // The use tags load in the background; four are expected, and tag 0 is 购车参考.
        waitFor(() -> tags.getAdapter().getCount() == 4);
        clickItem(tags, 0);
        use.findViewById(R.id.use_text).performClick();
        ((EditText) use.findViewById(R.id.use_text_edit)).setText("周末带家人试驾");
        use.findViewById(R.id.right_btn).performClick();
        back(booking, use);
        assertEquals("购车参考", text(booking, R.id.booking_car_use_text));

        // 起点选餐厅，3人用餐
        booking.findViewById(R.id.booking_car_start_place_layout).performClick();
        MapActivity map = child(booking, MapActivity.class);
        // Row 0 of the place list is the eatery 京味小馆, id 501.
        clickItem((AdapterView<?>) map.findViewById(R.id.map_select), 0);
        back(booking, map);
        assertEquals("京味小馆", text(booking, R.id.booking_car_start_place));
        // Diners can be added only because the start is an eatery; two clicks take 1人 to 2人 to 3人.
        booking.findViewById(R.id.booking_car_addition).performClick();
        booking.findViewById(R.id.booking_car_addition).performClick();
        assertEquals("3人", text(booking, R.id.booking_car_persons_edit));

        // 第3天 15:20
        pickTime(booking, 2, 15, 20);
        assertEquals(day(3) + " 15:20", text(booking, R.id.booking_car_date_current));

        // 录好的语音
        File note = new File(Config.PATHSOUND, "note.mp3");
        // A short file is written at the sound path so the submit has a note to upload before the
        // order.
        note.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[] { 'I', 'D', '3', 1, 2, 3 });
        }
        SharedPreferencesUtils.SetSoundPath(booking, note.getPath());

        booking.findViewById(R.id.booking_car_submit).performClick();
        // The popup appears only after the upload and the order requests succeed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) pop.getContentView().findViewById(R.id.booking_car_pop_bottom_text)).getText()
                .toString().contains("翼虎"));

        JSONObject order = orderOf(phone);
        JSONObject eatery = null;
        // The eatery's address and coordinates come from the server catalogue; if id 501 were
        // missing, eatery stays null and the map below fails.
        for (int i = 0; i < server.catalogue.getJSONArray("eateries").length(); i++) {
            JSONObject e = server.catalogue.getJSONArray("eateries").getJSONObject(i);
            if ("501".equals(e.getString("id"))) {
                eatery = e;
            }
        }
        // The newest upload must be the voice note, and its id must be the one the order carries.
        JSONObject upload = server.uploads.get(server.uploads.size() - 1);
        assertEquals("audiofile", upload.getString("kind"));
        assertEquals(phone, upload.getString("phone"));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("token", user.getToken());
        expected.put("carid", "101");
        expected.put("testdrivetypeid", "211");
        // The picked minute time is sent with seconds appended, e.g. 15:20 becomes 15:20:00.
        expected.put("begintime", day(3) + " 15:20:00");
        expected.put("startaddress", eatery.getString("address"));
        expected.put("startlat", eatery.getString("lat"));
        expected.put("startlon", eatery.getString("lon"));
        expected.put("currentlat", "39.904");
        expected.put("currentlon", "116.407");
        expected.put("isdriver", "0");
        expected.put("isagentappoint", "0");
        expected.put("agentname", "李四");
        expected.put("agentphone", agent);
        expected.put("agentidcode", "110101199001011234");
        expected.put("agentsmscode", code);
        // The order records the agent's server id as userid, not the logged-in user's.
        expected.put("userid", agentId);
        expected.put("purpose", "购车参考");
        expected.put("remark", "周末带家人试驾");
        expected.put("ordertype", "1");
        expected.put("eateryid", "501");
        expected.put("foodpersons", "3");
        expected.put("audioFileId", upload.getString("id"));
        // The key is the failure message, so a mismatch names the field.
        for (Map.Entry<String, String> e : expected.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), order.getString(e.getKey()));
        }
        // The stored sound path is cleared once the order is placed.
        assertEquals("", SharedPreferencesUtils.getSoundPath(booking));

        pop.getContentView().findViewById(R.id.pop_share).performClick();
        // The share button opens an AndroidShare dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
    }

    /** Power and colour picked in PowerActivity load the car that has them. */
    @Test
    public void colourAndPowerLoadTheMatchingCar() {
        loggedInUser("13800000911");
        BookingCarActivity booking = open("11", "211", true);
        loaded(booking);
        // The swatch shows the loaded car's colour: white with 1.5T at first.
        ImageView swatch = booking.findViewById(R.id.booking_car_white);
        assertEquals("1.5T", text(booking, R.id.booking_car_power_type));
        assertEquals(Color.WHITE, ((ColorDrawable) swatch.getBackground()).getColor());

        booking.findViewById(R.id.booking_car_power_layout).performClick();
        PowerActivity power = child(booking, PowerActivity.class);
        assertEquals(str(R.string.booking_car_power), text(power, R.id.title_content));
        AdapterView<?> powers = power.findViewById(R.id.power_grid);
        // Powers load in the background; two are offered, and index 1 is 2.0T.
        waitFor(() -> powers.getAdapter().getCount() == 2);
        assertEquals("2.0T", powers.getAdapter().getItem(1));
        clickItem(powers, 1);
        back(booking, power);
        // Picking 2.0T loads another car, whose colour is black; the swatch changes only when that
        // reply arrives.
        waitFor(() -> ((ColorDrawable) swatch.getBackground()).getColor() == Color.BLACK);
        assertEquals("2.0T", text(booking, R.id.booking_car_power_type));

        booking.findViewById(R.id.booking_car_color_layout).performClick();
        // The same PowerActivity serves colours, told apart by its title.
        PowerActivity colour = child(booking, PowerActivity.class);
        assertEquals(str(R.string.booking_car_color), text(colour, R.id.title_content));
        AdapterView<?> colours = colour.findViewById(R.id.power_grid);
        // For 2.0T the only colour offered is black, shown as the cell background.
        waitFor(() -> colours.getAdapter().getCount() == 1);
        View cell = colours.getAdapter().getView(0, null, colours).findViewById(R.id.text);
        assertEquals(Color.BLACK, ((ColorDrawable) cell.getBackground()).getColor());
        clickItem(colours, 0);
        back(booking, colour);
        // Picking the colour reloads the car, so the chained requests are drained again before
        // checking.
        loaded(booking);
        assertEquals(Color.BLACK, ((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals("2.0T", text(booking, R.id.booking_car_power_type));
    }

    /** For whom: another person needs every field and a code the server accepts; own needs nothing. */
    @Test
    public void forWhomRefusesMissingFieldsAndWrongCode() {
        loggedInUser("13800000921");
        String agent = "13800000922";
        BookingCarActivity booking = open("11", "211", true);
        loaded(booking);
        booking.findViewById(R.id.booking_car_layout).performClick();
        AboutCarActivity about = child(booking, AboutCarActivity.class);
        about.findViewById(R.id.about_car_other).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_car_others_layout).getVisibility());
        // Confirming with empty agent fields is refused locally with a toast.
        about.findViewById(R.id.right_btn).performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.about_car_others_info_null)));

        ((EditText) about.findViewById(R.id.about_car_real_name)).setText("王五");
        ((EditText) about.findViewById(R.id.about_car_phone)).setText(agent);
        ((EditText) about.findViewById(R.id.about_car_authentication_card)).setText("110101198001011234");
        about.findViewById(R.id.about_car_get_verification_code).performClick();
        waitFor(() -> server.lastSmsCode(agent) != null);
        // Picks a code that differs from the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        String wrong = server.lastSmsCode(agent).equals("000000") ? "111111" : "000000";
        ((EditText) about.findViewById(R.id.about_car_verification_code)).setText(wrong);
        about.findViewById(R.id.right_btn).performClick();
        // The server's error 1000006 is shown through Constant.ERROR_TIP.
        waitFor(() -> Constant.ERROR_TIP.get("1000006").equals(ShadowToast.getTextOfLatestToast()));
        // a success reply without its data is reported
        server.cannedReplies.put("agentinfo", "{\"code\":\"1000001\"}");
        about.findViewById(R.id.right_btn).performClick();
        waitFor(() -> Constant.ERROR_TIP.get("").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(about.isFinishing());

        // Switching to own booking confirms at once, with no agent fields.
        about.findViewById(R.id.about_car_own).performClick();
        about.findViewById(R.id.right_btn).performClick();
        back(booking, about);
        assertEquals(str(R.string.about_car_own), text(booking, R.id.booking_car_own));
    }

    /** Ride or drive: driving for oneself shows the licence picture when the server has one. */
    @Test
    public void driveShowsTheLicenceTheServerHas() throws Exception {
        String phone = "13800000931";
        User user = loggedInUser(phone);
        // Started directly, without the form, with forWhoBooking "1".
        Intent own = new Intent(RuntimeEnvironment.getApplication(), TestDriveActivity.class)
                .putExtra("forWhoBooking", "1");
        TestDriveActivity none = Robolectric.buildActivity(TestDriveActivity.class, own).setup().get();
        // With no licence on the server, driving shows the picture area with its add button, and
        // nothing is saved yet.
        none.findViewById(R.id.test_driver_driver).performClick();
        assertEquals(View.VISIBLE, none.findViewById(R.id.test_driver_image_layout).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.test_driver_add).getVisibility());
        File saved = new File(Config.DRIVERIMAGEPATH, "driverImage.png");
        assertFalse(saved.exists());

        // 上传驾驶证（同 DriverLicenseActivity）
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        // The relative source path requires the tests to run from the module directory.
        Files.write(licence.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/add_picture.png")));
        Map<String, String> form = new HashMap<String, String>();
        form.put("token", user.getToken());
        form.put("imgtype", "4");
        // Uploads with imgtype 4 through the same call DriverLicenseActivity uses; the reply must
        // contain 1000001.
        assertTrue(FileUtils.uploadSubmit(Config.URL_VAILD_IMG_UPLOAD, form, licence).contains("1000001"));
        // Calls loggedInUser again so the stored user and detail are read from the server after
        // the upload.
        loggedInUser(phone);

        BookingCarActivity booking = open("11", "211", true);
        loaded(booking);
        booking.findViewById(R.id.booking_car_test_drive_layout).performClick();
        TestDriveActivity drive = child(booking, TestDriveActivity.class);
        drive.findViewById(R.id.test_driver_driver).performClick();
        // 下载的图片显示后存到本地
        waitFor(saved::exists);
        assertTrue(showsPicture(drive.findViewById(R.id.test_driver_image)));
        assertEquals(View.GONE, drive.findViewById(R.id.test_driver_add).getVisibility());

        // Ride hides the picture area; drive is picked again before confirming.
        drive.findViewById(R.id.test_driver_ride).performClick();
        assertEquals(View.GONE, drive.findViewById(R.id.test_driver_image_layout).getVisibility());
        drive.findViewById(R.id.test_driver_driver).performClick();
        drive.findViewById(R.id.right_btn).performClick();
        back(booking, drive);
        assertEquals(str(R.string.test_driver_test_driver), text(booking, R.id.booking_car_test_ride));
    }

    /**
     * Date and time: taken times of the stored orders show as full, a full hour or day is refused
     * before sending, and a time another order took meanwhile is refused by the server (1003012).
     */
    @Test
    public void takenTimesAndConflicts() throws Exception {
        String phone = "13800000941";
        loggedInUser(phone);
        // Car 107 gets one order on day(2) at 10:00 and four on day(3); for model 21 the form
        // reports these as taken.
        storeOrder("107", day(2) + " 10:00:00");
        for (String hour : new String[] { "08", "11", "14", "17" }) {
            storeOrder("107", day(3) + " " + hour + ":00:00");
        }
        BookingCarActivity booking = open("21", "221", true);
        loaded(booking);
        assertEquals("君威", text(booking, R.id.booking_car_brand));

        // Cleared so that the latest toast comes from this submit.
        ShadowToast.reset();
        // Index 1 is day(2) at 10:00, already taken: the picker marks day(3) as full and hour 10
        // as 已满, while 11 stays free.
        AlertDialog dialog = pickTime(booking, 1, 10, 0);
        assertEquals(str(R.string.booking_car_time_full), shown(dialog, R.id.np_date)[2]);
        assertEquals("已满", shown(dialog, R.id.np_hour)[10]);
        assertEquals("11", shown(dialog, R.id.np_hour)[11]);
        booking.findViewById(R.id.booking_car_submit).performClick();
        // A full hour is refused before anything is sent.
        assertEquals(str(R.string.booking_car_hour_invalid), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Index 2 is day(3), which the form treats as full, so 09:30 is refused.
        pickTime(booking, 2, 9, 30);
        booking.findViewById(R.id.booking_car_submit).performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.booking_car_date_full)));

        pickTime(booking, 1, 14, 30);
        assertEquals(day(2) + " 14:30", text(booking, R.id.booking_car_date_current));
        // This order is added after the taken times were loaded, so only the server sees the clash
        // with 14:30 and answers 1003012.
        storeOrder("107", day(2) + " 14:00:00");
        booking.findViewById(R.id.booking_car_submit).performClick();
        waitFor(() -> Constant.ERROR_TIP.get("1003012").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(booking.isFinishing());
        // No order was stored under the user's phone.
        assertNull(orderOf(phone));
    }

    /** Taken times that come after the picker was first opened (held back here) still land on their own day. */
    @Test
    public void lateTakenTimesLandOnTheirDay() throws Exception {
        loggedInUser("13800000942");
        storeOrder("107", day(4) + " 10:00:00");
        BookingCarActivity booking = open("21", "221", true);
        // Waits only for the car, not for the chained requests.
        waitFor(() -> !text(booking, R.id.booking_car_brand).isEmpty());
        CountDownLatch gate = new CountDownLatch(1);
        // This task blocks the serial executor, so the later requests for taken times queue behind
        // it until the gate opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        });
        // the dates are in (the progress dialog goes), their taken times wait behind the gate
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The picker is opened before the taken times arrive, then dismissed.
        booking.findViewById(R.id.booking_car_date_current_image).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // Opening the gate lets the held requests run; loaded then drains them.
        gate.countDown();
        loaded(booking);
        // Index 3 is day(4), whose 10:00 order must now mark hour 10 as 已满.
        assertEquals("已满", shown(pickTime(booking, 3, 10, 0), R.id.np_hour)[10]);
    }

    /** A picked hour, free or with an order from its half, starts at its first free minute. */
    @Test
    public void pickedHourStartsAtAFreeMinute() throws Exception {
        loggedInUser("13800000943");
        storeOrder("107", day(5) + " 10:30:00");
        BookingCarActivity booking = open("21", "221", true);
        loaded(booking);
        // Index 4 is day(5); with the minute untouched, free hour 9 starts at 09:00.
        pickTime(booking, 4, 9, -1);
        assertEquals(day(5) + " 09:00", text(booking, R.id.booking_car_date_current));
        // Hour 10 has an order at 10:30, yet its first half is free, so it starts at 10:00.
        pickTime(booking, 4, 10, -1);
        assertEquals(day(5) + " 10:00", text(booking, R.id.booking_car_date_current));
    }

    /** First use with no stored city: the located address that the form shows counts as the start. */
    @Test
    @org.robolectric.annotation.Config(shadows = MapActivityTest.ShadowPlaces.class)
    public void locatedAddressIsTheStart() throws Exception {
        // Nothing about city or address is stored in preferences, so the form must locate the
        // device itself.
        loggedInUser("13800000944");
        Context c = RuntimeEnvironment.getApplication();
        locateAt(39.904, 116.407);
        // The shadowed geocoder answers with this address for the GPS position set above.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街1号");
        MapActivityTest.ShadowPlaces.places.add(address);
        Intent intent = new Intent(c, BookingCarActivity.class).putExtra("carModelId", "11")
                .putExtra("testDriverTypeId", "211");
        BookingCarActivity booking = Robolectric.buildActivity(BookingCarActivity.class, intent).setup().get();
        // The located address is filled in asynchronously as the start place.
        waitFor(() -> "北京市东城区东长安街1号".equals(text(booking, R.id.booking_car_start_place)));
        booking.findViewById(R.id.booking_car_submit).performClick();
        assertFalse(ShadowToast.showedToast(str(R.string.my_test_driver_start_address_null)));
    }

    /**
     * For another person: back within the 60 s the typed number stays, and a code asked again after
     * the countdown leaves one SMS observer.
     */
    @Test
    public void codeForAnotherKeepsItsNumberAndOneSmsObserver() {
        loggedInUser("13800000945");
        String agent = "13800000946";
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<AboutCarActivity> controller = Robolectric.buildActivity(AboutCarActivity.class).setup();
        AboutCarActivity about = controller.get();
        about.findViewById(R.id.about_car_other).performClick();
        EditText phone = about.findViewById(R.id.about_car_phone);
        phone.setText(agent);
        about.findViewById(R.id.about_car_get_verification_code).performClick();
        waitFor(() -> server.lastSmsCode(agent) != null);
        // Pausing and resuming within the countdown keeps the typed number.
        controller.pause().resume();
        assertEquals(agent, phone.getText().toString());
        // Idling past 60 s ends the countdown so the code can be asked for again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        about.findViewById(R.id.about_car_get_verification_code).performClick();
        // Asking again must not register a second SMS observer.
        assertEquals(1, shadowOf(about.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
    }

    /**
     * The form's own checks: not logged in (the car is refused), no date, no start place, diners
     * only with an eatery; an eatery picked as the end allows diners; the agreement page opens.
     */
    @Test
    public void checksBeforeSending() throws Exception {
        // No user is logged in, so the server refuses the car with 1000004 and the brand stays
        // empty.
        BookingCarActivity guest = open("11", "211", true);
        waitFor(() -> ShadowToast.showedToast(Constant.ERROR_TIP.get("1000004")));
        guest.findViewById(R.id.booking_car_submit).performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.my_test_driver_car_error)));
        assertTrue(text(guest, R.id.booking_car_brand).isEmpty());

        String phone = "13800000951";
        loggedInUser(phone);
        // Logged in but not located: both the start place and the date are missing.
        BookingCarActivity booking = open("11", "211", false);
        loaded(booking);
        ShadowToast.reset();
        booking.findViewById(R.id.booking_car_submit).performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.my_test_driver_start_address_null)));
        assertTrue(ShadowToast.showedToast(str(R.string.booking_car_date_null)));

        // Without an eatery, adding diners is refused and the count stays at 1人.
        booking.findViewById(R.id.booking_car_addition).performClick();
        assertEquals(str(R.string.about_car_food_persons), ShadowToast.getTextOfLatestToast());
        assertEquals("1人", text(booking, R.id.booking_car_persons_edit));

        booking.findViewById(R.id.booking_car_end_place_layout).performClick();
        MapActivity map = child(booking, MapActivity.class);
        // The map receives the stored city 北京.
        assertEquals("北京", map.getIntent().getStringExtra("selectedcity"));
        // Row 1 is the eatery 烤鸭食府, picked here as the end.
        clickItem((AdapterView<?>) map.findViewById(R.id.map_select), 1);
        back(booking, map);
        assertEquals("烤鸭食府", text(booking, R.id.booking_car_end_place));
        booking.findViewById(R.id.booking_car_addition).performClick();
        assertEquals("2人", text(booking, R.id.booking_car_persons_edit));
        // The count stops at one: two reductions from 2人 go 1人, then stay 1人.
        booking.findViewById(R.id.booking_car_reduce).performClick();
        booking.findViewById(R.id.booking_car_reduce).performClick();
        assertEquals("1人", text(booking, R.id.booking_car_persons_edit));

        booking.findViewById(R.id.booking_car_agreement).performClick();
        // The agreement opens IndividualCenterBrowser with source "agreement".
        Intent page = shadowOf(booking).getNextStartedActivity();
        assertEquals(IndividualCenterBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals("agreement", page.getStringExtra("source"));
        assertNull(orderOf(phone));
    }
}
