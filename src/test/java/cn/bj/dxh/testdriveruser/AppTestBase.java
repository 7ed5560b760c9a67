package cn.bj.dxh.testdriveruser;

import static org.junit.Assert.fail;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.db.DBHelper;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/**
 * Base of the app's tests: one stub server per Robolectric sandbox, reached through the JVM proxy setting.
 */
public abstract class AppTestBase {
    protected static StubServer server;
    private static int port;

    static {
        // A static block runs once per class loader, so each Robolectric sandbox starts its own
        // server. Port 0 lets the system pick a free port.
        server = new StubServer();
        port = server.start(0);
    }

    /**
     * DBUtil keeps the helper of the first Context in static fields, but every test has a new application and
     * database: drop the old handle, as a new process would.
     */
    @Before
    public void resetDatabaseHandle() throws Exception {
        // Each Robolectric sandbox loads its own server: point the JVM's proxy at this one.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Field helper = DBUtil.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // The old helper is closed before it is dropped, so its open database handle is released.
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        // All three are cleared, so the next DBUtil call builds them again from the current test's
        // application.
        for (String name : new String[] {"helper", "db", "context"}) {
            Field f = DBUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Sets the GPS position that the location stand-in reads. */
    protected static void locateAt(double latitude, double longitude) {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
    }

    /** Idles the main looper until the condition holds; fails after about 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs the callbacks that background work has posted to the main thread.
            // The condition is checked once more after the deadline passes, and only then does the
            // wait fail.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 20 s");
            }
            try {
                // The pause lets the server and AsyncTask threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the step with every request answered by a web page instead of the server, as a captive portal does. */
    protected static void behindPortal(Runnable step) throws IOException {
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html>portal</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        portal.start();
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            step.run();
        } finally {
            // The port is restored in finally, so a failing step does not leave later requests
            // going to the portal.
            System.setProperty("http.proxyPort", String.valueOf(port));
            portal.stop(0);
        }
    }

    /** Registers the phone on the server, logs it in there and stores the user as LoginActivity does. */
    protected User loggedInUser(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        server.register(phone, "123456", "1");
        User user = new User(server.login(phone));
        user.setAccount(phone);
        // This is stored as the login screen does it: the phone number, then the user row, then
        // the server's detail for that phone.
        SharedPreferencesUtils.setPhoneNum(context, phone);
        DBUtil.addOrUpdateUser(context, user);
        DBUtil.addOrUpdateUserDetail(context, new UserDetail(server.detail(phone)));
        return user;
    }
}
