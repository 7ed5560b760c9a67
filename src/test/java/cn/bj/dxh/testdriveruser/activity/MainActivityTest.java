/*
 * Tests the home screen. The ad grid is filled from the server's catalogue, and each image must
 * end up as the exact bitmap held in the image loader's memory cache. Taps open the partner
 * browser or the general page browser, and pressing back twice exits through System.exit. Other
 * tests cover pull-up and reload rebuilding the grid, the error view with no network or an
 * unreachable proxy, and posting then deleting a stored error log. They also cover finding a city
 * from a position, and offering, downloading and installing a newer version.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.security.Permission;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Fails with a clear assertion when nothing was started; the returned intent is removed from
     * the queue.
     */
    private static Intent next(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /** The server's ads fill the grid with their images; taps open their pages; back twice exits. */
    @Test
    public void adsFillTheGridAndOpenTheirPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONArray ads = server.catalogue.getJSONArray("ads");
        GridView grid = activity.findViewById(R.id.gridmain_ad);
        // Images load asynchronously, so each is awaited twice: first in the memory cache, then as
        // the very same Bitmap instance in the ImageView, proving the view shows the cached copy.
        waitFor(() -> grid.getChildCount() == ads.length());
        for (int i = 0; i < ads.length(); i++) {
            String url = ads.getJSONObject(i).getString("imgUrl");
            ImageView image = grid.getChildAt(i).findViewById(R.id.image);
            waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                    ImageLoader.getInstance().getMemoryCache()).isEmpty());
            waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()
                    == MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                            ImageLoader.getInstance().getMemoryCache()).get(0));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.data_error).getVisibility());

        // The first ad's page value "main" leads to PartnerShowBrowser with source "partner"; the
        // second ad opens IndividualCenterBrowser with source "7" and its address with appid
        // appended.
        assertEquals("main", ads.getJSONObject(0).getString("pageUrl"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent partner = next(activity);
        assertEquals(PartnerShowBrowser.class.getName(), partner.getComponent().getClassName());
        assertEquals("partner", partner.getStringExtra("source"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent page = next(activity);
        assertEquals(IndividualCenterBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals("7", page.getStringExtra("source"));
        assertTrue(page.getStringExtra("url").startsWith(ads.getJSONObject(1).getString("pageUrl") + "?appid="));

        activity.findViewById(R.id.want_test).performClick();
        assertEquals(CarListActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.index_head_layout).performClick();
        assertEquals(IndividualCenterActivity.class.getName(), next(activity).getComponent().getClassName());

        // 第一次返回只提示，第二次退出(System.exit 被拦下)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The manager turns System.exit into a SecurityException so the test JVM survives;
        // checkPermission is emptied to allow everything else, and finally restores the previous
        // manager.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reaching here means the second back never tried to exit.
            fail("second back should exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // Code after a blocked exit never runs, so finishing here shows finish() was called before
        // the exit attempt.
        assertTrue(activity.isFinishing());
    }

    /** The ads are not paged: a pull-up shows the list it fetched again, and a later reload still rebuilds the grid. */
    @Test
    public void pullUpAndLaterReloadsRebuildTheGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridmain_ad);
        // Three is the catalogue's starting ad count; removing the last ad makes the pull-up's
        // fresh fetch show two, and putting it back at the end restores the original order for
        // later tests.
        waitFor(() -> grid.getChildCount() == 3);
        JSONArray ads = server.catalogue.getJSONArray("ads");
        Object last = ads.remove(2);
        try {
            // Reuses CarListActivityTest's pull-up gesture on this screen's list.
            CarListActivityTest.pullUp(activity);
            waitFor(() -> grid.getChildCount() == 2);
        } finally {
            ads.put(last);
        }
        activity.findViewById(R.id.index_head_reload).performClick();
        waitFor(() -> grid.getChildCount() == 3);
    }

    /**
     * Errors and the error log: no network, then a server that does not answer, show the error view and
     * their toasts; reload asks again; once the server answers the ads show and the error log is
     * posted to filelog and removed.
     */
    @Test
    public void errorsShowAndReloadAsksAgain_errorLogIsPostedThenRemoved() throws Exception {
        File log = new File(Config.LOG_ERROR_FILE_NAME);
        log.getParentFile().mkdirs();
        // nanoTime makes the log body unique, so the test can find its own entry among the posted
        // logs.
        String content = "java.lang.NullPointerException at MainActivityTest " + System.nanoTime();
        try (FileWriter writer = new FileWriter(log)) {
            writer.write(content);
        }
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network info is kept for restoring; null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = activity.findViewById(R.id.data_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.index_data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.main_pull_refresh_view).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        String port = System.getProperty("http.proxyPort");
        int deadPort;
        // Binding port 0 and closing the socket yields a port with no listener, so requests
        // through the proxy on it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        try {
            ShadowToast.reset();
            activity.findViewById(R.id.index_head_reload).performClick();
            // A connection failure gives the toast for the empty code; the log must still exist,
            // since no server has accepted it yet.
            waitFor(() -> Constant.ERROR_TIP.get("").equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.index_head_view).getVisibility());
            assertTrue(log.exists());
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        activity.findViewById(R.id.index_head_reload).performClick();
        GridView grid = activity.findViewById(R.id.gridmain_ad);
        // Recovery is awaited as both the error view hidden and three ads in the adapter.
        waitFor(() -> error.getVisibility() == View.GONE && grid.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_pull_refresh_view).getVisibility());
        waitFor(() -> !log.exists());
        boolean posted = false;
        // Read under the server's lock, as the other tests read server state.
        synchronized (server) {
            for (JSONObject entry : server.filelogs) {
                posted |= content.equals(entry.optString("file"));
            }
        }
        assertTrue(posted);
    }

    /** With no city stored, the position leads to the server's city for it. */
    @Test
    public void positionLeadsToTheServersCity() {
        Context app = RuntimeEnvironment.getApplication();
        // With no stored city, the screen resolves this position through the server and stores the
        // city id, name and both coordinates as strings.
        locateAt(29.57, 106.55);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "2".equals(SharedPreferencesUtils.getLocalCityId(app)));
        assertEquals("重庆", SharedPreferencesUtils.getLocalCity(app));
        assertEquals("29.57", SharedPreferencesUtils.getLat(app));
        assertEquals("106.55", SharedPreferencesUtils.getLon(app));
    }

    /** The app's own version is not offered; a newer one is offered, downloaded and installed. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        int serverVersion = server.version.getInt("versionCode");
        // Version 1 is treated here as not newer than the app, so the check must toast the tip and
        // show no dialog; finally restores the server's value.
        server.version.put("versionCode", 1);
        try {
            IndividualCenterActivity center = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
            ShadowToast.reset();
            center.findViewById(R.id.individual_center_upgrade).performClick();
            waitFor(() -> center.getString(R.string.app_tip).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.version.put("versionCode", serverVersion);
        }

        // Deleted so the length check below proves a fresh download.
        new File(Config.PATHAPK).delete();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.upgrade_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(activity.getString(R.string.upgrade_tip)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peeked rather than taken so the intent stays queued until it is read below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Config.PATHAPK);
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(apk.length() > 0);
    }
}
