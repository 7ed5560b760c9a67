/*
 * Drives MapActivity under Robolectric in two ways. In the first, BookingCarActivity opens it from
 * its start and end place rows, and the result is fed back to the booking screen by hand. In the
 * second, it is built directly from extras and only its result intent is checked. A Geocoder
 * shadow, installed for the whole class by @Config, answers both reverse lookups and name searches
 * from one static address list. Each test fills that list through knownPlace, and it is emptied
 * before every test.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MapActivity picks an eatery, the located position or a searched address for the booking form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.ShadowPlaces.class)
public class MapActivityTest extends AppTestBase {

    /** Android's geocoder as the location and map-search stand-ins ask it: it knows the places a test gives. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Static, so every shadowed Geocoder instance sees the same addresses; it outlives a test,
         * which is why noPlaces clears it.
         */
        static final List<Address> places = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder backend as available, so code that checks Geocoder.isPresent goes
            // on to look up.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates and max are ignored: any reverse lookup answers the whole list, so one
            // known place is the located position's address, and an empty list means nothing
            // found.
            return places;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Answers synchronously on the calling thread with the same list, whatever the name,
            // so any keyword finds exactly what knownPlace added.
            listener.onGeocode(places);
        }
    }

    @Before
    public void noPlaces() {
        ShadowPlaces.places.clear();
    }

    /**
     * The address line becomes the shown position text and the locality the city; for example, lat
     * 39.9087 comes back in the result as the string "39.9087".
     */
    private static void knownPlace(String line, String city, double lat, double lon) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lon);
        ShadowPlaces.places.add(address);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MapActivity map(Activity parent) {
        // Consumes the newest launch from the parent, so each call sees the intent of the latest
        // click.
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the parent sent, so the map screen gets the parent's extras.
        return Robolectric.buildActivity(MapActivity.class, started).setup().get();
    }

    private static void back(Activity parent, Activity child) {
        // A child that has not finished has no result to deliver, so this check comes first.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Idling the main looper lets UI work posted by the parent's result handling run before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // A fresh row view is created so the adapter view's item click listener fires as for a
        // tap; the id passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** An eatery as the end; then the start cannot be an eatery too, and the located position becomes it. */
    @Test
    public void locatedStartBesideAnEateryEnd() {
        loggedInUser("13800000961");
        Context app = RuntimeEnvironment.getApplication();
        // City and last known coordinates are read from preferences by the booking and map
        // screens, e.g. the city field shows 北京.
        SharedPreferencesUtils.setLocalCityId(app, "1");
        SharedPreferencesUtils.setLocalCity(app, "北京");
        SharedPreferencesUtils.setLat(app, "39.904");
        SharedPreferencesUtils.setLon(app, "116.407");
        Intent intent = new Intent(app, BookingCarActivity.class).putExtra("carModelId", "11")
                .putExtra("testDriverTypeId", "211").putExtra("url", "http://wx.testdrive.example/cartype/11");
        BookingCarActivity booking = Robolectric.buildActivity(BookingCarActivity.class, intent).setup().get();
        // Waits until the car details have loaded and filled the brand text.
        waitFor(() -> !text(booking, R.id.booking_car_brand).isEmpty());
        for (int i = 0; i < 3; i++) {
            AtomicBoolean done = new AtomicBoolean();
            // AsyncTask.SERIAL_EXECUTOR runs tasks in order, so once this no-op runs, tasks queued
            // before it have finished.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
        }

        booking.findViewById(R.id.booking_car_end_place_layout).performClick();
        MapActivity end = map(booking);
        AdapterView<?> eateries = end.findViewById(R.id.map_select);
        // Two eateries are expected for city id 1; row 1 is the one whose name, 烤鸭食府, later
        // appears as the end place.
        assertEquals(2, eateries.getAdapter().getCount());
        assertEquals("北京", text(end, R.id.map_search_city));
        clickItem(eateries, 1);
        back(booking, end);
        assertEquals("烤鸭食府", text(booking, R.id.booking_car_end_place));

        booking.findViewById(R.id.booking_car_start_place_layout).performClick();
        MapActivity start = map(booking);
        clickItem((AdapterView<?>) start.findViewById(R.id.map_select), 0);
        // With an eatery already as the end, tapping an eatery for the start brings up this alert
        // and the screen stays open.
        assertEquals(start.getString(R.string.map_alert_content_start),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(start.isFinishing());
        start.findViewById(R.id.map_complete).performClick();
        // Completing with no position chosen only shows a tip.
        assertEquals(start.getString(R.string.map_search_address_tip), ShadowToast.getTextOfLatestToast());

        // The device position and a matching address make the locate button's reverse lookup
        // succeed.
        locateAt(39.9087, 116.3975);
        knownPlace("北京市东城区天安门广场", "北京市", 39.9087, 116.3975);
        start.findViewById(R.id.map_location_btn).performClick();
        waitFor(() -> "北京市东城区天安门广场".equals(text(start, R.id.map_position_information)));
        start.findViewById(R.id.map_complete).performClick();
        Intent place = shadowOf(start).getResultIntent();
        assertEquals("39.9087", place.getStringExtra("latitude"));
        assertEquals("116.3975", place.getStringExtra("longitude"));
        // The city extra is 北京, not the locality 北京市 that the address carries.
        assertEquals("北京", place.getStringExtra("city"));
        assertFalse(place.getBooleanExtra("isEatery", true));
        back(booking, start);
        assertEquals("北京市东城区天安门广场", text(booking, R.id.booking_car_start_place));
        // 终点仍是餐厅：可填用餐人数
        booking.findViewById(R.id.booking_car_addition).performClick();
        // The persons field shows 2人 once the addition is opened.
        assertEquals("2人", text(booking, R.id.booking_car_persons_edit));
    }

    /** Without eateries: no position, no keyword, no city, an unknown address; then a found address returns. */
    @Test
    public void searchedAddressIsReturned() {
        // With judge and isEateryStart false and selectedcity set, the eatery list's container is
        // hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("judge", false).putExtra("isEateryStart", false).putExtra("selectedcity", "北京");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertEquals(View.GONE, ((View) map.findViewById(R.id.map_select).getParent()).getVisibility());

        map.findViewById(R.id.map_location_btn).performClick();
        // No device position is set here, so locating ends in the failure toast.
        waitFor(() -> map.getString(R.string.booking_car_location_faild).equals(ShadowToast.getTextOfLatestToast()));

        EditText city = map.findViewById(R.id.map_search_city);
        EditText key = map.findViewById(R.id.map_key_word);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword is refused before any lookup.
        assertEquals(map.getString(R.string.map_search_address), ShadowToast.getTextOfLatestToast());
        key.setText("王府井");
        city.setText("");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with an empty city is refused with the city tip.
        assertEquals(map.getString(R.string.map_check_city_tip), ShadowToast.getTextOfLatestToast());
        city.setText("北京");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With both filled but no known places, the search finishes with not-found.
        waitFor(() -> map.getString(R.string.map_not_found).equals(ShadowToast.getTextOfLatestToast()));

        knownPlace("北京市东城区王府井大街", "北京市", 39.914, 116.411);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "北京市东城区王府井大街".equals(text(map, R.id.map_position_information)));
        map.findViewById(R.id.map_complete).performClick();
        assertTrue(map.isFinishing());
        // The test expects result code 101; cityname carries the address line, while city carries
        // the selected city.
        assertEquals(101, shadowOf(map).getResultCode());
        Intent place = shadowOf(map).getResultIntent();
        assertEquals("北京市东城区王府井大街", place.getStringExtra("cityname"));
        assertEquals("北京", place.getStringExtra("city"));
        assertEquals("39.914", place.getStringExtra("latitude"));
        assertEquals("116.411", place.getStringExtra("longitude"));
        assertFalse(place.getBooleanExtra("isEatery", true));
    }
}
